/*
 * Drives the database update in two phases through MonitorManager notifications. When the
 * upDatabase entry of a cloud version index compares newer than UpdateManager's data version, an
 * UpdateCheck is submitted with a 40-second delay if Wi-Fi is available; otherwise a wait flag is
 * set in ServiceConfigManager. When that check reports back on the TYPE_UPDATE channel with state
 * 2, no error and a non-zero data size, one reused UpdateData task is set up from the check's ini
 * data and submitted. The notifications of that task then upload its logs.
 */
package com.ixvatra.security.update.updateitem;

import android.content.Context;

import android.util.ArrayMap;

import com.alterel.configmanager.ServiceConfigManager;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.monitor.MonitorManager;
import com.ixvatra.security.update.UpdateCheck;
import com.ixvatra.security.update.UpdateData;
import com.ixvatra.security.update.UpdateLog;
import com.ixvatra.security.update.UpdateManager;
import com.ixvatra.security.update.VersionUtils;
import com.ixvatra.security.update.netreqestmanager.NetLog;
import com.ixvatra.security.util.NetworkUtil;

import java.util.HashSet;

public class ItemDbDataReqVer extends ItemReqVer{

	private UpdateData mUpdateData;
	
	public ItemDbDataReqVer() {
		super();
		// Adds a TYPE_UPDATE registration next to the version-index one made by the base
		// constructor, so check and update results also reach monitorNotify.
		MonitorManager monitorManager = MonitorManager.getInstance();
		monitorManager.addMonitor(
				MonitorManager.TYPE_UPDATE,
				this,
				1342177279);		
	}
	
	@Override
	public int monitorNotify(int type, Object data, Object source) {
		if (type == MonitorManager.TYPE_CLOUD_DATA_VERSION_INDEX
				&& data != null && (data instanceof ArrayMap)) {	
			NetLog.getLogInstance().log("ItemDbDataReqVersion + type = TYPE_CLOUD_DATA_VERSION_INDEX");
			@SuppressWarnings("unchecked")
			ArrayMap<String, String> map = (ArrayMap<String, String>) data;
			String sVer = map.get(CItemIDs.NET_CONTROL_DB_UPDATE_ITEM_ID);
			// Stays -1 when the map has no non-empty upDatabase entry, so no check is started.
			int nResult = -1;
			String sCurrentVersion = null;
			if (sVer != null && sVer.length() > 0) {
				sCurrentVersion = getCurrentVersion();
				NetLog.getLogInstance().log("need update db from current = " + sCurrentVersion + " to target version = " + sVer);
				nResult = VersionUtils.compare(sVer, sCurrentVersion);
			}
			if (nResult > 0) {
				Context ctx = MoSecurityApplication.getInstance().getApplicationContext();
				if (NetworkUtil.IsWifiNetworkAvailable(ctx)) {
					NetLog.getLogInstance().log(" nResult > 0 need update db from current = " + sCurrentVersion + " to target version = " + sVer);
					UpdateManager updateManager = UpdateManager.getInstance();
					UpdateCheck updateCheckData = new UpdateCheck(5);
					updateManager.submitUpdateTask(updateCheckData, 40000L);
				} else {
					// No wifi: remember that a download is waiting
					ServiceConfigManager manager = ServiceConfigManager.getInstanse(ctx);
					manager.setDownzipHaveWifiTaskWait(true);						
				}
			}
		}
		// A TYPE_UPDATE notification is handled in one of two ways: from the shared UpdateData
		// task it means update progress, and from any other source with data 5 it is read as a
		// finished UpdateCheck.
		if (type == MonitorManager.TYPE_UPDATE) {
			if (source == mUpdateData) {
				// State 8 with error 0 counts as a completed update; logs are also uploaded on any
				// non-zero error.
				if(mUpdateData.getCurrentState() == 8
						&& mUpdateData.getLastError() == 0) {
					UpdateLog.getLogInstance().log("---finished  db update----");
					mUpdateData.upLoadInfocLogs();	
					doNotifyReload(mUpdateData.getUpdatedLibNames());
									
				}
				if (mUpdateData.getLastError() != 0) {
					mUpdateData.upLoadInfocLogs();
				}
				
			}else{
				// Any TYPE_UPDATE source other than mUpdateData must send an Integer as data, and
				// a source sent with 5 must be an UpdateCheck for the casts here to hold.
				if ((Integer)data == 5) {
					UpdateLog.getLogInstance().log(" check finished ");
					UpdateCheck updateCheckData = (UpdateCheck)source;
					if (updateCheckData.getCurrentState() != 2) {
						UpdateLog.getLogInstance().log(" != UpdateTask.STATE_CHECK_END  ");
						return 1;
					}
					if (updateCheckData.getLastError() != 0) {
						UpdateLog.getLogInstance().log(" != UpdateTask.ERROR_SUCCESS error = " + updateCheckData.getLastError());
						return 1;
					}
					UpdateCheck.Result result = updateCheckData.getResult();
					if(result.dataSize != 0){
						// UpdateData is created once and reused for later checks, which keeps the
						// source == mUpdateData test above matching its notifications.
						if (mUpdateData == null) {
							UpdateLog.getLogInstance().log(" mUpdateData == null, create updatedata ");
							mUpdateData = new UpdateData();
						}
						mUpdateData.setUpdateIni(updateCheckData.getDataVersionIni(), updateCheckData.getDataInfoIni());
						UpdateLog.getLogInstance().log(" itemDBDataReq  updatedata started ");
						UpdateManager updateManager = UpdateManager.getInstance();
						updateManager.submitUpdateTask(mUpdateData);	
					}else {
						UpdateLog.getLogInstance().log(" ItemDbDataReqVer result.dataSize == 0 ");
					}
								
				}
			}
		}
		// Returns 0 except on the two early exits for an unfinished or failed check, which return
		// 1.
		return 0;
	}
	
    private void doNotifyReload(HashSet<String> updatedLibNames) {
        if (updatedLibNames != null && updatedLibNames.size() == 0) {
        }
    }

	@Override
	public void setCurrentVersion(String sVer) {
		// The version is read from UpdateManager; nothing is stored here
	}

	@Override
	public String getCurrentVersion() {
		// The current version is whatever UpdateManager reports as its data version.
		return UpdateManager.getInstance().getDataVersion();
	}

}
