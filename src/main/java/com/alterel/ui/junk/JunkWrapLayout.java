/*
 * Row container for a swipeable list entry that holds its cache item, list positions and lock and
 * delete flags, and drives a back layer shown under a front layer. A swipe controller calls
 * beginLeftSwipe or beginRightSwipe while the gesture runs. Each call recolors the back layer and
 * shows one side's action view. mInitStatus turns repeated calls in the same direction into
 * no-ops. revert undoes both the front offset and the back layer. revertStatus only clears the
 * direction, so the next begin call repaints.
 */
package com.alterel.ui.junk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.ui.widget.ViewCompatHelper;
import com.drarivik.cleaner.bean.CacheInfo;
import com.nineoldandroids.view.ViewHelper;
import com.speed.booster.cn.R;

public class JunkWrapLayout extends LinearLayout {

    public static final int INIT_STATUS_NONE = -1;
    public static final int INIT_STATUS_LEFT = 1;
    public static final int INIT_STATUS_RIGHT = 2;

    private boolean moveable = true;
    private boolean locked = false;

    private CacheInfo cacheInfo;
    private View mBackView;
    private String itemName;
    /**
     * -1 means no position has been assigned yet, and the setters do not range-check what they
     * store.
     */
    private int groupPosition = -1;
    private int childPosition = -1;
    /**
     * Last swipe direction painted, one of the INIT_STATUS values; -1 equals INIT_STATUS_NONE, so
     * the first begin call of either direction always paints.
     */
    private int mInitStatus = -1;
    private boolean enableDelete = false;

    public JunkWrapLayout(Context context) {
        super(context);
    }

    public JunkWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isEnableDelete() {
        return enableDelete;
    }

    public void setEnableDelete(boolean enableDelete) {
        this.enableDelete = enableDelete;
    }

    public void setCacheInfo(CacheInfo cacheInfo) {
        this.cacheInfo = cacheInfo;
    }

    public CacheInfo getCacheInfo() {
        return cacheInfo;
    }

    public boolean isMoveable() {
        return moveable;
    }

    public void setMoveable(boolean moveable) {
        this.moveable = moveable;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public int getChildPosition() {
        return childPosition;
    }

    public void setChildPosition(int childPosition) {
        this.childPosition = childPosition;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * A left swipe shows back_right and hides back_left. The back layout is looked up once and
     * then cached. If that lookup finds nothing, nothing changes and mInitStatus stays as it was,
     * so a later call tries again. Two calls in a row do the work once.
     */
    public void beginLeftSwipe() {
        if (mBackView == null) {
            mBackView = findViewById(R.id.back_layout);
        }

        if (mBackView != null && mInitStatus != INIT_STATUS_LEFT) {
            mInitStatus = INIT_STATUS_LEFT;
            View right = findViewById(R.id.back_right);
            View left = findViewById(R.id.back_left);

            // Despite its name this holds the resolved color value, not a resource id.
            int color_id = getContext().getResources().getColor(R.color.swipe_left_bg);
            mBackView.setBackgroundColor(color_id);
            mBackView.setVisibility(VISIBLE);

            if (right != null) {
                right.setVisibility(VISIBLE);
            }

            if (left != null) {
                left.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Mirror of beginLeftSwipe with the right-swipe color, back_left visible and back_right
     * hidden. Going from left to right repaints because the stored status differs.
     */
    public void beginRightSwipe() {
        if (mBackView == null) {
            mBackView = findViewById(R.id.back_layout);
        }

        if (mBackView != null && mInitStatus != INIT_STATUS_RIGHT) {
            mInitStatus = INIT_STATUS_RIGHT;
            View right = findViewById(R.id.back_right);
            View left = findViewById(R.id.back_left);

            int color_id = getContext().getResources().getColor(R.color.swipe_right_bg);
            mBackView.setBackgroundColor(color_id);
            mBackView.setVisibility(VISIBLE);

            if (right != null) {
                right.setVisibility(INVISIBLE);
            }

            if (left != null) {
                left.setVisibility(VISIBLE);
            }
        }
    }

    public void revertStatus() {
        mInitStatus = INIT_STATUS_NONE;
    }

    /**
     * Puts the row back at rest: front fully opaque at zero offset, back hidden with a transparent
     * background, and status NONE so the next swipe repaints the back.
     */
    public void revert() {
        revertStatus();
        View front = findViewById(R.id.front_layout);
        if (front != null) {
            ViewCompatHelper.setAlpha(front, 1.0f);
            ViewHelper.setTranslationX(front, 0.0f);
        }

        View back = findViewById(R.id.back_layout);
        if (back != null) {
            back.setVisibility(GONE);
            // Clearing to 0 leaves no stale swipe color if the back is later shown without a begin
            // call.
            back.setBackgroundColor(0);
            ViewCompatHelper.setAlpha(back, 1.0f);
        }
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    /**
     * back_left must be a TextView for the cast. One of four labels is picked from the lock state
     * and clicks. For example, locked with clicks true gives operation_unlocked, and unlocked with
     * clicks false gives operation_lock.
     */
    public void changeLockText(boolean clicks) {
        TextView tvLock = (TextView) this.findViewById(R.id.back_left);
        if (tvLock != null) {
            if (this.isLocked()) {
                if (clicks) {
                    setTextViewText(R.string.operation_unlocked, tvLock);
                } else {
                    setTextViewText(R.string.operation_unlock, tvLock);
                }
            } else {
                if (clicks) {
                    setTextViewText(R.string.operation_locked, tvLock);
                } else {
                    setTextViewText(R.string.operation_lock, tvLock);
                }
            }
        }
    }

    public void setTextViewText(int resId, TextView tv) {
        String txt = getContext().getString(resId);
        // setText is skipped when the text already matches, so repeated calls don't reset
        // identical text.
        if (!txt.equals(tv.getText())) {
            tv.setText(txt);
        }
    }

}
