/*
 * Builds dialog content by inflating a root layout and stacking items into it, supplying
 * DialogWindow as the window. Each DialogItem's top margin is chosen from its type and its place
 * among the items accepted so far. Plain views are added with their own layout params and no
 * margin logic.
 */
package com.alterel.ui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alterel.ui.dialog.item.ApplicationBarItem;
import com.alterel.ui.dialog.item.ButtonItem;
import com.alterel.ui.dialog.item.DialogItem;
import com.alterel.util.DimenUtils;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

public class DialogBuilder extends WindowBuilder {

    /**
     * Counts every item with a view and layout params, including ApplicationBarItem and items
     * dropped because mRootView is null. It is never reset, so positions run across all calls on
     * this builder.
     */
    private int mCount;

    public DialogBuilder(Activity activity) {
        super(activity);
    }

    @Override
    public ViewGroup getRootView() {

        LayoutInflater inflater = LayoutInflater.from(MoSecurityApplication.getInstance());
        // With a null parent, the layout attributes on the XML root are not turned into layout
        // params.
        return (ViewGroup) inflater.inflate(R.layout.ksdialog, null);
    }

    @Override
    public WindowBase getWindowBase() {
        return new DialogWindow();
    }

    public void appendView(DialogItem dialogItem) {

        if (dialogItem != null) {
            View view = dialogItem.getView();
            LinearLayout.LayoutParams layoutParam = dialogItem.getLayoutParam();

            if (view != null && layoutParam != null) {

                // Counting happens before the margin rules, so the first accepted item is 1 and
                // keeps its own margin.
                mCount++;

                // Application bars keep their margin. An item with a non-zero margin gets 1dp
                // unless it is a button. Otherwise the second item gets 16dp unless it is a
                // button, and later items get 16dp for buttons and 10dp for others. For example:
                // bar (1), text (2) gets 16dp, text (3) gets 10dp, button (4) gets 16dp.
                if (!(dialogItem instanceof ApplicationBarItem)) {
                    if (dialogItem.getTopMargin() != 0) {
                        if (!(dialogItem instanceof ButtonItem)) {
                            layoutParam.topMargin = DimenUtils.dp2px(1.0F);
                        }
                    } else {
                        if (mCount == 2) {
                            if (!(dialogItem instanceof ButtonItem)) {
                                layoutParam.topMargin = DimenUtils.dp2px(16.0F);
                            }
                        } else if (mCount > 2) {
                            if (dialogItem instanceof ButtonItem) {
                                layoutParam.topMargin = DimenUtils.dp2px(16.0F);
                            } else {
                                layoutParam.topMargin = DimenUtils.dp2px(10.0F);
                            }
                        }
                    }
                }

                // Without a root view the item is dropped, but it has already advanced mCount.
                if (mRootView != null) {
                    mRootView.addView(view, layoutParam);
                }
            }
        }
    }

    public void appendView(View view) {
        if (view != null) {
            // Any params that are not LinearLayout.LayoutParams throw ClassCastException here.
            // Views without params are skipped, and mCount is not touched.
            LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) view.getLayoutParams();
            if (layoutParam != null) {
                if (mRootView != null) {
                    mRootView.addView(view, layoutParam);
                }
            }
        }
    }
}
