/*
 * onCreate builds a two-row list of memory and CPU and starts BoostScanWrapper. Its ScanCallback
 * reports start and finish for each type, then finishAll, and each report is posted to the UI
 * thread. Rows show a loading icon while their type scans and then the result. finishAll enables
 * the button and, for an auto-boost launch, starts cleaning at once. startBoost sets mCleaning and
 * calls startClean on the same wrapper; the clean callback's finishAll hides the list, button and
 * clock and fills the ResultView from BoostCleanResult. mScanFinished and mCleaning gate rescans
 * in onResume and clicks in isClickValid.
 */
package com.alterel.ui.boost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.alterel.common.Commons;
import com.alterel.commonactivity.GATrackedBaseActivity;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.process.ProcessModel;
import com.alterel.ui.boost.adapter.BaseBoostItem;
import com.alterel.ui.boost.adapter.BoostMainAdapter;
import com.alterel.ui.boost.adapter.CpuBoostItem;
import com.alterel.ui.boost.adapter.MemoryBoostItem;
import com.alterel.ui.boost.view.MainClockViewController;
import com.alterel.ui.resultpage.ResultPadInfo;
import com.alterel.ui.resultpage.lite.ResultHelper;
import com.alterel.ui.resultpage.lite.ResultView;
import com.speed.booster.cn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The boost screen. It scans memory, CPU and lagging apps with BoostScanWrapper and lists the
 * findings: the memory row with the running apps a boost stops, and the CPU row. The
 * boost button cleans with BoostCleanWrapper, then the result page shows what was freed.
 */
public class BoostMainActivity extends GATrackedBaseActivity {
    /**
     * Extra keys written by intentTo; this class reads back only EXTRA_AUTO_BOOST.
     */
    public static final String EXTRA_FROM = "extra_from";
    public static final String EXTRA_SUB_FROM = "extra_sub_from";
    public static final String EXTRA_AUTO_BOOST = "extra_auto_boost";
    /** Clicks closer together than this are ignored. */
    private static final long CLICK_INTERVAL_MS = 500L;

    private MainClockViewController mClock;
    private ListView mListView;
    private Button mBoostBtn;
    private ResultView mResultView;
    private final List<BaseBoostItem> mItems = new ArrayList<BaseBoostItem>();
    private BoostMainAdapter mAdapter;
    private MemoryBoostItem mMemoryItem;
    private CpuBoostItem mCpuItem;
    private BoostScanWrapper mScanWrapper;

    private boolean mAutoBoost;
    /**
     * Set by the scan's finishAll and never cleared, so from then on a return from a row's screen
     * may rescan.
     */
    private boolean mScanFinished = false;
    /**
     * True from startBoost until the clean's finishAll; it blocks clicks and rescans.
     */
    private boolean mCleaning = false;
    /**
     * elapsedRealtime of the last accepted click; rejected clicks leave it unchanged.
     */
    private long mLastClickTime = 0L;
    /**
     * A row type recorded by setClickPosition, consumed and reset to 0 by the next onResume.
     */
    private int mClickPosition = 0;

    /**
     * @param from      the screen that opens this one
     * @param subFrom   the item of that screen, for the reports
     * @param autoBoost boost as soon as the scan is done
     */
    public static void intentTo(Context context, int from, int subFrom, boolean autoBoost) {
        Intent intent = new Intent(context, BoostMainActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_SUB_FROM, subFrom);
        intent.putExtra(EXTRA_AUTO_BOOST, autoBoost);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost_main);
        Intent intent = getIntent();
        mAutoBoost = intent.getBooleanExtra(EXTRA_AUTO_BOOST, false);

        mClock = new MainClockViewController(this);
        mListView = (ListView) findViewById(R.id.boost_main_list);
        mBoostBtn = (Button) findViewById(R.id.boost_main_btn);
        mResultView = (ResultView) findViewById(R.id.boost_result_view);

        mMemoryItem = new MemoryBoostItem(this);
        mCpuItem = new CpuBoostItem(this);
        mCpuItem.mIsBottom = true;
        mItems.add(mMemoryItem);
        mItems.add(mCpuItem);
        mAdapter = new BoostMainAdapter(this, mItems);
        mListView.setAdapter(mAdapter);

