/*
 * Draws a byte count as a large centered number, with its unit to the upper right and an optional
 * tip to the lower right. DirectSetSize and DirectSetSizeWithOutCallBack clamp negative sizes to
 * zero, store the size and rebuild the number text through formatSize, which also picks the unit;
 * the first also tells the registered SizeChangedCallBack when the size changed. onDraw then lays
 * out the number, unit and tip in drawNumber. All three share one TextPaint whose size and alpha
 * are reset for each piece.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.alterel.common.Commons;
import com.alterel.util.DimenUtils;
import com.speed.booster.cn.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class LiteHeaderDrawView extends View {

	public interface SizeChangedCallBack {
		public void onSizeChanged(float alpha);
	}

	TextPaint textPaint = new TextPaint();
	private PaintFlagsDrawFilter mPaintFilter = null;
	private float mAlpha = 1.0f;
	private String mNumberText;
	private String mRightTopText = "KB";
	private String mRightBottomText;
	/**
	 * Field initializers run after the View constructor, so getContext() is already set here.
	 */
	private int mNumberFontSize = Commons.sp2px(getContext(), 90);
	private int mRightUnitSize = Commons.sp2px(getContext(), 16);
	private int mRightTipsSize = Commons.sp2px(getContext(), 16);

	int mNumberHeight = 0;

	Rect bounds = new Rect();

	private long mCurrentSize;

	private boolean mIsShowTips = false;
	private boolean mIsShowUnit = true;

	private SizeChangedCallBack mSizeChangedCallback = null;

	public LiteHeaderDrawView(Context context) {
		super(context);
		init();
	}

	public LiteHeaderDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Passing true shows the unit.
	 */
	public void setUnitVisibly(boolean hide) {
		mIsShowUnit = hide;
	}

	public void setTipsVisibly(boolean show) {
		mIsShowTips = show;
	}

	public void SetSizeChangedCallBack(SizeChangedCallBack callback) {
		mSizeChangedCallback = callback;
	}

	private void init() {
		mPaintFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		mRightBottomText = getResources().getString(R.string.junk_clean_advice);
		textPaint.setColor(Color.WHITE);
		Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/GothamBook_number.ttf");
		textPaint.setTypeface(typeFace);
		textPaint.setTextSize(mNumberFontSize);
		calcSizeStr();
	}

	public void setNumText(String text) {
		mNumberText = text;
		invalidate();
	}

	public void setNumFontSize(float i) {
		mNumberFontSize = Commons.sp2px(getContext(), i);
		invalidate();
	}

	public void setTipsViewText(String string) {
		mRightBottomText = string;
		invalidate();
	}

	public void setTipsFontSize(float i) {
		mRightTipsSize = Commons.sp2px(getContext(), i);
		invalidate();
	}

	public void setUnitText(String string) {
		mRightTopText = string;
		invalidate();
	}

	public void setUnitFontSize(float i) {
		mRightUnitSize = Commons.sp2px(getContext(), i);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAlpha != 1.0f) {
			// 4: save flag for a layer with an alpha channel
			canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(),
					(int) (255 * mAlpha), 4);
		}

		super.onDraw(canvas);
		if (null == mNumberText)
			return;

		canvas.save();
		canvas.setDrawFilter(mPaintFilter);

		textPaint.setTextAlign(Paint.Align.LEFT);
		drawNumber(canvas, mNumberText, mRightTopText, mRightBottomText);
		canvas.restore();
	}

	private void drawLabel(Canvas c, String label, int fontSize, int size,
			TextPaint paint) {
		c.drawText(label, fontSize, size, paint);
	}

	private void drawUnit(Canvas c, String unit, int fontSize, int size,
			TextPaint paint) {
		c.drawText(unit, fontSize, size, paint);
	}

	/**
	 * The number is centered as a block with a 5dp gap after it; its baseline sits half a digit
	 * height below the view center, so the digits straddle the middle. The unit starts at the
	 * gap's right edge with its top level with the digits' top, and the tip shares the number's
	 * baseline at a lower alpha. For a view 400 wide and an nLen of 200, the number starts at x
	 * 100 and the unit at x 300.
	 */
	private float drawNumber(Canvas c, String nData, String unit, String label) {
		textPaint.setTextSize(mNumberFontSize);

		textPaint.getTextBounds("0", 0, 1, bounds);
		mNumberHeight = (bounds.bottom - bounds.top) / 2;
		float nLen = (textPaint.measureText(nData)) + DimenUtils.dp2px(5);

		textPaint.setTextScaleX(1.0f);
		c.save();
		c.translate((getWidth() - nLen) / 2, getHeight() / 2 + mNumberHeight);
		textPaint.setAlpha(234);
		c.drawText(nData, 0, 0, textPaint);
		c.restore();

		if (mIsShowUnit) {
			textPaint.setTextSize(mRightUnitSize);
			textPaint.getTextBounds("0", 0, 1, bounds);
			float lableHeight = bounds.bottom - bounds.top;
			textPaint.setAlpha(234);
			drawUnit(c, unit, (int) ((getWidth() + nLen) / 2.0f), (int) (getHeight() / 2 - mNumberHeight + lableHeight),
					textPaint);
		}

		if (mIsShowTips) {
			textPaint.setTextSize(mRightTipsSize);
			textPaint.setAlpha(138);
			drawLabel(c, label, (int) ((getWidth() + nLen) / 2.0f), getHeight() / 2
					+ mNumberHeight, textPaint);
		}
		return nLen;
	}

	public void DirectSetSize(long scansize) {
		if (scansize < 0) {
			mCurrentSize = 0;
		} else {
			// Negative input never reaches the callback; it fires only for a real change and
			// receives the new size as its float argument.
			if (scansize != mCurrentSize && null != mSizeChangedCallback) {
				mSizeChangedCallback.onSizeChanged(scansize);
			}

			mCurrentSize = scansize;
		}

		calcSizeStr();
		invalidate();
	}

	public void DirectSetSizeWithOutCallBack(long scansize) {
		
		if(scansize < 0){
			mCurrentSize = 0;
		}else{
			mCurrentSize = scansize;
		}
		
		calcSizeStr();
		invalidate();
	}
	
	private void calcSizeStr(){
		mNumberText = formatSize(mCurrentSize);
	}

	/**
	 * Units switch at 1000 of the smaller unit, not 1024, so KB and MB values stay below 1000, and
	 * fewer decimals are shown as the value grows. For example, 1572864 bytes is at least
	 * 1000*1024, which gives MB and v 1.5, formatted with two decimals as 1.50. It also overwrites
	 * mRightTopText, replacing any setUnitText value on the next size update.
	 */
	private String formatSize(long size) {
		float v;
		if (size >= 1000L * 1024L * 1024L) {
			mRightTopText = "GB";
			v = (float) ((double) size / (1024.0 * 1024.0 * 1024.0));
		} else if (size >= 1000L * 1024L) {
			mRightTopText = "MB";
			v = (float) ((double) size / (1024.0 * 1024.0));
		} else {
			mRightTopText = "KB";
			v = (float) ((double) size / 1024.0);
		}
		String fmt;
		if (v >= 100) {
			fmt = "#0";
		} else if (v >= 10) {
			fmt = "#0.0";
		} else {
			fmt = "#0.00";
		}
		DecimalFormat format = new DecimalFormat(fmt);
		DecimalFormatSymbols dfs = format.getDecimalFormatSymbols();
		// Forces a period as the separator whatever the default locale uses.
		dfs.setDecimalSeparator('.');
		format.setDecimalFormatSymbols(dfs);
		String str = format.format(v).replaceAll("-", ".");
		return str;
	}
}
