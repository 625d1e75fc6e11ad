package com.ixvatra.security.main.engine.event;

import client.core.model.Event;

/**
 * Result of an app standby (force-stop) run: 1 boosted, 2 boosted just before, 3 authorisation
 * cancelled.
 */
public class MEAppStandByEvent extends Event {
    private int mBoostType;

    public int getBoostType() {
        return mBoostType;
    }

    public void setBoostType(int boostType) {
        mBoostType = boostType;
    }
}
