/*
 * Process-wide holder for one reusable ReportData and for the two recent-ID lists that
 * PushMessage.isRepeat reads and trims. getInstance builds the singleton once with double-checked
 * locking on the class, and the volatile field makes the published instance visible across
 * threads. The lists and the ReportData are created lazily on first access.
 */
package com.cmcm.sdk.push.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 上传管理类
 */

public class ReportManager {
	private ReportData reportData;
	private Set<String> extraKeys;


	private ArrayList<String> msgIds;
	private ArrayList<String> pushIds;


	/**
	 * Reuses the same ReportData and points it at the given context each time, so attributes set
	 * earlier, such as channel, applang and the extension map, survive between calls.
	 */
	public ReportData getReportData(Context context) {
		if (reportData == null) {
			reportData = new ReportData(context);
		} else {
			reportData.updateContext(context);
		}
		return reportData;
	}


	private ReportManager() {
		extraKeys = new HashSet<String>();

	}

	private static volatile ReportManager instance;

	public static ReportManager getInstance() {
		if (null == instance) {
			synchronized (ReportManager.class) {
				if (null == instance) {
					instance = new ReportManager();
				}
			}
		}
		return instance;
	}

	public Set<String> getExtraKeys() {
		return extraKeys;
	}

	public ArrayList<String> getPushIds() {
		if (null == pushIds) {
			pushIds = new ArrayList<String>();
		}
		return pushIds;
	}

	public ArrayList<String> getMsgIds() {
		if (null == msgIds) {
			msgIds = new ArrayList<String>();
		}
		return msgIds;
	}


}
