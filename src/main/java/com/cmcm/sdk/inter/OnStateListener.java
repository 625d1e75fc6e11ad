package com.cmcm.sdk.inter;

/**
 * Told once whether a report (regid, action or bind) reached the server.
 */
public interface OnStateListener {
    void OnResult(boolean state);
}
