/*
 * Shows one floating text tip at a time in a phone-type system window, with an optional arrow, and
 * removes it after a timeout. show first dismisses any current tip, then builds the window
 * parameters, inflates the view, adds it to the window manager and posts a delayed dismiss. The
 * fields root and mHandler link show to dismiss, and both methods are synchronized on the single
 * instance. The three show_TIPS_ methods only forward to static helpers in
 * FloatGuideConfiguration.
 */
package com.alterel.ui.app;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.util.DimenUtils;
import com.alterel.util.TypeToastManager;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

public class FloatGuide {

    // 单例
    private static FloatGuide mInstance = new FloatGuide();
    private WindowManager mWm = null;
    private Context mContext = null;
    View root = null;
    Handler mHandler = null;

    /**
     * Uses the application instance as context, so the window manager and inflater do not depend
     * on the context later passed to show.
     */
    private FloatGuide() {
        mContext = MoSecurityApplication.getInstance();
        mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mInflater = LayoutInflater.from(mContext);
    }

    public static FloatGuide getInstance() {
        return mInstance;
    }

    /**
     * vOffset becomes the window's y position in pixels, arrowHoffset becomes the arrow's left
     * margin, and timeout is in milliseconds.
     */
    public synchronized void show(Context context, int vOffset, int arrowHoffset, long timeout, CharSequence message) {
        dismiss();
        LayoutParams p = layout(context, vOffset);
        // initTipsView also stores this view in the field root, which is what dismiss later
        // removes.
        View root = initTipsView(arrowHoffset, message);

        TypeToastManager.showWindow(mWm, root, p);
        // new Handler() binds to the calling thread's Looper, so show must run on a thread that
        // has one, normally the main thread.
        mHandler = new Handler();
        mHandler.postDelayed(mDismissRunnable, timeout);
    }

    /**
     * 控制具体弹出的窗口布局
     */
    private View initTipsView(int arrowOffset, CharSequence message) {
        root = mInflater.inflate(R.layout.float_guide_0, null);
        View arrow = root.findViewById(R.id.arrow);
        TextView content = (TextView) root.findViewById(R.id.content);
        content.setText(message);

        // A zero or negative offset hides the arrow; the margin is still set below, but it has no
        // visible effect.
        if (arrowOffset <= 0) {
            root.findViewById(R.id.arrow).setVisibility(View.GONE);
        }
        // This cast requires the arrow's parent in the inflated layout to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
        lp.leftMargin = arrowOffset;

        return root;
    }

    private LayoutInflater mInflater;

    private Runnable mDismissRunnable = new Runnable() {

        @Override
        public void run() {
            dismiss();
        }
    };

    /**
     * Does nothing when no tip is showing, so show can call it unconditionally. Removing the
     * pending runnable stops a timer left over from an earlier tip from closing a newer one.
     */
    public synchronized void dismiss() {
        if (root != null) {
            if (mHandler != null) {
                mHandler.removeCallbacks(mDismissRunnable);
                mHandler = null;
            }
            this.mWm.removeView(root);
            root = null;
        }
    }

    /**
     * The window is full width, 60dp high and anchored to the top. For example, a yOffset of 300
     * puts its top edge 300 px below the top of the screen.
     */
    private LayoutParams layout(Context context, int yOffset) {
        LayoutParams lp = new LayoutParams();
        lp.gravity = Gravity.TOP;
        lp.format = PixelFormat.RGBA_8888;
        lp.height = DimenUtils.dp2px(60);
        lp.width = LayoutParams.MATCH_PARENT;
        lp.type = LayoutParams.TYPE_PHONE;
        lp.flags = LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        lp.y = yOffset;
        lp.type = LayoutParams.TYPE_PHONE;
        lp.format = PixelFormat.RGBA_8888;
        // This replaces the flags set above. The window ends up not focusable and not touch-modal,
        // so touches outside it reach the windows beneath.
        lp.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        lp.packageName = context.getApplicationContext().getPackageName();
        return lp;
    }
    
    public void show_TIPS_DISABLE() {
        FloatGuideConfiguration.show_TIPS_DISABLE();
    }
    
    public void show_TIPS_ENABLE() {
        FloatGuideConfiguration.show_TIPS_ENABLE();
    }
    
    public void show_TIPS_DISABLE_UPDATE() {
        FloatGuideConfiguration.show_TIPS_DISABLE_UPDATE();
    }
}
