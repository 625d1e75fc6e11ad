/*
 * Drives a scan, score and one-tap clean through events. MainActEngineManager posts them to Core's
 * "ui" channel, onEvent moves each one to the UI thread, and onEventInUiThread hands it to a
 * handler by its type. mState only moves forward: SCANNING, then SCANNED when scan progress
 * reaches 100, then CLEANING when the clean button is tapped, then CLEANED when clean progress
 * reaches 100. Each handler feeds mScore, which turns deductions per category into each row's goal
 * and the overall score and background colour. mCleanReport is filled at scan end and at clean
 * end, and is sent once, from onCleanFinished or else from onDestroy.
 */
package com.ixvatra.security.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import client.core.Core;
import client.core.model.Event;
import client.core.model.EventListener;

import com.alterel.acc.ui.AppStandbyActivity;
import com.alterel.common.CMLogWrapper;
import com.alterel.common.Commons;
import com.alterel.commonactivity.GATrackedBaseActivity;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.configmanager.UIConfigManager;
import com.alterel.firstrelease.LocaleManagerImpl;
import com.alterel.func.process.ProcessInfoHelper;
import com.alterel.functionactivity.FeedBackActivity;
import com.alterel.functionactivity.JunkManagerActivity;
import com.alterel.functionactivity.report.cmlite_main_clean;
import com.alterel.functionactivity.report.cmlite_main_click;
import com.alterel.kinfoc.FBInfocClient;
import com.alterel.model.ProcManagerInfoc;
import com.alterel.process.abnormaldetection.AbnormalDetectionUtils;
import com.alterel.service.LocalStorage;
import com.alterel.settings.LocalWebActivity;
import com.alterel.ui.boost.BoostCleanResult;
import com.alterel.ui.boost.BoostMainActivity;
import com.alterel.ui.boost.BoostScanWrapper;
import com.alterel.ui.dialog.RatingDialog;
import com.alterel.ui.process.CpuNormalActivity;
import com.alterel.ui.process.ProcessManagerActivity;
import com.alterel.ui.process.cmlite_main_dialog;
import com.alterel.ui.resultpage.RPConfig;
import com.alterel.ui.resultpage.ResultPadInfo;
import com.alterel.ui.resultpage.ResultPageData;
import com.alterel.ui.resultpage.item.BottomItem;
import com.alterel.ui.resultpage.lite.ResultExpandableListAdapter;
import com.alterel.ui.resultpage.lite.ResultHelper;
import com.alterel.ui.resultpage.lite.ResultView;
import com.alterel.ui.widget.BaseMainIcon;
import com.alterel.ui.widget.BaseMainItemLayout;
import com.alterel.ui.widget.BoostMemoryIcon;
import com.alterel.ui.widget.CelebrateView;
import com.alterel.ui.widget.CmPopupWindow;
import com.alterel.ui.widget.ColorBackLayout;
import com.alterel.ui.widget.MainCoverCircleLayout;
import com.alterel.ui.widget.MainJunkIcon;
import com.alterel.ui.widget.MainStorageItemLayout;
import com.alterel.ui.widget.OnetapResultView;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.main.engine.MainActEngineManager;
import com.ixvatra.security.main.engine.event.MEAppStandByEvent;
import com.ixvatra.security.main.engine.event.MEBoostCleanAllFinishEvent;
import com.ixvatra.security.main.engine.event.MEBoostCleanEvent;
import com.ixvatra.security.main.engine.event.MEBoostScanEvent;
import com.ixvatra.security.main.engine.event.MEBoostStartEvent;
import com.ixvatra.security.main.engine.event.MEJunkCleanEvent;
import com.ixvatra.security.main.engine.event.MEJunkPath;
import com.ixvatra.security.main.engine.event.MEJunkScanEvent;
import com.ixvatra.security.main.engine.event.MEProgressEvent;
import com.ixvatra.security.main.engine.event.MESpaceEvent;
import com.ixvatra.security.util.ColorGradual;
import com.ixvatra.security.util.MainScanScoreCalculate;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.speed.booster.cn.R;

/**
 * The phone check-up screen: scans junk, memory/CPU and storage through MainActEngineManager,
 * scores the phone, shows one row per part and cleans junk and memory with one tap.
 */
public class NewMainActivity extends GATrackedBaseActivity implements EventListener {

    /** Set when the main screen is left for good; the junk screen clears it again. */
    public static boolean smQuited = false;

