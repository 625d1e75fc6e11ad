package com.alterel.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alterel.notification.normal.NotificationManangerImpl;
import com.alterel.notification.normal.NotificationModel;
import com.alterel.notification.normal.NotificationSetting;
import com.alterel.synipc.INotifyManager;
import com.drarivik.duba.socketbinder.BindSocketName;
import com.drarivik.duba.socketbinder.SocketBinderClient;
import com.drarivik.duba.socketbinder.SocketBinderServer;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.RuntimeCheck;

/**
 * Posts and cancels the app's notifications from any process. The notify manager of the service
 * process (NotifyManager, reached directly there and over the socket binder elsewhere) decides
 * whether a notification may show and keeps the state it decides on; when it cannot be reached
 * the notification is posted anyway.
 */
public class NotificationManagerWrapper {
    private static NotificationManagerWrapper sInstance = null;
    private INotifyManager mRemote = null;

    public static synchronized NotificationManagerWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationManagerWrapper();
        }
        return sInstance;
    }

    private synchronized INotifyManager getService() {
        IBinder local = SocketBinderServer.getService(INotifyManager.class.getName());
        if (local != null) {
            return INotifyManager.Stub.asInterface(local);
        }
        if (RuntimeCheck.IsServiceProcess()) {
            return null;
        }
        if (mRemote == null) {
            mRemote = INotifyManager.Stub.asInterface(new SocketBinderClient(BindSocketName.SOCKETNAME));
        }
        return mRemote;
    }

    private static Context getContext() {
        return MoSecurityApplication.getInstance().getApplicationContext();
    }

    /**
     * Posts (or, under an id already showing, updates) the notification setting.mNotifyId.
     * Returns false when there is no id or model, or when the notify manager refuses it.
     */
    @SuppressWarnings("deprecation")
    public boolean sendNotification(NotificationSetting setting, NotificationModel model) {
        if (setting == null || model == null || setting.mNotifyId <= 0) {
            return false;
        }
        INotifyManager service = getService();
        if (service != null) {
            try {
                if (!service.checkNotifyCanShow(setting)) {
                    return false;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Context ctx = getContext();
        PendingIntent contentIntent = model.mPendingIntent;
        if (contentIntent == null && model.mIntent != null) {
            Intent intent = new Intent(model.mIntent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            contentIntent = PendingIntent.getActivity(ctx, model.mPendingIntentRequestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        PendingIntent deleteIntent = model.mDeletetPendingIntent;
        if (deleteIntent == null && model.mDeleteIntent != null) {
            deleteIntent = PendingIntent.getBroadcast(ctx, model.mPendingIntentRequestCode, model.mDeleteIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Notification.Builder builder = NotificationManangerImpl.newBuilder(ctx, false)
                .setTicker(model.mTickerTitle).setContentTitle(model.mTitle).setContentText(model.mContent)
                .setContentIntent(contentIntent).setDeleteIntent(deleteIntent);
        if (model.mLeftIconBmp != null) {
            builder.setLargeIcon(model.mLeftIconBmp);
        }
        if (!TextUtils.isEmpty(model.mRightText)) {
            builder.addAction(model.mRightIconRes, model.mRightText, contentIntent);
        }
        try {
            getNotificationManager().notify(setting.mNotifyId, builder.build());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void cancelNotification(int id) {
        INotifyManager service = getService();
        if (service != null) {
            try {
                service.cancelNotification(id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        getNotificationManager().cancel(id);
    }

    public void updateCMPkgFilterList(String pkgName, String action) {
        INotifyManager service = getService();
        if (service != null) {
            try {
                service.updateCMPkgFilterList(pkgName, action);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void updateCMPkgForground(String pkgName) {
        INotifyManager service = getService();
        if (service != null) {
            try {
                service.updateForground(pkgName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private static NotificationManager getNotificationManager() {
        return (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
