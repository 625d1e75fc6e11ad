/*
 * Builds a fake card device folder and fake storage sizes, runs SdcardInfoScanner, and collects
 * what its listener reports until onEnd. It checks the maker and OEM key, and a size flagged as a
 * warning with a 7 percent shortfall. It also checks the read and write results.
 */
package com.alterel.ui.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SdcardInfoScannerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aCardSmallerThanItsNameSaysIsFlaggedWithTheShortfall() throws Exception {
		File dev = tmp.newFolder("device");
		String[][] files = {{"manfid", "0x000015"}, {"name", "SU16G"},
				{"cid", "15534d53553136470012345678ab9c00"}};
		for (String[] f : files) {
			try (FileWriter w = new FileWriter(new File(dev, f[0]))) {
				// Each value is written with a trailing newline.
				w.write(f[1] + "\n");
			}
		}
		// Points SdRank at the fake folder.
		SdRank.sDeviceDir = dev.getPath();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 14000 MB of built-in card where an SU16G holds 15162 MB
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 14000 * 256, 1000, 1000);
		// ShadowStatFs uses 4096-byte blocks, so 256 blocks make 1 MB and the data directory is
		// 5000 MB.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 5000 * 256, 2000, 2000);

		final Map<String, String> found = new HashMap<String, String>();
		// A one-element array, so the anonymous listener can write the value.
		final int[] shortfall = {0};
		final CountDownLatch end = new CountDownLatch(1);
		new SdcardInfoScanner().start(new SdcardInfoScanner.ISdScanListener() {
			public void onStart() {}
			public void onFound(String index, String value, boolean isWarning) {
				// A trailing "!" marks values reported as warnings.
				found.put(index, value + (isWarning ? "!" : ""));
			}
			public void onError(int errorCode) {
				found.put("error", "" + errorCode);
			}
			public void onCalcSize(int percent) {
				shortfall[0] = percent;
			}
			public void onEnd() {
				end.countDown();
			}
		});
		// onEnd may come from another thread, so the latch waits for it for up to 20 seconds.
		assertTrue(end.await(20, TimeUnit.SECONDS));
		assertEquals("Samsung", found.get(SdcardInfoScanner.INDEX_MAN));
		assertEquals("Samsung", found.get(SdcardInfoScanner.INDEX_OEMKEY));
		assertTrue(found.get(SdcardInfoScanner.INDEX_SIZES).endsWith("!"));
		// 14000 of 15162 MB is a shortfall of 1162 MB, about 7.7 percent, which is expected here
		// as 7.
		assertEquals(7, shortfall[0]);
		assertTrue(found.get(SdcardInfoScanner.INDEX_RANDR).contains("/S"));
		assertTrue(found.get(SdcardInfoScanner.INDEX_RANDW).contains("/S"));
		assertEquals(null, found.get("error"));
	}
}
