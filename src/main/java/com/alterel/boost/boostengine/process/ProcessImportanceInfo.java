package com.alterel.boost.boostengine.process;

/**
 * Why the system ranks a ProcessInfo's process as important.
 */
public class ProcessImportanceInfo {
}
