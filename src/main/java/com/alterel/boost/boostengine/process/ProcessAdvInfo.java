package com.alterel.boost.boostengine.process;

/**
 * Extra detail a scanner attaches to a ProcessInfo.
 */
public class ProcessAdvInfo {
}
