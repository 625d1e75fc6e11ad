/*
 * Plain holder of system cache clean options: a control mask, folder and file whitelists, and a
 * cache item list that stays null unless assigned.
 */
package com.alterel.boost.boostengine.junk;

import com.drarivik.cleaner.bean.CacheInfo;

import java.util.ArrayList;
import java.util.List;

public class SysCacheCleanSetting {
    // -1 表示启用全部控制位
    public int mCtrlMask = -1;
    public ArrayList<String> mFolderWhiteList = new ArrayList<String>();
    public ArrayList<String> mFileWhiteList = new ArrayList<String>();
    public List<CacheInfo> cleanData;

}
