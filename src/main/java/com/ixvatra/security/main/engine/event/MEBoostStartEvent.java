package com.ixvatra.security.main.engine.event;

import client.core.model.Event;

import com.alterel.ui.boost.BoostScanWrapper;

/**
 * One boost scan item (lagging, memory, CPU ...) has started.
 */
public class MEBoostStartEvent extends Event {
    private final BoostScanWrapper.SCAN_TYPE mType;

    public MEBoostStartEvent(BoostScanWrapper.SCAN_TYPE type) {
        mType = type;
    }

    public BoostScanWrapper.SCAN_TYPE getType() {
        return mType;
    }
}
