/*
 * Builds the item lists for several result pages (junk, boost, process, CPU normal, abnormal
 * detection and the main result) and supplies the click listeners for the items on them. Each
 * builder fills one or more ItemGroup objects with a type code, a header text from the app
 * resources and child items from the item factories. It then adds them through addToGroup, which
 * drops empty groups, and for some pages passes the finished list to SortAndTop.itemCarousel.
 * MainResult, BoostResult and BoostResultForOutside carry scan results into the builders. The
 * ChildClick listeners route a tapped BottomItem by its posid to another screen, and some of them
 * also report a click event.
 */
package com.alterel.ui.resultpage.lite;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;

import client.core.model.TimeStamp;

import com.alterel.acc.client.AccClientUtils;
import com.alterel.acc.utils.AccReportUtils;
import com.alterel.autostarts.core.AutostartDefine;
import com.alterel.autostarts.core.FreqStartApp;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.functionactivity.JunkManagerActivity;
import com.alterel.functionactivity.report.cmlite_result_click;
import com.alterel.process.abnormaldetection.AbnormalDetectionUtils;
import com.alterel.process.abnormaldetection.AbnormalDetetionCpuRecommend;
import com.alterel.security.utils.Logg;
import com.alterel.ui.boost.BoostMainActivity;
import com.alterel.ui.boost.BoostUiUtils;
import com.alterel.ui.process.BoostCloudConfig;
import com.alterel.ui.process.CpuNormalActivity;
import com.alterel.ui.process.CpuResultPageUtils;
import com.alterel.ui.resultpage.RPConfig;
import com.alterel.ui.resultpage.item.BottomItem;
import com.alterel.util.JumpToCMHelper;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 结果页帮助类。
 * 统一进行各种模块逻辑合并。提供部分公用的监听接口。
 *
 */
public class ResultHelper {

    /**
     * Returned by BoostUiUtils.getBoostResultForOutside. forJunkResult and forProcessResult pass
     * mTempCurrent on only when mIsTempAbnormal is true, and pass 0 otherwise.
     */
    public static class BoostResultForOutside {
        public int mTempCurrent;
        public boolean mIsTempAbnormal;
        public List<String> mLaggingList = null;
    }

    /**
     * Main-page totals handed to forMainResult. To serialize it, the lists assigned at runtime
     * must themselves be Serializable, or ObjectOutputStream throws NotSerializableException.
     */
    public static class MainResult implements Serializable {
        private static final long serialVersionUID = 1L;
        public List<AutostartDefine.AutostartResult> stubbornDisableAutoStartList = null;
        public List<AutostartDefine.AutostartResult> commonDisableAutoStartList = null;
        public List<FreqStartApp> laggingAutoStartList = null; //启动频繁应用
        public List<String> laggingCPUList = null;
        public long mCleanedMemorySize = 0;   //主动内存清理了
        public int mBoostPercent = 0;   //清理可节省内存百分比
        public long mCleanedJunkSize = 0;   //垃圾清理了
        public int mBoostedTemp = 0; //已降低温度
        public int mCurTemp = 0; //当前温度

        public MainResult() {
        }

        /**
         * Returns a new list, so callers can change it without touching the fields. CPU entries
         * come first, then the package name of each frequent-start app, and duplicates are kept.
         * For example, laggingCPUList ["a"] plus one FreqStartApp with pkgName "b" gives ["a",
         * "b"]. A null list adds nothing, and if both are null the result is an empty list.
         */
        public List<String> getLaggingList() {
            List<String> list = new ArrayList<String>();
            if (laggingCPUList != null) {
                list.addAll(laggingCPUList);
            }

            if (laggingAutoStartList != null && !laggingAutoStartList.isEmpty()) {
                for (FreqStartApp freqStartApp : laggingAutoStartList) {
                    list.add(freqStartApp.pkgName);
                    printLog(freqStartApp.pkgName);
                }
            }

            return list;
        }

