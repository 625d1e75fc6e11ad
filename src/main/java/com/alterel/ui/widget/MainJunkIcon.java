/*
 * Main-screen junk icon that draws one centred bitmap: a trash-can image decoded at construction,
 * or a clean image once one is supplied. Nothing is drawn while the base class reports that icon
 * text is shown. updateAlpha chooses which bitmap shows and sets the shared paint's alpha, so both
 * bitmaps fade through the same paint.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.speed.booster.cn.R;

public class MainJunkIcon extends BaseMainIcon {
    // 垃圾桶图标
    private Bitmap mBitTrashBody;

    private Bitmap mCleanBitmap;
    private boolean mIsShowCleanBitmap = false;

    public MainJunkIcon(Context context) {
        this(context, null);
    }

    public MainJunkIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        mBitTrashBody = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.cm_home_icon_junk);
    }

    @Override
    public void setCleanBitmap(int id) {
        // Decodes only on the first call; later ids are ignored while a bitmap is held.
        if (mCleanBitmap == null) {
            mCleanBitmap = BitmapFactory.decodeResource(mContext.getResources(), id);
        }
    }

    @Override
    public boolean isShowingCleanBitmap() {
        return mIsShowCleanBitmap;
    }

    @Override
    public void updateAlpha(int alpha, boolean isShowCleanBitmap) {
        mIsShowCleanBitmap = isShowCleanBitmap;
        mBitmapPaint.setAlpha(alpha);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isDrawIconText()) {
            // The clean image shows only when it was requested and has already been decoded;
            // otherwise the trash image is drawn.
            if (mIsShowCleanBitmap != false && mCleanBitmap != null) {
                // Centres the bitmap: a width of 200 and a bitmap 81 wide give left 100 - 40 = 60,
                // since the bitmap half-width uses integer division.
                canvas.drawBitmap(mCleanBitmap, mWidth / 2f - mCleanBitmap.getWidth() / 2,
                        mHeight / 2f - mCleanBitmap.getHeight() / 2, mBitmapPaint);
            } else {
                canvas.drawBitmap(mBitTrashBody, mWidth / 2f - mBitTrashBody.getWidth() / 2,
                        mHeight / 2f - mBitTrashBody.getHeight() / 2, mBitmapPaint);
            }
        }
    }
}
