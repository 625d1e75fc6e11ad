package com.ixvatra.security.update;

import android.content.Context;

import com.alterel.configmanager.ServiceConfigManager;
import com.ixvatra.security.MoSecurityApplication;

/**
 * Keeps the versions of the app's data libraries and runs their updates.
 */
public class UpdateManager {
	private static final String KEY_DATA_VERSION = "update_data_version";
	private static final UpdateManager sInstance = new UpdateManager();

	private Context mContext;

	public static UpdateManager getInstance() {
		return sInstance;
	}

	public synchronized void initialize(Context context) {
		mContext = context.getApplicationContext();
	}

	private Context context() {
		return mContext != null ? mContext : MoSecurityApplication.getInstance();
	}

	/** The version of the data libraries, "" before any is installed. */
	public String getDataVersion() {
		return ServiceConfigManager.getInstanse(context()).getStringValue(KEY_DATA_VERSION, "");
	}

	public void setDataVersion(String version) {
		ServiceConfigManager.getInstanse(context()).setStringValue(KEY_DATA_VERSION, version);
	}
}
