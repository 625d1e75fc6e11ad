/*
 * Base class for one row of the boost main list, holding the row's view-type code, its color and
 * abnormal levels, and its right-hand indicator state. getView inflates the shared row layout for
 * each new view, gets the subclass icon from getIconView and its first texts from setDefaultText,
 * then binds the row's ViewHolder to this item. Before that binding, setTitle and setContent store
 * text in mDefaultTitleText and mDefaultContentText for setDefaultText to use later; after it,
 * they write straight to the views. updateRightIconView also acts only once a holder is bound, so
 * setRightIconState called before getView just records the state.
 */
package com.alterel.ui.boost.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.common.Commons;
import com.alterel.ui.boost.BoostScanWrapper;
import com.alterel.ui.widget.AnimImageView;
import com.speed.booster.cn.R;

public abstract class BaseBoostItem {
    /**
     * View-type code that BoostMainAdapter reads both for getItemViewType and to choose the click
     * action.
     */
    public int type;
    public static final int ICON_STATE_ARROW = 0;
    public static final int ICON_STATE_CHECKED = 1;
    public static final int ICON_STATE_LOADING = 2;

    // 级别1 低级，级别2中级,3为高级
    public static final int ABNORMAL_LEVEL_1 = 1;
    public static final int ABNORMAL_LEVEL_2 = 2;
    public static final int ABNORMAL_LEVEL_3 = 3;

    private int mAbnormalLevel = ABNORMAL_LEVEL_1;

    /**
     * Stored here only; the subclasses override setBgColorLevel so the value also reaches their
     * icon.
     */
    public int mBgColorLevel = 1;

    /**
     * Selects which of the arrow, checkbox or loading animation updateRightIconView shows; it
     * starts as the arrow.
     */
    private int mRightIconState = ICON_STATE_ARROW;

    // 如果view还没生成，这个为了延迟显示赋值。
    public String mDefaultTitleText = null;
    public String mDefaultContentText = null;

    // 初始为null，因为提前可能要更新参数，如果为空判断提前处理；
    protected ViewHolder mViewHolder = null;

    /**
     * Callback that subclasses invoke when their icon animation or level change completes.
     */
    protected AnimEndListener mAnimEnd = null;

    public Context mContext = null;

    /**
     * When true, getView hides the row's separator view.
     */
    public boolean mIsBottom = false;

    public int mStartCleanMsgWhat = 0;
    public String mItemReportType = "";
    public BoostScanWrapper.SCAN_TYPE mScanType = BoostScanWrapper.SCAN_TYPE.UNKNOWN;

    public BaseBoostItem(int inType, Context con) {
        type = inType;
        mContext = con;
    }

    /**
     * Returns true only when the checkbox is bound, visible and checked. A row that is unbound or
     * shows the arrow or loading state is neither checked nor unchecked, so isUnChecked is not
     * simply the negation of isChecked.
     */
    public boolean isChecked() {
        if (mViewHolder != null && mViewHolder.rightCheckBox != null
                && mViewHolder.rightCheckBox.getVisibility() == View.VISIBLE) {
            return mViewHolder.rightCheckBox.isChecked();
        }
        return false;
    }

    public boolean isUnChecked() {
        if (mViewHolder != null && mViewHolder.rightCheckBox != null
                && mViewHolder.rightCheckBox.getVisibility() == View.VISIBLE) {
            return !mViewHolder.rightCheckBox.isChecked();
        }
        return false;
    }

    public void setRightIconState(int state) {
        mRightIconState = state;

        // Takes effect at once if a holder is bound; otherwise getView applies the state when the
        // row is bound.
        updateRightIconView();
    }

    public int getBgColorLevel() {
        return mBgColorLevel;
    }

    public void setBgColorLevel(int level) {
        mBgColorLevel = level;
    }

    public void setAbnormalLevel(int level) {
        mAbnormalLevel = level;
    }

    public int getAbnormalLevel() {
        return mAbnormalLevel;
    }

    public void setAminEndListener(AnimEndListener l) {
        mAnimEnd = l;
    }

    public void ondestroy() {
    }

