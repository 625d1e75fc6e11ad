/*
 * Decides, for each notification type, whether a notification is switched on and whether its text
 * should be replaced, and supplies its localized text. On first construction, switch strings from
 * the "notification" section of the ini reader are copied into ServiceConfigManager. Each switch
 * is a string in which character 0 is the open flag and character 1 is the change-text flag, and
 * only '1' means on. Positive answers are cached back into ServiceConfigManager. Texts are loaded
 * from an asset file under the notification folder the first time a type has no stored text for
 * the current language.
 */
package com.alterel.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.alterel.common.ConfigIniReader;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.settings.LanguageCountry;
import com.ixvatra.security.MoSecurityApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;

public class NotificationConfigUtils {
	
	public static final String TYPE_MEMORY_OVER_THRESHOLD = "memory_over_threshold";
	
	private static final String NOTI_FOLDER = "notification";
	/**
	 * Only the character '1' counts as on; any other character at a switch position means off.
	 */
	private static final char SWITCH_ON = '1';
	/**
	 * SWITCH_OPEN and SWITCH_CHANGE_TEXT are indexes into the switch string, so the value "10"
	 * means open but unchanged text.
	 */
	private static final int SWITCH_OPEN = 0;
	private static final int SWITCH_CHANGE_TEXT = 1;
	private static final String NOTI_SECTION = "notification";
	/**
	 * Prefixed to a type to form its switch key, e.g. type memory_over_threshold reads key
	 * notification_memory_over_threshold.
	 */
	private static final String NOTI_TYPE_PREFIX = "notification_";
	private static final String TEXT_CONFIG_PREFIX = "noti_text_config_";
	
	private static NotificationConfigUtils instance = null;
	private Context context = null;
	private ServiceConfigManager scm = null;
	
	/**
	 * Needs the application instance to exist, since its context is taken here before the ini copy
	 * runs.
	 */
	private NotificationConfigUtils() {
		context = MoSecurityApplication.getInstance().getApplicationContext();
		scm = ServiceConfigManager.getInstanse(context);
		initSwitchValue();
	}
	
	/**
	 * Synchronized so that concurrent first callers share one instance, and the ini copy runs once
	 * per instance.
	 */
	public synchronized static NotificationConfigUtils getInstance() {
		if (null == instance) {
			instance = new NotificationConfigUtils();
		}
		return instance;
	}
	
	private void initSwitchValue() {
		boolean isValid = scm.isNotificationConfigValid();
		// The copy runs only while the valid flag is unset; once it is set, later changes to the
		// ini section are not read again.
		if (!isValid) {
			// get all key from the config file
			Collection<String> allKey = ConfigIniReader.getInstance().getAllKey(NOTI_SECTION);
			
			if (null != allKey) {
				for (String key : allKey) {
					String value = ConfigIniReader.getInstance().getValue(NOTI_SECTION, key);
					
					if (!TextUtils.isEmpty(value)) {
						// Empty values are skipped, so any switch value already stored for that
						// key stays in place.
						scm.setNotificationSwitchValue(key, value);
					}
				}
				
				// Set only when the section returned keys; a null collection leaves the flag
				// unset, so the copy is tried again the next time the singleton is built.
				scm.setNotificationConfigValid(true);
			}
		}
	}
	
	public boolean isNotificationOpen(String type) {
		boolean isAlreadyOpen = scm.isNotificationOpen(type);
		
		// A false cached state is not final: the switch string is read again on each call until an
		// open state has been recorded.
		if (!isAlreadyOpen) {
			String key = NOTI_TYPE_PREFIX + type;
			
			// get the stored switch value, then remember the open state.
			String switchValue = scm.getNotificationSwitchValue(key);
			// A string such as "0" or "01" gives false and caches nothing.
			if (!TextUtils.isEmpty(switchValue) && (switchValue.length() > 0)) {
				if (switchValue.charAt(SWITCH_OPEN) == SWITCH_ON) {
					scm.setNotificationOpen(type, true);
					isAlreadyOpen = true;
				}
			}
		}
		
		return isAlreadyOpen;
	}
	
	public boolean isChangeText(String type) {
		boolean result = scm.isNotificationChangeText(type);
		
		if (!result) {
			String key = NOTI_TYPE_PREFIX + type;
			
			// get the stored switch value, then remember the change-text state.
			String switchValue = scm.getNotificationSwitchValue(key);
			// Needs at least two characters, so "1" alone gives open in isNotificationOpen but
			// false here.
			if (!TextUtils.isEmpty(switchValue) && (switchValue.length() > 1)) {
				if (switchValue.charAt(SWITCH_CHANGE_TEXT) == SWITCH_ON) {
					scm.setNotificationChangeText(type, true);
					result = true;
				}
			}
		}
		
		return result;
	}
	
	public String getTextByType(String type) {

	    LanguageCountry languageSelected = ServiceConfigManager
				.getInstanse(context).getLanguageSelected(context);
		String language = languageSelected.getLanguageWithCountry();
		// Texts are keyed by the selected language-with-country string, and the same key is used
		// for both lookups.
		String text = scm.getNotificationText(type, language);
		
		// When nothing is stored, the whole asset file for the type is parsed and every entry in
		// it is stored; the second lookup returns whatever that load produced, which may still be
		// empty.
		if (TextUtils.isEmpty(text)) {
			String filename = TEXT_CONFIG_PREFIX + type;
			initTextInFile(filename, type);
		}
		
		return scm.getNotificationText(type, language);
	}
	
	private void initTextInFile(String filename, String type) {
		AssetManager am = context.getAssets();
		boolean hasLang = false;
		
		try {
			String[] langs = am.list(NOTI_FOLDER);
			if (0 == langs.length) {
				return;
			}
			
			for (String lang : langs) {
				// Checks that the asset is listed before opening it, so a missing file returns
				// quietly instead of throwing.
				if (lang.equals(filename)) {
					hasLang = true;
					break;
				}
			}
			
			if (!hasLang) {
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		InputStream is = null;
		BufferedReader reader = null;
		
		try {
			is = am.open(NOTI_FOLDER + File.separator + filename);
			reader = new BufferedReader(new InputStreamReader(is));
			
			String line = null;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (!TextUtils.isEmpty(line) && line.contains("=")) {
					// Lines have the form key=content; splitting on every '=' means
					// "x_en=Hello=World" stores only "Hello".
					String[] splits = line.split("=");
					
					if (splits.length > 1) {
						String lang = splits[0].trim();

						// corresponding the settings page content language with configuration file.
						String[] langs = lang.split("_");
						if (langs.length > 1) {
							lang = langs[langs.length-1];
						} else {
							lang = null;
						}
						
						String content = splits[1].trim();
                        scm.setNotificationText(type, lang, content);
					}
				}
			}
		} catch (IOException ie) {
			ie.printStackTrace();
		} finally {
			try {
				if (null != reader) {
					reader.close();
				}
				if (null != is) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
