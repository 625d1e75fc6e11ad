package com.alterel.settings;

import android.text.TextUtils;

/**
 * A language with an optional country, as chosen in the settings or taken from the phone.
 */
public class LanguageCountry {
	public static final String LANGUAGE_OPTION_EN = "en";

	private final String mLanguage;
	private final String mCountry;

	public LanguageCountry(String language, String country) {
		mLanguage = language == null ? "" : language;
		mCountry = country == null ? "" : country;
	}

	public String getLanguage() {
		return mLanguage;
	}

	public String getCountry() {
		return mCountry;
	}

	/** "zh-CN" for a language with a country, else the language alone. */
	public String getLanguageWithCountry() {
		return TextUtils.isEmpty(mCountry) ? mLanguage : mLanguage + "-" + mCountry;
	}

	/** "zh_CN" for a language with a country, else the language alone. */
	public String getLanguageWithCountryUnderline() {
		return TextUtils.isEmpty(mCountry) ? mLanguage : mLanguage + "_" + mCountry;
	}
}
