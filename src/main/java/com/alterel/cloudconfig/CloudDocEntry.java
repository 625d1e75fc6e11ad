package com.alterel.cloudconfig;

import android.text.TextUtils;

/**
 * A notification text parsed from a cloud rule: push id, object, the raw rule and the show, title
 * and tick texts.
 */
public class CloudDocEntry {
	private int mId;
	private int mObj;
	private String mRawStr;
	private String mShowStr;
	private String mTitleStr;
	private String mTickStr;

	/** The cloud key of a text in one language: "<key>_<language>", or the key alone. */
	public static String getKey(String key, String language) {
		return TextUtils.isEmpty(language) ? key : key + "_" + language;
	}

	public static String getKey(int id, String language) {
		return getKey(String.valueOf(id), language);
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public void setObj(int obj) {
		mObj = obj;
	}

	public void setRawStr(String raw) {
		mRawStr = raw;
	}

	public String getShowStr() {
		return mShowStr;
	}

	public void setShowStr(String show) {
		mShowStr = show;
	}

	public String getTitleStr() {
		return mTitleStr;
	}

	public void setTitleStr(String title) {
		mTitleStr = title;
	}

	public String getTickStr() {
		return mTickStr;
	}

	public void setTickStr(String tick) {
		mTickStr = tick;
	}
}
