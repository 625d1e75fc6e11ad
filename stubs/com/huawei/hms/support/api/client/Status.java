package com.huawei.hms.support.api.client;

/**
 * Stand-in for HMS's call status, which can't be had here.
 */
public class Status {
    private int statusCode;
    private String statusMessage;

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
