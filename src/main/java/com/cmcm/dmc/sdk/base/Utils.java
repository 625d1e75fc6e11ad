/*
 * Device and app lookups, plus closing a stream without throwing.
 */
package com.cmcm.dmc.sdk.base;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.Closeable;

public class Utils {

	public static String getAndroidID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static int getAppVersionCode(Context context) throws Exception {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	/** {mcc, mnc} of the network operator; null when there is none. */
	public static String[] getMccMnc(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String op = tm == null ? null : tm.getNetworkOperator();
		// The operator code is three mcc digits then the mnc, so "310260" gives {"310", "260"};
		// fewer than four characters cannot hold both, so the result is null.
		if (op == null || op.length() < 4) {
			return null;
		}
		return new String[] { op.substring(0, 3), op.substring(3) };
	}

	public static String getBranch() {
		return Build.BRAND;
	}

	public static void closeIgnoringException(Closeable c) {
		if (c != null) {
			try {
				// Close errors are swallowed so the call can sit in a finally block without
				// masking the first failure.
				c.close();
			} catch (Exception e) {
			}
		}
	}
}
