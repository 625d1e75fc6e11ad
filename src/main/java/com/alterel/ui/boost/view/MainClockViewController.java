/*
 * Controls the header of BoostMainActivity: it finds the header views when constructed, sizes the
 * clock layout by screen density, sets the description text and icon, and animates the percent
 * number. updateHeadPercentAnim turns a change of percent into one delayed post per unit step, all
 * of the same PercentUpdater, on a Handler made in the constructor. Each step moves the shown
 * number by one, so the display walks to the new value over about 800 ms. onDestroy removes steps
 * that are still pending.
 */
package com.alterel.ui.boost.view;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alterel.ui.boost.BoostMainActivity;
import com.alterel.ui.widget.LiteHeaderDrawView;
import com.alterel.util.DimenUtils;
import com.speed.booster.cn.R;

public class MainClockViewController {
    private BoostMainActivity mAct;
    private Handler mHandler;

    private View mClockViewLayout;
    private LiteHeaderDrawView mNumberHeaderView;
    private TextView mNumberHeaderViewDesc;
    /**
     * Holds the last target percent passed in, not the number currently shown.
     */
    private volatile int mLastPercent = 0;
    private PercentUpdater mPercentUpdater = new PercentUpdater();

    public MainClockViewController(BoostMainActivity act) {
        mAct = act;
        if (mAct == null) throw new IllegalArgumentException("Activity can not be null");
        // A Handler built with no arguments binds to the calling thread's Looper, so the
        // controller must be created on a thread that has one, such as the UI thread.
        mHandler = new Handler();

        initView();
    }

    private View findViewById(int id) {
        return mAct.findViewById(id);
    }

    private String getString(int id, Object... obj) {
        return mAct.getString(id, obj);
    }

    private void initView() {
        mNumberHeaderView = (LiteHeaderDrawView)findViewById(R.id.head_num_layout);
        mNumberHeaderView.setNumFontSize(64f);
        mNumberHeaderView.setTipsFontSize(14f);
        mNumberHeaderView.setTipsVisibly(true);
        mNumberHeaderView.setUnitFontSize(17f);

        mNumberHeaderViewDesc = (TextView)findViewById(R.id.head_num_layout_description);

        mClockViewLayout = findViewById(R.id.main_clock_layout);

        int screenHeight = DimenUtils.getScreenHeight();
        int boostHeaderHeight = screenHeight / 3; // default

        // Low-density screens take the _mh dimension and all others the _xh one. The chosen pixel
        // size becomes the clock layout's height.
        int boostMinClockRegionHeight;
        if (DimenUtils.isLowDensity())
            boostMinClockRegionHeight = mAct.getResources().getDimensionPixelSize(R.dimen.boost_main_head_showed_height_mh);
        else
            boostMinClockRegionHeight = mAct.getResources().getDimensionPixelSize(R.dimen.boost_main_head_showed_height_xh);

        DimenUtils.updateLayout(mClockViewLayout, -3, boostMinClockRegionHeight);
    }

    public void updateHeadDescription(final String desc, final Drawable icon) {
        if (mNumberHeaderViewDesc != null && !TextUtils.isEmpty(desc)){
            mNumberHeaderViewDesc.setText(desc);
        }
        // setCompoundDrawables draws with the drawable's bounds, so they are set to its intrinsic
        // size first. A null icon removes any earlier one.
        if(icon != null){
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            mNumberHeaderViewDesc.setCompoundDrawables(icon, null, null, null);
        }else{
            mNumberHeaderViewDesc.setCompoundDrawables(null, null, null, null);
        }
    }

    public void updateHeadPercentAnim(final int percent) {
        if (mNumberHeaderView != null) {
            mNumberHeaderView.setTipsViewText(getString(R.string.boost_main_head_title_tips));
            mNumberHeaderView.setUnitText("%");

            // Values outside 0 to 100, or equal to the last one, start no animation, yet the final
            // assignment still stores them as the new target.
            if (percent >= 0 && percent <= 100 && mLastPercent != percent) {
                mHandler.removeCallbacks(mPercentUpdater);
                int mGentleRunnerDelayDuration = 0;
                int duration = 800;

                if (mLastPercent > percent) {
                    // Steps are spread evenly over 800 ms: going from 50 to 30 gives 800 / 20 = 40
                    // ms, with posts at 40, 80, up to 800 ms. Integer division can shorten the
                    // total: 3 steps give 266 ms each, ending at 798 ms.
                    duration /= (mLastPercent - percent);
                    // All posts share one runnable, so steps still pending from an earlier
                    // animation are removed before the new start and direction are set.
                    mPercentUpdater.setFromPercent(mLastPercent);
                    mPercentUpdater.setIncrease(false);
                    // The loop counts mLastPercent toward the target only to number the posts. The
                    // shown value is tracked by the updater's own counter.
                    while (mLastPercent > percent) {
                        mGentleRunnerDelayDuration++;
                        mLastPercent--;
                        mHandler.postDelayed(mPercentUpdater, duration * mGentleRunnerDelayDuration);
                    }
                } else if (mLastPercent < percent) {
                    duration /= (percent - mLastPercent);
                    mPercentUpdater.setFromPercent(mLastPercent);
                    mPercentUpdater.setIncrease(true);
                    while (mLastPercent < percent) {
                        mGentleRunnerDelayDuration++;
                        mLastPercent++;
                        mHandler.postDelayed(mPercentUpdater, duration * mGentleRunnerDelayDuration);
                    }
                }
            }
            mLastPercent = percent;
        }
    }

    /**
     * Each run moves its own counter one step in the set direction and displays it. setFromPercent
     * must come before the posts so the first step lands next to the old target.
     */
    private class PercentUpdater implements Runnable {
        private int mCurrentPercent;
        private boolean mbIncrease;
        public void setFromPercent(int percent) { mCurrentPercent = percent; }
        public void setIncrease(boolean b) { mbIncrease = b; }

        @Override
        public void run() {
            if (mbIncrease) {
                mCurrentPercent++;
            } else {
                mCurrentPercent--;
            }
            mNumberHeaderView.setNumText(mCurrentPercent + "");
        }
    }

    /**
     * Removes every queued step of the shared updater, so none runs after this call.
     */
    public void onDestroy() {
        mHandler.removeCallbacks(mPercentUpdater);
    }
}
