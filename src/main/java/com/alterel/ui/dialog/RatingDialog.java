/*
 * Shows a rating prompt inside an AlertDialog, with a title, an HTML description and two text
 * buttons. Texts and listeners can be given before or after showDialog. The setters store them and
 * apply them at once if the views exist, and showDialog applies whatever was stored after
 * inflating. Each button click dismisses the dialog before calling its listener. show and dismiss
 * swallow exceptions.
 */
package com.alterel.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import com.alterel.util.DimenUtils;
import com.speed.booster.cn.R;

public class RatingDialog extends AlertDialog {

    private CharSequence mTextTitle;
    private CharSequence mTextDes;
    private CharSequence mPositiveText;
    private CharSequence mNegativeText;

    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;

    private TextView mTvTitle;
    private TextView mTvDes;
    private TextView mPositiveButton;
    private TextView mNegativeButton;

    public RatingDialog(Context context) {
        super(context, R.style.Transparent_Fullscreen);
        // Window attributes are set in the constructor, so the first show already uses the dimmed,
        // fixed-width window.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.dimAmount = 0.5f; //调整对话框暗度,必须首先设定FLAG_DIM_BEHIND
        lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.width = DimenUtils.getScreenWidth() - DimenUtils.dp2px(60);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(lp);
    }

    public void showDialog(Activity activity) {

        // The activity is used only for this check; the window comes from the constructor's
        // context.
        if (activity.isFinishing()) {
            return;
        }

        // show runs first so AlertDialog's own content setup in onCreate is already done, and
        // setContentView below replaces it. If show throws, the exception is swallowed and the
        // rest of the setup still runs.
        show();
        // Outside taps no longer close the dialog, but the back key still does through
        // onBackPressed.
        setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View view = inflater.inflate(R.layout.rating_dialog_layout_new, null);

        mNegativeButton = (TextView) view.findViewById(R.id.tv_feedback);
        mPositiveButton = (TextView) view.findViewById(R.id.tv_star);

        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvDes = (TextView) view.findViewById(R.id.tv_des);

        final View refer = view.findViewById(R.id.iv_dialog_score);


        final View root = view;
        // The picture's height is only known once the root has a width. For example, a 720 px root
        // gives a 300 px picture.
        root.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                // ref width height
                float width = root.getWidth();
                float height = (float) (width / 2.4);
                refer.getLayoutParams().height = (int) height;

                // The listener removes itself so it runs once, and returning false cancels this
                // draw pass.
                root.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
        setContentView(view);
        view.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RatingDialog.this.dismiss();
            }
        });

        // The description is parsed as HTML. Fields still null leave the layout's own text in
        // place.
        if (mTextDes != null) {
            mTvDes.setText(Html.fromHtml(mTextDes.toString()));
        }

        if (mTextTitle != null) {
            mTvTitle.setText(mTextTitle);
        }

        if (mPositiveText != null) {
            mPositiveButton.setText(mPositiveText);
        }

        // Without a stored listener, this method attaches no click handler to the button.
        if (mPositiveListener != null) {
            mPositiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RatingDialog.this.dismiss();
                    mPositiveListener.onClick(v);
                }
            });
        }

        if (mNegativeText != null) {
            mNegativeButton.setText(mNegativeText);
        }

        if (mNegativeListener != null) {
            mNegativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RatingDialog.this.dismiss();
                    mNegativeListener.onClick(v);
                }
            });
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Before showDialog the views are null, so the title is only stored for showDialog to
        // apply.
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
        mTextTitle = title;
    }

    public void setContent(CharSequence content) {
        // A null content is stored but not pushed to the view, so the current text stays.
        if (mTvDes != null && content != null) {
            mTvDes.setText(Html.fromHtml(content.toString()));
        }
        mTextDes = content;
    }

    /**
     * Once the views exist, this replaces any earlier click handler on the positive button. Title
     * and listener are stored either way for showDialog.
     */
    public void setPositiveButton(CharSequence title, final View.OnClickListener listener) {
        if (mPositiveButton != null) {
            mPositiveButton.setText(title);
            mPositiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RatingDialog.this.dismiss();
                    listener.onClick(v);
                }
            });
        }
        this.mPositiveText = title;
        this.mPositiveListener = listener;
    }

    /**
     * Mirrors setPositiveButton for the negative button.
     */
    public void setNegativeButton(CharSequence title, final View.OnClickListener listener) {
        if (mNegativeButton != null) {
            mNegativeButton.setText(title);
            mNegativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RatingDialog.this.dismiss();
                    listener.onClick(v);
                }
            });
        }
        this.mNegativeText = title;
        this.mNegativeListener = listener;
    }

    @Override
    public void show(){
        try {
            // Failures are printed and ignored, so callers such as showDialog carry on.
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            // Failures are ignored without logging.
            super.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // This calls dismiss rather than cancel, so back closes the dialog despite
        // setCancelable(false), and no cancel listener runs.
        dismiss();
    }
}
