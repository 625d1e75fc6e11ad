/*
 * Builds alert dialogs with MyAlertDialog.Builder and reports what the user did through
 * IDialogCallBack. showDialog wraps a plain text message. showSceneDialog reads a
 * SceneDialogSetting and picks one of three content views: one app icon, a row of up to five
 * icons, or text only. In each path the negative button, the positive button and cancelling each
 * report their own dismiss code, and the icon views can add a clickable ignore line that reports
 * DISMISS_IGNORE. The dialog is shown, and onShow is fired, only while the activity is not
 * finishing; once built, the dialog is returned whether it was shown or not.
 */
package com.alterel.acc.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.func.cache.BitmapLoader;
import com.alterel.util.DimenUtils;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.util.HtmlUtil;
import com.ixvatra.security.util.MyAlertDialog;
import com.speed.booster.cn.R;

import java.util.List;

public class DialogUtils {

    /**
     * onShow runs right after show() on the caller's thread. Each button click, cancel or
     * ignore-line click passes one of the codes below to onDismiss.
     */
    public interface IDialogCallBack {
        int DISMISS_POSITIVE_BTN = 1;// user clicked positive button
        int DISMISS_CANCEL_BTN = 2;// user clicked cancel button
        int DISMISS_OTHER = 3;// dialog cancelled, such as touching outside
        int DISMISS_IGNORE = 4;// for scene dialog

        void onShow();

        void onDismiss(int button);
    }

