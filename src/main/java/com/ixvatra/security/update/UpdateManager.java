package com.ixvatra.security.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alterel.configmanager.ServiceConfigManager;
import com.ixvatra.security.Env;
import com.ixvatra.security.MoSecurityApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the versions of the app's data libraries and runs their updates. The data files are the
 * items registered from the assets' version.ini; update tasks run one after another on one
 * worker thread. Each server root is a setting ("server_root_<host>") over a built-in default.
 */
public class UpdateManager {
	private static final String KEY_DATA_VERSION = "update_data_version";
	private static final String KEY_SERVER_ROOT = "server_root_";
	private static final String KEY_PREFER_FULL = "update_prefer_full";
	private static final String KEY_FORCE_APK = "update_apk_force";
	private static final String KEY_APK_VERSION = "update_apk_version";
	private static final String KEY_APK_MD5 = "update_apk_md5";
	private static final String URL_ROOT = "https://update.service.example";
	private static final String DL_URL_ROOT = "https://dl.update.service.example";
	private static final String SUFFIX_TMP = ".tmp";
	private static final UpdateManager sInstance = new UpdateManager();

	/** A data file as the assets' version.ini lists it. */
	public static class Item {
		/** The path under the data directory. */
		public String dataPath;
		/** One of FileUtils.TYPE_*. */
		public int fileType;
		public String description;

		/** Keys path_data (default: the id), file_type and description of section id. */
		public void initFromIni(IniResolver ini, String id) {
			dataPath = ini.getValue(id, "path_data");
			if (Miscellaneous.isEmpty(dataPath)) {
				dataPath = id;
			}
			fileType = UpdateIni.toInt(ini.getValue(id, "file_type"));
			description = ini.getValue(id, "description");
		}
	}

	private Context mContext;
	private String mDataDir;
	private final Map<String, Item> mItems = new HashMap<String, Item>();
	private ScheduledExecutorService mExecutor;

	public static UpdateManager getInstance() {
		return sInstance;
	}

	/** A new context (the first, or another app instance) also opens the ini cache afresh. */
	public synchronized void initialize(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (app != mContext) {
			mContext = app;
			mDataDir = null;
			UpdateCache.getInstance().initialize(getUpdateDataPath("ini_cache"));
		}
	}

	private Context context() {
		return mContext != null ? mContext : MoSecurityApplication.getInstance();
	}

	private ServiceConfigManager config() {
		return ServiceConfigManager.getInstanse(context());
	}

	/** The installed APK's version, as the update inis match it. */
	public String getApkVersion() {
		return Env.getRealVersionName();
	}

	/** The version of the data libraries, "" before any is installed. */
	public String getDataVersion() {
		return config().getStringValue(KEY_DATA_VERSION, "");
	}

	public void setDataVersion(String version) {
		config().setStringValue(KEY_DATA_VERSION, version);
	}

	/** defRoot ("scheme://host"), or the root set for its host. */
	public String getServerRoot(String defRoot) {
		String host = Uri.parse(defRoot).getHost();
		return config().getStringValue(KEY_SERVER_ROOT + host, defRoot);
	}

	public String getUrlRoot() {
		return getServerRoot(URL_ROOT);
	}

	/** Root of the data files the info inis point at. */
	public String getDLUrlRoot() {
		return getServerRoot(DL_URL_ROOT);
	}

	public String getVersionApkNewIni() {
		return "/alterel_lite_cn/version_apk_new.ini";
	}

	public String getVersionDataIni() {
		return "/alterel_lite_cn/version_data2.ini";
	}

	public void submitUpdateTask(UpdateTask task) {
		submitUpdateTask(task, 0L);
	}

	public void submitUpdateTask(UpdateTask task, long delayMillis) {
		if (task == null) {
			return;
		}
		task.startup();
		executor().schedule(task, Math.max(0L, delayMillis), TimeUnit.MILLISECONDS);
	}

