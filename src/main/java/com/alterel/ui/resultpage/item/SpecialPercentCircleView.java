/*
 * Draws a circular progress indicator: a grey ring, a coloured arc running clockwise from the top
 * in proportion to progress/max, and the number with a smaller "%" after it. Geometry and text
 * positions are computed in onViewPreDraw, which ViewInList triggers once per relayout.
 * setProgress calls relayout so the next frame recomputes them, while onDraw only uses the cached
 * values.
 */
package com.alterel.ui.resultpage.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.alterel.util.DimenUtils;

public class SpecialPercentCircleView extends ViewInList {
	private Paint paint;

	/**
	 * The colours are fixed in init, and the class has no setters for them.
	 */
	private int roundColor;  
	private int textSignColor;        //圈线圈外文字提示数字颜色 
	private int roundProgressColor;   
	private int textColor;            //圈内数值数字颜色

	/**
	 * radius is reduced by this stroke width so the ring's outer edge meets the view edge: a 140
	 * px side with a 4 px stroke gives radius 68 and outer edge 70.
	 */
	private float roundWidth;

	/** 最大进度 */
	private int max;
	/** 当前进度 */
	private int progress;
	/** 是否显示中间的提示进度字符 */
	private boolean textIsDisplayable;
	/** 进度的风格，实心或空心 */
	private int style;
	/** 圆环默认宽度 */
	private int defaultWidth = 0;
	/** 圆环默认高度 */
	private int defaultHeight = 0;

	/** 圆环半径 */
	private int radius = 0;

	/** 圆环中心X轴位置 */
	private int centreX = 0;
	/** 圆环中心Y轴位置 */
	private int centreY = 0;

	/** 圆环中间的提示进度字符大小 */
	private float textSize;
	
	/** 圆环中间的提示进度字符的位置x */
	private float progressTextX;
	
	/** 圆环中间的提示进度字符的位置y */
	private float progressTextY;

	/** 圆环中间的提示进度字符串 */
	private String progressStr = "";
	private float textSignSize;        //百分号显示大小

	/** 圆环中间的提示信息 */
	private String progressSign = "%";
	
	private float signTextX;           //百分号显示X位置

	/** 圆环的外围RectF */
	private RectF oval;

	/**
	 * Computed in integer arithmetic before being stored: progress 33 out of 100 gives 11880 / 100
	 * = 118 degrees, not 118.8.
	 */
	private float sweepAngle; //角度
	
	/** 实心 */
	public final static int FILL = 1;
	/** 空心 */
	public final static int STROKE = 0;

	public SpecialPercentCircleView(Context context) {
		super(context);
		init();
	}

	public SpecialPercentCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
}

	public SpecialPercentCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
}

	private void init(){
		paint = new Paint();
		roundColor = Color.parseColor("#eaeaea");         //背景垫圆圈颜色
		textSignColor = Color.parseColor("#ff999999");
		roundProgressColor = Color.parseColor("#ff7c7c"); //颜色
		textColor = Color.parseColor("#333333");
		
		textSize = DimenUtils.dp2pxScaleH(16);
		textSignSize = DimenUtils.dp2pxScaleH(12);
		roundWidth = DimenUtils.dp2pxScaleW(2);
		// Because max is 100, progress reads directly as a percent; progress above 100 gives a
		// sweep past 360 and a number above 100.
		max = 100;
		textIsDisplayable = true;
		style = STROKE;
		progress = 0;
		defaultWidth = DimenUtils.dp2pxScaleW(70);
		defaultHeight = DimenUtils.dp2pxScaleH(70);
		oval = new RectF();
	}
	
	@Override
	void onViewPreDraw() {
		// A measured size replaces the 70 dp defaults; before layout the defaults stay.
		if (getWidth() != 0) {
			defaultWidth = getWidth();
		}
		if (getHeight() != 0) {
			defaultHeight = getHeight();
		}
		// The radius comes from the shorter side, while each centre coordinate comes from its own
		// side: a 200x140 view with a 4 px stroke gives radius 68 and centre (100, 70).
		int currentWidth = Math.min(getWidth(),getHeight());// 更改为宽，高的最小的值
		radius = 0;
		if (currentWidth != 0) {
			radius = (int) (currentWidth - roundWidth) / 2;
		} else {
			// Only when a side is still 0 does the radius fall back to half the default height.
			radius = defaultHeight / 2;
		}
		centreX = defaultWidth / 2;
		centreY = defaultHeight / 2;
		
		oval.left = centreX - radius;
		oval.top = centreY - radius;
		oval.right = centreX + radius;
		oval.bottom = centreY + radius;
		// This truncates, and with max 100 it equals progress.
		progressStr = "" + (int) ((float) progress / max * 100.0f);
		sweepAngle = progress * 360 / max;
		//设置百分比
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		float textWidth = paint.measureText(progressStr);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		int height = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
		// The number sits 5 px left of centre, and the "%" starts at its right edge, so the pair
		// as a whole is not exactly centred.
		progressTextX = centreX - textWidth / 2 - 5.0f;
		// The baseline is placed so the text block is vertically centred: height 140, text height
		// 20 and bottom 5 give 140 - 60 - 5 = 75.
		progressTextY = defaultHeight- (defaultHeight - height) / 2.0f - fontMetrics.bottom;
		//设置百分符号
		paint.setColor(textSignColor);
		paint.setTextSize(textSignSize);
		signTextX = progressTextX+textWidth;
	}

	/**
	 * 设置进度
	 * 
	 * @param progress
	 */
	public void setProgress(int progress) {
		// Only invalidate follows, not requestLayout, so the measured size stays the same.
		this.progress = progress;
		relayout();
	}
	@Override
	protected int getSuggestedMinimumWidth() {
		return defaultWidth;
	}

	@Override
	protected int getSuggestedMinimumHeight() {
		return defaultHeight;
	}

	@Override
	public void draw(Canvas canvas) {
		// As in FourIconView, this skips View.draw, so no background is drawn.
		onDraw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// 画出最外层的大圆环
		paint.setColor(roundColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centreX, centreY, radius, paint); // 画出圆环

		// 画进度百分比
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		// Text is drawn only in STROKE style, which init sets and which this class never changes.
		if (textIsDisplayable && style == STROKE) {
			canvas.drawText(progressStr, progressTextX, progressTextY, paint); // 画进度百分比
			
			//画百分号
			paint.setColor(textSignColor);
			paint.setTextSize(textSignSize);
			canvas.drawText(progressSign, signTextX , progressTextY, paint); // 画百分号
		}

		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setColor(roundProgressColor); // 设置进度的颜色
		switch (style) {
		case STROKE: 
			paint.setStyle(Paint.Style.STROKE);
			// -90 starts the arc at twelve o'clock, and a positive sweep runs clockwise.
			canvas.drawArc(oval, -90, sweepAngle, false, paint); // 根据进度画圆弧
			break;
		case FILL:
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// In FILL style, progress 0 draws nothing; otherwise the arc is closed to the centre
			// as a wedge.
			if (progress != 0) {
				canvas.drawArc(oval, -90, sweepAngle, true, paint); // 根据进度画圆弧
			}
			break;
		}

	}
}
