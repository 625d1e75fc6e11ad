package com.alterel.util;

import java.util.HashMap;

/**
 * The per-scan map of sub-folder names to their MD5 form used by path conversion. The junk scan
 * clears it when it starts; nothing in this tree converts a path yet, so only clearing is here.
 */
public class MD5PathConvert {
	private static final MD5PathConvert sInstance = new MD5PathConvert();

	private final HashMap<String, String> mSubDirMap = new HashMap<String, String>();

	public static MD5PathConvert getInstance() {
		return sInstance;
	}

	public void clearSubDirMap() {
		synchronized (mSubDirMap) {
			mSubDirMap.clear();
		}
	}
}
