package com.alterel.boost.boostengine.junk;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.alterel.boost.boostengine.clean.BoostCleanTask;
import com.alterel.boost.boostengine.data.BoostDataManager;
import com.alterel.boost.boostengine.data.BoostResult;
import com.alterel.common.Commons;
import com.alterel.junk.engine.IJunkRequest;
import com.alterel.model.APKModel;
import com.alterel.util.IDelCallback;
import com.alterel.util.OpLog;
import com.garvelin.check.ConflictCommons;
import com.drarivik.cleaner.bean.CacheInfo;
import com.drarivik.cleaner.bean.JunkCleanItemInfo;
import com.drarivik.cleaner.bean.JunkInfoBase;
import com.drarivik.cleaner.bean.SDcardRubbishResult;
import com.ixvatra.security.update.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Deletes the checked APK files or ad folders from a cached scan result, then drops those entries
 * from that result. Work is split into path groups that run on a thread pool.
 */
public class PathCleanTask extends BoostCleanTask<PathCleanSetting> {
    // 任务控制功能标识,格式: CTRL_MASK_xxxx
    // 进行清理操作前先计算出要清理的项的总大小
    public static final int CTRL_MASK_CALC_SIZE = 0x01;
    public static final int CTRL_MASK_CLEAN_FOLDER = 0x02; // 清理空文件夹
    public static final int CTRL_MASK_CLEAN_TOP_FOLDER = 0x04; // 清理指定目录下的空文件夹
    public static final int CTRL_MASK_CLEAN_FILES = 0x08; // 清理文件
    public static final int CTRL_MASK_CLEAN_RECYCLE_FILES = 0x10;//< 清理深度清理上报信息。
    /**
     * Pool size for unordered cleaning; ordered cleaning always uses a single thread.
     */
    private static final int CLEAN_THREAD_NUM = Commons.getCpuNum();
    public static final int CLEAN_FINISH = 1; // 清理步骤，结束
    public static final int CLEAN_ITEM = 2; // 清理步骤，处理
    public static final int CLEAN_STATUS = 3;
    public static final int CLEAN_INFO = 4; // 清理回报
    /**
     * Read once when the class loads; onDeleteFile strips this prefix from logged parent paths.
     */
    private static String defaultSdCardPath = Environment
            .getExternalStorageDirectory().getAbsolutePath();
    private ICleanTaskCallback mCallback;
    private BoostResult mScanResult = null;
    private APKModel mDeletedOneItem = null;
    private ArrayList<JunkInfoBase> mJunkList = new ArrayList<JunkInfoBase>();
    private CleanDataSrcBase mDataSrc = new CleanDataSrcBase() {

        @Override
        public DelPathInfo getNextCleanPathInfo() {
            DelPathInfo retPathInfo = null;
            if (null != mJunkList) {
                if (!mJunkList.isEmpty()) {
                    // Consumes the head item, so the list is empty once CleanPathMgr has drained
                    // it in its constructor.
                    JunkInfoBase junkInfo = mJunkList.remove(0);
                    if (null != junkInfo) {
                        String path = null;
                        // dataType must match what the constructor filled: 0 means APKModel items,
                        // anything else SDcardRubbishResult. A mismatch fails the cast.
                        if (mSetting.dataType == 0) {
                            path = ((APKModel)junkInfo).getPath();
                        } else {
                            SDcardRubbishResult adInfo = (SDcardRubbishResult)junkInfo;
                            path = adInfo.getStrDirPath();
                        }
                        // This constructor leaves mNewCtrlMask null, so
                        // getNextPathInfoFromCleanDataSrc fills in the setting's mask.
                        retPathInfo = new DelPathInfo(path, junkInfo, 0,
                                JunkInfoBase.FileType.File,
                                junkInfo.getSize());
                    }
                }
            }
            return retPathInfo;
        }
    };
    private boolean mIsLogDisable = false;
    private boolean isOrderPathClean = false; // PathInfo列表是否按照关联顺序清理

