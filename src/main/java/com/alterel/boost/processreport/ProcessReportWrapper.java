/*
 * Compares two lists of running processes, one from ActivityManager and one from
 * ActivityManagerHelper, and reports the outcome through KInfocClientAssist. syncReport runs on
 * BackgroundThread and first passes the rate limit in isReport, which is persisted in
 * ServiceConfigManager. It then turns each list into a pid-keyed map of ProcItem, grades each map
 * with check and sends one enumeration-status event per source. report then pairs the two maps by
 * pid and sends one detail event per process with both sides' fields, their OOM adjustment and a
 * code for a differing field. Events are sent only while the application's hasAccess flag is set.
 */
package com.alterel.boost.processreport;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemProperties;

import com.alterel.activitymanagerhelper.ActivityManagerHelper;
import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.process.ProcessOOMInfo;
import com.alterel.kinfoc.KInfocClientAssist;
import com.alterel.ui.process.BoostCloudConfig;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessReportWrapper {
	private static final String TAG = "ProcessReportWrapper";
	
	private static final boolean DEBUG = false;
	
	private final static long ONE_DAY_MS = 24 * 60 * 60 * 1000L;
	private final static long INTERVAL_TIME_MS = 5 * 60 * 1000L;
	
	private static final int DEFAULT_REPORT_COUNT = 4;
	
	/**
	 * Common shape for a process from either source, so the two lists can be compared field by
	 * field; mpkgList holds the source's array itself.
	 */
	private class ProcItem{
		public String mstrProcessName;
		public int mnImportance;
		public int mnPid;
		public int mnUid;
		public String[] mpkgList;
	}
	
	/**
	 * Values sent as "mapping"; reportItem assigns them one at a time, so a single code (or 0 when
	 * nothing differs) is sent, never a combination.
	 */
	private static class CHECK_RESULT {
		public final static int DIF_PROCESS_NAME = 1;
		public final static int DIF_UID = 2;
		public final static int DIF_IMPORTANCE = 4;
		public final static int DIF_PKGLIST = 8;
		public final static int DIF_PID = 16;
	}
	
	/**
	 * Values sent as "iptcheck"; reportItem starts from CHECK_NO_MATCH and sets CHECK_MATCH only
	 * under its importance rules.
	 */
	private static class IMPORTANCE_CHECK {
		public final static int CHECK_NO_MATCH = 1; //没有一个相符
		public final static int CHECK_MATCH = 2; //符合
	}
	
	public static class ENUM_PROC_TYPE {
		public final static int TYPE_ANDROID_SYS = 1; //android系统调用列举
		public final static int TYPE_PROC_FILE_SYS = 2; //列举/proc下文件
		public final static int TYPE_BOOST_ENGINE = 3; //加速引擎列举
	}
	
	/**
	 * Values sent as "errcheck"; check returns the last three and syncReport uses EXCEPTION when a
	 * source throws.
	 */
	public static class ERROR_TYPE {
		public final static int EXCEPTION = 1; //接口出错（目前只体现在异常，其他见SUCCEED/ONLY_ENUM_SELF）
		public final static int ONLY_ENUM_SELF = 2; //只能列举自己
		public final static int ZERO_SIZE = 3; //列举结果size=0（不包括ONLY_ENUM_SELF）
		public final static int SUCCEED = 4; //列举结果为多进程名且正常列举
	}
	
	public ProcessReportWrapper(){}
	
	public void asyncReport()
	{		
		BackgroundThread.post(new Runnable() {			
			@Override
			public void run() {
				syncReport();
			}
		});
	}
	
	/**
	 * Sends one enumeration-status event with caller-supplied codes; unlike asyncReport it skips
	 * the isReport limit.
	 */
	public void asyncReportGetRunningApp(final int nErrCheck, final int nAmType)
	{
		BackgroundThread.post(new Runnable() {			
			@Override
			public void run() {
				reportError(nErrCheck, nAmType);
			}
		});
	}
	
	/**
	 * Allows a report only if the cloud quota (default 4) is positive, at least five minutes have
	 * passed since the last report, and fewer than the quota were sent in the current one-day
	 * window. Example: quota 4, window opened 10 hours ago, count 4 gives false; once 24 hours
	 * have passed since the window opened, the count resets to 1. Each true result is saved before
	 * returning, so it counts even if the enumeration then fails.
	 */
	private boolean isReport(){
		int nReportCount = BoostCloudConfig.BoostPowerCloud.getProcessReportCount(DEFAULT_REPORT_COUNT);
		boolean bReport = false;
		if(nReportCount > 0){
			ServiceConfigManager scm = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance().getApplicationContext());
			long lLastReportTime = scm.getProcessReportLastTime(); //我最后一次上报的时间
			long lLastStatTime = scm.getProcessReportStatTime(); //我首次开始统计的时间
			int nCount = scm.getProcessReportStatCount(); //一天内我一共上报多少次了
			long lCurTimeMS = System.currentTimeMillis();
			// A stored time of 0 means no report has been recorded yet.
			if (0 != lLastReportTime && (lCurTimeMS - lLastReportTime) < INTERVAL_TIME_MS){
				// less than the minimum interval since the last report: skip
			}else if(0 == lLastStatTime || (lCurTimeMS - lLastStatTime) > ONE_DAY_MS){
				// No window yet or the old one expired: open a new window counting this report as
				// the first.
				bReport = true;
				nCount = 1;
				scm.setProcessReportStatCount(nCount);
				scm.setProcessReportStatTime(lCurTimeMS);
				scm.setProcessReportLastTime(lCurTimeMS);
			}else{
				// Inside the window: allow and count it only while under the quota.
				if(nCount < nReportCount) {
					bReport = true;
					nCount += 1;
					scm.setProcessReportStatCount(nCount);
					scm.setProcessReportLastTime(lCurTimeMS);
				}
			}
		}		
		
		return bReport;
	}
	
	private void syncReport() 
	{					
		Context c = MoSecurityApplication.getInstance().getApplicationContext();
		ActivityManager am = null;
		if(c != null){
			am = (ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE);
		}
		if(c == null || am == null) {
			return;
		}
		
		// Checked after the context and ActivityManager, so a run that cannot enumerate does not
		// use up the quota.
		if (!isReport()) {
			return;
		}
		
		HashMap<Integer, ProcItem> mapSysFuncItems = null;
		// Each source has its own try, so a failure in one still lets the other be reported; the
		// failed map is null, which makes report send single-sided rows.
		try{
			List<ActivityManager.RunningAppProcessInfo> listRunningAppFromSysFunc = am.getRunningAppProcesses();
			mapSysFuncItems = parseSysRunningApp(listRunningAppFromSysFunc);
			reportError(check(mapSysFuncItems), ENUM_PROC_TYPE.TYPE_ANDROID_SYS);
		}catch(Exception e){
			e.printStackTrace();
			mapSysFuncItems = null;
			reportError(ERROR_TYPE.EXCEPTION, ENUM_PROC_TYPE.TYPE_ANDROID_SYS);
		}
		
		HashMap<Integer, ProcItem> mapMyFuncItems = null;
		try{
			ActivityManagerHelper amh = new ActivityManagerHelper();
			List<RunningAppProcessInfo> listRunningAppFromMyFunc = amh.getRunningAppProcesses(c);
			mapMyFuncItems = parseMyRunningApp(listRunningAppFromMyFunc);
			reportError(check(mapMyFuncItems), ENUM_PROC_TYPE.TYPE_PROC_FILE_SYS);
		}catch(Exception e){
			e.printStackTrace();
			mapMyFuncItems = null;
			reportError(ERROR_TYPE.EXCEPTION, ENUM_PROC_TYPE.TYPE_PROC_FILE_SYS);
		}
		
		report(mapSysFuncItems, mapMyFuncItems);
	}
	
	/**
	 * Returns ZERO_SIZE for a null or empty map or one holding only null items, ONLY_ENUM_SELF
	 * when every non-null item has this app's uid, and SUCCEED as soon as one item has another
	 * uid. Example: items with this app's uid and with uid 1000 give SUCCEED.
	 */
	private int check(HashMap<Integer, ProcItem> mapItems) {
		if(mapItems != null && mapItems.size() > 0 ) {
			int nResult = ERROR_TYPE.ZERO_SIZE;
			int nUid = android.os.Process.myUid();
			for(Map.Entry<Integer, ProcItem> entryItem : mapItems.entrySet()) {
				if(entryItem == null) {
					continue;
				}
				ProcItem item = entryItem.getValue();
				if(item == null) {
					continue;
				}
				nResult = ERROR_TYPE.ONLY_ENUM_SELF;
				if(item.mnUid != nUid) {
					return ERROR_TYPE.SUCCEED;
				}						
			}
			return nResult;
		}
		return ERROR_TYPE.ZERO_SIZE;
	}
	
	private void reportError(int nErrCheck,int nAmType){	
		StringBuffer sbr = new StringBuffer();
		// Falls back to "unknown" when the build property is unset.
		String strFingerPrint = SystemProperties.get("ro.build.fingerprint", "unknown");
		sbr.append("fingerprint=").append(strFingerPrint == null ? "" : strFingerPrint);
		sbr.append("&errcheck=").append(nErrCheck);
		sbr.append("&amtype=").append(nAmType);
		if(MoSecurityApplication.getInstance().hasAccess.get()){
			KInfocClientAssist.getInstance().reportData("cmlite_standby_enumerror", sbr.toString());
		}
	}
	
	/**
	 * Every row of one run shares lSysTimeMS as batchtime so they can be grouped; if both maps are
	 * null nothing is sent.
	 */
	private void report(HashMap<Integer, ProcItem> mapSysFuncItems, HashMap<Integer, ProcItem> mapMyFuncItems)
	{
		long lSysTimeMS = System.currentTimeMillis();
		if (null != mapSysFuncItems && null == mapMyFuncItems) {
			for(Map.Entry<Integer, ProcItem> entry : mapSysFuncItems.entrySet())
			{
				ProcItem sysFuncItem = entry.getValue();
				if(sysFuncItem != null){
					reportItem(sysFuncItem, null, lSysTimeMS);
				}
			}
		} else if (null == mapSysFuncItems && null != mapMyFuncItems) {
			for(Map.Entry<Integer, ProcItem> entry : mapMyFuncItems.entrySet())
			{
				ProcItem myFuncItem = entry.getValue();
				if(myFuncItem != null){
					reportItem(null, myFuncItem, lSysTimeMS);
				}
			}
		} else if (null != mapSysFuncItems && null != mapMyFuncItems) {
			// Pids matched in the first loop, so the second loop reports only processes the helper
			// found that the system list lacked.
			List<Integer> listFoundPid = new ArrayList<Integer>();
			
			for(Map.Entry<Integer, ProcItem> entry : mapSysFuncItems.entrySet())
			{
				ProcItem sysFuncItem = entry.getValue();
				if(sysFuncItem != null){
					ProcItem myFuncItem = mapMyFuncItems.get(sysFuncItem.mnPid);
					if (null != myFuncItem) {
						listFoundPid.add(sysFuncItem.mnPid);
					}
					reportItem(sysFuncItem, myFuncItem, lSysTimeMS);
				}
			}
			
			for(Map.Entry<Integer, ProcItem> entry : mapMyFuncItems.entrySet())
			{
				ProcItem myFuncItem = entry.getValue();
				if(myFuncItem != null && false == listFoundPid.contains(myFuncItem.mnPid)){
					reportItem(null, myFuncItem, lSysTimeMS);
				}
			}
		}
	}
	
	/**
	 * Builds one detail row; a one-sided row always gets DIF_PID as its mapping and
	 * CHECK_NO_MATCH.
	 */
	private void reportItem(ProcItem sysFuncItem, ProcItem myFuncItem, long lSysTimeMS)
	{
		if(null == sysFuncItem && null == myFuncItem){
			return;
		}
		int nDiff = 0;
		int nIptMatch = IMPORTANCE_CHECK.CHECK_NO_MATCH;
		
		if(null != sysFuncItem && null != myFuncItem) {
			if(sysFuncItem.mnImportance != myFuncItem.mnImportance) {
				nDiff = CHECK_RESULT.DIF_IMPORTANCE;
				// Differing importances still count as a match when both are within 0..200 and
				// neither is 130. Example: 100 and 200 give DIF_IMPORTANCE with CHECK_MATCH; 100
				// and 300 give CHECK_NO_MATCH.
				if(sysFuncItem.mnImportance != 130 && myFuncItem.mnImportance != 130
					&& sysFuncItem.mnImportance >= 0 && sysFuncItem.mnImportance <= 200
					&& myFuncItem.mnImportance >= 0 && myFuncItem.mnImportance <= 200){
					nIptMatch = IMPORTANCE_CHECK.CHECK_MATCH;
				}
			} else {
				nIptMatch = IMPORTANCE_CHECK.CHECK_MATCH;
			}
			
			// later checks overwrite earlier ones, so only the last detected difference is reported
			String strSysFunc = toReportString(sysFuncItem.mpkgList);
			String strMyFunc = toReportString(myFuncItem.mpkgList);
			if(!strMyFunc.equals(strSysFunc)) {
				nDiff = CHECK_RESULT.DIF_PKGLIST;
			}
			if(sysFuncItem.mstrProcessName == null || myFuncItem.mstrProcessName == null || !sysFuncItem.mstrProcessName.equals(myFuncItem.mstrProcessName)) {
				nDiff = CHECK_RESULT.DIF_PROCESS_NAME;
			}
			if(sysFuncItem.mnUid != myFuncItem.mnUid) {
				nDiff = CHECK_RESULT.DIF_UID;
			}
			if(sysFuncItem.mnPid != myFuncItem.mnPid) {
				nDiff = CHECK_RESULT.DIF_PID;
			}			
		} else {
			nDiff = CHECK_RESULT.DIF_PID;
		}
		
		StringBuffer sbr = new StringBuffer();
		// -32 is sent when there is no item or its pid is negative, so no OOM value was read.
		int nSysFuncOomAdj = -32;
		if (null != sysFuncItem && sysFuncItem.mnPid >= 0){
			nSysFuncOomAdj = ProcessOOMInfo.GetProcessOOM(sysFuncItem.mnPid);
		}
		int nMyFuncOomAdj = -32;
		if (null != myFuncItem && myFuncItem.mnPid >= 0){
			nMyFuncOomAdj = ProcessOOMInfo.GetProcessOOM(myFuncItem.mnPid);
		}
		
		// Sent as "name##adj"; a null process name on a present item is concatenated as "null".
		String strSysFuncProcName = ((null == sysFuncItem ? "" : sysFuncItem.mstrProcessName) + "##" + nSysFuncOomAdj);
		sbr.append("sproc=").append(strSysFuncProcName == null ? "" : strSysFuncProcName);
		sbr.append("&spid=").append(null == sysFuncItem ? -1 : sysFuncItem.mnPid);
		sbr.append("&suid=").append(null == sysFuncItem ? -1 : sysFuncItem.mnUid);
		sbr.append("&sipt=").append(null == sysFuncItem ? -1 : sysFuncItem.mnImportance);
		sbr.append("&spkg=").append(null == sysFuncItem ? "" : toReportString(sysFuncItem.mpkgList));
		
		String strMyFuncProcName = ((null == myFuncItem ? "" : myFuncItem.mstrProcessName) + "##" + nMyFuncOomAdj);
		sbr.append("&mproc=").append(strMyFuncProcName == null ? "" : strMyFuncProcName);
		sbr.append("&mpid=").append(null == myFuncItem ? -1 : myFuncItem.mnPid);
		sbr.append("&muid=").append(null == myFuncItem ? -1 : myFuncItem.mnUid);
		sbr.append("&mipt=").append(null == myFuncItem ? -1 : myFuncItem.mnImportance);
		sbr.append("&mpkg=").append(null == myFuncItem ? "" : toReportString(myFuncItem.mpkgList));
		
		// The key is always sent with an empty value.
		sbr.append("&pkgname=");
		
		sbr.append("&batchtime=").append(lSysTimeMS / 1000L); //到秒为止...减少显示位
		sbr.append("&mapping=").append(nDiff);
		sbr.append("&iptcheck=").append(nIptMatch);
		
		if(MoSecurityApplication.getInstance().hasAccess.get()){			
			KInfocClientAssist.getInstance().reportData("cmlite_standby_procdetail", sbr.toString());
		}
	}
	
	/**
	 * Works on a copy so the caller's array keeps its order, turns null entries into "", sorts
	 * descending and joins with a trailing comma. Example: {"a", null, "b"} gives "b,a,,"; a null
	 * or empty array gives "".
	 */
	private String toReportString(String[] pkgList) {
		String strReport = "";
		if(pkgList != null && pkgList.length > 0){
			final String[] cpyList = new String[pkgList.length];
			for(int nIdx = 0; nIdx < pkgList.length; nIdx++){
				cpyList[nIdx] = pkgList[nIdx] == null ? "" : pkgList[nIdx];
			}
			Arrays.sort(cpyList, new Comparator<String>() {
				@Override
				public int compare(String str1, String str2) {
					return str2.compareTo(str1);
				}				
			});
			
			for(String str : cpyList){
				strReport += (str == null ? "" : str) + ",";
			}
		}
		
		return strReport;
	}
	
	/**
	 * Returns null for a null or empty list, which check treats as ZERO_SIZE; null entries are
	 * skipped and a repeated pid keeps the last entry.
	 */
	private HashMap<Integer, ProcItem> parseSysRunningApp(List<ActivityManager.RunningAppProcessInfo> list){
		HashMap<Integer, ProcItem> mapData = null;
		if(list != null && list.size() > 0) {
			mapData = new HashMap<Integer, ProcItem>();
			for(ActivityManager.RunningAppProcessInfo info : list){
				if(info == null){
					continue;
				}
				ProcItem item = new ProcItem();
				item.mstrProcessName = info.processName;
				item.mnImportance = info.importance;
				item.mnPid = info.pid;
				item.mnUid = info.uid;
				item.mpkgList = info.pkgList;
				mapData.put(info.pid, item);
			}
		}
		return mapData;
	}
	
	/**
	 * Same mapping as parseSysRunningApp, applied to the helper's list.
	 */
	private HashMap<Integer, ProcItem> parseMyRunningApp(List<RunningAppProcessInfo> list){
		HashMap<Integer, ProcItem> mapData = null;
		if(list != null && list.size() > 0) {
			mapData = new HashMap<Integer, ProcItem>();
			for(RunningAppProcessInfo info : list){
				if(info == null){
					continue;
				}
				ProcItem item = new ProcItem();
				item.mstrProcessName = info.processName;
				item.mnImportance = info.importance;
				item.mnPid = info.pid;
				item.mnUid = info.uid;
				item.mpkgList = info.pkgList;
				mapData.put(info.pid, item);
			}
		}
		return mapData;
	}
}
