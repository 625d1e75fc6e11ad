/*
 * Drives the process manager screen. onCreate reads the intent extras, wires the list adapter to a
 * one-section adapter, and updates the header through a data observer. scan loads the running apps
 * asynchronously and hands them, sorted by size, to the adapter, then runs clean at once when auto
 * clean was asked for. clean stops the models the adapter returns, records the report flags, keeps
 * the other models listed and shows the result view, which onDestroy later detaches. mCleaning
 * makes clean run at most once for each screen.
 */
package com.alterel.ui.process;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alterel.commonactivity.GATrackedBaseActivity;
import com.alterel.common.Commons;
import com.alterel.func.process.ProcessModel;
import com.alterel.model.ProcManagerInfoc;
import com.alterel.ui.resultpage.ResultPadInfo;
import com.alterel.ui.resultpage.lite.ResultHelper;
import com.alterel.ui.resultpage.lite.ResultView;
import com.speed.booster.cn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The process manager: lists the running apps with their memory, the ones to stop checked, and
 * stops the checked ones. Opened from the main menu, the boost screen, the memory notice (256)
 * and the result pages.
 */
public class ProcessManagerActivity extends GATrackedBaseActivity {
    /** Package of the app the screen was opened over; it is left out of the list. */
    public static final String EXTRA_APP_ENTER_FROM = "app_enter_from";
    /**
     * When true, the scan result is cleaned without a tap, once.
     */
    public static final String EXTRA_AUTO_CLEAN = "auto_clean";

    /** Read by ProcessListAdapter. */
    String mAppEnterFrom;
    /**
     * The report record. clean sets its single or multiple flag before reporting it, and the
     * adapter also receives it.
     */
    ProcManagerInfoc mInfoc;

    /**
     * Given to the list adapter when it is created. updateHeader totals its checked rows, and
     * clean copies it to find the rows to keep.
     */
    private final List<ProcessModel> mModels = new ArrayList<ProcessModel>();
    private ProcessListAdapter mAdapter;
    private RunningSectionAdapter mSectionAdapter;
    private TextView mPercentTv;
    private TextView mDescTv;
    private TextView mLoadingTv;
    private Button mCleanBtn;
    private ResultView mResultView;
    private boolean mAutoClean;
    /**
     * Set once in clean and never reset. It blocks later cleans and keeps the clean button
     * disabled.
     */
    private boolean mCleaning = false;

