/*
 * An ImageView that draws a circle filled with a colour driven by MainColorController, with an
 * optional centred bitmap and centred text on top. setGoal passes a target value to the
 * controller. The controller's callbacks copy the new colour into the paint, store the goal, call
 * the subclass hooks and notify an optional listener. Redraws are requested through
 * InvalidateNotifyHelper rather than directly. Size comes from the first global layout, or from
 * needAdaptToSmallPhone, which takes precedence.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.alterel.common.Commons;

public class BaseMainIcon  extends ImageView{
    private static final int ICON_TEXT_SIZE = 16;
    private static final int ICON_SCORE_TEXT_SIZE = 11;
    
    
    /**
     * Starting colour for the paint; each colour change replaces the array with a clone, and
     * getCurrentRgb returns the stored array itself.
     */
    public int[] mCurrentRGB = {44,100,217};

    protected int mCurrentGoal = 100;
    protected int mFixColorGoal = 0;
    
    protected float mWidth = 0;
    protected float mHeight = 0;
    
    protected Context mContext;
    
    protected boolean mNeedAdaptToSmallPhone = false;
    private Bitmap mBaseBmp = null;
    private String mIconTxt = "";
    private Paint mIconTxtPaint = null;
    private Paint mIconScoreTxtPaint = null;
    private Paint mPaint;
    protected Paint mBitmapPaint;
    
    protected MainColorController mColorController;
    protected InvalidateNotifyHelper mNotifyHelper;
    
    public int[] getCurrentRgb() {
        return mCurrentRGB;
    }

    public BaseMainIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mContext = context;

		// The helper is created before init() runs, so the notify calls made inside init() find it
		// set.
		mNotifyHelper = new InvalidateNotifyHelper(context) {
			@Override
			protected void onNeedNotify() {
				invalidate();
			}
		};
        init();
    }

    public BaseMainIcon(Context context) {
        this(context, null);
    }
    
    public void setIconText(String t){
    	mIconTxt = t; 
    	invalidate();
    }
    
    /**
     * Unlike setIconText, this does not invalidate, so the old text stays on screen until the next
     * redraw.
     */
    public void resetIconText(){
    	mIconTxt = "";
    }
    
    public boolean isDrawIconText(){
    	return !TextUtils.isEmpty(mIconTxt);
    }
    
    /**
     * The controller asks for the final goal through getFinalGoal, which lands here; the base
     * class returns the goal unchanged.
     */
    protected int getMyFixGoal(int goal){
    	return goal;
    }
    
    private void init() {
        mColorController = new MainColorController(){
            protected void onColorChange(int [] rgb) {
                super.onColorChange(rgb);
                
                // The array is cloned so that later reuse of the controller's array cannot alter
                // the stored colour; the listener below still receives the controller's own array.
                mCurrentRGB = rgb.clone();
                mPaint.setColor(Color.argb(255, mCurrentRGB[0], mCurrentRGB[1], mCurrentRGB[2]));
                if (mNotifyHelper != null) {
                	mNotifyHelper.add(false);
                }
                if (mOnColorChangeListener != null) {
                    mOnColorChangeListener.onColorChanged(rgb, mCurrentGoal);
                }
            }
            
            protected void onCurrentGoalChange(int goal, int colorGoal) {
                super.onCurrentGoalChange(goal, colorGoal);
                
                mCurrentGoal = goal;
                onChangeValue(goal);
            }
            
            protected void onColorChangeFinish() {
                super.onColorChangeFinish();
                
                onChangeFinish();
                
                if (mOnColorChangeListener != null) {
                    mOnColorChangeListener.onChangeFinished();
                }
            }
            
            protected int getFinalGoal(int goal){
            	return getMyFixGoal(goal);
            }
        };
        mColorController.setInitRGB(MainColorController.RgbDefaultBlue, MainColorController.RgbDefaultGreen, MainColorController.RgbDefaultYellow, MainColorController.RgbDefaultRed);
        
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.argb(255, mCurrentRGB[0], mCurrentRGB[1], mCurrentRGB[2]));
        
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setDither(true);
        
        mIconTxtPaint = new Paint();
        mIconTxtPaint.setColor(0xDDFFFFFF);
        mIconTxtPaint.setAntiAlias(true);
        mIconTxtPaint.setTextSize(Commons.sp2px(mContext, ICON_TEXT_SIZE));
        
        mIconScoreTxtPaint = new Paint();
        mIconScoreTxtPaint.setColor(0xDDFFFFFF);
        mIconScoreTxtPaint.setAntiAlias(true);
        mIconScoreTxtPaint.setTextSize(Commons.sp2px(mContext, ICON_SCORE_TEXT_SIZE));
        
        // The layout listener removes itself after its first callback. If needAdaptToSmallPhone
        // ran earlier, the size it set is kept instead of the laid-out size.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @Override
            public void onGlobalLayout() {
                if (mNeedAdaptToSmallPhone == false) {
                    calculWidth(getWidth(), getHeight());
                }
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

		if (mNotifyHelper != null)
			mNotifyHelper.add(true);
    }
    
    /**
     * Stores the size, runs the onMesureCompleted hook, then asks the helper for a redraw; a zero
     * width keeps onDraw from drawing the circle.
     */
    protected void calculWidth(int width, int height) {
        mWidth = width;
        mHeight = height;
        
        onMesureCompleted();

		if (mNotifyHelper != null)
			mNotifyHelper.add(true);
    }
    
    protected void onMesureCompleted() {
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (0 != mWidth) {
            canvas.drawCircle(mWidth / 2, mHeight / 2, mWidth / 2, mPaint);
        }
        
        // The bitmap is centred: in a 200-pixel view, an 80-pixel bitmap starts at 100 - 40 = 60.
        if(mBaseBmp != null){
        	canvas.drawBitmap(mBaseBmp, 
        					  mWidth / 2 - mBaseBmp.getWidth() / 2, 
        					  mHeight / 2 - mBaseBmp.getHeight() / 2, mBitmapPaint);
        }
        
        if(isDrawIconText()){
	        // Offset that centres the text vertically around the baseline
	        float m = mIconTxtPaint.descent() - mIconTxtPaint.ascent();
	        m /= 2.0f;
	        // With ascent -12 and descent 4, m = (4 + 12) / 2 - 4 = 4, so the baseline sits 4
	        // pixels below the centre and the glyph box spans from 8 above the centre to 8 below
	        // it.
	        m -= mIconTxtPaint.descent();
	        
	        float len = mIconTxtPaint.measureText(mIconTxt);
	        
	        canvas.drawText(mIconTxt, mWidth / 2 - len / 2, mHeight / 2 + m, mIconTxtPaint);
        }
    }
    
    /**
     * onChangeStart fires only when the goal differs from the stored one, but the controller is
     * always called, even for an unchanged goal.
     */
    public void setGoal(int goal, boolean animation) {
        if (goal != mCurrentGoal) {
            onChangeStart();
        }
        mColorController.setGoal(goal, animation);
    }
    
    public static final int COLOR_CHANGE_DURATION = 400;
    
    protected void onChangeStart() {
        
    }
    
    protected void onChangeFinish() {
    }
    
    protected void onChangeValue(int value) {
    }
    
    public int getCurrentGoal() {
        return mCurrentGoal;
    }
    
    public static interface OnColorChangeListener {
        public void onColorChanged(int[] currentRgb, int goal);
        
        public void onChangeFinished();
    }
    
    private OnColorChangeListener mOnColorChangeListener;
    
    public void setOnColorChangeListener(OnColorChangeListener listener) {
        mOnColorChangeListener = listener;
    }
    
    /**
     * Sets the flag first so that the pending layout callback will not overwrite the size, then
     * uses a square of the given size.
     */
    public void needAdaptToSmallPhone(int size) {
        mNeedAdaptToSmallPhone = true;
        calculWidth(size, size);
        invalidate();
    }
    
    /**
     * No-op hooks for subclasses; by default no clean bitmap is reported as showing.
     */
    protected void updateAlpha(int alpha, boolean dirty) {
        
    }
    
    protected void setCleanBitmap(int cleanBitmap) {
        
    }

    protected boolean isShowingCleanBitmap() {
        return false;
    }
    
}
