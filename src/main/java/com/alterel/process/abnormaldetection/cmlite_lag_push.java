/*
 * Builds a "cmlite_lag_push" report about a lag notification. Each public setter both writes a
 * report key and keeps the value in a field, so getNotifyToastCopy can rebuild a second record
 * from those fields. initExtraData adds device figures: installed package count, running process
 * count, and free and total memory in megabytes. reset restores key defaults only; fields keep
 * their last values, so a copy made after reset still carries them.
 */
package com.alterel.process.abnormaldetection;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.alterel.func.process.ProcessInfoHelper;
import com.alterel.func.process.ProcessUtils;
import com.alterel.functionactivity.report.BaseTracer;
import com.ixvatra.security.MoSecurityApplication;

import java.util.List;

public final class cmlite_lag_push extends BaseTracer {

    private static final boolean DEBUG = false;

    private static final String TAG = "Report";

    private static final String KEY_PN = "pn";
    private static final String KEY_APPTYPE = "apptype";
    private static final String KEY_SYSCPU = "syscpu";
    private static final String KEY_OP = "op"; // OP_...
    private static final String KEY_LAGTYPE = "lagtype"; // LAG_...
    private static final String KEY_SENSETYPE = "sensetype";
    private static final String KEY_PUSHTYPE = "pushtype"; // NOTIFY_...
    private static final String KEY_ENV = "env";
    private static final String KEY_ISAGAIN = "isagain";
    private static final String KEY_NUM = "num";
    private static final String KEY_ISROOT = "isroot";
    private static final String KEY_APPNUM = "appnum";
    private static final String KEY_ACTIVENUM = "activenum";
    private static final String KEY_IDLERAM = "idleram";
    private static final String KEY_RAM = "ram";
    private static final String KEY_NOTI_TEXT = "txtid";
    
    /** 异常类型 */
    public static final int LAG_FREQSTART = 1;
    public static final int LAG_CPU = 2;
    public static final int LAG_IO = 3;

    /** 操作动作 */
    public static final int OP_NOTIFY = 1;
    public static final int OP_CLICK = 2;

    /** 通知类型 */
    public static final int NOTIFY_DANGER = 1;
    public static final int NOTIFY_NORMAL = 2;
    public static final int NOTIFY_TOAST = 3;

    /** 权限 */
    public static final int ROOT_CM = 1;
    public static final int ROOT_MOBILE = 2;
    public static final int ROOT_NONE = 3;
    
    /** 包信息 */
    private String pkgName;
    private boolean isSystem;
    private int usage;
    private int op;
    private int lag;
    private int sense;
    private int notify;
    private int envID = -1;
    private int num;
    private int root;
    private int appnum;
    private int activenum;
    private int idleram;
    private int ram;
    private int txtid;

    public cmlite_lag_push() {
        super("cmlite_lag_push");
    }

    /**
     * Null or empty is stored as "", so the copy never passes null.
     */
    public void setPkgName(String name) {
        if (TextUtils.isEmpty(name)) {
            this.pkgName = "";
            set(KEY_PN, "");
        } else {
            this.pkgName = name;
            set(KEY_PN, name);
        }
    }

    public void setAppType(boolean isSystem) {
        this.isSystem = isSystem;
        set(KEY_APPTYPE, isSystem ? 1 : 2);
    }

    /**
     * Writes the "syscpu" key.
     */
    public void setCPUUsage(int usage) {
        this.usage = usage;
        set(KEY_SYSCPU, usage);
    }

    public void setOP(int op) {
        this.op = op;
        set(KEY_OP, op);
    }

    public void setLagType(int lag) {
        this.lag = lag;
        set(KEY_LAGTYPE, lag);
    }

    /**
     * Same scene-to-code mapping as in cmlite_lag_pkgdetails. The field holds the mapped code, so
     * an out-of-range scene leaves both the field and the key unchanged.
     */
    public void setScene(int scene) {
        int sense = 0;
        switch (scene) {
            case 0: case 4: {
                sense = 1;
            } break;
            case 1: case 5: {
                sense = 2;
            } break;
            case 2: case 6: {
                sense = 4;
            } break;
            case 3: case 7: {
                sense = 3;
            } break;
            case 8: {
                sense = 5;
            } break;
            default:
                return;
        }
        this.sense = sense;
        set(KEY_SENSETYPE, sense);
    }

