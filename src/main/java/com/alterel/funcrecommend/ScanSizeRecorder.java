/*
 * Sums the sizes reported during a scan and saves the total as the recommendation size, but only
 * for a completed system-cache scan. The total is never reset, so a reused recorder adds to
 * earlier sums.
 */
package com.alterel.funcrecommend;

import com.alterel.configmanager.ServiceConfigManager;
import com.ixvatra.security.MoSecurityApplication;

public class ScanSizeRecorder {
	private int mType = TYPE_SYSTEM_CACHE;
	private long mSize = 0;
	
	public final static int TYPE_SYSTEM_CACHE = 0;
	
	public ScanSizeRecorder(int type) {
		mType = type;
	}
	
	public void addSize(long size) {
		mSize += size;
	}
	
	public void endScan(boolean bComplete) {
		if (bComplete && mType == TYPE_SYSTEM_CACHE) {
			ServiceConfigManager mgr = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance());
			mgr.setSysCacheSizeRecommend(mSize);
		}
	}
}
