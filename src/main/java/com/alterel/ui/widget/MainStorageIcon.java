package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.speed.booster.cn.R;

/**
 * Storage row icon: the row's coloured circle with the storage picture in its middle, or the
 * icon text when one is set.
 */
public class MainStorageIcon extends BaseMainIcon {
    private Bitmap mBitStorage;

    public MainStorageIcon(Context context) {
        this(context, null);
    }

    public MainStorageIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBitStorage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cm_home_icon_storage);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isDrawIconText() && mBitStorage != null) {
            canvas.drawBitmap(mBitStorage, mWidth / 2f - mBitStorage.getWidth() / 2f,
                    mHeight / 2f - mBitStorage.getHeight() / 2f, mBitmapPaint);
        }
    }
}
