/*
 * Base class for result rows that share one multi-variant layout, whose CmViewAnimator children
 * hold the large-icon, normal-icon, wizard and four-icon forms. getView inflates the layout once,
 * caches its child views in a ViewHolder stored in the view tag, and keeps that holder in
 * mViewHolder. Each helper here reads mViewHolder, so the helpers work only after getView has set
 * it. getView then wires the button clicks, calls the initView hook for subclasses to fill the
 * row, and sets divider visibility from isLast. The show helpers switch between icon styles, and
 * setWizardLayout inflates the wizard form on first use.
 */
package com.alterel.ui.resultpage.lite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.ui.resultpage.item.BottomItem;
import com.alterel.ui.resultpage.item.FourIconView;
import com.alterel.ui.resultpage.item.SpecialPercentCircleView;
import com.alterel.ui.resultpage.item.wizard.ScreenGallery;
import com.alterel.ui.widget.CmViewAnimator;
import com.alterel.ui.widget.IconView;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

public class LiteBaseItem extends BottomItem {

    /**
     * Child indices of the CmViewAnimator. Only GROUP_WIZARDS is used here; AppItem and CoolItem
     * pass 1 directly.
     */
    public final static int GROUP_LARGEICON = 0;
    public final static int GROUP_NORMALICON = 1;
    public final static int GROUP_WIZARDS = 2;
    public final static int GROUP_FOURICON = 3;

    /**
     * Chooses between the effect text and the normal text in subclasses such as CoolItem; it stays
     * false unless a factory sets it.
     */
    protected boolean isEffet = false;
    /**
     * Points at the holder of the view bound last by getView. Each call overwrites it, so it only
     * matches that view.
     */
    public ViewHolder mViewHolder;

    public static class ViewHolder {
        public CmViewAnimator mCmViewAnimator;

        // item_wizard
        public ViewStub mWizardStub;
        /**
         * Kept on the holder, not the item, so the stub is inflated at most once per view, even
         * when another item reuses that view; a ViewStub can be inflated only once.
         */
        public boolean mWizardflated = false;
        public LinearLayout mWizardParent;
        public ScreenGallery mWizardGallery;

        // item_four
        public ViewStub mFourStub;
        public boolean mFourflated = false;
        public LinearLayout mFourIconView;
        public TextView mFourTitlteView;
        public TextView mFourButton;
        public View mFourLine;

        public ImageView mLargeIconView;
        public TextView mLargeTitlteView;
        public TextView mLargeContentView;
        public TextView mLargeButton;
        public View mLargeLine;

        public ImageView mNormalIconView;
        public SpecialPercentCircleView mNormalPercentCircleView;
        public IconView mNormalIcon;
        public TextView mNormalTitlteView;
        public TextView mNormalContentView;
        public TextView mNormalButton;
        public TextView mNormalRightText;
        public FourIconView mNormalIcons;

        public FrameLayout mBoostIcon;
        public View mNormalLine;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        // Only a null convertView triggers inflation. A reused view is taken to carry the
        // ViewHolder this method stored in its tag.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.result_view_group_item, null);
            mViewHolder.mCmViewAnimator = (CmViewAnimator) convertView.findViewById(R.id.root);
            mViewHolder.mWizardStub = (ViewStub) convertView.findViewById(R.id.item_wizard);
            mViewHolder.mFourStub = (ViewStub) convertView.findViewById(R.id.item_four);
            //item large 
            mViewHolder.mLargeIconView = (ImageView) convertView.findViewById(R.id.result_view_item_large_icon);
            mViewHolder.mLargeTitlteView = (TextView) convertView.findViewById(R.id.result_view_item_large_title);
            mViewHolder.mLargeContentView = (TextView) convertView.findViewById(R.id.result_view_item_large_content);
            mViewHolder.mLargeButton = (TextView) convertView.findViewById(R.id.result_view_item_large_button);
            mViewHolder.mLargeLine = convertView.findViewById(R.id.result_group_normal_large_line);
            //item normal 
            mViewHolder.mNormalIconView = (ImageView) convertView.findViewById(R.id.result_view_item_nromal_icon);
            mViewHolder.mNormalPercentCircleView = (SpecialPercentCircleView) convertView.findViewById(R.id.result_view_item_nromal_icon_percent);
            mViewHolder.mNormalIcon = (IconView) convertView.findViewById(R.id.icon);
            mViewHolder.mNormalTitlteView = (TextView) convertView.findViewById(R.id.result_view_item_nromal_title);
            mViewHolder.mNormalContentView = (TextView) convertView.findViewById(R.id.result_view_item_nromal_content);
            mViewHolder.mNormalButton = (TextView) convertView.findViewById(R.id.result_view_item_nromal_button);
            mViewHolder.mNormalRightText = (TextView) convertView.findViewById(R.id.right_text);
            mViewHolder.mNormalIcons = (FourIconView) convertView.findViewById(R.id.icons);
            mViewHolder.mBoostIcon = (FrameLayout) convertView.findViewById(R.id.boost_icon);
            mViewHolder.mNormalLine = convertView.findViewById(R.id.result_group_line);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Listeners are set again on every bind, because a reused view's buttons may still hold
        // those of the item shown before.
        initChildClick(convertView, mViewHolder.mLargeButton);
        initChildClick(convertView, mViewHolder.mNormalButton);
        // Runs after the holder and listeners are ready and before isShowLine, so subclass code
        // can use mViewHolder while divider visibility is settled last.
        initView(inflater);
        isShowLine();
        return convertView;
    }

