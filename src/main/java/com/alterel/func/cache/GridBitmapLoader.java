/*
 * Draws up to four images into one square bitmap, viewWidth on each side, over a background
 * drawable. LoadBitmap keeps at most the first four paths and derives icon size and spacing from
 * the view width. LoadBmpIntern then draws the background and each decoded image into the slot
 * that getDstRect gives for its index and the image count. getDstRect reads mIconWidth and
 * mIconSpace, which only LoadBitmap sets, so LoadBitmap must run first.
 */
package com.alterel.func.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.alterel.util.BitmapUtil;
import com.speed.booster.cn.R;

/**
* 1-4的图标部分
*/
public class GridBitmapLoader {
    private String[] mImagePaths;

    private float mIconWidth         = 0;
    private float mIconSpace         = 0;
    private int   mViewWidth         = 0;

    private Paint mBitmapPaint;

    public GridBitmapLoader(String[] imagePaths, int viewWidth) {

        mImagePaths = imagePaths;
        mViewWidth = viewWidth;

        mBitmapPaint = new Paint();
        mBitmapPaint.setStrokeWidth(20.0f);
    }

    /**
     * 加载图片生成bmp
     * 
     * @param context 上下文
     * @return 生成后的图片
     */
    public Bitmap LoadBitmap(Context context) {

        Bitmap bmp = null;
        int size = 4;
        
        // Null or empty paths return null; with more than four paths, only the first four are
        // used.
        if(null != mImagePaths && mImagePaths.length != 0){
        	size= (mImagePaths.length > 4 ? 4 : mImagePaths.length);

        	String[] imagePaths = new String[size];

        	for (int i = 0; i < imagePaths.length; i++) {
        		imagePaths[i] = mImagePaths[i];
        	}

        	// Integer division: width 150 gives space 10 and, for two or more images, icon width
        	// (150 - 30) / 2 = 60; width 100 gives space 6, not 6.67. A single image covers the
        	// whole view.
        	mIconSpace = mViewWidth / 15;
        	if(imagePaths.length == 1){
        		mIconWidth = mViewWidth;
        	}else{
        		mIconWidth = (mViewWidth - 3 * mIconSpace) / 2;
        	}

        	// 生成应用图标拼图
        	bmp = LoadBmpIntern(context, imagePaths);    	
        }

        return bmp;
    }
    
    /**
     * Decodes with the view width as both target dimensions; the caller owns the result.
     */
    public Bitmap getScaleBitmap(String path) {
    	return BitmapUtil.decodeBitmap(path, mViewWidth, mViewWidth);
    }

    /**
     * With width 150 (space 10, icon 60): two images go at left 10 and 80, top 45. For three, the
     * first is centred at left 45, top 10, and the others go at left 10 and 80, top 80. Four form
     * a 2x2 grid at 10 and 80 on both axes.
     */
    private RectF getDstRect(int count, int length) {
    	
        RectF dstRect;
        if(length == 1){
        	dstRect = new RectF(0,0,mViewWidth,mViewWidth);
            return dstRect;
        }
        
    	if(length == 2){
    		float left = mIconSpace + count * (mIconWidth + mIconSpace);
    		float top = (mViewWidth - mIconWidth) / 2;

            dstRect = new RectF(left, top, left + mIconWidth, top + mIconWidth);
            return dstRect;
    	}
    	if(length == 3){
    		if(count == 0){
    			float left = (mViewWidth - mIconWidth) / 2;
    			float top = mIconSpace;
    			
    			dstRect = new RectF(left, top, left + mIconWidth, top + mIconWidth);
                return dstRect;
    		}else{
    			float left = ((count - 1)) * (mIconWidth + mIconSpace) + mIconSpace;
    			float top = mIconSpace + (mIconWidth + mIconSpace);
    			
    			dstRect = new RectF(left, top, left + mIconWidth, top + mIconWidth);
                return dstRect;
    		}
    	}
    	float left = count % 2 * (mIconWidth + mIconSpace) + mIconSpace;
    	float top = count / 2 * (mIconWidth + mIconSpace) + mIconSpace;

        dstRect = new RectF(left, top, left + mIconWidth, top + mIconWidth);
        
        return dstRect;
    }

    private Rect dstBGRect() {
        return new Rect(0, 0, mViewWidth, mViewWidth);
    }

    private Rect srcRect(Bitmap b) {
        return new Rect(0, 0, b.getWidth(), b.getHeight());
    }

    /***
     * 在背景底板上拼接各图片
     * 
     * @param context
     * @param paths
     *            : bmp路径
     * @return
     */
    private Bitmap LoadBmpIntern(Context context, String[] paths) {

        // The icon_view_background resource must be a BitmapDrawable, or this cast throws.
        Bitmap bmp = Bitmap.createBitmap(mViewWidth, mViewWidth, Bitmap.Config.ARGB_8888);
        Canvas cas = new Canvas(bmp);
        BitmapDrawable bd = (BitmapDrawable) (context.getResources().getDrawable(R.drawable.icon_view_background));

        // 先画底板
        cas.drawBitmap(bd.getBitmap(), srcRect(bd.getBitmap()), dstBGRect(), null);
        Bitmap b = null;
        for (int i = 0; i < paths.length; i++) {

            // 取得位图图片
            b = getScaleBitmap(paths[i]);
            // A path that fails to decode leaves its slot empty while the other images keep their
            // slots. Each bitmap is recycled right after drawing, once its pixels are on bmp.
            if (null != b) {
                // 再将前景图片拼图
                cas.drawBitmap(b, srcRect(b), getDstRect(i, paths.length), null);

                b.recycle();
            }
        }

        return bmp;
    }

}
