package com.alterel.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.alterel.common.Commons;
import com.speed.booster.cn.R;

/**
 * Dialog offering to share a result as text: it shows the summary (unless hidden) and, on the
 * share button, hands the text and picture link to the system share chooser.
 */
public class PublicShareDialog {
    private boolean mHideSummaryText = false;
    private AlertDialog mDialog;

    public void setHideSummaryText(boolean hide) {
        mHideSummaryText = hide;
    }

    /**
     * fromPage and shareValue say which result is shared; they go with the text as extras so the
     * receiving screen of this app can tell them apart.
     */
    public void showShareDiaolog(final Context context, final int fromPage, final int shareValue,
            final String sharePicUrl, CharSequence summary, final String content) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.share_tips);
        if (!mHideSummaryText && !TextUtils.isEmpty(summary)) {
            builder.setMessage(summary);
        }
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(R.string.share_dialog_share, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StringBuilder text = new StringBuilder(content == null ? "" : content);
                if (!TextUtils.isEmpty(sharePicUrl)) {
                    text.append('\n').append(sharePicUrl);
                }
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, text.toString());
                send.putExtra(EXTRA_FROM_PAGE, fromPage);
                send.putExtra(EXTRA_SHARE_VALUE, shareValue);
                Commons.startActivity(context, Intent.createChooser(send,
                        context.getString(R.string.share_tips)));
            }
        });
        mDialog = builder.show();
    }

    public static final String EXTRA_FROM_PAGE = "share_from_page";
    public static final String EXTRA_SHARE_VALUE = "share_value";
}
