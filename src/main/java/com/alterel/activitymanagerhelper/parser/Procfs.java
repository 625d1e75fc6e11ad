/*
 * getProcs lists /proc on each call and turns each numeric entry into a Proc. The Proc objects
 * read nothing until their getters run, so a listed process may have exited by then. The singleton
 * holds no state of its own.
 */
package com.alterel.activitymanagerhelper.parser;

import com.alterel.activitymanagerhelper.utils.BaseUtils;
import com.alterel.activitymanagerhelper.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the processes under /proc: every directory named by a number.
 */
public class Procfs {
    private static final String PROC = "/proc/";
    private static Procfs sInstance;

    public static synchronized Procfs getInstance() {
        if (sInstance == null) {
            sInstance = new Procfs();
        }
        return sInstance;
    }

    public List<Proc> getProcs() throws IOException {
        List<Proc> procs = new ArrayList<Proc>();
        for (File f : FileUtils.getFiles(PROC)) {
            String name = f.getName();
            // Non-numeric entries such as self are skipped here, and only accepted names reach
            // Integer.parseInt.
            if (BaseUtils.tryParseInt(name)) {
                procs.add(new Proc(Integer.parseInt(name)));
            }
        }
        return procs;
    }
}
