/*
 * Shows the frequent-start rows and the high-CPU rows in one list, and routes every load and
 * removal as a message to AbnormalNotifyHandler. dataLoading builds new groups on BackgroundThread
 * and hands them over through mLoadedFreq and mLoadedCpu; dataReady swaps them into mFreqGroup and
 * mCpuGroup, which the adapter reads as one list. Stopping or ignoring a row marks it busy, runs
 * the action in the background and sends back either a removal message or a hide-loading message
 * with that row. "Handle all" passes the rows it stopped through mBatchHandled. After each removal
 * the header and button are refreshed, and an empty list leads to showResult.
 */
package com.alterel.process.abnormaldetection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.autostarts.core.FreqStartApp;
import com.alterel.commonactivity.GATrackedBaseActivity;
import com.alterel.func.cache.BitmapLoader;
import com.alterel.func.cache.LabelNameUtil;
import com.alterel.func.process.CpuAbnormalTotalModel;
import com.alterel.process.abnormaldetection.rankinglist.AbnormalRankingActivity;
import com.alterel.ui.process.CpuResultPageUtils;
import com.alterel.ui.process.CpuUiUtils;
import com.alterel.ui.resultpage.ResultPadInfo;
import com.alterel.ui.resultpage.lite.ResultHelper;
import com.alterel.ui.resultpage.lite.ResultView;
import com.alterel.util.PackageUtil;
import com.alterel.watcher.BackgroundThread;
import com.speed.booster.cn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The abnormal apps: those starting too often and those using too much CPU. Each can be stopped
 * or ignored (for the ignore period), or all stopped at once; when none is left the result page
 * is shown. Opened from the abnormal notice, the boost screen and the result pages.
 */
public class AbnormalNotifyActivity extends GATrackedBaseActivity {
    /**
     * Key under which getIntent stores one of the FROM_ constants below.
     */
    public static final String EXTRA_FROM = "extra_from";
    /**
     * Read in onCreate with a default of true, so the header is shown unless a caller passes
     * false.
     */
    public static final String EXTRA_SHOW_HEADER = "extra_show_header";
    public static final int FROM_BOOST = 0;
    public static final int FROM_NOTIFY_CPU = 1;
    public static final int FROM_NOTIFY_FREQSTART = 2;

    /** Read by AbnormalNotifyHandler. */
    BaseAdapter mAdapter;
    /**
     * The CPU row whose detail dialog is open, and that dialog's text view. Both are set in
     * showCPUDialog and cleared when the dialog is dismissed, so they are non-null only while it
     * is shown.
     */
    CpuAbnormalTotalModel mDialogCPUApp;
    TextView mDialogCPUTimeTv;

    /**
     * Loads and removals are sent to this handler as messages, and onDestroy clears its queue.
     */
    private final AbnormalNotifyHandler mHandler = new AbnormalNotifyHandler(this);
    /**
     * The current rows. dataReady replaces both groups whole, the removal methods shrink them, and
     * the adapter reads both.
     */
    private AbnormalFreqstartGroup mFreqGroup = new AbnormalFreqstartGroup();
    private AbnormalCPUGroup mCpuGroup = new AbnormalCPUGroup();
    /** Filled on the background thread, taken over by dataReady. */
    private volatile AbnormalFreqstartGroup mLoadedFreq;
    private volatile AbnormalCPUGroup mLoadedCpu;
    /** Rows stopped by "Handle all", filled on the background thread. */
    private volatile List<Object> mBatchHandled;
    /**
     * Set once any row is actually stopped, not ignored. showResult shows the result page only
     * when this is true.
     */
    private boolean mHandledAny = false;
    /**
     * Set when a stopped row was a frequent starter, and passed to the result page helper.
     */
    private boolean mHandledFreqstart = false;
    private TextView mHeaderTv;
    private TextView mLoadingTv;
    private Button mHandleBtn;
    private ResultView mResultView;

