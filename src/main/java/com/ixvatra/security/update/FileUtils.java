/*
 * Helpers for the update process. They extract the first zip entry with an optional MD5 check,
 * apply a binary patch by running an external program and checking the MD5 of its output, and move
 * files into place with retries. They also read version strings from a file's first four bytes, a
 * SQLite version table or ServiceConfigManager, and handle storage space, the app files directory,
 * assets and file copies. Every method is static; the only state kept here is the table-name map
 * in the nested class. getProcessTipsDbPath waits in ControlWait for up to about 32 seconds before
 * asking UpdateManager for a path.
 */
package com.ixvatra.security.update;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.util.SqliteOpenUtils;
import com.ixvatra.security.Env;
import com.ixvatra.security.MoSecurityApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.util.EncodingUtils;

/**
 * This class is the common utils
 */
public class FileUtils {
	/**
	 * Type codes for getFileVersion: TYPE_BINARY, TYPE_SQLITE and TYPE_ENCRYPT_SQLITE each pick
	 * their own reader, and any other value, including TYPE_APK and TYPE_UNKNOWN, goes to the
	 * ServiceConfigManager lookup.
	 */
	public static final int TYPE_APK = 1;
	public static final int TYPE_BINARY = 2;
	public static final int TYPE_SQLITE = 3;
	public static final int TYPE_ENCRYPT_SQLITE = 4;
	public static final int TYPE_UNKNOWN = 0;

	public static final String ATS_SR = "ats_sr.dat";
	public static final String ATS_WL = "ats_wl.dat";
	public static final String ID_CONFIG = "config";
	public static final String ID_DATA = "data";

	/**
	 * ID_PROCESS_TIPS is passed to UpdateManager.getItemPath, and several of these database names
	 * are the values stored by TableNameConvert.
	 */
	public static final String ID_APK = "alterel.apk";
    public static final String ID_PRIVACY_CACHE_DB = "privacy_cache.db";
    public static final String ID_STRINGS_OTHER_DB = "strings2_other.db";
    public static final String ID_STRINGS_CACHE_DB = "strings2_cache.db";
    public static final String ID_STRINGS_SOFTDETAIL_DB = "strings2_softdetail.db";
	public static final String ID_PROCESS_TIPS  = "process_tips3_en.db";
    public static final String ID_EDB_CACHE = "clearpath6_cache.db";
    public static final String ID_EDB_OTHER = "clearpath5_other.db";
    public static final String ID_EDB_SYSCACHEIPS = "syscacheips.db";
	public static final String MELIB = "melib.dat";

	/**
	 * Holds one process-wide map from short keys to the database file names above, filled once by
	 * initTableNameConvert.
	 */
	public static class TableNameConvert {
		/**
		 * A ConcurrentHashMap lets the unlocked size() check in initTableNameConvert read the map
		 * while another thread is filling it.
		 */
		private static Map<String, String> maps = new ConcurrentHashMap<String, String>(); 		
		
		/**
		 * Double-checked fill: the outer size check skips the lock once the map has entries, and
		 * the inner check under the lock stops a thread that waited on the lock from filling it a
		 * second time. Several keys share one file; for example cache1, cache2 and advfolder all
		 * map to the strings cache database.
		 */
		public static void initTableNameConvert() {
			
			if(maps.size() == 0 ) {
				synchronized(maps) {
					if(maps.size() == 0 ) {
	
					//caches
					maps.put("cache1", ID_STRINGS_CACHE_DB);
                    maps.put("cache2", ID_STRINGS_CACHE_DB);
                    maps.put("advfolder", ID_STRINGS_CACHE_DB);                    
                    
                    //soft_detail
                    maps.put("softdetail", ID_STRINGS_SOFTDETAIL_DB);
                    
                    //others
                    maps.put("searchhistory", ID_STRINGS_OTHER_DB);
                    maps.put("privacy_new", ID_STRINGS_OTHER_DB);
                    maps.put("privacycache", ID_PRIVACY_CACHE_DB);
                    maps.put("syscache",ID_STRINGS_OTHER_DB);
                    maps.put("systemapps",ID_STRINGS_OTHER_DB);
                    maps.put("exploit",ID_STRINGS_OTHER_DB);
                    maps.put("systemapps2",ID_STRINGS_OTHER_DB);
					}
				}
			}
		}
	}
	
