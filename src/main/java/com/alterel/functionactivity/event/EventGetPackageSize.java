/*
 * Event that wraps a PackageStats snapshot and carries per-package size figures (apk, obb, data,
 * cache, Android data) filled in through setters, plus an install time, a tag, a system-app flag,
 * a sync request flag and a last-in-batch flag. Callers build it around the stats and then set the
 * sizes. Readers combine the data and cache sizes through getDataDataSize.
 */
package com.alterel.functionactivity.event;

import android.content.pm.PackageStats;

import client.core.model.Event;

public class EventGetPackageSize extends Event {
	private long mInstallTime;

	boolean sync = false;
	PackageStats status = null;

	// membean

	private long mApkSize = 0; // apk 大小
	private String mTag = "";
	private boolean mIsSystem = false;
	private long mObbSize = 0;
	private long mDataSize = 0;
	private long mCacheSize = 0; // 缓存
	private long mAndroidDataSize = 0;

	private boolean mIsLast = false;

	// End membean

	public EventGetPackageSize(PackageStats pStats) {
		super();
		status = pStats;
	}

	public void setInstallTime(long time) {
		mInstallTime = time;
	}

	public long getInstallTime() {
		return mInstallTime;
	}

	public void setTag(String tag) {
		mTag = tag;
	}

	public long getObbSize() {
		return mObbSize;
	}

	public void setObbSize(long size) {
		mObbSize = size;
	}

	public long getDataDataSize() {
		// Sums the two stored parts, so data 300 and cache 200 give 500.
		return getDataSize() + getCacheSize();
	}

	public long getDataSize() {
		return mDataSize;
	}

	public long getCacheSize() {
		return mCacheSize;
	}

	public void setDataSize(long size) {
		mDataSize = size;
	}

	public long getApkSize() {
		return mApkSize;
	}

	public void setApkSize(long size) {
		mApkSize = size;
	}

	public PackageStats getPackageStats() {
		return status;
	}

	public String getPackageName() {
		// Null stats give an empty name instead of throwing.
		return status == null ? "" : status.packageName;
	}

	public void needSync() {
		// This is one-way, since nothing here clears the flag once it is set.
		sync = true;
	}

	public boolean sync() {
		return sync;
	}

	@Override
	public String toString() {
		return String.format("(%s :apk-size %d :last %b)", super.toString(),
				getApkSize(), isLast());
	}

	public boolean isSystem() {
		return mIsSystem;
	}

	public void setSystem(boolean isSystem) {
		mIsSystem = isSystem;
	}

	public void setLast() {
		// Also one-way, and toString shows it as :last.
		mIsLast = true;
	}

	public boolean isLast() {
		return mIsLast;
	}

	public void setExternalAndroidDataSize(long size) {
	}

	public void setDataDataSize(long dataSize, long cacheSize) {
		// Sets both parts together so getDataDataSize always sees a matching pair.
		mDataSize = dataSize;
		mCacheSize = cacheSize;
	}

	public long getAndroidDataSize() {
		return mAndroidDataSize;
	}

	public void setAndroidDataSize(long size) {
		mAndroidDataSize = size;
	}

}