    /*
     * 刷新后边箭头，箭头动画，和对勾
     */
    public void updateRightIconView() {

        if (mViewHolder != null && mViewHolder.rightIconView != null
                && mViewHolder.loadProcess != null) {
            // For each of the three known states exactly one indicator view stays visible; any
            // other state value leaves all visibilities unchanged.
            if (mRightIconState == ICON_STATE_ARROW) {
                // 小箭头
                mViewHolder.rightIconView.setVisibility(View.VISIBLE);
                mViewHolder.loadProcess.setVisibility(View.GONE);
                mViewHolder.rightCheckBox.setVisibility(View.GONE);
            } else if (mRightIconState == ICON_STATE_CHECKED) {
                // 复选框
                mViewHolder.rightIconView.setVisibility(View.GONE);
                mViewHolder.rightCheckBox.setVisibility(View.VISIBLE);
                mViewHolder.loadProcess.setVisibility(View.GONE);
            } else if (mRightIconState == ICON_STATE_LOADING) {
                // 动画
                mViewHolder.loadProcess.setVisibility(View.VISIBLE);
                mViewHolder.rightCheckBox.setVisibility(View.GONE);
                mViewHolder.rightIconView.setVisibility(View.GONE);
            }
        }
    }

    public View getView(final LayoutInflater inflater, View convertView) {
        // 无convertView，代表新增的View
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.boost_main_list_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.titleTv);
            // 右框的 checkbox
            holder.rightCheckBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            // 左边图标
            holder.iconLayout = (FrameLayout) convertView.findViewById(R.id.iconLayout);
            // 描述
            holder.content = (TextView) convertView.findViewById(R.id.contentTv);
            // 箭头
            holder.rightIconView = (ImageView) convertView.findViewById(R.id.rightIconView);
            // 动画
            holder.loadProcess = (AnimImageView) convertView.findViewById(R.id.loadProcessView);
            // 获取子类定制的图标，并添加到界面上
            View v = getIconView();
            // addView throws IllegalStateException for a view that already has a parent, so the
            // icon is attached only when it is free; an icon already placed in another row is not
            // moved.
            if (v.getParent() == null) {
                holder.iconLayout.removeAllViews();
                // The icon is sized to 48 dp square, converted to pixels by Commons.dip2px.
                holder.iconLayout.addView(v, Commons.dip2px(mContext, 48),
                        Commons.dip2px(mContext, 48));
            }

            // The icon and the subclass texts are set only when a row is newly inflated; a
            // recycled convertView keeps what it was given when it was inflated.
            setDefaultText(holder.title, holder.content);

            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Binding the holder here lets later setTitle, setContent and setRightIconState calls
        // reach the views directly.
        mViewHolder = holder;
        // 更新icon
        updateRightIconView();
        if (mIsBottom) {
            convertView.findViewById(R.id.boostSeperate).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.boostSeperate).setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView title; // 标题栏
        CheckBox rightCheckBox; // 右边的复选框
        FrameLayout iconLayout;// 左边的图标布局layout
        TextView content; // 内容描述栏
        ImageView rightIconView; // 右边的箭头
        AnimImageView loadProcess; // 右边的动画
    }

    public void setTitle(String inStr) {
        if (!TextUtils.isEmpty(inStr)) {
            // Whether to defer is decided by the content view, not the title view; empty or null
            // input is ignored in both cases.
            if (mViewHolder == null || mViewHolder.content == null) {
                mDefaultTitleText = inStr;
            } else {
                if (mViewHolder.title != null) {
                    mViewHolder.title.setText(inStr);
                }
            }
        }
    }

    public void setContent(String inStr) {
        if (TextUtils.isEmpty(inStr)) {
            return;
        }
        if (mViewHolder == null || mViewHolder.content == null) {
            {
                mDefaultContentText = inStr;
            }
        } else {
            if (mViewHolder.content != null) {
                // Content for a bound row is parsed as HTML here; deferred content stays raw until
                // the subclass parses it in setDefaultText.
                mViewHolder.content.setText(Html.fromHtml(inStr));
            }

        }
    }

    /**
     * Must return the view placed in the row's icon frame; getView calls getParent on it.
     */
    public abstract View getIconView();

    /**
     * Called once per inflated row, with the title and content views just looked up.
     */
    protected abstract void setDefaultText(TextView titleTv, TextView contentTv);

    public interface AnimEndListener {
        void end();
    }

}
