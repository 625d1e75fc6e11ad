/*
 * An ImageView that draws a filled circle whose colour fades between levels. ColorGradual reports
 * each intermediate colour through a callback, which forwards it to mHandler, and the handler sets
 * the paint colour and redraws. onLayout records the measured size and calls the initRes hook for
 * subclasses only when the size changes. Hardware acceleration is turned off for the view when it
 * is attached.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alterel.commonactivity.HardwareAccCheck;
import com.ixvatra.security.util.ColorGradual;

public class BaseBoostIcon extends ImageView{
    protected float mWidth = 0;
    protected float mHeight = 0;
    
    protected Context mContext;
    
    protected Paint mPaint;
    protected Paint mBitmapPaint;
    
    protected int mColorLevel = 1;
    
    public BaseBoostIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mContext = context;

        initPaint();
    }
    
    public BaseBoostIcon(Context context) {
        this(context, null);
        
        mContext = context;
    }
    
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        HardwareAccCheck.disableHardwareAcce(this);
    }
    
    protected void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setDither(true);
        
        mColorGradual = new ColorGradual();
        // Clearing pending messages before sending keeps only the newest colour queued, so a burst
        // of callbacks ends in one redraw. mHandler is bound to the thread that built the view, so
        // colours reported from another thread are applied there.
        mColorGradual.bindCallBack(new ColorGradual.RefreshColorCallBack() {
            
            @Override
            public void refreshColor(int color) {
                if (mHandler != null) {
                    mHandler.removeMessages(0);
                    mHandler.sendMessage(mHandler.obtainMessage(0, color, 0));
                }
            }
        });
        
        mColorGradual.setColorByLevel(mColorLevel);
    }
    
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        
        // A zero width is skipped; initRes runs only when the width or height actually changes.
        if (width != 0) {
            if (mWidth != width || mHeight != height) {
                mWidth = width;
                mHeight = height;
                
                initRes();
            }
        }
    }
    
    protected void initRes() {
        
    }
    
    protected ColorGradual mColorGradual = null;
    
    public void animBgColor(int bg) {
        // The new level is recorded at once, before the fade ends, so a repeated call with the
        // same level is ignored while the fade is still running.
        if (mColorLevel == bg) {
            return;
        }
        
        if (mColorGradual != null) {
            mColorGradual.gradual(bg, 100);
            mColorLevel = bg;
        }
    }
    
    /**
     * Jumps straight to the level's colour without fading, and does nothing if that level is
     * already current.
     */
    public void setBgColor(int bg) {
        if (mColorGradual == null) {
            return;
        }
        
        if (mColorLevel != bg) {
            mColorGradual.setColorByLevel(bg);
            mColorLevel = bg;
        }
    }
    
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            mPaint.setColor(msg.arg1);
            invalidate();
        };
    };
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (0 != mWidth) {
            // The radius is half the width and the circle is centred, so in a view wider than it
            // is tall the circle is clipped at the top and bottom.
            canvas.drawCircle(mWidth / 2, mHeight / 2, mWidth / 2, mPaint);
        }
    }
}
