/*
 * Builds a uniform list of RunningAppProcessInfo records for the device's processes, choosing the
 * source by platform level. Below API 21 it copies ActivityManager's process list, and above API
 * 23 it derives one entry per running service. Between those levels it uses the process list only
 * when that list shows other uids. Otherwise it tries an RTApiClient list, used only when a client
 * was passed to setSkeyclient and reports system privilege, and finally scans the proc filesystem
 * through Procfs. The service and proc paths share the same rule for narrowing each entry's
 * package list, built from PackageManager results cleaned by removeNull.
 */
package com.alterel.activitymanagerhelper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.alterel.activitymanagerhelper.parser.Proc;
import com.alterel.activitymanagerhelper.parser.Procfs;
import com.cmcm.rtstub.RTApiClient;
import com.cmcm.rtstub.RTRunningAppProcessInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Its only state is the optional client in skeyclient, so one instance can serve repeated calls to
 * getRunningAppProcesses.
 */
public class ActivityManagerHelper {

    public ActivityManagerHelper() {}

    /**
     * Stays null until setSkeyclient is called; while it is null, the API 21 to 23 path goes
     * straight from the system list to the proc scan.
     */
    RTApiClient skeyclient = null;
    /**
     * Must be called before getRunningAppProcesses for the client path to be considered; passing
     * null turns that path off again.
     */
    public void setSkeyclient(RTApiClient skey) {
       skeyclient = skey;
    }
    /**
     * Returns a new list on every call, never null, and empty when ActivityManager is unavailable
     * or reports nothing. Each branch fills the fields its source provides; fields a source lacks,
     * such as lru in the service and proc paths, keep RunningAppProcessInfo's defaults.
     */
    public List<RunningAppProcessInfo> getRunningAppProcesses(Context mContext) {
        List<RunningAppProcessInfo> runningAppProcessInfos = new ArrayList<RunningAppProcessInfo>();
        // API 20 and lower: each non-null entry of the framework's process list is copied field by
        // field, with no filtering.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null)
                return runningAppProcessInfos;
            List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
            // A null or empty list ends the method with the empty result; no other source is tried
            // on this path.
            if (processList == null || processList.size() == 0) {
                return runningAppProcessInfos;
            }
            for (ActivityManager.RunningAppProcessInfo pInfo : processList) {
                if (pInfo == null) {
                    continue;
                }
                RunningAppProcessInfo runningAppProcessInfo = new RunningAppProcessInfo();
                runningAppProcessInfo.processName = pInfo.processName;
                runningAppProcessInfo.pid = pInfo.pid;
                runningAppProcessInfo.uid = pInfo.uid;
                runningAppProcessInfo.importance = pInfo.importance;
                runningAppProcessInfo.pkgList = pInfo.pkgList;
                // lastTrimLevel exists in the framework only from API 16, so older levels record 0
                // rather than read the field.
                if (android.os.Build.VERSION.SDK_INT < 16) // fw is not enough
                    runningAppProcessInfo.lastTrimLevel = 0;
                else
                    runningAppProcessInfo.lastTrimLevel = pInfo.lastTrimLevel;
                runningAppProcessInfo.lru = pInfo.lru;
                runningAppProcessInfo.importanceReasonCode = pInfo.importanceReasonCode;
                runningAppProcessInfo.importanceReasonComponent = pInfo.importanceReasonComponent;
                runningAppProcessInfo.importanceReasonPid = pInfo.importanceReasonPid;
                // processState is read by reflection. getDeclaredField looks only at the runtime
                // class itself. If the field is absent or unreadable, the entry records -1; a null
                // value leaves the field as it was.
                try {
                    Class clz = pInfo.getClass();
                    Field field = clz.getDeclaredField("processState");
                    field.setAccessible(true);
                    Integer value = (Integer) field.get(pInfo);
                    if (value != null)
                        runningAppProcessInfo.processState = value;
                } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
                    runningAppProcessInfo.processState = -1;
                }
                runningAppProcessInfos.add(runningAppProcessInfo);
            }
        } else if (android.os.Build.VERSION.SDK_INT > 23) {
            ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null)
                return runningAppProcessInfos;
            // Integer.MAX_VALUE asks for every service the call will report.
            List<ActivityManager.RunningServiceInfo> processList = am.getRunningServices(Integer.MAX_VALUE);
            if (processList == null || processList.size() == 0) {
                return runningAppProcessInfos;
            }
            for (ActivityManager.RunningServiceInfo pInfo : processList) {
                if (pInfo == null) {
                    continue;
                }
                RunningAppProcessInfo runningAppProcessInfo = new RunningAppProcessInfo();
                runningAppProcessInfo.processName = pInfo.process;
                runningAppProcessInfo.pid = pInfo.pid;
                runningAppProcessInfo.uid = pInfo.uid;
                // The system server is listed as "system", the same renaming the proc scan below
                // applies.
                if (runningAppProcessInfo.processName.equals("system_server")) {
                    runningAppProcessInfo.processName = "system";
                }

                try {
                    String[] pkgs;
                    // Packages are looked up by uid. Any exception from the PackageManager is
                    // swallowed and leaves pkgList unset for this entry.
                    pkgs = mContext.getPackageManager().getPackagesForUid(runningAppProcessInfo.uid);
                    if (pkgs != null) {
                        runningAppProcessInfo.pkgList = removeNull(pkgs);
                    } else {
                        runningAppProcessInfo.pkgList = null;
                    }
                } catch (Exception e) { }
                // An empty array is turned into null, so the checks below only have to test for
                // null.
                if ((runningAppProcessInfo.pkgList != null) &&
                        (runningAppProcessInfo.pkgList.length == 0)) {
                    runningAppProcessInfo.pkgList = null;
                }

                // if processName = PkgName, here we get PkgNamed mode .
                boolean bProcessNameIsPkgName = false;
                // Exact match: if the process name equals one of the uid's packages, that package
                // alone becomes the list. For example, "com.example.app" with {"com.example.lib",
                // "com.example.app"} becomes {"com.example.app"}.
                if ((runningAppProcessInfo.processName != null) &&
                        (!runningAppProcessInfo.processName.isEmpty()) &&
                        (runningAppProcessInfo.pkgList != null)) {
                    for (int l = 0; l < runningAppProcessInfo.pkgList.length; l++) {
                        if (runningAppProcessInfo.processName.equals(runningAppProcessInfo.pkgList[l])) {
                            bProcessNameIsPkgName = true;
                            break;
                        }
                    }
                }
                if (bProcessNameIsPkgName) {
                    runningAppProcessInfo.pkgList = new String[1];
                    runningAppProcessInfo.pkgList[0] = runningAppProcessInfo.processName;
                } else {
                    boolean bOnlyOnePkg = false;
                    // l is declared outside the loop so that, after the break, it still indexes
                    // the matching package for the copy below.
                    int l = 0;
                    // processName.contains(PkgName), i believe processName is a branch of PkgName. then here will get a  PkgName mode
                    if ((runningAppProcessInfo.processName != null) &&
                            (!runningAppProcessInfo.processName.isEmpty()) &&
                            (runningAppProcessInfo.pkgList != null)) {
                        for (l = 0; l < runningAppProcessInfo.pkgList.length; l++) {
                            if (runningAppProcessInfo.pkgList[l] == null) continue;
                            // Case-insensitive containment: the first package whose name appears
                            // inside the process name wins. For example, "com.example.app:remote"
                            // with {"com.other", "com.example.app"} stops at l = 1 and keeps
                            // {"com.example.app"}. With no match, the full shared-uid list is
                            // kept.
                            if (runningAppProcessInfo.processName.
                                    toLowerCase().
                                    contains(
                                            runningAppProcessInfo.pkgList[l].toLowerCase())) {
                                bOnlyOnePkg = true;
                                break;
                            }
                        }
                    }
                    if (bOnlyOnePkg) {
                        // Reached only after a break, so l is a valid index whose element was
                        // checked non-null.
                        String pkgName = runningAppProcessInfo.pkgList[l];
                        runningAppProcessInfo.pkgList = new String[1];
                        runningAppProcessInfo.pkgList[0] = pkgName;
                    }
                }

                // processes found through running services get service importance (300)
                runningAppProcessInfo.importance = 300;

                // This is the same reflective read as in the first branch, applied to the service
                // record, so the entry records -1 whenever RunningServiceInfo itself declares no
                // processState field.
                try {
                    Class clz = pInfo.getClass();
                    Field field = clz.getDeclaredField("processState");
                    field.setAccessible(true);
                    Integer value = (Integer) field.get(pInfo);
                    if (value != null)
                        runningAppProcessInfo.processState = value;
                } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
                    runningAppProcessInfo.processState = -1;
                }
                runningAppProcessInfos.add(runningAppProcessInfo);
            }
        } else {
            // API 21 to 23: the system list may contain only the caller's own processes, in which
            // case the privileged client and then the proc scan are tried.
            boolean useSystem = false;
            List<ActivityManager.RunningAppProcessInfo> processList = null;
            int myuid = android.os.Process.myUid();
            ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // the system list is usable only if it shows processes of other uids
            do {
                if (am == null) {
                    break;
                }
                processList = am.getRunningAppProcesses();
                if (processList == null || processList.size() == 0) {
                    break;
                }
                for (ActivityManager.RunningAppProcessInfo pInfo : processList) {
                    if (pInfo == null) {
                        continue;
                    }
                    // One entry with a foreign uid is enough for the whole list to be used.
                    if (pInfo.uid != myuid) {
                        useSystem = true;
                        break;
                    }
                }
            } while (false);
            // processList is non-null here, because useSystem becomes true only after the list was
            // fetched and found non-empty.
            if (useSystem) {
                for (ActivityManager.RunningAppProcessInfo pInfo : processList) {
                    if (pInfo == null) {
                        continue;
                    }
                    RunningAppProcessInfo runningAppProcessInfo = new RunningAppProcessInfo();
                    runningAppProcessInfo.processName = pInfo.processName;
                    runningAppProcessInfo.pid = pInfo.pid;
                    runningAppProcessInfo.uid = pInfo.uid;
                    runningAppProcessInfo.importance = pInfo.importance;
                    runningAppProcessInfo.pkgList = pInfo.pkgList;
                    if (android.os.Build.VERSION.SDK_INT < 16) // fw is not enough
                        runningAppProcessInfo.lastTrimLevel = 0;
                    else
                        runningAppProcessInfo.lastTrimLevel = pInfo.lastTrimLevel;
                    runningAppProcessInfo.lru = pInfo.lru;
                    runningAppProcessInfo.importanceReasonCode = pInfo.importanceReasonCode;
                    runningAppProcessInfo.importanceReasonComponent = pInfo.importanceReasonComponent;
                    runningAppProcessInfo.importanceReasonPid = pInfo.importanceReasonPid;
                    try {
                        Class clz = pInfo.getClass();
                        Field field = clz.getDeclaredField("processState");
                        field.setAccessible(true);
                        Integer value = (Integer) field.get(pInfo);
                        if (value != null)
                            runningAppProcessInfo.processState = value;
                    } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
                        runningAppProcessInfo.processState = -1;
                    }
                    runningAppProcessInfos.add(runningAppProcessInfo);
                }
            } else {
                // The client path runs only when skeyclient was set, is connected and reports
                // system privilege; the list itself is fetched through RTApiClient.getInst().
                if  (skeyclient != null && skeyclient.isConnected() && skeyclient.hasSystemPrivilege()) {
                    List<RTRunningAppProcessInfo> rtRunningAppProcessInfos = RTApiClient.getInst().getRunningAppProcesses();
                    // A null or empty client list falls through to the proc scan instead of
                    // returning.
                    if (rtRunningAppProcessInfos != null && rtRunningAppProcessInfos.size() != 0) {
                        for (RTRunningAppProcessInfo pInfo : rtRunningAppProcessInfos) {
                            RunningAppProcessInfo runningAppProcessInfo = new RunningAppProcessInfo();
                            // Each wrapped record is read through get(), and its fields are copied
                            // just as in the system-list branch.
                            runningAppProcessInfo.processName = pInfo.get().processName;
                            runningAppProcessInfo.pid = pInfo.get().pid;
                            runningAppProcessInfo.uid = pInfo.get().uid;
                            runningAppProcessInfo.importance = pInfo.get().importance;
                            runningAppProcessInfo.pkgList = pInfo.get().pkgList;
                            if (android.os.Build.VERSION.SDK_INT < 16) // fw is not enough
                                runningAppProcessInfo.lastTrimLevel = 0;
                            else
                                runningAppProcessInfo.lastTrimLevel = pInfo.get().lastTrimLevel;
                            runningAppProcessInfo.lru = pInfo.get().lru;
                            runningAppProcessInfo.importanceReasonCode = pInfo.get().importanceReasonCode;
                            runningAppProcessInfo.importanceReasonComponent = pInfo.get().importanceReasonComponent;
                            runningAppProcessInfo.importanceReasonPid = pInfo.get().importanceReasonPid;
                            try {
                                Class clz = pInfo.get().getClass();
                                Field field = clz.getDeclaredField("processState");
                                field.setAccessible(true);
                                Integer value = (Integer) field.get(pInfo.get());
                                if (value != null)
                                    runningAppProcessInfo.processState = value;
                            } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
                                runningAppProcessInfo.processState = -1;
                            }
                            runningAppProcessInfos.add(runningAppProcessInfo);
                        }
                        // Returns early, so the proc scan below runs only when the client supplied
                        // nothing.
                        return runningAppProcessInfos;
                    }
                }
                String name;
                int pid = -1, ppid = -1;
                List<Proc> procs = null;
                int zygotepid = -1;
                Procfs procfs = Procfs.getInstance();

                // The first pass looks for the process named "zygote" whose parent is pid 1. On an
                // IOException the trace is printed and zygotepid stays -1; procs also stays null
                // if getProcs itself failed.
                try {
                    procs = procfs.getProcs();
                    for (Proc proc : procs) {
                        name = proc.getProcessName();
                        pid = proc.getPid();
                        ppid = proc.getPPid();
                        if (name.equals("zygote") && ppid == 1) {
                            zygotepid = pid;
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A failed getProcs leaves procs null, and the method then returns whatever list
                // it has, here empty.
                if (procs != null) {
                    try {
                        // The try wraps the whole loop, so an IOException from any Proc call stops
                        // the scan and keeps only the entries added before it. When no zygote was
                        // found, every process is considered.
                        for (Proc proc : procs) {
                            // only app processes forked by zygote, when zygote is known
                            if (zygotepid != -1) {
                                if (proc.getPPid() != zygotepid)
                                    continue;
                            }
                            RunningAppProcessInfo runningAppProcessInfo = new RunningAppProcessInfo();
                            runningAppProcessInfo.uid = proc.getUid();
                            runningAppProcessInfo.pid = proc.getPid();
                            runningAppProcessInfo.processName = proc.getProcessName();
                            // Renamed to "system", as in the service branch.
                            if(runningAppProcessInfo.processName.equals("system_server")){
                                runningAppProcessInfo.processName = "system";
                            }
                            // get pkg list by uid.
                            try {
                                // This block repeats the service branch's uid lookup,
                                // empty-to-null step and two-stage narrowing, with the same
                                // results for the same inputs.
                                String[] pkgs;
                                pkgs = mContext.getPackageManager().getPackagesForUid(runningAppProcessInfo.uid);
                                if (pkgs != null) {
                                    runningAppProcessInfo.pkgList = removeNull(pkgs);
                                } else {
                                    runningAppProcessInfo.pkgList = null;
                                }
                            } catch (Exception e) { }
                            if ((runningAppProcessInfo.pkgList != null) &&
                                    (runningAppProcessInfo.pkgList.length == 0)) {
                                runningAppProcessInfo.pkgList = null;
                            }

                            // if processName = PkgName, here we get PkgNamed mode .
                            boolean bProcessNameIsPkgName = false;
                            if ((runningAppProcessInfo.processName != null) &&
                                    (!runningAppProcessInfo.processName.isEmpty()) &&
                                    (runningAppProcessInfo.pkgList != null)) {
                                for (int l = 0; l < runningAppProcessInfo.pkgList.length; l++) {
                                    if (runningAppProcessInfo.processName.equals(runningAppProcessInfo.pkgList[l])) {
                                        bProcessNameIsPkgName = true;
                                        break;
                                    }
                                }
                            }
                            if (bProcessNameIsPkgName) {
                                runningAppProcessInfo.pkgList = new String[1];
                                runningAppProcessInfo.pkgList[0] = runningAppProcessInfo.processName;
                            } else {
                                boolean bOnlyOnePkg = false;
                                int l = 0;
                                // processName.contains(PkgName), i believe processName is a branch of PkgName. then here will get a  PkgName mode
                                if ((runningAppProcessInfo.processName != null) &&
                                        (!runningAppProcessInfo.processName.isEmpty()) &&
                                        (runningAppProcessInfo.pkgList != null)) {
                                    for (l = 0; l < runningAppProcessInfo.pkgList.length; l++) {
                                        if (runningAppProcessInfo.pkgList[l] == null) continue;
                                        if (runningAppProcessInfo.processName.
                                                toLowerCase().
                                                contains(
                                                        runningAppProcessInfo.pkgList[l].toLowerCase())) {
                                            bOnlyOnePkg = true;
                                            break;
                                        }
                                    }
                                }
                                if (bOnlyOnePkg) {
                                    String pkgName = runningAppProcessInfo.pkgList[l];
                                    runningAppProcessInfo.pkgList = new String[1];
                                    runningAppProcessInfo.pkgList[0] = pkgName;
                                }
                            }
                            // Only on this path does a process with no name take its first package
                            // as the name; a non-null pkgList is non-empty by now, so index 0
                            // exists.
                            if (((runningAppProcessInfo.processName == null) || (runningAppProcessInfo.processName.isEmpty())) &&
                                    (runningAppProcessInfo.pkgList != null)) {
                                runningAppProcessInfo.processName = runningAppProcessInfo.pkgList[0];
                            }
                            // Importance is derived from the process's oom adjustment value
                            // through RunningAppProcessInfo.oomAdjToImportance. processState gets
                            // -1, as in the failed reflective reads above.
                            runningAppProcessInfo.importance = RunningAppProcessInfo.oomAdjToImportance(proc.getOomAdj());
                            runningAppProcessInfo.processState = -1;

                            // Processes running as uid 0, the root user, are left out of the
                            // result.
                            if (runningAppProcessInfo.uid != 0) {
                                runningAppProcessInfos.add(runningAppProcessInfo);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return runningAppProcessInfos;
    }

    public MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        return null;
    }

    public void killBackgroundProcesses(String packageName) {
    }

    public List<RunningServiceInfo> getRunningServices(int maxNum) {
        List<RunningServiceInfo> runningServiceInfos = new ArrayList<RunningServiceInfo>();
        return runningServiceInfos;
    }

    public List<RunningTaskInfo> getRunningTasks(int maxNum) {
        List<RunningTaskInfo> runningTaskInfos = new ArrayList<RunningTaskInfo>();
        return runningTaskInfos;
    }

    public List<RecentTaskInfo> getRecentTasks(int maxNum, int flags) {
        List<RecentTaskInfo> recentTaskInfos = new ArrayList<RecentTaskInfo>();
        return recentTaskInfos;
    }
    /**
     * Returns a new array with the non-null strings of a, in their original order. An empty or
     * all-null input gives a zero-length array. a itself must not be null, since the loop
     * dereferences it.
     */
    public String[] removeNull(String[] a) {
        ArrayList<String> removed = new ArrayList<String>();
        for (String str : a) {
            if (str != null) {
                removed.add(str);
            }
        }
        // The zero-length array only supplies the element type; toArray allocates a correctly
        // sized array.
        return removed.toArray(new String[0]);
    }
}
