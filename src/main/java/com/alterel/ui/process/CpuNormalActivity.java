/*
 * Drives the CPU cooler screen. onCreate reads the temperature and starts an asynchronous CPU
 * check. Its result comes back through runOnUiThread to showCheck, which builds mModels and fills
 * either the flat recent-apps list or the grouped list. Pressing the button calls coolDown, which
 * stops every model, estimates the cooling from mTemp and stores the clean time and temperature in
 * the config. Then showResult swaps the lists for the result view, which is later detached in
 * onDestroy. mModels, mTemp, mTempHigh and mCheckType are shared by these steps and must be set in
 * this order.
 */
package com.alterel.ui.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.commonactivity.GATrackedBaseActivity;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.process.ProcessUtils;
import com.alterel.synipc.IProcessCpuManager;
import com.alterel.synipc.ServiceManager;
import com.alterel.ui.resultpage.ResultPadInfo;
import com.alterel.ui.resultpage.lite.ResultHelper;
import com.alterel.ui.resultpage.lite.ResultView;
import com.alterel.ui.widget.PinnedHeaderExpandableListView;
import com.speed.booster.cn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The CPU cooler: shows the CPU temperature and the apps that heat it (those the CPU watcher
 * found, else the ones opened lately), stops them on "Cool down" and shows the result page.
 */
public class CpuNormalActivity extends GATrackedBaseActivity {
    public static final String EXTRA_FROM = "extra_from";

    /**
     * Filled only by showCheck and read by coolDown. Cleared on each check result, so the same app
     * is never listed twice from two results.
     */
    private final List<CpuNormalListAdapter.CpuNormalModel> mModels = new ArrayList<CpuNormalListAdapter.CpuNormalModel>();
    private CpuNewNormalAdapter mGroupAdapter;
    private CpuNormalListAdapter mRecentAdapter;
    private PinnedHeaderExpandableListView mGroupList;
    private ListView mRecentList;
    private TextView mTempTv;
    private TextView mStateTv;
    private TextView mLoadingTv;
    private Button mCoolBtn;
    private ResultView mResultView;
    /** {base, current} in degrees; 0 where unknown. */
    private float[] mTemp;
    private boolean mTempHigh;
    /**
     * Stays TYPE_NO_DATA until the check result arrives. analyzeType reads it to tell the
     * recent-task case apart.
     */
    private int mCheckType = CpuCheckUtils.ICpuCheckCallback.TYPE_NO_DATA;

