/*
 * Base for update items. Constructing any subclass subscribes it to cloud version index
 * notifications, and each subclass decides how its current version is stored and read.
 */
package com.ixvatra.security.update.updateitem;

import com.ixvatra.security.monitor.MonitorManager;

public abstract class ItemReqVer implements MonitorManager.IMonitor{

	public ItemReqVer() {
		MonitorManager manager = MonitorManager.getInstance();
		manager.addMonitor(
				MonitorManager.TYPE_CLOUD_DATA_VERSION_INDEX,
				this,
				1342177279);		
	}

	public abstract void setCurrentVersion(String sVer);
	
	public abstract String getCurrentVersion();
}
