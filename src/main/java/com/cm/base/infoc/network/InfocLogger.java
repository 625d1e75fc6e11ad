package com.cm.base.infoc.network;

/**
 * The name InfocConfig and NetworkUtils use for InfocLog.
 */
public class InfocLogger extends InfocLog {
}
