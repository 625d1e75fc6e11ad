/*
 * Shows the storage row of a main screen. initMyView runs from the constructor: it adds a
 * MainStorageIcon, sets the title and a scanning message, and gives the right text view an arrow
 * background with no text. updateStatus then replaces the left message, choosing it by the
 * similar-photo flag or by 100 minus spacePer. It also restyles the right text view, either as the
 * arrow at wrap-content size or as a 72 by 36 button. Members such as mContext, mIcon and
 * setLeftContent come from BaseMainItemLayout.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.alterel.common.Commons;
import com.speed.booster.cn.R;

public class MainStorageItemLayout extends BaseMainItemLayout {
    /**
     * Reset to false at the start of every updateStatus call and set again only in the
     * button-styling branch, so it never carries over from one update to the next.
     */
    private boolean mIsShowCleanFinish=false;
    public MainStorageItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMyView();
    }
    
    /**
     * Runs from the constructor after super(context, attrs) has returned. The right text view
     * starts as an empty arrow that updateStatus later restyles.
     */
    protected void initMyView() {
        mIcon = new MainStorageIcon(mContext);
        addIcon(mIcon);

        setTitle(mContext.getString(R.string.main_storage_item_title));

        setLeftContent(mContext.getString(R.string.main_space_item_canning), false);

        addColorListener();
        getRightTextView(false).setBackgroundResource(R.drawable.cm_trash_item_arrow_big);
        getRightTextView(false).setText("");
    }

    @Override
    protected void onGoalChanged(int goal) {
        super.onGoalChanged(goal);
    }

    @Override
    protected void fresh() {
    }
    
    /**
     * The left message is chosen in a fixed order. isSimilarPhoto wins over any percentage;
     * otherwise the indicator 100 - spacePer picks one of three bands and is passed into the
     * string as its format argument. For example, spacePer 3 gives 97 and the insufficient
     * message, spacePer 60 gives 40 and the normal message, and spacePer 30 gives 70 and the
     * problem message.
     */
    public void updateStatus(int spacePer,boolean isCleanFinish,boolean isSimilarPhoto)
    {
        int indecator = (100 - spacePer);
        
        mIsShowCleanFinish=false;
        boolean isCanShowCleanButton=false;
        // Called on every update before any branch, so the icon is reset even when only the
        // similar-photo message is shown.
        mIcon.resetIconText();

        if (isSimilarPhoto) {
            setLeftContent(mContext.getString(R.string.main_space_item_similar_photo), false);

            getRightTextView(false).setText("");
            setRightContent((mIsShowCleanFinish||isCanShowCleanButton)?mContext.getString(R.string.main_space_item_immediately_button):"", false);  
        } else if (indecator >= 95) {
            // 存储空间不足(已使用%)
            setLeftContent(mContext.getString(R.string.main_space_item_insufficient, indecator), false);

            setRightContent((mIsShowCleanFinish||isCanShowCleanButton)?mContext.getString(R.string.main_space_item_immediately_button):"", false);  
            getRightTextView(false).setText("");
        } else if (indecator <= 45) {
            // 空间正常(已使用%)
            setLeftContent(mContext.getString(R.string.main_space_item_normal, indecator), false);

            getRightTextView(false).setText("");
        } else {
            setLeftContent(mContext.getString(R.string.main_space_item_problem, indecator), false);

            setRightContent((mIsShowCleanFinish||isCanShowCleanButton)?mContext.getString(R.string.main_space_item_immediately_button):"", false);  
            getRightTextView(false).setText("");
        }


            // This second choice depends on the indicator alone, not on isSimilarPhoto. A
            // similar-photo row with an indicator of 45 or less therefore still gets the
            // wrap-content arrow.
            if(indecator<=45)
            {
                getRightTextView(false).setBackgroundResource(R.drawable.cm_trash_item_arrow_big);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)getRightTextView(false).getLayoutParams();
                // The cast requires the right text view to sit in a RelativeLayout. A null result
                // skips the resize and leaves only the background change.
                if (lp != null)
                {
                    lp.width  = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    getRightTextView(false).setLayoutParams(lp);
                }
            }
            else if(mIsShowCleanFinish)
            {
                getRightTextView(false).setBackgroundResource(R.drawable.btn_junk_clean_cancel_selector);
                getRightTextView(false).setTextColor(Color.argb(0xFF, 0x1F, 0x7D, 0xDF));
                RelativeLayout.LayoutParams   lp = (RelativeLayout.LayoutParams)getRightTextView(false).getLayoutParams();
                if (lp != null)
                {
                    lp.width  = Commons.dip2px(mContext, 72f);
                    lp.height = Commons.dip2px(mContext, 36f);
                    getRightTextView(false).setLayoutParams(lp);
                }
            }
            else if (isCanShowCleanButton)
            {
                getRightTextView(false).setBackgroundResource(R.drawable.btn_junk_clean_cancel_selector);
                getRightTextView(false).setTextColor(Color.argb(0xFF, 0x1F, 0x7D, 0xDF));
                RelativeLayout.LayoutParams   lp = (RelativeLayout.LayoutParams)getRightTextView(false).getLayoutParams();
                if (lp != null)
                {
                    lp.width  = Commons.dip2px(mContext, 72f);
                    lp.height = Commons.dip2px(mContext, 36f);
                    getRightTextView(false).setLayoutParams(lp);
                }
                mIsShowCleanFinish = isCanShowCleanButton;
            }
            else 
            {
                getRightTextView(false).setBackgroundResource(R.drawable.cm_trash_item_arrow_big);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)getRightTextView(false).getLayoutParams();
                if (lp != null)
                {
                    lp.width  = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    getRightTextView(false).setLayoutParams(lp);
                }
            }
    }
    
}
