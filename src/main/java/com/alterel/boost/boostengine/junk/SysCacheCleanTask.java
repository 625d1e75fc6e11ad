/*
 * Deletes the app cache found by the matching scan task. clean() picks the items to clean, deletes
 * each item's cache folders on external storage, and then asks the package manager, through
 * reflection, to free space on the data partition. Whatever happens, clean() then removes the
 * cleaned items from the stored scan result and reports the finish to the callback. File deletion
 * goes through a DelCallback that carries the setting's white lists and logs each deleted
 * non-empty file.
 */
package com.alterel.boost.boostengine.junk;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.text.TextUtils;

import com.alterel.boost.boostengine.clean.BoostCleanTask;
import com.alterel.boost.boostengine.data.BoostDataManager;
import com.alterel.boost.boostengine.data.BoostResult;
import com.alterel.common.Commons;
import com.alterel.junk.engine.IJunkRequest;
import com.alterel.util.IDelCallback;
import com.alterel.util.OpLog;
import com.garvelin.check.ConflictCommons;
import com.drarivik.cleaner.bean.CacheInfo;
import com.ixvatra.security.MoSecurityApplication;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SysCacheCleanTask extends BoostCleanTask<SysCacheCleanSetting> {

    /**
     * 未设置该掩码时清理不可用
     */
    public static final int CTRL_MASK_CLEAN_ALL_WITHOUT_ROOT_PRIVACY = 1;

    private File myDir;

    /**
     * Computed once when the class loads. onDeleteFile strips this prefix from parent folder
     * paths, so a file in <root>/Android/data/x/cache logs as /Android/data/x/cache.
     */
    private static String defaultSdCardPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    private PackageManager mPM = null;

    private ArrayList<String> mPkgListBackup = new ArrayList<String>();

    public SysCacheCleanTask(Context context, SysCacheCleanSetting setting) {
        super(context, setting);
        mPM = context.getPackageManager();
        myDir = MoSecurityApplication.getInstance().getExternalFilesRootDir();
    }

    /**
     * SysCacheScanTask stores its result under type 128, and clean() reads the items to delete
     * from that result.
     */
    @Override
    public int getType() {
        return 128;
    }

    @Override
    public void clean(ICleanTaskCallback callback) {
        Commons.WriteVerInfoLog("sys_cache_clean");

        // This is null when no scan result is stored. In that case only the items given in the
        // setting can be cleaned, and nothing is removed from a result afterwards.
        SysCacheResult result = (SysCacheResult) BoostDataManager.getInstance().getResult(128);

        ArrayList<CacheInfo> cacheInfoList = new ArrayList<CacheInfo>();
        CacheInfo deletedOneItem = null;

        // With no explicit items in the setting, every checked item of the stored result is
        // cleaned. Otherwise only the first entry of cleanData is cleaned, and only that entry is
        // removed from the result at the end.
        if (mSetting.cleanData == null || mSetting.cleanData.isEmpty()) {
            List<CacheInfo> data = null;
            if (result != null) {
                data = result.getData();
            }
            if (data != null) {
                for (CacheInfo info : data) {
                    if (info.isCheck()) {
                        cacheInfoList.add(info);
                    }
                }
            }
        } else {
            deletedOneItem = mSetting.cleanData.get(0);
            cacheInfoList.add(deletedOneItem);
        }

        try {
            if (callback != null) {
                callback.onCleanStart();
            }

            // This is thrown after onCleanStart. The finally block still removes the selected
            // items and reports onCleanFinish before the exception propagates.
            if ((mSetting.mCtrlMask & CTRL_MASK_CLEAN_ALL_WITHOUT_ROOT_PRIVACY) == 0) {
                throw new IllegalStateException("HERE IS NOT AVAILABLE ACCESSED");
            }

            // Returning here also runs the finally block, so the selected items leave the result
            // even though nothing was deleted.
            if (mPM == null) {
                return;
            }

            if (cacheInfoList != null) {
                for (CacheInfo cacheInfo : cacheInfoList) {
                    // 如果扫描到 SD 卡
                    SysCacheScanTask.SysCacheOnCardInfo tmpSysCacheOnCardInfo = cacheInfo
                            .getSysCacheOnCardInfo();
                    // Only items with card cache delete files and report progress here. Items
                    // without card cache get no progress call and depend on the free-storage
                    // request below.
                    if (tmpSysCacheOnCardInfo != null) {
                        // 清理 SD 的 外置 cache 文件夹
                        if (tmpSysCacheOnCardInfo.strAbsPathList != null) {
                            for (String path : tmpSysCacheOnCardInfo.strAbsPathList) {
                                removePackageCacheInAndroidData(path,
                                        tmpSysCacheOnCardInfo.strPackageName);
                            }
                        }
                        if (callback != null) {
                            callback.onCleanProgress(cacheInfo);
                        }
                    }
                }
            }

            try {
                Method deleteCachefile = mPM.getClass()
                        .getMethod("freeStorageAndNotify", Long.TYPE, IPackageDataObserver.class);
                // The target is one byte less than the partition's total size. For example,
                // 1,000,000 blocks of 4,096 bytes give 4,096,000,000 - 1 = 4,095,999,999 bytes.
                Long localLong = getEnvironmentSize() - 1L;
                deleteCachefile.invoke(mPM, localLong,
                        new IPackageDataObserver.Stub() {
                            @Override
                            public void onRemoveCompleted(final String packageName,
                                                          final boolean succeeded) throws RemoteException {
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } finally {
            // This runs on every exit, including the mask exception and the early return.
            if (result != null) {
                if (deletedOneItem != null) {
                    result.removeData(deletedOneItem);
                } else {
                    result.removeAllChecked();
                }
            }

            if (callback != null) {
                callback.onCleanFinish(null);
            }
        }
    }

    @Override
    public BoostResult cleanSync() {
        return null;
    }

    /**
     * Deletes one package cache folder through Commons.DeleteFileOrFolder, passing on the
     * setting's folder and file white lists. When that call returns false, it falls back to
     * Commons.directDeleteSubFoldersAndFiles on the same folder. An empty or null path is ignored.
     */
    private void removePackageCacheInAndroidData(String strPkgCachePath, String pkgName) {
        // 清理 SD 的cache 文件夹
        if (!TextUtils.isEmpty(strPkgCachePath)) {
            boolean ret = false;

            List<String> pkgFolder = new ArrayList<String>();
            pkgFolder.add(strPkgCachePath);
            DelCallback delCb = new DelCallback();
            // These calls touch different bits, so their order does not matter: enable bit 1 is
            // set, enable bit 2 is cleared, and delete bit 1 is set.
            delCb.setEnableFlags(1, true);
            delCb.setEnableFlags(2, false);
            delCb.setFolderWhiteList(mSetting.mFolderWhiteList);
            delCb.setFileWhiteList(mSetting.mFileWhiteList);

            delCb.setDelFlags(1, true);
            ret = Commons.DeleteFileOrFolder(pkgFolder, delCb);
            if (!ret) {
                File file = new File(strPkgCachePath);
                Commons.directDeleteSubFoldersAndFiles(file, null);
            }
        }
    }

    /**
     * The product is computed in long because l2 is a long. This keeps it from wrapping for
     * partitions larger than an int can count in bytes.
     */
    private static long getEnvironmentSize() {
        File localFile = Environment.getDataDirectory();
        String str = localFile.getPath();
        StatFs localStatFs = new StatFs(str);
        long l2 = localStatFs.getBlockSize();
        long l1 = localStatFs.getBlockCount() * l2;
        return l1;
    }

    /**
     * The IDelCallback handed to the file deleter. It carries the flags and white lists set by
     * removePackageCacheInAndroidData, reports a file time limit of 0, and logs each deleted file.
     */
    private class DelCallback implements IDelCallback {
        private int mEnableFlags = 0;
        private int mFileTimeLimit = 0;
        private int mDelFlags = 0;

        private List<String> mFolderWhiteList = new ArrayList<String>();
        private List<String> mFileWhiteList = new ArrayList<String>();

        /**
         * Sets the given bits when enableValue is true and clears them otherwise; setDelFlags
         * works the same way. For example, setEnableFlags(1, true) followed by setEnableFlags(2,
         * false) leaves 1.
         */
        public void setEnableFlags(int enableType, boolean enableValue) {
            if (enableValue) {
                mEnableFlags |= enableType;
            } else {
                mEnableFlags &= ~enableType;
            }
        }

        @Override
        public int getEnableFlags() {
            return mEnableFlags;
        }

        public void setDelFlags(int enableType, boolean enableValue) {
            if (enableValue) {
                mDelFlags |= enableType;
            } else {
                mDelFlags &= ~enableType;
            }
        }

        @Override
        public int getDelFlags() {
            return mDelFlags;
        }

        @Override
        public int getDelFileTimeLimit() {
            return mFileTimeLimit;
        }

        /**
         * Appends to the list rather than replacing it.
         */
        public void setFileWhiteList(List<String> whiteList) {
            mFileWhiteList.addAll(whiteList);
        }

        @Override
        public List<String> getFileWhiteList() {
            return mFileWhiteList;
        }

        public void setFolderWhiteList(List<String> whiteList) {
            mFolderWhiteList.addAll(whiteList);
        }

        @Override
        public List<String> getFolderWhiteList() {
            return mFolderWhiteList;
        }

        @Override
        public void onDeleteFile(String strFileName, long size) {
            if (size != 0) {
                // 通过打印统计数据的方式，来统计删除的文件所在文件夹名字
                File file = new File(strFileName);
                String detailName = file.getParent().replace(defaultSdCardPath, "");
                String suffix = "";
                if (ConflictCommons.isCNVersion()) {
                    suffix = file.getName();
                } else {
                    int index = file.getName().lastIndexOf(".");
                    if (index != -1) {
                        suffix = file.getName().substring(index);
                    }
                }
                String tmp = "deletedetail=" + detailName + "&name=" + suffix
                        + "&t=" + IJunkRequest.EM_JUNK_DATA_TYPE.SYSCACHE.ordinal()
                        + "&sign=" + Integer.toString(0);
                OpLog.d("DeletePhoto", tmp);
            }
        }

        @Override
        public void afterDel(int nLevel, int nFileNum, int nImageNum, int nVideoNum, int nAudioNum) {
        }
    }
}
