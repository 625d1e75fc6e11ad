/*
 * Event carrying a feedback result string and the milliseconds elapsed since a caller-supplied
 * start time, marked late past 40000 ms.
 */
package com.alterel.functionactivity.event;

import client.core.model.Event;

public class EvFeedbackResult extends Event {
	public String mFeedbackResult;
	public long mUploadTime;
	private boolean mIsOutOfTime = false;

	public EvFeedbackResult(String result, long startTime) {
		this.mFeedbackResult = result;
		this.mUploadTime = System.currentTimeMillis() - startTime;
		// The test is strictly greater, so 40000 ms elapsed is on time and 40001 is late.
		this.mIsOutOfTime = mUploadTime > 40000 ;
	}
	
	public boolean isOutOfTime() {
		return mIsOutOfTime;
	}
	
	public String getFeedbackResult() {
		return mFeedbackResult;
	}
}
