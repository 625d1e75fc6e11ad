package com.alterel.bitmapcache;

import android.graphics.Bitmap;

import java.util.HashSet;

/**
 * A decoded image shared by the views that show it, each known by its viewId (the hosting
 * Activity's hash). When the last of them goes away the bitmap may be recycled. Its byte size is
 * fixed at creation, so the memory cache's accounting stays consistent after a recycle.
 */
public class UBitmap {
	private Bitmap mBitmap;
	private final String mId;
	private final int mRowBytes;
	private final int mHeight;
	private final HashSet<Integer> mViewIds = new HashSet<Integer>();

	public UBitmap(Bitmap bitmap, int viewId, String id) {
		mBitmap = bitmap;
		mId = id;
		mRowBytes = bitmap != null ? bitmap.getRowBytes() : 0;
		mHeight = bitmap != null ? bitmap.getHeight() : 0;
		mViewIds.add(viewId);
	}

	public synchronized boolean isRecycled() {
		return mBitmap == null || mBitmap.isRecycled();
	}

	/** Shows the image in view and counts viewId among its users. */
	public synchronized void setBitmap(AppIconImageView view, int viewId) {
		if (view == null || isRecycled()) {
			return;
		}
		mViewIds.add(viewId);
		view.setImageBitmap(mBitmap);
	}

	/** Drops viewId as a user; true when it was the last one, so the bitmap may be recycled. */
	public synchronized boolean recycle(int viewId) {
		return mViewIds.remove(viewId) && mViewIds.isEmpty();
	}

	public synchronized void recycle() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
	}

	public int getRowBytes() {
		return mRowBytes;
	}

	public int getHeight() {
		return mHeight;
	}

	/** Lets go of the bitmap without recycling it, for views that may still draw it. */
	public synchronized void clear() {
		mBitmap = null;
		mViewIds.clear();
	}

	@Override
	public String toString() {
		return "UBitmap[" + mId + "]";
	}
}
