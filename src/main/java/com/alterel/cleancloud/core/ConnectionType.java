/*
 * Integer codes for network connection kinds, compared with the current connection type.
 */
package com.alterel.cleancloud.core;

/**
 * 网络连接类型
 */
public class ConnectionType {
    public final static int CONNECTION_2G = 3;
    public final static int CONNECTION_WIFI = 2;
    public final static int CONNECTION_NONE = 6;
}
