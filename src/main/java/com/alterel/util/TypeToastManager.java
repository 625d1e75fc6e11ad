/*
 * From SDK level N_MR1, decides whether a toast-type window may be shown by reading
 * WindowManagerGlobal's private mParams list under its private mLock through reflection. Showing
 * is refused while any tracked window has type TYPE_TOAST. showToast and showDialog consult that
 * check, and showWindow picks a window type from the SDK level and overlay permission. Hack wraps
 * one reflected field. Failures are logged when DEBUG is set, and otherwise handed to the crash
 * handler's throwOne.
 */
package com.alterel.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.Toast;

import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.MyCrashHandler;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class TypeToastManager {
    private static final String TAG = "TypeToastManager";
    private static boolean DEBUG = false;
    private static final int DELAY_TIME = 1000;
    
    /**
     * Returns null when the field cannot be read. canShowToast then synchronizes on null, which
     * throws into its own catch.
     */
    private static Object getLock() {
        WindowManagerGlobal managerGlobal = WindowManagerGlobal.getInstance();
        Hack<WindowManagerGlobal, Object> hack;
        try {
            hack = new Hack<>(WindowManagerGlobal.class, "mLock");
            return hack.getField(managerGlobal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static boolean canShowToast() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return true;
        }else {
            WindowManagerGlobal managerGlobal = WindowManagerGlobal.getInstance();
            try {
                synchronized(getLock()) {
                    Hack<WindowManagerGlobal, ArrayList<WindowManager.LayoutParams>> paramsHack = new Hack<>(WindowManagerGlobal.class, "mParams");
                    ArrayList<WindowManager.LayoutParams> mParams = paramsHack.getField(managerGlobal);
                    if(mParams != null) {
                        // The list is walked newest-first under the same lock WindowManagerGlobal
                        // uses, so a toast window is found early.
                        int size = mParams.size();
                        for (int i = size - 1; i >= 0; i--) {
                            if (i >= 0 && i < size) {
                                // mParams可能已经被其他线程修改了，导致get方法抛出IndexOutOfBoundsException
                                if (i < mParams.size()) {
                                    WindowManager.LayoutParams p = mParams.get(i);
                                    if(p != null && p.type == WindowManager.LayoutParams.TYPE_TOAST) {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // With DEBUG false as declared, every reflection or lock failure is reported
                // through throwException. The method then falls through and returns true.
                if(DEBUG) {
                    e.printStackTrace();
                    L(e.getMessage());
                }else {
                    throwException(e);
                }
            }
        }
        return true;
    }
    
    public static void showDialog(final Dialog dialog) {
        showDialog(dialog, true);
    }
    
    /**
     * Non-toast windows are shown at once. With forceShow true, the one-argument default, the
     * dialog is always shown and canShowToast only runs for its reporting side effect; only
     * forceShow false can suppress a toast-type dialog.
     */
    public static void showDialog(final Dialog dialog, boolean forceShow) {
        if(dialog == null) {
            return ;
        }
        
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            dialog.show();
        }else {
            // Assumes the dialog already has a window; a null window throws here.
            final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            if (params.type != WindowManager.LayoutParams.TYPE_TOAST) {
                dialog.show();
                return;
            }
            if(canShowToast()) {
                dialog.show();
            }else if(forceShow){
                dialog.show();
            }
        }
    }
    
    public static void showWindow(WindowManager windowManager, View view,
            WindowManager.LayoutParams layoutParams) {
        showWindow(true, windowManager, view, layoutParams);
    }
    
    /**
     * Overwrites the caller's layoutParams.type: SYSTEM_ALERT up to KITKAT, TOAST from level 20
     * through 24, and from N_MR1 SYSTEM_ALERT only if overlays are allowed, otherwise TOAST.
     */
    public static void showWindow(boolean forceShow, WindowManager windowManager, View view,
            WindowManager.LayoutParams layoutParams) {
        if(windowManager == null || view == null || layoutParams == null) {
            return ;
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            if(canDrawOverlay()){
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }else{
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        windowManager.addView(view, layoutParams);
    }

    /**
     * Calls Settings.canDrawOverlays reflectively with the application context. A missing method
     * or a failed invocation leaves the result false.
     */
    private static boolean canDrawOverlay() {
        boolean result = false;
        try {
            Method method = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class);
            result = (Boolean) method.invoke(null, MoSecurityApplication.getInstance().getApplicationContext());

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Unlike showDialog, the default here is forceShow false, so a blocked toast is dropped.
     */
    public static void showToast(Toast toast) {
        showToast(toast, false);
    }
    
    public static void showToast(Toast toast, boolean forceShow) {
        if(toast == null) {
            return;
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            toast.show();
        }else {
            if(canShowToast()) {
                toast.show();
            }else if(forceShow){
                toast.show();
            }
        }
    }
    
    private static class Hack<C, T> {
        private Field mField;
        
        /**
         * A null host class leaves mField null, so getField would then throw NullPointerException.
         * A failed lookup is logged and rethrown to the caller.
         */
        Hack(Class<C> hostClass, String fieldName) throws Exception {
            if(hostClass == null) {
                mField = null;
            }else {
                try {
                    Field f = hostClass.getDeclaredField(fieldName);
                    f.setAccessible(true);
                    mField = f;
                }catch (Exception e) {
                    L(e.getMessage());
                    throw e;
                }
            }
        }
        
        @SuppressWarnings("unchecked")
        public T getField(C host) throws IllegalAccessException {
            return (T) mField.get(host);
        }
    }
    
    public static void throwException(Exception e) {
        MyCrashHandler.getInstance().throwOne(e, true);
    }
    
    private static void L(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
