/*
 * Decides whether the device can use the accessibility-based acceleration. isDeviceSupported
 * rejects SDK levels below 16, MIUI or EMUI builds, the DeviceUtils model checks, and Samsung
 * keyboard setups matched by hasSamsungInputBugNew. That matcher tests four hard-coded limits in
 * turn: language, model, default input method with its version, and SDK level. It returns true
 * only when all four match, stopping at the first miss.
 */
package com.alterel.acc.client;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.alterel.acc.utils.DeviceUtils;
import com.ixvatra.security.MoSecurityApplication;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccClientUtils {

    public static boolean isDeviceSupported() {
        boolean isSupport = false;
        // The do/while(false) block lets each rejecting check break out with isSupport still
        // false; true is reached only after every check passes.
        do {
            if (Build.VERSION.SDK_INT < 16)
                break;

            if (isMIUIAll())
                break;

            if (DeviceUtils.isEMUI())
                break;


            if (DeviceUtils.isGioneeE6())
                break;

            if (DeviceUtils.isViVoY11())
                break;
            // 三星输入法的屏蔽
            if (isSamsungNotSupported())
                break;

            isSupport = true;
        } while (false);

        return isSupport;
    }

    private static boolean isSamsungNotSupported() {
        boolean bNotSupport = false;
        do {
            bNotSupport = hasSamsungInputBugNew();
        } while (false);
        return bNotSupport;
    }


    private static boolean isMIUIAll() {
        boolean isMIUI = false;
        do {
            // Build strings catch known MIUI names directly; DeviceUtils.isMiui is consulted only
            // when none of them match.
            if (Build.MANUFACTURER.contains("MIUI")
                    || Build.ID.contains("MIUI")
                    || Build.MODEL.contains("MIUI")
                    || Build.MODEL.contains("MI 3")
                    || Build.MODEL.contains("MI 2S")
                    || Build.MODEL.startsWith("MI-ONE")) {
                isMIUI = true;
                break;
            }
            isMIUI = DeviceUtils.isMiui();
        } while (false);

        return isMIUI;
    }


	private static boolean hasSamsungInputBugNew() {
		boolean sdkMatch = false;
		Context context = MoSecurityApplication.getInstance().getApplicationContext();
        /** sdk_int: 系统SDK版本 */
        String limit_sdk_int = "14,15,16,17,18,19,20,21,22";
        /** model: 机型 */
        String limit_model = "I930,I950,I919,SM-G900,SM-G800,N900,N710";
        /** language: 语言*/
        String limit_language = "ru,el,ar";
        /** inputmethod 输入法：输入法名字-输入法版本匹配 */
        String limit_method = "{\"com.sec.android.inputmethod/.SamsungKeypad\":[]}";

        // Yields the default keyboard as a component string such as
        // "com.sec.android.inputmethod/.SamsungKeypad", or null when unset, which makes the method
        // match fail.
        String currInputMethod = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		boolean matchLanguage = false;
		if(!TextUtils.isEmpty(limit_language)) {
			String[] mlanguage = limit_language.split(",");
			for(String language2 : mlanguage) {
				// Case-insensitive exact match: a locale language of "ru" passes, while "en"
				// returns false at once.
				if(language.equalsIgnoreCase(language2)) {
					matchLanguage = true;
					break;
				}
			}
		}
		if(!matchLanguage) {
			return sdkMatch;
		}

		boolean matchSdk = false;
        if (!TextUtils.isEmpty(limit_model)) {

            // Otherwise each listed model is a case-insensitive substring test, so a Build.MODEL
            // of "SM-G900F" matches "SM-G900".
            if (limit_model.trim().equalsIgnoreCase("all")) {
                matchSdk = true;
            } else {
                String[] models = limit_model.split(",");
                for (String model : models) {
                	if(Build.MODEL.toLowerCase().contains(model.toLowerCase())) {
						matchSdk = true;
						break;
					}
                }
            }
        }

        if(!matchSdk) {
        	return sdkMatch;
        }
        
		boolean matchMethod = false;
        if (!TextUtils.isEmpty(currInputMethod)) {
        	String version = "";
        	// The package part before "/" is looked up for its versionName; an unknown package
        	// leaves the version empty.
        	String[] array = currInputMethod.split("/");
        	if(array.length>0) {
        		String packname = array[0];
        		try {
        			version = context.getPackageManager().
        					getPackageInfo(packname, 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
				}
        	}
			try {
				JSONObject jsonObject = new JSONObject(limit_method);
				Iterator<String> iterator = jsonObject.keys(); 
				while (iterator.hasNext()) { 
					String method = iterator.next();
					JSONArray jsonArray = jsonObject.getJSONArray(method);
					// A key must equal the whole component string. An empty version array matches
					// any version; otherwise the installed version must contain one of the listed
					// strings.
					if(method.equals(currInputMethod)) {
						if(jsonArray.length()==0) {
							matchMethod = true;
							break;
						}
						for (int i=0;i<jsonArray.length();i++) {
							String v = jsonArray.getString(i);
							if(version.contains(v)){
								matchMethod = true;
								break; 
							}
						}
						if(matchMethod) {
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        
        if (!matchMethod) {
        	return sdkMatch;
		}
        
		if (!TextUtils.isEmpty(limit_sdk_int)) {
			String[] sdks = limit_sdk_int.split(",");
			for (String sdk : sdks) {
				try {
					int sdk_int = Integer.parseInt(sdk);
					// Needs exact equality with one listed level: SDK 19 matches, 23 does not.
					// Entries that are not integers are skipped.
					if (Build.VERSION.SDK_INT == sdk_int) {
						sdkMatch = true;
						break;
					}
				} catch (NumberFormatException e) {
				}
			}
		}
        return sdkMatch;
    }
}
