/*
 * reportPushDataInfo packs three strings into a ContentValues row and queues it with ReportManager
 * as type 8 for table "87". The two status methods have empty bodies.
 */
package com.cm.base.infoc;

import android.content.ContentValues;

import com.cm.base.infoc.base.ReportManager;
import com.cm.base.infoc.bean.ReportBean;

public class CubeSupport {
	public void reportGetVersionStatu(String userId, String phoneInfo, String version,
			String state, String errorCode, String errorMsg) {

	}

	public void reportGetCloudMsgStatu(String userId, String phoneInfo, String version,
			String state, String errorCode, String errorMsg) {

	}

	/**
	 * Key mapping: contentid goes under "expid", msg under "event" and state under "msg".
	 */
	public void reportPushDataInfo(String contentid, String msg, String state) {
		ContentValues cv = new ContentValues();
		cv.put("expid", contentid);
		cv.put("event", msg);
		cv.put("msg", state);
		ReportBean bean = new ReportBean();
		bean.type = 8;
		bean.tableName = "87";
		bean.data = cv;
		ReportManager.getInstance().report(bean);
	}
}
