/*
 * Wraps PackageManager, ActivityManager and WallpaperManager queries as static helpers that report
 * failure by returning null, false or an empty string instead of throwing. Most use the
 * application context from MoSecurityApplication. getApplicationInfo is the shared lookup behind
 * the system-app and installed checks, and ProcessUtils supplies the process list that the
 * liveness checks scan. No state is kept between calls.
 */
package com.alterel.util;

import android.app.ActivityManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.alterel.func.process.ProcessUtils;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;

public class PackageUtil {
	/**
	 * Used as a bit mask on ApplicationInfo.flags in isForceStoped.
	 */
	static final int FLAG_STOPPED = 2097152;
	
	/**
	 * <p>简单判断是否系统应用。</p>
	 * 判断依据是ApplicationInfo的FLAG_SYSTEM标志，或者是否为系统应用的更新包。
	 * @param pkgName 包名
	 * @return 是否系统应用，获取不到应用信息时返回false。
	 */
	public static boolean isSystemApp(String pkgName){
		boolean isSysApp = false;
		ApplicationInfo ai = getApplicationInfo(pkgName);
		if (ai != null) {
			isSysApp = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			if (!isSysApp) {
				// Updated system apps count too; this second test runs only when the system bit is
				// clear.
				isSysApp = isSystemAppUpdate(ai);
			}
		}
		return isSysApp;
	}
	
