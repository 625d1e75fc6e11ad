/*
 * Version item for the downloadable zip. The base constructor subscribes it to the cloud version
 * index; monitorNotify returns 0 for every notification. Its current version is read from
 * ServiceConfigManager's zip download version, and setCurrentVersion stores nothing.
 */
package com.ixvatra.security.update.updateitem;

import android.content.Context;

import android.util.ArrayMap;

import com.alterel.configmanager.ServiceConfigManager;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.monitor.MonitorManager;

public class ItemDownZipReqVer extends ItemReqVer{
	
	
	/**
	 * Application context taken when the instance is created.
	 */
	private Context		mCtx = MoSecurityApplication.getInstance().getApplicationContext();
	public ItemDownZipReqVer() {
		super();
	}	
	@Override
	public int monitorNotify(int type, Object data, Object source) {
		if (type == MonitorManager.TYPE_CLOUD_DATA_VERSION_INDEX
				&& data != null && (data instanceof ArrayMap)) {	
		}
		return 0;
	}

	@Override
	public void setCurrentVersion(String sVer) {
	}

	@Override
	public String getCurrentVersion() {
		ServiceConfigManager manager = ServiceConfigManager.getInstanse(mCtx);
		String retVer = manager.getZipDownloadVersion();
		return retVer;
	}

}
