package com.alterel.util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Directory listings for the junk scan. After openCache() a folder's listing is kept in memory and
 * reused by later listings, from any task, while the folder's modification time stays the same;
 * openCache() at the start of the next scan drops them all.
 */
public class EnableCacheListDir {
	private static final Object sLock = new Object();
	private static HashMap<String, Listing> sCache = null;

	private static class Listing {
		final long stamp;
		final File[] entries;

		Listing(long stamp, File[] entries) {
			this.stamp = stamp;
			this.entries = entries;
		}
	}

	public static void openCache() {
		synchronized (sLock) {
			sCache = new HashMap<String, Listing>();
		}
	}

	/**
	 * The names of the entries of path that filter accepts (all of them with no filter), or null
	 * when path is not a readable folder.
	 */
	public static PathOperFunc.IKStringList listDir(String path, INameFilter filter) {
		if (path == null) {
			return null;
		}
		File dir = new File(path);
		long stamp = dir.lastModified();
		Listing cached;
		synchronized (sLock) {
			cached = sCache != null ? sCache.get(path) : null;
		}
		File[] entries = cached != null && cached.stamp == stamp ? cached.entries : null;
		if (entries == null) {
			entries = dir.listFiles();
			if (entries == null) {
				return null;
			}
			synchronized (sLock) {
				if (sCache != null) {
					sCache.put(path, new Listing(stamp, entries));
				}
			}
		}
		List<String> names = new ArrayList<String>(entries.length);
		for (File f : entries) {
			if (filter == null || filter.accept(path, f.getName(), f.isDirectory())) {
				names.add(f.getName());
			}
		}
		return new NameList(names);
	}

	private static class NameList implements PathOperFunc.IKStringList {
		private List<String> mNames;

		NameList(List<String> names) {
			mNames = names;
		}

		@Override
		public int size() {
			return mNames.size();
		}

		@Override
		public void release() {
			mNames = new ArrayList<String>(0);
		}

		@Override
		public Iterator<String> iterator() {
			return mNames.iterator();
		}
	}
}
