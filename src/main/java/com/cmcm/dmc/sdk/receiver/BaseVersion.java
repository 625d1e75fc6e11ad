/*
 * Base for receivers that report on events: each event queues a task that calls report(), and
 * startup or config refresh run checkVersion after the parent's step.
 */
package com.cmcm.dmc.sdk.receiver;

public abstract class BaseVersion extends Receiver {

    @Override
    public void onEvent(final Object... args) {
        execute(new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, not when the event arrives.
                if (isEnabled()) {
                    report();
                }
            }
        });
    }

    @Override
    public void updateConfig() {
        super.updateConfig();
        checkVersion();
    }

    @Override
    public void startup() {
        super.startup();
        checkVersion();
    }

    private void checkVersion() {

    }

    protected abstract void report();

    private String getVersionKey() {
        return type() + "_version";
    }
}
