package com.alterel.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Whether the primary external storage is only an emulated view of the data partition, so that
 * its space is the phone's space and must not be counted twice. Worked out once, when the class
 * is loaded.
 */
public class EmulateSdCardUtils {
	public static boolean s_bSdcardDataSame = isSdcardDataSame();

	private static boolean isSdcardDataSame() {
		try {
			if (Environment.isExternalStorageEmulated()) {
				return true;
			}
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();
			if (sd == null || data == null || !sd.exists() || !data.exists()) {
				return false;
			}
			StatFs sdFs = new StatFs(sd.getPath());
			StatFs dataFs = new StatFs(data.getPath());
			long total = sdFs.getTotalBytes();
			return total > 0 && total == dataFs.getTotalBytes()
					&& sdFs.getAvailableBytes() == dataFs.getAvailableBytes();
		} catch (Exception e) {
			return false;
		}
	}
}
