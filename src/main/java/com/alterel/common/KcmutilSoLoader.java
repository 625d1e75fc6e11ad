package com.alterel.common;

import android.content.Context;

import com.ixvatra.security.MoSecurityApplication;

import java.io.File;

/**
 * Loads the native helper library "kcmutil" whose methods com.alterel.util.Process,
 * NativeScanBridge and NativeSizeNode declare. Where the library is not there, doLoad says false
 * and the callers take their Java path. A failed attempt is not repeated in the process, except
 * that each call with canDelByUser also looks for a copy in the app's files folder (one the
 * user's cleaning may remove and an update may put back).
 */
public class KcmutilSoLoader {
	private static final String LIB_NAME = "kcmutil";

	private static boolean sLoaded = false;
	private static boolean sTried = false;

	public static synchronized boolean doLoad(boolean canDelByUser) {
		if (sLoaded) {
			return true;
		}
		if (!sTried) {
			sTried = true;
			try {
				System.loadLibrary(LIB_NAME);
				sLoaded = true;
				return true;
			} catch (Throwable e) {
				// not packaged for this device: the callers fall back to Java
			}
		}
		if (canDelByUser) {
			Context ctx = MoSecurityApplication.getInstance();
			File copy = ctx == null ? null : new File(ctx.getFilesDir(), System.mapLibraryName(LIB_NAME));
			if (copy != null && copy.isFile()) {
				try {
					System.load(copy.getAbsolutePath());
					sLoaded = true;
				} catch (Throwable e) {
					// a broken or foreign copy
				}
			}
		}
		return sLoaded;
	}
}