    public PathCleanTask(Context ctx, PathCleanSetting setting) {
        super(ctx, setting);
        // dataType 0 reads result 32 (APKs), any other value reads result 64 (ad folders).
        if (setting.dataType == 0) {
            List<APKModel> apkList = null;
            mScanResult = (ApkResult) BoostDataManager.getInstance().getResult(32);
            // With no explicit cleanData, every checked APK is cleaned. Otherwise only the first
            // element is cleaned, and clean() removes just that one entry from the scan result.
            if (null == setting.cleanData || setting.cleanData.isEmpty()) {
                if (null != mScanResult) {
                    apkList = mScanResult.getData();
                }
                if (null != apkList) {
                    for (APKModel apk : apkList) {
                        if (apk.isChecked()) {
                            mJunkList.add(apk);
                        }
                    }
                }
            } else {
                // Kept so clean() removes only this item instead of all checked ones.
                mDeletedOneItem = setting.cleanData.get(0);
                mJunkList.add(mDeletedOneItem);
            }
        } else {
            List<SDcardRubbishResult> adList = null;
            mScanResult = (AdvFolderResult) BoostDataManager.getInstance().getResult(64);
            if (null != mScanResult) {
                adList = mScanResult.getData();
            }
            if (null != adList) {
                for (SDcardRubbishResult ad : adList) {
                    // mDeletedOneItem stays null on this branch, so clean() removes all checked
                    // entries afterwards.
                    if (ad.isCheck()) {
                        mJunkList.add(ad);
                    }
                }
            }
        }
    }

    @Override
    public int getType() {
        return 32;
    }

    @Override
    public BoostResult cleanSync() {
        return null;
    }

    @Override
    public void clean(ICleanTaskCallback callback) {
        Commons.WriteVerInfoLog("PathCleanTask");

        ExecutorService deleteThreadPool = null;
        // The constructor drains the data source and groups the paths before onCleanStart is
        // reported.
        CleanPathMgr cleanPathMgr = new CleanPathMgr();
        this.mCallback = callback;
        DeleteTask task = null;
        if (null != callback) {
            // # 开始清理
            callback.onCleanStart();
        }
        try {
            // One thread keeps the given path order. Otherwise groups run in parallel, but paths
            // sharing a prefix stay in one group and so in one thread.
            deleteThreadPool = Executors.newFixedThreadPool(isOrderPathClean ? 1 : CLEAN_THREAD_NUM);
            assert deleteThreadPool != null;
            while (null != (task = cleanPathMgr.getNext())) {
                deleteThreadPool.execute(task);
            }
        } finally {
            // shutdown lets queued groups finish; awaitTermination with Long.MAX_VALUE blocks
            // until every delete task has ended.
            deleteThreadPool.shutdown();
            try {
                deleteThreadPool.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // On interrupt the wait ends early; the interrupt is kept and the scan result and
                // finish callback are left untouched.
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return;
            }

            // Runs only after the pool has stopped, and regardless of whether each deletion
            // succeeded.
            if (null != mScanResult) {
                if (null != mDeletedOneItem) {
                    mScanResult.removeData(mDeletedOneItem);
                } else {
                    mScanResult.removeAllChecked();
                }
            }
            if (null != callback) {
                // Always reported with null, even when nothing was deleted.
                callback.onCleanFinish(null);
            }
        }
    }

    public static class DelPathResult extends DelPathInfo {
        public long mSize; // 删除值大小，即sum(删除后的返回值)
        public int mFolderCount; // 文件夹个数
        public int mFileCount; // 文件个数
        public int mImageCount = 0; // 删除图片
        public int mVideoCount = 0; // 删除视频
        public int mAudioCount = 0; // 音频数量

        public DelPathResult(int mask, String path, Object attachInfo, long size, int folderCount, int fileCount, int imgCount, int videoCount, int audioCount) {
            super(mask, path, attachInfo);
            this.mSize = size;
            this.mFolderCount = folderCount;
            this.mFileCount = fileCount;

            this.mImageCount = imgCount;
            this.mVideoCount = videoCount;
            this.mAudioCount = audioCount;
        }
    }

    /**
     * Per-item callback handed to Commons.DeleteFileOrFolder. It carries flag bits, the time limit
     * and whitelists into the delete, and logs what was removed.
     */
    private class DelCallback implements IDelCallback {
        private int mFolderCount = 0;
        private int mFileCount = 0;
        private int mImageCount = 0;
        private int mVideoCount = 0;
        private int mAudioCount = 0;

        private int mEnableFlags = 0;

