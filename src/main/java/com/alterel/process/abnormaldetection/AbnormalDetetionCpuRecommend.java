/*
 * Picks one bottom-guide action (uninstall, force stop, ignore, cloud upgrade and so on) for each
 * CPU-abnormal app and collects the choices for the CPU result page. initCpuResultRecommType
 * checks whether the app is a system app and hands off to handleThirdApp or handleSystemApp. Those
 * combine the cloud query result, which parseCloudUpdageMsg turns into show info, with local
 * history: days since the app was last opened, optimisations in the last 48 hours, and auto-start
 * status. Each choice is appended to mRecommendList, getRecommendResult sorts that list by guide
 * type, and clearData empties it.
 */
package com.alterel.process.abnormaldetection;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.cleancloud.IKAppCPUCloudQuery;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.dao.DaoFactory;
import com.alterel.dao.DetectAppOpenDaoImpl;
import com.alterel.func.cache.AutoRunAppLoader;
import com.alterel.func.cache.CpuOptionHistoryCache;
import com.alterel.func.process.CpuAbnormalTotalModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * cpu提示引导页 : 推荐类
 */
public class AbnormalDetetionCpuRecommend {
    private Context mContext;
    /**
     * Grows by one entry for every initCpuResultRecommType call that has a package name, with no
     * duplicate check, and is emptied only by clearData.
     */
    private List<CpuResultRecommendModel> mRecommendList = null;

    public static final String CPU_WEB_URL_SEPERATE_PREFIX = "<cm_cpu_url>";
    public static final String CPU_WEB_URL_SEPERATE_SUFFIX = "</cm_cpu_url>";

    public static final String DETAIL_SEPERATE = "*#*";
    /**
     * 86,400,000 ms; getGapTime divides by it to get whole days, so 47 hours counts as 1 day.
     */
    public static final long DAY_MILLI = 1000 * 60 * 60 * 24;
    /**
     * Splits the cloud upgrade description into a URL part and a tip part, as in "abc#*#tip".
     */
    public static final String UPDATE_MSG_SEPERATE = "#*#";

    /**
     * The values also act as sort keys, because getRecommendResult orders entries by guideType
     * from lowest to highest, so entries of type 1 come before types 2 to 6.
     */
    public static final int BOTTOM_GUIDE_UNUSE_UNINSTALL = 1; // 卸载不常用应用
    public static final int BOTTOM_GUIDE_UNINSTALL = 2;   // 卸载应用按钮
    public static final int BOTTOM_GUIDE_FORCESTOP = 3;   // 强制停止按钮
    public static final int BOTTOM_GUIDE_IGNORE = 4;  // 忽略提醒
    public static final int BOTTOM_GUIDE_UPGRADE_CLOUDY = 5;
    public static final int BOTTOM_GUIDE_UNINSTALL_CLOUDY = 6;

    /**
     * Thresholds compared with >=: two past optimisations, three boosts, and three whole days
     * without an open.
     */
    private static final int TWICE_NUM = 2;
    private static final int THRICE_NUM = 3;
    private static final int THREE_DAYS_NUM = 3;

    /**
     * Pairs an abnormal app with the guide type chosen for it, and is the element type of the list
     * getRecommendResult returns.
     */
    public static class CpuResultRecommendModel {
        public CpuAbnormalTotalModel appModel;
        public int guideType;
    }

    public AbnormalDetetionCpuRecommend(Context context) {
        mContext = context;
        mRecommendList = new ArrayList<CpuResultRecommendModel>();
    }

