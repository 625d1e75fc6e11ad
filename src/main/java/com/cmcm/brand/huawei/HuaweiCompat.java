/*
 * Decides whether HMS push can be used on the device, and routes HMS agent logging into Logger2.
 * isHmsAvailable requires both checks to pass: a system property read by reflection, and the
 * installed version of the "com.huawei.hwid" package.
 */
package com.cmcm.brand.huawei;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cmcm.sdk.utils.Logger2;
import com.huawei.android.hms.agent.common.HMSAgentLog;

import java.lang.reflect.Method;

public class HuaweiCompat {

    public static boolean isHmsAvailable(Context context) {
        /**
         * 检测emui的版本是否支持hms
         */
        int revision = -1;
        try {
            // SystemProperties is not in the public SDK, so it is reached by reflection; the
            // target argument is ignored because the method is static.
            Class spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getDeclaredMethod("get", String.class);
            Object obj = method.invoke(spClz, "ro.build.hw_emui_api_level");
            // A missing or empty property, or any reflection or parse failure, means unavailable.
            if (null == obj || "".equals(obj)) {
                return false;
            }
            revision = Integer.parseInt((String) obj);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // context must be non-null, because unlike the property check this call sits outside any
        // try.
        PackageManager pm = context.getPackageManager();

        /**
         * 检测HMS版本
         */
        int versionCode = 0;
        // If the package is not installed, versionCode stays 0 and the result is false. Example:
        // revision 9 with versionCode 20401300 passes, but revision 8 fails whatever the version.
        try {
            PackageInfo pi = pm.getPackageInfo("com.huawei.hwid", 0);
            if (null != pi) {
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        /** HMS 必须大于或等于20401300 */
        return revision >= 9 && versionCode >= 20401300;
    }


    public static void enableHmsLog() {
        // Debug, info and error messages are forwarded as "tag :: msg", while verbose and warning
        // messages are dropped.
        HMSAgentLog.setHMSAgentLogCallback(new HMSAgentLog.IHMSAgentLogCallback() {
            @Override
            public void logD(String tag, String msg) {
                Logger2.logD(tag + " :: " + msg);
            }

            @Override
            public void logV(String tag, String msg) {

            }

            @Override
            public void logI(String tag, String msg) {
                Logger2.logI(tag + " :: " + msg);
            }

            @Override
            public void logW(String tag, String msg) {

            }

            @Override
            public void logE(String tag, String msg) {
                Logger2.logE(tag + " :: " + msg);
            }
        });

    }

}
