/*
 * Draws one bitmap centred on top of whatever the base icon draws; setIconBmp decodes it from a
 * resource id, and onDraw skips it until one is set.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class BoostNormalIcon extends BaseBoostIcon {
    private Bitmap mBitTrashBody;

    public BoostNormalIcon(Context context) {
        this(context, null);
    }

    public BoostNormalIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does not invalidate, so a new bitmap shows on the next redraw.
     */
    public void setIconBmp(int res) {
        mBitTrashBody = BitmapFactory.decodeResource(mContext.getResources(), res);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitTrashBody != null) {
            canvas.drawBitmap(mBitTrashBody, (mWidth / 2.0f) - (mBitTrashBody.getWidth() / 2),
                    (mHeight / 2.0f) - (mBitTrashBody.getHeight() / 2), mBitmapPaint);
        }
    }

}
