/*
 * A View that draws one icon bitmap stretched to fill its measured bounds. It loads that image by
 * URL through ImageLoader and shows a shared default drawable while no usable bitmap is set. build
 * stores the URL and an owner id taken from the context's hash code, then asks the loader for the
 * image. A cached hit is applied at once; otherwise the default is shown, and MyImageCallback
 * later passes the result to setImageById, which accepts it only if the view still holds that URL.
 * Default-icon bitmaps are shared by all instances through a static weak-reference table keyed by
 * resource id, which is pruned when a view detaches or is hidden.
 */
package com.alterel.bitmapcache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

import java.io.File;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class AppIconImageView extends View {

    /**
     * Owner id for load requests, set in build from the context's hash code.
     * handleWhenActivityDestroy computes the same value from an activity, so its cancellation
     * reaches views whose context is that activity.
     */
    private int viewId;

    /**
     * Passed unchanged to ImageLoader.loadImage and not read anywhere else in this class.
     */
    private boolean isOver = false;
    /**
     * 图片缓存回调函数.
     */
    public class MyImageCallback implements ImageLoader.ImageCallback {

        /**
         * Captured when the request is made: the target view, the URL requested for it, and the
         * owner id that is passed back to setImageById.
         */
        private AppIconImageView view;
        private String mUrl;
        private int viewID = -1;

        public MyImageCallback(AppIconImageView v, String url, int viewID) {
            this.view = v;
            this.mUrl = url;
            this.viewID = viewID;
        }

        /**
         * A null result reports LOAD_STATE_FAILED and stops there. Otherwise the cache file may be
         * reserved, and then setImageById decides whether the bitmap still applies to the view.
         * mCb and mParam are read from the enclosing view, which loadImage also passes in as view.
         */
        @Override
        public void imageLoaded(UBitmap app_image) {
            if (app_image == null) {
                if (null != mCb) {
                    mCb.onLoadState(StateCallBack.LOAD_STATE_FAILED);
                }
                return;
            }
            // The reservation happens before the URL check in setImageById, so the file is kept
            // even when the view has since moved on to another URL.
            if(null != mParam && mParam.markIconCachePermanent) {
                File f = ImageLoader.getInstance().getImageFile(mUrl);
                if(null != f && f.exists()) {
                    FileCacheReserver.getInst().addReserve(f.getAbsolutePath());
                }
            }
            view.setImageById(mUrl, app_image, viewID);
        }

        @Override
        public boolean isDiscardPreImageRequest() {
            // Returns true while the view still shows this callback's URL. ConvertImageEngine then
            // drops older queued requests that carry the same tag.
            if (!TextUtils.isEmpty(view.getUrl()) && view.getUrl().equals(mUrl))
                return true;
            return false;
        }

        @Override
        public Object getTag() {
            // The view itself serves as the tag. The engine compares tags by identity to find
            // other requests made by the same view.
            return view;
        }

    }

    /**
     * A weak reference that remembers its SparseArray key. When the collector enqueues it,
     * recycleIconBitmaps can delete the matching table entry.
     */
    private static class BitmapRef extends WeakReference<Bitmap> {

        private int mKey;

        public BitmapRef(int nKey, Bitmap r,
                ReferenceQueue<? super Bitmap> q) {
            super(r, q);
            mKey = nKey;
        }

        public int getKey() {
            return mKey;
        }

    }

    class ImageLoaderParam {
        public boolean markIconCachePermanent = false;
    }

    /**
     * One lock for all instances. It guards both the shared table and the draining of the
     * reference queue.
     */
    private static final Object sIconSparseArrayLock = new Object();
    private static SparseArray<BitmapRef> sIconSparseArray = new SparseArray<BitmapRef>();
    private static ReferenceQueue<Bitmap> sIconReferenceQueue = new ReferenceQueue<Bitmap>();
    private String mUrl = null;
    private int cornerType = 0;
    private Bitmap bm = null;
    private Context mContext = null;

    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    protected Rect iconRect = new Rect(0, 0, 0, 0);

    protected Paint paint = null;

    private StateCallBack mCb = null;

    /**
     * Reset to 20 by every build and forwarded to ImageLoader.loadImage.
     */
    private int mRestTime = 20;

    private ImageLoaderParam mParam = null;

    /**
     * Resource id of the fallback image, also used as its key in sIconSparseArray. A value of 0
     * makes loadImage skip setDefaultImageId.
     */
    private int mDefaultIconId = R.drawable.default_icon;

    /**
     * SUCCESS is reported after setImageById applies a bitmap. FAILED is reported when the loader
     * delivers null.
     */
    public static interface StateCallBack {
        public static final int LOAD_STATE_SUCCESS = 1;
        public static final int LOAD_STATE_FAILED = 2;
        public void onLoadState(int nState);
    }

    public AppIconImageView(Context context) {
        super(context);
        mContext = context;
    }

    public AppIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public AppIconImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Drains every reference whose bitmap has been collected and deletes its table entry. poll
     * never blocks, so the loop ends at the first null.
     */
    private void recycleIconBitmaps() {
        synchronized (sIconSparseArrayLock) {
            for (; ;) {
                BitmapRef bitmapRef = (BitmapRef) sIconReferenceQueue.poll();
                if (bitmapRef == null) {
                    break;
                } else {
                    sIconSparseArray.delete(bitmapRef.getKey());
                }
            }
        }
    }

    /**
     * Returns the shared decoded default icon if it has not been collected yet. A cleared entry is
     * deleted and the resource is decoded again. A failed decode returns null and caches nothing.
     * Two views with the same default id receive the same Bitmap object for as long as it stays
     * alive.
     */
    private Bitmap getDefaultIconBitmap() {
        synchronized (sIconSparseArrayLock) {
            BitmapRef bitmapRef = sIconSparseArray.get(mDefaultIconId);
            if (bitmapRef != null) {
                Bitmap bitmap = bitmapRef.get();
                if (bitmap != null) {
                    return bitmap;
                } else {
                    sIconSparseArray.delete(mDefaultIconId);
                }
            }
            // Decodes with the application-wide resources from the application singleton, not with
            // mContext.
            Bitmap bmOld = BitmapFactory.decodeResource(MoSecurityApplication.getInstance().getResources(), mDefaultIconId);
            Bitmap bm = bmOld;
            if (bm == null) {
                return null;
            }

            bitmapRef = new BitmapRef(mDefaultIconId, bm, sIconReferenceQueue);
            sIconSparseArray.put(mDefaultIconId, bitmapRef);

            return bm;
        }
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Synchronized on the view. The url must equal the current mUrl, so late results for an
     * earlier URL are dropped without notice. A null or recycled bitmap also returns without
     * calling mCb.
     */
    public synchronized void setImageById(String url, UBitmap bitmap, int viewId) {
        if (bitmap == null)
            return;
        if (!TextUtils.isEmpty(url) && url.equals(getUrl())) {
            if (bitmap == null || bitmap.isRecycled())
                return;
            bitmap.setBitmap(this, viewId);
            if (null != mCb) {
                mCb.onLoadState(StateCallBack.LOAD_STATE_SUCCESS);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureSize(widthMeasureSpec);
        int height = measureSize(heightMeasureSpec);
        // The bitmap is later drawn into this full rectangle, so it is scaled to width by height
        // without keeping its aspect ratio.
        iconRect.set(0, 0, width, height);
    }

    /**
     * Returns the spec size whatever its mode, and ignores the dimension that super.onMeasure
     * recorded.
     */
    private int measureSize(int measureSpec) {
        int result = 0;
        int specSize = MeasureSpec.getSize(measureSpec);
        result = specSize;
        return result;
    }

    
    private final void drawDefaultIconBitmap(Canvas canvas) {
        Bitmap bitmap = getDefaultIconBitmap();
        if (bitmap == null) {
            return;
        }
        // A subclass that returns true from drawWithCornor has drawn the icon itself, so the plain
        // draw is skipped.
        if (drawWithCornor(canvas, bitmap)) {
            return;
        }
        canvas.drawBitmap(bitmap, null, iconRect, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detached view no longer draws, so this is a point to prune entries whose default
        // bitmaps were collected.
        recycleIconBitmaps();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Hidden windows prune the table the same way detaching does.
        if (visibility == GONE || visibility == INVISIBLE) {
            recycleIconBitmaps();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paint is created lazily on the first draw. bm is drawn only if it is non-null and
        // not recycled; otherwise the default icon is drawn.
        if (paint == null)
            initPaint();
        if (iconRect == null || paint == null)
            return;

        // Sets anti-aliasing and bitmap filtering on the canvas, so the stretched bitmap draws
        // smoothly.
        canvas.setDrawFilter(drawFilter);
        Bitmap bmDraw = null;
        if (bm != null) {
            bmDraw = bm;
        }
        if (null == bmDraw || bmDraw.isRecycled()) {
            drawDefaultIconBitmap(canvas);
            return;
        }
        if (drawWithCornor(canvas, bmDraw)) {
            return;
        }
        canvas.drawBitmap(bmDraw, null, iconRect, paint);
    }

    /**
     * Hook for subclasses. Returning true means the bitmap has already been drawn. The base class
     * always returns false.
     */
    protected boolean drawWithCornor(Canvas canvas, Bitmap bmDraw){
        return false;
    }

    /**
     * 设置要显示的Icon
     *
     * @param b
     */
    void setImageBitmap(Bitmap b) {
        // invalidate schedules onDraw, which draws this bitmap or falls back to the default if it
        // is null or recycled.
        this.bm = b;
        invalidate();
    }

    public void setDefaultImageId(int id) {
        mDefaultIconId = id;
        // Clearing bm makes the next draw use the new default until a loaded image arrives.
        this.bm = null;
        invalidate();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void build(String url, int cornerType, Boolean isOver) {
        // mUrl must be set before loadImage runs, because setImageById accepts a synchronous
        // cached hit only when its URL matches mUrl.
        mUrl = url;
        this.cornerType = cornerType;
        this.viewId = mContext.hashCode();
            this.isOver = isOver;
        mRestTime = 20;

        loadImage();
    }

    /**
     * 启动图片加载
     */
    private void loadImage() {
        // The callback is bound to this view, the current URL and the owner id. A cache hit is
        // applied immediately; on a miss the default is shown until the callback fires.
        MyImageCallback callback = new MyImageCallback(this, mUrl, viewId);
        UBitmap cacheImage = ImageLoader.getInstance().loadImage(viewId, mUrl, callback, isOver, mRestTime);
        if (cacheImage != null) {
            setImageById(mUrl, cacheImage, viewId);
        } else if (0 != mDefaultIconId) {
            setDefaultImageId(mDefaultIconId);
        }
    }


    /**
     * Cancels queued conversions for the activity's id and has Cache purge that id's bitmaps. A
     * null activity is ignored, and any exception is swallowed.
     */
    public static void handleWhenActivityDestroy(Activity activity) {
        if (null == activity) {

            return;

        }
        try {
            int viewId = activity.hashCode();
            ConvertImageEngine.getInstance().cancelImage(viewId);
            Cache.notifyObserverWillDeleted(viewId);
        } catch (Exception e) {

        }
    }

}
