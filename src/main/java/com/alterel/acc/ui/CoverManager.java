/*
 * Static hub that owns one background HandlerThread for delayed work and forwards readiness and
 * progress events to whichever INotify and IMonitor listeners are registered. Every method locks
 * the class, so registration, clearing and forwarding never overlap. post and postDelayed drop
 * work until start() has run, or after quit().
 */
package com.alterel.acc.ui;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;

public final class CoverManager {
    
    private static HandlerThread sHandlerThread;
    private static Handler sHandler;
    private static INotify sNotify;
    private static IMonitor sMonitor;
    
    /**
     * A second call while the thread exists does nothing.
     */
    public static synchronized void start() {
        if (null == sHandlerThread) {
            sHandlerThread = new HandlerThread("CoverManager - " + HandlerThread.class.getSimpleName());
            sHandlerThread.start();
            sHandler = new Handler(sHandlerThread.getLooper());
        }
    }
    
    /**
     * The quit itself is posted, so runnables already queued run before the looper stops. Nulling
     * the fields makes later posts no-ops and lets start() create a fresh thread.
     */
    public static synchronized void quit() {
        if (null != sHandlerThread) {
            final HandlerThread ht = sHandlerThread;
            sHandler.post(new Runnable() { public void run() { ht.quit(); } });
            sHandler = null;
            sHandlerThread = null;
        }
    }
    
    public static synchronized void post(Runnable r) {
        if (null == r || null == sHandler) {
            return;
        }
        sHandler.post(r);
    }
    
    public static synchronized void postDelayed(Runnable r, long lTimeMS) {
        if (null == r || null == sHandler) {
            return;
        }
        sHandler.postDelayed(r, lTimeMS);
    }
    
    public static synchronized void setNotify(INotify notify) {
        sNotify = notify;
    }
    
    public static synchronized void setMonitor(IMonitor monitor) {
        sMonitor = monitor;
    }
    
    public static synchronized void clear() {
        sNotify = null;
        sMonitor = null;
    }
    
    /**
     * Listener callbacks run synchronously on the calling thread while the class lock is held.
     */
    public static synchronized void notifyReady() {
        if (null != sNotify) {
            sNotify.onReady();
        }
    }
    
    public static synchronized void notifyFailed() {
        if (null != sNotify) {
            sNotify.onFailed();
        }
    }
    
    /**
     * Hands the monitor a copy of the package list, so later changes by the caller do not reach
     * it. With no monitor, the list is not read at all.
     */
    public static synchronized void monitorStart(List<String> listPkg, int optCode) {
        if (null != sMonitor) {
            List<String> listPkgCopy = new ArrayList<String>();
            listPkgCopy.addAll(listPkg);
            sMonitor.onStart(listPkgCopy, optCode);
        }
    }

    public static synchronized void monitorProgress(String pkg, int optCode, int result, boolean isEnd) {
        if (null != sMonitor) {
            sMonitor.onProgress(pkg, optCode, result, isEnd);
        }
    }
    
    public static synchronized void monitorEnd() {
        if (null != sMonitor) {
            sMonitor.onEnd();
        }
    }
    
    private static final class DataWrapper {
        // CHECKSTYLE IGNORE check FOR NEXT 15 LINES
        static final class Start {
            List<String> listPkg;
            int optCode;
        }
        
        // CHECKSTYLE IGNORE check FOR NEXT 15 LINES
        static final class Progress {
            String pkg;
            int optCode;
            int result;
            boolean isEnd;
        }
    }
    
    public static interface INotify {
        
        /**
         * 通知管理者遮罩已经加入WindowManager
         */
        void onReady();
        
        /**
         * 通知管理者遮罩加入WindowManager失败
         */
        void onFailed();
    }
    
    public static interface IMonitor {
        
        void onStart(List<String> listPkg, int optCode);
        
        void onProgress(String pkg, int optCode, int result, boolean isEnd);
        
        void onEnd();
    }
}
