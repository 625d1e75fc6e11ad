/*
 * Keeps this process's notification state and posts two kinds of pop-up notice through the system
 * NotificationManager. The state is the package in front, whether the sibling cleaner package is
 * installed, and the ids of the current header and locker notices. The installed flag is looked up
 * once and then kept in step by package broadcasts. A show call first checks its conditions. It
 * then cancels and reports any other notice of the same kind, posts the new one and remembers its
 * id. For a header it also arms a main-thread timeout. Close, remove and cancel-all reset the
 * remembered ids to 0, so later checks and replacements see no stale notice.
 */
package com.alterel.notification.normal;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;

import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

/**
 * Notification state of the service process behind NotifyManager: whether the sibling cleaner is
 * installed or in front, and the two pop-up notices. The header notice is a heads-up notification
 * that closes itself after the header duration; the locker notice is a public notification for
 * the lock screen. At most one of each shows at a time, a new one replacing the old.
 */
public class NotificationManangerImpl {
    /** The sibling cleaner; while it or this app is in front, no notification is posted. */
    private static final String CM_PKG_NAME = "com.ixvatra.cleaner";
    /**
     * Values for setIntentType. toPendingIntent treats any value other than the broadcast and
     * service ones as an activity.
     */
    public static final int INTENT_TYPE_ACTIVITY = 0;
    public static final int INTENT_TYPE_BROADCAST = 1;
    public static final int INTENT_TYPE_SERVICE = 2;
    private static final String CHANNEL_NORMAL = "notify_normal";
    private static final String CHANNEL_WINDOW = "notify_window";
    /**
     * Header lifetime in ms (5 s). setHeaderShowDuration replaces it only with a positive value.
     */
    private static final long DEF_HEADER_DURATION = 5000;

    private final Context mContext;
    private final NotificationManager mNm;
    /**
     * Bound to the main looper, so the header timeout always runs on the main thread, whichever
     * thread showed the header.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until isCMPkgInstalled first asks the PackageManager. After that, package broadcasts
     * overwrite it directly.
     */
    private Boolean mCmInstalled = null;
    /**
     * Null means nothing is known to be in front, which never blocks a notification.
     */
    private String mForegroundPkg = null;
    private int mIntentType = INTENT_TYPE_ACTIVITY;
    private long mHeaderDuration = DEF_HEADER_DURATION;
    /**
     * 0 means no header or locker notice is shown. A real id must be positive to pass the show
     * checks, so 0 never collides with a shown notice.
     */
    private int mHeaderId = 0;
    private int mLockerId = 0;

    /**
     * Runs mHeaderDuration after a header is shown. It locks the instance because other calls may
     * change mHeaderId on other threads. The 0 check skips a header that was already closed,
     * removed or cancelled.
     */
    private final Runnable mHeaderTimeout = new Runnable() {
        public void run() {
            synchronized (NotificationManangerImpl.this) {
                if (mHeaderId != 0) {
                    mNm.cancel(mHeaderId);
                    report(NotificationWindowReport.WINDOW_HEADER, mHeaderId, NotificationWindowReport.OP_AUTO_CLOSE);
                    mHeaderId = 0;
                }
            }
        }
    };

