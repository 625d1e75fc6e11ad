package com.alterel.common;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.ixvatra.security.MoSecurityApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Paths of the mounted storage volumes, the primary one first as the system lists it. Without a
 * volume list, the primary external storage alone when it is mounted.
 */
public class StorageList {

	public List<String> getMountedVolumePaths() {
		List<String> list = new ArrayList<String>();
		boolean listed = false;
		Context ctx = MoSecurityApplication.getInstance();
		if (ctx != null && Build.VERSION.SDK_INT >= 24) {
			try {
				StorageManager sm = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
				for (StorageVolume v : sm.getStorageVolumes()) {
					listed = true;
					File dir = Build.VERSION.SDK_INT >= 30 ? v.getDirectory()
							: (File) StorageVolume.class.getMethod("getPathFile").invoke(v);
					if (dir != null && Environment.MEDIA_MOUNTED.equals(v.getState())
							&& !list.contains(dir.getAbsolutePath())) {
						list.add(dir.getAbsolutePath());
					}
				}
			} catch (Exception ignored) {
			}
		}
		if (!listed && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			list.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		return list;
	}

	/** The mounted volumes without USB drives (a path naming "usb"). */
	public List<String> getMountedSdCardVolumePaths() {
		List<String> list = getMountedVolumePaths();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).toLowerCase(Locale.US).contains("usb")) {
				list.remove(i);
			}
		}
		return list;
	}
}
