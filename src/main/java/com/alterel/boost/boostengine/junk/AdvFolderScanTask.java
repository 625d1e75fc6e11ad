/*
 * Finds advertising and cache leftovers on external storage and reports each one as an
 * advertisement junk entry. scan wraps doScan with start and finish callbacks. doScan first
 * refills the target queue from mFolderArray, which needs the native library to load, then
 * rebuilds the whitelist map that isFilter reads, then checks the Vungle cache directories under
 * android/data, and finally drains the queue of fixed relative paths. For each folder it finds, it
 * computes size and counts according to the mScanCfgMask bits, marks whitelisted paths as ignored,
 * applies the locked state and sends the entry through onScanProgress. The collected list is
 * stored in BoostDataManager under getType() when the setting asks for it.
 */
package com.alterel.boost.boostengine.junk;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import android.util.ArrayMap;

import com.alterel.boost.boostengine.data.BoostDataManager;
import com.alterel.boost.boostengine.data.BoostResult;
import com.alterel.boost.boostengine.scan.BaseScanSetting;
import com.alterel.boost.boostengine.scan.BoostScanTask;
import com.alterel.common.KcmutilSoLoader;
import com.alterel.dao.DaoFactory;
import com.alterel.dao.JunkLockedDaoImp;
import com.alterel.func.process.ProcessModel;
import com.alterel.junk.engine.IJunkRequest;
import com.alterel.settings.WhiteListsWrapper;
import com.alterel.util.EnableCacheListDir;
import com.alterel.util.INameFilter;
import com.alterel.util.MD5PathConvert;
import com.alterel.util.PathOperFunc;
import com.drarivik.cleaner.bean.SDcardRubbishResult;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.update.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class AdvFolderScanTask extends BoostScanTask<BaseScanSetting> {
    /**
     * Bit flags combined into mScanCfgMask; the constructor sets 0x0001 | 0x0004 | 0x0008 =
     * 0x000D, which leaves the ignore-skip and lock-skip bits clear.
     */
    public static final int ADV_FOLDER_SCAN_CFG_MASK_CALC_SIZE = 0x0001;         // 需要计算尺寸.
    public static final int ADV_FOLDER_SCAN_CFG_MASK_NOT_RETURN_IGNORE = 0x0002; // 不返回白名单内容.
    public static final int ADV_FOLDER_SCAN_CFG_MASK_CALC_CHECKED_SIZE = 0x0004; // 需要计算_checked_的尺寸.
    public static final int ADV_FOLDER_SCAN_CFG_MASK_CALC_UNCHECKED_SIZE = 0x0008; // 需要计算_unchecked_的尺寸.
    public static final int ADV_FOLDER_SCAN_CFG_MASK_NOT_CHECK_LOCKED_STATUS = 0x0010; // 不需要检查Locked状态.

    /**
     * Work queue of table entries; initScanFolderList fills it and the poll loop in doScan empties
     * it, so each scan has to refill it.
     */
    private Queue<TargetFolder> mTagetFolers = null;
    private MD5PathConvert md5PathConvert = MD5PathConvert.getInstance();
    private int mScanCfgMask = -1; //扫描配置(-1 & 0xffffffff).
    /**
     * Cached size of mWhiteListMap, set by loadAllWhiteList, so isFilter can skip the lookup when
     * the whitelist is empty.
     */
    private int mWhiteListMapSize = 0;
    /**
     * Whitelist models keyed by the value of getPkgName; rebuilt from scratch at the start of each
     * doScan.
     */
    private ArrayMap<String, ProcessModel> mWhiteListMap = new ArrayMap<String, ProcessModel>();

    public AdvFolderScanTask(final Context ctx, final BaseScanSetting setting) {
        super(ctx, setting);

        // With 0x000D, sizes are computed, whitelisted folders are still returned but flagged as
        // ignored, and the locked state is checked; mScanCfgMask is private and is only assigned
        // here, so this stays the behaviour.
        mScanCfgMask = ADV_FOLDER_SCAN_CFG_MASK_CALC_SIZE
                | ADV_FOLDER_SCAN_CFG_MASK_CALC_CHECKED_SIZE
                | ADV_FOLDER_SCAN_CFG_MASK_CALC_UNCHECKED_SIZE
                ;
    }

    @Override
    public int getType() {
        // Key passed to BoostDataManager.updateResult when the results are stored.
        return 64;
    }

    @Override
    public void scan(final IScanTaskCallback callback) {
        // The finish callback fires with null even when doScan returns false because the native
        // library failed to load, so a listener always sees a start followed by a finish.
        if(null != callback) {
            callback.onScanStart();
        }//if - notify scan start.

        doScan(callback);

        if(null != callback) {
            callback.onScanFinish(null);
        }//if - notify scan finish.
    }

    @Override
    public BoostResult scanSync() {
        // No result is built synchronously; entries arrive only through the callback in scan and,
        // when enabled, through the data manager.
        return null;
    }

    /**
     * Returns false only when initScanFolderList fails, and then nothing is scanned or reported;
     * otherwise it returns true even if no folder exists.
     */
    public boolean doScan(final IScanTaskCallback callback) {
        boolean rc = initScanFolderList();
        if(rc) {
            boolean isChecklocked = false;
            JunkLockedDaoImp junkLockedDao = null;
            // The lock DAO is fetched only when the lock-skip bit is clear; a null DAO later turns
            // off both the table and the Vungle lock checks.
            if((mScanCfgMask & ADV_FOLDER_SCAN_CFG_MASK_NOT_CHECK_LOCKED_STATUS) == 0){
                isChecklocked = true;
                junkLockedDao = DaoFactory.getJunkLockedDao(MoSecurityApplication.getInstance());
            }

            // Must run before any isFilter call, because isFilter reads the map and the size this
            // method fills.
            loadAllWhiteList();

            ArrayList<SDcardRubbishResult> targetList = new ArrayList<>();
            // Vungle entries go into targetList and reach the callback before any table entry.
            scanVungleAdvsFolders(callback, targetList, junkLockedDao);
            if(null != mTagetFolers && !mTagetFolers.isEmpty()) {
                // Each relative folder name is appended to this string by plain concatenation, so
                // for "mtklog" the path is this root followed directly by "mtklog".
                String sdCardPath = FileUtils.addSlash(Environment.getExternalStorageDirectory().toString());
                // poll removes each entry as it goes, so the queue is empty after the loop and a
                // later doScan relies on initScanFolderList to refill it.
                for (TargetFolder target = mTagetFolers.poll(); null != target; target = mTagetFolers.poll()) {
                    if (null != target.folderName) {
                        File targetFolder = new File(sdCardPath + target.folderName);

                        //是否过滤, 是: 不返回结果; 否: 返回结果.
                        boolean isIgnore = false;
                        // An exact path match in the whitelist either drops the folder, when the
                        // ignore-skip bit is set, or keeps it with the ignore flag set on the
                        // result.
                        if (isFilter(targetFolder.getPath())) {
                            isIgnore = true;
                            if ((mScanCfgMask & ADV_FOLDER_SCAN_CFG_MASK_NOT_RETURN_IGNORE) != 0) {
                                continue;
                            }//if - check.
                        }//if - check.

                        //迭代计算尺寸 & 文件/文件夹 数量.
                        boolean checked = true;
                        // Filled by computeFileSize and read back as total size, folder count and
                        // file count, in that order.
                        long[] fileCompute = new long[]{0L,0L,0L};
                        if((mScanCfgMask & ADV_FOLDER_SCAN_CFG_MASK_CALC_SIZE) != 0) {
                            // && binds tighter than ||, so this reads as (checked-size bit and
                            // checked) or (unchecked-size bit and not checked); with checked fixed
                            // at true, only the checked-size bit matters.
                            if( ((mScanCfgMask & ADV_FOLDER_SCAN_CFG_MASK_CALC_CHECKED_SIZE) != 0) &&
                                checked
                                ||
                                ((mScanCfgMask & ADV_FOLDER_SCAN_CFG_MASK_CALC_UNCHECKED_SIZE) != 0) &&
                                !checked
                              ) {
                                PathOperFunc.computeFileSize(targetFolder.getPath(), fileCompute, null);
                            }
                        }

                        //不存在不显示.
                        if(0 == fileCompute[0] ) {
                            continue;
                        }//if - exist.

                        //构造结果.
                        SDcardRubbishResult info = new SDcardRubbishResult(IJunkRequest.EM_JUNK_DATA_TYPE.ADVERTISEMENT);
                        info.setStrDirPath(targetFolder.getPath());
                        // The description serves as both the display name and the app name of the
                        // entry.
                        info.setChineseName(target.describe);
                        info.setSize(fileCompute[0]);
                        info.setFoldersCount(fileCompute[1]);
                        info.setFilesCount(fileCompute[2]);
                        info.setApkName(target.describe);
                        info.setCheck(checked);
                        info.setSignId(target.signId);
                        info.setType(2);
                        if (isIgnore) {
                            info.setIgnore(true);
                        }//if - check.
                        // checked is true at this point, so the scan type stays 1.
                        info.setScanType(1);
                        if (!checked) {
                            info.setScanType(2);
                        }//if - check.

                        // The lock state overrides the default check: table entries carry signId
                        // 0, so if checkLocked(0, true) returns true, each table entry is reported
                        // unchecked.
                        if(isChecklocked && null != junkLockedDao) {
                            info.setCheck(! junkLockedDao.checkLocked(target.signId, checked));
                        }//if - check.

                        // The same object goes into the stored list and to the callback.
                        targetList.add(info);

                        //回调通知结果.
                        if(null != callback) {
                            callback.onScanProgress(info);
                        }//if - notify result.
                    }//if - name.
                }//for - targets.

                //更新到 Boost 数据管理器
                if ( mSetting.isUseDataManager ) {
                    // Reached only when the setting enables the data manager; the whole list,
                    // including the Vungle entries, is handed over under type 64.
                    BoostDataManager dataMgr = BoostDataManager.getInstance();
                    AdvFolderResult result = new AdvFolderResult();
                    result.updateData(targetList);
                    dataMgr.updateResult(getType(), result);
                }
            }//if - list.

            rc = true;
        }//if - succ.

        return rc;
    }

    /**
     * Looks for a ".vunglecachedir" directory inside each android/data subfolder whose name starts
     * with "com." and reports every one that exists. Unlike the table scan, it makes no zero-size
     * check, and all these entries share sign id 13 with a single lock lookup. targetList must be
     * non-null, and the assert only checks that when assertions are enabled.
     */
    private void scanVungleAdvsFolders(final IScanTaskCallback callback, final List<SDcardRubbishResult> targetList, final JunkLockedDaoImp junkLockedDao) {
        assert( null != targetList );

        File folder = new File(Environment.getExternalStorageDirectory(), "android/data");
        // Returns with nothing added when the directory is missing or is a plain file.
        if(!folder.exists() || !folder.isDirectory()) {
            return;
        }//if - check.

        // Keeps names that start with "com." in any case, so "Com.Example" passes and ".cache"
        // does not; bFolder is not consulted, so files with such names are listed too, and the
        // isDirectory check below skips them.
        PathOperFunc.IKStringList subFolders = EnableCacheListDir.listDir(folder.getPath(), new INameFilter() {
            @Override
            public boolean accept(String parent, String sub, boolean bFolder) {
                String lower = sub.toLowerCase();
                return lower.startsWith("com.");
            }//accept.
        });

        // The finally block releases the listing on every exit, including the two early returns.
        try {
            if (null == subFolders) {
                return;
            }//if - check.

            if(subFolders.size() == 0) {
                return;
            }//if - check.

            String describe = "Vungle's ads";

            boolean isLocked = false;
            if(null != junkLockedDao) {
                // Looked up once for id 13 and applied to every Vungle entry; with a null DAO, the
                // entries stay checked.
                isLocked = junkLockedDao.checkLocked(13, true);
            }//if - check.

            for(String sub : subFolders) {
                // Resolved inside the android/data folder, for example
                // android/data/com.example.game/.vunglecachedir.
                File subCache = new File(folder, sub + "/.vunglecachedir");
                if(subCache.exists() && subCache.isDirectory()) {
                    //是否过滤, 是: 不返回结果; 否: 返回结果.
                    boolean isIgnore = false;
                    // Same whitelist rule as the table scan, tested against the full cache path.
                    if (isFilter(subCache.getPath())) {
                        isIgnore = true;
                        if ((mScanCfgMask & ADV_FOLDER_SCAN_CFG_MASK_NOT_RETURN_IGNORE) != 0) {
                            continue;
                        }//if - check.
                    }//if - check.

                    //迭代计算尺寸 & 文件/文件夹 数量.
                    boolean checked = true;
                    long[] fileCompute = new long[]{0L, 0L, 0L};
                    if ((mScanCfgMask & ADV_FOLDER_SCAN_CFG_MASK_CALC_SIZE) != 0) {
                        if (((mScanCfgMask & ADV_FOLDER_SCAN_CFG_MASK_CALC_CHECKED_SIZE) != 0) &&
                                checked
                                ||
                                ((mScanCfgMask & ADV_FOLDER_SCAN_CFG_MASK_CALC_UNCHECKED_SIZE) != 0) &&
                                        !checked
                                ) {
                            // With the default mask this branch runs, so each entry carries its
                            // real size and counts.
                            PathOperFunc.computeFileSize(subCache.getPath(), fileCompute, null);
                        }
                    }

                    //构造结果.
                    SDcardRubbishResult info = new SDcardRubbishResult(IJunkRequest.EM_JUNK_DATA_TYPE.ADVERTISEMENT);
                    info.setStrDirPath(subCache.getPath());
                    info.setChineseName(describe);
                    info.setSize(fileCompute[0]);
                    info.setFoldersCount(fileCompute[1]);
                    info.setFilesCount(fileCompute[2]);
                    info.setApkName(describe);
                    info.setCheck(checked);
                    info.setSignId(13);
                    info.setType(2);
                    if (isIgnore) {
                        info.setIgnore(true);
                    }//if - check.
                    info.setScanType(1);
                    if (!checked) {
                        info.setScanType(2);
                    }//if - check.

                    if(null != junkLockedDao) {
                        // A locked id 13 reports every Vungle entry as unchecked.
                        info.setCheck(!isLocked);
                    }//if - check.

                    targetList.add(info);

                    //回调通知结果.
                    if(null != callback) {
                        // Each entry is reported as soon as it is built, before the table scan
                        // starts.
                        callback.onScanProgress(info);
                    }//if - notify result.
                }//if - exists.
            }//for - sub cache.
        }finally {
            if(null != subFolders) {
                // Also reached when building an entry throws, so the listing is released in that
                // case as well.
                subFolders.release();
            }//if - check.
        }//try - finally
    }

    /**
     * Returns false and leaves the queue untouched when KcmutilSoLoader.doLoad(false) fails;
     * otherwise it clears the queue and re-adds every mFolderArray entry in array order, so
     * repeated scans start from the full table.
     */
    private boolean initScanFolderList() {
        boolean rc = false;

        if (KcmutilSoLoader.doLoad(false)) {
            // Created on the first successful load and reused after that.
            if (null == mTagetFolers) {
                mTagetFolers = new LinkedList<>();
            }//if - check.
            mTagetFolers.clear();

            for (TargetFolder tf : mFolderArray) {
                mTagetFolers.offer(tf);
            }//for - targets.
            rc = true;
        }//if - load so.

        return rc;
    }

    /**
     * Returns true only for a non-empty path that equals a key of mWhiteListMap; the keys come
     * from getPkgName, so a folder path matches only when that exact string is stored.
     */
    private boolean isFilter(final String name) {
        boolean rc = false;
        // The size check skips the map lookup when no whitelist was loaded.
        if (!TextUtils.isEmpty(name) &&
                mWhiteListMapSize > 0 &&
                null != mWhiteListMap.get(name)) {
            rc = true;
        }// if - check.

        return rc;
    }//isFilter.

    // 获取全局白名单 Map
    private void loadAllWhiteList() {
        // Both are reset first, so a null whitelist makes isFilter match nothing instead of
        // reusing a previous scan's entries.
        mWhiteListMapSize = 0;
        mWhiteListMap.clear();

        List<ProcessModel> tmpWhiteList = WhiteListsWrapper.getCacheWhiteList();
        if (tmpWhiteList != null) {
            for (ProcessModel tmpModel : tmpWhiteList) {
                // Models without a package name are skipped; a duplicate name keeps the later
                // model, and the size counts distinct names only.
                if (tmpModel.getPkgName() != null) {
                    mWhiteListMap.put(tmpModel.getPkgName(), tmpModel);
                }
            }//for - whiteList.
            mWhiteListMapSize = mWhiteListMap.size();
        }//if - whiteList.
    }//loadAllWhiteList.

    /**
     * Paths relative to the storage root, each with a display description, scanned in array order
     * and joined exactly as written, case included. Every entry has srsid 0 and signId 0, so each
     * lock lookup for a table entry uses id 0.
     */
    TargetFolder[] mFolderArray = {
            new TargetFolder("log", "Unknown's ads", 0, 0),                                        // 1
            new TargetFolder("mario", "Mario Advertising Cache", 0, 0),                            // 2
            new TargetFolder("panda", "Panda's ads", 0, 0),                                        // 3
            new TargetFolder("ugame/ugameSDK", "Ugame‘s ads", 0, 0),                                    // 4
            new TargetFolder("changwan", "Unknown ads", 0, 0),                                                // 5
            new TargetFolder("gba_bios", "BIOS's ads", 0, 0),                                        // 6
            new TargetFolder("mtklog", "System Log", 0, 0),                                // 7
            new TargetFolder("bdwallcache2", "Bdwall's ads", 0, 0),                                 // 8
            new TargetFolder("gdtdownload", "GDT‘s ads", 0, 0),                                    // 9
            new TargetFolder("Bugreports", "System error log files", 0, 0), // 10
            new TargetFolder(".systemy", "Games Cache", 0, 0),                                // 11
            new TargetFolder("systemservice/tmp", "System Services temporary cache", 0, 0), // 12
            new TargetFolder("DMDownload", "DM's ads", 0, 0),                                    // 13
            new TargetFolder("lmmob", "lmmob’s ads", 0, 0),                                        // 14
            new TargetFolder("bddownload", "bd’s ads", 0, 0),                                    // 15
            new TargetFolder("muzhiwan/sdk", "Muzhiwan’s logs", 0, 0),                                 // 16
            new TargetFolder(".android_msg", "Msg Cache", 0, 0),                                // 17
            new TargetFolder("sleeplog", "Sleeplogs", 0, 0),                                // 18
            new TargetFolder("mxcaches", "mx ad", 0, 0),                                       // 19
            new TargetFolder("android/data/.mycache", "Games Cache", 0, 0),            // 20
            new TargetFolder("application_w/ad", "Applications advertising Cache", 0, 0), // 21
            new TargetFolder("download/spot", "Spot‘s ads", 0, 0),                                // 22
            new TargetFolder(".data/CacheManager", "Image Cache", 0, 0),         // 23
            new TargetFolder("downloadadguomob", "Guomob's AD", 0, 0),                      // 24
            new TargetFolder("ad", "Unknown ads", 0, 0),                                                      // 25
            new TargetFolder("jz/jzSDK", "Jzmob's ads", 0, 0),                                   // 26
            new TargetFolder("game_cache", "Games's ads", 0, 0),                                    // 27
            new TargetFolder("Download/fscatch", "Unknown ads", 0, 0),                                        // 28
            new TargetFolder(".com.xiaomainet", "Xiaomainet's ads", 0, 0),                        // 29
            new TargetFolder("DomobAppDownload", "Domob's ads", 0, 0),                            // 30
            new TargetFolder("winAds", "WinAds's ads", 0, 0),                            // 31
            new TargetFolder("baidu/pushservice", "Baidu push service", 0, 0),                      // 32
            new TargetFolder("download/miji", "Miji's ads", 0, 0),                                // 33
            new TargetFolder("DOWAppDownload", "DOWApp‘s ads", 0, 0),                            // 34
            new TargetFolder("feige", "Feige's ads", 0, 0),                            // 35
            new TargetFolder("Download/pushAds", "Unknown ads", 0, 0),                                        // 36
            new TargetFolder("android/data/un", "Games' ads", 0, 0),                            // 37
            new TargetFolder(".everyplaycache", "Games Cache", 0, 0),                            // 38
            new TargetFolder("edgapp", "EDG Software Promotion", 0, 0),                            // 39
            new TargetFolder(".android_log", "Log", 0, 0),                                 // 40
            new TargetFolder("Download/FCatch", "Unknown ads", 0, 0),                                        // 41
            new TargetFolder("android/data/yp", "Unknown's ads", 0, 0),                            // 42
            new TargetFolder("JuZiDownloads", "JuZi's ads", 0, 0),                            // 43
            new TargetFolder("wandoujia_adnetwork", "Wandoujia Ad", 0, 0),              // 44
            new TargetFolder(".spt", "Preview picture's ads", 0, 0),                                          // 45
            new TargetFolder("tencent/wns", "Useless logs from tencent", 0, 0),         // 46
            new TargetFolder("ASinaPush", "Sina's ads", 0, 0),                            // 47
            new TargetFolder("adfeiwo", "adfeiwo's ads", 0, 0),                            // 48
            new TargetFolder("logs", "Unknown's ads", 0, 0),                                // 49
            new TargetFolder("baidu/tempdata", "Baidu temp files", 0, 0),                // 50
            new TargetFolder("burstlyVideoCache", "Burstly's ads", 0, 0),                            // 51
            new TargetFolder("AppGame", "GO Recommended APPs", 0, 0),                            // 52
            new TargetFolder("Mi.Download", "Recommended Icons", 0, 0),                            // 53
            new TargetFolder("alterel/recycle", "Useless media files", 0, 0),           // 54
            new TargetFolder("doding", "Doding‘s ads", 0, 0),                                // 55
            new TargetFolder(".adc2", "ADC's ads", 0, 0),                            // 56
            new TargetFolder("MCache", "Unknown's ads", 0, 0),                            // 57
            new TargetFolder("feiwomob", "Feiwo' ads", 0, 0),                            // 58
            new TargetFolder("tokudu/log", "Tokudu Logs", 0, 0),                        // 59
            new TargetFolder(".adeamon", "eamon AD", 0, 0),                            // 60
            new TargetFolder("trinea", "Image Cache", 0, 0),                                // 61
            new TargetFolder("ramdump", "Crash Log", 0, 0),                            // 62
            new TargetFolder("miapi", "MIAPI's ads", 0, 0),                            // 63
            new TargetFolder(".mingyougames/moregames", "Mingyougames's ads", 0, 0),           // 64
            new TargetFolder("albumthumbs", "Music album cover cache", 0, 0),               // 65
            new TargetFolder("Android/data/.youmicache", "Youmi's ads", 0, 0),            // 66
            new TargetFolder("yqdl", "EBay Promotion", 0, 0),                            // 67
            new TargetFolder("adchitu.com", "Chitu's ads", 0, 0),                        // 68
            new TargetFolder("android/data/iad_xt", "iad Ads", 0, 0),                            // 69
            new TargetFolder("jmp", "Image Cache", 0, 0),                            // 70
            new TargetFolder("tencent/msflogs", "Tencent TSF logs", 0, 0),              //71
            new TargetFolder(".hlgames/pic", "Games Cache", 0, 0),                            // 72
            new TargetFolder("LazyList", "Unknown ads", 0, 0),                                                //73
            new TargetFolder("mogo", "MOGO's ads", 0, 0),                                    // 74
            new TargetFolder("mobcent/ad", "Mobcent's ads", 0, 0),                            // 75
            new TargetFolder("amap/gridmapv2", "Unknown ads", 0, 0),                                          //76
            new TargetFolder("Download/kb", "Unknown ads", 0, 0),                                              //77
            new TargetFolder(".appcache", "Unknown ads", 0, 0),                            // 78
            new TargetFolder(".dsf", "Unknown's ads", 0, 0),                            // 79
            new TargetFolder("frame/cache/pics", "Game's ads", 0, 0),                            // 80
            new TargetFolder(".skynet", "Skynet's ads", 0, 0),                            // 81
            new TargetFolder("books/.fbreader", "Books's ads", 0, 0),                            // 82
            new TargetFolder("android/cache", "Unknown's ads", 0, 0),                            // 83
            new TargetFolder("files/.vungle", "Vungle's ads", 0, 0),                            // 84
            new TargetFolder("download_yjf", "Yijifen's ads", 0, 0),                            // 85
            new TargetFolder("jjwallpapers", "Useless Wallpaper Cache", 0, 0),              //86
            new TargetFolder("wap3", "Wap3's ads", 0, 0),                            // 87
            new TargetFolder(".VungleCacheDir", "Vungle's ads", 0, 0),                            // 88
            new TargetFolder("netimages", "Game's ads", 0, 0),                            // 89
            new TargetFolder("Joy", "Mobappbox's ads", 0, 0),                            // 90
            new TargetFolder("MoreExchange", "Recommended Icons", 0, 0),                            // 91
            new TargetFolder("ddad", "Flashlights's ads", 0, 0),                            // 92
            new TargetFolder(".pandapush", "Panda's ads", 0, 0),                            // 93
            new TargetFolder(".wbadcache", "Sina's ads", 0, 0),                            // 94
            new TargetFolder("SocialSdk-Online", "SocialSdk's Cache", 0, 0),                        // 95
            new TargetFolder("tencent/com", "Tencent Logs", 0, 0),                        // 96
            new TargetFolder("applidium image cache", "Image Cache", 0, 0),                            // 97
            new TargetFolder("android/data/com.android.networks", "Network Cache", 0, 0),               // 98
            new TargetFolder("tixa", "Tixa's Cache", 0, 0),                            // 99
            new TargetFolder("dashi_smartstore", "Dashi‘s ads", 0, 0),                            // 100
            new TargetFolder("download/ad", "Unknown's ads", 0, 0),                            // 101
            new TargetFolder("appcache", "Unknown's ads", 0, 0),                            // 102
            new TargetFolder("download/.um", "Umeng's ads", 0, 0),                            // 103
            new TargetFolder("YJFDownloads", "Yijifen's ads", 0, 0),                            // 104
            new TargetFolder(".ngsteammsg", "Games Cache", 0, 0),                            // 105
            new TargetFolder("logs4android", "Useless Log", 0, 0),                            // 106
            new TargetFolder("bayimob", "Bayimob's ads", 0, 0),                            // 107
            new TargetFolder("imgcach", "Useless Image Cache", 0, 0),                            // 108
            new TargetFolder("amap/gridmapv1", "Unknown ads", 0, 0),                            // 109
            new TargetFolder("Android-BitmapCache", "Unknown's ads", 0, 0),                            // 110
            new TargetFolder("tencent/log", "Tencent PUSH", 0, 0),                            // 111
            new TargetFolder("19meng", "19meng Ad", 0, 0),                            // 112
            new TargetFolder("drwappdownload", "Drw Promotion", 0, 0),                            // 113
            new TargetFolder("android/data/.com.punchbox", "PunchBox Cache", 0, 0),                            // 114
            new TargetFolder("doumob", "Doumob's ads", 0, 0),                            // 115
            new TargetFolder("extdatatunnel", "Unknown's ads", 0, 0),                            // 116
            new TargetFolder("flashcenter", "wanmei E duan's ads", 0, 0),                            // 117
            new TargetFolder("ucgamesdk", "UCgame's ads", 0, 0),                            // 118
            new TargetFolder("admogo", "Mogo Ad", 0, 0),                            // 119
            new TargetFolder("freesky", "Freesky Game Cache", 0, 0),                            // 120
            new TargetFolder(".aoe", "Log", 0, 0),                            // 121
            new TargetFolder("ApplifierVideoCache", "Applifier's ads", 0, 0),                            // 122
            new TargetFolder("unityadsvideocache", "Unity's ads", 0, 0),                            // 123
            new TargetFolder("android/data/.cache", "Data Cache", 0, 0),                            // 124
            new TargetFolder("eswallcache", "Eswall’s ads", 0, 0),                            // 125
            new TargetFolder("ddle", "DDLE's ads", 0, 0),                            // 126
            new TargetFolder("JuZiAD", "JuZi's ads", 0, 0),                            // 127
            new TargetFolder("burstlyImageCache", "Burstly's ads", 0, 0),                            // 128
            new TargetFolder("wandoujia_ads", "Pea Pod Ad", 0, 0),                            // 129
            new TargetFolder("tempimages", "Images Cache", 0, 0),                            // 130
            new TargetFolder("dydad", "Umeng's ads", 0, 0),                            // 131
            new TargetFolder("zhaohaogoogleplaytest", "ZhaoHao Ad", 0, 0),                            // 132
            new TargetFolder("Download/mediaAd", "Unknown's ads", 0, 0),                            // 133
            new TargetFolder("download/9j", "Recommended Icons", 0, 0),                            // 134
            new TargetFolder("Download/ads", "Admob's ads", 0, 0),                              // 135
    } //end of mFolderArray
            ;

    /**
     * One scan target: a path relative to the storage root, the label shown for it, and two ids,
     * of which signId is copied into the result and keys the lock lookup.
     */
    private class TargetFolder {
        public String folderName = null;
        public String describe = null;
        public int srsid = 0;
        public int signId = 0;

        public TargetFolder(final String name, final String des, final int id, final int sId) {
            folderName = name;
            describe = des;
            srsid = id;
            signId = sId;
        }
    }//private class TargetFolder.
}