        /** 重置result里面各个变量.*/
        public void reset() {
            // Lists are cleared in place rather than set to null, so any other holder of the same
            // list objects sees them emptied. Lists that were null stay null.
            if (stubbornDisableAutoStartList != null) {
                stubbornDisableAutoStartList.clear();
            }

            if (commonDisableAutoStartList != null) {
                commonDisableAutoStartList.clear();
            }

            if (laggingAutoStartList != null) {
                laggingAutoStartList.clear();
            }

            if (laggingCPUList != null) {
                laggingCPUList.clear();
            }

            // With mBoostPercent back at 0, forMainResult passes an empty string instead of a
            // percentage into its header text.
            mCleanedMemorySize = 0;   //主动内存清理了
            mCleanedJunkSize = 0;   //垃圾清理了
            mBoostedTemp = 0; //已降低温度
            mCurTemp = 0; //当前温度
            mBoostPercent = 0; //清理可节省内存百分比
        }
    }

    /**
     * Input to forBoostResult. mIsFirstEnter adds the effect group and stops the current
     * temperature from reaching the normal cool item. mLaggingFixed decides whether mLaggingList
     * goes to the effect item or to the normal slow item.
     */
    public static class BoostResult {
        public int mBoostMemoryPercent;
        public int mTempCool; //可降温度
        public int mTempCurrent;
        public boolean mIsTempAbnormal;
        public List<String> mLaggingList = null;
        public boolean mLaggingFixed;
        public List<String> mAutoStartCanDisableList = null;
        public List<String> mAutoStartDisabledList = null;
        public boolean mAutoStartFiexed;
        public boolean mIsFirstEnter;
        public int mCanBoostPercent;
    }

    /**
     * Skips a null group, a group whose isEmpty() is true, and a null target list, so a page never
     * gets a header with no children.
     */
    private void addToGroup(List<ItemGroup> listMain, ItemGroup group) {
        if (group == null || group.isEmpty() || listMain == null) {
            return;
        }
        listMain.add(group);
    }

    /**
     * Junk page: one type-3 group with a cooling item, a lagging item and a junk/speed item. The
     * current temperature is passed only when it is flagged abnormal, and the lagging list is
     * passed unchanged.
     */
    public List<ItemGroup> forJunkResult(final JunkManagerActivity mActivity) {
        List<ItemGroup> listMain = new ArrayList<ItemGroup>();
        BoostResultForOutside boostResultForOutside = BoostUiUtils.getBoostResultForOutside(mActivity);

        final ItemGroup group = new ItemGroup();
        group.type(3);

        final Resources res = MoSecurityApplication.getInstance().getResources();
        group.des(res.getString(R.string.result_page_clean_more_r1));
        group.addChild(CoolItem.createCoolJunkItem(boostResultForOutside.mIsTempAbnormal ? boostResultForOutside.mTempCurrent : 0));
        group.addChild(SlowItem.createSlowJunkItem(boostResultForOutside.mLaggingList));
        group.addChild(ShowJunkOrSpeed.createJunk());
        addToGroup(listMain, group);

        // Runs after the group is added, so it works on the final list. Each page passes its own
        // second argument here (1 for junk, 2 for boost, 3 for process).
        SortAndTop.itemCarousel(listMain, 1);

        return listMain;
    }


    /**
     * The effect group is always created but filled only on first entry. Otherwise it stays empty
     * and addToGroup discards it, so the list then holds only the normal group.
     */
    public List<ItemGroup> forBoostResult(BoostResult res, Activity mActivity) {
        debugLog(res);

        List<ItemGroup> list = new ArrayList<ItemGroup>();
        ItemGroup effectGroup = new ItemGroup();
        if (res.mIsFirstEnter) {
            effectGroup.type(4);
            final Resources res1 = MoSecurityApplication.getInstance().getResources();
            effectGroup.des(res1.getString(R.string.result_page_boost_clean_first));
            //降温
            effectGroup.addChild(CoolItem.createCoolEffectItem(res.mTempCool, res.mTempCurrent));
            //流畅性指数
            effectGroup.addChild(SlowItem.createSlowEffectItem(res.mLaggingFixed ? res.mLaggingList : null));
        }
        ItemGroup group = new ItemGroup();
        group.type(3);
        //您可以参与主动清理的内存还有 N%
        final Resources res2 = MoSecurityApplication.getInstance().getResources();
        // A percent of 0 selects the generic header. Otherwise the percent is formatted into the
        // string and a "%" is appended, so 12 yields the formatted text followed by "%".
        if (res.mCanBoostPercent == 0) {
            group.des(res2.getString(R.string.result_page_clean_more));
        } else {
            String desc = res2.getString(R.string.result_page_boost_clean_more, res.mCanBoostPercent);
            String des = desc + "%";
            group.des(des);
        }

        //流畅性指数
        group.addChild(SlowItem.createSlowItem(res.mLaggingFixed ? null : res.mLaggingList));
        //智能降温
        int hotPro = 0;
        // On first entry the temperature goes to the effect item (mTempCool, mTempCurrent) and the
        // normal cool item gets 0. Otherwise the normal item shows mTempCurrent only when it is
        // abnormal. Likewise, a fixed lagging list goes to the effect item and the normal slow
        // item gets null.
        if (!res.mIsFirstEnter && res.mIsTempAbnormal) {
            hotPro = res.mTempCurrent;
        }
        group.addChild(CoolItem.createCoolItem(hotPro));
        // The effect group is added before the normal group, so when present it comes first in the
        // list.
        addToGroup(list, effectGroup);
        addToGroup(list, group);
        SortAndTop.itemCarousel(list, 2);

        return list;
    }

