package com.alterel.synipc;

/**
 * Lifecycle of a service that ServiceManager holds in the service process: initServices calls
 * initialize() then onStart() once.
 */
public interface IServerService {
    void initialize();

    void uninitialize();

    void onStart();

    void onStop();

    void onIdle();
}