        /**
         * Sets or clears the given bits, leaving the other bits untouched.
         */
        public void setEnableFlags(int enableType, boolean enableValue) {
            if (enableValue)
                this.mEnableFlags |= enableType;
            else
                this.mEnableFlags &= ~enableType;
        }

        @Override
        public int getEnableFlags() {
            return this.mEnableFlags;
        }

        private int mFileTimeLimit = 0;
        private int mDelFlags = 0;

        public void setDelFlags(int enableType, boolean enableValue) {
            if (enableValue)
                this.mDelFlags |= enableType;
            else
                this.mDelFlags &= ~enableType;
        }

        @Override
        public int getDelFlags() {
            return this.mDelFlags;
        }

        public void setDelFileTimeLimit(int fileTimeLimit) {
            mFileTimeLimit = fileTimeLimit;
        }

        @Override
        public int getDelFileTimeLimit() {
            return this.mFileTimeLimit;
        }

        private List<String> mFolderWhiteList = new ArrayList<String>();
        private List<String> mFileWhiteList = new ArrayList<String>();


        public void setFileWhiteList(List<String> whiteList) {
            // Stores the caller's list reference, so every task shares the setting's whitelist.
            mFileWhiteList = whiteList;
        }

        @Override
        public List<String> getFileWhiteList() {
            return mFileWhiteList;
        }

        public void setFolderWhiteList(List<String> whiteList) {
            mFolderWhiteList = whiteList;
        }

        @Override
        public List<String> getFolderWhiteList() {
            return mFolderWhiteList;
        }

        @Override
        public void onDeleteFile(String strFileName, long deletedSize) {
            // Logging happens only when a task callback was supplied to clean().
            if (null != mCallback) {
                String strDeletedDetail = null;
                if (deletedSize == 0L) {
                    OpLog.d("Delete File", strFileName);
                } else {
                    File file = new File(strFileName);

                    // The parent path is logged with the SD card prefix removed. Example: with
                    // prefix "/sdcard", "/sdcard/DCIM/a.jpg" gives "/DCIM".
                    String strAppName = file.getParent().replace(defaultSdCardPath, "");
                    String strApkName;

                    if (ConflictCommons.isCNVersion()) {
                        strApkName = file.getName();
                    } else {
                        // Outside the CN build only the extension, including the dot, is logged:
                        // "a.jpg" gives ".jpg", and a name with no dot gives "".
                        int nPos = file.getName().lastIndexOf(".");
                        if (nPos != -1) {
                            strApkName = file.getName().substring(nPos);
                        } else {
                            strApkName = "";
                        }
                    }

                    strDeletedDetail = "deletedetail=" + strAppName + "&name=" + strApkName + "&t=" + mType.ordinal() + "&sign=" + Integer.toString(mSign);
                    OpLog.d("DeletePhoto", strDeletedDetail);
                }
            }
        }

        @Override
        public void afterDel(int folderCount, int fileCount, int imageCount, int videoCount, int audioCount) {
            // Overwrites rather than adds, so only the last report per callback is kept.
            mFolderCount = folderCount;
            mFileCount = fileCount;
            mImageCount = imageCount;
            mVideoCount = videoCount;
            mAudioCount = audioCount;
        }

        private IJunkRequest.EM_JUNK_DATA_TYPE mType = IJunkRequest.EM_JUNK_DATA_TYPE.UNKNOWN;

        public void setType(IJunkRequest.EM_JUNK_DATA_TYPE type) {
            mType = type;
        }

        private int mSign = 0;

        public void setSign(int sign) {
            mSign = sign;
        }
    }

    private class DeleteTask implements Runnable {
        private List<String> mPathList;
        private List<DelPathInfo> mDelPathInfoList;
        private int mMask;
        private Object mAttachInfo;
        private JunkCleanItemInfo info;
        public DeleteTask(List<DelPathInfo> delPathInfoList) {
            this.mDelPathInfoList = delPathInfoList;
        }