    /**
     * Sorts the live list in place and returns it, not a copy, so callers see and can change the
     * field itself; an empty list is returned unsorted.
     */
    public List<CpuResultRecommendModel> getRecommendResult() {
        if (mRecommendList.size() > 0) {
            Comparator<CpuResultRecommendModel> recommSort = new Comparator<CpuResultRecommendModel>() {
                @Override
                public int compare(CpuResultRecommendModel lhs, CpuResultRecommendModel rhs) {
                    int ret = 0;
                    // A null entry compares as equal to everything, and since Collections.sort is
                    // stable, entries with the same guide type keep the order in which they were
                    // added.
                    if (lhs != null && rhs != null) {
                        // Guide types run from 1 to 6, so the subtraction cannot overflow; only
                        // its sign is used.
                        int differ = lhs.guideType - rhs.guideType;
                        if (differ > 0) {
                            return 1;
                        } else if (differ < 0) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                    return ret;
                }
            };
            Collections.sort(mRecommendList, recommSort);
        }

        return mRecommendList;
    }
	
	/*
     * cpu数据结果页面初始化处理显示逻辑
	 */

    /**
     * 初始化cpu结果页时的缓存
     *
     * @param info
     * @return int
     */
    public int initCpuResultRecommType(CpuAbnormalTotalModel info) {
        // Stays BOTTOM_GUIDE_UNINSTALL when info, its abnormal app or its package name is missing,
        // and in that case nothing is added to the list.
        int resultType = BOTTOM_GUIDE_UNINSTALL;
        if (info != null && info.getAbnoramlApp() != null && !TextUtils.isEmpty(info.getAbnoramlApp().pkgName)) {
            // The installed-app record for the package decides which branch runs: a system app can
            // get a cloud upgrade guide, while a third-party app can get a cloud uninstall guide.
            boolean isSystemApp = Commons.isSystemApp(Commons.getAppApplication(mContext, info.getAbnoramlApp().pkgName));
            if (!isSystemApp) {
                resultType = handleThirdApp(info);
            } else {
                resultType = handleSystemApp(info);
            }
            CpuResultRecommendModel recommendModel = new CpuResultRecommendModel();
            recommendModel.appModel = info;
            recommendModel.guideType = resultType;
            mRecommendList.add(recommendModel);
        }
        return resultType;
    }

    /**
     * 初始化第三方app
     *
     * @param info
     * @return
     */
    private int handleThirdApp(CpuAbnormalTotalModel info) {
        // Stays 0, which is not one of the guide constants, when info or its abnormal app is null.
        int result = 0;

        if (info != null && info.getAbnoramlApp() != null) {
            boolean isCanUpgrade = false;
            boolean isUninstallTip = false;
            if (info.getQueryResult() != null) {
                IKAppCPUCloudQuery.AppCPUQueryResult queryResult = info.getQueryResult();
                isCanUpgrade = queryResult.mCanUpgrade;
                isUninstallTip = queryResult.mShowUninstallTips;
                if (isCanUpgrade) {
                    // Fills the show info from the cloud text; the upgrade flag is then cleared
                    // when no custom URL was parsed and Commons.isGPAvailable returns false.
                    parseCloudUpdageMsg(info);
                    if (info.getShowInfo() != null) {
                        if (TextUtils.isEmpty(info.getShowInfo().mUpdateUrl)) {
                            if (!Commons.isGPAvailable(mContext)) {
                                isCanUpgrade = false;
                            }
                        }
                    }
                }
            }
            // A cloud uninstall tip wins over every local history check.
            if (isUninstallTip) {
                // uninstall case
                result = BOTTOM_GUIDE_UNINSTALL_CLOUDY;
            } else {
                // 需要考虑不经常使用的情况判断
                long gapTime = getGapTime(info);

                // The order sets priority: not opened for three or more whole days with the config
                // switch on, then three or more boosts in 48 hours, then the auto-start force-stop
                // check. For example, a last open 80 hours ago gives gap 3 and qualifies, while a
                // last-open time of 0 gives gap 0 and never does.
                if (gapTime >= THREE_DAYS_NUM && ServiceConfigManager.getInstanse(mContext).isCpuAbnormalOp()) {
                    result = BOTTOM_GUIDE_UNUSE_UNINSTALL;
                } else if (getBoostCount(info) >= THRICE_NUM) {
                    // for cpu alert case
                    result = BOTTOM_GUIDE_IGNORE;
                } else {
                    // 是否是两次强制停止
                    boolean isStubborn = isAutoStartApp(info.getAbnoramlApp().pkgName)
                            && CpuOptionHistoryCache.getInstance().getCpuOptCountByPkgName(info.getAbnoramlApp().pkgName) >= TWICE_NUM;

                    // A stubborn app is an auto-start app that has already been optimised at least
                    // twice. Such an app gets the force-stop guide, and every other app falls back
                    // to uninstall.
                    if (!isStubborn) {
                        result = BOTTOM_GUIDE_UNINSTALL;
                    } else {
                        result = BOTTOM_GUIDE_FORCESTOP;
                    }
                }
            }
        }

        return result;
    }

    /**
     * 初始化system app
     *
     * @param info
     * @return
     */
    private int handleSystemApp(CpuAbnormalTotalModel info) {
        // Works like handleThirdApp, except that the cloud upgrade flag decides the result instead
        // of the uninstall tip, and 0 is returned for a null info or app.
        int result = 0;
        if (info != null && info.getAbnoramlApp() != null) {

            boolean isCanUpgrade = false;
            if (info.getQueryResult() != null) {
                IKAppCPUCloudQuery.AppCPUQueryResult queryResult = info.getQueryResult();
                isCanUpgrade = queryResult.mCanUpgrade;
                if (isCanUpgrade) {
                    parseCloudUpdageMsg(info);
                    // Since && binds tighter than ||, the upgrade is dropped when show info is
                    // null, or when the URL is empty and Commons.isGPAvailable returns false.
                    if (info.getShowInfo() == null
                            || TextUtils.isEmpty(info.getShowInfo().mUpdateUrl) && !Commons.isGPAvailable(mContext)) {
                        isCanUpgrade = false;
                    }
                }
            }

            // A usable cloud upgrade outranks every local history check.
            if (isCanUpgrade) {
                result = BOTTOM_GUIDE_UPGRADE_CLOUDY;
            } else {
                // 需要考虑不经常使用的情况判断
                long gapTime = getGapTime(info);
                if (gapTime >= THREE_DAYS_NUM && ServiceConfigManager.getInstanse(mContext).isCpuAbnormalOp()) {
                    result = BOTTOM_GUIDE_UNUSE_UNINSTALL;
                } else if (getBoostCount(info) >= THRICE_NUM) {
                    // for cpu alert case
                    result = BOTTOM_GUIDE_IGNORE;
                } else {
                    // 是否是两次强制停止
                    boolean isStubborn = isAutoStartApp(info.getAbnoramlApp().pkgName)
                            && CpuOptionHistoryCache.getInstance().getCpuOptCountByPkgName(info.getAbnoramlApp().pkgName) >= TWICE_NUM;

                    if (!isStubborn) {
                        result = BOTTOM_GUIDE_UNINSTALL;
                    } else {
                        result = BOTTOM_GUIDE_FORCESTOP;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 解析自定义的update url or msg
     *
     * @param totalInfo
     * @return void
     */
    private void parseCloudUpdageMsg(CpuAbnormalTotalModel totalInfo) {

        // Parses only while no show info is set, so later calls keep the first result. An empty
        // CpuShowUIInfo is attached first, so show info exists even when the cloud text is
        // missing.
        if (totalInfo != null && totalInfo.getShowInfo() == null) {
            CpuAbnormalTotalModel.CpuShowUIInfo showUiInfo = totalInfo.new CpuShowUIInfo();
            totalInfo.setShowInfo(showUiInfo);
            if (totalInfo.getQueryResult() != null && totalInfo.getAbnoramlApp() != null && !TextUtils.isEmpty(totalInfo.getAbnoramlApp().pkgName)) {
                // handler cloud infor
                IKAppCPUCloudQuery.AppCPUQueryResult queryResult = totalInfo.getQueryResult();
                if (queryResult != null && queryResult.mShowInfo != null && !TextUtils.isEmpty(queryResult.mShowInfo.mUpgradeDesc)) {
                    String upgradeGuideText = queryResult.mShowInfo.mUpgradeDesc;
                    if (!TextUtils.isEmpty(upgradeGuideText)) {
                        if (upgradeGuideText.contains(UPDATE_MSG_SEPERATE)) {
                            // Example: "abc#*#tip" gives firstSeperate 3, URL "abc", message index
                            // 6 and tip "tip". With a leading separator the URL stays unset, and
                            // with a trailing one the tip stays unset.
                            int firstSeperate = upgradeGuideText.indexOf(UPDATE_MSG_SEPERATE);
                            if (firstSeperate < upgradeGuideText.length()) {
                                String urlMsg = upgradeGuideText.substring(0, firstSeperate);
                                if (!TextUtils.isEmpty(urlMsg)) {
                                    showUiInfo.mUpdateUrl = urlMsg;
                                }
                            }

                            int upgradeMsgIndex = firstSeperate + UPDATE_MSG_SEPERATE.length();
                            if (upgradeMsgIndex < upgradeGuideText.length()) {
                                String upgradeMsg = upgradeGuideText.substring(firstSeperate + UPDATE_MSG_SEPERATE.length());
                                if (!TextUtils.isEmpty(upgradeMsg)) {
                                    showUiInfo.mUpdateTips = upgradeMsg;
                                }
                            }
                        } else {
                            // Without a separator, the whole description is treated as the update
                            // URL.
                            showUiInfo.mUpdateUrl = upgradeGuideText;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns whole days since the app was last opened, rounded down by integer division, or 0
     * when the DAO reports 0 as the last-open time.
     */
    private long getGapTime(CpuAbnormalTotalModel info) {
        DetectAppOpenDaoImpl detectAppDao = DaoFactory.getDetectAppOpenDao(mContext);
        long lastOpenTime = detectAppDao.getAppLastOpenTime(info.getAbnoramlApp().pkgName);
        long currTime = System.currentTimeMillis();
        long gapTime = 0;
        if (0 != lastOpenTime)
            gapTime = (currTime - lastOpenTime) / DAY_MILLI;

        return gapTime;
    }

    private int getBoostCount(CpuAbnormalTotalModel info) {
        long currTime = System.currentTimeMillis();
        // 172,800,000 ms, which fits in an int; the count covers the 48-hour window that ends now.
        long before48hour = currTime - (1000 * 60 * 60 * 48);
        int boostCount = CpuOptionHistoryCache.getInstance().getOptCountByTimeExtend(
                info.getAbnoramlApp().pkgName, before48hour, currTime);
        return boostCount;
    }

    /**
     * Fetches the auto-run package list on every call and returns false for an empty or null
     * package name.
     */
    private boolean isAutoStartApp(String pkName) {
        boolean isAppAutoStart = false;
        if (!TextUtils.isEmpty(pkName)) {
            final ArrayList<String> mTmpPkgList = AutoRunAppLoader.getInstance().getAutoRunPackages(mContext.getPackageManager(), false);
            if (mTmpPkgList.contains(pkName)) {
                isAppAutoStart = true;
            }
        }
        return isAppAutoStart;
    }

    /**
     * Removes all recommendations collected so far, so the next round of initCpuResultRecommType
     * calls starts from an empty list.
     */
    public void clearData() {
        if (mRecommendList != null) {
            mRecommendList.clear();
        }
    }
}
