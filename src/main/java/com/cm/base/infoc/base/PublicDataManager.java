package com.cm.base.infoc.base;

import android.content.ContentValues;

/**
 * Columns the host adds to every record (set by InfocSDK.init and updatePublicData), plus the
 * session id that starts when the app comes to the foreground.
 */
public class PublicDataManager {

	private static PublicDataManager sInstance;

	public String userId;
	public ContentValues publicData;
	public int port;
	public boolean initialized;
	public String sessionId = "";

	public static synchronized PublicDataManager getInstance() {
		if (sInstance == null) {
			sInstance = new PublicDataManager();
		}
		return sInstance;
	}

	/** Adds or replaces the given columns. */
	public synchronized void updatePublicData(ContentValues values) {
		if (values == null) {
			return;
		}
		if (publicData == null) {
			publicData = new ContentValues();
		}
		publicData.putAll(values);
	}
}
