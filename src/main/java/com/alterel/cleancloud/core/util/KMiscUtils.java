package com.alterel.cleancloud.core.util;

import java.util.Locale;

/**
 * Misc helpers of the clean cloud.
 */
public class KMiscUtils {

	/**
	 * The language code the cloud data uses: "cn" for simplified and "tw" for traditional Chinese,
	 * otherwise the lower-case language part, e.g. "de_AT" gives "de".
	 */
	public static String toSupportedLanguage(String language) {
		if (language == null) {
			return "en";
		}
		String lang = language.trim().toLowerCase(Locale.US).replace('-', '_');
		if (lang.equals("cn") || lang.equals("zh") || lang.startsWith("zh_cn") || lang.startsWith("zh_sg")) {
			return "cn";
		}
		if (lang.equals("tw") || lang.startsWith("zh_")) {
			return "tw";
		}
		int sep = lang.indexOf('_');
		lang = sep >= 0 ? lang.substring(0, sep) : lang;
		return lang.length() == 0 ? "en" : lang;
	}
}
