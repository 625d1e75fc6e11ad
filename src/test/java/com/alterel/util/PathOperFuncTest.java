/*
 * Exercises file helpers on real files in a temporary folder. A size walk fills a three-slot long
 * array and can be stopped by a callback. A tree copy asks a callback before it replaces an
 * existing file. A cached folder listing is reused while the folder's modification stamp stays
 * unchanged. The write and read helpers create parent folders and compare whole file contents as
 * strings.
 */
package com.alterel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PathOperFuncTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void write(File f, String s) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), s.getBytes());
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void sizeWalkCountsBytesFoldersAndFilesAndStops() throws Exception {
		File root = tmp.newFolder("root");
		write(new File(root, "a.txt"), "abc");
		write(new File(root, "sub/b.txt"), "hello");
		new File(root, "sub/deeper").mkdirs();
		long[] r = new long[3];
		PathOperFunc.computeFileSize(root.getPath(), r, null);
		// Bytes are 3 + 5 = 8, there are two folders (sub and sub/deeper, with the root itself not
		// counted), and there are two files, a.txt and b.txt.
		assertArrayEquals(new long[] { 8, 2, 2 }, r);
		long[] stopped = new long[3];
		// A stop check that is already true leaves every slot at zero.
		PathOperFunc.computeFileSize(root.getPath(), stopped, () -> true);
		assertArrayEquals(new long[3], stopped);
	}

	@Test
	public void copyAsksBeforeWritingOverAFile() throws Exception {
		File src = tmp.newFolder("src");
		write(new File(src, "a.txt"), "new");
		write(new File(src, "sub/b.txt"), "b");
		File dst = new File(tmp.getRoot(), "dst");
		write(new File(dst, "a.txt"), "old");
		List<String> asked = new ArrayList<>();
		assertTrue(PathOperFunc.copyFile(src.getPath(), dst.getPath(), null, new PathOperFunc.ICopyCallback.Stub() {
			public int onExistFile(File f) {
				asked.add(f.getName());
				// Answer 0 keeps the existing file, as the checks below show. The callback is
				// asked only about a.txt, because dst/sub did not exist yet.
				return 0;
			}
		}));
		assertEquals("old", read(new File(dst, "a.txt")));
		assertEquals("b", read(new File(dst, "sub/b.txt")));
		assertEquals(List.of("a.txt"), asked);
		PathOperFunc.copyFile(src.getPath(), dst.getPath(), null, new PathOperFunc.ICopyCallback.Stub() {
			public int onExistFile(File f) {
				// Answer 2 replaces the existing file with the source's copy.
				return 2;
			}
		});
		assertEquals("new", read(new File(dst, "a.txt")));
	}

	@Test
	public void openedListingCacheServesAFolderWhileItsStampHolds() throws Exception {
		File dir = tmp.newFolder("data");
		new File(dir, "com.a").mkdir();
		new File(dir, "org.b").mkdir();
		EnableCacheListDir.openCache();
		INameFilter com = (parent, sub, folder) -> sub.startsWith("com.");
		assertEquals(1, EnableCacheListDir.listDir(dir.getPath(), com).size());
		long stamp = dir.lastModified();
		new File(dir, "com.c").mkdir();
		// Creating com.c moved the folder's stamp, so putting the old stamp back makes the cached
		// listing look current, and the new folder goes unseen.
		dir.setLastModified(stamp);
		assertEquals(1, EnableCacheListDir.listDir(dir.getPath(), com).size());
		// Reopening the cache drops what it held, so the next listing reads the disk again.
		EnableCacheListDir.openCache();
		assertEquals(2, EnableCacheListDir.listDir(dir.getPath(), com).size());
		new File(dir, "com.d").mkdir();
		// A stamp a whole 5 s later marks the folder as changed, so the listing is read again and
		// now finds 3 matches.
		dir.setLastModified(stamp + 5000);
		assertEquals(3, EnableCacheListDir.listDir(dir.getPath(), com).size());
	}
}
