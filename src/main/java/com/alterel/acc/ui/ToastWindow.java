/*
 * Floating toast-style window built in code: an app icon beside a black description text, added to
 * the WindowManager in the lower part of the screen. show() adds the view and schedules close() on
 * a handler after mDuration, and close() removes it.
 */
package com.alterel.acc.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.util.DimenUtils;
import com.alterel.util.TypeToastManager;
import com.speed.booster.cn.R;

public class ToastWindow {
    private Context mContext;
    private WindowManager mWinMgr;
    
    private RelativeLayout mRootView;
    private ImageView mIconIv;
    private TextView mDescTv;
    
    private boolean mShowed;
    
    /**
     * Bound to the constructing thread's looper, so the auto-close runs on that thread.
     */
    private Handler mHandler;
    private long mDuration = 5000; //ms
    
    public ToastWindow(Context context) {
        mContext = context;
        mWinMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mHandler = new Handler();
        initView();
    }
    
    /**
     * Calling show() while already shown does nothing and does not extend the timer. A failed add
     * is swallowed and schedules nothing.
     */
    public void show() {
        if (!mShowed) {
            if (null != mWinMgr && null != mRootView) {
                try {
                    TypeToastManager.showWindow(mWinMgr, mRootView, getLayoutParams());
                    mShowed = true;
                } catch (Exception e) {
                }
            }
            if (mShowed) {
                // Drops any earlier pending close before scheduling a new one, so a close queued
                // by a previous show cannot cut this one short.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        ToastWindow.this.close();
                    }
                }, mDuration);
            }
        }
    }
    
    public void close() {
        // If removal throws, mShowed stays true and later show() calls do nothing.
        if (mShowed) {
            if (null != mWinMgr && null != mRootView) {
                try {
                    mWinMgr.removeView(mRootView);
                    mShowed = false;
                } catch (Exception e) {
                }
            }
        }
    }
    
    public void setDesc(CharSequence desc) {
        // Null or empty text keeps the previous description.
        if (!TextUtils.isEmpty(desc)) {
            mDescTv.setText(desc);
        }
    }
    
    private void initView() {
        // 20 dp, used as the margin on every outer side of the content.
        int PADDING_RIGHT = DimenUtils.dp2px(20);
        // ROOT
        mRootView = new RelativeLayout(mContext);
        mRootView.setId(R.id.toast_window_root);
        
        ViewGroup.LayoutParams root_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRootView.setLayoutParams(root_params);
        mRootView.setBackgroundResource(R.drawable.toast_window_bg);
        
        // ICON
        mIconIv = new ImageView(mContext);
        mIconIv.setId(R.id.toast_window_icon);
        mIconIv.setImageResource(R.drawable.main_icon);
        RelativeLayout.LayoutParams icon_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        icon_params.setMargins(PADDING_RIGHT, PADDING_RIGHT, 0, PADDING_RIGHT);
        icon_params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mRootView.addView(mIconIv, icon_params);
        
        // DESC
        mDescTv = new TextView(mContext);
        mDescTv.setId(R.id.toast_window_desc);
        mDescTv.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams desc_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        desc_params.setMargins(DimenUtils.dp2px(10), PADDING_RIGHT, PADDING_RIGHT, PADDING_RIGHT);
        desc_params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // Sits to the right of the icon with a 10 dp gap; both are vertically centred.
        desc_params.addRule(RelativeLayout.RIGHT_OF, mIconIv.getId());
        mRootView.addView(mDescTv, desc_params);
    }
    
    /**
     * Built fresh on each show, so the current screen size is used.
     */
    private WindowManager.LayoutParams getLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Leaves 20 dp on each side: a 1080 px screen at 3x density gives 1080 - 120 = 960 px.
        params.width = DimenUtils.getScreenWidth() - DimenUtils.dp2px(20)*2;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
        // With TOP gravity, y is the distance from the top, so a 1920 px screen puts the window's
        // top edge at 1440 px.
        params.y = DimenUtils.getScreenHeight()*3/4;
        params.alpha = 0.85f;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.packageName = mContext.getPackageName();
        
        return params;
    }
}