    /**
     * @param from      one of ProcManagerInfoc.TASK_REPORT_FROM_*
     * @param autoClean stop the checked apps as soon as the scan is done
     */
    public static void startProcessManagerActivity(Context context, int from, boolean autoClean) {
        Intent intent = new Intent(context, ProcessManagerActivity.class);
        intent.putExtra(ProcManagerInfoc.TASK_REPORT_FROM_WHERE, from);
        intent.putExtra(EXTRA_AUTO_CLEAN, autoClean);
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opened from outside the app's screens, in a task of its own. */
    public static void launchFromOutSide(Context context, int from) {
        Intent intent = new Intent(context, ProcessManagerActivity.class);
        intent.putExtra(ProcManagerInfoc.TASK_REPORT_FROM_WHERE, from);
        // CLEAR_TOP removes the screens stacked above an instance already in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_manager);
        Intent intent = getIntent();
        mInfoc = new ProcManagerInfoc();
        // Without the extra, the screen counts as opened from the main screen.
        mInfoc.mFrom = intent.getIntExtra(ProcManagerInfoc.TASK_REPORT_FROM_WHERE, ProcManagerInfoc.TASK_REPORT_FROM_MAIN);
        mAppEnterFrom = intent.getStringExtra(EXTRA_APP_ENTER_FROM);
        mAutoClean = intent.getBooleanExtra(EXTRA_AUTO_CLEAN, false);

        mPercentTv = (TextView) findViewById(R.id.process_mem_percent_tv);
        mDescTv = (TextView) findViewById(R.id.process_mem_desc_tv);
        mLoadingTv = (TextView) findViewById(R.id.process_loading_tv);
        mCleanBtn = (Button) findViewById(R.id.process_clean_btn);
        mResultView = (ResultView) findViewById(R.id.process_result_view);

        mAdapter = new ProcessListAdapter(this, mModels);
        mSectionAdapter = new RunningSectionAdapter();
        // Each change of the list data redraws the section list and recounts the header.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                mSectionAdapter.notifyDataSetChanged();
                updateHeader();
            }
        });
        ((ProcessHeaderListView) findViewById(R.id.process_list)).setAdapter(mSectionAdapter);

        findViewById(R.id.process_settings_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProcessManagerActivity.this, ProcessManagerSettingsActivity.class));
            }
        });
        mCleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clean();
            }
        });
        // The header is drawn before the scan, so the memory percent shows while loading.
        updateHeader();
        scan();
    }

    private void scan() {
        mLoadingTv.setVisibility(View.VISIBLE);
        CpuUiUtils.getCurrentRunningApp(this, new CpuUiUtils.AppResultCallback() {
            @Override
            public void result(final List<ProcessModel> runningList) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The scan may end after the screen was closed, so the result is dropped
                        // then.
                        if (isFinishing()) {
                            return;
                        }
                        mAdapter.sortBySize(runningList);
                        mAdapter.setModels(runningList);
                        mLoadingTv.setVisibility(View.GONE);
                        if (mAutoClean) {
                            // Cleared before clean so the auto clean cannot run a second time.
                            mAutoClean = false;
                            clean();
                        }
                    }
                });
            }
        });
    }

    /** Stops the checked apps, keeps the others listed and shows the result page. */
    private void clean() {
        if (mCleaning) {
            return;
        }
        List<ProcessModel> toStop = mAdapter.getAllUnlockedModels(mInfoc);
        // With nothing to stop, mCleaning stays false and the button can still be used later.
        if (toStop.isEmpty()) {
            return;
        }
        mCleaning = true;
        // The freed size is the sum of the stopped models: 40 MB, 25 MB and 10 MB give a 75 MB
        // title.
        long freed = 0;
        for (ProcessModel model : toStop) {
            freed += model.getMemory();
        }
        List<ProcessModel> kept = new ArrayList<ProcessModel>(mModels);
        // removeAll matches models by equals.
        kept.removeAll(toStop);
        CpuUiUtils.clearAllRunningApp(toStop);
        // One stopped app sets the single flag. Two or more set the multiple flag.
        if (toStop.size() > 1) {
            mInfoc.mbHaveMultipleClean = true;
        } else {
            mInfoc.mbHaveSingleClean = true;
        }
        mAdapter.setModels(kept);
        // Reported after the flags are set, so the report includes them.
        mInfoc.reportInfoc();
        showResult(freed);
    }

    private void showResult(long freed) {
        findViewById(R.id.process_list).setVisibility(View.GONE);
        mCleanBtn.setVisibility(View.GONE);
        findViewById(R.id.process_header_layout).setVisibility(View.GONE);
        ResultHelper helper = new ResultHelper();
        ResultPadInfo info = new ResultPadInfo();
        info.mFromPage = ResultPadInfo.FROM_PROCESS_STAND;
        info.mCleanSizeNew = freed;
        info.mTitle = getString(R.string.pm_result_title, Commons.formatSize2(freed));
        // The memory percent is read again after the stop, so it shows the used share at that
        // moment.
        info.mDescText = getString(R.string.pm_result_desc, MemoryInfo.newInstance().getPercent());
        info.mButtonText = getString(R.string.boost_result_button);
        info.groups = helper.forProcessResult(this);
        mResultView.setVisibility(View.VISIBLE);
        mResultView.initResult(info);
        mResultView.setChildClick(helper.getProcessChildClick(this, mResultView));
        mResultView.findViewById(R.id.data_clean_click_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mResultView.attach();
    }

    @Override
    protected void onDestroy() {
        // Visible only after showResult has attached the view, so this detaches only what was
        // attached.
        if (mResultView.getVisibility() == View.VISIBLE) {
            mResultView.dettach();
        }
        super.onDestroy();
    }

    private void updateHeader() {
        // A fresh reading each time, through MemoryInfo.getPercent, which gives 0 to 100.
        mPercentTv.setText(MemoryInfo.newInstance().getPercent() + "%");
        long size = 0;
        int count = 0;
        for (ProcessModel model : mModels) {
            if (model.isChecked()) {
                size += model.getMemory();
                count++;
            }
        }
        mDescTv.setText(getString(R.string.pm_header_desc, Commons.formatSize2(size)));
        // Enabled only with at least one checked row and no clean done.
        mCleanBtn.setEnabled(count > 0 && !mCleaning);
    }

    /** Ticks or unticks the row, as its check box was clicked. */
    public void lockProcess(int position, boolean isUpdate) {
        mAdapter.lockModel(position, isUpdate);
        updateHeader();
    }

    /** For apps whose stop loses messages: asks first, then ticks the row. */
    public void confirmCheckStateAndLockProcess(final int position, final boolean isUpdate) {
        // An out-of-range position gives no model, and nothing is asked.
        ProcessModel model = mAdapter.getItem(position);
        if (model == null) {
            return;
        }
        // Cancel leaves the row as it was. Only OK goes on to lockProcess.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.pm_confirm_stop, model.getTitle()))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        lockProcess(position, isUpdate);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** One section: a header with the count of running apps, then the rows of the list adapter. */
    private class RunningSectionAdapter extends ProcessSectionAdapter {
        @Override
        public int numberOfSections() {
            // One section, so a row index here equals the list adapter's position.
            return 1;
        }

        @Override
        public int numberOfRows(int section) {
            return section == 0 ? mAdapter.getCount() : 0;
        }

        @Override
        public boolean hasSectionHeaderView(int section) {
            return section == 0;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            TextView tv = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(ProcessManagerActivity.this).inflate(R.layout.process_section_header, parent, false));
            // The count is read on each header bind, so it follows the adapter after a clean.
            tv.setText(getString(R.string.pm_section_running, mAdapter.getCount()));
            return tv;
        }

        @Override
        public View getRowView(int section, int row, View convertView, ViewGroup parent) {
            // The list adapter draws the row, using the row index as its position.
            return mAdapter.getView(row, convertView, parent);
        }

        @Override
        public Object getRowItem(int section, int row) {
            return mAdapter.getItem(row);
        }
    }
}