        @Override
        @TargetApi(11)
        public void run() {
            // One task handles a whole prefix group sequentially. The fields below are reassigned
            // for each entry.
            for (DelPathInfo delPathInfo: mDelPathInfoList) {
                this.mPathList = delPathInfo.mPathList;
                if (this.mPathList.isEmpty())
                    continue;
                this.mMask = delPathInfo.mNewCtrlMask;
                this.mAttachInfo = delPathInfo.mAttachInfo;

                int nCleanTime = 0;
                boolean isCallbackItem;
                // A new callback per entry, so flags, type and counts never carry over between
                // entries.
                DelCallback delCallback = new DelCallback();
                if (this.mAttachInfo instanceof JunkCleanItemInfo) {
                    nCleanTime = ((JunkCleanItemInfo) this.mAttachInfo)
                            .getCleanTime(); // 设置清理时间
                    delCallback.setDelFileTimeLimit(nCleanTime);
                }
                // Bit 1 follows mIsLogDisable; bit 2 is always enabled.
                delCallback.setEnableFlags(1,
                        mIsLogDisable);

                delCallback.setEnableFlags(2,
                        true);
                delCallback.setFolderWhiteList(mSetting.mFolderWhiteList);
                delCallback.setFileWhiteList(mSetting.mFileWhiteList);
                isCallbackItem = true;
                // Type and sign are attached only when a task callback exists and the attach info
                // is a JunkCleanItemInfo.
                if (null != mCallback && this.mAttachInfo instanceof JunkCleanItemInfo) {
                    info = (JunkCleanItemInfo) this.mAttachInfo;
                    JunkInfoBase jib = info.getJunkItem();
                    delCallback.setType(jib.getJunkDataType());
                    if (jib instanceof CacheInfo) {
                        delCallback.setSign(((CacheInfo)jib).getCacheId());
                    }
                    isCallbackItem = !info.getIsSubItem();
                }

                // 0xE keeps only the folder, top-folder and files bits; CALC_SIZE (0x01) and
                // RECYCLE (0x10) are ignored. Only an exact 0x6 or 0x8 sets a delete flag; any
                // other combination sets none.
                switch (this.mMask & 0xE) {
                    case CTRL_MASK_CLEAN_FOLDER | CTRL_MASK_CLEAN_TOP_FOLDER:
                        delCallback.setDelFlags(2, true);
                        break;
                    case CTRL_MASK_CLEAN_FILES:
                        delCallback.setDelFlags(1, true);
                        break;
                }
                // On success move to the next entry. On failure, fall back to deleting each path
                // directly according to the same mask.
                if (Commons.DeleteFileOrFolder(mPathList, delCallback)) {
                    continue;
                } else {
                    for (String mPath : mPathList) {
                        File pathHander = new File(mPath);

                        switch (this.mMask & 0xE) {
                            case CTRL_MASK_CLEAN_FOLDER | CTRL_MASK_CLEAN_TOP_FOLDER:
                                // With the folder bits alone (0x6), only empty folders are
                                // removed; non-empty ones are left.
                                if (Commons.isEmptyFolder(pathHander)) {
                                    Commons.DeleteFolder(pathHander, null, nCleanTime);
                                } else {
                                    continue;
                                }
                                break;
                            // 0xE removes the folder with its contents. Mask values with no
                            // matching case delete nothing.
                            case CTRL_MASK_CLEAN_FOLDER | CTRL_MASK_CLEAN_TOP_FOLDER | CTRL_MASK_CLEAN_FILES:
                                Commons.DeleteFolder(pathHander, null, nCleanTime);
                                break;
                            case CTRL_MASK_CLEAN_FILES:
                                Commons.DeleteFile(pathHander, null, nCleanTime);
                                break;
                        }
                    }
                }
            }

        }
    }

    /**
     * One clean item: its paths, source object and control mask. A null mNewCtrlMask means the
     * setting's mask is used.
     */
    public static class DelPathInfo {
        public List<String> mPathList; // 删除路径列表
        public Object mAttachInfo; // 对应的Info对象
        public int mCleanFileFlag; // 清理文件属性
        public Integer mNewCtrlMask;
        public long mNeedDelSize;
        public JunkInfoBase.FileType mFileType = JunkInfoBase.FileType.Unknown;

        /**
         * Stores the given list reference itself; it must not be null, because getFirstPath and
         * run() read it.
         */
        public DelPathInfo(int mask, List<String> pathList,
                Object attachInfo, int cleanFileFlag,
                JunkInfoBase.FileType fileType,
                long needDelSize) {
            this.mPathList = pathList;
            this.mAttachInfo = attachInfo;
            this.mCleanFileFlag = cleanFileFlag;
            this.mNewCtrlMask = mask;
            this.mFileType = fileType;
            this.mNeedDelSize = needDelSize;
        }