    /**
     * A context that is not an Activity cannot start an activity without FLAG_ACTIVITY_NEW_TASK.
     */
    public static void goToCpuNormalActivity(Context context, int from) {
        Intent intent = new Intent(context, CpuNormalActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_normal);
        mTempTv = (TextView) findViewById(R.id.cpu_temp_tv);
        mStateTv = (TextView) findViewById(R.id.cpu_state_tv);
        mLoadingTv = (TextView) findViewById(R.id.cpu_loading_tv);
        mCoolBtn = (Button) findViewById(R.id.cpu_cool_btn);
        mResultView = (ResultView) findViewById(R.id.cpu_result_view);
        mGroupList = (PinnedHeaderExpandableListView) findViewById(R.id.cpu_expand_list);
        mRecentList = (ListView) findViewById(R.id.cpu_recent_list);
        mGroupAdapter = new CpuNewNormalAdapter(this);
        mRecentAdapter = new CpuNormalListAdapter(this);
        mGroupList.setAdapter(mGroupAdapter);
        mRecentList.setAdapter(mRecentAdapter);

        mTemp = CpuUiUtils.getCpuTemperature(true);
        mTempHigh = CpuUiUtils.isCpuTemperatureAbnoraml(mTemp);
        // Rounded to the nearest degree: 41.6 becomes 42 and 41.4 becomes 41. An unknown reading
        // of 0 or less shows "--".
        mTempTv.setText(mTemp[1] > 0 ? getString(R.string.cpu_normal_temp, (int) (mTemp[1] + 0.5f)) : "--");
        mGroupAdapter.setCpuTempHigh(mTempHigh);
        mCoolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coolDown();
            }
        });

        CpuCheckUtils check = new CpuCheckUtils();
        check.setCpuCheckCallBack(new CpuCheckUtils.ICpuCheckCallback() {
            @Override
            public void onCheckFinished(final int result, final List<CpuCheckUtils.CpuData> data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The check may finish after the screen was closed, so nothing is drawn
                        // then.
                        if (!isFinishing()) {
                            showCheck(result, data);
                        }
                    }
                });
            }
        });
        check.startCpuCheck(true);
    }

    private void showCheck(int result, List<CpuCheckUtils.CpuData> data) {
        mLoadingTv.setVisibility(View.GONE);
        mCheckType = result;
        mModels.clear();
        if (data != null) {
            for (CpuCheckUtils.CpuData d : data) {
                // Each CpuData becomes a model. For example, usage 30 against an average of 10
                // gives overPercent 20, usage 5 against 10 gives 0, and usage 30 with no average
                // gives 30.
                CpuNormalListAdapter.CpuNormalModel model = new CpuNormalListAdapter.CpuNormalModel();
                model.pkgName = d.pkgName;
                model.cpuUsage = d.cpuUsage;
                model.avgCpu = d.avgCpu;
                model.oom = d.oom;
                // How far the app is over what it uses on average; its whole usage when no
                // average is known.
                model.overPercent = d.avgCpu > 0 ? (d.cpuUsage > d.avgCpu ? d.cpuUsage - d.avgCpu : 0) : d.cpuUsage;
                mModels.add(model);
            }
        }
        if (mModels.isEmpty()) {
            // Nothing heats the CPU (or it was cooled a moment ago): straight to the result.
            showResult(0, 0, mTemp[1], analyzeType(mTemp[1]));
            return;
        }
        // Recent-task results show in the flat list. Watcher results are sorted by overPercent and
        // shown grouped, with the first group opened.
        if (result == CpuCheckUtils.ICpuCheckCallback.TYPE_RECENT_TASK) {
            mGroupList.setVisibility(View.GONE);
            mRecentList.setVisibility(View.VISIBLE);
            mRecentAdapter.setIsRecentData(true);
            mRecentAdapter.updateListData(mModels);
        } else {
            mRecentAdapter.sortByOverPecent(mModels);
            mGroupAdapter.setData(mModels);
            mGroupList.expandGroup(0);
        }
        mStateTv.setText(getString(mTempHigh ? R.string.cpu_normal_state_high : R.string.cpu_normal_state_apps,
                mModels.size()));
        // Cool down can only be pressed here, once there are apps to stop. The empty case has
        // already returned.
        mCoolBtn.setEnabled(true);
    }

    /** Stops the listed apps and takes them off the CPU watcher's list. */
    private void coolDown() {
        // Disabled first, so a second tap cannot run the stop loop again.
        mCoolBtn.setEnabled(false);
        IProcessCpuManager cpu = (IProcessCpuManager) ServiceManager.getInstance()
                .getService(ServiceManager.PROCESS_CPU_MANAGER);
        int stopped = 0;
        for (CpuNormalListAdapter.CpuNormalModel model : mModels) {
            // A plain background kill is tried only when the force stop reports failure.
            if (!ProcessUtils.doForceStopPackage(model.pkgName)) {
                ProcessUtils.killBackground(model.pkgName);
            }
            // Without the CPU manager service the apps are still stopped, only not taken off its
            // list.
            if (cpu != null) {
                try {
                    cpu.removeAbnormalCpuApp(model.pkgName);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Counts every listed app, whatever the outcome of its stop.
            stopped++;
        }
        // Each stopped app is taken to cool the CPU by up to 2 degrees, never below the base:
        // none when it is at the base.
        int cooled = 0;
        if (mTemp[1] > 0 && stopped > 0) {
            // For example, a base of 40 and a current 47 with 5 apps stopped gives min(10, 7) = 7.
            // A current 38 under the base gives a negative difference, which max turns into 0.
            cooled = Math.max(0, Math.min(stopped * 2, (int) (mTemp[1] - mTemp[0])));
        }
        float now = mTemp[1] > 0 ? mTemp[1] - cooled : 0;
        // Judged before the clean time is stored, which would mark it as just cleaned.
        int type = analyzeType(now);
        ServiceConfigManager config = ServiceConfigManager.getInstanse(this);
        config.setCpuNormalLastAllCleanedTime(System.currentTimeMillis());
        // Only a known temperature is stored, cut to whole degrees.
        if (now > 0) {
            config.setCpuNormalLastCleanTemp((int) now);
        }
        showResult(stopped, cooled, now, type);
    }

    private int analyzeType(float now) {
        boolean hasTemp = mTemp[1] > 0;
        // The current temperature is passed as whole degrees. The last argument marks results that
        // came from recent tasks.
        return CpuUiUtils.analyzeCpuTemp(false, hasTemp, (int) now, mTempHigh, false,
                mCheckType == CpuCheckUtils.ICpuCheckCallback.TYPE_RECENT_TASK);
    }

    private void showResult(int stopped, int cooled, float now, int type) {
        // Every part of the scan screen is hidden, so only the result view is left showing.
        mGroupList.setVisibility(View.GONE);
        mRecentList.setVisibility(View.GONE);
        mCoolBtn.setVisibility(View.GONE);
        findViewById(R.id.cpu_header_layout).setVisibility(View.GONE);
        ResultHelper helper = new ResultHelper();
        ResultPadInfo info = new ResultPadInfo();
        info.mFromPage = ResultPadInfo.FROM_CPU_NORMAL_RESULT;
        info.mTitle = stopped > 0 ? getString(R.string.cpu_normal_result_cooled, stopped)
                : getString(R.string.cpu_normal_result_fine);
        // Rounded like the header temperature. When the temperature is unknown there is no
        // description.
        info.mDescText = now > 0 ? getString(R.string.cpu_normal_temp, (int) (now + 0.5f)) : null;
        info.mButtonText = getString(R.string.boost_result_button);
        info.groups = helper.forCpuNormalResult(new CpuResultPageUtils(cooled, now), mResultView, type,
                CpuUiUtils.isCharging(this));
        mResultView.setVisibility(View.VISIBLE);
        mResultView.initResult(info);
        mResultView.findViewById(R.id.data_clean_click_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Attached only after initResult, so the view is attached with its content set.
        mResultView.attach();
    }

    @Override
    protected void onDestroy() {
        // The result view is visible only after showResult has attached it, so this detaches only
        // what was attached.
        if (mResultView.getVisibility() == View.VISIBLE) {
            mResultView.dettach();
        }
        super.onDestroy();
    }
}
