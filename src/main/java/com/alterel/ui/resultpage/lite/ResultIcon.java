/*
 * A custom ImageView that draws a filled circle, a resource bitmap centred on it and optional
 * white text at the centre. The circle colour is picked once in initPaint from the type constant
 * given to the four-argument constructor. That constructor is the one that creates the paints and
 * decodes the bitmap, so onDraw relies on it having run.
 */
package com.alterel.ui.resultpage.lite;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alterel.common.Commons;
import com.alterel.util.DimenUtils;
import com.ixvatra.security.MoSecurityApplication;

public class ResultIcon extends ImageView {

    /**
     * Type values for the circle colour. Any value other than TEXT_GREEN, TEXT_RED or TEXT_YELLOW
     * gives blue.
     */
    public static final int DEFAULT = 1;
    public static final int TEXT_GREEN = 2;
    public static final int TEXT_RED = 3;
    public static final int TEXT_YELLOW = 4;
    private int mResId;

    /**
     * Fixed 48dp drawing size. onDraw centres on these values, not on the view's measured size.
     */
    private int mWidth = DimenUtils.dp2px(48);
    private int mHeight = DimenUtils.dp2px(48);
    private String mText = "";
    private int type;

    protected Paint mBitmapPaint;
    private Bitmap mBitmap;
    private Paint mPaint;
    private Paint mTextPaint;
    /**
     * RGB triples, combined with alpha 0xff in initPaint.
     */
    private final static int[] RgbDefaultBlue = {44, 100, 217};
    private final static int[] RgbDefaultGreen = {58, 206, 110};
    private final static int[] RgbDefaultRed = {236, 112, 46};
    private final static int[] RgbDefaultWhite = {255, 255, 255};

    private final static int[] RgbYellow = {236, 112, 46};

    public ResultIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResultIcon(Context context, int type, int resId, String text) {
        this(context, null);
        mResId = resId;
        mText = text;
        this.type = type;
        initPaint();
    }

    private void initPaint() {
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setDither(true);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // The 12dp text size is converted to pixels for the paint.
        mTextPaint.setTextSize(Commons.dip2px(MoSecurityApplication.getInstance(), 12));
        mTextPaint.setColor(Color.argb(0xff, RgbDefaultWhite[0], RgbDefaultWhite[1], RgbDefaultWhite[2]));

        if (type == ResultIcon.TEXT_GREEN) { //绿色
            mPaint.setColor(Color.argb(0xff, RgbDefaultGreen[0], RgbDefaultGreen[1], RgbDefaultGreen[2]));
        } else if (type == ResultIcon.TEXT_RED) { //橙红色
            mPaint.setColor(Color.argb(0xff, RgbDefaultRed[0], RgbDefaultRed[1], RgbDefaultRed[2]));
        } else if (type == ResultIcon.TEXT_YELLOW) {
            mPaint.setColor(Color.argb(0xff, RgbYellow[0], RgbYellow[1], RgbYellow[2]));
        } else { //蓝色.默认值
            mPaint.setColor(Color.argb(0xff, RgbDefaultBlue[0], RgbDefaultBlue[1], RgbDefaultBlue[2]));
        }

        Resources res = MoSecurityApplication.getInstance().getResources();
        // Decoded once at construction and reused on every draw.
        mBitmap = BitmapFactory.decodeResource(res, mResId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle's radius is half the width, centred at (mWidth/2, mHeight/2).
        canvas.drawCircle(mWidth / 2, mHeight / 2, mWidth / 2, mPaint);

        // Centring uses integer division: with a 144px size and a 60px bitmap, the left edge is 72
        // - 30 = 42.
        canvas.drawBitmap(mBitmap, mWidth / 2 - mBitmap.getWidth() / 2, mHeight / 2 - mBitmap.getHeight() / 2, mBitmapPaint);

        if (!TextUtils.isEmpty(mText)) {
            // drawText's y is the text baseline, so the text sits just above the vertical centre.
            canvas.drawText(mText, mWidth / 2, mHeight / 2, mTextPaint);
        }
    }
}
