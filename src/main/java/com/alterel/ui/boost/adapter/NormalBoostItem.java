/*
 * Generic list row whose BoostNormalIcon is created in the constructor; the caller supplies its
 * picture through setIconBmp and its texts through setTitle and setContent.
 */
package com.alterel.ui.boost.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alterel.ui.widget.BoostNormalIcon;

public class NormalBoostItem extends BaseBoostItem {
    private BoostNormalIcon mIconView = null;

    public NormalBoostItem(int inType, Context con) {
        super(inType, con);
        mIconView = new BoostNormalIcon(mContext);
    }

    // 返回item对应的图标view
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

    // 设置内部图标。
    public void setIconBmp(int resId) {
        // Resource ids of zero or below are ignored, and the icon keeps its current picture.
        if (resId > 0) {
            mIconView.setIconBmp(resId);
        }
    }

    @Override
    protected void setDefaultText(TextView titleTv, TextView contentTv) {
        // There are no fallback texts here: without stored defaults, the layout's own text stays
        // in place.
        if (titleTv != null && !TextUtils.isEmpty(mDefaultTitleText)) {
            titleTv.setText(mDefaultTitleText);
        }

        if (contentTv != null && !TextUtils.isEmpty(mDefaultContentText)) {
            contentTv.setText(Html.fromHtml(mDefaultContentText));
        }
    }

}