    public void setPushType(int notify) {
        this.notify = notify;
        set(KEY_PUSHTYPE, notify);
    }

    public void setEnvID(int envID) {
        this.envID = envID;
        set(KEY_ENV, envID);
    }

    /**
     * Writes "num", a key separate from "appnum", which initExtraData fills.
     */
    public void setAppNum(int num) {
        this.num = num;
        set(KEY_NUM, num);
    }

    public void setTxtId(int txtid) {
        this.txtid = txtid;
        set(KEY_NOTI_TEXT, txtid);
    }

    public void setRoot(int root) {
        this.root = root;
        set(KEY_ISROOT, root);
    }

    /**
     * These private setters write only the key and not a field. The copy uses setSense because the
     * field already holds a mapped code; going through setScene would remap it, for example 4
     * would become 1.
     */
    private void setSense(int sense) {
        set(KEY_SENSETYPE, sense);
    }

    private void setAppSum(int appnum) {
        set(KEY_APPNUM, appnum);
    }

    private void setActiveNum(int activenum) {
        set(KEY_ACTIVENUM, activenum);
    }

    private void setIdleRam(int idleram) {
        set(KEY_IDLERAM, idleram);
    }

    private void setRam(int ram) {
        set(KEY_RAM, ram);
    }

    @Override
    protected void onPreReport() {
        super.onPreReport();
        debug();
    }

    @Override
    public void reset() {
        super.reset();
        set(KEY_PN, "");
        set(KEY_APPTYPE, 0);
        set(KEY_SYSCPU, 0);
        set(KEY_OP, 0);
        set(KEY_LAGTYPE, 0);
        set(KEY_SENSETYPE, 0);
        set(KEY_PUSHTYPE, 0);
        set(KEY_ENV, -1);
        set(KEY_ISAGAIN, 0);
        set(KEY_NUM, 0);
        set(KEY_ISROOT, 0);
        set(KEY_APPNUM, 0);
        set(KEY_ACTIVENUM, 0);
        set(KEY_IDLERAM, 0);
        set(KEY_RAM, 0);
        set(KEY_NOTI_TEXT, 0);
    }

    /**
     * Returns a copy only when op is 1 (OP_NOTIFY) and the push type is NOTIFY_DANGER; otherwise
     * it returns null. The copy gets NOTIFY_TOAST as its push type, so asking the copy for a copy
     * returns null.
     */
    public cmlite_lag_push getNotifyToastCopy() {
        if (1 == op && NOTIFY_DANGER == notify) {
            cmlite_lag_push bc = new cmlite_lag_push();
            bc.setPkgName(pkgName);
            bc.setAppType(isSystem);
            bc.setCPUUsage(usage);
            bc.setOP(op);
            bc.setLagType(lag);
            bc.setSense(sense);
            bc.setPushType(NOTIFY_TOAST);
            bc.setEnvID(envID);
            bc.setAppNum(num);
            bc.setRoot(root);
            bc.setAppSum(appnum);
            bc.setActiveNum(activenum);
            bc.setIdleRam(idleram);
            bc.setRam(ram);
            bc.setTxtId(txtid);
            return bc;
        } else {
            return null;
        }
    }

    /**
     * Each count replaces its field only when the list is non-null; otherwise the old field value
     * (0 at first) is written again.
     */
    public void initExtraData() {
        Context ctx = MoSecurityApplication.getInstance();
        // appnum
        List<PackageInfo> infos = ctx.getPackageManager()
                .getInstalledPackages(0);
        if (null != infos) {
            appnum = infos.size();
        }
        set(KEY_APPNUM, appnum);
        // activeappnum
        List<RunningAppProcessInfo> listAppUsg = ProcessUtils.getRunningAppProcesses();
        if (null != listAppUsg) {
            activenum = listAppUsg.size();
        }
        set(KEY_ACTIVENUM, activenum);
        // idleram
        long idleByte = ProcessInfoHelper.getAvailableMemoryByte();
        // Bytes to megabytes by dividing by 1024 twice, truncating. For example, 3,221,225,472
        // bytes gives 3072.
        idleram = (int) (idleByte / 1024 / 1024);
        set(KEY_IDLERAM, idleram);
        // ram
        long totalByte = ProcessInfoHelper.getTotalMemoryByte();
        ram = (int) (totalByte / 1024 / 1024);
        set(KEY_RAM, ram);
    }

    private void debug() {
    }

}