    /**
     * Turns each real package removal into a MSG_DATA_REMOVE_UNINSTALL message that carries the
     * package name.
     */
    private final BroadcastReceiver mRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An app update sends the removal with EXTRA_REPLACING set to true, so those
            // broadcasts are skipped and only a real uninstall removes rows. For a package: URI,
            // the scheme-specific part is the package name.
            if (intent.getData() != null && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                mHandler.obtainMessage(AbnormalNotifyHandler.MSG_DATA_REMOVE_UNINSTALL,
                        intent.getData().getSchemeSpecificPart()).sendToTarget();
            }
        }
    };

    /**
     * Builds the explicit intent with the source id; start adds the task flag when it is needed.
     */
    public static Intent getIntent(Context context, int from) {
        Intent intent = new Intent(context, AbnormalNotifyActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        return intent;
    }

    public static void start(Context context, int from) {
        Intent intent = getIntent(context, from);
        // A context that is not an activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abnormal_notify);
        mHeaderTv = (TextView) findViewById(R.id.abnormal_header_tv);
        mLoadingTv = (TextView) findViewById(R.id.abnormal_loading_tv);
        mHandleBtn = (Button) findViewById(R.id.abnormal_handle_btn);
        mResultView = (ResultView) findViewById(R.id.abnormal_result_view);
        mHeaderTv.setVisibility(getIntent().getBooleanExtra(EXTRA_SHOW_HEADER, true) ? View.VISIBLE : View.GONE);
        mAdapter = new AbnormalAdapter();
        ListView list = (ListView) findViewById(R.id.abnormal_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = mAdapter.getItem(position);
                // Only CPU rows open a detail dialog; frequent-start rows react only to their stop
                // and ignore buttons.
                if (item instanceof AbnormalCPUWrapper) {
                    showCPUDialog((AbnormalCPUWrapper) item);
                }
            }
        });
        mHandleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAll();
            }
        });
        findViewById(R.id.abnormal_ranking_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AbnormalRankingActivity.start(AbnormalNotifyActivity.this);
            }
        });
        // Registered here and unregistered in onDestroy. The package data scheme is needed for
        // ACTION_PACKAGE_REMOVED broadcasts to match the filter.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(mRemovedReceiver, filter);
        // The notice is read once the screen is open.
        AbnormalNotificationManager.NotifyUtils.cancelAbnormalNotification();
        // Queued in this order so the loading view is shown before the background load is started.
        mHandler.sendEmptyMessage(AbnormalNotifyHandler.MSG_LOADING_SHOW);
        mHandler.sendEmptyMessage(AbnormalNotifyHandler.MSG_DATA_LOADING);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mRemovedReceiver);
        // Drops queued messages so that none of them is handled after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    void showLoading() {
        mLoadingTv.setVisibility(View.VISIBLE);
        // Keeping the button disabled while a load or batch runs stops Handle all from starting
        // again before its result arrives.
        mHandleBtn.setEnabled(false);
    }

    void hideLoading() {
        mLoadingTv.setVisibility(View.GONE);
        // The button is enabled only while at least one row remains. For example, 0 frequent-start
        // rows and 2 CPU rows give 2 > 0, so it is enabled.
        mHandleBtn.setEnabled(mFreqGroup.size() + mCpuGroup.size() > 0);
    }

    /** Ends the busy state of one row. */
    void hideLoading(Object obj) {
        // Clears the flag that handleRow set. A row of any other type is left as it is, but the
        // list is still redrawn.
        if (obj instanceof AbnormalCPUWrapper) {
            ((AbnormalCPUWrapper) obj).isLoading = false;
        } else if (obj instanceof AbnormalFreqstartWrapper) {
            ((AbnormalFreqstartWrapper) obj).isLoading = false;
        }
        mAdapter.notifyDataSetChanged();
    }

    /** Loads both lists off the main thread, then sends MSG_DATA_READY. */
    void dataLoading() {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // The new groups are built locally and published only once complete, so the
                // adapter never sees a half-filled list. A null source list leaves its group
                // empty.
                AbnormalFreqstartGroup freq = new AbnormalFreqstartGroup();
                List<FreqStartApp> apps = AbnormalDetectionDataManager.getInstance().getFreqstartList(true);
                if (apps != null) {
                    for (FreqStartApp app : apps) {
                        AbnormalFreqstartWrapper w = new AbnormalFreqstartWrapper(app);
                        // Labels are looked up here, off the main thread, and kept on the wrapper
                        // for getView to use.
                        w.appName = LabelNameUtil.getInstance().getLabelNameOut(app.pkgName, null);
                        freq.mList.add(w);
                    }
                }
                AbnormalCPUGroup cpu = new AbnormalCPUGroup();
                List<CpuAbnormalTotalModel> models = AbnormalDetectionUtils.BoostMainInterface.getAbnormalCPUList();
                if (models != null) {
                    for (CpuAbnormalTotalModel model : models) {
                        AbnormalCPUWrapper w = new AbnormalCPUWrapper(model);
                        w.appName = LabelNameUtil.getInstance().getLabelNameOut(model.getAbnoramlApp().pkgName, null);
                        cpu.mList.add(w);
                    }
                }
                // Written before the message is sent. The fields are volatile, so dataReady reads
                // the finished groups.
                mLoadedFreq = freq;
                mLoadedCpu = cpu;
                mHandler.sendEmptyMessage(AbnormalNotifyHandler.MSG_DATA_READY);
            }
        });
    }

    void dataReady() {
        // If no load has finished yet, the current groups are kept and only the views are
        // refreshed.
        if (mLoadedFreq != null) {
            mFreqGroup = mLoadedFreq;
            mCpuGroup = mLoadedCpu;
        }
        mAdapter.notifyDataSetChanged();
        hideLoading();
        updateHeader();
        // Removing the message first keeps a second dataReady from queuing a second one-second
        // CPU-time refresh.
        mHandler.removeMessages(AbnormalNotifyHandler.MSG_UPDATE_CPU_TIME);
        mHandler.sendEmptyMessageDelayed(AbnormalNotifyHandler.MSG_UPDATE_CPU_TIME, 1000);
        // An empty first load reaches showResult with mHandledAny false, which only sets the
        // "none" header.
        if (mFreqGroup.size() + mCpuGroup.size() == 0) {
            showResult();
        }
    }

    /** A row that was stopped. */
    void dataRemove(Object obj) {
        // Only stops come through here, so this records that the result page should be shown.
        // Ignores go through dataRemoveIgnore instead.
        mHandledAny = true;
        if (obj instanceof AbnormalFreqstartWrapper) {
            mHandledFreqstart = true;
        }
        removeRow(obj);
    }

    /** The rows stopped by "Handle all". */
    void dataRemoveBatch() {
        // Taken and cleared at once, so a repeated message cannot apply the same rows twice; null
        // means there is nothing to apply.
        List<Object> handled = mBatchHandled;
        mBatchHandled = null;
        if (handled != null) {
            for (Object obj : handled) {
                // Rows whose stop failed are not in the list and stay shown. Each handled row is
                // removed from whichever group holds it.
                mHandledAny = true;
                mHandledFreqstart |= obj instanceof AbnormalFreqstartWrapper;
                mFreqGroup.remove(obj);
                mCpuGroup.remove(obj);
            }
        }
        mAdapter.notifyDataSetChanged();
        updateHeader();
        // Ends the busy state set by handleAll; the button is re-enabled only if rows remain.
        hideLoading();
        if (mFreqGroup.size() + mCpuGroup.size() == 0) {
            showResult();
        }
    }

    /** The package of the row (its name) was uninstalled. */
    void dataRemoveUninstall(Object obj) {
        // obj is the package name sent by the receiver. At most one frequent-start row and one CPU
        // row with that name are removed, and removing an uninstalled app does not count as
        // handled.
        for (int i = 0; i < mFreqGroup.size(); i++) {
            if (mFreqGroup.get(i).mRef.pkgName.equals(obj)) {
                removeRow(mFreqGroup.get(i));
                break;
            }
        }
        for (int i = 0; i < mCpuGroup.size(); i++) {
            if (mCpuGroup.get(i).mRef.getAbnoramlApp().pkgName.equals(obj)) {
                removeRow(mCpuGroup.get(i));
                return;
            }
        }
    }

    /** A row the user chose to ignore. */
    void dataRemoveIgnore(Object obj) {
        // An ignore does not set mHandledAny, so if ignores alone empty the list, showResult only
        // shows the "none" header.
        removeRow(obj);
    }

    private void removeRow(Object obj) {
        // The row is tried against both groups instead of checking its type first.
        mFreqGroup.remove(obj);
        mCpuGroup.remove(obj);
        mAdapter.notifyDataSetChanged();
        updateHeader();
        hideLoading();
        // Shows the result once the last row is gone.
        if (mFreqGroup.size() + mCpuGroup.size() == 0) {
            showResult();
        }
    }

    private void updateHeader() {
        int count = mFreqGroup.size() + mCpuGroup.size();
        // count fills the placeholder in abnormal_header_count; a count of 0 switches to the
        // "none" text.
        mHeaderTv.setText(count > 0 ? getString(R.string.abnormal_header_count, count)
                : getString(R.string.abnormal_header_none));
    }

    private void handleRow(final Object row, final boolean ignore) {
        // Any row that is not a CPU row is treated as a frequent-start row. The busy flag disables
        // this row's buttons in getView until the reply arrives.
        if (row instanceof AbnormalCPUWrapper) {
            ((AbnormalCPUWrapper) row).isLoading = true;
        } else {
            ((AbnormalFreqstartWrapper) row).isLoading = true;
        }
        mAdapter.notifyDataSetChanged();
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                boolean done;
                if (row instanceof AbnormalCPUWrapper) {
                    AbnormalCPUWrapper w = (AbnormalCPUWrapper) row;
                    done = ignore ? AbnormalDetectionUtils.HandleHelper.ignoreCPU(w.mRef)
                            : AbnormalDetectionUtils.HandleHelper.handleCPU(w.mRef);
                } else {
                    AbnormalFreqstartWrapper w = (AbnormalFreqstartWrapper) row;
                    done = ignore ? AbnormalDetectionUtils.HandleHelper.ignoreFreqstart(w.mRef)
                            : AbnormalDetectionUtils.HandleHelper.handleFreqstart(w.mRef);
                }
                // On failure the row stays and only its busy flag is cleared. On success the row
                // is removed through the ignore path or the stop path, so only stops count as
                // handled.
                int what = !done ? AbnormalNotifyHandler.MSG_HIDE_ITEM_LOADING
                        : ignore ? AbnormalNotifyHandler.MSG_DATA_REMOVE_IGNORE : AbnormalNotifyHandler.MSG_DATA_REMOVE;
                mHandler.obtainMessage(what, row).sendToTarget();
            }
        });
    }

    private void handleAll() {
        showLoading();
        // Both groups are taken on this thread before posting, and the background loop iterates
        // these results rather than mFreqGroup and mCpuGroup.
        final AbnormalFreqstartGroup freq = mFreqGroup.filter(false);
        final AbnormalCPUGroup cpu = mCpuGroup.filter(false);
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // The stops run one after another, and only the rows whose stop returned true are
                // collected for dataRemoveBatch.
                List<Object> handled = new ArrayList<Object>();
                for (int i = 0; i < freq.size(); i++) {
                    if (AbnormalDetectionUtils.HandleHelper.handleFreqstart(freq.get(i).mRef)) {
                        handled.add(freq.get(i));
                    }
                }
                for (int i = 0; i < cpu.size(); i++) {
                    if (AbnormalDetectionUtils.HandleHelper.handleCPU(cpu.get(i).mRef)) {
                        handled.add(cpu.get(i));
                    }
                }
                // Published before the message is sent, in the same way as the load results.
                mBatchHandled = handled;
                mHandler.sendEmptyMessage(AbnormalNotifyHandler.MSG_DATA_REMOVE_BATCH);
            }
        });
    }

    private void showCPUDialog(AbnormalCPUWrapper wrapper) {
        mDialogCPUApp = wrapper.mRef;
        mDialogCPUTimeTv = new TextView(this);
        // Converts 16 dp to pixels; at a density of 2.0 this gives 32.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        mDialogCPUTimeTv.setPadding(pad, pad, pad, pad);
        // Fills the text view with the app's CPU-time description.
        AbnormalDetectionUtils.DescHelper.getCPUTimeDesc(this, mDialogCPUTimeTv, mDialogCPUApp);
        new AlertDialog.Builder(this)
                .setTitle(wrapper.appName)
                .setView(mDialogCPUTimeTv)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(android.content.DialogInterface dialog) {
                        mDialogCPUApp = null;
                        mDialogCPUTimeTv = null;
                    }
                })
                .show();
        // Queued one second after the dialog opens. The dialog fields the handler can read are
        // cleared when the dialog is dismissed.
        mHandler.sendEmptyMessageDelayed(AbnormalNotifyHandler.MSG_UPDATE_CPU_TIME_DLG, 1000);
    }

    private void showResult() {
        // Reached when nothing was stopped: the first load was empty, or every row was ignored or
        // uninstalled. In that case the list stays and only the header changes.
        if (!mHandledAny) {
            mHeaderTv.setText(R.string.abnormal_header_none);
            return;
        }
        // Hides the list and the button and fills the result view in their place.
        findViewById(R.id.abnormal_list).setVisibility(View.GONE);
        mHandleBtn.setVisibility(View.GONE);
        AbnormalDetetionCpuRecommend recommend = new AbnormalDetetionCpuRecommend(this);
        float[] temp = CpuUiUtils.getCpuTemperature(true);
        ResultHelper helper = new ResultHelper();
        ResultPadInfo info = new ResultPadInfo();
        info.mFromPage = ResultPadInfo.FROM_ABNORMAL_DETECTION;
        info.mTitle = getString(R.string.abnormal_result_title);
        info.mButtonText = getString(R.string.boost_result_button);
        // Builds the result groups from the second element of the temperature array and from
        // whether a frequent starter was stopped.
        info.groups = helper.forAbnormalDetectionResult(new CpuResultPageUtils(0, temp[1]), mHandledFreqstart, recommend);
        mResultView.setVisibility(View.VISIBLE);
        mResultView.initResult(info);
        // The result page's button closes this screen.
        mResultView.findViewById(R.id.data_clean_click_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** Frequent starters first, then the CPU apps. */
    private class AbnormalAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mFreqGroup.size() + mCpuGroup.size();
        }

        @Override
        public Object getItem(int position) {
            // Frequent-start rows take the first positions. For example, with 3 of them and 2 CPU
            // rows, position 4 maps to CPU index 4 - 3 = 1.
            return position < mFreqGroup.size() ? mFreqGroup.get(position)
                    : mCpuGroup.get(position - mFreqGroup.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so every view and listener below is set again on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(AbnormalNotifyActivity.this)
                        .inflate(R.layout.abnormal_notify_list_item, parent, false);
            }
            final Object item = getItem(position);
            String pkgName;
            String name;
            String desc;
            boolean loading;
            if (item instanceof AbnormalFreqstartWrapper) {
                AbnormalFreqstartWrapper w = (AbnormalFreqstartWrapper) item;
                pkgName = w.mRef.pkgName;
                name = w.appName;
                // The start count here, and the CPU share below, are wrapped in a red tag and
                // rendered with Html.fromHtml.
                desc = getString(R.string.abnormal_item_freqstart_desc,
                        AbnormalDetectionUtils.DescHelper.wrapHtmlRedColorTag(String.valueOf(w.mRef.newCount)));
                loading = w.isLoading;
            } else {
                AbnormalCPUWrapper w = (AbnormalCPUWrapper) item;
                pkgName = w.mRef.getAbnoramlApp().pkgName;
                name = w.appName;
                desc = getString(R.string.abnormal_item_cpu_desc,
                        AbnormalDetectionUtils.DescHelper.wrapHtmlRedColorTag(w.mRef.getAbnoramlApp().cpuUsage + "%"));
                loading = w.isLoading;
            }
            BitmapLoader.getInstance().loadDrawable((ImageView) convertView.findViewById(R.id.abnormal_item_icon),
                    pkgName, BitmapLoader.TaskType.INSTALLED_APK);
            ((TextView) convertView.findViewById(R.id.abnormal_item_name)).setText(name);
            ((TextView) convertView.findViewById(R.id.abnormal_item_desc)).setText(Html.fromHtml(desc));
            // A busy row shows its spinner, and both of its buttons stay disabled until
            // handleRow's reply arrives.
            convertView.findViewById(R.id.abnormal_item_loading).setVisibility(loading ? View.VISIBLE : View.GONE);
            View stop = convertView.findViewById(R.id.abnormal_item_stop);
            View ignore = convertView.findViewById(R.id.abnormal_item_ignore);
            stop.setEnabled(!loading);
            ignore.setEnabled(!loading);
            // The listeners capture this bind's item, so a recycled view acts on the row it now
            // shows.
            stop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleRow(item, false);
                }
            });
            ignore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleRow(item, true);
                }
            });
            // A system app cannot be stopped from here; it is only ignored.
            stop.setVisibility(PackageUtil.isSystemApp(pkgName) ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
