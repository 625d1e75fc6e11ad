package com.alterel.kinfoc;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class KInfocCommon {

	/** Mobile country code: the first 3 digits of the network operator, "" when unknown. */
	public static String getMCC(Context context) {
		String op = getNetworkOperator(context);
		return op.length() >= 3 ? op.substring(0, 3) : "";
	}

	/** Mobile network code: what follows the MCC in the network operator, "" when unknown. */
	public static String getMNC(Context context) {
		String op = getNetworkOperator(context);
		return op.length() > 3 ? op.substring(3) : "";
	}

	private static String getNetworkOperator(Context context) {
		String op = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				op = tm.getNetworkOperator();
			}
		} catch (Exception ignored) {
		}
		return op == null ? "" : op.trim();
	}

	/** The device's Android ID, "" when there is none. */
	public static String getUUID(Context context) {
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception ignored) {
		}
		return id == null ? "" : id;
	}

	/** versionCode of the context's package (where cls runs), 0 when it can't be read. */
	public static int getVersionCode(Context context, Class<?> cls) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
