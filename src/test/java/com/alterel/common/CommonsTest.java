/*
 * Checks the Commons helpers for size formatting, storage figures, percentages and recursive
 * deletion against a real file and a shadowed StatFs.
 */
package com.alterel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarivik.cleaner.bean.StorageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CommonsTest {

	@Test
	public void storageAndSizeHelpersGiveTheFigures() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "junk");
		File sub = new File(dir, "sub");
		assertTrue(sub.mkdirs());
		try (FileOutputStream out = new FileOutputStream(new File(sub, "a.tmp"))) {
			// 1572864 bytes is 1.5 × 1048576, so formatSize2 gives "1.5MB", while 512 stays in
			// bytes as "512B".
			out.write(new byte[1572864]);
		}
		assertEquals("1.5MB", Commons.formatSize2(new File(sub, "a.tmp").length()));
		assertEquals("512B", Commons.formatSize2(512));
		// 524288 is half of 1048576, shown as "0.5MB".
		assertEquals("0.5MB", Commons.formatSize2MB(524288));

		// Registers 100 total blocks, 30 free and 25 available. The expected figures count 4096
		// bytes per block and take the free size from the 25 available blocks, so usage is 75 of
		// 100 blocks, or 75.
		ShadowStatFs.registerStats(dir, 100, 30, 25);
		StorageInfo info = Commons.getStorageInfo(dir);
		assertEquals(100L * 4096, info.allSize);
		assertEquals(25L * 4096, info.freeSize);
		assertEquals(75, Commons.calcPercentage(info.allSize - info.freeSize, info.allSize));

		// The folder is removed together with its sub folder and file.
		assertTrue(Commons.DeleteFolder(dir, null));
		assertFalse(dir.exists());
	}

	@Test(expected = IllegalArgumentException.class)
	public void percentageOfMoreThanTheWholeIsRefused() {
		// 5 used out of 4 is more than the whole.
		Commons.calcPercentage(5, 4);
	}
}
