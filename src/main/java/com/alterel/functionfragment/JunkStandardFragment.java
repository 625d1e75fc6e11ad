/*
 * Engine callbacks are passed to the main thread through mHandler; during a scan they only add to
 * a running size, and once every engine task type has reported finishing, the helper's flat model
 * list is regrouped into mGroups, which the inner adapter indexes directly. Check state lives in
 * the JunkModel rows themselves, and every change goes through onCheckChanged so the list and the
 * summary stay in step. A clean records the checked size first, runs the clean engine, and when
 * all of its tasks finish swaps the list for a ResultView inflated from a stub. The flags
 * mScanning and mCleaning and the mResultView reference keep scans, cleans and result pages from
 * overlapping.
 */
package com.alterel.functionfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alterel.boost.boostengine.clean.BoostCleanEngine;
import com.alterel.boost.boostengine.junk.JunkHelper;
import com.alterel.boost.boostengine.scan.BoostScanEngine;
import com.alterel.common.CleanedInfo;
import com.alterel.common.Commons;
import com.alterel.functionactivity.JunkManagerActivity;
import com.alterel.ui.resultpage.ResultPadInfo;
import com.alterel.ui.resultpage.ResultPageData;
import com.alterel.ui.resultpage.lite.ResultHelper;
import com.alterel.ui.resultpage.lite.ResultView;
import com.alterel.ui.widget.FlatTitleLayout;
import com.drarivik.cleaner.bean.JunkInfoBase;
import com.speed.booster.cn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The standard junk screen: scans cache, ad-folder and APK junk with the default junk engine,
 * lists it in groups with sizes and check boxes, cleans what is checked and then shows the result
 * page with the cleaned size.
 */
public class JunkStandardFragment extends BaseFragment {
    /** Only the junk of these engine task types is listed, cleaned and counted. */
    private static final int JUNK_TASK_TYPES = 128 | 64 | 32;

    /**
     * Main-looper handler that every engine callback uses to reach the views; onDestroyView clears
     * whatever is still queued on it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared with JunkAdapter and the child-click listener, which both use group and child
     * positions as indexes into it.
     */
    private final List<JunkGroup> mGroups = new ArrayList<JunkGroup>();
    private JunkAdapter mAdapter;

    private View mScanLayout;
    private TextView mAlertView;
    private TextView mSizeView;
    private TextView mStatusView;
    private ExpandableListView mListView;
    private Button mCleanButton;
    private ViewStub mResultStub;
    private ResultView mResultView;

    /**
     * True from startScan until onScanFinished; it blocks cleaning and a second scan.
     */
    private boolean mScanning = false;
    /**
     * True from the start of a clean until showResult.
     */
    private boolean mCleaning = false;
    private long mScannedSize = 0;
    /** -1 until a clean starts. */
    private long mCleanedSize = -1;

    /** One category of the list with its rows. */
    private static class JunkGroup {
        /**
         * Taken from the category header row; getGroupView chooses the group's label from it.
         */
        final int categoryType;
        final List<JunkModel> items = new ArrayList<JunkModel>();

        JunkGroup(int categoryType) {
            this.categoryType = categoryType;
        }