	/**
	 * Polls AssetsFileVersionControll every 500 ms until its controlled-version state is true. It
	 * returns in both cases, so a caller cannot tell whether the state became ready or the wait
	 * ran out. An interrupt is printed and the loop carries on.
	 */
	public static void ControlWait(){
		int timeout = 64*500;
		
		while (AssetsFileVersionControll.getInstance().getControllVersionState() == false) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// timeout starts at 64*500 = 32000 and loses 500 per pass, so it reaches 0 after the
			// 64th sleep, about 32 seconds in all.
			if( (timeout -= 500) <= 0 )
				break;
		}
		
	}
	 
	/**
	 * Waits in ControlWait before asking UpdateManager, so the path is looked up only after the
	 * version state is ready or the wait has timed out.
	 */
	public static String getProcessTipsDbPath(){
	    ControlWait();
	    String fullPath = UpdateManager.getInstance().getItemPath(ID_PROCESS_TIPS);
	    	    
		return fullPath;
	}
	/**
	 * Returns whatever the chosen reader returns, which may be null. TYPE_ENCRYPT_SQLITE reaches
	 * getEncryptSqliteVersion, whose RuntimeException is not caught here.
	 */
	public static String getFileVersion(int type, String filePath){
	    
	    String ver = null;
        
	    if (type == TYPE_BINARY) {
	        ver = getBinaryVersion(filePath);
	    } else if (type == TYPE_SQLITE) {
	        ver = getSqliteVersion(filePath);
	    } else if (type == TYPE_ENCRYPT_SQLITE) {
	        ver = getEncryptSqliteVersion(filePath);
	    } else {
	        ver = getOtherTypeFileVersion(filePath);
	    }
	    
	    return ver;
	}
	
	/**
	 * Copies only the first zip entry to dstFilePath. When md5 is non-empty, the entry is read
	 * through a DigestInputStream, so the hash is built while copying. Returns 0 on success, which
	 * covers a matching hash or no hash given. The finally block closes all streams and deletes
	 * dstFilePath whenever bFinished is still false, so a mismatched or failed output is removed.
	 */
	public static int unzipData(String srcFilePath, String dstFilePath, String md5) {
		boolean bFinished = false;
		InputStream is = null;
		FileOutputStream os = null;
		ZipFile zipFile = null;
		MessageDigest digester = null;
		try {
			 zipFile = new ZipFile(srcFilePath);
			Enumeration<? extends ZipEntry> e = zipFile.entries();
			ZipEntry zipEntry = null;
			if (zipFile != null && e.hasMoreElements()) {
				zipEntry = e.nextElement();				
				is = zipFile.getInputStream(zipEntry);
				if (!Miscellaneous.isEmpty(md5)) {
					digester = MessageDigest.getInstance("MD5");
					is = new DigestInputStream(is, digester);
				}
				byte[] data = new byte[4096];
				int count;
				os = new FileOutputStream(dstFilePath);
				// read gives -1 at the end of the entry, so the loop stops on any count that is
				// not positive.
				while ((count = is.read(data)) > 0) {
					os.write(data, 0, count);
				}
				os.flush();
				if (digester != null) {
					String signature = Miscellaneous.encodeHex(digester
							.digest());
					// The comparison ignores case, so an md5 given in upper- or lower-case hex
					// matches the hex string from encodeHex either way.
					if (signature.compareToIgnoreCase(md5) == 0) {
						bFinished = true;		
						return 0;
					} else {
						// md5 mismatch
						return 14;
					}
				}

				// Reached only when no md5 was given; the method then returns 0 after the finally
				// block has closed the streams.
				bFinished = true;

			} else {		
				// archive has no entries
				return 13;
			}
		} catch (Exception e) {			
			e.printStackTrace();
			// unzip failed
			return 15;
		} finally {
			try {
				if (os != null) {
					os.close();
				}

				if (is != null) {
					is.close();
				}
				if (zipFile != null)
					zipFile.close();
				// This runs even after the return statements in the try block, so on the
				// md5-mismatch path (bFinished false) the written file is deleted.
				if (!bFinished) {
					new File(dstFilePath).delete();
				}
			} catch (Exception e) {				
			}

		}

		return 0;
	}

	/**
	 * Same extraction as unzipData but reports only true or false. It returns true when the first
	 * entry was copied and its hash matched, or when no hash was given. It returns false for an
	 * archive with no entries, a hash mismatch or any exception, and in those cases finally
	 * deletes dstFilePath.
	 */
	public static boolean unzip(String srcFilePath, String dstFilePath, String md5) {
		boolean bFinished = false;
		InputStream is = null;
		FileOutputStream os = null;
		ZipFile zipFile = null;
		MessageDigest digester = null;
		try {
			zipFile = new ZipFile(srcFilePath);
			Enumeration<? extends ZipEntry> e = zipFile.entries();
			ZipEntry zipEntry = null;
			if (e.hasMoreElements()) {
				zipEntry = e.nextElement();				
				is = zipFile.getInputStream(zipEntry);
				if (!Miscellaneous.isEmpty(md5)) {
					digester = MessageDigest.getInstance("MD5");
					is = new DigestInputStream(is, digester);
				}
				byte[] data = new byte[4096];
				int count;
				os = new FileOutputStream(dstFilePath);
				while ((count = is.read(data)) > 0) {
					os.write(data, 0, count);
				}
				os.flush();
				if (digester != null) {
					String signature = Miscellaneous.encodeHex(digester
							.digest());
					if (signature.compareToIgnoreCase(md5) == 0) {
						bFinished = true;
						
						return true;
					} else {
						return false;
					}
				}
				bFinished = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}

				if (is != null) {
					is.close();
				}
				if (zipFile != null)
					zipFile.close();
				if (!bFinished) {
					new File(dstFilePath).delete();
				}
			} catch (Exception e) {
				
			}

		}
		return bFinished;
	}
	/**
	 * Makes the binary from UpdateManager executable with chmod 777, then runs it with the
	 * arguments old, target and patch joined by spaces. Each child's stdin is closed and its
	 * stdout and stderr are read to the end before waitFor. The exit code is not read, so true
	 * means only that the process ran and ended. It returns false when no binary path is set or an
	 * exception is thrown.
	 */
	private static boolean exePatch(String oldApk, String target, String patch){		
		Process p;
		boolean res = false;
		String binary_path =  UpdateManager.getInstance().getBSPatchPath();        
		if(binary_path == null || binary_path.length() == 0)
		    return res;		
		
		try {
			Process chmod_pro = Runtime.getRuntime().exec("chmod 777 " +  binary_path);
			chmod_pro.getOutputStream().close();
			drainAndClose(chmod_pro.getInputStream());
			drainAndClose(chmod_pro.getErrorStream());
			chmod_pro.waitFor();				
			p = Runtime.getRuntime().exec(binary_path + " " +  oldApk +  " "+ target + " " + patch);
			p.getOutputStream().close();
			drainAndClose(p.getInputStream());
			drainAndClose(p.getErrorStream());
			p.waitFor();  
			res = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}  catch (Exception e) {
			e.printStackTrace();
			res = false;
		}
		return res;
	}

	/**
	 * Reads and discards bytes until end of stream, then closes it. Read and close errors are
	 * swallowed so that handling of the child process goes on.
	 */
	private static void drainAndClose(InputStream in) {
		byte[] buf = new byte[512];
		try {
			while (in.read(buf) >= 0) {
			}
		} catch (IOException e) {
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
		
	/**
	 * Builds target from oldApk and patch through exePatch. If md5 is non-empty, it then rereads
	 * target through a digest and compares the hex result with md5, ignoring case. It returns
	 * false on a failed patch, a hash mismatch or an exception, and finally then deletes target.
	 * With an empty md5 it returns exePatch's result unchecked.
	 */
	public static boolean patchBinary(String oldApk, String patch, String target, String md5) {
		boolean bFinished = false;
		InputStream is = null;		
		MessageDigest digester = null;
		try {
		    if (!Miscellaneous.isEmpty(md5)) {
                digester = MessageDigest.getInstance("MD5");
            }
		    bFinished = exePatch(oldApk, target, patch); 			    
		    if(bFinished == true && digester != null){
		        is = new DigestInputStream(new FileInputStream(target), digester);
		        byte[] data = new byte[512];
		        // read the whole file through the digest
		        while (is.read(data) > 0) {
              }
		    }else
		    {
                // Taken when the patch failed and also whenever no md5 was given. It returns
                // exePatch's result, and finally deletes target only if that result is false.
                UpdateLog.getLogInstance().log("patchBinary failure des =  src = " + oldApk + " deltaPath = " + patch);                
		        return bFinished ;
		    }		    	    
		    
			if (digester != null) {
				String signature = Miscellaneous.encodeHex(digester
						.digest());
				if (signature.compareToIgnoreCase(md5) == 0) {
					bFinished = true;
					UpdateLog.getLogInstance().log("patchBinary  md5 equals");
					return true;
				} else {
				    UpdateLog.getLogInstance().log("patchBinary failure md5 not compared");
				    bFinished = false;
					return false;
				}
			}

		} catch (Exception e) {
		    // Setting bFinished to false here makes finally delete a partial or unverified target.
		    bFinished = false;
		    UpdateLog.getLogInstance().log("patchBinary exception des = " + e.getMessage());
			e.printStackTrace();
		}
		finally {
			try {
				if (is != null) {
					is.close();
				}

				
				if (!bFinished) {
					new File(target).delete();
				}
			} catch (Exception e) {
				
			}

		}
		return bFinished;
		

	}
	/**
	 * Passes the delta and target paths straight to SqlitePatcher.patch and returns its result.
	 */
	public static boolean patchSqlite(String deltaPath, String targetPath){
	    return SqlitePatcher.patch(deltaPath, targetPath);	   
	}
	
	/**
	 * Puts the source file in place of the destination by deleting the destination and then
	 * renaming the source. If the destination exists, it tries the delete up to three times,
	 * sleeping 100 ms after each failure. reTryCount goes 3, 2, 1, and the loop ends when it
	 * reaches 0. The first successful delete is followed by the rename, whose result is returned.
	 * If all three deletes fail, it returns false and leaves the source where it was.
	 */
	public static boolean replaceFile(String srcFileName, String dstFileName) {
		File dstFile = new File(dstFileName);
		if (dstFile.exists()) {
			int reTryCount = 3;
			do {
				if (dstFile.delete()) {
					File srcFile = new File(srcFileName);
					return srcFile.renameTo(dstFile);
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}

			} while (--reTryCount > 0);
		} else {
			File srcFile = new File(srcFileName);
			return srcFile.renameTo(dstFile);
		}
		return false;
	}
	
	public static boolean isValidExternalStorage() {
		// Only MEDIA_MOUNTED counts, so storage mounted read-only is treated as not valid.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Returns 0 when storage is not mounted. Otherwise it returns free bytes as available blocks
	 * times block size, multiplied as long, so 1,000,000 blocks of 4096 bytes give 4,096,000,000
	 * without int overflow.
	 */
	public static long getAvailableExternalStorageSize() {
		if (!isValidExternalStorage())
			return 0;
		StatFs sf = new StatFs(getExternalStoragePath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		return availCount * blockSize;
	}
	
	public static String getExternalStoragePath() {
		// Returns null when storage is not mounted; otherwise it returns the Env directory ending
		// in a separator.
		return !isValidExternalStorage() ? null : addSlash(Env
				.getExternalStorageDirectoryx());
	}
	
	/**
	 * An empty path becomes the separator alone, and other paths gain one trailing separator if
	 * they lack it. For example, "/sdcard" becomes "/sdcard/", while "/sdcard/" is returned
	 * unchanged.
	 */
	public static final String addSlash(String path) {
		if (Miscellaneous.isEmpty(path)) {
			path = File.separator;
		} else if (path.charAt(path.length() - 1) != File.separatorChar) {
			path += File.separatorChar;
		}
		return path;
	}

	/**
	 * Drops one trailing separator but keeps a one-character path such as "/" as it is. For
	 * example, "/data/" gives "/data", and "/a//" gives "/a/".
	 */
	public static final String removeSlash(String dir) {
		return Miscellaneous.isEmpty(dir)
				|| dir.length() == 1
				|| dir.charAt(dir.length() - 1) != File.separatorChar ? dir
				: dir.substring(0, dir.length() - 1);
	}
	
	/**
	 * Uses the same blocks-times-size formula as the external version, applied to the data
	 * directory, with no mount check.
	 */
	public static long getAvailableInternalStorageSize() {
		File path = Environment.getDataDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		return availCount * blockSize;
	}
	
	/**
	 * Get the files directory for the application, retrying a few times.
	 */
	public static File getFilesDir(Context c) {
		// Falls back to the application instance when c is null. It calls getFilesDir up to three
		// times and sleeps 166 ms after each null result, the last included, so the worst case is
		// about half a second before it returns null.
		c = c != null ? c : MoSecurityApplication.getInstance();
	    if (c != null) {
	        File f = null;
	        for (int count = 0; count < 3; ++count) {
                f = c.getFilesDir();
                if (f != null) {
                    break;
                }
                try {
                    Thread.sleep(166);
                } catch (InterruptedException e) {
                }
            }
            return f;
        }
        return null;
    }

	@Deprecated
	private static String getEncryptSqliteVersion(String filePath){
	    // Any getFileVersion call with TYPE_ENCRYPT_SQLITE ends in this exception.
	    throw new RuntimeException("Deprecated function been called.");
	}
	
    private static String getSqliteVersion(String filePath){
        String ver = null;
        
        if (!new File(filePath).exists()) {
            return null;
        }
        
        Cursor c = null;
        SQLiteDatabase  db = null;
        
        try {
        	db = SqliteOpenUtils.OpenDatebaseProperly(filePath);
            c = db.rawQuery("SELECT major, minor, build, subcnt FROM version", null);
            if (c != null && c.moveToFirst()) {
                ver = String.format(Locale.US, "%d.%d.%d.%d", 
                        c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3));    
            }
            
        } catch (Exception e) {
            // Ignore
        } finally {
        	try{
	            if (c != null) {
	                c.close();
	            }
	            if (db != null) {
	                db.close();
	            }        
        	}catch(Exception | Error e){
	        }
        }
        
        return ver;
    }
    
    private static String getBinaryVersion(String filePath){
        String ver = null;
        InputStream is = null;
        try {
            is = new FileInputStream(filePath);
            byte[] buf = new byte[4];
            int bytesRead = is.read(buf);
            
            if (bytesRead >= 4) {
                ver =String.format(Locale.US, "%d.%d.%d.%d", buf[0] & 0xff, buf[1] & 0xff, buf[2] & 0xff, buf[3] & 0xff);
            }
            
        } catch (Exception e) {
            // Ignore
        } finally {
        	try{
	            if (is != null) {
	                is.close();
	            }
        	}catch(Exception e){
	        }
        }
        
        return ver;
    }
    
	/**
	 * Looks up the stored version keyed by the file path. An empty string is turned into null so
	 * that callers see a single "no version" value.
	 */
	private static String getOtherTypeFileVersion(String filePath) {
	    
		String ver = null;
		
		if (filePath == null) {
		    return null;
		}
		
		ver = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getFileVersion(filePath);
		if (ver != null && ver.compareTo("") == 0) {
            ver = null;
        }        
		
		return ver;
	}
    
	/**
	 * Returns the File only when the path is non-empty and names an existing directory; otherwise
	 * it returns null.
	 */
	public static File checkDir(String dirPath) {
		File dir = null;
		
		if (TextUtils.isEmpty(dirPath)) {
			return null;
		}
		
		dir = new File(dirPath);
		if (dir != null && dir.exists() && dir.isDirectory()) {
			return dir;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the File only when the path is non-empty and names an existing regular file;
	 * otherwise it returns null.
	 */
	public static File checkFile(String filePath) {
		File file = null;
		
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		
		file = new File(filePath);
		if (file != null && file.exists() && file.isFile()) {
			return file;
		} else {
			return null;
		}
	}
	
	/*
	 * Returns the directory, creating it if missing; null for an empty path.
	 */
	public static File checkDirAndCreate(String dirPath) {
		File dir = null;
		
		if (TextUtils.isEmpty(dirPath)) {
			return null;
		}
		
		dir = new File(dirPath);
		// A plain file already at this path is deleted first so mkdirs can create the directory
		// there. The File is returned without checking the result of mkdirs.
		if (dir == null || !dir.exists() || !dir.isDirectory()) {
			dir.delete();
			dir.mkdirs();
		}
		return dir;
	}
	
	/**
	 * Returns true for any non-empty path, whether or not the file existed and whether or not the
	 * delete succeeded; it returns false only for an empty path.
	 */
	public static boolean checkFileAndDelete(String filePath) {
		boolean created = false;
		
		if (TextUtils.isEmpty(filePath)) {
			return created;
		}
		
		File file = new File(filePath);
		if (file != null && file.exists()) {
			file.delete();
		}
		created = true;
		return created;
	}
	
	/**
	 * Returns an open asset stream that the caller must close, or null for a null path or when the
	 * open fails.
	 */
	public static InputStream checkAssetsFile(String filePath) {
	    
		if (filePath == null) {
		    return null;
		}

		InputStream is = null;
		try {
            AssetManager asset = MoSecurityApplication.getInstance().getAssets();
            is = asset.open(filePath);
        } catch (Exception e) {
            is = null;
        }
        
		return is;
	}
	
    /**
     * Returns true only when asset.open(dirPath) succeeds, and closes the opened stream straight
     * away.
     */
    public static boolean checkAssetsDir(String root, String dirPath) {
        boolean ret = false;
        InputStream is = null;
        try {
            AssetManager asset = MoSecurityApplication.getInstance().getAssets();
            is =asset.open(dirPath);
            ret=true;
        } catch (Exception e) {
            ret = false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return ret;
    }
	
	/**
	 * Resolves filePath under the app files directory; for example, "a/b.db" becomes the files
	 * directory plus "/a/b.db". The File is returned only if that is an existing regular file.
	 */
	public static File checkFilesFile(String filePath) {
	    File file = null;
	    if (!TextUtils.isEmpty(filePath)) {
	        File baseDir = getFilesDir(MoSecurityApplication.getInstance());
	        if (baseDir != null) {
	            String fp = FileUtils.addSlash(baseDir.getAbsolutePath()) + filePath;
	            file = FileUtils.checkFile(fp);
	        }
	    }
	    return file;
	}

	/**
	 * Resolves dirPath under the app files directory and gets or creates it through
	 * checkDirAndCreate. It returns null for an empty path or when no files directory is found.
	 */
	public static File checkFilesDirAndCreate(String dirPath) {
	    File dir = null;
        if (!TextUtils.isEmpty(dirPath)) {
            File baseDir = getFilesDir(MoSecurityApplication.getInstance());
            if (baseDir != null) {
                String dp = FileUtils.addSlash(baseDir.getAbsolutePath())
                        + dirPath;
                dir = FileUtils.checkDirAndCreate(dp);
            }
        }
        return dir;
    }
	
    /**
     * Copies in 1444-byte chunks only when oldPath exists; if it does not, newPath is not created.
     * Errors are printed, not thrown, so the caller cannot tell a failed copy from a successful
     * one.
     */
    public static void copyFile(String oldPath, String newPath) {
        InputStream inStream = null;
        FileOutputStream fs = null;
        try { 
            int bytesum = 0; 
            int byteread = 0; 

            File oldfile = new File(oldPath); 
            if (oldfile.exists()) { //文件存在时 
               inStream = new FileInputStream(oldPath); //读入原文件 
               fs = new FileOutputStream(newPath); 
               byte[] buffer = new byte[1444]; 
                   
               while ( (byteread = inStream.read(buffer)) != -1) { 
                  bytesum += byteread; //字节数 文件大小 
                  fs.write(buffer, 0, byteread); 
               } 
            } 
        } catch (Exception e) { 
           e.printStackTrace(); 
        }finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch(Exception e) {
                    //ignore
                }
            }
            if (fs != null) {
                try {
                    fs.close();
                } catch(Exception e) {
                   //ignore
                }
            }
        }
    }

    /**
     * Reads available() bytes in one read and decodes them as UTF-8, closing the stream before
     * returning. It returns null for a null stream or when available() reports 0.
     */
    public static String getStringFromStream(InputStream in){
        String version = null;			
        int sizeInBytes;
        if (in == null){
            return null;
        }
        try{
            sizeInBytes = in.available();
            if (sizeInBytes > 0){							
                byte[] b = new byte[sizeInBytes];
                in.read(b);
                
                version = EncodingUtils.getString(b, "utf-8");
            }
            else {
                return null;
            }
            
        }
        catch( FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch( IOException e)
        {
            e.printStackTrace();
        } finally {
            if (in != null){
                try {
                    in.close();
                }catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return version;			
    }
    
	/**
	 * 从Asset资源文件夹下将文件复制到手机文件系统中。
	 * 如果目标文件已存在，则不执行任何操作。
	 * @param assetsPath 文件在asset资源文件夹下的路径。
	 * @param datapath 文件在手机文件系统中的路径。
	 */
	public static void copyAssetToFiles(String assetsPath, String datapath) {
		if (TextUtils.isEmpty(assetsPath) || TextUtils.isEmpty(datapath)) {
			return;
		}
		File datafile = new File(datapath);
		if (datafile.exists() && datafile.isFile()) {
			Log.d("show", String.format("data: %s exist", datapath));
			return;
		}
		
		InputStream is = null;
		try {
			AssetManager asm = MoSecurityApplication.getInstance().getAssets();
			is = asm.open(assetsPath);
			// A failed copy deletes the partial file, because otherwise the existence check above
			// would skip the copy on every later call.
			if (!copyToFile(is, datafile)) {
				datafile.delete();
			} else {
				Log.d("show", String.format("copyAssetToFiles: %s -> %s", assetsPath, datafile));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Deletes any existing destination, then streams the input in 4096-byte chunks until read
	 * returns -1. finally flushes the output, syncs its descriptor to storage with errors ignored,
	 * and closes it. The method returns true only if no IOException escapes. inputStream is left
	 * open for the caller to close.
	 */
	public static boolean copyToFile(InputStream inputStream, File destFile) {
	    try {
	        if (destFile.exists()) {
	            destFile.delete();
	        }

	        FileOutputStream out = new FileOutputStream(destFile);
	        try {
	            byte[] buffer = new byte[4096];
	            int bytesRead;
	            while ((bytesRead = inputStream.read(buffer)) >= 0) {
	                out.write(buffer, 0, bytesRead);
	            }
	        } finally {
	            out.flush();
	            try {
	                out.getFD().sync();
	            } catch (IOException e) {
	            }
	            out.close();
	        }
	        return true;
	    } catch (IOException e) {
	        return false;
	    }
	}
	
}
