/*
 * Builds dialogs that pair an application bar on top with a button row below, shows them at once,
 * and returns the DialogBuilder so callers keep a handle. Both factory methods follow the same
 * order: create a DialogBuilder, append an ApplicationBarItem titled with the window title, hide
 * its divider, append a ButtonItem, then call show. They differ in whether the bar shows an
 * installed package's icon and in how many buttons are offered. A private listener class pairs a
 * click callback with dismissing a PopupWindow.
 */
package com.alterel.eventstrategy;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.alterel.func.cache.BitmapLoader;
import com.alterel.ui.dialog.DialogBuilder;
import com.alterel.ui.dialog.WindowBuilder;
import com.alterel.ui.dialog.item.ApplicationBarItem;
import com.alterel.ui.dialog.item.ButtonItem;

public class CMPopupListWindow {

    /**
     * @param act          显示在那个activity之上
     * @param windowTitle  窗口标题
     * @param pkgName  包名
     * @param button1Name  第一个按钮名字
     * @param button1ClickListener   第一个按钮点击事件
     * @return 窗口builder
     */
    public static WindowBuilder showAddIngoreListWindow(Activity act,
                                         String windowTitle,
                                         String pkgName,
                                         String button1Name,
                                         View.OnClickListener button1ClickListener) {

        DialogBuilder db = new DialogBuilder(act);

        ApplicationBarItem appItem = new ApplicationBarItem(act);

        // pkgInfo stays null when pkgName is null or the lookup throws, and hasIcon becomes true
        // only once a package was found, so both cases fall through to hiding the icon below.
        PackageInfo pkgInfo = null;
        boolean hasIcon = false;
        if (pkgName != null) {
            try {
                // A package that is not installed makes getPackageInfo throw; the exception is
                // printed and swallowed so the dialog still shows, just without an icon.
                pkgInfo = act.getPackageManager().getPackageInfo(pkgName, 256);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (pkgInfo != null) {
                hasIcon = true;
                // The icon is loaded through the shared BitmapLoader into the bar's icon view,
                // keyed by the resolved package name.
                BitmapLoader.getInstance().loadDrawable(appItem.getAppIconView(), pkgInfo.packageName, BitmapLoader.TaskType.INSTALLED_APK);
            }
        }

        if (!hasIcon) {
            appItem.getAppIconView().setVisibility(View.GONE);
        }
        appItem.setAppName(windowTitle);

        db.appendView(appItem);
        appItem.setDividerVisibility(false);

        ButtonItem buttonItem = new ButtonItem(act);
        buttonItem.setPosButton(button1Name, button1ClickListener);

        db.appendView(buttonItem);
        db.show();

        return db;
    }


    /**
     * @param act                     显示在那个activity之上
     * @param windowTitle             窗口标题
     * @param button1Name             第一个按钮文字
     * @param button1ClickListener    第一个按钮点击事件
     * @param button2Name             第2个按钮文字, can be null
     * @param button2ClickListener    第2个按钮点击事件, can be null
     * @return 窗口builder
     */
    public static WindowBuilder popupListWindow2Items(Activity act,
                                                      String windowTitle,
                                                      String button1Name,
                                                      View.OnClickListener button1ClickListener,
                                                      String button2Name,
                                                      View.OnClickListener button2ClickListener) {

        // Any missing required argument yields null instead of a dialog, so callers must check the
        // result; the second button's name and listener may be null.
        if (act == null || windowTitle == null || button1Name == null || button1ClickListener == null){
            return null;
        }

        DialogBuilder db = new DialogBuilder(act);

        ApplicationBarItem appItem = new ApplicationBarItem(act);
        appItem.setAppName(windowTitle);
        appItem.getAppIconView().setVisibility(View.GONE);
        db.appendView(appItem);
        appItem.setDividerVisibility(false);

        ButtonItem buttonItem = new ButtonItem(act);
        if (!TextUtils.isEmpty(button1Name)) {
            buttonItem.setPosButton(button1Name, button1ClickListener);
        }
        // A null or empty second name skips the negative button, leaving a single-button dialog.
        if (!TextUtils.isEmpty(button2Name)) {
            buttonItem.setNegButton(button2Name, button2ClickListener);
        }

        db.appendView(buttonItem);


        db.show();

        return db;
    }

    /**
     * Forwards a click to the wrapped listener first and then dismisses the window, so the
     * callback runs while the window is still showing; either field may be null and is then
     * skipped.
     */
    private static class OnClickListenerImpl implements View.OnClickListener {

        private final PopupWindow mWindow;

        private final View.OnClickListener mCustomerListener;

        public OnClickListenerImpl(final PopupWindow window, final View.OnClickListener customerListener) {
            this.mWindow = window;
            this.mCustomerListener = customerListener;
        }

        @Override
        public void onClick(View v) {
            if (mCustomerListener != null) {
                mCustomerListener.onClick(v);
            }

            if (mWindow != null) {
                mWindow.dismiss();
            }
        }

    }

}
