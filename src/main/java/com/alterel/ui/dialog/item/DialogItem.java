package com.alterel.ui.dialog.item;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One row of a DialogBuilder window: a view inflated from a layout, and the LinearLayout params
 * it is added with. getTopMargin is the margin the item asks for itself; DialogBuilder spaces
 * items that ask for none.
 */
public abstract class DialogItem {

    protected final Activity mActivity;
    protected final View mView;
    private final LinearLayout.LayoutParams mLayoutParam;

    public DialogItem(Activity activity, int layoutId) {
        mActivity = activity;
        mView = LayoutInflater.from(activity).inflate(layoutId, null);
        mLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public View getView() {
        return mView;
    }

    public LinearLayout.LayoutParams getLayoutParam() {
        return mLayoutParam;
    }

    public int getTopMargin() {
        return mLayoutParam.topMargin;
    }
}
