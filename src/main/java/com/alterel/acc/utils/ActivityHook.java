package com.alterel.acc.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;

import java.lang.reflect.Field;

public class ActivityHook {

    /**
     * Android 8.0 (API 26) throws "Only fullscreen opaque activities can request orientation" when
     * a translucent activity declares a fixed orientation. Call before super.onCreate: on API 26 it
     * drops the orientation the activity's info asks for. Other levels are left alone.
     */
    public static void hookOrientation(Activity activity) {
        if (Build.VERSION.SDK_INT != 26 || activity == null) {
            return;
        }
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            if (info != null) {
                info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
