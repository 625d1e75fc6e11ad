/*
 * Serves localized strings and drawables from a firstrelease resource set that ships in the app's
 * assets and gets copied into the files directory. One shared instance is built when the class
 * loads, and its constructor parses the release_text JSON into a key-to-string map. Every file
 * read goes through getFileStream, which prefers the copied file; otherwise it reads the asset and
 * posts makeReleaseResReady to a background thread so later reads find the copy.
 */
package com.alterel.firstrelease;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.alterel.common.Commons;
import com.alterel.util.BitmapUtil;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.MyCrashHandler;
import com.ixvatra.security.update.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocaleManagerImpl extends LocaleManager {

	private static final String BASE_DIR = "firstrelease";
	private static final String RELEASE_TEXT = "release_text";
	public static final String RELEASE_PIC = "release_pic";
	public static final String CROMAX_TITLE = "cromax_title";
	public static final String MAIN_ACTIVITY_LOGO = "main_activity_logo";
	
	/**
	 * Created eagerly from the application instance, so the text map is loaded the first time this
	 * class is touched.
	 */
	private static LocaleManager mLocaleManager = new LocaleManagerImpl(MoSecurityApplication.getInstance());
	public static LocaleManager get() {
		return mLocaleManager;
	}
	
	private HashMap<String, String> mLocaleMap = new HashMap<String, String>();
	private boolean mStartRelease = false;
	
	public LocaleManagerImpl(Context context) {
		super(context);
		initStrMap();
	}
	
	/**
	 * When release_pic or release_text is found among the assets, every entry listed under
	 * firstrelease is copied, not only those two, into a firstrelease folder in the files
	 * directory under the same name. An IO error while listing leaves files null, so nothing is
	 * copied.
	 */
	private void checkFirstRelease() {
		boolean hasPic = FileUtils.checkAssetsDir("", BASE_DIR + "/" + RELEASE_PIC);
		if (hasPic || FileUtils.checkAssetsDir("", BASE_DIR + "/" + RELEASE_TEXT)) {
			String[] files = null;
			try {
				files = mContext.getAssets().list(BASE_DIR);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					String file = files[i];
					String filePath = FileUtils.addSlash(BASE_DIR) + file;
					File desDir = FileUtils.checkFilesDirAndCreate(BASE_DIR);
					if (desDir != null) {
						String desPath = FileUtils.addSlash(desDir.getAbsolutePath()) + file;
						FileUtils.copyAssetToFiles(filePath, desPath);
					}
				}
			}
		}
	}
	
	/**
	 * Same whole-folder copy as checkFirstRelease, but triggered by main_activity_logo; when both
	 * triggers exist the folder is copied twice.
	 */
	private void checkMainActivityLogo() {
		boolean hasLogo = FileUtils.checkAssetsDir("", BASE_DIR + "/" + MAIN_ACTIVITY_LOGO);
		if (hasLogo) {
			String[] files = null;
			try {
				files = mContext.getAssets().list(BASE_DIR);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					String file = files[i];
					String filePath = FileUtils.addSlash(BASE_DIR) + file;
					File desDir = FileUtils.checkFilesDirAndCreate(BASE_DIR);
					if (desDir != null) {
						String desPath = FileUtils.addSlash(desDir.getAbsolutePath()) + file;
						FileUtils.copyAssetToFiles(filePath, desPath);
					}
				}
			}
		}
	}
	
	/**
	 * The flag is tested and set under the lock, so a caller arriving while a pass is running
	 * returns at once instead of copying alongside it.
	 */
	public void makeReleaseResReady() {
		synchronized (this) {
			if (mStartRelease) {
				return;
			}
			mStartRelease = true;
		}
		checkFirstRelease();
		checkMainActivityLogo();
		mStartRelease = false;
	}
	
	/**
	 * Resolves the path under firstrelease, preferring the files-directory copy over the asset;
	 * returns null if the copied file can't be opened.
	 */
	@Override
	InputStream getFileStream(String filePath) {
		filePath = FileUtils.addSlash(BASE_DIR) + filePath;
		InputStream stm = null;
		File file = FileUtils.checkFilesFile(filePath);
		if (file != null) {
			Log.d("show", String.format("read %s from files dir", filePath));
			
			try {
				stm = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			Log.d("show", String.format("read %s from assets", filePath));
			/*** 
			 * 如果文件没有导入，可异步导出下次再用
			 */
			BackgroundThread.post(new Runnable() {
				@Override
				public void run() {
					makeReleaseResReady();
				}
			});
			stm = FileUtils.checkAssetsFile(filePath);
		}
		
		return stm;
	}
	
	@Override
	void initStrMap() {
		// The first call comes from the constructor, so when no copy exists yet this read falls
		// back to assets and schedules the copy.
		InputStream stm = getFileStream(RELEASE_TEXT);
		String textStr = FileUtils.getStringFromStream(stm);
		if (!TextUtils.isEmpty(textStr)) {
			try {
				JSONObject obj = new JSONObject(textStr);
				Iterator<?> keys = obj.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					// Keys are expected in the form name-locale, matching getString; optString
					// stores non-string values as their text.
					String val = obj.optString(key);
					mLocaleMap.put(key, val);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	String getLocaleName() {
		Locale locale = mContext.getResources().getConfiguration().locale;
		return locale.toString();
	}
	
	@Override
	public String getString(String key) {
		// Example: key cromax_title under locale zh_CN looks up cromax_title-zh_CN, then
		// cromax_title-en, and returns null if neither is in the map.
		String name = key + "-" + getLocaleName();
		String value = mLocaleMap.get(name);
		if (value == null) {
			name = key + "-en";
			value = mLocaleMap.get(name);
		}
		return value;
	}
	
	@Override
	public Drawable getDrawable(String key) {
		Drawable drawable = null;
		try {
			InputStream stm = getFileStream(key);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Tells the decoder that the image was drawn for xhdpi (320 dpi).
			options.inDensity = DisplayMetrics.DENSITY_XHIGH;
			drawable = BitmapUtil.createBitmapFromPath(stm, options);
		} catch (Exception ex) {
			// On failure the exception is sent to the crash handler with the resources or display
			// metrics attached, and null is returned.
			Resources res = MoSecurityApplication.getInstance().getResources();
			if (res == null) {
				MyCrashHandler.getInstance().throwOne(Commons.getNewException(ex, " res == " + res), false);
			} else {
				MyCrashHandler.getInstance().throwOne(Commons.getNewException(ex, " res.getDisplayMetrics() == " + res.getDisplayMetrics()), false);
			}
		}
		return drawable;
	}

}