    /**
     * Process page: same pattern as the junk page, but without the junk/speed child and with the
     * generic header text.
     */
    public List<ItemGroup> forProcessResult(Activity mActivity) {
        List<ItemGroup> list = new ArrayList<ItemGroup>();
        BoostResultForOutside boostResultForOutside = BoostUiUtils.getBoostResultForOutside(mActivity);

        final ItemGroup group = new ItemGroup();
        group.type(3);
        final Resources res2 = MoSecurityApplication.getInstance().getResources();
        group.des(res2.getString(R.string.result_page_clean_more));
        group.addChild(CoolItem.createCoolProcessItem(boostResultForOutside.mIsTempAbnormal ? boostResultForOutside.mTempCurrent : 0));
        group.addChild(SlowItem.createSlowProceessItem(boostResultForOutside.mLaggingList));
        addToGroup(list, group);

        SortAndTop.itemCarousel(list, 3);

        return list;
    }

    /**
     * CpuResultPageUtils builds the items. The type-0 group gets no header. If the group ends up
     * empty, addToGroup drops it and an empty list is returned.
     */
    public List<ItemGroup> forCpuNormalResult(CpuResultPageUtils cpuResultPageUtils, ResultView resultView, int resultIndex, boolean isCharging) {
        List<ItemGroup> list = new ArrayList<ItemGroup>();
        List<BottomItem> tops = cpuResultPageUtils.getCpuNormalItemLists(resultView, resultIndex, isCharging);

        final ItemGroup group = new ItemGroup();
        group.type(0);
        group.addChild(tops);

        addToGroup(list, group);
        return list;
    }

    /**
     * Same shape as forCpuNormalResult, but the item list comes from getAbnormalDetectItemList
     * with the autostart-guide flag and the CPU recommendation.
     */
    public List<ItemGroup> forAbnormalDetectionResult(CpuResultPageUtils cpuResultPageUtils, boolean guideAutostart, AbnormalDetetionCpuRecommend cpuRecommendList) {
        List<ItemGroup> list = new ArrayList<ItemGroup>();
        List<BottomItem> tops = cpuResultPageUtils.getAbnormalDetectItemList(guideAutostart, cpuRecommendList);

        final ItemGroup group = new ItemGroup();
        group.type(0);
        group.addChild(tops);

        addToGroup(list, group);

        return list;
    }

