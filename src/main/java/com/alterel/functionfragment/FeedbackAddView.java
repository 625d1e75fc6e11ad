/*
 * A layout slot for attaching one picture to feedback, with an add image and a delete badge.
 * Clicking the add image asks the listener to add a picture into this slot. showImage displays a
 * bitmap with rounded corners, makes the add image unclickable, shows the delete badge, and then
 * asks the listener to reveal the next slot. Delete reverses this and asks the listener to hide a
 * slot. Whether the slot is empty is read from the delete badge's visibility alone.
 */
package com.alterel.functionfragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alterel.common.Commons;
import com.alterel.util.CameraUtils;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

public class FeedbackAddView extends RelativeLayout {

    public ImageView mAddImage;
    public ImageView mDeleteImage;
    /**
     * setId and getId override View's accessors and store the value only here; this number is what
     * the listener callbacks receive.
     */
    private int mId;

    public void setId(int id) {
        mId = id;
    }

    /**
     * @return: view 可ID
     */
    public int getId() {
        return mId;
    }

    public FeedbackAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.feedback_add_view_layout, this);
        mAddImage = (ImageView) findViewById(R.id.add_image);
        mDeleteImage = (ImageView) findViewById(R.id.delete_img);
        mAddImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnFeedbackOperListener != null) {
                    mOnFeedbackOperListener.onAdd(getId());
                }
            }
        });

        mDeleteImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnFeedbackOperListener != null) {
                    // The listener is told before the slot is reset, and the reset happens only
                    // when a listener is set; without one, the image stays in place.
                    mOnFeedbackOperListener.onDelete(getId());//通知外面可以显示出添加图片的view
                    mDeleteImage.setVisibility(View.GONE);
                    mAddImage.setImageDrawable(null);
                    mAddImage.setClickable(true);
                }
                // needHide follows onDelete and the reset, so the owner sees this slot as already
                // empty.
                if (mOnFeedbackOperListener != null) {
                    mOnFeedbackOperListener.needHide();
                }
            }
        });
    }

    public void showImage(Bitmap bitmap) {
        mAddImage.setImageBitmap(bitmap);
        // Snapshotting the view captures the bitmap as the ImageView scaled it. Before layout, the
        // width is 0, so the unrounded bitmap stays shown.
        Bitmap pic = CameraUtils.getSnapShot(mAddImage, null);
        if (pic != null && mAddImage.getWidth() > 0) {
            mAddImage.setImageBitmap(getRoundedBitmap(pic, mAddImage.getWidth()));
        }
        mAddImage.setClickable(false);
        mDeleteImage.setVisibility(View.VISIBLE);

        if (mOnFeedbackOperListener != null) {
            mOnFeedbackOperListener.needShow();//通知出现下一个添加图片的view
        }
    }

    /**
     * Paints a wh×wh opaque rounded rectangle with a 6 dp radius as a mask. SRC_IN then keeps
     * source pixels only where the mask is opaque, which cuts the corners to transparent.
     */
    public Bitmap getRoundedBitmap(Bitmap srcBmp, int wh) {
        Context context = MoSecurityApplication.getInstance().getApplicationContext();
        Bitmap tmpBmp = Bitmap.createBitmap(wh, wh, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(tmpBmp);
        Paint mPaint = new Paint();
        Rect mRect = new Rect(0,0, wh, wh);
        RectF mRectF = new RectF(mRect);
        float mRoundPx = Commons.dip2px(context, 6);
        mPaint.setAntiAlias(true);
        mCanvas.drawRoundRect(mRectF, mRoundPx, mRoundPx, mPaint);

        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source and destination rects are both (0,0,wh,wh), so nothing is scaled and any
        // source pixels beyond that square are dropped.
        mCanvas.drawBitmap(srcBmp, mRect, mRect, mPaint);
        return tmpBmp;
    }

    public boolean isEmpty() {
        // Relies on showImage making the badge VISIBLE and delete setting it GONE; a badge that is
        // only INVISIBLE counts as not empty.
        return mDeleteImage.getVisibility() == View.GONE;
    }

    public boolean isHide() {
        return getVisibility() == View.GONE;
    }

    public void show() {
        // The visibility checks skip setVisibility when the state already matches.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (getVisibility()  != View.GONE) {
            setVisibility(View.GONE);
        }
    }

    /**
     * While this is null, both clicks do nothing, and showImage sends no needShow.
     */
    private OnFeedbackOperListener mOnFeedbackOperListener;

    public void setOnFeedbackOperListener(OnFeedbackOperListener l) {
        mOnFeedbackOperListener = l;
    }

    //处理add和delete操作的监听器
    public interface OnFeedbackOperListener {
        /**
         * onAdd and onDelete receive the slot's setId value; needShow and needHide ask the owner
         * to reveal or hide another slot.
         */
        void onAdd(int viewId);
        void onDelete(int viewId);
        void needShow();
        void needHide();
    }

}
