package com.alterel.util;

import android.content.SharedPreferences;

public class SharePreferenceUtil {
	/** Writes the edits in the background; the values are visible to readers at once. */
	public static void applyToEditor(SharedPreferences.Editor editor) {
		if (editor != null) {
			editor.apply();
		}
	}
}
