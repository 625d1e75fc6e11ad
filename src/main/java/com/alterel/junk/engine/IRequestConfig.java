/*
 * Gets and sets string configuration values per request id.
 */
package com.alterel.junk.engine;

public interface IRequestConfig {
    public String getCfgString(int request_id, String key);
    public void setCfgString(int request_id, String value);
}
