/*
 * Holds the options for a path-based clean: folder and file whitelists, a control mask defaulting
 * to -1, a data type, and the APK items to clean.
 */
package com.alterel.boost.boostengine.junk;

import com.alterel.model.APKModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 路径的清理设置
 */
public class PathCleanSetting {

	/**
	 * 文件夹白名单
	 */
	public ArrayList<String> mFolderWhiteList = new ArrayList<String>();
	public ArrayList<String> mFileWhiteList = new ArrayList<String>();
	/**
	 * 控制标志
	 */
	public int mCtrlMask = -1;
	public int dataType = 0;
	/**
	 * 清理项
	 */
	public List<APKModel> cleanData;
}