    /**
     * Screen states in the order they are reached. onProgress and onCleanClick check them, so
     * progress or taps that belong to another state are ignored.
     */
    private static final int STATE_SCANNING = 0;
    private static final int STATE_SCANNED = 1;
    private static final int STATE_CLEANING = 2;
    private static final int STATE_CLEANED = 3;

    /** type1 values of cmlite_main_click. */
    private static final int CLICK_CLEAN = 1;
    private static final int CLICK_JUNK = 2;
    private static final int CLICK_BOOST = 3;
    private static final int CLICK_STORAGE = 4;
    private static final int CLICK_MENU = 5;

    /** cleancompleted values of cmlite_main_clean: cleaning left unfinished, or done. */
    private static final int CLEAN_UNFINISHED = 1;
    private static final int CLEAN_DONE = 2;

    /** Low-storage dialog: at most 5% free, at most once a day. */
    private static final int SPACE_DIALOG_FREE_PERCENT = 5;
    /**
     * 24 * 60 * 60 gives 86,400 as an int, and the long 1000L then makes it 86,400,000 ms, one
     * day.
     */
    private static final long SPACE_DIALOG_INTERVAL = 24 * 60 * 60 * 1000L;

    /** UIConfigManager key that setShowedSDinsight clears: the storage row's "new" tag. */
    private static final String KEY_STORAGE_NEW_TAG = "first_time_item_sd_insight_new";

    /** MEAppStandByEvent type for apps really put to standby. */
    private static final int STANDBY_BOOSTED = 1;

    /** BoostMainActivity.intentTo "from" value for this screen. */
    private static final int BOOST_FROM_MAIN = 1;

    /**
     * Shared engine, taken in onCreate and released with destroy() in onDestroy. Its scan and
     * clean totals are read back at scan end and clean end.
     */
    private MainActEngineManager mEngine;
    /**
     * Holds the deductions of each category (junk, boost, space) as the scan and clean events
     * arrive. getCurrentScore and the get...ReduceScore getters derive the numbers shown from
     * them.
     */
    private final MainScanScoreCalculate mScore = new MainScanScoreCalculate();
    /**
     * One report object for the whole visit. The scan fields are set in onScanFinished and the
     * clean fields in onCleanFinished, and mCleanReported makes sure report() runs only once.
     */
    private final cmlite_main_clean mCleanReport = new cmlite_main_clean();

    private ColorBackLayout mColorBack;
    private TextView mScoreTv;
    private TextView mProgressTv;
    private Button mCleanBtn;
    private MainItemLayout mJunkItem;
    private MainItemLayout mBoostItem;
    private BoostMemoryIcon mBoostIcon;
    private MainStorageItemLayout mStorageItem;
    private MainCoverCircleLayout mCover;
    private View mResultLayer;
    private OnetapResultView mResultView;
    private CelebrateView mCelebrate;
    private ResultView mResultPage;
    private CmPopupWindow mMenu;

    /**
     * Written only on the UI thread: in onCleanClick and in the handlers that onEventInUiThread
     * calls.
     */
    private int mState = STATE_SCANNING;
    private long mStartTime;
    private long mCleanStartTime;
    /**
     * Stays -1 until a readable space event arrives. The space dialog, the junk intent and the
     * report all take -1 to mean unknown.
     */
    private int mSpacePercent = -1;
    private int mMemoryPercent = 0;
    private int mCpuTemp = 0;
    private boolean mBoostProblem = false;
    /**
     * Keeps the first onResume, which follows onCreate's own engine start, from calling resume()
     * as well.
     */
    private boolean mFirstResume = true;
    /**
     * Set once mCleanReport.report() has run, so onDestroy does not send it a second time.
     */
    private boolean mCleanReported = false;
    /**
     * Limits the rating dialog to one per screen instance, even if more cleans finish.
     */
    private boolean mRatingAsked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen is showing again, so the quit flag from an earlier visit no longer holds.
        super.onCreate(savedInstanceState);
        smQuited = false;
        setContentView(R.layout.activity_new_main);
        initViews();

        // Base time for the report's scantime and for every click's clicktime, in whole seconds.
        mStartTime = System.currentTimeMillis();
        FBInfocClient.getInst().logEvent(FBInfocClient.EVENT_ACTION_MAIN_ACTIVE);

