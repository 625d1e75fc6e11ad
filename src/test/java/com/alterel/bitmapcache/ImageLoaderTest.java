/*
 * Tests ImageLoader's download-then-cache path and FileCache's check for free space. The first
 * test serves an installed app's icon as PNG from a local HTTP server. It checks three things: the
 * first load comes through the callback and is written to a file, the next load returns the memory
 * copy, and after that copy is dropped the file serves it without a second request. Got receives
 * the callback, await polls it while idling the main looper, and space sets the StatFs figures for
 * both storage roots.
 */
package com.alterel.bitmapcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.alterel.func.cache.BitmapLoader;
import com.alterel.func.cache.BitmapLoaderTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

	/**
	 * A callback whose tag is the object itself. The field is volatile so that await's polling
	 * loop sees a bitmap written from another thread.
	 */
	static class Got implements ImageLoader.ImageCallback {
		volatile UBitmap bitmap;

		public void imageLoaded(UBitmap b) {
			bitmap = b;
		}

		public Object getTag() {
			return this;
		}

		public boolean isDiscardPreImageRequest() {
			return false;
		}
	}

	private static UBitmap await(Got got) throws InterruptedException {
		// Polls up to 200 times at 25 ms, about 5 s, idling the main looper each round so
		// callbacks posted there run. It returns null if nothing arrived.
		for (int i = 0; i < 200 && got.bitmap == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return got.bitmap;
	}

	private static void space(int freeBlocks) {
		// Blocks are 1 << 20 bytes, and freeBlocks is used for both the free and the available
		// count. space(1 << 19) thus reports 2^19 MiB free, while space(0) reports none.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, freeBlocks, freeBlocks);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, freeBlocks, freeBlocks);
	}

	@Test
	public void appIconIsFetchedOnceThenKeptOnDiskAndInMemory() throws Exception {
		space(1 << 19);
		BitmapLoaderTest.install("com.example.camera");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The PNG bytes of the installed package's icon become the body the server returns.
		BitmapLoader.getInstance().loadIconSyncByPkgName("com.example.camera").compress(Bitmap.CompressFormat.PNG, 100, png);

		AtomicInteger hits = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Counts requests so the end of the test can prove that the network was used only once.
		server.createContext("/icons/", ex -> {
			hits.incrementAndGet();
			ex.sendResponseHeaders(200, png.size());
			try (OutputStream out = ex.getResponseBody()) {
				png.writeTo(out);
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icons/camera.png";
			Cache.initCache(RuntimeEnvironment.getApplication());
			ImageLoader loader = ImageLoader.getInstance();
			Got first = new Got();
			// The first load has no memory copy, so it returns null and delivers the bitmap
			// through the callback.
			assertNull(loader.loadImage(7, url, first, true));
			assertNotNull(await(first));
			File kept = loader.getImageFile(url);
			assertTrue(kept.exists());
			// The file length equals the served byte count, so the downloaded bytes are stored as
			// received.
			assertEquals(png.size(), kept.length());

			// With the same tag 7 the bitmap is now in memory and is returned synchronously as the
			// very same object.
			assertSame(first.bitmap, loader.loadImage(7, url, new Got(), false));

			// the screen that showed it goes away: the memory copy is dropped, the file serves
			Cache.notifyObserverWillDeleted(7);
			Got again = new Got();
			// Under tag 8 the call again returns null and loads through the callback, this time
			// from the file; hits stays 1.
			assertNull(loader.loadImage(8, url, again, false));
			assertFalse(await(again).isRecycled());
			AppIconImageView view = new AppIconImageView(RuntimeEnvironment.getApplication());
			again.bitmap.setBitmap(view, 8);
			// The bitmap the view received is read from its private field bm.
			Bitmap shown = (Bitmap) ReflectionHelpers.getField(view, "bm");
			assertEquals(48, shown.getWidth());
			assertEquals(Color.RED, shown.getPixel(24, 24));
			assertEquals(1, hits.get());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void nothingIsWrittenWhenTheStorageIsFull() throws Exception {
		// With zero free blocks saveFile creates no file; once space is restored, the same call
		// writes all 3 bytes.
		space(0);
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "full.png");
		FileCache.getFileCache().saveFile(f.getPath(), new byte[] { 1, 2, 3 });
		assertFalse(f.exists());
		space(1 << 19);
		FileCache.getFileCache().saveFile(f.getPath(), new byte[] { 1, 2, 3 });
		assertEquals(3, f.length());
	}
}