        public DelPathInfo(int mask, String path) {
            this.mPathList = new ArrayList<String>();
            this.mPathList.add(path);
            this.mNewCtrlMask = mask;
            this.mAttachInfo = null;
        }

        public DelPathInfo(String path, Object attachInfo) {
            this.mPathList = new ArrayList<String>();
            this.mPathList.add(path);
            this.mAttachInfo = attachInfo;
        }

        public DelPathInfo(String path, Object attachInfo, int cleanFileFlag) {
            this.mPathList = new ArrayList<String>();
            this.mPathList.add(path);
            this.mAttachInfo = attachInfo;
            this.mCleanFileFlag = cleanFileFlag;
        }

        public DelPathInfo(String path, Object attachInfo, int cleanFileFlag,
                int mask) {
            this.mPathList = new ArrayList<String>();
            this.mPathList.add(path);
            this.mAttachInfo = attachInfo;
            this.mCleanFileFlag = cleanFileFlag;
            this.mNewCtrlMask = mask;
        }

        public DelPathInfo(String path, Object attachInfo, int cleanFileFlag,
                JunkInfoBase.FileType fileType,
                long needDelSize) {
            this.mPathList = new ArrayList<String>();
            this.mPathList.add(path);
            this.mAttachInfo = attachInfo;
            this.mCleanFileFlag = cleanFileFlag;
            this.mFileType = fileType;
            this.mNeedDelSize = needDelSize;
        }

        public DelPathInfo(List<String> pathList, Object attachInfo,
                int cleanFileFlag,
                JunkInfoBase.FileType fileType,
                long needDelSize) {
            this.mPathList = pathList;
            this.mAttachInfo = attachInfo;
            this.mCleanFileFlag = cleanFileFlag;
            this.mFileType = fileType;
            this.mNeedDelSize = needDelSize;
        }

        public DelPathInfo(int mask, String path, Object attachInfo) {
            mPathList = new ArrayList<String>();
            mPathList.add(path);
            mNewCtrlMask = mask;
            mAttachInfo = attachInfo;
        }

        public DelPathInfo(int mask, String path, Object attachInfo, int cleanFileFlag) {
            mPathList = new ArrayList<String>();
            mPathList.add(path);
            mNewCtrlMask = mask;
            mAttachInfo = attachInfo;
            mCleanFileFlag = cleanFileFlag;
        }

        public DelPathInfo(int mask, String path, Object attachInfo, int cleanFileFlag,
                JunkInfoBase.FileType fileType,
                long needDelSize) {
            mPathList = new ArrayList<String>();
            mPathList.add(path);
            mAttachInfo = attachInfo;
            mCleanFileFlag = cleanFileFlag;
            mNewCtrlMask = mask;
            mFileType = fileType;
            mNeedDelSize = needDelSize;
        }

        public String getFirstPath() {
            // Returns null for an empty list, so callers must handle a missing first path.
            return (!this.mPathList.isEmpty()) ? this.mPathList.get(0) : null;
        }
    }

    // 支持深度清理功能扩展
    public static class RecycleReport extends DelPathInfo {
        /**
         * Separate int field that hides the inherited FileType mFileType.
         */
        public int mFileType = 0;

        public RecycleReport(int fileType, Object attachInfo) {
            // The list holds a single null element, so getFirstPath returns null and the report
            // sorts ahead of real paths.
            super((String) null, attachInfo);

            this.mFileType = fileType;
        }
    }

    /**
     * Builds groups in which each path lies under the first path of its group. Each group becomes
     * one DeleteTask.
     */
    private class CleanPathMgr { // 对传入的清理路径进行分组整理(比如前缀路径相同的路径放在
        // 同一个list中)
        CleanDataSrcBase mNewDataMgr = (mDataSrc instanceof CleanDataSrcBase) ? mDataSrc : null;
        Queue<List<DelPathInfo>> mSortDelPathInfo = new LinkedList<List<DelPathInfo>>();

        public CleanPathMgr() {
            sortDelPathInfo();
        }