	/**
	 * <p>系统更新包判断</p>
	 * @param ai 应用信息，此参数应使用getApplicationInfo获得
	 * @return 是否系统应用的更新包
	 */
	public static boolean isSystemAppUpdate(ApplicationInfo ai)
	{
		if(ai == null)
		{
			return false;
		}
		else if((ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * 是否安装了某应用程序
	 * 
	 * @param packageName
	 *            要检查的包名
	 * @return true 安装了指定应用程序， 否则false
	 */
	public static boolean isPkgInstalled(String packageName) {
		// Installed means that a package lookup with flags 0 succeeded, so an empty name gives
		// false.
		return getApplicationInfo(packageName) != null;
	}
	
	
	/**
	 * 获取pkgName的包信息
	 * @param pkgName
	 * @return 包信息，失败返回null
	 */
	public static PackageInfo getPackageInfo(String pkgName, int nFlag){
		PackageInfo pkg = null;
		if(!TextUtils.isEmpty(pkgName)){
			Context ctx = MoSecurityApplication.getInstance().getApplicationContext();
			try{
				// nFlag chooses which extra PackageInfo parts are filled; any exception, such as
				// an unknown package, leaves the result null.
				pkg = ctx.getPackageManager().getPackageInfo(pkgName, nFlag);
			}catch(Exception e){
				//NameNotFoundException 或者 IllegalArgument,我全部捕获
			}
		}
		return pkg;
	}
	
	/**
	 * 获取pkgName的包信息
	 * @param pkgName
	 * @return 包信息，失败返回null
	 */
	public static PackageInfo getPackageInfo(String pkgName){
		return getPackageInfo(pkgName, 0);
	}
	
	/**
	 * 获取pkgName的应用信息，获取不到则直接返回null
	 * @param pkgName
	 * @return
	 */
	public static ApplicationInfo getApplicationInfo(String pkgName){
		ApplicationInfo ai = null;
		if(!TextUtils.isEmpty(pkgName)){
			Context ctx = MoSecurityApplication.getInstance().getApplicationContext();
			try{
				PackageInfo pkg = ctx.getPackageManager().getPackageInfo(pkgName,0);
				if(pkg != null)
					ai = pkg.applicationInfo;
			}catch(Exception e){
				//NameNotFoundException 或者 IllegalArgument,我全部捕获
			}
		}
		return ai;
	}
	
    
	/**
	 * 判断某一进程名的进程是否运行 
	 * @param processName 进程名
	 * @param uid	        进程uid，小于0时不检查uid
	 * @return 该进程是否活动
	 */
	public static boolean isProcessAlive(final String processName,final int uid){
		boolean ret = false;
		if (!TextUtils.isEmpty(processName)) {
			ret = false;
			// A negative uid turns off the uid filter, e.g. -1 matches the name under any uid.
			boolean bCheckUid = uid >= 0;
			List<RunningAppProcessInfo> lappinfo = ProcessUtils.getRunningAppProcesses();
			if (null != lappinfo && lappinfo.size() > 0) {
				for (RunningAppProcessInfo runningAppProcess : lappinfo) {
					if (null == runningAppProcess) {
						continue;
					}
					if (bCheckUid && runningAppProcess.uid != uid) {
						continue;
					}
					if (TextUtils.isEmpty(runningAppProcess.processName)) {
						continue;
					}
					// Process names must match exactly, including case, while isPackageAlive
					// ignores case.
					if (processName.equals(runningAppProcess.processName)) {
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}
	/**
	 * 判断某一pkg package的进程是否活动
	 * @param packageName 包名
	 * @return 该进程是否活动
	 */
	public static boolean isPackageAlive(final String packageName) {
		boolean ret = false;
		if (TextUtils.isEmpty(packageName)) {
			return ret;
		}
		List<RunningAppProcessInfo> lappinfo = ProcessUtils.getRunningAppProcesses();
		if (null != lappinfo) {
			for (final RunningAppProcessInfo runningAppProcess : lappinfo) {
				if (null == runningAppProcess || null == runningAppProcess.pkgList) {
					continue;
				}
				for (int i = 0; i < runningAppProcess.pkgList.length; ++i) {
					if (runningAppProcess.pkgList[i].equalsIgnoreCase(packageName)) {
						ret = true;
						// The break leaves only the inner loop; the outer loop keeps scanning but
						// cannot change a true result.
						break;
					}
				}
			}
		}
		return ret;
	}
	
    /**
     * <p>获取当前栈顶的ComponentName</p> 
     * @param topCount 获取top的数量
     * @return 页面信息，获取失败返回null
     */
	public static List<ComponentName> getCurrentTopComponentName(int topCount) {
	    if (topCount < 1) {
	        return null;
	    }
	    
	    List<ComponentName> ls = null;
		
		Context ctx = MoSecurityApplication.getInstance().getApplicationContext();
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		if(am != null){
            List<ActivityManager.RunningTaskInfo> taskRunnings = null;
            try {
                // A security or null-pointer failure leaves taskRunnings null, and the method then
                // returns null.
                taskRunnings = am.getRunningTasks(topCount);
            } catch (SecurityException ignored) {
            } catch (NullPointerException ignored) {
            }
			
			if (taskRunnings != null && taskRunnings.size() > 0) {
				ls = new ArrayList<ComponentName>();
				// When any task came back, the list holds exactly topCount entries padded with
				// null, e.g. topCount 3 with 2 tasks gives [a, b, null].
				for (int idx = 0; idx < topCount; ++idx) {
					ComponentName cn = null;
					
					if ((idx + 1 <= taskRunnings.size()) && (null != taskRunnings.get(idx))) {
						cn = taskRunnings.get(idx).topActivity;
					}
					ls.add(cn);
				}
			}
		}
		
		return ls;
	}
	
	/**
	 * 
	 * @return 获取活动应用的包名
	 */
	public static String getTopPkg21SDK() {
		final Context ctx = MoSecurityApplication.getInstance();
		return (new TopAppQuery()).getTopAppPkgName(ctx);
	}

    /**
     * Returns the package name of the currently set live wallpaper.
     *
     * @return The package name string or an empty string if there is no live wallpaper set.
     */
    public static final String getPackageNameOfCurrentLiveWallpaper(Context context) {
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            if (null == wallpaperManager) {
                return "";
            }
            WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
            if (null == wallpaperInfo) {
                return "";
            }
            String liveWallpaperPackageName = wallpaperManager.getWallpaperInfo().getPackageName();
            return liveWallpaperPackageName == null ? "" : liveWallpaperPackageName;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return "";
    }

	public static void uninstall(Context context, String pkg) {
		// Only asks the system to show its uninstall screen; the outcome is not reported, and a
		// failure to start is printed and ignored.
		Uri packageUri = Uri.parse("package:" + pkg);
		Intent intent = new Intent(Intent.ACTION_DELETE);
		intent.setData(packageUri);
		try {
			context.startActivity(intent);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *  return is app forced stoped. 
	 *  内部实现：ApplicationInfo 的flags中的FLAG_STOPPED标志，为1的时候代表其自身进程处于强制停止状态。
	 *  SDK 12以下返回false；获取不到应用信息时返回true。
	 * @param context
	 * @param pkg
	 */
	public static boolean isForceStoped(Context context, String pkg) {
		// Starts as true, so a package whose info cannot be found counts as stopped on SDK 12 and
		// above; an empty name returns false.
		boolean bStoped = true;
		if (TextUtils.isEmpty(pkg))
			return false;
		// Below SDK 12 the answer is false for every package.
		if (Build.VERSION.SDK_INT >= 12)
			try {
				ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo(pkg, 0);
				bStoped = (appinfo.flags & FLAG_STOPPED) != 0;
			} catch (PackageManager.NameNotFoundException ignored) {
			}
		else
			bStoped = false;
		return bStoped;
			
	}

}
