/*
 * Draws a TextView on a pill-shaped background with a vertical two-color gradient. init sets fixed
 * dp padding and clears the stock background. onDraw paints the rounded rectangle and then lets
 * TextView draw the text over it. The paint and the corner radius are built lazily on the first
 * draw, once the view has a height, and are kept from then on.
 */
package com.alterel.autostarts.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alterel.util.DimenUtils;

/**
 * 圆角矩形背景的TextView.
 */
public final class RoundRectTextView extends TextView {
	
	public RoundRectTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public RoundRectTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundRectTextView(Context context) {
		super(context);
		init();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The background is painted first so that super.onDraw puts the text on top of it.
		drawBG(canvas);
		
		super.onDraw(canvas);
	}
	
	private void init() {
		int pdH = DimenUtils.dp2px(8);
		int pdV = DimenUtils.dp2px(3);
		setPadding(pdH, pdV, pdH, pdV);
		
		//背景透明
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * Runs its body only once, and only from drawing, because getHeight() is still 0 before
	 * layout.
	 */
	private void delayInit() {
		if (!mDelayInited) {
			mDelayInited = true;
			
			// 圆角半径=高度/2
			int height = getHeight();
			// Half the height rounds the ends fully: with a height of 40 px the radius is 20, so
			// each end is a semicircle.
			mRadianRadius = height / 2;
			
			mBGPaint = new Paint();
			mBGPaint.setAntiAlias(true);
			
			// The gradient runs from y=0 to twice the radius, about the full height; CLAMP repeats
			// the end colors past that range.
			Shader shader = new LinearGradient(0, 0, 0, mRadianRadius * 2, 
					0xffec6536, 0xffe94618, Shader.TileMode.CLAMP);
			mBGPaint.setShader(shader);
		}
	}
	
	private void drawBG(Canvas canvas) {
		delayInit();
		
		// 画圆角矩形
		int width = getWidth();
		int height = getHeight();
		RectF rectF = new RectF(0, 0, width, height);
		canvas.drawRoundRect(rectF, mRadianRadius, mRadianRadius, mBGPaint);
	}
	
	private int mRadianRadius;		//圆角半径
	private Paint mBGPaint;			//背景画笔
	
	private boolean mDelayInited;
}
