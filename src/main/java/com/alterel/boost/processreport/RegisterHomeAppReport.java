/*
 * Reports, at most once per 24 hours, which packages offer an activity for the assist action in
 * the default category. The time is saved before querying, so an empty or failed query still waits
 * a full day. Package names are deduplicated, and the app's own package, empty names and packages
 * that Commons.isLauncher accepts are dropped. Then one event per remaining package is sent, each
 * carrying the filtered total.
 */
package com.alterel.boost.processreport;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.alterel.common.Commons;
import com.alterel.configmanager.UIConfigManager;
import com.alterel.kinfoc.KInfocClientAssist;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;

public class RegisterHomeAppReport {
	private static final String HOME_APP_ACTION = "android.intent.action.ASSIST";
	
	public static void reportHomeApp()
	{
		if (MoSecurityApplication.getInstance().hasAccess.get()) {
			Context context = MoSecurityApplication.getInstance();
			if (null == context) {
				return;
			}
			
			long lReportTime = UIConfigManager.getInstanse(context).getLastReportHomeAppTime();
			// A stored time of 0 means the first call always reports.
			if ((System.currentTimeMillis() - lReportTime) > 24 * 60 * 60 * 1000L) {
				UIConfigManager.getInstanse(context).setLastReportHomeAppTime(System.currentTimeMillis());
				String boosterPkgName = context.getPackageName();
				Intent homeItent = new Intent(HOME_APP_ACTION);
				homeItent.addCategory(Intent.CATEGORY_DEFAULT);
				List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(homeItent, 0);
				if(resolveInfos != null){
					List<String> reportList = new ArrayList<String>();
					//go through each resolved activity
					for(ResolveInfo info : resolveInfos){
						if(info == null || info.activityInfo == null || info.activityInfo.applicationInfo == null) {
							continue;
						}
						String pkgName = info.activityInfo.applicationInfo.packageName;
						//skip own package, duplicates and launchers
						if(TextUtils.isEmpty(pkgName) || pkgName.equalsIgnoreCase(boosterPkgName) || reportList.contains(pkgName) || Commons.isLauncher(context, Commons.getPackageInfo(context, pkgName))) {
							continue;
						}
						reportList.add(pkgName);
					}
					// totalnum counts packages after filtering and is the same in every event of
					// one run.
					int totalSize = reportList.size();
					for(String pn : reportList){
						StringBuilder reportData = new StringBuilder();
						reportData.append("totalnum=").append(totalSize);
						reportData.append("&pn=").append(pn);
						// Access is checked again for each event, so later events stop if access
						// is withdrawn during the loop.
						if(MoSecurityApplication.getInstance().hasAccess.get()){
							KInfocClientAssist.getInstance().reportData("cmlite_home_app", reportData.toString());
						}
					}
					reportList.clear();
				}
			}
		}
	}
}
