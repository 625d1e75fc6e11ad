package com.alterel.cleancloud.core;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.kinfoc.KInfocCommon;
import com.ixvatra.security.Env;

/**
 * Device and host details the clean cloud queries carry.
 */
public class KCleanCloudMiscHelper {

	public static String GetUuid() {
		return KInfocCommon.getUUID(AppGlobalData.getApplicationContext());
	}

	/** The host's version code, as text. */
	public static String getCurrentVersion() {
		return String.valueOf(Env.getRealVersionCode());
	}

	/** The SIM's mobile country code, 0 when there is none. */
	public static int getMCC(Context context) {
		String mcc = KInfocCommon.getMCC(context);
		if (TextUtils.isEmpty(mcc)) {
			return 0;
		}
		try {
			return Integer.parseInt(mcc.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
