/*
 * Formats temperatures and converts Celsius to Fahrenheit when the device's MCC appears in a fixed
 * list. The MCC is read again on every call.
 */
package com.alterel.util;

import com.alterel.kinfoc.KInfocCommon;
import com.ixvatra.security.MoSecurityApplication;

public class WeatherUtils {

    // 温度相关
	public static String getTemperatureString(int temperatureC, boolean hasC) {
		if (hasC) {
			// Both branches pass through the conversion; hasC only decides whether the unit letter
			// is appended after the degree sign.
			return changeTemperatureCToF(temperatureC)+ getCurrentTempSign();
		} else {
			return changeTemperatureCToF(temperatureC) + "°";
		}
	}

	public static int changeTemperatureCToF(int temperatureC) {
		if (iTempF()) {
			// The int cast truncates toward zero. Example: 25 gives 77, and -3 gives 26.6, which
			// becomes 26.
			return (int) ((double) temperatureC * 1.8 + 32);
		}
		return temperatureC;
	}

	public static boolean iTempF() {
		boolean bTempF = false;
		String mcc = KInfocCommon.getMCC(MoSecurityApplication.getInstance());
		if (mcc != null && mcc.length() > 0) {
			String sTempF = "310,311,312,313,314,315,316,364,702,346,234,235,330,535,552";
			// The match is a substring test against the comma-joined list.
			if (sTempF.contains(mcc)) {// 310-316
										// 美國；702 貝利斯；364 巴哈馬；
										// 346 开曼群岛；234-235 英國；330
										// 波多黎各；535 關島；552
										// 帕劳
				bTempF = true;
			}
		}

		if (bTempF) {
			return true;
		}
		return false;
	}
	
	public static String getCurrentTempSign() {
		if (iTempF()) {
			return "°F";
		}
		return "°C";
	}
}
