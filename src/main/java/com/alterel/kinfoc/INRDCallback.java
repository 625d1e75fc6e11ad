package com.alterel.kinfoc;

/**
 * Told the delay in milliseconds until the next service active report is due.
 */
public interface INRDCallback {

	void notifyNextReportTime(long nextTime);

}
