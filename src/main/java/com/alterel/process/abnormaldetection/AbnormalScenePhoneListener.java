/*
 * Watches call state on one or more telephony services and holds back abnormal-app notifications
 * while a call is ringing or active. When the phone goes idle it shows only the most recently
 * cached notification. Utils builds a map from service name to listener and registers each
 * listener for call-state events; stopListener unregisters them and drops the map. Callers queue
 * notifications through cacheNotify into a static list shared by every listener instance. On idle,
 * the listener takes the last entry, clears the list, and posts the matching notification to the
 * background handler after a one-second delay.
 */
package com.alterel.process.abnormaldetection;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import android.util.ArrayMap;

import com.android.internal.telephony.ITelephony;
import com.alterel.ui.process.ProcessNotificationUtils;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AbnormalScenePhoneListener extends PhoneStateListener {

    /**
     * Delay in milliseconds between the idle event and the posted notification actually running.
     */
    private static final int NOTIFY_DELAY_MILLIS = 1000;

    public static final class Utils {

        /**
         * Null means not started; a non-null map is never empty. Keys are system service names
         * passed straight to getSystemService.
         */
        private static Map<String, AbnormalScenePhoneListener> sListenerMap;

        /**
         * The map is built only when it is null, so a second call re-registers the same listeners
         * without probing again. If no usable name is found, the map goes back to null so a later
         * call can retry. A SecurityException on one service skips only that service.
         */
        public static void startListener() {
            final Context context = MoSecurityApplication.getInstance();
            if (sListenerMap == null) {
                sListenerMap = new ArrayMap<String, AbnormalScenePhoneListener>();
                List<String> serviceList = getActivedSimCardServiceList();
                for (String serviceName : serviceList) {
                    if (!TextUtils.isEmpty(serviceName)) {
                        sListenerMap.put(serviceName, new AbnormalScenePhoneListener());
                    }
                }
            }
            if (sListenerMap.isEmpty()) {
                sListenerMap = null;
                return;
            }
            for (String serviceName : sListenerMap.keySet()) {
                TelephonyManager telephonyMgr =
                        (TelephonyManager) context.getSystemService(serviceName);
                AbnormalScenePhoneListener listener = sListenerMap.get(serviceName);
                if (telephonyMgr != null) {
                    try {
                        telephonyMgr.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
                    } catch (SecurityException e) {
                        continue;
                    }
                }
            }
        }

        /**
         * Unregisters each listener with LISTEN_NONE, then clears and nulls the map so the next
         * startListener probes services again.
         */
        public static void stopListener() {
            final Context context = MoSecurityApplication.getInstance();
            if (sListenerMap != null) {
                for (String serviceName : sListenerMap.keySet()) {
                    TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(serviceName);
                    AbnormalScenePhoneListener listener = sListenerMap.get(serviceName);
                    if (telephonyMgr != null) {
                        try {
                            telephonyMgr.listen(listener, PhoneStateListener.LISTEN_NONE);
                        } catch (SecurityException e) {
                            continue;
                        }
                    }
                }
                sListenerMap.clear();
                sListenerMap = null;
            }
        }

        /**
         * Probes "phone1" and "phone2" (i runs 1 to 2), keeping names whose binder exists and
         * converts to ITelephony; failures are printed and skipped. For example, on any other
         * model with both slots present the result is just ["phone"].
         */
        private static List<String> getActivedSimCardServiceList() {
            // Six is only the initial capacity; the loop adds at most two names.
            final List<String> list = new ArrayList<String>(6);
            for (int i = 1; i < 3; i++) {
                try {
                    String serverName = "phone" + i;
                    IBinder binder = ServiceManager.getService(serverName);
                    if (binder != null) {
                        ITelephony iTelephony = ITelephony.Stub.asInterface(binder);
                        if (iTelephony != null) {
                            list.add(serverName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // When the property is absent, "unknown" is returned, which matches none of the three
            // models, so the list is cleared.
            final String model = SystemProperties.get("ro.product.model", "unknown");
            // Per-slot phone services are only kept on these models; others fall back to "phone".
            if (("GT-N7102".compareTo(model) != 0) && ("GT-N7108".compareTo(model) != 0) && ("GT-N719".compareTo(model) != 0)) {
                list.clear();
            }
            // Guarantees at least one entry, so startListener always has a service to listen on.
            if (list.isEmpty()) {
                list.add("phone");
            }
            return list;
        }

    }

    /**
     * Pairs a type with its payload. FREQSTART needs a NotifyCacheFreqstart payload to be shown;
     * for CPU, the payload is only checked for non-null.
     */
    public static final class NotifyCache {

        public NotifyCacheType type;
        public Object obj;

        public boolean isValid() {
            return (type != null && obj != null);
        }

    }

    /**
     * Fields forwarded to showAbnormalNotify; it is valid only with an intent and a non-empty
     * title and content.
     */
    public static final class NotifyCacheFreqstart {

        public CharSequence title;
        public CharSequence content;
        public Intent intent;
        public CharSequence lockerContent;
        public boolean isShowHeaderView;
        public boolean danger;
        public String pkgName;

        public boolean isValid() {
            return (intent != null && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content));
        }

    }

    public enum NotifyCacheType {
        FREQSTART, CPU
    }

    /**
     * Guarded by synchronizing on the list itself; callers may add from any thread while the
     * listener drains it.
     */
    private static final List<NotifyCache> sNotifyCache = new ArrayList<NotifyCache>(5);

    /**
     * True while idle (the starting assumption) and false while ringing or off hook.
     */
    private static boolean sOffHook = true;

    public static boolean isOffHook() {
        return sOffHook;
    }

    /**
     * Null or invalid entries are dropped silently. The call state is not checked here, so the
     * caller decides whether to cache or show directly.
     */
    public static void cacheNotify(NotifyCache notify) {
        if (notify != null && notify.isValid()) {
            synchronized (sNotifyCache) {
                sNotifyCache.add(notify);
            }
        }
    }

    /**
     * Ringing and off hook both clear the flag; other states are ignored. With several listeners
     * each one gets idle, but the first one empties the cache and the rest find it empty.
     */
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
        case TelephonyManager.CALL_STATE_RINGING:
            sOffHook = false;
            break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
            sOffHook = false;
            break;
        case TelephonyManager.CALL_STATE_IDLE:
            sOffHook = true;
            synchronized (sNotifyCache) {
                if (!sNotifyCache.isEmpty()) {
                    // The last entry wins and earlier ones are discarded. If FREQSTART then CPU
                    // were cached, only the CPU notification is posted.
                    NotifyCache notify = sNotifyCache.get(sNotifyCache.size() - 1);
                    notifyCache(notify);
                    // Clearing here is safe because notifyCache only posts a delayed task and does
                    // not show anything synchronously.
                    sNotifyCache.clear();
                }
            }
            break;
        }
    }

    /**
     * A FREQSTART entry whose payload is of another type is ignored.
     */
    private void notifyCache(NotifyCache notify) {
        if (notify != null && notify.isValid()) {
            switch (notify.type) {
                case FREQSTART:
                    if (notify.obj instanceof NotifyCacheFreqstart) {
                        notifyCacheFreqstart((NotifyCacheFreqstart)notify.obj);
                    }
                    break;

                case CPU:
                    notifyCacheCPU();
                    break;
                
                default:
                    break;
            }
        }
    }

    private void notifyCacheFreqstart(final NotifyCacheFreqstart notify) {
        if (notify != null && notify.isValid()) {
            BackgroundThread.getHandler().postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    Context context = MoSecurityApplication.getInstance();
                    if (notify.danger) {
                        
                    } else {
                        
                    }
                    // The title is passed twice, once as the notification title and once in the
                    // fourth text slot; the two fixed arguments are null and false.
                    AbnormalNotificationManager.NotifyUtils.showAbnormalNotify(
                            context, notify.intent, notify.title, notify.content,
                            notify.title, notify.lockerContent, null, notify.pkgName,
                            false, notify.isShowHeaderView);
                }
            }, NOTIFY_DELAY_MILLIS);
        }
    }

    /**
     * The CPU notification needs no payload data; it only calls showUnLockNotify.
     */
    private void notifyCacheCPU() {
        BackgroundThread.getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Context context = MoSecurityApplication.getInstance();
                ProcessNotificationUtils.showUnLockNotify(context);
            }
        }, NOTIFY_DELAY_MILLIS);
    }

}