    /**
     * The list can start with a force-boost group, built only when the device is supported and the
     * cloud switch is on. It then gets two groups built from res, or none if res is null, so a
     * null res with the switch off returns an empty list. TimeStamp marks the start and end, and
     * its dump is passed to printLog.
     */
    public List<ItemGroup> forMainResult(MainResult res, Activity activity) {
        TimeStamp timeStamp = new TimeStamp();
        timeStamp.put("forMainResult");

        List<ItemGroup> list = new ArrayList<ItemGroup>();

        if (AccClientUtils.isDeviceSupported()) {
            if (BoostCloudConfig.AccessibilityFeatures.isShowResultPageEntry()) {
                ItemGroup forceBoostGroup = new ItemGroup();
                forceBoostGroup.type(9);
                forceBoostGroup.des(MoSecurityApplication.getInstance().getResources().getString(
                        R.string.main_result_force_boost_header_title));
                forceBoostGroup
                        .addChild(MainResultItem.createForceBoostItem(activity));
                addToGroup(list, forceBoostGroup);
                // The entrance is reported only when the force-boost group was actually built.
                AccReportUtils.reportAccEntrance(1, 1);
            }
        }

        if (res != null) {
            final ItemGroup group1 = new ItemGroup();
            group1.type(5);
            // A percent of 0 or less passes an empty string as the format argument, so the header
            // shows no number.
            String des = MoSecurityApplication.getInstance().getResources().
                    getString(R.string.result_main_group_auto,
                            res.mBoostPercent > 0 ? (res.mBoostPercent + "%") : "");
            group1.des(des);
            group1.drawable(MoSecurityApplication.getInstance().getResources().getDrawable(R.drawable.cm_result_main_ico_title_check));
            group1.addChild(MainIconItem.creatMainIconLaggingItem(res.getLaggingList(), 0));

            //内存清理页面
            group1.addChild(MainResultItem.createProcessItem(res.mCleanedMemorySize));
            //降温
            group1.addChild(MainResultItem.createCoolItem(res.mBoostedTemp, res.mCurTemp));

            //q camera
            if (BoostCloudConfig.QCamera.isCloudSwitchOn()) {
                // The quick-camera photo count is read only when its cloud switch is on, and only
                // then is that child added.
                int photoCount = ServiceConfigManager.getInstanse(activity).getQuickCameraPhotoCount();
                group1.addChild(MainGridItem.createQCameraItem(photoCount));
            }
            addToGroup(list, group1);

            final ItemGroup mainGroup = new ItemGroup();
            mainGroup.type(6);
            // The cleaned junk byte count is converted to text by Commons.formatSize2MB before it
            // goes into the header.
            String description = MoSecurityApplication.getInstance().getResources().getString(R.string.result_main_group_slow,
                    Commons.formatSize2MB(res.mCleanedJunkSize));
            mainGroup.des(description);
            mainGroup.drawable(MoSecurityApplication.getInstance().getResources().getDrawable(R.drawable.cm_result_main_ico_title_check));
            mainGroup.addChild(MainResultItem.createJunkItem(res.mCleanedJunkSize));
            addToGroup(list, mainGroup);
        }

        timeStamp.put("end");
        printLog(timeStamp.getDumpString());

        return list;
    }

    public static void printLog(String value) {
    }

    /**
     * volatile so that the flag's value is seen across threads. preLoad is synchronized, which
     * makes its check and set of the flag one atomic step.
     */
    volatile boolean isPreloading = false;  //标示是否在进行预加载

    /**
     * The first call sets the flag, and any later call returns at once while the flag stays true.
     */
    public synchronized void preLoad(int lastItem) {
        if (isPreloading) return;
        isPreloading = true;
    }

    public void finish() {
    }

    /**
     * Listener for the boost main page. A null activity or item is ignored, and a posid not listed
     * does nothing. Two different posids lead to the abnormal-detection page and two to the CPU
     * normal page, which is opened with argument 7.
     */
    public ResultExpandableListAdapter.ChildClick getBoostMainChildClick(final BoostMainActivity activity) {
        return new ResultExpandableListAdapter.ChildClick() {
            @Override
            public void onChildClick(BottomItem d) {
                if (activity == null || d == null) {
                    return;
                }

                switch (d.posid) {
                    case 2000:
                        JumpToCMHelper.openCm("space", activity);
                        break;
                    case 2008:
                        JumpToCMHelper.openCm("appmgr", activity);
                        break;
                    case 2023:
                    case 2104:
                        AbnormalDetectionUtils.BoostMainInterface.jumpToAbnormalDetectionActivity(activity, 0);
                        break;
                    case 2025:
                    case 2106:
                        CpuNormalActivity.goToCpuNormalActivity(activity, 7);
                        break;
                }
            }
        };
    }

