/*
 * The title row of a dialog window: the parent constructor inflates the row layout, and this one
 * then looks up the icon, name and divider views inside it. Callers fill the row through the
 * accessor and setters. The icon view is handed out as it is, so the caller loads the icon itself.
 */
package com.alterel.ui.dialog.item;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.speed.booster.cn.R;

/** Title row: an app icon, a name and a divider below them. */
public class ApplicationBarItem extends DialogItem {

    private final ImageView mIcon;
    private final TextView mName;
    private final View mDivider;

    public ApplicationBarItem(Activity activity) {
        super(activity, R.layout.dialog_item_app_bar);
        mIcon = (ImageView) mView.findViewById(R.id.dialog_app_icon);
        mName = (TextView) mView.findViewById(R.id.dialog_app_name);
        mDivider = mView.findViewById(R.id.dialog_app_divider);
    }

    public ImageView getAppIconView() {
        return mIcon;
    }

    public void setAppName(CharSequence name) {
        mName.setText(name);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden divider takes no room in the row.
     */
    public void setDividerVisibility(boolean visible) {
        mDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
