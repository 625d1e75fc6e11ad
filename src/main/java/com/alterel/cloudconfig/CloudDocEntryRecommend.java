package com.alterel.cloudconfig;

/**
 * A recommendation text parsed from a cloud rule: push id, show text and the threshold it applies
 * from.
 */
public class CloudDocEntryRecommend {
	private int mPushId;
	private String mShowStr;
	private int mThreshold;

	public void setPushId(int pushId) {
		mPushId = pushId;
	}

	public void setShowStr(String show) {
		mShowStr = show;
	}

	public void setThreshold(int threshold) {
		mThreshold = threshold;
	}
}
