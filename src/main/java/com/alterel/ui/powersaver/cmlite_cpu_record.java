/*
 * Builds a "cmlite_cpu_record" report with an app name, two time values, two battery values and an
 * iflock flag read from ServiceConfigManager.
 */
package com.alterel.ui.powersaver;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.functionactivity.report.BaseTracer;
import com.ixvatra.security.MoSecurityApplication;

public class cmlite_cpu_record extends BaseTracer {
    public cmlite_cpu_record() {
        super("cmlite_cpu_record");
    }

    public static cmlite_cpu_record newInstance(String apk,int time1,int time3,int battery1,int battery3) {
        cmlite_cpu_record instance = new cmlite_cpu_record();
        instance.set("apk", apk);
        instance.set("time1",time1);
        instance.set("time3",time3);
        instance.set("battery1",battery1);
        instance.set("battery3",battery3);
        // iflock is 2 when the settings report the screen as unlocked, and 1 otherwise.
        instance.set("iflock", ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).isScreenUnlock() ? 2 : 1);
        return instance;
   }
}
