/*
 * Contract for adding single APK files to a collection and taking them back out.
 */
package com.alterel.cleanhelper.Inotify;

import java.io.File;

public interface IApkFileAssemblage
{
	//真正需扫描文件相关操作的类
	public boolean putOneApkFile(File file);
	//真正需扫描文件相关操作的类
	public File getOneApkFile();
}
