/*
 * Finds the package name of the foreground app. From SDK level 21 it scans running processes from
 * ProcessUtils; below that it reads the top activity of the single most recent task. A missing
 * result is returned as an empty string, never null.
 */
package com.alterel.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.alterel.func.process.ProcessUtils;
import com.alterel.security.utils.Logg;

import java.lang.reflect.Field;
import java.util.List;

public class TopAppQuery {
	
	/**
	 * Static, so it is shared by all instances. It only drives a warning log; calls are never
	 * delayed or refused.
	 */
	private static long lastQueryTime = 0;
	
	public String getTopAppPkgName(Context mContext) {
		String pkgName;
		if (Build.VERSION.SDK_INT >= 21) {
			long now = System.currentTimeMillis();
			// Math.abs also catches a clock moved backwards. Example: a call 3000 ms after the
			// previous one logs the warning, and the query still runs.
			if (Math.abs(now - lastQueryTime) < 5 * 1000) {
				Logg.e("[WARNING] TopAppQuery::getTopAppPkgName used too much");
			}
			pkgName = getTopAppPkgNameAbove21(mContext);
			// Stamped after the query, so the measured gap excludes the query's own duration.
			lastQueryTime = System.currentTimeMillis();
		} else {
			pkgName = getTopAppPkgNameBelow21(mContext);
		}
		if (pkgName == null) {
			pkgName = "";
		}
		return pkgName;
	}
	
	private String getTopAppPkgNameBelow21(Context mContext) {
		String mTopPkgName = null;

		ActivityManager am = (ActivityManager) (mContext
				.getSystemService("activity"));
        if (am != null) {
            List<ActivityManager.RunningTaskInfo> taskRunnings = null;
            try {
                // Security or lookup failures leave the list null, which ends as an empty package
                // name.
                taskRunnings = am.getRunningTasks(1);
            } catch (SecurityException | NullPointerException | NoSuchFieldError e) {
            }
            if (taskRunnings != null && taskRunnings.size() > 0) {
                ActivityManager.RunningTaskInfo runningTask = taskRunnings.get(0);
                if (runningTask != null) {
                    ComponentName topActivity = runningTask.topActivity;
                    if (topActivity != null) {
                        mTopPkgName = topActivity.getPackageName();
                    }
                }
            }
        }
		return mTopPkgName;
	}
	
	private String getTopAppPkgNameAbove21(Context mContext) {
		String mTopPkgName = null;
        List<RunningAppProcessInfo> mRunningAppProcessInfos = ProcessUtils.getRunningAppProcesses();
        if (mRunningAppProcessInfos != null) {
			for (RunningAppProcessInfo topprocess : mRunningAppProcessInfos) {
				// Takes the first process whose importance is 100 and whose reflected processState
				// field equals 2, and returns the first entry of its pkgList. A reflection failure
				// skips only that process.
				if (100 == topprocess.importance) {
					if (topprocess.pkgList != null) {
						try {
                            Field pStateField = topprocess.getClass().getDeclaredField("processState");
                            pStateField.setAccessible(true);
                            Integer pStateValue = (Integer)pStateField.get(topprocess);
							if (pStateValue != null && pStateValue.intValue() ==2){
								mTopPkgName = topprocess.pkgList[0];
								return mTopPkgName;
							}
						} catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
						}
					}
				}
			}
		}
		return mTopPkgName;
		 
	}

}
