/*
 * List row for memory use whose BoostMemoryIcon shows a percentage and a color level.
 * setPercentDirectly sets both at once. decreasePercent moves from the stored mPercent to a
 * target, either starting the icon animation and handing it the AnimEndListener or calling the
 * listener itself. ondestroy stops the icon animation.
 */
package com.alterel.ui.boost.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alterel.ui.widget.BoostMemoryIcon;
import com.speed.booster.cn.R;

public class MemoryBoostItem extends BaseBoostItem {
    private BoostMemoryIcon mIconView = null;
    /**
     * The last percentage set, used as the animation start value in decreasePercent.
     */
    private int mPercent = 0;

    public MemoryBoostItem(int inType, Context con) {
        super(inType, con);
        // Only the one-argument constructor creates the icon; an item built with this constructor
        // returns null from getIconView and skips every icon call in this class.
        setAbnormalLevel(ABNORMAL_LEVEL_2);
    }

    public MemoryBoostItem(Context con) {
        this(BoostMainAdapter.MEMORY_ITEM, con);
        mIconView = new BoostMemoryIcon(con);
    }

    @Override
    public View getIconView() {
        return mIconView;
    }

    @Override
    protected void setDefaultText(TextView titleTv, TextView contentTv) {
        if (TextUtils.isEmpty(mDefaultTitleText)) {
            mDefaultTitleText = mContext.getResources().getString(R.string.boost_memeory_item_title);
        }
        if (titleTv != null) {
            titleTv.setText(mDefaultTitleText);
        }

        if (TextUtils.isEmpty(mDefaultContentText)) {
            // The size placeholder is filled with an empty string until real text arrives through
            // setContent.
            mDefaultContentText = String.format(
                    mContext.getResources().getString(R.string.boost_memeory_item_content_size), "");

        }
        if (contentTv != null) {
            contentTv.setText(Html.fromHtml(mDefaultContentText));
        }
    }

    /**
     * 直接设置内存百分比和颜色级别。
     * 
     * @param percent 百分比
     * @param colorLevel 颜色
     */
    public void setPercentDirectly(int percent, int colorLevel) {
        mBgColorLevel = colorLevel;
        mPercent = percent;
        if (mIconView != null) {
            mIconView.setPercentDirectly(percent, colorLevel);
        }
    }

    @Override
    public void setBgColorLevel(int level) {
        super.setBgColorLevel(level);
        if (mIconView != null)
            mIconView.setBgColor(level);
    }

    /**
     * 功能简述:开始内存动画
     * 
     * @param targetPercent 最终的内存百分比
     * @param targetLevel 最后内存条目的颜色状态
     * @param isAnim 是否需要执行动画效果
     * @param isCallback 动画执行完是否需要回调
     */
    public void decreasePercent(int targetPercent, int targetLevel, boolean isAnim,
            boolean isCallback) {
        // The level is assigned first, so the level check in the else branch always holds, and
        // there the callback depends only on isCallback.
        mBgColorLevel = targetLevel;

        if (mIconView != null && targetPercent != mPercent) {
            // With an icon and a new percentage, the animation runs only when isCallback is also
            // true; for example, 80 to 45 with both flags starts changePercentAnimation(mAnimEnd,
            // 80, 45, targetLevel), while isAnim alone leaves the icon unchanged.
            if (isCallback && isAnim) {// 回调，变化
                mIconView.changePercentAnimation(mAnimEnd, mPercent, targetPercent, targetLevel);
            } else if (isCallback && !isAnim) {// 回调，不变
                if (mAnimEnd != null) {
                    mAnimEnd.end();
                }
            }
        } else {
            if (mBgColorLevel == targetLevel && isCallback) {
                if (mAnimEnd != null) {
                    mAnimEnd.end();
                }
            }
        }
        // Updated last, so the animation above receives the previous value as its start.
        mPercent = targetPercent;
    }

    @Override
    public void ondestroy() {
        super.ondestroy();
        if (mIconView != null) {
            mIconView.stopAnim();
        }
    }

}