        /**
         * An empty group counts as all checked, but buildGroups drops empty groups before they are
         * shown.
         */
        boolean isAllChecked() {
            for (JunkModel m : items) {
                if (!m.isGroupCheck()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Sums every row, checked or not; the checked total comes from getCheckedSize.
         */
        long getSize() {
            long size = 0;
            for (JunkModel m : items) {
                size += m.getFileSize();
            }
            return size;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.junk_standard_fragment, container, false);
        mScanLayout = root.findViewById(R.id.junk_scan_layout);
        mAlertView = (TextView) root.findViewById(R.id.junk_alert);
        mSizeView = (TextView) root.findViewById(R.id.junk_scan_size);
        mStatusView = (TextView) root.findViewById(R.id.junk_scan_status);
        mListView = (ExpandableListView) root.findViewById(R.id.junk_list);
        mCleanButton = (Button) root.findViewById(R.id.junk_clean_button);
        mResultStub = (ViewStub) root.findViewById(R.id.junk_result_stub);

        FlatTitleLayout title = (FlatTitleLayout) root.findViewById(R.id.junk_title);
        title.setTitle(getString(R.string.junk_title));
        title.setMenuVisibility(View.GONE);
        title.setOnTitleClickListener(new FlatTitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(FlatTitleLayout.ClickType clickType) {
                if (clickType == FlatTitleLayout.ClickType.BACK && getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        mAdapter = new JunkAdapter(inflater);
        mListView.setAdapter(mAdapter);
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                // The positions match the adapter's, because both index mGroups the same way.
                mGroups.get(groupPosition).items.get(childPosition).handleItemCheck();
                onCheckChanged();
                // Returning true marks the click as handled.
                return true;
            }
        });
        mCleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startClean();
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skips a new scan when a result page is already on screen or a scan is still running.
        if (mResultView == null && !mScanning) {
            startScan();
        }
    }

    private void startScan() {
        mScanning = true;
        mScannedSize = 0;
        // Stays disabled until updateSummary sets the final button state.
        mCleanButton.setEnabled(false);
        mSizeView.setText(Commons.formatSize2(0));
        mStatusView.setText(getString(R.string.junk_scanning, ""));

        BoostScanEngine engine = JunkHelper.createDefaultJunkScanEngine();
        // With no tasks, no finish callback would ever arrive, so the scan ends here.
        final int taskCount = engine.getTaskCount();
        if (taskCount == 0) {
            onScanFinished();
            return;
        }
        // A synchronized set, so finish callbacks from different threads can add to it.
        final Set<Integer> finished = Collections.synchronizedSet(new HashSet<Integer>());
        engine.scan(new BoostScanEngine.IScanEngineCallback() {
            @Override
            public void onScanStart(int type) {
            }

            @Override
            public void onScanProgress(int type, Object progressData) {
                // Keeps only progress from the three masked task types, e.g. type 64 passes and
                // type 8 is dropped.
                if ((type & JUNK_TASK_TYPES) != 0 && progressData instanceof JunkInfoBase) {
                    final JunkInfoBase info = (JunkInfoBase) progressData;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onScanItem(info);
                        }
                    });
                }
            }

            @Override
            public void onScanPreFinish(int type, Object result) {
            }

            @Override
            public void onScanFinish(int type, Object result) {
                // Each task type ends once, however many times it reports.
                if (finished.add(type) && finished.size() == taskCount) {
                    // With three task types, the finish call that adds the third distinct type
                    // posts onScanFinished.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onScanFinished();
                        }
                    });
                }
            }
        });
    }

    private void onScanItem(JunkInfoBase info) {
        // Drops progress that is still queued after the scan ended or the fragment left its
        // activity.
        if (!mScanning || !isAdded()) {
            return;
        }
        mScannedSize += info.getSize();
        mSizeView.setText(Commons.formatSize2(mScannedSize));
        mStatusView.setText(getString(R.string.junk_scanning, info.getName()));
    }

    private void onScanFinished() {
        // Cleared before the isAdded check so a later startScan is not blocked.
        mScanning = false;
        if (!isAdded()) {
            return;
        }
        // The list is rebuilt from the helper's models, not from the progress items, and
        // updateSummary then replaces the running size with the group totals.
        buildGroups(JunkHelper.getJunkModelList(false, true));
        mAdapter.notifyDataSetChanged();
        for (int i = 0; i < mGroups.size(); i++) {
            mListView.expandGroup(i);
        }
        Activity activity = getActivity();
        if (activity instanceof JunkManagerActivity) {
            JunkManagerActivity junkActivity = (JunkManagerActivity) activity;
            // The warning shows when the activity asked for the system alert type or its
            // isSystemInsufficient flag is set.
            boolean alert = junkActivity.showAlterTypeStandard == JunkManagerActivity.SHOW_ALTER_SYSTEM
                    || junkActivity.isSystemInsufficient;
            mAlertView.setVisibility(alert ? View.VISIBLE : View.GONE);
        }
        updateSummary();
    }

    /**
     * Splits the flat model list at its category headers; hidden categories and rows are left out.
     */
    private void buildGroups(List<JunkModel> models) {
        mGroups.clear();
        // Null while inside a hidden category, so its rows are skipped until the next header.
        JunkGroup current = null;
        for (JunkModel model : models) {
            // Type 0 marks a category header; every other row belongs to the last header seen.
            if (model.getType() == 0) {
                current = model.isCategoryHidden() ? null : new JunkGroup(model.getCategoryType());
                if (current != null) {
                    mGroups.add(current);
                }
            } else if (current != null && !model.isHidden()) {
                current.items.add(model);
            }
        }
        // Goes backwards so removals do not shift indexes that are still to be checked.
        for (int i = mGroups.size() - 1; i >= 0; i--) {
            if (mGroups.get(i).items.isEmpty()) {
                mGroups.remove(i);
            }
        }
    }

    private void onCheckChanged() {
        mAdapter.notifyDataSetChanged();
        updateSummary();
    }

    private long getCheckedSize() {
        long size = 0;
        for (JunkGroup group : mGroups) {
            for (JunkModel m : group.items) {
                // Adds the size each row reports for its checked part, so unchecked rows should
                // add nothing.
                size += m.getItemSizeForCheck(true);
            }
        }
        return size;
    }

    private boolean hasChecked() {
        for (JunkGroup group : mGroups) {
            for (JunkModel m : group.items) {
                if (m.hasItemChecked()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updateSummary() {
        long total = 0;
        for (JunkGroup group : mGroups) {
            total += group.getSize();
        }
        mSizeView.setText(Commons.formatSize2(total));
        // With nothing found, the button becomes "done" and startClean goes straight to a result
        // page showing 0.
        if (mGroups.isEmpty()) {
            mStatusView.setText(R.string.junk_scan_none);
            mCleanButton.setText(R.string.junk_done_btn);
            mCleanButton.setEnabled(true);
        } else {
            mStatusView.setText(getString(R.string.junk_scan_done, Commons.formatSize2(total)));
            mCleanButton.setText(getString(R.string.junk_clean_btn, Commons.formatSize2(getCheckedSize())));
            // Enabled only while at least one row has something checked.
            mCleanButton.setEnabled(hasChecked());
        }
    }

    /**
     * Cleans the checked junk. The size is recorded for the result page and the main screen
     * before the engine starts; the result page opens when every task has finished.
     */
    private void startClean() {
        // Ignored during a scan, during a clean, or when the fragment is not attached.
        if (mScanning || mCleaning || !isAdded()) {
            return;
        }
        if (mGroups.isEmpty()) {
            showResult(0);
            return;
        }
        if (!hasChecked()) {
            Toast.makeText(getActivity(), R.string.junk_select_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        mCleaning = true;
        mCleanButton.setEnabled(false);
        mStatusView.setText(R.string.junk_cleaning);

        // The checked size is recorded for the result page, the overall cleaned total and the
        // calling screen before the engine runs, so the result page shows this figure and not a
        // measured one.
        final long size = getCheckedSize();
        mCleanedSize = size;
        CleanedInfo.getInstance().addCleanedSize(size);
        ResultPageData.getInstance().setJunkResult(size);

        // Uses the same task mask as the scan, so only the listed kinds of junk are cleaned.
        BoostCleanEngine engine = JunkHelper.createJunkCleanEngine(false, JUNK_TASK_TYPES, null);
        final int taskCount = engine.getTaskCount();
        // With no tasks, no finish callback would ever come, so the result page opens at once.
        if (taskCount == 0) {
            showResult(size);
            return;
        }
        final Set<Integer> finished = Collections.synchronizedSet(new HashSet<Integer>());
        engine.clean(new BoostCleanEngine.ICleanEngineCallback() {
            @Override
            public void onCleanStart(int taskType) {
            }

            @Override
            public void onCleanProgress(int taskType, Object progress) {
            }

            @Override
            public void onCleanFinish(int taskType, Object result) {
                // When the count of distinct finished task types reaches taskCount, the result
                // page is posted to the main thread.
                if (finished.add(taskType) && finished.size() == taskCount) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showResult(size);
                        }
                    });
                }
            }
        });
    }

    /**
     * Replaces the list with the result page for the cleaned size and the cards ResultHelper
     * picks for the junk page.
     */
    private void showResult(long size) {
        // Cleared first so the flag does not stay set even if the page is not shown.
        mCleaning = false;
        final Activity activity = getActivity();
        // A ViewStub inflates only once, and mResultView being set also stops a second result
        // page.
        if (activity == null || !isAdded() || mResultView != null) {
            return;
        }
        mScanLayout.setVisibility(View.GONE);
        mResultView = (ResultView) mResultStub.inflate();

        ResultPadInfo info = new ResultPadInfo();
        info.mFromPage = ResultPadInfo.FROM_JUNK_STAND;
        info.mCleanSizeNew = size;
        info.mIconId = R.drawable.result_left_icon;
        info.mTitle = getString(R.string.junk_result_title);
        // "12.5MB" shows as the number "12.5" and the unit "MB".
        String formatted = Commons.formatSize2(size);
        // If the text does not start with a digit, the number part is empty and the whole text
        // becomes the unit.
        int unitStart = 0;
        while (unitStart < formatted.length()
                && (Character.isDigit(formatted.charAt(unitStart)) || formatted.charAt(unitStart) == '.')) {
            unitStart++;
        }
        info.mNumberSubTitle = formatted.substring(0, unitStart);
        info.mUnitSubTitle = formatted.substring(unitStart);
        info.mDescText = getString(R.string.junk_result_desc);
        info.mButtonText = getString(R.string.junk_done_btn);

        ResultHelper helper = new ResultHelper();
        if (activity instanceof JunkManagerActivity) {
            // Result cards are added only when the host is a JunkManagerActivity.
            info.groups = helper.forJunkResult((JunkManagerActivity) activity);
        }
        mResultView.initResult(info);
        mResultView.setChildClick(helper.getJunkStanderChildClick(activity));
        mResultView.setBottomButtonOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom button only goes back.
                activity.onBackPressed();
            }
        });
        mResultView.attach();
    }

    /**
     * Hands the cleaned size back to the screen that opened the junk screen.
     */
    public void setCleanResult() {
        Activity activity = getActivity();
        // If no clean has started, no result is set and the caller gets the activity's default.
        if (activity != null && mCleanedSize >= 0) {
            activity.setResult(Activity.RESULT_OK,
                    new Intent().putExtra(JunkManagerActivity.JUNK_DELETE_SIZE, mCleanedSize));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mResultView != null) {
            mResultView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mResultView != null) {
            mResultView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        // Drops queued scan or clean callbacks so none of them touch views after they are gone.
        mHandler.removeCallbacksAndMessages(null);
        if (mResultView != null) {
            mResultView.dettach();
            // Once this is null, a rebuilt view has no result page, so onActivityCreated starts a
            // new scan.
            mResultView = null;
        }
        super.onDestroyView();
    }

    private class JunkAdapter extends BaseExpandableListAdapter {
        private final LayoutInflater mInflater;

        JunkAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public int getGroupCount() {
            return mGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mGroups.get(groupPosition).items.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mGroups.get(groupPosition).items.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, which is why hasStableIds returns false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.junk_group_item, parent, false);
            }
            final JunkGroup group = mGroups.get(groupPosition);
            int nameRes;
            // Categories 3 and 9 get their own labels; every other category is labelled as cache.
            if (group.categoryType == 3) {
                nameRes = R.string.junk_category_apk;
            } else if (group.categoryType == 9) {
                nameRes = R.string.junk_category_memory;
            } else {
                nameRes = R.string.junk_category_cache;
            }
            ((TextView) convertView.findViewById(R.id.junk_group_name)).setText(nameRes);
            ((TextView) convertView.findViewById(R.id.junk_group_size)).setText(Commons.formatSize2(group.getSize()));
            CheckBox check = (CheckBox) convertView.findViewById(R.id.junk_group_check);
            check.setChecked(group.isAllChecked());
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks every row, or unchecks every row when all are checked already.
                    boolean target = !group.isAllChecked();
                    for (JunkModel m : group.items) {
                        // handleItemCheck toggles a row, so only the rows that differ from the
                        // target are switched.
                        if (m.isGroupCheck() != target) {
                            m.handleItemCheck();
                        }
                    }
                    onCheckChanged();
                }
            });
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.junk_child_item, parent, false);
            }
            JunkModel model = mGroups.get(groupPosition).items.get(childPosition);
            JunkInfoBase info;
            String desc;
            int icon = R.drawable.junk_cache_icon;
            // The row type is chosen by which info is set; a row with neither cache nor SD card
            // info is treated as an APK.
            if (model.getCacheInfo() != null) {
                info = model.getCacheInfo();
                desc = getString(R.string.junk_sys_cache_apps, model.getChildSize());
            } else if (model.getSdcardRubbishResult() != null) {
                info = model.getSdcardRubbishResult();
                desc = model.getSdcardRubbishResult().getStrDirPath();
            } else {
                info = model.getApkModel();
                desc = model.getApkModel().getPath();
                icon = R.drawable.junk_apk_icon;
            }
            ((ImageView) convertView.findViewById(R.id.junk_child_icon)).setImageResource(icon);
            ((TextView) convertView.findViewById(R.id.junk_child_name)).setText(info.getName());
            ((TextView) convertView.findViewById(R.id.junk_child_desc)).setText(desc);
            ((TextView) convertView.findViewById(R.id.junk_child_size)).setText(Commons.formatSize2(model.getFileSize()));
            ((CheckBox) convertView.findViewById(R.id.junk_child_check)).setChecked(model.isGroupCheck());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Must return true, or the list would not pass child clicks to onChildClick.
            return true;
        }
    }
}
