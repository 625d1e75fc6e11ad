/*
 * Draws a number centred in the view in a font loaded from assets, with an optional smaller unit
 * text at its top right and a label at its bottom right. Setters store text, or sp sizes converted
 * to pixels, and invalidate. onMeasure derives the height from half the height of a "0" glyph at
 * the number size. drawNumber recomputes that half-height on each draw and centres the number
 * horizontally. It puts the number's baseline that far below the vertical centre and starts both
 * side texts at the number's right edge.
 */
package com.alterel.boost.ui.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class LiteNumView extends View {

	private TextPaint mNumPaint;
	/**
	 * Shared by the unit and the label; drawNumber sets size and alpha before each use.
	 */
	private TextPaint mRightTopPaint;
	private String mNumberText;
	private String mRightBottomText;
	private String mRightTopText;
	private PaintFlagsDrawFilter mPaintFilter = null;
	private int	mNumberFontSize=0;
	private int mRightUnitSize = 0;
	private int mRightTipsSize =0;
	/**
	 * Half the pixel height of "0" at the number size; 0 makes onMeasure fall back to the parent's
	 * size.
	 */
	private int mNumberHeight=0;
	private Rect bounds = new Rect();
	
	
	public LiteNumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mNumPaint = new TextPaint();
		mRightTopPaint=new TextPaint();
		mNumberFontSize=sp2px(this.getContext(), 60);
		mRightUnitSize=sp2px(this.getContext(), 16);//字号
		mRightTipsSize=sp2px(this.getContext(), 16);
		init();
	}
	
	public LiteNumView(Context context) {
		super(context);
		mNumPaint = new TextPaint();
		mRightTopPaint=new TextPaint();
		mNumberFontSize=sp2px(this.getContext(), 60);
		mRightUnitSize=sp2px(this.getContext(), 16);//字号
		mRightTipsSize=sp2px(this.getContext(), 16);
		init();
	}
	
	private void init() {
		// Applied in onDraw to add antialiasing, bitmap filtering and dithering to everything
		// drawn.
		mPaintFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |Paint.FILTER_BITMAP_FLAG|Paint.DITHER_FLAG);
		mNumPaint.setColor(Color.WHITE);
		mRightTopPaint.setColor(Color.WHITE);
		
		AssetManager mgr = getContext().getAssets();//得到AssetManager
		Typeface fontNumber = Typeface.createFromAsset(mgr, "fonts/GothamBook_number.ttf");
		Typeface fontUnit = Typeface.createFromAsset(mgr, "fonts/GothamBook_number.ttf");
		mNumPaint.setTypeface( fontNumber );
   		mNumPaint.setTextSize(mNumberFontSize);
   		mNumPaint.getTextBounds("0", 0, 1, bounds);
   		mRightTopPaint.setTypeface(fontUnit);
   		// Example: bounds top -43 and bottom 0 give 21 by integer division, and onMeasure then
   		// asks for 21 * 2 + 5 = 47 px.
   		mNumberHeight = (bounds.bottom -  bounds.top)/2;
	}
	
	public void setNumText(String text) {
		mNumberText = text;
		invalidate();
	}
	/**
	 * Measured height uses mNumberHeight, so it is refreshed here and a new layout is requested.
	 */
	public void setNumFontSize(float size){
		mNumberFontSize = sp2px(this.getContext(),size);
		mNumPaint.setTextSize(mNumberFontSize);
		mNumPaint.getTextBounds("0", 0, 1, bounds);
		mNumberHeight = (bounds.bottom -  bounds.top)/2;
		requestLayout();
		invalidate();
	}
	public void setRightBottomViewText(String string){
		mRightBottomText=string;
		invalidate();
	}
	/**
	 * Only a redraw is requested, since the measured height depends on the number size alone.
	 */
	public void setRightBottomFontSize(float size){
		mRightTipsSize = sp2px(this.getContext(),size);
		invalidate();
	}
	public void setRightTopText(String string){
		mRightTopText=string;
		invalidate();
	}
	public void setRightTopFontSize(float size){
		mRightUnitSize = sp2px(this.getContext(),size);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = measureHeight(heightMeasureSpec);
		if(mNumberHeight != 0){
			height = mNumberHeight * 2 + 5;//根据测量的高度重新定义控件的高度
		}
		setMeasuredDimension(widthMeasureSpec, height);
	}
	
	
	/**
	 * Takes the spec size for AT_MOST and EXACTLY; UNSPECIFIED yields 0.
	 */
	private int measureHeight(int pHeightMeasureSpec) {
			int heightResult = 0;
			int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
			int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);
			switch (heightMode) {
			case MeasureSpec.AT_MOST:
			case MeasureSpec.EXACTLY:
				heightResult = heightSize;
				break;
			}
			return heightResult;
		}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no number text, nothing is drawn, not even unit or label.
		if (mNumberText != null) {
			canvas.save();
			canvas.setDrawFilter(mPaintFilter);
			drawNumber(canvas,mNumberText,mRightTopText,mRightBottomText);
			canvas.restore();
		}
	}
	private void drawLabel(Canvas canvas,String text, int x, int y, TextPaint paint){
		canvas.drawText(text,x, y, paint);
	}
	private void drawUnit(Canvas canvas,String text,int x,int y,TextPaint paint){
		canvas.drawText(text,x,y,paint);
	}
	private float drawNumber(Canvas c, String number,String unit, String label){
			
			mNumPaint.setTextAlign(Paint.Align.LEFT);
			mNumPaint.setTextSize(mNumberFontSize);
	   		mNumPaint.getTextBounds("0", 0, 1, bounds);
	   		mNumberHeight = (bounds.bottom -  bounds.top)/2;
			// The number's width is used both to centre it and to start the side texts at (width +
			// nLen) / 2.
			float nLen = mNumPaint.measureText(number);
			mNumPaint.setTextScaleX(1.0F);
			c.save();
			// Example: width 400, nLen 100, height 47 and mNumberHeight 21 put the baseline origin
			// at (150, 23 + 21 = 44).
			c.translate((this.getWidth() - nLen)/2.0F, this.getHeight()/2+mNumberHeight);  //直接c.drawText会往有移动一个宽度
			mNumPaint.setAlpha(255);
			c.drawText(number, 0, 0,mNumPaint);
			c.restore();
			// The argument checked here comes from the same field that drawUnit draws.
			if(!TextUtils.isEmpty(unit)){
				mRightTopPaint.setTextAlign(Paint.Align.LEFT);
				mRightTopPaint.setTextSize(mRightUnitSize);
				mRightTopPaint.getTextBounds("0", 0, 1, bounds);
				float height = bounds.bottom - bounds.top ;
				mRightTopPaint.setAlpha(153);
				// Baseline is the number's top (centre minus half-height) plus the unit's own "0"
				// height, which lines up the tops. With the figures above and a 12 px unit glyph,
				// it is 23 - 21 + 12 = 14.
				drawUnit(c,this.mRightTopText,(int)((this.getWidth() + nLen)/2F),(int)(this.getHeight()/2 - mNumberHeight + height),mRightTopPaint);
			}
			if(!TextUtils.isEmpty(label)) {
				mRightTopPaint.setTextAlign(Paint.Align.LEFT);
				mRightTopPaint.setTextSize(mRightTipsSize);
				mRightTopPaint.setAlpha(153);
				// Label shares the number's baseline, so their bottoms line up.
				drawLabel(c,this.mRightBottomText,(int)((this.getWidth() + nLen)/2F),this.getHeight()/2+mNumberHeight,mRightTopPaint);
			}
			return nLen;
	}
	
	public static int sp2px(Context context, float spValue)
	{
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before truncating rounds to the nearest pixel for positive sizes: 16 sp at
		// scaledDensity 2.0 gives 32 px.
		return (int) (spValue * fontScale + 0.5f);
	}
}
