/*
 * Shows and edits three process-manager settings. The reminder box saves its flag through
 * ServiceConfigManager, starts or stops the memory watcher, and enables or disables the threshold
 * text. The threshold text opens a one-choice dialog built from PERCENTAGES, stores the pick and
 * redraws itself through showPercent(). The abnormal box reads and writes the user switch in
 * AbnormalDetectionUtils. The picked percentage is also handed to a ProcessSettingsInfoc, which
 * sends its report each time the activity stops.
 */
package com.alterel.ui.process;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alterel.commonactivity.GATrackedBaseActivity;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.process.ProcessSettingsInfoc;
import com.alterel.process.abnormaldetection.AbnormalDetectionUtils;
import com.alterel.settings.SettingMultiOptionDlg;
import com.alterel.watcher.MemoryWatcherClient;
import com.speed.booster.cn.R;

/**
 * Settings of the process manager: the used-memory notice and its threshold, and the
 * abnormal-app detection.
 */
public class ProcessManagerSettingsActivity extends GATrackedBaseActivity {
    /** Thresholds offered, in percent of memory used; a click opens one option for each. */
    private static final int[] PERCENTAGES = {80, 85, 90, 95};

    /**
     * Set in onCreate before any listener or showPercent() can run, so every later read finds it.
     */
    private ServiceConfigManager mConfig;
    private TextView mPercentTv;
    /**
     * Holds the last picked threshold for the report sent in onStop.
     */
    private final ProcessSettingsInfoc mInfoc = new ProcessSettingsInfoc();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_manager_settings);
        mConfig = ServiceConfigManager.getInstanse(this);

        CheckBox reminder = (CheckBox) findViewById(R.id.pm_settings_reminder_cb);
        // Checked before the listener is attached, so restoring the saved state neither writes it
        // back nor starts or stops the watcher.
        reminder.setChecked(mConfig.getMemUsedReminder());
        reminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The same keys ServiceConfigManager's getters read.
                mConfig.setBooleanValue("mem_used_reminder", isChecked);
                if (isChecked) {
                    MemoryWatcherClient.getIns().startMonitor();
                } else {
                    MemoryWatcherClient.getIns().stopMonitor();
                }
                // mPercentTv is assigned further down, but this only runs on a later user toggle,
                // after onCreate has finished.
                mPercentTv.setEnabled(isChecked);
            }
        });

        mPercentTv = (TextView) findViewById(R.id.pm_settings_percent_tv);
        // The threshold text follows the box from the start and is greyed out while the reminder
        // is off.
        mPercentTv.setEnabled(reminder.isChecked());
        showPercent();
        mPercentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SettingMultiOptionDlg dlg = new SettingMultiOptionDlg(ProcessManagerSettingsActivity.this);
                dlg.setTitle(getString(R.string.pm_settings_reminder));
                int current = mConfig.getMemNotifyPercentage();
                for (int percent : PERCENTAGES) {
                    // Marks the option equal to the stored threshold: with 85 stored, the second
                    // of the four is checked; a stored value outside PERCENTAGES leaves none
                    // checked.
                    dlg.addOption(getString(R.string.pm_settings_percent, percent), null, percent, percent == current);
                }
                // The option's id is its percentage.
                dlg.setCallback(new SettingMultiOptionDlg.IOnCheckCallback() {
                    @Override
                    public void onCheckStatusChanged(int id, boolean checked) {
                        mConfig.setIntValue("mem_notify_percentage", id);
                        mInfoc.setPercentage(id);
                        showPercent();
                        // The stored value, the report value and the text all change before the
                        // dialog closes, so the text already shows the new pick.
                        dlg.dismiss();
                    }
                });
                dlg.showAtLocation(v.getRootView(), Gravity.CENTER, 0, 0);
            }
        });

        CheckBox abnormal = (CheckBox) findViewById(R.id.pm_settings_abnormal_cb);
        // As with the reminder, the state is set before the listener, so loading it causes no
        // write.
        abnormal.setChecked(AbnormalDetectionUtils.SwitchHelper.isUserDetectionOn());
        abnormal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AbnormalDetectionUtils.SwitchHelper.setUserDetectionOn(isChecked);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        mInfoc.reportInfoc();
    }

    private void showPercent() {
        mPercentTv.setText(getString(R.string.pm_settings_percent, mConfig.getMemNotifyPercentage()));
    }
}