    private void initChildClick(final View parent, View child) {
        // findViewById gives null for a button missing from the layout, and then no listener is
        // set.
        if (parent == null || child == null) {
            return;
        }
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // click() runs first and then the row's own click is fired, so a button tap also
                // counts as a tap on the row.
                click();
                parent.performClick();
            }
        };

        child.setOnClickListener(clickListener);
    }

    private void isShowLine() {
        // The last item of a group hides its dividers and the others show them, each only if that
        // view exists.
        if (isLast) {
            if (mViewHolder.mNormalLine != null) {
                mViewHolder.mNormalLine.setVisibility(View.GONE);
            }
            if (mViewHolder.mLargeLine != null) {
                mViewHolder.mLargeLine.setVisibility(View.GONE);
            }
        } else {
            if (mViewHolder.mNormalLine != null) {
                mViewHolder.mNormalLine.setVisibility(View.VISIBLE);
            }
            if (mViewHolder.mFourLine != null) {
                mViewHolder.mFourLine.setVisibility(View.VISIBLE);
            }
            if (mViewHolder.mLargeLine != null) {
                mViewHolder.mLargeLine.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void showBtGreen() {
        if (mViewHolder.mNormalButton != null) {
            mViewHolder.mNormalButton.setBackgroundResource(R.drawable.bottom_btn_green_pressed_bg);
            mViewHolder.mNormalButton.setTextColor(MoSecurityApplication.getInstance().getResources().getColor(R.color.white));
        }
    }

    /**
     * Shows the plain ImageView and the summary and hides the other icon styles. show_icon and
     * showBoostIcon show the IconView or the boost frame instead, and all three keep the summary
     * visible.
     */
    protected void hide() {
        if (mViewHolder.mNormalPercentCircleView != null) {
            mViewHolder.mNormalPercentCircleView.setVisibility(View.GONE);
        }
        if (mViewHolder.mNormalIcon != null) {
            mViewHolder.mNormalIcon.setVisibility(View.GONE);
        }
        if (mViewHolder.mNormalIcons != null) {
            mViewHolder.mNormalIcons.setVisibility(View.GONE);
        }
        if (mViewHolder.mBoostIcon != null) {
            mViewHolder.mBoostIcon.setVisibility(View.GONE);
        }
        if (mViewHolder.mNormalIconView != null) {
            mViewHolder.mNormalIconView.setVisibility(View.VISIBLE);
        }
        if (mViewHolder.mNormalContentView != null) {
            mViewHolder.mNormalContentView.setVisibility(View.VISIBLE);
        }
    }

    protected void show_icon() {
        if (mViewHolder.mNormalPercentCircleView != null) {
            mViewHolder.mNormalPercentCircleView.setVisibility(View.GONE);
        }
        if (mViewHolder.mNormalIcon != null) {
            mViewHolder.mNormalIcon.setVisibility(View.VISIBLE);
        }
        if (mViewHolder.mNormalContentView != null) {
            mViewHolder.mNormalContentView.setVisibility(View.VISIBLE);
        }
        if (mViewHolder.mNormalIcons != null) {
            mViewHolder.mNormalIcons.setVisibility(View.GONE);
        }
        if (mViewHolder.mNormalIconView != null) {
            mViewHolder.mNormalIconView.setVisibility(View.GONE);
        }
        if (mViewHolder.mBoostIcon != null) {
            mViewHolder.mBoostIcon.setVisibility(View.GONE);
        }
    }

    protected void showBoostIcon() {
        if (mViewHolder.mNormalPercentCircleView != null) {
            mViewHolder.mNormalPercentCircleView.setVisibility(View.GONE);
        }
        if (mViewHolder.mNormalIcon != null) {
            mViewHolder.mNormalIcon.setVisibility(View.GONE);
        }
        if (mViewHolder.mNormalIcons != null) {
            mViewHolder.mNormalIcons.setVisibility(View.GONE);
        }
        if (mViewHolder.mNormalIconView != null) {
            mViewHolder.mNormalIconView.setVisibility(View.GONE);
        }
        if (mViewHolder.mNormalContentView != null) {
            mViewHolder.mNormalContentView.setVisibility(View.VISIBLE);
        }
        if (mViewHolder.mBoostIcon != null) {
            mViewHolder.mBoostIcon.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Hook for subclasses, called by getView after binding. It is empty here, so a plain
     * LiteBaseItem sets no text or icons.
     */
    public void initView(LayoutInflater inflater) {

    }

    public void setWizardLayout() {
        // The first call inflates the stub, which replaces it with the wizard layout; later calls
        // only switch the animator to that layout.
        if (mViewHolder.mWizardflated) {
            mViewHolder.mCmViewAnimator.setDisplayedChild(GROUP_WIZARDS);
        } else {
            mViewHolder.mWizardStub.inflate();
            mViewHolder.mWizardflated = true;
            mViewHolder.mCmViewAnimator.setDisplayedChild(GROUP_WIZARDS);
        }
        // Looked up again on every call from the child now displayed, so this must follow the
        // switch to GROUP_WIZARDS.
        mViewHolder.mWizardGallery = (ScreenGallery) mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.wizard_gallery);
        mViewHolder.mWizardParent = (LinearLayout) mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.wizard_parent);
    }
}