        // Listening starts before the engines, so no event of this scan is missed.
        Core.I().addListener("ui", this);
        // A former visit's results would be replayed: this scan starts from fresh data.
        JunkManagerActivity.setRecentDataMgrInvalid(-1);
        // The setting is applied before start(), so it is in place when the engines run.
        mEngine = MainActEngineManager.getInstance();
        mEngine.setNeedScanSpace(true);
        mEngine.start();
    }

    private void initViews() {
        mColorBack = (ColorBackLayout) findViewById(R.id.main_color_back);
        mScoreTv = (TextView) findViewById(R.id.main_score);
        mProgressTv = (TextView) findViewById(R.id.main_progress);
        mCleanBtn = (Button) findViewById(R.id.main_clean_btn);
        mCover = (MainCoverCircleLayout) findViewById(R.id.main_cover);
        mCover.setColorBackLayout(mColorBack);
        mResultLayer = findViewById(R.id.main_result_layer);
        mResultView = (OnetapResultView) findViewById(R.id.main_result_view);
        mCelebrate = (CelebrateView) findViewById(R.id.main_celebrate);

        Drawable logo = LocaleManagerImpl.get().getDrawable(LocaleManagerImpl.MAIN_ACTIVITY_LOGO);
        if (logo != null) {
            ((ImageView) findViewById(R.id.main_logo)).setImageDrawable(logo);
        }

        LinearLayout rows = (LinearLayout) findViewById(R.id.main_rows);
        // The junk row starts out in its scanning state with an empty path. MEJunkPath events fill
        // in the path while the scan runs.
        mJunkItem = new MainItemLayout(this, new MainJunkIcon(this));
        mJunkItem.setTitle(getString(R.string.main_junk_item_title));
        mJunkItem.setLeftContent(getString(R.string.main_junk_scanning, ""), false);
        mJunkItem.setStat(BaseMainItemLayout.STAT.SCANNING);

        // The boost row's base icon colours the row. The memory gauge laid over it shows the
        // percentage that the boost events report.
        mBoostItem = new MainItemLayout(this, new BaseMainIcon(this));
        mBoostIcon = new BoostMemoryIcon(this);
        mBoostItem.addOverIcon(mBoostIcon);
        mBoostItem.setTitle(getString(R.string.main_boost_item_title));
        mBoostItem.setLeftContent(getString(R.string.main_boost_scanning), false);
        mBoostItem.setStat(BaseMainItemLayout.STAT.SCANNING);

        mStorageItem = new MainStorageItemLayout(this, null);
        // The default is true, so the "new" tag shows until the storage row has been tapped once
        // and setShowedSDinsight has stored that.
        if (UIConfigManager.getInstanse(this).getBooleanValue(KEY_STORAGE_NEW_TAG, true)) {
            mStorageItem.findViewById(R.id.main_item_tag_new).setVisibility(View.VISIBLE);
        }

        rows.addView(mJunkItem);
        rows.addView(mBoostItem);
        rows.addView(mStorageItem);

        mJunkItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported before leaving, with the state and time at the moment of
                // the tap.
                reportClick(CLICK_JUNK);
                startActivity(getJunkIntent(false));
            }
        });
        mBoostItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportClick(CLICK_BOOST);
                BoostMainActivity.intentTo(NewMainActivity.this, BOOST_FROM_MAIN, 0, false);
            }
        });
        mStorageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportClick(CLICK_STORAGE);
                // The stored flag keeps the tag hidden on later visits, and hiding the view
                // removes it at once on this one.
                UIConfigManager.getInstanse(NewMainActivity.this).setShowedSDinsight();
                mStorageItem.findViewById(R.id.main_item_tag_new).setVisibility(View.GONE);
                startActivity(JunkManagerActivity.getLauncherIntent(NewMainActivity.this, false, (byte) 0));
            }
        });
        mCleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCleanClick ignores taps unless the scan has finished.
                onCleanClick();
            }
        });
        findViewById(R.id.main_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportClick(CLICK_MENU);
                showMenu(v);
            }
        });
        // Tapping the result layer hides it and the cover circle. What lies under them is left as
        // the clean set it.
        mResultLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the result shows the rows again, in their cleaned state.
                mResultLayer.setVisibility(View.GONE);
                mCover.setVisibility(View.GONE);
            }
        });

        // The background colour animates toward the score. The button text follows each step, so
        // the two stay in step.
        mColorBack.setOnColorChangeListener(new ColorBackLayout.OnColorChangeListener() {
            @Override
            public void onColorChanged(int[] currentRGB, int currentGoal, int currentColorGoal) {
                mCleanBtn.setTextColor(Color.rgb(currentRGB[0], currentRGB[1], currentRGB[2]));
            }

            @Override
            public void onNeedAdpatToSmallPhone(int dip) {
                // All three rows get the same dip value, so they shrink together on small screens.
                mJunkItem.needAdaptToSmallPhone(dip);
                mBoostItem.needAdaptToSmallPhone(dip);
                mStorageItem.needAdaptToSmallPhone(dip);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from another screen: storage may have changed there, so it is read again.
        if (!mFirstResume) {
            mEngine.resume();
        }
        mFirstResume = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The engine is paused whenever the screen leaves the foreground. An open menu is
        // dismissed so it is not still showing on return.
        mEngine.pause();
        if (mMenu != null && mMenu.isShowing()) {
            mMenu.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Removed first, so no engine event reaches the handlers while the screen is torn down.
        Core.I().removeListener("ui", this);
        // Runs only when no clean has finished. A visit left during cleaning is reported as
        // unfinished, and a scan-only visit is reported without a cleancompleted value.
        if (!mCleanReported) {
            if (mState == STATE_CLEANING) {
                mCleanReport.cleancompleted(CLEAN_UNFINISHED);
            }
            mCleanReport.report();
            mCleanReported = true;
        }
        // The engine is released on every destroy, including a rebuild for a configuration change,
        // because the next onCreate gets and starts it again.
        mEngine.destroy();
        if (mResultPage != null) {
            mResultPage.dettach();
        }
        // isFinishing is false when the activity is only being rebuilt, so the quit flags are set
        // only when the screen is really left.
        if (isFinishing()) {
            smQuited = true;
            ServiceConfigManager.getInstanse(this).setFirstMainUIExited(true);
        }
        super.onDestroy();
    }

    @Override
    public void onEvent(final Event event) {
        // Engine events can come from any thread. Every handler touches views, so each event is
        // replayed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onEventInUiThread(event);
            }
        });
    }

    private void onEventInUiThread(Event event) {
        // The "ui" channel can also carry events from other senders, and only the main engine's
        // are handled here. Events that arrive after finish() are dropped.
        if (isFinishing() || !MainActEngineManager.MAINACT_ENGINE_EVENT.equals(event.getFrom())) {
            return;
        }
        if (event instanceof MEProgressEvent) {
            onProgress((MEProgressEvent) event);
        } else if (event instanceof MEJunkScanEvent) {
            onJunkScan((MEJunkScanEvent) event);
        } else if (event instanceof MEJunkPath) {
            onJunkPath((MEJunkPath) event);
        } else if (event instanceof MEJunkCleanEvent) {
            onJunkClean((MEJunkCleanEvent) event);
        } else if (event instanceof MESpaceEvent) {
            onSpace((MESpaceEvent) event);
        } else if (event instanceof MEBoostStartEvent) {
            mBoostItem.setLeftContent(getString(R.string.main_boost_scanning), false);
        } else if (event instanceof MEBoostScanEvent) {
            onBoostScan((MEBoostScanEvent) event);
        } else if (event instanceof MEBoostCleanEvent) {
            onBoostClean((MEBoostCleanEvent) event);
        } else if (event instanceof MEBoostCleanAllFinishEvent) {
            onBoostCleanAll((MEBoostCleanAllFinishEvent) event);
        } else if (event instanceof MEAppStandByEvent) {
            // Only apps really put to standby change the boost row. Memory use is then read
            // straight from the system, not taken from the event.
            if (((MEAppStandByEvent) event).getBoostType() == STANDBY_BOOSTED) {
                showBoostCleaned(ProcessInfoHelper.getUsedMemoryPercentage());
            }
        }
    }

    /**
     * The combined progress reaches 100 only after both the junk and the boost engine have sent
     * their final result, so 100 ends the scan (or the clean).
     */
    private void onProgress(MEProgressEvent event) {
        int progress = event.getProgress();
        // Scan progress counts only while scanning and clean progress only while cleaning. A late
        // scan event of 100 after the clean has started therefore ends nothing.
        if (!event.isCleaned() && mState == STATE_SCANNING) {
            mProgressTv.setText(getString(R.string.main_scanning, progress));
            if (progress >= 100) {
                onScanFinished();
            }
        } else if (event.isCleaned() && mState == STATE_CLEANING) {
            mProgressTv.setText(getString(R.string.main_cleaning, progress));
            if (progress >= 100) {
                onCleanFinished();
            }
        }
    }

    private void onJunkScan(MEJunkScanEvent event) {
        long size = event.getJunkSize();
        // The right text shows the running total on every scan event. The row's value, text, goal
        // and the score are set only by the final event.
        mJunkItem.setRightText(Commons.formatSize2(size));
        if (event.isFinished()) {
            mJunkItem.setToScanedValue(size);
            mJunkItem.setLeftContent(size > 0 ? getString(R.string.main_junk_found, Commons.formatSize2(size))
                    : getString(R.string.main_junk_none), false);
            mScore.updateScoreWithJunkScan(event);
            // For example, a junk deduction of 10 against a cap of 40 gives the row a goal of 75.
            mJunkItem.setGoal(rowGoal(mScore.getJunkReduceScore(), MainScanScoreCalculate.MAX_JUNK_REDUCE_SCORE), true);
            updateScore();
        }
    }

    private void onJunkPath(MEJunkPath event) {
        // Paths are shown only while this screen is scanning. A path event that comes after the
        // scan does not overwrite the result text.
        if (mState == STATE_SCANNING && event.isScanning()) {
            mJunkItem.setLeftContent(getString(R.string.main_junk_scanning, event.getPath()), false);
        }
    }

    private void onJunkClean(MEJunkCleanEvent event) {
        long cleaned = event.getCleanedSize();
        mScore.updateScoreWithJunkClean(event);
        mJunkItem.setStat(BaseMainItemLayout.STAT.CLEANED);
        mJunkItem.setLeftContent(getString(R.string.main_junk_cleaned, Commons.formatSize2(cleaned)), false);
        // The scanned size no longer applies once junk is cleaned, so the right text is emptied.
        mJunkItem.getRightTextView(false).setText("");
        mJunkItem.setGoal(rowGoal(mScore.getJunkReduceScore(), MainScanScoreCalculate.MAX_JUNK_REDUCE_SCORE), true);
        // The result page built in showResultPage reads this cleaned size from ResultPageData.
        ResultPageData.getInstance().setJunkResult(cleaned);
        updateScore();
    }

    /**
     * The free percentage drives the storage row and the score; -1 (storage not readable) changes
     * nothing.
     */
    private void onSpace(MESpaceEvent event) {
        int free = event.getPercentage();
        if (free < 0) {
            return;
        }
        mSpacePercent = free;
        mScore.updateScoreWithSpaceScan(event);
        // The row also needs to know whether the clean has finished and whether similar photos
        // were found.
        mStorageItem.updateStatus(free, mState == STATE_CLEANED, event.getSimilarPhotoCount() > 0);
        mStorageItem.setGoal(rowGoal(mScore.getSpaceReduceScore(), MainScanScoreCalculate.MAX_SPACE_REDUCE_SCORE), true);
        updateScore();
        // During the scan the dialog waits for onScanFinished, which calls it itself. Later space
        // events, such as the one after onResume, may show it directly.
        if (mState != STATE_SCANNING) {
            maybeShowSpaceDialog();
        }
    }

    private void onBoostScan(MEBoostScanEvent event) {
        BoostScanWrapper.ScanResultMemeory memory = event.getScanResultMemory();
        mMemoryPercent = memory.mMemoryPercent;
        mCpuTemp = event.getScanResultCPU().mCpuTemp;
        // Read again in onScanFinished to decide whether the boost row gets the ripple.
        mBoostProblem = event.isProblem();
        mScore.updateScoreWithBoostScan(event);

        mBoostIcon.setPercentDirectly(mMemoryPercent, memory.mLevel);
        mBoostItem.setToScanedValue(mMemoryPercent);
        mBoostItem.setLeftContent(getString(R.string.main_boost_result, mMemoryPercent, mCpuTemp), false);
        mBoostItem.setRightText(mMemoryPercent + "%");
        mBoostItem.setGoal(rowGoal(mScore.getBoostReduceScore(), MainScanScoreCalculate.MAX_BOOST_REDUCE_SCORE), true);
        updateScore();
    }

    private void onBoostClean(MEBoostCleanEvent event) {
        // The event's size is a memory percentage for MEMORY and a CPU temperature for CPU. Only
        // the memory case updates the gauge and the right text.
        if (event.getType() == BoostScanWrapper.SCAN_TYPE.MEMORY) {
            mMemoryPercent = event.getSize();
            mBoostIcon.setPercentDirectly(mMemoryPercent, ColorGradual.BG_LEVEL_PERFECT_BLUE);
            mBoostItem.setRightText(mMemoryPercent + "%");
        } else if (event.getType() == BoostScanWrapper.SCAN_TYPE.CPU) {
            mCpuTemp = event.getSize();
        }
    }

    private void onBoostCleanAll(MEBoostCleanAllFinishEvent event) {
        mScore.updateScoreWithBoostClean(event);
        ResultPageData.getInstance().setBoostResult(BoostCleanResult.getInstance());
        // Marks the row cleaned and gives it a goal of 100, whatever memory deduction the score
        // still holds.
        showBoostCleaned(event.getCurrentMemoryPercentage());
        updateScore();
    }

    private void showBoostCleaned(int memoryPercent) {
        mMemoryPercent = memoryPercent;
        // Once the row is cleaned it no longer counts as a problem.
        mBoostProblem = false;
        mBoostItem.setStat(BaseMainItemLayout.STAT.CLEANED);
        mBoostIcon.setPercentDirectly(memoryPercent, ColorGradual.BG_LEVEL_PERFECT_BLUE);
        mBoostItem.setLeftContent(getString(R.string.main_boost_cleaned, memoryPercent), false);
        mBoostItem.setRightText(memoryPercent + "%");
        mBoostItem.setGoal(100, true);
    }

    private void onScanFinished() {
        mState = STATE_SCANNED;
        // Integer division truncates, so 7,900 ms becomes 7 seconds.
        int seconds = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
        CMLogWrapper.mainEngineLog("main scan finished score=" + mScore.getCurrentScore());
        mProgressTv.setText(R.string.main_scan_done);
        // The button stays disabled until this point. onCleanClick's state check is a second
        // guard.
        mCleanBtn.setEnabled(true);

        mCleanReport.onScanFinished(mScore);
        mCleanReport.scancompleted(true);
        mCleanReport.scantime(seconds);
        mCleanReport.sspace(mSpacePercent);

        // A ripple round the icon marks the rows that the clean will act on.
        if (mEngine.getCurrentScanSize() > 0) {
            mJunkItem.startLeftIconGradientAnimation();
        }
        if (mBoostProblem) {
            mBoostItem.startLeftIconGradientAnimation();
        }
        // The first moment the low-storage dialog can appear, because onSpace holds it back while
        // scanning.
        maybeShowSpaceDialog();
    }

    private void onCleanClick() {
        // Taps before the scan finishes or after the clean has started do nothing, so a clean can
        // start only once per screen.
        if (mState != STATE_SCANNED) {
            return;
        }
        FBInfocClient.getInst().logEvent(FBInfocClient.EVENT_CLICK_MAIN_ONETAP);
        reportClick(CLICK_CLEAN);
        mState = STATE_CLEANING;
        mCleanStartTime = System.currentTimeMillis();
        mCleanBtn.setEnabled(false);
        mProgressTv.setText(getString(R.string.main_cleaning, 0));
        mJunkItem.setStat(BaseMainItemLayout.STAT.CLEANING);
        mBoostItem.setStat(BaseMainItemLayout.STAT.CLEANING);
        // Deleting files and stopping apps stay off the UI thread.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // The clean's results come back as events, and clean progress of 100 then leads to
                // onCleanFinished.
                mEngine.clean();
            }
        });
    }

    /**
     * Reports the clean, then the cover circle grows over the screen and the result with the
     * cleaned size slides in under the fireworks.
     */
    private void onCleanFinished() {
        mState = STATE_CLEANED;
        int score = mScore.getCurrentScore();
        // The engine's total for the clean, shown in the result text and then in the result page.
        long cleaned = mEngine.getCurrentCleanedSize();
        CMLogWrapper.mainEngineLog("main clean finished cleaned=" + cleaned + " score=" + score);

        mCleanReport.escore(score);
        mCleanReport.espace(mSpacePercent);
        mCleanReport.cleantime((int) ((System.currentTimeMillis() - mCleanStartTime) / 1000));
        mCleanReport.isfirst(LocalStorage.getInstance().isFirstClean());
        mCleanReport.cleancompleted(CLEAN_DONE);
        mCleanReport.report();
        // onDestroy checks this and will not send the report a second time.
        mCleanReported = true;

        mProgressTv.setText(R.string.main_scan_done);
        mResultView.setResultText(getString(R.string.main_result_title, Commons.formatSize2(cleaned)),
                getString(R.string.main_result_subtitle, score));
        mCover.setVisibility(View.VISIBLE);
        mCover.startShowCoverAnimation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The animation can end after the user has left, and nothing is shown then.
                if (isFinishing()) {
                    return;
                }
                mResultLayer.setVisibility(View.VISIBLE);
                // The result page is inflated only after the 500 ms slide-in has ended, so the two
                // do not animate over each other.
                mResultView.showWithAnim(500, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showResultPage();
                    }
                });
                mCelebrate.playAnim();
                maybeShowRating();
            }
        });
    }

    /**
     * The main result page over the result: what the clean did, from the result page data that
     * the clean filled, and the cards that lead on.
     */
    private void showResultPage() {
        // A ViewStub can be inflated only once, and afterwards findViewById no longer finds it.
        // This check keeps a second call from reaching it.
        if (isFinishing() || mResultPage != null) {
            return;
        }
        mResultPage = (ResultView) ((ViewStub) findViewById(R.id.main_result_stub)).inflate();
        ResultHelper helper = new ResultHelper();
        ResultPadInfo info = new ResultPadInfo();
        info.mFromPage = ResultPadInfo.FROM_MAIN;
        info.mCleanSizeNew = mEngine.getCurrentCleanedSize();
        info.mTitle = getString(R.string.main_result_title, Commons.formatSize2(info.mCleanSizeNew));
        info.mDescText = getString(R.string.main_result_subtitle, mScore.getCurrentScore());
        info.mButtonText = getString(R.string.boost_result_button);
        // Groups come from ResultPageData, which onJunkClean and onBoostCleanAll filled during
        // this clean.
        info.groups = helper.forMainResult(ResultPageData.getInstance().getMainResult(), this);
        mResultPage.initResult(info);
        mResultPage.setChildClick(new ResultExpandableListAdapter.ChildClick() {
            @Override
            public void onChildClick(BottomItem item) {
                // Each card's posid chooses the screen it opens. A posid not listed here does
                // nothing.
                switch (item.posid) {
                    case RPConfig.MAIN_POSID_FORCE_BOOST:
                        AppStandbyActivity.gotoAppStandbyActivity(NewMainActivity.this,
                                AppStandbyActivity.FROM_MAIN_RESULT_VIEW, false, 0);
                        break;
                    case RPConfig.MAIN_POSID_SLOW:
                        AbnormalDetectionUtils.BoostMainInterface.jumpToAbnormalDetectionActivity(NewMainActivity.this, 0);
                        break;
                    case RPConfig.MAIN_POSID_PROCESS:
                        BoostMainActivity.intentTo(NewMainActivity.this, BOOST_FROM_MAIN, 0, false);
                        break;
                    case RPConfig.MAIN_POSID_COOL:
                        CpuNormalActivity.goToCpuNormalActivity(NewMainActivity.this, 7);
                        break;
                    case RPConfig.MAIN_POSID_JUNK:
                        startActivity(getJunkIntent(false));
                        break;
                }
            }
        });
        mResultPage.setBottomButtonOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done: the rows again, in their cleaned state.
                mResultPage.setVisibility(View.GONE);
                mResultLayer.setVisibility(View.GONE);
                mCover.setVisibility(View.GONE);
            }
        });
        // The view is detached again in onDestroy.
        mResultPage.attach();
    }

    private void updateScore() {
        int score = mScore.getCurrentScore();
        mScoreTv.setText(String.valueOf(score));
        // The background animates toward the score, and the clean button's text colour follows it
        // through the colour listener.
        mColorBack.setGoal(score, true);
    }

    /** A row's own goal: 100 without deductions, 0 at its category's cap. */
    private static int rowGoal(int reduce, int max) {
        // Integer maths: a deduction of 7 against a cap of 40 gives 700 / 40 = 17, so the goal is
        // 83.
        return 100 - reduce * 100 / max;
    }

    /**
     * The junk screen takes the storage and memory use this screen measured, so it can decide on
     * its system-space alert without measuring again.
     */
    private Intent getJunkIntent(boolean systemInsufficient) {
        Intent intent = JunkManagerActivity.getLauncherIntent(this, true, (byte) 0);
        // The junk screen is given storage used, not free: 12% free is sent as 88. When storage is
        // unknown the extra is left out.
        if (mSpacePercent >= 0) {
            intent.putExtra(JunkManagerActivity.SYSTEM_PERCENT, 100 - mSpacePercent);
        }
        intent.putExtra(JunkManagerActivity.UMP, mMemoryPercent);
        intent.putExtra(JunkManagerActivity.SYSTEM_INSUFFICIENT, systemInsufficient);
        return intent;
    }

    private void maybeShowSpaceDialog() {
        // Shown only with a known free percentage of at most 5: 5% qualifies, 6% does not.
        if (mSpacePercent < 0 || mSpacePercent > SPACE_DIALOG_FREE_PERCENT || isFinishing()) {
            return;
        }
        final UIConfigManager cfg = UIConfigManager.getInstanse(this);
        long now = System.currentTimeMillis();
        // A dialog shown at time t blocks any other until t + 86,400,000 ms.
        if (now - cfg.getShowMainSpaceInsufficientTime() < SPACE_DIALOG_INTERVAL) {
            return;
        }
        // The time is stored before the dialog is shown, so a dialog that is dismissed or ignored
        // still uses up the day.
        cfg.setMainShowSpaceInsufficientTime(now);
        new AlertDialog.Builder(this)
                .setTitle(R.string.main_space_dialog_title)
                .setMessage(getString(R.string.main_space_dialog_content, mSpacePercent))
                .setPositiveButton(R.string.main_space_dialog_clean, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each way out reports its own click type. Back or a tap outside the
                        // dialog is reported by the cancel listener.
                        reportSpaceDialog(cmlite_main_dialog.AUTO_TOAST_CLICK_TYPE_SHOW);
                        startActivity(getJunkIntent(true));
                    }
                })
                .setNegativeButton(R.string.main_space_dialog_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportSpaceDialog(cmlite_main_dialog.AUTO_TOAST_CLICK_TYPE_CANCEL);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        reportSpaceDialog(cmlite_main_dialog.AUTO_TOAST_CLICK_TYPE_OTHER_RECT);
                    }
                })
                .show();
    }

    private void reportSpaceDialog(int clickType) {
        cmlite_main_dialog.createForMainSpaceDialog().setKeyClickType(clickType).report();
    }

    /** Asked once per screen after a clean, until the user has rated. */
    private void maybeShowRating() {
        final UIConfigManager cfg = UIConfigManager.getInstanse(this);
        // mRatingAsked lasts for this screen instance only. The stored rated flag, set by the
        // positive button, stops the dialog on every later visit.
        if (mRatingAsked || cfg.getIsRatedUs()) {
            return;
        }
        mRatingAsked = true;
        RatingDialog dialog = new RatingDialog(this);
        dialog.setTitle(getString(R.string.main_rating_title));
        dialog.setContent(getString(R.string.main_rating_content));
        dialog.setPositiveButton(getString(R.string.main_rating_positive), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cfg.setRatedUs();
                // Opens this package's page through a market: link.
                Commons.startActivity(NewMainActivity.this,
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }
        });
        dialog.setNegativeButton(getString(R.string.main_rating_negative), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(FeedBackActivity.getLaunchIntent(NewMainActivity.this));
            }
        });
        dialog.showDialog(this);
    }

    private void showMenu(View anchor) {
        // The popup is built on the first menu tap and reused after that. Later taps toggle it
        // open and shut.
        if (mMenu == null) {
            View menuView = LayoutInflater.from(this).inflate(R.layout.main_menu_layout, null);
            mMenu = new CmPopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            menuView.findViewById(R.id.main_menu_process).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMenu.dismiss();
                    ProcessManagerActivity.startProcessManagerActivity(NewMainActivity.this,
                            ProcManagerInfoc.TASK_REPORT_FROM_MAIN, false);
                }
            });
            menuView.findViewById(R.id.main_menu_help).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMenu.dismiss();
                    LocalWebActivity.launchActivity(NewMainActivity.this, LocalWebActivity.FOR_HELP, true);
                }
            });
            menuView.findViewById(R.id.main_menu_feedback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMenu.dismiss();
                    startActivity(FeedBackActivity.getLaunchIntent(NewMainActivity.this));
                }
            });
        }
        if (mMenu.isShowing()) {
            mMenu.dismiss();
        } else {
            mMenu.showAsDropDown(anchor);
        }
    }

    private void reportClick(int type) {
        cmlite_main_click click = new cmlite_main_click();
        click.type1(type);
        // scancompleted is true from the moment the scan finishes, including while cleaning.
        click.scancompleted(mState != STATE_SCANNING);
        click.clicktime((int) ((System.currentTimeMillis() - mStartTime) / 1000));
        // isfirst stays true until onDestroy has seen the main screen left for good once.
        click.isfirst(!ServiceConfigManager.getInstanse(this).isFirstMainUIExited());
        click.report();
    }

    /**
     * A main-screen row around any BaseMainIcon; an extra icon can be laid over it (the boost
     * row's memory gauge), while the row keeps colouring its text from the base icon.
     */
    static class MainItemLayout extends BaseMainItemLayout {

        MainItemLayout(Context context, BaseMainIcon icon) {
            super(context);
            // The row keeps the icon it was given as mIcon and adds it as its base icon.
            mIcon = icon;
            addIcon(icon);
            addColorListener();
        }

        /**
         * The overlay fills the row's icon frame. Added after the base icon, it is drawn on top of
         * it.
         */
        void addOverIcon(View view) {
            ((FrameLayout) findViewById(R.id.icon)).addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        void setRightText(String text) {
            // Right-hand text is always set through setRightContent with false as the second
            // argument.
            setRightContent(text, false);
        }
    }
}
