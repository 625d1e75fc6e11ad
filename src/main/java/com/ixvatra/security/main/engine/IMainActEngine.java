/*
 * Lifecycle contract that the junk and boost sub-engines implement and the manager drives.
 */
package com.ixvatra.security.main.engine;

/**
 * 主页面引擎子引擎接口
 */
public interface IMainActEngine {

    void start();

    void stop();

    void clean();

    void resume();

    void pause();

    void destroy();
}
