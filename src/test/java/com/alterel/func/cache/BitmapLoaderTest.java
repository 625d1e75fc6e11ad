/*
 * Checks BitmapLoader's icon loading. Synchronous loads by package name are cached and return the
 * same Bitmap object, and an unknown package gives null. loadDrawable puts the icon of the latest
 * request for a view into it, even while an earlier request for that view is still pending.
 * install registers a package with a red 48×48 icon in the shadow package manager, and settle lets
 * queued background work and main looper callbacks run before views are checked.
 */
package com.alterel.func.cache;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.alterel.watcher.BackgroundThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

	/**
	 * Registers the package and its application icon in the shadow package manager, so the loader
	 * can find both.
	 */
	public static void install(String pkg) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(pi);
		Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.RED);
		shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new BitmapDrawable(app.getResources(), icon));
	}

	private static void settle() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// Waits up to 5 s for a task posted to BackgroundThread, then runs the main looper, where
		// loaded icons are set on views.
		BackgroundThread.post(done::countDown);
		done.await(5, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Bitmap shown(ImageView v) {
		// Expects the view to hold a BitmapDrawable after a load.
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	@Test
	public void installedIconIsLoadedKeptAndShownInTheLatestRow() throws Exception {
		install("com.example.notes");
		install("com.example.maps");
		BitmapLoader loader = BitmapLoader.getInstance();
		Bitmap notes = loader.loadIconSyncByPkgName("com.example.notes");
		assertNotNull(notes);
		// assertSame shows the second load returns the cached Bitmap object instead of a new one.
		assertSame(notes, loader.loadIconSyncByPkgName("com.example.notes"));
		assertNull(loader.loadIconSyncByPkgName("com.example.absent"));

		ImageView row = new ImageView(RuntimeEnvironment.getApplication());
		loader.loadDrawable(row, "com.example.maps", BitmapLoader.TaskType.INSTALLED_APK);
		settle();
		// The icon shown in the row is the same object the synchronous load returns for that
		// package.
		assertSame(loader.loadIconSyncByPkgName("com.example.maps"), shown(row));

		// the row is recycled for a cached package while an older request is still on its way
		install("com.example.mail");
		loader.loadDrawable(row, "com.example.mail", BitmapLoader.TaskType.INSTALLED_APK);
		// The row first asks for mail, which is not cached yet, then for notes, which is cached.
		// The row must end up showing notes, so the later mail result must not replace it.
		loader.loadDrawable(row, "com.example.notes", BitmapLoader.TaskType.INSTALLED_APK);
		settle();
		assertSame(notes, shown(row));
	}
}
