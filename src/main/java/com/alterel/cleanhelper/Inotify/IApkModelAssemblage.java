/*
 * Contract for storing a parsed APKModel against its source APK file, reporting success.
 */
package com.alterel.cleanhelper.Inotify;

import com.alterel.model.APKModel;

import java.io.File;

public interface IApkModelAssemblage
{
	//真正需扫描文件相关操作的类
	public boolean putOneApkModel(File file, APKModel model);
}
