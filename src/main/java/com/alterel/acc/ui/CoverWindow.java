/*
 * Full-screen overlay window that shows the icon animation while a list of packages is processed.
 * Monitor calls from CoverManager drive it: onStart records the package count, each onProgress
 * turns a package into a CoverAnimLayout event, and onEnd removes the window. In return, the
 * animation layout calls back to update the remaining-count text. show() and close() add and
 * remove the view through the WindowManager and report the outcome through CoverManager and
 * ICallback.
 */
package com.alterel.acc.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alterel.func.cache.BitmapLoader;
import com.alterel.ui.widget.FlatTitleLayout;
import com.alterel.util.DimenUtils;
import com.alterel.util.TypeToastManager;
import com.speed.booster.cn.R;

import java.util.List;

public final class CoverWindow implements CoverManager.IMonitor, CoverAnimLayout.IAnimCallback {
    
    private static final String TAG = CoverWindow.class.getSimpleName();
    private static final boolean DEBUG = false;
    
    /**
     * 遮罩窗体回调
     */
    public static interface ICallback {
        void onBackPress();
        void onClose();
    }
    
    private View mRootView;
    private FlatTitleLayout mTitleView;
    private WindowManager.LayoutParams mLayoutParams;
    
    private Context mContext;
    private WindowManager mWinMgr;
    
    /**
     * Read only when getLayoutParams first builds the cached params, so it must be set before the
     * first show() to change the window animation. It also delays notifyReady by 300 ms.
     */
    private boolean mNeedSlideAnim = false;
    private boolean mShowed;
    
    /**
     * Counts down once per onProgress call and is used only to mark the last package's event.
     */
    private int mCurrIndex = 0;
    /**
     * Remaining count shown in the text. onAnimProgress decrements it, so it follows the animation
     * rather than onProgress.
     */
    private int mPkgCount;
    
    private ICallback mCallback;
    
    private CoverAnimLayout mAnimLayout;
    private TextView mShadowTextView;
    
    public CoverWindow(Context context) {
        mContext = context;
        mWinMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initView();
    }
    
    public void setCallback(ICallback cb) {
        mCallback = cb;
    }
    
    @Override
    public void onStart(List<String> listPkg, int optCode) {
        // A null list counts as zero packages.
        mPkgCount = (null == listPkg ? 0 : listPkg.size());
        mCurrIndex = mPkgCount;
    }

    @Override
    public void onProgress(String pkg, int optCode, int result, boolean isEnd) {
        Drawable icon = null;
        Bitmap bmp = null;
        // Loads the icon synchronously on the caller's thread. A missing or recycled bitmap falls
        // back to the platform default app icon.
        bmp = BitmapLoader.getInstance().loadIconSyncByPkgName(pkg);
        if (null != bmp && !bmp.isRecycled()) {
            icon = new BitmapDrawable(bmp);
        }
        if (null == icon) {
            icon = mContext.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        }
        --mCurrIndex;
        CoverAnimLayout.Event event = new CoverAnimLayout.Event();
        // The event that brings the index to zero or below is the finish event. With three
        // packages the index goes 2, 1, 0, so the third event is ID_FINISH.
        event.id = (mCurrIndex <= 0 ? CoverAnimLayout.Event.ID_FINISH : CoverAnimLayout.Event.ID_PROGRESS);
        event.icon = icon;
        mAnimLayout.addEvent(event);
    }
    
    @Override
    public void onEnd() {
        // clear() drops the layout's callback first, so the following callbackFinish returns
        // without calling onAnimProgress.
        close();
        mAnimLayout.clear();
        mAnimLayout.callbackFinish();
    }
    
    @Override
    public void onAnimProgress(boolean isFinish) {
        // Floors at zero. With three packages the text reads 3, 2 and 1 as each icon appears, and
        // the finish report brings the count to 0.
        if (mPkgCount > 0) {
            --mPkgCount;
        }
    }

    @Override
    public void onAnimRefreshNumber() {
        // Counts above one use the plural string; one or zero use the singular.
        if (mPkgCount > 1) {
            mShadowTextView.setText(mContext.getString(R.string.acc_tag_stop_apps_number, String.valueOf(mPkgCount)));
        } else {
            mShadowTextView.setText(mContext.getString(R.string.acc_tag_stop_apps_number_single, String.valueOf(mPkgCount)));
        }
    }
    
    
    public void setNeedSlideAnimation(boolean need) {
        mNeedSlideAnim = need;
    }
    
    /**
     * Does nothing if already shown. A failure to add the window is swallowed and reported as
     * notifyFailed. The delayed notifyReady goes through CoverManager's thread and is dropped if
     * that thread was not started.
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
                if (mNeedSlideAnim) {
                    CoverManager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CoverManager.notifyReady();
                        }
                    }, 300);
                } else {
                    CoverManager.notifyReady();
                }
            } else {
                CoverManager.notifyFailed();
            }
        }
    }
    
    public void close() {
        // onClose is sent only when the view was actually removed; a removal exception leaves
        // mShowed true.
        if (mShowed) {
            if (null != mWinMgr && null != mRootView) {
                try {
                    mWinMgr.removeView(mRootView);
                    mShowed = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!mShowed) {
                if (null != mCallback) {
                    mCallback.onClose();
                }
            }
        }
    }
    
    private void initView() {
        // Inflated with no parent because the view is added directly to the WindowManager.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.cover_layout, null);
        mTitleView = (FlatTitleLayout) mRootView.findViewById(R.id.cover_title_layout);
        mAnimLayout = (CoverAnimLayout) mRootView.findViewById(R.id.coverAnimLayout);
        mShadowTextView = (TextView) mRootView.findViewById(R.id.shadowTextView);
        mAnimLayout.setCallback(this);
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setTitle(mContext.getString(R.string.acc_tag_auto_stop_title));
        mTitleView.setMenuVisibility(View.GONE);
        mTitleView.setOnTitleClickListener(new FlatTitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(FlatTitleLayout.ClickType type) {
                // Any title click, whatever its type, is treated as a back press.
                if (null != mCallback) {
                    mCallback.onBackPress();
                }
            }
        });
    }
    
    @SuppressWarnings("deprecation")
	private WindowManager.LayoutParams getLayoutParams() {
        // Built once and reused, so the screen size and animation style are fixed at the first
        // call.
        if (null == mLayoutParams) {
            mLayoutParams = new WindowManager.LayoutParams();
            
            mLayoutParams.width = DimenUtils.getScreenWidth();
            mLayoutParams.height = DimenUtils.getScreenHeight();
            mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            mLayoutParams.format = PixelFormat.RGBA_8888;
            // A system window type, so the cover sits above other applications' windows.
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            // FLAG_FULLSCREEN 全屏显示    FLAG_NOT_FOCUSABLE 保证窗体不获取焦点   FLAG_LAYOUT_IN_SCREEN 保证窗体占据整个屏幕
            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN ;
            mLayoutParams.windowAnimations = mNeedSlideAnim ? R.style.AppStandbyAnim : R.style.AppStandby_NoAnim;
            mLayoutParams.packageName = mContext.getPackageName();
        }
        return mLayoutParams;
    }
}
