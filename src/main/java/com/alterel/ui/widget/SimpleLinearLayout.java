package com.alterel.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A LinearLayout that builds itself: getView() inflates its content (usually into this view)
 * and initViews() binds it. Built from code it may carry an extra Bundle of parameters.
 */
public abstract class SimpleLinearLayout extends LinearLayout implements PublicParam {
    protected Context mContext;
    private Bundle mExtra;
    private ViewGroup mRoot;

    public SimpleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public SimpleLinearLayout(Context context, Bundle params) {
        super(context);
        init(context, params);
    }

    public SimpleLinearLayout(Context context) {
        this(context, (Bundle) null);
    }

    private void init(Context context, Bundle params) {
        mContext = context;
        mExtra = params;
        mRoot = getView();
        initViews();
    }

    abstract ViewGroup getView();

    abstract void initViews();

    /**
     * Null when the view was built without parameters.
     */
    public Bundle getExtra() {
        return mExtra;
    }

    public View findId(int id) {
        return mRoot != null ? mRoot.findViewById(id) : findViewById(id);
    }
}
