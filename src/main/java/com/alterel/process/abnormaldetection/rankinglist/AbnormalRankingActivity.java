/*
 * Loads the self-start ranking off the main thread and shows it in a pinned-header expandable
 * list, with clicks routed through AbnormalRankingHandler messages. onDataLoad builds and sorts
 * the rows in the background and publishes them through mLoaded; onDataReady then adds them to the
 * adapter. A clicked row is stopped directly when root is available. Otherwise mPending remembers
 * the row and onResume rechecks it after the user returns from the system's app page. updateStatus
 * sets each row's status from whether the package is still installed and whether it is stopped.
 */
package com.alterel.process.abnormaldetection.rankinglist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alterel.autostarts.core.FreqStartDatabase;
import com.alterel.common.Commons;
import com.alterel.commonactivity.GATrackedBaseActivity;
import com.alterel.dao.DetectAppOpenClient;
import com.alterel.process.abnormaldetection.AbnormalDetectionDataManager;
import com.alterel.util.PackageUtil;
import com.alterel.watcher.BackgroundThread;
import com.alterel.ui.widget.PinnedHeaderExpandableListView;
import com.ixvatra.security.malware.SuExec;
import com.speed.booster.cn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ranking of the apps that started themselves most often in the statistics period. Tapping
 * an app stops it: directly with root, else on the system's app page, and the row then shows
 * whether it was stopped or uninstalled.
 */
public class AbnormalRankingActivity extends GATrackedBaseActivity {
    private final AbnormalRankingHandler mHandler = new AbnormalRankingHandler(this);
    private AbnormalRankingAdapter mAdapter;
    private PinnedHeaderExpandableListView mListView;
    private View mLoadingView;
    /**
     * Written by the background load before MSG_DATA_READY is sent; volatile so onDataReady reads
     * the finished list.
     */
    private volatile List<IAbnormalRankingData> mLoaded;
    /** The row sent to the system's app page, checked again on return. */
    private IAbnormalRankingData mPending;

    public static void start(Context context) {
        Intent intent = new Intent(context, AbnormalRankingActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abnormal_ranking);
        mLoadingView = findViewById(R.id.abnormal_ranking_loading_tv);
        mListView = (PinnedHeaderExpandableListView) findViewById(R.id.abnormal_ranking_list);
        mAdapter = new AbnormalRankingAdapter(this);
        // Root is checked once here for the adapter's display; onDataHandle checks it again on
        // each click.
        mAdapter.setRootSurface(SuExec.getInstance().checkRoot());
        mAdapter.setCallback(new AbnormalRankingAdapter.ICallback() {
            @Override
            public void onItemClick(IAbnormalRankingData data) {
                mHandler.obtainMessage(AbnormalRankingHandler.MSG_DATA_HANDLE, data).sendToTarget();
            }
        });
        mListView.setPinnedHeaderView(AbnormalRankingAdapter.Utils.createPinnedHeaderView(this));
        mListView.setAdapter(mAdapter);
        // Queued before the load so the loading view is visible first.
        mHandler.obtainMessage(AbnormalRankingHandler.MSG_LOADING_LAYOUT, Boolean.TRUE).sendToTarget();
        mHandler.sendEmptyMessage(AbnormalRankingHandler.MSG_DATA_LOAD);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from the system's app page, the row is rechecked once and then forgotten, so
        // later resumes leave it alone.
        if (mPending != null) {
            updateStatus(mPending);
            mPending = null;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mAdapter.detach();
        super.onDestroy();
    }

    void loadingLayout(Boolean show) {
        mLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Reads the ranking off the main thread, then sends MSG_DATA_READY. */
    void onDataLoad() {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                List<IAbnormalRankingData> list = new ArrayList<IAbnormalRankingData>();
                List<FreqStartDatabase.FreqStartRecord> records = AbnormalDetectionDataManager
                        .getTopAbnormalRankingList(AbnormalDetectionDataManager.queryAbnormalRankingList());
                if (records != null) {
                    for (FreqStartDatabase.FreqStartRecord record : records) {
                        AbnormalRankingDataImpl data = new AbnormalRankingDataImpl(record);
                        // The last-launch value for the package is stored as the row's unused
                        // days.
                        data.setUnusedDays(DetectAppOpenClient.getLastLauchedTime(record.pkgName));
                        list.add(data);
                    }
                }
                // Sorted by the rows' own natural ordering before being published.
                Collections.sort(list);
                mLoaded = list;
                mHandler.sendEmptyMessage(AbnormalRankingHandler.MSG_DATA_READY);
            }
        });
    }

    void onDataReady() {
        List<IAbnormalRankingData> list = mLoaded;
        // A null or empty result adds nothing and leaves the list hidden, but the loading view is
        // hidden in every case.
        if (list != null && !list.isEmpty()) {
            mAdapter.addGroup(list);
            mAdapter.notifyDataSetChanged();
            mAdapter.expandAll(mListView);
        }
        loadingLayout(false);
        mListView.setVisibility(list == null || list.isEmpty() ? View.GONE : View.VISIBLE);
    }

    void onDataHandle(IAbnormalRankingData data) {
        // An uninstalled row has nothing left to stop, so clicks on it do nothing.
        if (data == null || data.getStatus() == IAbnormalRankingData.Status.HANDLED_UNINSTALL) {
            return;
        }
        boolean root = SuExec.getInstance().checkRoot();
        if (root) {
            // With root, the stop happens in place and the row is updated at once. Without root,
            // the outcome is known only after the user comes back, in onResume.
            data.handle(true);
            updateStatus(data);
            mAdapter.notifyDataSetChanged();
        } else {
            mPending = data;
            Commons.ShowAppSystemDetail(this, data.getPkgName());
        }
    }

    private static void updateStatus(IAbnormalRankingData data) {
        // A missing package is marked HANDLED_UNINSTALL even if it had been stopped before,
        // because this check comes first.
        if (!PackageUtil.isPkgInstalled(data.getPkgName())) {
            data.setStatus(IAbnormalRankingData.Status.HANDLED_UNINSTALL);
        } else if (data.isHandled(false)) {
            data.setStatus(IAbnormalRankingData.Status.HANDLED_STOPPKG);
        } else {
            data.setStatus(IAbnormalRankingData.Status.UNHANDLED);
        }
    }
}
