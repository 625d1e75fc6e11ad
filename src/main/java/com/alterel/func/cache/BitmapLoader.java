package com.alterel.func.cache;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.alterel.util.DimenUtils;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * App icons as bitmaps, kept in a memory cache bounded by bytes (an eighth of the heap, at most
 * 8 MB). List rows ask with loadDrawable: a cached icon is set at once, otherwise the row shows
 * the default icon until the icon has been drawn on the background thread. A row recycled for
 * another package in the meantime keeps the newer request's icon.
 */
public class BitmapLoader {
	public enum TaskType {
		INSTALLED_APK
	}

	private static final int MAX_CACHE_BYTES = 8 * 1024 * 1024;
	private static BitmapLoader sInstance;

	private final LruCache<String, Bitmap> mCache;
	private final Map<ImageView, String> mPending = new WeakHashMap<ImageView, String>();
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());

	private BitmapLoader() {
		int size = (int) Math.min(MAX_CACHE_BYTES, Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized BitmapLoader getInstance() {
		if (sInstance == null) {
			sInstance = new BitmapLoader();
		}
		return sInstance;
	}

	/** The icon of an installed package, from the cache or drawn now; null when not installed. */
	public Bitmap loadIconSyncByPkgName(String pkgName) {
		if (pkgName == null) {
			return null;
		}
		Bitmap bmp = mCache.get(pkgName);
		if (bmp != null && !bmp.isRecycled()) {
			return bmp;
		}
		bmp = drawIcon(pkgName);
		if (bmp != null) {
			mCache.put(pkgName, bmp);
		}
		return bmp;
	}

	public void loadDrawable(final ImageView view, final String pkgName, TaskType type) {
		if (view == null || pkgName == null) {
			return;
		}
		Bitmap cached = mCache.get(pkgName);
		if (cached != null && !cached.isRecycled()) {
			synchronized (mPending) {
				mPending.remove(view);
			}
			view.setImageBitmap(cached);
			return;
		}
		synchronized (mPending) {
			mPending.put(view, pkgName);
		}
		view.setImageResource(android.R.drawable.sym_def_app_icon);
		BackgroundThread.post(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = loadIconSyncByPkgName(pkgName);
				if (bmp == null) {
					return;
				}
				mUiHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (mPending) {
							if (!pkgName.equals(mPending.get(view))) {
								return;
							}
							mPending.remove(view);
						}
						view.setImageBitmap(bmp);
					}
				});
			}
		});
	}

	private static Bitmap drawIcon(String pkgName) {
		Context ctx = MoSecurityApplication.getInstance();
		Drawable icon;
		try {
			icon = ctx.getPackageManager().getApplicationIcon(pkgName);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		int w = icon.getIntrinsicWidth();
		int h = icon.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			w = h = DimenUtils.dp2px(48);
		}
		try {
			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			icon.setBounds(0, 0, w, h);
			icon.draw(canvas);
			return bmp;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