	private synchronized ScheduledExecutorService executor() {
		if (mExecutor == null) {
			mExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "UpdateTask");
					t.setDaemon(true);
					return t;
				}
			});
		}
		return mExecutor;
	}

	/** The directory files/update with name in it; the directory itself for a null name. */
	public String getUpdateDataPath(String name) {
		File dir = new File(context().getFilesDir(), "update");
		dir.mkdirs();
		return name == null ? dir.getAbsolutePath() : new File(dir, name).getAbsolutePath();
	}

	/** With a trailing separator; the files directory unless the databases went to the SD card. */
	public synchronized String getDataDir() {
		if (mDataDir == null) {
			mDataDir = FileUtils.addSlash(context().getFilesDir().getAbsolutePath());
		}
		return mDataDir;
	}

	public synchronized void setDataDir(String dir) {
		mDataDir = Miscellaneous.isEmpty(dir) ? null : FileUtils.addSlash(dir);
	}

	public synchronized void putItem(String id, Item item) {
		if (id != null && item != null) {
			mItems.put(id, item);
		}
	}

	private synchronized Item getItem(String id) {
		return id == null ? null : mItems.get(id);
	}

	public boolean hasItem(String id) {
		return getItem(id) != null;
	}

	public String getItemPath(String id) {
		Item item = getItem(id);
		return item == null ? null : getDataDir() + item.dataPath;
	}

	public String getItemDescription(String id) {
		Item item = getItem(id);
		return item == null ? null : item.description;
	}

	public int getItemFileType(String id) {
		Item item = getItem(id);
		return item == null ? FileUtils.TYPE_UNKNOWN : item.fileType;
	}

	/**
	 * Binary and database files carry their version. For other files it is the newer of the one
	 * stored by a data update (by id) and the one stored when the asset was installed (by path).
	 */
	public String getItemVersion(String id) {
		Item item = getItem(id);
		if (item == null) {
			return null;
		}
		String path = getItemPath(id);
		if (item.fileType == FileUtils.TYPE_BINARY || item.fileType == FileUtils.TYPE_SQLITE) {
			return FileUtils.getFileVersion(item.fileType, path);
		}
		String updated = config().getFileVersion(id);
		String installed = FileUtils.getFileVersion(FileUtils.TYPE_UNKNOWN, path);
		if (Miscellaneous.isEmpty(updated)) {
			return installed;
		}
		return VersionUtils.compare(updated, installed) >= 0 ? updated : installed;
	}

	/** Where a data file is downloaded before updateData works it in. */
	public String getDataDownPath(String id) {
		File dir = new File(getUpdateDataPath("download"));
		dir.mkdirs();
		return new File(dir, id).getAbsolutePath();
	}

	/**
	 * Makes the new file for item id from its download: unpacks it when compressed, applies it to
	 * a copy of the current file when it is a delta, and checks the MD5 or the version the result
	 * must have. On success pair names the new file and the file it replaces; the download is
	 * removed either way. Returns UpdateTask's error codes.
	 */
	public int updateData(String id, UpdateIni.Item item, UpdateData.PathPair pair) {
		Item local = getItem(id);
		if (local == null || item == null || pair == null) {
			return UpdateTask.ERROR_UPDATE_ID_NOT_MATCH;
		}
		if (Miscellaneous.isEmpty(item.version)) {
			return UpdateTask.ERROR_UPDATE_VER_EMPTY;
		}
		String down = getDataDownPath(id);
		if (!new File(down).isFile()) {
			return UpdateTask.ERROR_ZIP_FILE_NOT_FOUND;
		}
		String target = getItemPath(id);
		String tmp = target + SUFFIX_TMP;
		new File(tmp).delete();
		new File(tmp + "-journal").delete();
		String payload = down;
		String unpacked = down + ".unzip";
		try {
			if (item.compressed) {
				int ret = FileUtils.unzipData(down, unpacked, item.delta == 1 ? null : item.md5Target);
				if (ret != 0) {
					return ret;
				}
				payload = unpacked;
			}
			if (item.delta == 1) {
				if (!new File(target).isFile()) {
					return UpdateTask.ERROR_FILE_PATCH;
				}
				if (local.fileType == FileUtils.TYPE_SQLITE) {
					if (!copy(target, tmp) || !FileUtils.patchSqlite(payload, tmp)) {
						return UpdateTask.ERROR_FILE_PATCH;
					}
				} else if (!FileUtils.patchBinary(target, payload, tmp, item.md5Target)) {
					return UpdateTask.ERROR_FILE_PATCH;
				}
			} else {
				if (!FileUtils.replaceFile(payload, tmp)) {
					return UpdateTask.ERROR_FILE_SYSTEM;
				}
				if (!item.compressed && !Miscellaneous.isEmpty(item.md5Target)
						&& !item.md5Target.equalsIgnoreCase(md5(tmp))) {
					return UpdateTask.ERROR_MD5_MISMATCH;
				}
			}
			if ((local.fileType == FileUtils.TYPE_SQLITE || local.fileType == FileUtils.TYPE_BINARY)
					&& VersionUtils.compare(FileUtils.getFileVersion(local.fileType, tmp), item.version) != 0) {
				return UpdateTask.ERROR_UPDATE_VER_NOT_MATCH;
			}
			pair.msSrcPathString = tmp;
			pair.msDesPathString = target;
			return UpdateTask.ERROR_SUCCESS;
		} finally {
			new File(down).delete();
			new File(unpacked).delete();
			if (pair.msSrcPathString == null) {
				new File(tmp).delete();
			}
		}
	}

	/** Removes what an interrupted copy or update of the database at path leaves behind. */
	public static void deleteTmpDatabaseFile(String path) {
		if (path == null) {
			return;
		}
		new File(path + SUFFIX_TMP).delete();
		new File(path + SUFFIX_TMP + "-journal").delete();
		new File(path + "-journal").delete();
	}

	public boolean hasEnoughDiskForData(int size) {
		File dir = new File(getDataDir());
		dir.mkdirs();
		return dir.getUsableSpace() >= size;
	}

	public boolean hasEnoughDiskForApk(int size) {
		File dir = new File(getApkDownPath()).getParentFile();
		return dir != null && dir.getUsableSpace() >= size;
	}

	public String getApkDownPath() {
		return DownloadApkAgent.getApkFileApth();
	}

	public boolean initApkDownDir() {
		File dir = new File(getApkDownPath()).getParentFile();
		if (dir == null) {
			return false;
		}
		dir.mkdirs();
		return dir.isDirectory();
	}

	/** True when the package of that version was downloaded before and is still intact. */
	public boolean checkApkExisted(String version) {
		File apk = new File(getApkDownPath());
		if (Miscellaneous.isEmpty(version) || !apk.isFile()
				|| !version.equals(config().getStringValue(KEY_APK_VERSION, null))) {
			return false;
		}
		String md5 = md5(apk.getPath());
		return md5 != null && md5.equalsIgnoreCase(config().getStringValue(KEY_APK_MD5, null));
	}

	/** Accepts the downloaded package (its MD5 must be item's target MD5 when one is given). */
	public boolean updateApk(UpdateIni.Item item) {
		String md5 = md5(getApkDownPath());
		if (md5 == null || (item != null && !Miscellaneous.isEmpty(item.md5Target) && !item.md5Target.equalsIgnoreCase(md5))) {
			return false;
		}
		config().setStringValue(KEY_APK_VERSION, item == null ? null : item.version);
		config().setStringValue(KEY_APK_MD5, md5);
		return true;
	}

	/** Opens the package installer on the downloaded package. */
	public void installApk(String path) {
		if (path == null || !new File(path).isFile()) {
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context().startActivity(intent);
		} catch (Exception e) {
			UpdateLog.getLogInstance().logapk("install failed: " + e);
		}
	}

	/** The server marked this APK update as one that must be taken. */
	public void setForceUpdate() {
		config().setBooleanValue(KEY_FORCE_APK, true);
	}

	public boolean isPreferFullUpdate() {
		return config().getBooleanValue(KEY_PREFER_FULL, false);
	}

	public void setPreferFullUpdate(boolean full) {
		config().setBooleanValue(KEY_PREFER_FULL, full);
	}

	/** The bspatch binary for binary deltas, or null when the device has none. */
	public String getBSPatchPath() {
		File f = new File(context().getFilesDir(), "bspatch");
		return f.isFile() ? f.getAbsolutePath() : null;
	}

	private static boolean copy(String src, String dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	private static String md5(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
			return Miscellaneous.encodeHex(md.digest());
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