    /**
     * Uses the application context, so the instance does not hold any activity. This needs
     * MoSecurityApplication's instance to exist first.
     */
    public NotificationManangerImpl() {
        mContext = MoSecurityApplication.getInstance().getApplicationContext();
        mNm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A builder on the normal or the pop-up channel (made on first use from Android O), with the
     * app icon, auto cancel and the current time.
     */
    @SuppressWarnings("deprecation")
    public static Notification.Builder newBuilder(Context ctx, boolean window) {
        Notification.Builder builder;
        // From API 26 a builder needs a channel. It is created only when missing, so the name and
        // importance given here apply only at first creation; the system keeps an existing
        // channel's importance.
        if (Build.VERSION.SDK_INT >= 26) {
            String id = window ? CHANNEL_WINDOW : CHANNEL_NORMAL;
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm.getNotificationChannel(id) == null) {
                nm.createNotificationChannel(new NotificationChannel(id,
                        ctx.getString(window ? R.string.notify_channel_window : R.string.notify_channel_normal),
                        window ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(ctx, id);
        } else {
            // Before O there are no channels, so pop-up behaviour comes from high priority plus
            // default vibration on the builder itself.
            builder = new Notification.Builder(ctx);
            if (window) {
                builder.setPriority(Notification.PRIORITY_HIGH).setDefaults(Notification.DEFAULT_VIBRATE);
            }
        }
        // An icon of 0 means the application declares none, so a framework drawable is used
        // instead.
        int icon = ctx.getApplicationInfo().icon;
        return builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_more)
                .setAutoCancel(true).setWhen(System.currentTimeMillis());
    }

    public synchronized boolean isCMPkgInstalled() {
        if (mCmInstalled == null) {
            boolean installed;
            try {
                // An absent package throws NameNotFoundException, which counts as not installed.
                // Either way the answer is cached for later calls.
                installed = mContext.getPackageManager().getPackageInfo(CM_PKG_NAME, 0) != null;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
            mCmInstalled = installed;
        }
        return mCmInstalled;
    }

    /** Follows package add and remove broadcasts; only the sibling cleaner's change the state. */
    public synchronized void updateCMPkgFilterList(String pkgName, String action) {
        // Broadcasts for any other package are ignored. Any action other than added or removed
        // leaves the cached value as it is.
        if (!CM_PKG_NAME.equals(pkgName)) {
            return;
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            mCmInstalled = true;
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            mCmInstalled = false;
        }
    }

    public synchronized void updateCMPkgForground(String pkgName) {
        mForegroundPkg = pkgName;
    }

    /** How the intents of the pop-up notices are sent: INTENT_TYPE_ACTIVITY, _BROADCAST or _SERVICE. */
    public synchronized void setIntentType(int intentType) {
        mIntentType = intentType;
    }

    /**
     * The timeout is removed first, so it can no longer cancel or report a header after all
     * notices are gone. cancelAll takes every notification this app posted, not only the two
     * notices.
     */
    public synchronized void cancelAllNotification() {
        mHandler.removeCallbacks(mHeaderTimeout);
        mNm.cancelAll();
        mHeaderId = 0;
        mLockerId = 0;
    }

    /** A notification may be posted when it has an id and no cleaner is in front. */
    public synchronized boolean checkNotifyID(NotificationSetting setting) {
        // For example, id 0, a negative id or a null setting are refused, as is any id while the
        // cleaner or this app is in front.
        return setting != null && setting.mNotifyId > 0 && !isCleanerInFront();
    }

    /**
     * Counts as in front when either the sibling cleaner or this app's own package was last
     * reported.
     */
    private boolean isCleanerInFront() {
        return mForegroundPkg != null
                && (mForegroundPkg.equals(CM_PKG_NAME) || mForegroundPkg.equals(mContext.getPackageName()));
    }

    public synchronized boolean isNotificationShowing(int id) {
        // From API 23 the system's active list is asked, so a notice the user swiped away counts
        // as gone. Earlier versions only know the two remembered ids, so any other id reads false.
        if (Build.VERSION.SDK_INT >= 23) {
            for (StatusBarNotification sbn : mNm.getActiveNotifications()) {
                if (sbn.getId() == id) {
                    return true;
                }
            }
            return false;
        }
        return id != 0 && (id == mHeaderId || id == mLockerId);
    }

    /** The locker notice is for a locked screen. */
    public boolean checkLockerCanShow(int reasonID) {
        // Not synchronized, since it reads no fields. The reason id is the id of the notice to
        // show.
        return reasonID > 0 && isLocked();
    }

    /** The header notice is for a screen in use, with no cleaner in front. */
    @SuppressWarnings("deprecation")
    public synchronized boolean checkHeaderCanShow(int reasonID) {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // All four must hold. For example, a positive id with the screen on but the keyguard
        // locked gives false.
        return reasonID > 0 && pm.isScreenOn() && !isLocked() && !isCleanerInFront();
    }

    private boolean isLocked() {
        KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing KeyguardManager counts as unlocked.
        return km != null && km.isKeyguardLocked();
    }

    public synchronized void setHeaderShowDuration(long durationMs) {
        // Zero or negative durations are ignored and the previous value stays.
        if (durationMs > 0) {
            mHeaderDuration = durationMs;
        }
    }

    /**
     * Example: header 5 is shown and then 7 arrives. 5 is cancelled and reported as
     * OP_WINDOW_REPLACE, 7 is posted and reported as shown, and its timeout is armed. Showing the
     * same id again only updates the posted notice, with no replace report, and restarts the
     * timeout at the full duration.
     */
    public synchronized boolean showHeaderView(int id, CharSequence title, CharSequence ticker, Intent intent) {
        if (!checkHeaderCanShow(id)) {
            return false;
        }
        // The old timeout must go before re-arming. Otherwise the earlier header's timer could
        // close the new header early.
        mHandler.removeCallbacks(mHeaderTimeout);
        if (mHeaderId != 0 && mHeaderId != id) {
            mNm.cancel(mHeaderId);
            report(NotificationWindowReport.WINDOW_HEADER, mHeaderId, NotificationWindowReport.OP_WINDOW_REPLACE);
        }
        Notification.Builder builder = newBuilder(mContext, true).setContentTitle(title)
                .setContentText(ticker).setTicker(ticker).setContentIntent(toPendingIntent(id, intent));
        mNm.notify(id, builder.build());
        mHeaderId = id;
        report(NotificationWindowReport.WINDOW_HEADER, id, NotificationWindowReport.OP_WINDOW_SHOW);
        mHandler.postDelayed(mHeaderTimeout, mHeaderDuration);
        return true;
    }

    /**
     * Ignores any id that is not the current header. Unlike the timeout, this sends no report.
     */
    public synchronized void closeHeaderView(int id) {
        if (id != 0 && id == mHeaderId) {
            mHandler.removeCallbacks(mHeaderTimeout);
            mNm.cancel(id);
            mHeaderId = 0;
        }
    }

    /**
     * Same flow as showHeaderView but with no timeout. The locker notice stays until it is closed,
     * removed, replaced or everything is cancelled.
     */
    public synchronized boolean showLockerWindowNotification(int id, CharSequence title, Bitmap icon, Intent intent) {
        if (!checkLockerCanShow(id)) {
            return false;
        }
        if (mLockerId != 0 && mLockerId != id) {
            mNm.cancel(mLockerId);
            report(NotificationWindowReport.WINDOW_LOCKER, mLockerId, NotificationWindowReport.OP_WINDOW_REPLACE);
        }
        Notification.Builder builder = newBuilder(mContext, true).setContentTitle(title)
                .setTicker(title).setContentIntent(toPendingIntent(id, intent));
        if (icon != null) {
            builder.setLargeIcon(icon);
        }
        // Public visibility (API 21+) lets the full content show on the lock screen.
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        mNm.notify(id, builder.build());
        mLockerId = id;
        report(NotificationWindowReport.WINDOW_LOCKER, id, NotificationWindowReport.OP_WINDOW_SHOW);
        return true;
    }

    public synchronized boolean closeLockerWindowNotification(int id) {
        // False for 0 or for any id that is not the current locker notice, and then nothing is
        // cancelled.
        if (id == 0 || id != mLockerId) {
            return false;
        }
        mNm.cancel(id);
        mLockerId = 0;
        return true;
    }

    /**
     * cancel true takes the notification away; false is a click, after which the system has
     * already removed it. A pop-up notice reports the cancel or the click.
     */
    public synchronized void removeNotification(boolean cancel, int id) {
        if (cancel) {
            mNm.cancel(id);
        }
        int op = cancel ? NotificationWindowReport.OP_CLICK_CANCEL : NotificationWindowReport.OP_CLICK_OK;
        // The header id is checked before the locker id. An id matching neither is cancelled (when
        // cancel is true) but gives no report, and no state changes.
        if (id != 0 && id == mHeaderId) {
            mHandler.removeCallbacks(mHeaderTimeout);
            mHeaderId = 0;
            report(NotificationWindowReport.WINDOW_HEADER, id, op);
        } else if (id != 0 && id == mLockerId) {
            mLockerId = 0;
            report(NotificationWindowReport.WINDOW_LOCKER, id, op);
        }
    }

    /**
     * A null intent gives no content intent, so tapping the notice only dismisses it through auto
     * cancel.
     */
    private PendingIntent toPendingIntent(int requestCode, Intent intent) {
        if (intent == null) {
            return null;
        }
        if (mIntentType == INTENT_TYPE_BROADCAST) {
            return PendingIntent.getBroadcast(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (mIntentType == INTENT_TYPE_SERVICE) {
            return PendingIntent.getService(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // An activity started from a non-activity context needs NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds one report record per event and sends it with initAndReport.
     */
    private static void report(int windowType, int id, int op) {
        NotificationWindowReport report = new NotificationWindowReport();
        report.mWindowType = windowType;
        report.mNotifyId = id;
        report.mOpType = op;
        report.initAndReport();
    }
}
