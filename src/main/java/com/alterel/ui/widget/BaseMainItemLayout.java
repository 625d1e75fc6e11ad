/*
 * Displays one main-screen item: a title, an icon frame with a gradient overlay, and left and
 * right content texts whose first number is tinted with the icon's current RGB color. Each content
 * text exists as a pair inside a CmViewAnimator. The displayed child decides which view of each
 * pair is visible; the other view is the target for a switch. A STAT value set through setStat
 * drives fresh(), which calls overridable hooks (changeTvToCleaning, changeTvToCleaned,
 * onGoalChanged, onAnimFinished). Methods that read mIcon need it to be non-null first.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.common.Commons;
import com.nineoldandroids.animation.Animator;
import com.speed.booster.cn.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseMainItemLayout extends FrameLayout {

	private TextView mTitleL;
	private TextView mTitleR;
	private FrameLayout mIconFrame;
	private TextView mContentL;
	private TextView mContentR;

	private View mIndicator;
	private TextView mRightContentL;
	private TextView mRightContentR;

	protected BaseMainIcon mIcon;
	protected Context mContext;
	private MainItemCircleGradientIcon mCircleGradientIcon;
	private ImageView mIvNewTag;
	protected CmViewAnimator mAnimator;
	/**
	 * Stored by setToScanedValue and reset to 0 when the CLEANED animation runs.
	 */
	protected long mScanedValue = 0L;
	protected STAT mCurrentStat = STAT.SCANNING;
	/**
	 * Stays -1 until the first switch to CLEANING records the icon's goal.
	 */
	protected int mLastGoal = -1;

	public BaseMainItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Inflating with this as root attaches the children, so initView's findViewById lookups
		// succeed.
		LayoutInflater.from(context).inflate(R.layout.base_main_item_layout, this);
		initView();
	}

	public BaseMainItemLayout(Context context) {
		this(context, null);
	}

	private void initView() {
		mTitleL = (TextView) findViewById(R.id.title);
		mTitleR = (TextView) findViewById(R.id.title1);
		mIconFrame = (FrameLayout) findViewById(R.id.icon);

		mIndicator = findViewById(R.id.indicator);
		mContentL = (TextView) findViewById(R.id.content);
		mRightContentL = (TextView) findViewById(R.id.right_content);

		mCircleGradientIcon = (MainItemCircleGradientIcon) findViewById(R.id.circle_gradient_view);
		mIvNewTag = (ImageView) findViewById(R.id.main_item_tag_new);

		mContentR = (TextView) findViewById(R.id.content1);
		mRightContentR = (TextView) findViewById(R.id.right_content1);
		mAnimator = (CmViewAnimator) findViewById(R.id.anim);
	}

	public void startLeftIconGradientAnimation() {
		mCircleGradientIcon.setBaseMainIcon(mIcon);
		// Only the end callback acts: it hides the gradient overlay and clears the icon text.
		mCircleGradientIcon.startGradientAnimation(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mCircleGradientIcon.setVisibility(GONE);
				mIcon.setIconText("");
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
	}

	public void startCleanFinishIconAnimation() {

	}

	public void needAdaptToSmallPhone(int halfHeightDp) {

		if (mIcon != null) {
			// 指定Icon大小
			float myHeight = halfHeightDp / 3;
			ViewGroup.LayoutParams lp = mIconFrame.getLayoutParams();
			if (lp != null) {
				int iconHeight = Commons.dip2px(mContext, myHeight / 2.0F);
				lp.height = iconHeight;
				lp.width = iconHeight;
				mIconFrame.setLayoutParams(lp);
				if (mIcon != null) {
					mIcon.needAdaptToSmallPhone(iconHeight);
				}
				if (mCircleGradientIcon != null) {
					// The gradient circle is sized 24 dp larger than the icon it surrounds.
					mCircleGradientIcon.needAdaptToSmallPhone(iconHeight + Commons.dip2px(mContext, 24.0F));
				}
			}
		}
	}

	public void setIconTxt(String txt) {
		mIcon.setIconText(txt);
	}

	public void resetIconTxt() {
		mIcon.resetIconText();
	}

	protected void addColorListener() {
		mIcon.setOnColorChangeListener(new BaseMainIcon.OnColorChangeListener() {
			@Override
			public void onColorChanged(int[] rgb, int goal) {
				// The current texts are re-applied so their highlight picks up the icon's new
				// color. The right text changes only while CLEANING.
				onGoalChanged(goal);
				if (mContentL != null) {
					setLeftContent(getLeftTextView(false).getText().toString(), false);
				}
				if (mRightContentL != null) {
					setCleaningRightContent(getRightTextView(false).getText().toString(), false);
				}
			}

			@Override
			public void onChangeFinished() {
				if (mContentL != null) {
					setLeftContent(getLeftTextView(false).getText().toString(), false);
				}
				if (mRightContentL != null) {
					setCleaningRightContent(getRightTextView(false).getText().toString(), false);
				}
				onAnimFinished();
			}
		});
	}

	protected void onAnimFinished() {

	}

	protected void onGoalChanged(int goal) {

	}

	public void playCleanAnim(int goal) {
	}

	public void setGoal(int goal, boolean isAnim) {
		mIcon.setGoal(goal, isAnim);
	}

	public void setLeftContent(String text, boolean isStartSwitch) {

		// Three entries are read from this array as red, green and blue.
		int[] rgb = mIcon.mCurrentRGB;
		// A null or empty text leaves both views unchanged.
		if (!TextUtils.isEmpty(text)) {
			// Only the first match is styled. For "Saved 1.5GB" the span covers "1.5GB" at 19 dp
			// in the icon color.
			Matcher m = sPattern.matcher(text);
			Spannable strMess = new SpannableString(text);
			if (m.find()) {
				strMess.setSpan(new ForegroundColorSpan(Color.argb(0xff, rgb[0], rgb[1], rgb[2])), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				strMess.setSpan(new AbsoluteSizeSpan(19, true), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// With child 0 displayed, mContentL is visible. isStartSwitch writes the hidden
			// mContentR so the animator can flip to it. The other branch mirrors this, matching
			// getLeftTextView.
			if (mAnimator.getDisplayedChild() == 0) {
				if (isStartSwitch) {
					mContentR.setText(strMess);
				} else {
					mContentL.setText(strMess);
				}
			} else {
				if (isStartSwitch) {
					mContentL.setText(strMess);
				} else {
					mContentR.setText(strMess);
				}
			}
		}
	}

	protected void setRightContent(String text, boolean isStartSwitch) {

		int[] rgb = mIcon.mCurrentRGB;

		if (!TextUtils.isEmpty(text)) {
			Matcher m = sPattern.matcher(text);
			Spannable strMess = new SpannableString(text);
			if (m.find()) {
				strMess.setSpan(new ForegroundColorSpan(Color.argb(0xff, rgb[0], rgb[1], rgb[2])), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The right side uses a larger size, 22 dp, for the matched number.
				strMess.setSpan(new AbsoluteSizeSpan(22, true), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (mAnimator.getDisplayedChild() == 0) {
				if (isStartSwitch) {
					// Clearing the background removes the arrow drawable that fresh() set while
					// SCANNING.
					mRightContentR.setBackgroundResource(0);
					mRightContentR.setText(strMess);
				} else {
					mRightContentL.setBackgroundResource(0);
					mRightContentL.setText(strMess);
				}
			} else {
				if (isStartSwitch) {
					mRightContentL.setBackgroundResource(0);
					mRightContentL.setText(strMess);
				} else {
					mRightContentR.setBackgroundResource(0);
					mRightContentR.setText(strMess);
				}
			}
		}
	}

	/** 主要是显示进度期间的实时更新，避免任务事件结束还把文字显示成当前进度。 */
	protected void setCleaningRightContent(String text, boolean isStartSwitch) {
		// In every other state the text is dropped, so a late progress update can't overwrite the
		// final text.
		if (mCurrentStat == STAT.CLEANING) {
			setRightContent(text, isStartSwitch);
		}
	}

	public void setTitle(String title) {
		mTitleL.setText(title);
		mTitleR.setText(title);
	}

	public void setStat(STAT stat) {
		mCurrentStat = stat;
		if (mCurrentStat == STAT.CLEANING) {
			// This snapshots the goal on entering CLEANING. fresh() records it again when
			// isShowFreshAnim() is true.
			mLastGoal = mIcon.getCurrentGoal();
		}
		fresh();
	}

	protected boolean isShowFreshAnim() {
		return true;
	}

	protected void fresh() {
		switch (mCurrentStat) {
			case SCANNING:
				// Only SCANNING, CLEANING and CLEANED act. SCAN_FINISH reaches default and changes
				// nothing.
				getRightTextView(false).setBackgroundResource(R.drawable.cm_trash_item_arrow_big);
				getRightTextView(false).setText("");
				break;
			case CLEANING: {// 不同情况的数据显示

				// Subclasses can return false from isShowFreshAnim() to skip the hook for this
				// state.
				if (isShowFreshAnim()) {
					mLastGoal = mIcon.getCurrentGoal();
					animationForCleaning();
				}
			}
			break;
			case CLEANED: { // 清理完成时候的数据处理
				if (isShowFreshAnim()) {
					animationForCleaned();
				}
			}
			break;
			default:
				break;
		}
	}

	protected void changeTvToCleaning(boolean isSwitch) {

	}

	protected void changeTvToCleaned(boolean isSwitch) {

	}

	public void animationForCleaning() {
		if (mCurrentStat == STAT.CLEANING) {
			changeTvToCleaning(false);
		}
	}

	public void animationForCleaned() {
		if (mCurrentStat == STAT.CLEANED) {
			// The scanned value is reset before the CLEANED hook runs.
			mScanedValue = 0;

			changeTvToCleaned(false);
		}
	}

	/**
	 * false returns the view shown by the animator's current child, and true returns the hidden
	 * one.
	 */
	public TextView getLeftTextView(boolean isSwitch) {
		if (mAnimator.getDisplayedChild() == 0) {
			return isSwitch ? mContentR : mContentL;
		} else {
			return isSwitch ? mContentL : mContentR;
		}
	}

	public TextView getRightTextView(boolean isSwitch) {
		if (mAnimator.getDisplayedChild() == 0) {
			return isSwitch ? mRightContentR : mRightContentL;
		} else {
			return isSwitch ? mRightContentL : mRightContentR;
		}
	}

	public void addIcon(BaseMainIcon view) {
		// Any earlier icon is removed first. The field mIcon is not assigned here.
		mIconFrame.removeAllViews();
		mIconFrame.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Matches digits, any number of dots, optional digits and trailing unit letters, e.g. "25°C"
	 * or "80%".
	 */
	private static Pattern sPattern = Pattern.compile("([0-9]+[.]*[0-9]*[%MKGB°CF]*)");

	public void setToScanedValue(long value) {
		mScanedValue = value;
		// The value is stored before the state changes, so overrides that react to SCAN_FINISH can
		// read it.
		setStat(STAT.SCAN_FINISH);
	}

	public enum STAT {
		SCANNING, CLEANED,
		CLEANING,
		SCAN_FINISH
	}
}
