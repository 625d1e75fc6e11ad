package com.alterel.settings;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.dao.DaoFactory;
import com.alterel.dao.TaskWhiteListDAO;
import com.alterel.dao.TaskWhiteListMetaData.MarkHelper;
import com.alterel.func.process.ProcessModel;
import com.ixvatra.security.MoSecurityApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's whitelists: the cache whitelist of the junk scans, and the two task whitelists (boost
 * and power save) that the process scans read. A task whitelist row keeps a mark of
 * TaskWhiteListMetaData.MarkHelper bits; a row without bits is a plain whitelist entry.
 */
public class WhiteListsWrapper {
    private static Map<String, Integer> sTaskMarks = null;
    private static Map<String, Integer> sPowerMarks = null;

    private static Context getContext() {
        return MoSecurityApplication.getInstance().getApplicationContext();
    }

    private static TaskWhiteListDAO getTaskDao(boolean bPower) {
        return bPower ? DaoFactory.getPowerSaveWhiteListDAO(getContext())
                : DaoFactory.getTaskWhiteListDAO(getContext());
    }

    public static boolean isCacheWhiteListItem(String name) {
        return !TextUtils.isEmpty(name) && DaoFactory.getCacheWhiteListDAO(getContext()).queryExists(name);
    }

    public static List<ProcessModel> getCacheWhiteList() {
        return DaoFactory.getCacheWhiteListDAO(getContext()).getAllProcess();
    }

    /**
     * Reads the task whitelist into memory; lookups use that copy until the list is closed.
     */
    public static synchronized void loadAllTaskWhiteList(boolean bPower) {
        Map<String, Integer> marks = new HashMap<String, Integer>();
        for (ProcessModel model : getTaskDao(bPower).getAllProcess()) {
            if (model != null && !TextUtils.isEmpty(model.getPkgName())) {
                marks.put(model.getPkgName(), model.getIgnoreMark());
            }
        }
        if (bPower) {
            sPowerMarks = marks;
        } else {
            sTaskMarks = marks;
        }
    }

    /**
     * Opening loads the memory copy of the task whitelist, closing drops it, so later lookups see
     * the database again.
     */
    public static synchronized void setAsyncTaskWhiteListDb(boolean open, boolean bPower) {
        if (open) {
            loadAllTaskWhiteList(bPower);
        } else if (bPower) {
            sPowerMarks = null;
        } else {
            sTaskMarks = null;
        }
    }

    /**
     * 0 when the package is not listed; else its mark, MARK_USER_WHITELIST for a plain entry.
     */
    public static synchronized int getTaskWhiteListIgnoreLevel(String pkgName, boolean bPower) {
        if (TextUtils.isEmpty(pkgName)) {
            return 0;
        }
        if ((bPower ? sPowerMarks : sTaskMarks) == null) {
            loadAllTaskWhiteList(bPower);
        }
        Integer mark = (bPower ? sPowerMarks : sTaskMarks).get(pkgName);
        if (mark == null) {
            return 0;
        }
        return mark == 0 ? MarkHelper.MARK_USER_WHITELIST : mark;
    }

    /**
     * Stores the user's tick for the app, which later scans keep, and returns the app's new mark:
     * the user bit for the choice, plus the model's default-ignore bit.
     */
    public static synchronized int setChecked(ProcessModel model, boolean checked, boolean bPower) {
        if (model == null || TextUtils.isEmpty(model.getPkgName())) {
            return 0;
        }
        int mark = (model.getIgnoreMark() & MarkHelper.MARK_DEFAULT_IGNORE)
                | (checked ? MarkHelper.MARK_USER_CHECKED : MarkHelper.MARK_USER_UNCHECKED);
        ProcessModel row = new ProcessModel();
        row.setPkgName(model.getPkgName());
        row.setTitle(model.getTitle());
        row.setChecked(checked);
        row.setIgnoreMark(mark);
        TaskWhiteListDAO dao = getTaskDao(bPower);
        dao.deleteProcess(model.getPkgName());
        dao.addProcess(row);
        Map<String, Integer> marks = bPower ? sPowerMarks : sTaskMarks;
        if (marks != null) {
            marks.put(model.getPkgName(), mark);
        }
        return mark;
    }
}
