/*
 * Draws a white ring (100 dp radius, 10 dp stroke) around a translucent white disc (80 dp radius),
 * both centered in the square formed by the smaller side. After the first layout pass, the view
 * sets its height equal to its width and clears its background. The parent must be a
 * RelativeLayout, because the layout params are cast to that type.
 */
package com.alterel.acc.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.alterel.util.DimenUtils;

public class CircleBackgroundView extends View {
	private Context mContext = null;
	
	Paint circlePaint = new Paint();//创建一个画笔
	public CircleBackgroundView(Context context) {
		super(context);
		
		init(null, 0);
	}
	
	public CircleBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(attrs, 0);
	}
	
	public CircleBackgroundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(attrs, defStyle);
	}
	
	/**
	 * getWidth never returns a negative value, so the listener removes itself on its first call
	 * and the resize happens once. A 300 px wide view becomes 300 px tall.
	 */
	private void init(AttributeSet attrs, int defStyle) {
		getViewTreeObserver().addOnGlobalLayoutListener(
	            new ViewTreeObserver.OnGlobalLayoutListener()
	            {
	                @Override
	                public void onGlobalLayout()
	                {
	                    int nWidth = getWidth();
	                    if (nWidth >= 0) 
	                    {
	                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
	                        
	                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
	                        params.height = nWidth;
	                        setLayoutParams(params);
	                        
	                        setBackgroundColor(Color.TRANSPARENT);
	                    }
	                }
	            }
	        );
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		mContext = getContext();
	    
		// A 300×500 px view gives l = 300 and center (150, 150). The radii are fixed dp values and
		// do not scale with the view.
		int l = Math.min(getWidth(), getHeight());
		float x = l/2f;
		float y = l/2f;
		float radius = DimenUtils.dp2px(100f);
		float radius2 = DimenUtils.dp2px(80f);
		circlePaint.setColor(Color.WHITE);//设置画笔颜色
		circlePaint.setStrokeWidth(DimenUtils.dp2px(10f));//设置画笔宽度
		circlePaint.setStyle(Paint.Style.STROKE);//设置画笔模式为空心
		circlePaint.setDither(true);
		circlePaint.setAntiAlias(true);
		canvas.drawCircle(x, y, radius, circlePaint);//绘制空心圆圈
		
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setColor(Color.WHITE);
		// Alpha 70 of 255 is about 27% opacity. It is set after setColor, because setColor
		// replaces the alpha.
		circlePaint.setAlpha(70);
		canvas.drawCircle(x, y, radius2, circlePaint);//绘制实心圆圈
	}
}