        private void sortDelPathInfo() {
            ArrayList<DelPathInfo> tmpPaths = new ArrayList<DelPathInfo>();
            // Stops at the first null item, or at the first item with an empty path list.
            for (DelPathInfo delPathInfo = getNextPathInfoFromCleanDataSrc(); delPathInfo != null;
                    delPathInfo = getNextPathInfoFromCleanDataSrc()) {
                tmpPaths.add(delPathInfo);
            }
            if (!isOrderPathClean) {
                // Sorting puts a parent right before its children. Null or empty first paths go to
                // the front, where they are skipped before any parent is set.
                Collections.sort(tmpPaths, new Comparator<DelPathInfo>() {
                    @Override
                    public int compare(DelPathInfo lhs, DelPathInfo rhs) {
                        String lPath = lhs.getFirstPath();
                        String rPath = rhs.getFirstPath();
                        return TextUtils.isEmpty(lPath) ? -1 : TextUtils.isEmpty(rPath) ? 1
                                : lPath.replace('/', '\u0000').compareTo(rPath.replace('/', '\u0000'));
                    }
                });
            }
            List<DelPathInfo> dpiList = null;
            String parentFolder = null;
            String parentSlash = null;
            for (DelPathInfo pathInfo: tmpPaths) {
                boolean updateParent = false;
                String mPath = pathInfo.getFirstPath();
                if (null == parentFolder) {
                    if (null != mPath) {
                        updateParent = true;
                    } else {
                        continue;
                    }
                } else {
                    String nPath = mPath.toString();
                    // The trailing slash keeps siblings apart. With parent "/a/b", "/a/b/c" joins
                    // the group but "/a/bc" starts a new one.
                    if (nPath.startsWith(parentSlash) && null != dpiList) {
                        dpiList.add(pathInfo);
                    } else {
                        updateParent = true;
                    }
                }
                if (updateParent) {
                    // Only the first path of each item decides grouping.
                    parentFolder = mPath;
                    parentFolder = FileUtils.removeSlash(parentFolder);
                    parentSlash = FileUtils.addSlash(parentFolder);
                    dpiList = new ArrayList<DelPathInfo>();
                    dpiList.add(pathInfo);
                    mSortDelPathInfo.add(dpiList);
                }
            }
        }

        private DelPathInfo getNextPathInfoFromCleanDataSrc() {
            DelPathInfo delPathInfo;
            if (null != mNewDataMgr) {
                delPathInfo = mNewDataMgr.getNextCleanPathInfo();
                if (delPathInfo == null) {
                    return null;
                }
                if (delPathInfo.mPathList.isEmpty()) {
                    return null;
                }
                if (delPathInfo.mNewCtrlMask == null) {
                    // Items without their own mask take the setting's mask.
                    delPathInfo.mNewCtrlMask = mSetting.mCtrlMask;
                }
                // The clean-file flag is kept only when the recycle bit is set.
                if ((delPathInfo.mNewCtrlMask & CTRL_MASK_CLEAN_RECYCLE_FILES) == 0) {
                    delPathInfo.mCleanFileFlag = 0;
                }
            } else {
                String delPath = mDataSrc.getNextCleanPath();
                if (delPath == null) {
                    return null;
                }
                delPathInfo = new DelPathInfo(delPath, null, 0, mSetting.mCtrlMask);
            }
            return delPathInfo;
        }

        /**
         * Returns null once every group has been handed out, which ends the submit loop in
         * clean().
         */
        public DeleteTask getNext() {
            if (!mSortDelPathInfo.isEmpty()) {
                List<DelPathInfo> deleteTaskPathInfo = mSortDelPathInfo.poll();
                if (null != deleteTaskPathInfo) {
                    return new DeleteTask(deleteTaskPathInfo);
                }
            }
            return null;
        }
    }

    public static abstract class CleanDataSrcBase {
        /**
         * 获取下一个需清理的路径
         *
         * @return 当返回null时表示清理路径已经获取完毕
         */
        public abstract DelPathInfo getNextCleanPathInfo();

        /**
         * 返回下一项的第一个路径，没有时返回null
         */
        public String getNextCleanPath() {
            // Consumes one item even when it returns null for an empty first path.
            DelPathInfo delPath = this.getNextCleanPathInfo();
            return (null != delPath && !TextUtils.isEmpty(delPath.getFirstPath())) ? delPath.getFirstPath() : null;
        }
    }


}
