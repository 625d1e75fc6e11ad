/*
 * Answers stateless questions about the device: the SIM operator's country code, a ROM version
 * read from a system property, and Build fields matched against fixed vendor and model strings.
 * Each vendor check tests its fields in turn, returns true on the first match and false when none
 * match.
 */
package com.alterel.acc.utils;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceUtils {

	private static final String MCC_CN = "460";

	public static String getMCC(Context context) {

		String mcc = null;

		if (context != null) {

			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// MCC+MNC of the SIM operator; the first three digits are the MCC
			String mcc_mnc = tm.getSimOperator();
			// A null context, or an operator string that is null or shorter than three characters,
			// leaves the result null; e.g. "12345" yields "123".
			if (mcc_mnc != null && mcc_mnc.length() >= 3) {
				mcc = new StringBuilder().append(mcc_mnc, 0, 3).toString();
			}

		}

		return mcc;

	}

	public static boolean isCnMcc(final Context context) {
		String mcc = null;
		mcc = getMCC(context);
		// True only when the MCC exactly equals MCC_CN; a null context or unusable operator string
		// gives false.
		if (mcc != null && mcc.equals(MCC_CN)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isEMUI() {
		String emui = "unkonw";
		emui = SystemProperties.get("ro.build.version.emui", "unkonw");
		if (null != emui) {
			// The value must be a prefix word matched without regard to case, an underscore, then
			// a dotted version. Any other shape returns false, including the "unkonw" default used
			// when the property is unset.
			String[] emotion = emui.split("_");
			if (emotion.length <= 1
					|| !emotion[0].equalsIgnoreCase("EmotionUI")) {
				return false;
			}
			String nemui = null;
			nemui = emotion[1];
			// Compares the version with 2.3 one component at a time, over the shorter of the two
			// lengths. The first differing component decides, and a non-numeric one returns false.
			// For example, 3.0 gives true and 2.2 false, while 2.3.1 and plain 2 give true because
			// equal shared components count as a match.
			String[] nemuis = nemui.split("\\.");
			String[] aemuis = "2.3".split("\\.");
			int length = nemuis.length > aemuis.length ? aemuis.length
					: nemuis.length;
			for (int i = 0; i < length; i++) {
				int nVer;
				int aVer;
				try {
					nVer = Integer.valueOf(nemuis[i]);
					aVer = Integer.valueOf(aemuis[i]);
				} catch (NumberFormatException e) {
					return false;
				}
				if (nVer == aVer) {
					continue;
				} else {
					return nVer > aVer;
				}
			}
		} else {
			return false;
		}
		return true;
	}

	public static boolean isMiui() {
		String prop = null;
		try {
			prop = Build.DISPLAY;
		} catch (NoSuchFieldError e) {
			e.printStackTrace();
		}
		// DISPLAY is upper-cased before matching, MANUFACTURER is compared without regard to case,
		// and MODEL, DEVICE and PRODUCT are matched case-sensitively.
		if (prop != null && prop.toUpperCase().contains("MIUI")) {
			return true;
		}

		prop = Build.MODEL;
		if ((prop != null) && prop.contains("MI-ONE")) {
			return true;
		}
		try {
			prop = Build.DEVICE;
			if ((prop != null) && prop.contains("mione")) {
				return true;
			}
		} catch (NoSuchFieldError e) {

		}

		prop = Build.MANUFACTURER;
		if (prop != null && prop.equalsIgnoreCase("Xiaomi")) {
			return true;
		}

		prop = Build.PRODUCT;
		if (null != prop && prop.contains("mione")) {
			return true;
		}

		return false;
	}

	public static boolean isViVoY11() {
		String prop = Build.DISPLAY;
		if (prop != null
				&& prop.toUpperCase().contains("ALPS.JB3.TDD.MP.V2".toUpperCase())) {
			return true;
		}
		prop = Build.DEVICE;
		if (prop != null && prop.contains("bbk72_t_jb3")) {
			return true;
		}

		prop = Build.MODEL;
		if ((prop != null) && prop.contains("vivo Y11")) {
			return true;
		}
		prop = Build.MANUFACTURER;
		if (null != prop && prop.equalsIgnoreCase("BBK")) {
			return true;
		}
		prop = Build.PRODUCT;
		if (prop != null && prop.contains("bbk72_t_jb3")) {
			return true;
		}
		return false;
	}

	public static boolean isGioneeE6() {
		String prop = Build.DISPLAY;
		if (prop != null
				&& prop.toUpperCase().contains("amigo2.2.5".toUpperCase())) {
			return true;
		}

		prop = Build.DEVICE;
		if (prop != null && prop.contains("GiONEE")) {
			return true;
		}

		prop = Build.BRAND;
		if (null != prop && prop.equalsIgnoreCase("GIONEE")) {
			return true;
		}
		prop = Build.MANUFACTURER;
		if (null != prop && prop.equalsIgnoreCase("GiONEE")) {
			return true;
		}
		prop = Build.PRODUCT;
		if (prop != null && prop.contains("GiONEE")) {
			return true;
		}
		return false;
	}

	/**
	 * Returns "unknown" when the property is unset, and an empty string if SystemProperties.get
	 * throws.
	 */
	public static String GetPhoneBrand() {
		String brand = "";
		try {
			brand = SystemProperties.get("ro.product.brand", "unknown");
		} catch (Exception e) {

		}
		return brand;
	}

	public static String GetPhoneModel() {
		String model = "";
		try {
			model = SystemProperties.get("ro.product.model", "unknown");
		} catch (Exception e) {
		}
		return model;
	}

	public static boolean isHTCModel() {
		String phoneBrand = GetPhoneBrand();
		// Case-insensitive substring test, so both the "unknown" fallback and an empty brand give
		// false.
		if (!TextUtils.isEmpty(phoneBrand)
				&& phoneBrand.toLowerCase().contains("htc")) {
			return true;
		}

		return false;
	}
}
