/*
 * Reads and writes launch flags and a shortcut-created list in the application's "misc" shared
 * preferences. getInstance returns the single static instance. Each call to it also runs the
 * native library loader and stores the result.
 */
package com.alterel.service;

import android.content.SharedPreferences;

import com.alterel.common.KcmutilSoLoader;
import com.alterel.util.SharePreferenceUtil;
import com.ixvatra.security.MoSecurityApplication;

public class LocalStorage {
    static final String TAG_SHORTCUT_CREATED_LIST  = "ShortcutCreatedList";

    private static LocalStorage sInstance = new LocalStorage();
    private static boolean sLoadedSo = false;
    
    public static LocalStorage getInstance() {
        // The loader runs on every call, not only the first, and each result overwrites sLoadedSo.
        sLoadedSo = KcmutilSoLoader.doLoad(false);
        return sInstance;
    }

    public boolean isFirstClean () {
        // The key is the string ":1"; it reads true until setFirstClean stores false.
        return MoSecurityApplication.getInstance().getSharedPreferences("misc", 0).getBoolean(":"+1, true);
    }

    public boolean setFirstClean (boolean fst) {
        // commit writes at once and returns whether it succeeded, whereas setLaunched and
        // setShortCreatedList go through applyToEditor.
        return MoSecurityApplication.getInstance().getSharedPreferences("misc", 0).edit().putBoolean(":"+1, fst).commit();
    }

    public boolean isFirstLaunch() {
        // Stays true until setLaunched stores false under "new".
        return MoSecurityApplication.getInstance().getSharedPreferences("misc", 0).getBoolean("new", true);
    }

    public void setLaunched() {
        final SharedPreferences sp = MoSecurityApplication.getInstance().getSharedPreferences("misc", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("new", false);
        SharePreferenceUtil.applyToEditor(editor);
    }
    
    /**
     * 获取快捷方式添加列表(String)。 
     */
    public String getShortcutCreatedList(){
    	// Returns an empty string when no list has been stored.
    	return MoSecurityApplication.getInstance().getSharedPreferences("misc", 0).getString(TAG_SHORTCUT_CREATED_LIST, "");
    }
    
    /**
     * 设置快捷方式添加列表(String)。 
     */
    public void setShortCreatedList(String shortcutCreatedList) {
		final SharedPreferences sp = MoSecurityApplication.getInstance().getSharedPreferences("misc", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(TAG_SHORTCUT_CREATED_LIST, shortcutCreatedList);
		SharePreferenceUtil.applyToEditor(editor);
    }

}
