/*
 * A singleton shows guide tips in a system-level window above other apps, and each show also
 * schedules an automatic dismiss. show builds window parameters with layout, inflates one of two
 * tip layouts chosen by VIEW_TYPE, and adds the view through TypeToastManager.showWindow. It then
 * records the view and its timer Handler in mPops. dismiss runs from any of those timers or from a
 * direct call, and it removes every recorded view, so one timeout closes all tips shown so far.
 * show and dismiss are synchronized on the instance because both change mPops. The show_ helpers
 * pass tip keys, string ids and icon types to FloatGuideConfiguration.showTips2.
 */
package com.alterel.ui.app;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.util.DimenUtils;
import com.alterel.util.TypeToastManager;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FloatGuideList {
    /**
     * Created eagerly when the class loads, and the constructor reads
     * MoSecurityApplication.getInstance(). That application object must therefore exist before
     * this class is first touched.
     */
    private static FloatGuideList mInstance    = new FloatGuideList();
    private WindowManager         mWm          = null;
    private Context               mContext     = null;
    private List<FloatItem>       mPops;
    private LayoutInflater        mInflater;
    
    /**
     * getResIdByIconType maps ONE and TWO to numbered step drawables. NO_NUM falls to its default
     * branch and returns -1, which hides the icon.
     */
    public static final int ICON_TYPE_NO_NUM = 0;
    public static final int ICON_TYPE_ONE    = 1;
    public static final int ICON_TYPE_TWO    = 2;
    
    /**
     * show maps SANSUNG to initTipsView2 with float_guide_2 and CLASSIC to initTipsView with
     * float_guide_1. A null value produces no view, so nothing is added and no timer is posted.
     */
    public static enum VIEW_TYPE {
        VIEW_TYPE_SANSUNG,
        VIEW_TYPE_CLASSIC,
    }

    /**
     * Pairs an added window view with the Handler that holds its pending dismiss. dismiss nulls
     * both fields once the view is removed.
     */
    class FloatItem {
        View root      = null;
        Handler mHandler = null;

        public FloatItem(View view, Handler handler) {
            root = view;
            mHandler = handler;
        }
    }
    
    /**
     * One Runnable instance is shared by all items, so removeCallbacks in dismiss can match it on
     * every handler. Whichever timer fires first closes every tip, not only the one it was posted
     * for.
     */
    private Runnable mDismissRunnable = new Runnable() {
        public void run() {
            dismiss();
        }
     };
    
    private FloatGuideList() {
        mContext = MoSecurityApplication.getInstance();
        mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mInflater = LayoutInflater.from(mContext);
    }

    public static FloatGuideList getInstance() {
        return mInstance;
    }

    /**
     * offsetY becomes the window's y offset, and arrowOffsetX is read only by the classic layout.
     * timeout is in milliseconds. The no-argument Handler binds to the calling thread's Looper, so
     * callers need a looper thread such as the main thread.
     */
    public synchronized void show(Context context, int offsetY, int arrowOffsetX, long timeout,
            CharSequence message, boolean isArrowUp, int type, VIEW_TYPE viewtype) {
        WindowManager.LayoutParams lp = layout(context, offsetY);
        final View view;
        // Any VIEW_TYPE other than the two handled values yields null, and the block below is
        // skipped.
        view = viewtype == VIEW_TYPE.VIEW_TYPE_SANSUNG ?
                initTipsView2(arrowOffsetX, message, isArrowUp, type) : 
                    viewtype == VIEW_TYPE.VIEW_TYPE_CLASSIC ? initTipsView(arrowOffsetX, message, isArrowUp) : null;
        if (view != null) {
            TypeToastManager.showWindow(mWm, view , lp);
            final Handler handler = new Handler();
            // For example, a timeout of 3000 runs dismiss about 3 s later on the thread that
            // called show.
            handler.postDelayed(mDismissRunnable, timeout);
            FloatItem floatItem = new FloatItem(view, handler);
            // The list is created on the first successful show, which is why dismiss checks it for
            // null.
            if (mPops == null) {
                mPops = new ArrayList<FloatItem>();
            }
            mPops.add(floatItem);
        }
    }


    /**
     * Returns -1 as the "no icon" sentinel that initTipsView2 tests for.
     */
    private int getResIdByIconType(int iconType) {
        int resId = -1;
        switch (iconType) {
        case ICON_TYPE_ONE:
            resId = R.drawable.float_sys_1;
            break;
        case ICON_TYPE_TWO:
            resId = R.drawable.float_sys_2;
            break;
        default:
            resId = -1;
            break;
        }
        return resId;
    }

     /**
      * The arrow direction is drawn by the background drawable on float_area, not by a separate
      * view.
      */
     private View initTipsView2(int offsetX, CharSequence message, boolean isArrowUp, int type) {
         View root = mInflater.inflate(R.layout.float_guide_2, null);
         RelativeLayout area = (RelativeLayout) root.findViewById(R.id.float_area);
         ImageView icon = (ImageView) root.findViewById(R.id.icon);
         TextView content = (TextView) root.findViewById(R.id.content);
         int offset3dp = 0;
         if (isArrowUp) {
             icon.setPadding(icon.getPaddingLeft(), icon.getPaddingTop() + offset3dp, 
                     icon.getPaddingRight(), icon.getPaddingBottom());
             content.setPadding(content.getPaddingLeft(), content.getPaddingTop() + offset3dp, 
                     content.getPaddingRight(), content.getPaddingBottom());
             area.setBackgroundResource(R.drawable.float_arrow_up);
         } else {
             // With the arrow pointing down, the icon's top padding grows by 3 dp converted to
             // pixels.
             icon.setPadding(icon.getPaddingLeft(), icon.getPaddingTop() + DimenUtils.dp2px(3f), 
                     icon.getPaddingRight(), icon.getPaddingBottom() + offset3dp);
             content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), 
                     content.getPaddingRight(), content.getPaddingBottom() + offset3dp);
             area.setBackgroundResource(R.drawable.float_arrow_down);
         }
         int resId = getResIdByIconType(type);
         // When there is no icon, the text is centred horizontally in the space the icon would
         // have taken.
         if (resId != -1) {
             icon.setImageResource(resId);
         } else {
             icon.setVisibility(View.GONE);
             content.setGravity(Gravity.CENTER_HORIZONTAL);
         }
         content.setText(message);
         return root;
     }

    /**
     * In the classic layout the icon is always hidden, and exactly one of the two arrow views
     * stays in the layout.
     */
    private View initTipsView(int offsetX, CharSequence message, boolean isArrowUp) {
        View root = mInflater.inflate(R.layout.float_guide_1, null);

        View icon = root.findViewById(R.id.icon);
        icon.setVisibility(View.GONE);

        View arrow = null;
        if (isArrowUp) {
            arrow = root.findViewById(R.id.arrow_up);
            arrow.setBackgroundResource(R.drawable.poparrow_up);
            root.findViewById(R.id.arrow).setVisibility(View.GONE);
        } else {
            arrow = root.findViewById(R.id.arrow);
            arrow.setBackgroundResource(R.drawable.poparrow);
            root.findViewById(R.id.arrow_up).setVisibility(View.GONE);
        }
        arrow.setVisibility(View.VISIBLE);
        TextView content = (TextView) root.findViewById(R.id.content);
        content.setText(message);
        // An offsetX of 0 or less hides the arrow. For example, offsetX 40 keeps the arrow visible
        // and shifts it 40 px from the left edge.
        if (offsetX <= 0) {
            arrow.setVisibility(View.GONE);
        }
        // The arrow's own layout params are changed in place before the view is attached, so the
        // window's first layout uses the new margin.
        RelativeLayout.LayoutParams alp = (RelativeLayout.LayoutParams)arrow.getLayoutParams();
        alp.leftMargin = offsetX;
        return root;
    }

    /**
     * Every entry added by show has a non-null root, so each one is removed and the list ends
     * empty. iterator.remove deletes entries while iterating without breaking the loop.
     */
    public synchronized void dismiss() {
        if (mPops != null) {
            if (mPops.size() > 0) {
                Iterator<FloatItem> iterator = mPops.iterator();
                while (iterator.hasNext()) {
                    FloatItem floatItem = iterator.next();
                    if (floatItem.root != null) {
                        if (floatItem.mHandler != null) {
                            // Cancels the still-pending timeout so it cannot run dismiss later and
                            // close tips shown after this call.
                            floatItem.mHandler.removeCallbacks(mDismissRunnable);
                            floatItem.mHandler = null;
                        }
                        mWm.removeView(floatItem.root);
                        floatItem.root = null;
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Builds a full-width window 70 dp tall, anchored to the top and shifted down by y pixels.
     * TYPE_PHONE places it above ordinary app windows.
     */
    private WindowManager.LayoutParams layout(Context con, int y) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.gravity = Gravity.TOP;
        lp.format = PixelFormat.RGBA_8888;
        lp.height = DimenUtils.dp2px(70);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.type = WindowManager.LayoutParams.TYPE_PHONE;
        lp.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        lp.y = y;
        lp.type = WindowManager.LayoutParams.TYPE_PHONE;
        lp.format = PixelFormat.RGBA_8888;
        // This assignment replaces the earlier flags value. The window ends up not focusable and
        // not touch-modal, so key input and touches outside it reach the app underneath.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        lp.packageName = con.getApplicationContext().getPackageName();
        return lp;
    }


    /**
     * Shows the update-disable tip through FloatGuideConfiguration under the "default" group.
     */
    public void show_TIPS_DISABLE_UPDATE() {
        FloatGuideConfiguration.showTips2(":TIPS_DISABLE_UPDATE",
            "default", 0);
    }

    /**
     * The step-one text depends on the API level: API 19 (KitKat) and above get the android44
     * string. When both steps are requested they get numbered icons 1 and 2. A single step gets
     * ICON_TYPE_NO_NUM, which hides its icon.
     */
    public void show_TIPS_DISABLE_AND_FORCESTOP(boolean addforcestop, boolean adddisable, long deley) {
        int idDisable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            idDisable = R.string.ab_disable_step1_android44;
        } else {
            idDisable = R.string.ab_disable_step1;
        }

        if (addforcestop && adddisable) {
            FloatGuideConfiguration.showTips2(":TIPS_DISABLE_AB",
                "default",
                idDisable, ICON_TYPE_ONE);
            FloatGuideConfiguration.showTips2(":TIPS_FORCE_STOP_AB",
                "default",
                R.string.ab_disable_step2, ICON_TYPE_TWO);
        } else if (addforcestop) {
            FloatGuideConfiguration.showTips2(":TIPS_FORCE_STOP_AB",
                "default",
                R.string.ab_disable_step2, ICON_TYPE_NO_NUM);
        } else if (adddisable) {
            FloatGuideConfiguration.showTips2(":TIPS_DISABLE_AB",
                "default",
                idDisable, ICON_TYPE_NO_NUM);
        }
    }

    /**
     * Shows only the force-stop step, unnumbered, passing null where the other helpers pass
     * "default".
     */
    public void showForceStopIfPossible() {
        FloatGuideConfiguration.showTips2(":TIPS_FORCE_STOP_AB", null,
            R.string.ab_disable_step2, ICON_TYPE_NO_NUM);
    }

}