        // Stays disabled until the scan's finishAll, so there is nothing to clean before results
        // exist.
        mBoostBtn.setEnabled(false);
        mBoostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isClickValid also records the click time, so it counts as a click only when it
                // returns true.
                if (isClickValid()) {
                    startBoost();
                }
            }
        });

        mScanWrapper = new BoostScanWrapper(this, false);
        BoostEngineSetting setting = new BoostEngineSetting();
        setting.mCleanSource = BoostEngineSetting.BOOST_SOURCE;
        mScanWrapper.setBoostSetting(setting);
        mScanWrapper.setCallback(mScanCallback);
        // The clean callback is registered on the scan wrapper, so startClean later reports
        // through mCleanCallback.
        mScanWrapper.setCleanCallback(mCleanCallback);
        mScanWrapper.startScan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from a row's screen: what was changed there is scanned again.
        if (mScanFinished && !mCleaning) {
            if (mClickPosition == BoostMainAdapter.MEMORY_ITEM) {
                mScanWrapper.reScanMemory();
            } else if (mClickPosition == BoostMainAdapter.CPU_ITEM) {
                mScanWrapper.reScanCpu(true);
            }
        }
        // Resetting means a resume that did not follow a row click, such as returning from the
        // home screen, rescans nothing.
        mClickPosition = 0;
    }

    @Override
    protected void onDestroy() {
        mClock.onDestroy();
        for (BaseBoostItem item : mItems) {
            item.ondestroy();
        }
        mScanWrapper.destroy();
        // Only showResult makes the ResultView visible, just before attach, so dettach runs only
        // after an attach.
        if (mResultView.getVisibility() == View.VISIBLE) {
            mResultView.dettach();
        }
        super.onDestroy();
    }

    /**
     * False while a boost runs or within CLICK_INTERVAL_MS of the last valid click.
     */
    public boolean isClickValid() {
        long now = SystemClock.elapsedRealtime();
        // A click at 10000 ms is accepted, one at 10300 ms is rejected because 300 < 500, and one
        // at 10600 ms is accepted.
        if (mCleaning || now - mLastClickTime < CLICK_INTERVAL_MS) {
            return false;
        }
        mLastClickTime = now;
        return true;
    }

    /** The row type last clicked; its screen's changes are scanned again on return. */
    public void setClickPosition(int type) {
        mClickPosition = type;
    }

    private void startBoost() {
        // Set before startClean so that further clicks and onResume rescans are ignored while
        // cleaning.
        mCleaning = true;
        // The button is never enabled again here; showResult hides it.
        mBoostBtn.setEnabled(false);
        mScanWrapper.startClean();
    }

    private void showMemory(BoostScanWrapper.ScanResultMemeory result) {
        mClock.updateHeadPercentAnim(result.mMemoryPercent);
        mClock.updateHeadDescription(getString(R.string.boost_main_head_desc,
                Commons.formatSize2(result.mMemoryToCleanSize)), null);
        // The apps a boost stops, one line each under the size to free.
        StringBuilder content = new StringBuilder(new BoostUiUtils().getColorHtmlString(this,
                R.string.boost_memeory_item_content_size, Commons.formatSize2(result.mMemoryToCleanSize), "", result.mLevel));
        // A null list leaves only the size line.
        if (result.mMemoryList != null) {
            for (ProcessModel model : result.mMemoryList) {
                // App titles are HTML-encoded because the content is built as HTML with <br/>
                // separators, and a title containing < or & would otherwise break the markup.
                content.append("<br/>").append(TextUtils.htmlEncode(model.getTitle()))
                        .append(" ").append(Commons.formatSize2(model.getMemory()));
            }
        }
        mMemoryItem.setContent(content.toString());
        mMemoryItem.setPercentDirectly(result.mMemoryPercent, result.mLevel);
        mMemoryItem.setRightIconState(BaseBoostItem.ICON_STATE_ARROW);
        mAdapter.notifyDataSetChanged();
    }

    private void showCpu(BoostScanWrapper.ScanResultCPU result) {
        mCpuItem.setContent(new BoostUiUtils().getCpuItemText(this, result.mCpuTemp, result.mCpuType, false));
        mCpuItem.setBgColorLevel(result.mLevel);
        mCpuItem.setRightIconState(BaseBoostItem.ICON_STATE_ARROW);
    }

    private void showResult() {
        mListView.setVisibility(View.GONE);
        mBoostBtn.setVisibility(View.GONE);
        // The list, button and clock are hidden so that the result view takes the screen.
        findViewById(R.id.main_clock_layout).setVisibility(View.GONE);

        // The freed sizes and percentages come from the BoostCleanResult instance, while the
        // current temperature and lagging list come from BoostUiUtils.
        BoostCleanResult clean = BoostCleanResult.getInstance();
        ResultHelper.BoostResultForOutside outside = BoostUiUtils.getBoostResultForOutside(this);
        ResultHelper.BoostResult res = new ResultHelper.BoostResult();
        res.mBoostMemoryPercent = clean.mBoostedPercent;
        res.mCanBoostPercent = clean.mCanBoostPercent;
        res.mTempCool = clean.mBoostedTemp;
        res.mTempCurrent = outside.mTempCurrent;
        res.mIsTempAbnormal = outside.mIsTempAbnormal;
        res.mLaggingList = outside.mLaggingList;
        res.mLaggingFixed = clean.mIsLaggingFixed;
        // Whether this result page is opened for the first time, as stored by
        // ServiceConfigManager.
        res.mIsFirstEnter = ServiceConfigManager.getInstanse(this).getResultPageFirst(ResultPadInfo.FROM_BOOST_MAIN);

        ResultHelper helper = new ResultHelper();
        ResultPadInfo info = new ResultPadInfo();
        info.mFromPage = ResultPadInfo.FROM_BOOST_MAIN;
        info.mCleanSizeNew = clean.mBoostedMemorySize;
        info.mTitle = getString(R.string.boost_result_title, Commons.formatSize2(clean.mBoostedMemorySize));
        info.mDescText = getString(R.string.boost_result_desc, clean.mCurMemPercent);
        info.mButtonText = getString(R.string.boost_result_button);
        info.groups = helper.forBoostResult(res, this);
        mResultView.setVisibility(View.VISIBLE);
        mResultView.initResult(info);
        mResultView.setChildClick(helper.getBoostMainChildClick(this));
        mResultView.findViewById(R.id.data_clean_click_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result page's button closes the whole screen.
                finish();
            }
        });
        // attach runs last, after initResult and the child click handler are set; onDestroy pairs
        // it with dettach.
        mResultView.attach();
    }

    private final BoostScanWrapper.ScanCallback mScanCallback = new BoostScanWrapper.ScanCallback() {
        @Override
        public void start(final BoostScanWrapper.SCAN_TYPE type) {
            // runOnUiThread runs at once on the main thread and posts otherwise, so the views are
            // touched only on the UI thread either way.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (type == BoostScanWrapper.SCAN_TYPE.MEMORY) {
                        mMemoryItem.setRightIconState(BaseBoostItem.ICON_STATE_LOADING);
                    } else if (type == BoostScanWrapper.SCAN_TYPE.CPU) {
                        mCpuItem.setRightIconState(BaseBoostItem.ICON_STATE_LOADING);
                    }
                }
            });
        }

        // Quick results are ignored, and the rows change only on the final results.
        @Override
        public void quickShow(BoostScanWrapper.SCAN_TYPE type, BoostScanWrapper.ScanResult result) {
        }

        @Override
        public void finish(final BoostScanWrapper.SCAN_TYPE type, final BoostScanWrapper.ScanResult result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (type == BoostScanWrapper.SCAN_TYPE.MEMORY) {
                        // The casts rely on each scan type arriving with its own result class.
                        showMemory((BoostScanWrapper.ScanResultMemeory) result);
                    } else if (type == BoostScanWrapper.SCAN_TYPE.CPU) {
                        showCpu((BoostScanWrapper.ScanResultCPU) result);
                    }
                }
            });
        }

        @Override
        public void finishAll() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mScanFinished = true;
                    // Once the scan is done the button is enabled, and a click on it boosts.
                    mBoostBtn.setEnabled(true);
                    if (mAutoBoost) {
                        // Cleared before startBoost, so an auto boost runs at most once for this
                        // activity.
                        mAutoBoost = false;
                        startBoost();
                    }
                }
            });
        }
    };

    private final BoostCleanWrapper.BoostCleanCallback mCleanCallback = new BoostCleanWrapper.BoostCleanCallback() {
        @Override
        public void start() {
        }

        @Override
        public void startSingle(BoostScanWrapper.SCAN_TYPE type) {
        }

        @Override
        public void finishSingle(BoostScanWrapper.SCAN_TYPE type) {
        }

        @Override
        public void cleaningSingle(BoostScanWrapper.SCAN_TYPE type) {
        }

        @Override
        public void finishAll(int count) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // mCleaning is cleared before the result replaces the list, so a later
                    // onResume is no longer blocked by it.
                    mCleaning = false;
                    showResult();
                }
            });
        }
    };
}