    /**
     * Listener for the junk page. Besides navigating, posids 1006 and 1305 report
     * cmlite_result_click with pageId 1 and click 2 or 1 respectively; the report is sent after
     * the screen change has been started.
     */
    public ResultExpandableListAdapter.ChildClick getJunkStanderChildClick(final Activity activity) {
        return new ResultExpandableListAdapter.ChildClick() {
            @Override
            public void onChildClick(BottomItem d) {
                if (d == null || activity == null) {
                    return;
                }
                Logg.d("junk : " + d.posid);
                switch (d.posid) {
                    case 1004:
                        AbnormalDetectionUtils.BoostMainInterface.jumpToAbnormalDetectionActivity(activity, 0);
                        break;
                    case 1006:
                        CpuNormalActivity.goToCpuNormalActivity(activity, 7);
                        new cmlite_result_click()
                                .pageId(1)
                                .click(2)
                                .report();
                        break;
                    case 1008:
                        JumpToCMHelper.openCm("appmgr", activity);
                        break;
                    case 1305:
                        RPConfig.goBoost(activity);
                        new cmlite_result_click()
                                .pageId(1)
                                .click(1)
                                .report();
                        break;
                }
            }
        };
    }

    /**
     * Listener for the process page. Only posid 3025 also reports a click, using pageId 3 and
     * click 2.
     */
    public ResultExpandableListAdapter.ChildClick getProcessChildClick(final Activity activity, final ResultView resultView) {
        return new ResultExpandableListAdapter.ChildClick() {
            @Override
            public void onChildClick(BottomItem d) {
                if (d == null || activity == null) {
                    return;
                }
                Logg.d("process : " + d.posid);
                switch (d.posid) {
                    case 3000:
                        JumpToCMHelper.openCm("space", activity);
                        break;
                    case 3008:
                        JumpToCMHelper.openCm("appmgr", activity);
                        break;
                    case 3023:
                        AbnormalDetectionUtils.BoostMainInterface.jumpToAbnormalDetectionActivity(activity, 0);
                        break;
                    case 3025:
                        CpuNormalActivity.goToCpuNormalActivity(activity, 7);
                        new cmlite_result_click()
                                .pageId(3)
                                .click(2)
                                .report();
                        break;
                }
            }
        };
    }

    /**
     * Writes each BoostResult field to logcat under the tag "test". It is called at the start of
     * forBoostResult, and a null res logs nothing.
     */
    private void debugLog(BoostResult res) {
        if (res != null) {
            Log.d("test", "-----------mIsFirstEnter:" + res.mIsFirstEnter);
            Log.d("test", "-----------mBoostMemoryPercent:" + res.mBoostMemoryPercent);
            Log.d("test", "-----------mTempCool:" + res.mTempCool);
            Log.d("test", "-----------mTempCurrent:" + res.mTempCurrent);
            Log.d("test", "-----------mIsTempAbnormal:" + res.mIsTempAbnormal);

            Log.d("test", "-----------mFixedLaggingList:" + res.mLaggingList);
            Log.d("test", "-----------mLaggingFixed:" + res.mLaggingFixed);
            Log.d("test", "-----------mFixedAutoStartList:" + res.mAutoStartCanDisableList);
            Log.d("test", "-----------mAutoStartFiexed:" + res.mAutoStartFiexed);
            Log.d("test", "-----------mCanBoostPercent:" + res.mCanBoostPercent);
        }
    }

    /**
     * Logs totals under the tag "test". A null list is logged as size 0 rather than skipped.
     */
    private void debugLog(MainResult res) {
        if (res != null) {
            Log.d("test", "-----------mBoost:" + res.mCleanedMemorySize);
            Log.d("test", "-----------mClear:" + res.mCleanedJunkSize);
            Log.d("test", "-----------mNow:" + res.mCurTemp);
            Log.d("test", "-----------mTemp:" + res.mBoostedTemp);
            Log.d("test", "-----------stubbornDisableAutoStartList:" + (res.stubbornDisableAutoStartList == null ? 0 : res.stubbornDisableAutoStartList.size()));
            Log.d("test", "-----------commonDisableAutoStartList:" + (res.commonDisableAutoStartList == null ? 0 : res.commonDisableAutoStartList.size()));
            Log.d("test", "-----------laggingAutoStartList:" + (res.laggingAutoStartList == null ? 0 : res.laggingAutoStartList.size()));
            Log.d("test", "-----------laggingCPUList:" + (res.laggingCPUList == null ? 0 : res.laggingCPUList.size()));
        }
    }
}