    /**
     * Returns null and builds nothing when act is null or when title or message is empty. A button
     * is added only when its label is non-empty: btnLeft becomes the negative button and btnRight
     * the positive one. With both labels empty the user can close the dialog only by back or an
     * outside touch. A null callBack simply drops every event.
     */
    public static MyAlertDialog showDialog(Activity act, CharSequence title, CharSequence message,
            CharSequence btnLeft, CharSequence btnRight, final IDialogCallBack callBack) {
        MyAlertDialog dialog = null;
        if (act != null && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(act);
            builder.setTitle(title);
            // The message goes into its own wrap-content TextView styled by
            // textDialogMessageContent and is set as the dialog's view.
            TextView tv = new TextView(act);
            tv.setText(message);
            tv.setTextAppearance(act, R.style.textDialogMessageContent);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(lp);
            builder.setView(tv);
            if (!TextUtils.isEmpty(btnLeft)) {
                builder.setNegativeButton(btnLeft, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callBack != null) {
                            callBack.onDismiss(IDialogCallBack.DISMISS_CANCEL_BTN);
                        }
                    }
                });
            }

            if (!TextUtils.isEmpty(btnRight)) {
                builder.setPositiveButton(btnRight, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callBack != null) {
                            callBack.onDismiss(IDialogCallBack.DISMISS_POSITIVE_BTN);
                        }
                    }
                });
            }
            // Cancelling is enabled here and outside touches right after create. A cancel reaches
            // this listener, which reports DISMISS_OTHER.
            builder.setCancelable(true);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (callBack != null) {
                        callBack.onDismiss(IDialogCallBack.DISMISS_OTHER);
                    }
                }
            });
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            //only show while the activity is still alive
            if (act != null && !act.isFinishing()) {
                dialog.show();
                if (callBack != null) {
                    callBack.onShow();
                }
            }
        }

        return dialog;
    }

    /**
     * SceneDialogSetting如果为空，则不显示dialog且不回调callback <br>
     * 如果App List为空，同样不显示dialog且不回调callback
     * @param context Activity context
     * @param dialogSetting SceneDialogSetting
     * @return MyAlertDialog, null if SceneDialogSetting is null or the app list is empty
     */
    public static MyAlertDialog showSceneDialog(final Activity context, final SceneDialogSetting dialogSetting) {
        MyAlertDialog dialog = null;

        if (dialogSetting != null) {
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
            builder.setTitle(dialogSetting.title);

            View contentView = null;

            if (dialogSetting.type == SceneDialogSetting.TYPE_ONE_ICON ||
                    dialogSetting.type == SceneDialogSetting.TYPE_MORE_ICON) {
                List<String> pkgList = dialogSetting.pkgList;

                // An icon type with a null or empty package list returns null here, before the
                // dialog is created and before any callback fires.
                if (pkgList == null || pkgList.isEmpty()) {
                    return dialog;
                }

                if (pkgList.size() == 1) {
                    contentView = createOneIconContentView(dialogSetting);
                } else {
                    contentView = createMultiIconContentView(dialogSetting);
                }
            } else if (dialogSetting.type == SceneDialogSetting.TYPE_NO_ICON) {
                contentView = createTextContentView(dialogSetting);
            }

            builder.setView(contentView);

            // These handlers mirror showDialog but read dialogSetting.dialogCallBack when clicked,
            // so assigning that field after this call changes who is notified.
            if (!TextUtils.isEmpty(dialogSetting.negBtnText)) {
                builder.setNegativeButton(dialogSetting.negBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialogSetting.dialogCallBack != null) {
                            dialogSetting.dialogCallBack.onDismiss(IDialogCallBack.DISMISS_CANCEL_BTN);
                        }
                    }
                });
            }

            if (!TextUtils.isEmpty(dialogSetting.posBtnText)) {
                builder.setPositiveButton(dialogSetting.posBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialogSetting.dialogCallBack != null) {
                            dialogSetting.dialogCallBack.onDismiss(IDialogCallBack.DISMISS_POSITIVE_BTN);
                        }
                    }
                });
            }

            builder.setCancelable(true);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (dialogSetting.dialogCallBack != null) {
                        dialogSetting.dialogCallBack.onDismiss(IDialogCallBack.DISMISS_OTHER);
                    }
                }
            });

            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            //only show while the activity is still alive
            if (context != null && !context.isFinishing()) {
                dialog.show();
                if (dialogSetting.dialogCallBack != null) {
                    dialogSetting.dialogCallBack.onShow();
                }
            }
        }

        return dialog;
    }


    /**
     * Fills the single-icon layout from the first package only. It is inflated from the
     * application instance with no parent, so layout attributes on the root element are not
     * applied until the dialog hosts it. descText and ignoreText are applied only when non-empty;
     * otherwise their views stay as inflated.
     */
    private static View createOneIconContentView(SceneDialogSetting dialogSetting) {
        final String pkgName = dialogSetting.pkgList.get(0);

        final String descText = dialogSetting.descText;
        final String ignoreText = dialogSetting.ignoreText;
        final IDialogCallBack callBack = dialogSetting.dialogCallBack;

        View mRootView = LayoutInflater.from(MoSecurityApplication.getInstance()).
                inflate(R.layout.dialog_scene_one_icon, null);

        //app icon
        if (!TextUtils.isEmpty(pkgName)) {
            ImageView imgView = (ImageView) mRootView.findViewById(R.id.scene_dialog_app_icon_img);
            BitmapLoader.getInstance().loadDrawable(imgView, pkgName, BitmapLoader.TaskType.INSTALLED_APK);
        }

        //desc
        if (!TextUtils.isEmpty(descText)) {
            TextView descTv = (TextView) mRootView.findViewById(R.id.scene_dialog_desc_tv);
            descTv.setText(HtmlUtil.fromHtml(descText));
        }

        //ignore...
        if (!TextUtils.isEmpty(ignoreText)) {
            TextView ignoreTv = (TextView) mRootView.findViewById(R.id.scene_dialog_ignore_tv);
            ignoreTv.setText(HtmlUtil.fromHtml(ignoreText));
            ignoreTv.setVisibility(View.VISIBLE);

            ignoreTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.onDismiss(IDialogCallBack.DISMISS_IGNORE);
                    }
                }
            });
        }

        return mRootView;
    }

    /**
     * Same steps as the single-icon view, but with the multi-icon layout's own view ids and a row
     * of icons. The callback is captured here at build time, unlike the button handlers, which
     * read the setting when clicked.
     */
    private static View createMultiIconContentView(SceneDialogSetting dialogSetting) {
        final List<String> pkgNameList = dialogSetting.pkgList;
        final String descText = dialogSetting.descText;
        final String ignoreText = dialogSetting.ignoreText;
        final IDialogCallBack callBack = dialogSetting.dialogCallBack;

        View mRootView = LayoutInflater.from(MoSecurityApplication.getInstance()).
                inflate(R.layout.dialog_scene_mutil_icon, null);

        LinearLayout iconContainer = (LinearLayout) mRootView.findViewById(R.id.scene_dialog_app_icon_container);

        // Icons are taken from the start of the list in order, capped at five. With eight
        // packages, appCount drops to 5 and the row spans 5 × 45 dp + 4 × 20 dp = 305 dp.
        int appCount = pkgNameList.size();
        final int maxIconCount = 5;
        if (appCount > maxIconCount) {
            appCount = maxIconCount;
        }

        // 45 dp icon size
        // 20dp distance between the icons
        for (int i = 0; i < appCount; i++) {
            ImageView imageView = createIconView(pkgNameList.get(i), i == 0);
            iconContainer.addView(imageView);
        }

        //desc
        if (!TextUtils.isEmpty(descText)) {
            TextView descTv = (TextView) mRootView.findViewById(R.id.scene_dialog_multi_desc_tv);
            descTv.setText(HtmlUtil.fromHtml(descText));
        }

        //ignore...
        if (!TextUtils.isEmpty(ignoreText)) {
            TextView ignoreTv = (TextView) mRootView.findViewById(R.id.scene_dialog_multi_ignore_tv);
            ignoreTv.setText(HtmlUtil.fromHtml(ignoreText));
            ignoreTv.setVisibility(View.VISIBLE);
            ignoreTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.onDismiss(IDialogCallBack.DISMISS_IGNORE);
                    }
                }
            });
        }

        return mRootView;
    }

    /**
     * Makes a 45 dp square icon with the application instance as context. Every icon except the
     * first gets a 20 dp left margin, so the gaps fall between icons and not before the first one.
     */
    private static ImageView createIconView(String pkgName, boolean isFirst) {
        ImageView iconImg = new ImageView(MoSecurityApplication.getInstance());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                DimenUtils.dp2px(45), DimenUtils.dp2px(45));
        if (!isFirst) {
            lp.leftMargin = DimenUtils.dp2px(20);
        }
        iconImg.setLayoutParams(lp);
        BitmapLoader.getInstance().loadDrawable(iconImg, pkgName, BitmapLoader.TaskType.INSTALLED_APK);

        return iconImg;
    }

    /**
     * Returns null for a null setting. This view has no ignore line. The description is left as
     * inflated when descText is empty, and the sub-description is made visible only when
     * subDescText is non-empty.
     */
    public static View createTextContentView(SceneDialogSetting dialogSetting) {
        View mRootView = null;

        if (dialogSetting != null) {
            mRootView = LayoutInflater.from(MoSecurityApplication.getInstance()).
                    inflate(R.layout.dialog_scene_no_icon, null);

            TextView descTv = (TextView) mRootView.findViewById(R.id.scene_dialog_desc_tv);
            if (!TextUtils.isEmpty(dialogSetting.descText)) {
                descTv.setText(HtmlUtil.fromHtml(dialogSetting.descText));
            }

            TextView subDescTv = (TextView) mRootView.findViewById(R.id.scene_dialog_subdesc_tv);
            if (!TextUtils.isEmpty(dialogSetting.subDescText)) {
                subDescTv.setText(HtmlUtil.fromHtml(dialogSetting.subDescText));
                subDescTv.setVisibility(View.VISIBLE);
            }
        }

        return mRootView;
    }

    /**
     * DialogSetting for showing scene dialog
     */
    public static class SceneDialogSetting {
        public static final int TYPE_ONE_ICON = 1;
        public static final int TYPE_MORE_ICON = 2;
        public static final int TYPE_NO_ICON = 3;

        public String title;
        public String descText;
        public String subDescText;
        public String ignoreText;
        public String negBtnText;
        public String posBtnText;

        public List<String> pkgList;

        public IDialogCallBack dialogCallBack;

        public int type;
    }

}
