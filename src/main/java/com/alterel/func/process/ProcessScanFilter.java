/*
 * Provides two matchers used while scanning processes. One recognizes a single media IO process by
 * name; the other decides whether a process name belongs to a launcher. The launcher matcher fixes
 * its data in the constructor, keeping either the one locked launcher package or the set of
 * launcher packages. IsLauncherPkg then answers from whichever of the two was kept.
 */
package com.alterel.func.process;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.common.LauncherUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * 进程扫描过滤工具
 */
public class ProcessScanFilter {
	public static class SystemIOProcFilter
	{
		/// 进程名过滤宏
		private final String IO_PROC_NAME = "android.process.media" ;
		
		/**
		 * 是否是系统IO进程
		 * @param strProcName
		 * @return true：是 false 否
		 */
		public boolean isIOProc(final String strProcName){
			if(TextUtils.isEmpty(strProcName))
				return false ;
			// Comparison ignores case; a null or empty name is never an IO process.
			return IO_PROC_NAME.equalsIgnoreCase(strProcName) ;
		}
	}
	
	/**
	 * Launcher进程名过滤类
	 */
	public static class LauncherProcFilter
	{
		private Set<String> mLaunchers = new HashSet<String>();   // 当前手机上所有的Launcher进程名集合
		/// 当前锁定Launcher进程名
		private String mstrCurrentLockedLauncherPkg = null ;
		
		/**
		 * 构造函数，初始化时执行
		 * @param context 上下文
		 * @param bOnlyMatchDefLauncher 是否只匹配当前锁定的Launcher
		 */
		public LauncherProcFilter(Context context,final boolean bOnlyMatchDefLauncher){
			// If only the default launcher should match and a locked launcher is found, the set
			// stays empty and only that package matches. Otherwise, including when no locked
			// launcher is found, every launcher package is gathered.
			if(bOnlyMatchDefLauncher)
			{
				mstrCurrentLockedLauncherPkg = LauncherUtil.getCurrentLockedLauncherPkg(context) ;
			}
			if(TextUtils.isEmpty(mstrCurrentLockedLauncherPkg))
			{
				mLaunchers = LauncherUtil.getLaucherPackageNames(context);
				final String PKG_LBENEWUIPHONE_NAME = "com.lbe.security";
				// 该包不是当前使用的Launcher时，不把它当作Launcher
				if (mLaunchers.contains(PKG_LBENEWUIPHONE_NAME)) {
					final String curLauncherName = LauncherUtil.getInst().getCurrentLauncherName(false);
					// This package stays in the set only while it is the current launcher.
					if (!PKG_LBENEWUIPHONE_NAME.equals(curLauncherName)) {
						mLaunchers.remove(PKG_LBENEWUIPHONE_NAME);
					}
				}
			}
		}
		
		/**
		 * 是否是Launcher进程
		 * @param strProcName 进程名
		 * @return true:是Launcher进程 false;不是
		 */
		public boolean IsLauncherPkg(final String strProcName){
			return !TextUtils.isEmpty(mstrCurrentLockedLauncherPkg) ? mstrCurrentLockedLauncherPkg.equals(strProcName) : mLaunchers.contains(strProcName) ;
		}
	}
}
