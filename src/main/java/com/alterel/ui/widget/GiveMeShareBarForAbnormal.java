/*
 * Share bar for the abnormal-result screen. initViews fills up to three share buttons, or four
 * when ShareHelper.getIsChinese is true, from ShareHelper's share list, then reads the title from
 * the extras and sets the header text. A button click goes through startShare, which launches the
 * share through the static startShareForAbnormal and then reports the chosen share type to
 * KInfocClientAssist with fromtype 4. The static path uses the application instance as its
 * context, so it does not depend on this view.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.kinfoc.KInfocClientAssist;
import com.alterel.util.CameraUtils;
import com.alterel.util.DimenUtils;
import com.alterel.util.ShareHelper;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

import java.util.ArrayList;
import java.util.List;

public class GiveMeShareBarForAbnormal extends GiveMeShareBar {
    private String mTitleName = null;


    public GiveMeShareBarForAbnormal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When getExtra returns a bundle, mTitleName is replaced by the bundle's string and falls back
     * to an empty string if that is null; without a bundle the title set by setTitleName is kept.
     */
    void initExtra() {
        Bundle extra = getExtra();
        if (extra != null) {
            mTitleName = extra.getString(mTitleName);
            if (null == mTitleName) {
                mTitleName = "";
            }
        }
    }

    public void setTitleName(String titleName) {
        mTitleName = titleName;
    }

    public void reportDisplay() {

    }

    void initViews() {
        mRankText = (TextView) findId(R.id.clean_result_rank);
        ShareHelper.cleanShareInfo();
        List<ShareHelper.ShareData> allShare = ShareHelper.getAllShareData();
        mShareTips = (TextView) findId(R.id.share_tips);
        List<Integer> shareIds = new ArrayList<Integer>();
        shareIds.add(R.id.share_button1);
        shareIds.add(R.id.share_button2);
        shareIds.add(R.id.share_button3);
        if (ShareHelper.getIsChinese()) {
            shareIds.add(R.id.share_button4);
        }
        // Stops at the shorter of the two lists, so extra share entries get no button and unused
        // buttons keep their layout state; each listener captures its own data, so a click shares
        // that entry's type.
        for (int i = 0; i < allShare.size() && i < shareIds.size(); i++) {

            final ShareHelper.ShareData data = allShare.get(i);
            int viewId = shareIds.get(i);
            AlphaImageView b = (AlphaImageView) findId(viewId);
            if (b != null) {
                b.setImageResource(data.mIconId);
                b.setEnablePressed(true);
                b.setPerformAlpha(160, 255);
                b.setClickable(true);
                b.setVisibility(View.VISIBLE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startShare(data.mType);
                    }
                });
            }
        }
        // Runs after the views are found because initText touches mRankText and mShareTips.
        initExtra();
        initText();
    }

    @Override
    void initText() {
        if (null != mRankText) {
            mRankText.setVisibility(View.GONE);
        }

        String shareTitle = mContext.getString(R.string.abnormal_share_title);
        if (mShareTips != null) {
            mShareTips.setVisibility(View.VISIBLE);
            mShareTips.setText(shareTitle);
        }


    }

    void startShare(int type) {
        startShareForAbnormal(type, mTitleName);

        // Reported after the share call, tagged with the clicked type.
        KInfocClientAssist.getInstance().reportData("cm_sharetofriends",
                "cm_whichshare=" + type + "&fromtype=4");
    }


    public static void startShareForAbnormal(int share, String titleName) {
        Context context = MoSecurityApplication.getInstance();
        ShareHelper.startShare(context, share, "Clean Master", getShareContentForProcess(share, titleName),
                getShareSnapPathForProcess(share));
    }


    private static String getShareContentForProcess(int share, String titleName) {
        return "";
    }

    private static String getShareSnapPathForProcess(int share) {
        return CameraUtils.getShareSnapPath();
    }

    public RelativeLayout.LayoutParams getParams() {
        // A width of -1 is MATCH_PARENT; the height is a fixed 80dp.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, DimenUtils
                .dp2px(80));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return layoutParams;
    }
}
