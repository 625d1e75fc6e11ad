/*
 * A result card that shows how full storage is. The constructor asks SpaceCommonUtils for the
 * storage distribution, reads the available percentage for the returned status and picks the title
 * and content texts. initView shows the used percentage in a progress circle along with a button.
 * The factory methods set posid 2000 or 3000, the values the boost main and process click
 * listeners in ResultHelper map to openCm with "space".
 */
package com.alterel.ui.resultpage.lite;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.alterel.ui.resultpage.item.BottomItem;
import com.alterel.ui.space.item.SpaceCommonUtils;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

import java.util.LinkedHashMap;

/**
 * 瘦身
 *
 */
public class ResultSlimItem extends LiteBaseItem {

    /**
     * Filled by getStorageDistribution, keyed by storage status.
     */
    private LinkedHashMap<Integer, SpaceCommonUtils.SpaceDistribute> mSpaceDistributeMap = new LinkedHashMap<Integer, SpaceCommonUtils.SpaceDistribute>();
    private int mSpaceStatus;
    private String mTitleText;
    private String mContentText;
    private String mButtonText;
    private int storageFreePercent;

    public ResultSlimItem() {
        Context context = MoSecurityApplication.getInstance();
        mSpaceDistributeMap.clear();
        // The returned status is used as the map key. If no entry exists, storageFreePercent stays
        // 0 and the full-storage texts are chosen.
        mSpaceStatus = SpaceCommonUtils.getStorageDistribution(mSpaceDistributeMap, false);
        if (mSpaceDistributeMap.containsKey(mSpaceStatus)) {
            SpaceCommonUtils.SpaceDistribute spaceDistribute = mSpaceDistributeMap.get(mSpaceStatus);
            storageFreePercent = spaceDistribute.calcAvailPercentage();
        }
        // 0 free gives the full text; 1 to 15 gives the slim title; above 15 shows the used share,
        // so 40 free passes 60 and leaves the content empty.
        if (storageFreePercent == 0) {
            mTitleText = context.getString(R.string.result_page_slim_space_full);
            mContentText = context.getString(R.string.result_page_slim_content);
                            } else if (storageFreePercent <= 15) {
            mTitleText = context.getString(R.string.result_page_slim_title);
            mContentText = context.getString(R.string.result_page_slim_content);
                            } else {
            mTitleText = context.getString(R.string.result_page_slim_space_left, 100 - storageFreePercent);
            mContentText = "";
        }
        mButtonText = context.getString(R.string.result_page_slim_button);
    }

    @Override
    public void initView(LayoutInflater inflater) {
        // Switches the animator to its second child and hides the other icon views, so only the
        // percent circle shows.
        mViewHolder.mCmViewAnimator.setDisplayedChild(1);
        mViewHolder.mNormalIconView.setVisibility(View.GONE);
        mViewHolder.mNormalIcons.setVisibility(View.GONE);
        mViewHolder.mNormalIcon.setVisibility(View.GONE);
        mViewHolder.mBoostIcon.setVisibility(View.GONE);
        mViewHolder.mNormalPercentCircleView.setVisibility(View.VISIBLE);
        // Progress is the used percentage, the complement of storageFreePercent.
        mViewHolder.mNormalPercentCircleView.setProgress(100-storageFreePercent);
        mViewHolder.mNormalTitlteView.setText(mTitleText);
        if (TextUtils.isEmpty(mContentText)) {
            mViewHolder.mNormalContentView.setVisibility(View.GONE);
        } else {
            mViewHolder.mNormalContentView.setVisibility(View.VISIBLE);
            mViewHolder.mNormalContentView.setText(mContentText);
        }
        mViewHolder.mNormalButton.setText(mButtonText);
        mViewHolder.mNormalButton.setVisibility(View.VISIBLE);
        showBtGreen();
    }

    /**
     * posid 2000 is handled by getBoostMainChildClick in ResultHelper.
     */
    public static BottomItem createSpeedSlimeItem() {
        ResultSlimItem item = new ResultSlimItem();
        item.posid = 2000;
        return item;
    }

    /**
     * posid 3000 is handled by getProcessChildClick in ResultHelper.
     */
    public static BottomItem createProessSlimeItem() {
        ResultSlimItem item = new ResultSlimItem();
        item.posid = 3000;
        return item;
    }
}
