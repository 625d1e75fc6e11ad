/*
 * Shows the icons of up to four installed packages in a 2x2 grid. setPackages2 copies the list
 * under the view's lock and starts a background thread that loads icons through BitmapLoader. That
 * thread swaps in the new bitmap list only if the package list is unchanged, then requests a
 * redraw with postInvalidate. onDraw holds the same lock while it places each bitmap into its cell
 * via getDstRect.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alterel.func.cache.BitmapLoader;
import com.ixvatra.security.MoSecurityApplication;

import java.io.File;
import java.util.ArrayList;

public class IconView extends View {
	public static final int TOTAL_SHOW = 4;
	private float mIconWidth = 0;
	private float mIconSpace = 0;
	private float mViewWidth = 0;
	private Paint mBitmapPaint;

	private ArrayList<String> mPackages;
	private ArrayList<Bitmap> mBitmaps;

	public IconView(Context context) {
		this(context, null);
	}

	public IconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBitmapPaint = new Paint();
		mBitmapPaint.setStrokeWidth(20);
		mPackages = new ArrayList<String>();
		mBitmaps = new ArrayList<Bitmap>();
	}

	public void setPackages2(ArrayList<String> packages) {
		synchronized (this) {
			mPackages.clear();
			mPackages.addAll(packages);
			getIcons();
		}
	}

	private void getIcons() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<String> packages;
				synchronized (IconView.this) {
					packages = new ArrayList<String>(mPackages);
				}
				ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
				// count grows for every package tried, including ones whose icon failed, so at
				// most four packages are loaded and fewer than four icons may be shown.
				int count = 0;
				for (String packageN : packages) {

					Bitmap bitmap = loadIconOfInstalledPackage(
							MoSecurityApplication.getInstance()
									.getApplicationContext(), packageN);
					if (bitmap != null) {
						bitmaps.add(bitmap);
					}
					count++;
					if (count > 3) {
						break;
					}
				}
				synchronized (IconView.this) {
					// A later setPackages2 may have replaced the list while this load ran.
					if (packages.equals(mPackages)) {
						mBitmaps = bitmaps;
					}
				}
				postInvalidate();
			}
		}).start();
	}

	/**
	 * Other exceptions are printed and yield null, which the caller skips; an OutOfMemoryError is
	 * rethrown with the package's APK file size in the message, or -1 when that size cannot be
	 * read.
	 */
	private Bitmap loadIconOfInstalledPackage(Context context,
			final String pkgname) {
		Bitmap ret = null;
		long nSize = -1;
		try {
			ret = BitmapLoader.getInstance()
					.loadIconSyncByPkgName(pkgname);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			try {
				ApplicationInfo aInfo = context
						.getPackageManager().getApplicationInfo(
								pkgname, 0);
				nSize = new File(
						aInfo.publicSourceDir).length();
			} catch (Throwable ta) {
			}
			// OOM occurs, output apk file size.
			throw new OutOfMemoryError(
					"Load Installed Icon: " + pkgname
							+ " - size:" + nSize);
		}
		return ret;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// getDstRect reads mViewWidth, so it is refreshed before any cell is computed.
		mViewWidth = getWidth();
		for (int i = 0; i < mBitmaps.size(); i++) {
			canvas.drawBitmap(mBitmaps.get(i), srcRect(mBitmaps.get(i)),
					getDstRect(i), null);
		}
	}

	private Rect srcRect(Bitmap bitmap) {
		return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	// Places icon i in a square grid of TOTAL_SHOW cells with equal spacing.
	private RectF getDstRect(int i) {
		// With a view 300 px wide, the space is 20 and the icon width is (300 - 3*20)/2 = 120, so
		// icon 3 (row 1, column 1) spans 160 to 280 on both axes.
		int top = i / (int) Math.sqrt(TOTAL_SHOW);
		int left = i % (int) Math.sqrt(TOTAL_SHOW);
		mIconSpace = mViewWidth / 15;
		mIconWidth = ((mViewWidth - mIconSpace * ((int) Math.sqrt(TOTAL_SHOW) + 1)) / (float) Math
				.sqrt(TOTAL_SHOW));
		return new RectF(mIconSpace + left * (mIconWidth + mIconSpace),
				mIconSpace + top * (mIconWidth + mIconSpace), mIconSpace + left
						* (mIconWidth + mIconSpace) + mIconWidth, mIconSpace
						+ top * (mIconWidth + mIconSpace) + mIconWidth);
	}

}
