/*
 * Keeps a size-bounded cache of files on external storage, or on internal storage when none is
 * mounted. saveFile writes bytes to a path. When disk space is low or the running total in
 * cacheFileSize would pass CACHE_FILE_MAX_SIZE megabytes, it first evicts the oldest files in the
 * target's directory through removeCache. removeExpiredCache rescans the picture directory,
 * rebuilds that total and deletes week-old files. getFile refreshes the modification time of any
 * file it returns, so both passes treat recently read files as new. Neither pass deletes paths
 * that FileCacheReserver marks as reserved.
 */
package com.alterel.bitmapcache;

import android.os.Environment;
import android.os.StatFs;

import com.alterel.net.db.DbPath;
import com.alterel.scanengin.IScanTaskController;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FileCache {
	/**
	 * Limits in whole megabytes. The constructor sets them once to 128/15 when external storage is
	 * mounted, or 4/2 otherwise.
	 */
	private int CACHE_FILE_MAX_SIZE = 128;
	private int CACHE_EXPIRED_FILE_MAX_SIZE = 15;

	private static int MB = 1024*1024;

	private static int FREE_SD_SPACE_NEEDED_TO_CACHE = 1;
	private static int FREE_MEM_SPACE_NEEDED_TO_CACHE = 3;
	/**
	 * Seven days in milliseconds: 604,800,000, which still fits in an int.
	 */
	private static int EXPIRED_CACHE_TIME = 1000 * 60 * 60 * 24 * 7;
    /**
     * Shared total of cached bytes: saveFile adds to it, evictions subtract from it, and
     * removeExpiredCache resets it to 0 and recounts it.
     */
    public static volatile LongValue cacheFileSize = new LongValue();
	private static FileCache fileCache = null;

	private FileCache() {
		if(isHaveSdcard()) {
			CACHE_FILE_MAX_SIZE = 128;
			CACHE_EXPIRED_FILE_MAX_SIZE = 15;
		} else {
			CACHE_FILE_MAX_SIZE = 4;
			CACHE_EXPIRED_FILE_MAX_SIZE = 2;
		}
	}

	public synchronized static FileCache getFileCache() {
		if (fileCache == null)
			fileCache = new FileCache();
		return fileCache;
	}

	public boolean isHaveSdcard() {
		String sdcardState = android.os.Environment.getExternalStorageState();
		if (sdcardState == null)
			return false;
		return sdcardState.equals(android.os.Environment.MEDIA_MOUNTED);

	}

	@SuppressWarnings("deprecation")
	private int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	@SuppressWarnings("deprecation")
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize / MB;
	}

	public boolean isEnoughFreeSpace(){
		if (isHaveSdcard()) {
			if(freeSpaceOnSd() <= FREE_SD_SPACE_NEEDED_TO_CACHE)
				return false;
		}else{
			if(getAvailableInternalMemorySize() <= FREE_MEM_SPACE_NEEDED_TO_CACHE){
				return false;
			}
		}
		return true;
	}

	public void saveFile(String filePath, byte[] byteData) {
		boolean bSucc = true;
		OutputStream outputStream = null;
		try {
			boolean isEnough = true;
			// Integer division drops the fraction. With the 128 MB limit, a total of 127.9 MB
			// gives 127 + 1 = 128, which is not over the limit, while 128.0 MB gives 129 and
			// triggers eviction.
			if((!isEnoughFreeSpace() || (cacheFileSize.value/MB) + 1 > CACHE_FILE_MAX_SIZE)) {
				isEnough = removeCache(filePath);
			}
			if(isEnough) {
				outputStream = new BufferedOutputStream(new FileOutputStream(
						filePath), 1024);
				outputStream.write(byteData);
				outputStream.flush();
				cacheFileSize.value += byteData.length;
			}
		} catch (IOException e) {
			bSucc = false;
		} catch (IllegalArgumentException e) {
			bSucc = false;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {

				}
			}
		}
		// Removes a partly written file so that a truncated image is not left in the cache.
		if (!bSucc) {
			File f = new File(filePath);
			f.delete();
		}
	}

	/**
	 * Evicts from the directory of filePath, cut at its last '/'. When the path is empty, has no
	 * '/', or the directory cannot be listed, nothing is removed. The result reflects only free
	 * disk space, so saveFile may still write while the total stays over CACHE_FILE_MAX_SIZE.
	 */
	private boolean removeCache(String filePath) {
		boolean enoughFreeSpace = true;
		do {
			if (filePath == null || filePath.length() <= 0) {
				enoughFreeSpace = isEnoughFreeSpace();
				break;
			}
			int index = filePath.lastIndexOf("/");
			if (-1 == index) {
				enoughFreeSpace = isEnoughFreeSpace();
				break;
			}
			String dirPath = filePath.substring(0, index);
			if (!dirPath.endsWith(File.separator)) {
				dirPath += File.separator;
			}

			File dir = new File(dirPath);
			File[] files = dir.listFiles();
			if (files == null) {
				enoughFreeSpace = isEnoughFreeSpace();
				break;
			}

			if((!isEnoughFreeSpace() || (cacheFileSize.value/MB)+1>CACHE_FILE_MAX_SIZE)
					&& files.length > 0) {
				// remove the oldest 40% of the files, skipping reserved ones
				int removeFactor=(int)((0.4*files.length)+1);
				// lastModified is read once per file and kept for the whole sort, so the
				// comparator stays consistent while files change.
				Arrays.sort(files, new FileLastModifSort());
				// files is sorted oldest first. For 10 files removeFactor is (int)(4 + 1) = 5; for
				// 1 file it is (int)1.4 = 1. A reserved file still uses up one of those slots.
				for(int i = 0; i < removeFactor; i++) {
					if (FileCacheReserver.getInst().isMarkReserved(files[i].getAbsolutePath())){
						continue;
					}
					// The length is read before delete, because a deleted file reports 0.
					cacheFileSize.value -= files[i].length();
					files[i].delete();
				}
			}
			enoughFreeSpace = isEnoughFreeSpace();
		} while (false);
		return enoughFreeSpace;
	}

	@SuppressWarnings("rawtypes")
	private class FileLastModifSort implements Comparator {
		private final HashMap<Object, Long> times = new HashMap<Object, Long>();

		private long time(Object f) {
			Long t = times.get(f);
			if (t == null) {
				t = ((File) f).lastModified();
				times.put(f, t);
			}
			return t;
		}

		public int compare(Object arg0, Object arg1) {
			long t0 = time(arg0);
			long t1 = time(arg1);

			if (t0 > t1)
				return 1;
			else if (t0 == t1)
				return 0;
			else
				return -1;
		}

	}

	/**
	 * Recursively collects the absolute path of each regular file older than ExpiredTime
	 * milliseconds into deleteFileLst. It adds the size of every file, expired or not, to
	 * cacheFileSize. When mCtrl reports a stop, it returns with both outputs partly filled.
	 */
	public static void deleteDirectoryExpiredCache(String dir, int ExpiredTime,
            LongValue cacheFileSize, List<String> deleteFileLst, IScanTaskController mCtrl) {
        if ((dir == null) || (dir != null && dir.length() <= 0)) {
            return;
        }
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);
        if (dirFile == null || (dirFile.exists() && dirFile.isDirectory())) {
            File[] files = dirFile.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (File file : files) {
                if (null != mCtrl && mCtrl.checkStop())
                    return;

                if (file != null && file.isFile()) {
                    if ((System.currentTimeMillis() - file.lastModified()) > ExpiredTime) {
                        deleteFileLst.add(file.getAbsolutePath());
                    }
                    cacheFileSize.value += file.length();
                } else if (file != null && file.isDirectory()) {
                    deleteDirectoryExpiredCache(file.getAbsolutePath(),
                            ExpiredTime, cacheFileSize, deleteFileLst, mCtrl);
                }
            }
        }
    }
	/**
	 * Zeroing the total first makes the scan rebuild it from disk rather than add to it. Any
	 * Exception or StackOverflowError is swallowed, so the total can be left partial.
	 */
	public synchronized void removeExpiredCache(IScanTaskController mCtrl) {
	    try {
    		String localPath = DbPath.getPictureParentDir();
    		List<String> deleteFileList = new ArrayList<String>();
    		cacheFileSize.value = 0;
    		deleteDirectoryExpiredCache(localPath, EXPIRED_CACHE_TIME, cacheFileSize, deleteFileList, mCtrl);
    		deleteExpiredFile(deleteFileList, cacheFileSize, mCtrl);
	    } catch(Exception e) {

	    } catch(StackOverflowError e) {

	    }
	}

	/**
	 * Deletes only when the rebuilt total exceeds the limit in whole megabytes; with 15, a total
	 * of 15.9 MB gives 15 and nothing is deleted. Past the limit, every non-reserved expired file
	 * is deleted unless mCtrl stops the loop.
	 */
	private void deleteExpiredFile(List<String> fileLst, LongValue value, IScanTaskController mCtrl) {
		if(value.value/MB > CACHE_EXPIRED_FILE_MAX_SIZE) {
			 Iterator<String> it = fileLst.iterator();
			 while (it.hasNext()) {
				 if (null != mCtrl && mCtrl.checkStop()) {
				     break;
				 }
				 String strFileString =  it.next();
				if (FileCacheReserver.getInst().isMarkReserved(strFileString)){
					continue;
				}
				File file = new File(strFileString);
				if (file != null) {
					value.value -= file.length();
					file.delete();
				}
			}
		}
	}
	/**
	 * Returns the File whether or not it exists. For an existing file it sets lastModified to now,
	 * which moves the file to the end of the eviction order and restarts its expiry.
	 */
	public File getFile(String dir,String tempFileName) {
		File file= new File(dir, tempFileName);
		if(file!=null){
			if (file.exists()) {
                long newModifiedTime = new Date().getTime();
                if (newModifiedTime >= 0) {
                    file.setLastModified(newModifiedTime);
                }
            }
		}
		return file;
	}
}
