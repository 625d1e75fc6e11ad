/*
 * Collects keyboard package names once, in the constructor, and answers later lookups from that
 * set, so keyboards enabled or switched afterwards are not seen until a new filter is built.
 */
package com.alterel.func.process;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Input method (keyboard) package filter, the sibling of ProcessScanFilter.LauncherProcFilter.
 */
public class InputProcFilter {
    private Set<String> mInputers = new HashSet<String>();

    /**
     * @param bOnlyMatchDefInputer match only the keyboard in use, else every enabled one
     */
    public InputProcFilter(Context context, boolean bOnlyMatchDefInputer) {
        if (bOnlyMatchDefInputer) {
            String id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.DEFAULT_INPUT_METHOD);
            if (!TextUtils.isEmpty(id)) {
                // The setting holds a component id such as "pkg/.Ime", whose text before the first
                // slash is the package, giving "pkg"; an id without a slash, or with one at index
                // 0, is kept whole.
                int slash = id.indexOf('/');
                mInputers.add(slash > 0 ? id.substring(0, slash) : id);
                // An empty setting falls through to the enabled list below.
                return;
            }
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> list = imm == null ? null : imm.getEnabledInputMethodList();
        if (list != null) {
            for (InputMethodInfo info : list) {
                mInputers.add(info.getPackageName());
            }
        }
    }

    public boolean IsInputerPkg(String pkgName) {
        // A null or empty name never matches.
        return !TextUtils.isEmpty(pkgName) && mInputers.contains(pkgName);
    }
}
