/*
 * List row for CPU state whose BoostNormalIcon, created in the constructor, takes its background
 * color from the item's level. decreaseTemp moves the icon to a new color level, animated if
 * asked, and then notifies the AnimEndListener. setDefaultText falls back to the CPU title and the
 * no-temperature text.
 */
package com.alterel.ui.boost.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alterel.ui.widget.BoostNormalIcon;
import com.speed.booster.cn.R;

public class CpuBoostItem extends BaseBoostItem {
    private BoostNormalIcon mIconView = null;

    public CpuBoostItem(int inType, Context con) {
        super(inType, con);
        mIconView = new BoostNormalIcon(mContext);
        mIconView.setIconBmp(R.drawable.boost_cpu_icon);
        setAbnormalLevel(ABNORMAL_LEVEL_1);
    }

    public CpuBoostItem(Context con) {
        this(BoostMainAdapter.CPU_ITEM, con);
    }

    @Override
    public View getIconView() {
        return mIconView;
    }

    @Override
    public void setBgColorLevel(int level) {
        super.setBgColorLevel(level);
        if (mIconView != null)
            mIconView.setBgColor(level);
    }

    /**
     * 功能简述:开始CPU降温动画
     * 
     * @param targetLevel 降温后的颜色级别
     * @param isAnim 是否需要执行动画效果
     * @param isCallback 动画执行完是否需要回调
     */
    public void decreaseTemp(int targetLevel, boolean isAnim, boolean isCallback) {

        // Nothing changes when the level already matches; with isAnim false the stored level is
        // updated but the icon is not recolored.
        if (mIconView != null && mBgColorLevel != targetLevel) {
            if (isAnim) {
                // CPU降温颜色变化
                mIconView.animBgColor(targetLevel);
            }
            mBgColorLevel = targetLevel;
        }

        // The listener runs straight away, after the animation is started rather than when it
        // ends, and it also runs when the level was unchanged.
        if (isCallback && mAnimEnd != null) {
            mAnimEnd.end();
        }
    }

    @Override
    protected void setDefaultText(TextView titleTv, TextView contentTv) {
        if (TextUtils.isEmpty(mDefaultTitleText)) {
            mDefaultTitleText = mContext.getResources().getString(R.string.boost_cpu_item_title);
        }
        if (titleTv != null) {
            titleTv.setText(mDefaultTitleText);
        }

        // Default content is parsed as HTML, the same as in BaseBoostItem.setContent.
        if (TextUtils.isEmpty(mDefaultContentText)) {
            mDefaultContentText = mContext.getResources().getString(
                    R.string.boost_cpu_no_temp_normal);
        }
        if (contentTv != null) {
            contentTv.setText(Html.fromHtml(mDefaultContentText));
        }

    }

}
