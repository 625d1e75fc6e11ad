/*
 * Declares the notification and popup-window calls one process makes on another, and turns each
 * call into Parcels by hand. A caller gets an INotifyManager from Stub.asInterface. When the
 * binder resolves locally, the implementation is used directly; otherwise a Proxy wraps it. The
 * Proxy writes each argument in a fixed order and sends it under a transaction code.
 * Stub.onTransact switches on that code, reads the arguments back in the same order, calls the
 * abstract method and replies with an exception header plus one int. Booleans travel as 1 or 0, so
 * the two sides stay in step only while code numbers and argument order match.
 */
package com.alterel.synipc;

import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alterel.notification.normal.NotificationSetting;
import com.drarivik.duba.socketbinder.SocketBinderServer;

/**
 * Notification state kept in the service process, carried over the socket binder: Stub extends
 * SocketBinderServer.BinderWrapper, and Proxy writes the descriptor first with no interface token.
 */
public interface INotifyManager extends IInterface {

    boolean isCmInstalled() throws RemoteException;

    void updateCMPkgFilterList(String pkgName, String action) throws RemoteException;

    void updateForground(String pkgName) throws RemoteException;

    void setIntentType(int intentType) throws RemoteException;

    void cancelAllNotification() throws RemoteException;

    boolean checkNotifyCanShow(NotificationSetting setting) throws RemoteException;

    boolean isNotificationShowing(int id) throws RemoteException;

    boolean checkLockerWindowCanShow(int reasonID) throws RemoteException;

    boolean checkHeaderWindowCanShow(int reasonID) throws RemoteException;

    boolean closeLockerWindow(int id) throws RemoteException;

    boolean closeHeaderViewWindow(int id) throws RemoteException;

    void setHeaderViewDuration(long durationMs) throws RemoteException;

    boolean showHeaderViewWindow(int id, CharSequence title, CharSequence ticker, Intent intent) throws RemoteException;

    boolean showLockerWindow(int id, CharSequence title, int iconSmallId, String pkgName, Intent intent) throws RemoteException;

    void showLowBatteryModePermanentNotification() throws RemoteException;

    void cancelLowBatteryModePermanentNotification() throws RemoteException;

    void updateLowBatteryModePermanentNotification(int reasonId) throws RemoteException;

    void cancelNotification(int id) throws RemoteException;

    void clickNotification(int id) throws RemoteException;

    /**
     * Server side: subclasses implement the interface methods, and onTransact decodes each
     * incoming request into one of them.
     */
    public static abstract class Stub extends SocketBinderServer.BinderWrapper implements INotifyManager {
        private static final String DESCRIPTOR = "com.alterel.synipc.INotifyManager";

        /**
         * Stub.onTransact and the Proxy methods both pick a call by these numbers, so each must
         * stay unique and match on both sides; they run consecutively from FIRST_CALL_TRANSACTION,
         * e.g. clickNotification is FIRST_CALL_TRANSACTION + 18.
         */
        static final int TRANSACTION_isCmInstalled = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_updateCMPkgFilterList = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_updateForground = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setIntentType = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_cancelAllNotification = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_checkNotifyCanShow = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_isNotificationShowing = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_checkLockerWindowCanShow = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_checkHeaderWindowCanShow = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_closeLockerWindow = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_closeHeaderViewWindow = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_setHeaderViewDuration = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_showHeaderViewWindow = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_showLockerWindow = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_showLowBatteryModePermanentNotification = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_cancelLowBatteryModePermanentNotification = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_updateLowBatteryModePermanentNotification = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_cancelNotification = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_clickNotification = IBinder.FIRST_CALL_TRANSACTION + 18;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. When queryLocalInterface yields an INotifyManager, the
         * object lives in this process and is returned as is, so calls skip Parcels; any other
         * binder is wrapped in a Proxy that marshals every call.
         */
        public static INotifyManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof INotifyManager) {
                return (INotifyManager) iInterface;
            }
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads the 1/0 presence flag that Proxy.writeIntent puts before an Intent: nonzero
         * rebuilds the Intent from the following bytes, zero gives null and consumes nothing more.
         */
        private static Intent readIntent(Parcel data) {
            return data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Results of void calls are written as 0; every reply starts with the exception header.
            int result = 0;
            switch (code) {
            // Answers the descriptor query with the descriptor alone and returns early, so this
            // reply carries neither the exception header nor a result int.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_isCmInstalled:
                result = isCmInstalled() ? 1 : 0;
                break;
            // Arguments are read in the order the Proxy wrote them, pkgName then action; swapping
            // the reads would hand each value to the other parameter.
            case TRANSACTION_updateCMPkgFilterList: {
                String pkgName = data.readString();
                updateCMPkgFilterList(pkgName, data.readString());
                break;
            }
            case TRANSACTION_updateForground:
                updateForground(data.readString());
                break;
            case TRANSACTION_setIntentType:
                setIntentType(data.readInt());
                break;
            case TRANSACTION_cancelAllNotification:
                cancelAllNotification();
                break;
            case TRANSACTION_checkNotifyCanShow:
                // A leading 0 flag stands for a null setting, so the implementation must accept
                // null; otherwise a NotificationSetting is rebuilt from the following bytes.
                result = checkNotifyCanShow(data.readInt() != 0
                        ? NotificationSetting.CREATOR.createFromParcel(data) : null) ? 1 : 0;
                break;
            case TRANSACTION_isNotificationShowing:
                result = isNotificationShowing(data.readInt()) ? 1 : 0;
                break;
            case TRANSACTION_checkLockerWindowCanShow:
                result = checkLockerWindowCanShow(data.readInt()) ? 1 : 0;
                break;
            case TRANSACTION_checkHeaderWindowCanShow:
                result = checkHeaderWindowCanShow(data.readInt()) ? 1 : 0;
                break;
            case TRANSACTION_closeLockerWindow:
                result = closeLockerWindow(data.readInt()) ? 1 : 0;
                break;
            case TRANSACTION_closeHeaderViewWindow:
                result = closeHeaderViewWindow(data.readInt()) ? 1 : 0;
                break;
            case TRANSACTION_setHeaderViewDuration:
                setHeaderViewDuration(data.readLong());
                break;
            // Reads id, title, ticker and then the flagged Intent, the exact order
            // Proxy.showHeaderViewWindow writes them.
            case TRANSACTION_showHeaderViewWindow: {
                int id = data.readInt();
                CharSequence title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(data);
                CharSequence ticker = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(data);
                result = showHeaderViewWindow(id, title, ticker, readIntent(data)) ? 1 : 0;
                break;
            }
            // Mirrors Proxy.showLockerWindow field by field: id, title, iconSmallId, pkgName, then
            // the flagged Intent.
            case TRANSACTION_showLockerWindow: {
                int id = data.readInt();
                CharSequence title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(data);
                int iconSmallId = data.readInt();
                String pkgName = data.readString();
                result = showLockerWindow(id, title, iconSmallId, pkgName, readIntent(data)) ? 1 : 0;
                break;
            }
            case TRANSACTION_showLowBatteryModePermanentNotification:
                showLowBatteryModePermanentNotification();
                break;
            case TRANSACTION_cancelLowBatteryModePermanentNotification:
                cancelLowBatteryModePermanentNotification();
                break;
            case TRANSACTION_updateLowBatteryModePermanentNotification:
                updateLowBatteryModePermanentNotification(data.readInt());
                break;
            case TRANSACTION_cancelNotification:
                cancelNotification(data.readInt());
                break;
            case TRANSACTION_clickNotification:
                clickNotification(data.readInt());
                break;
            // Codes not listed here go to the superclass and return without the common reply
            // below.
            default:
                return super.onTransact(code, data, reply, flags);
            }
            // Each handled case breaks rather than returns so it reaches these two writes, which
            // Proxy.call reads back with readException and readInt; for example a true
            // isCmInstalled leaves result 1, the Proxy reads 1 and returns true.
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        public static class Proxy implements INotifyManager {
            /**
             * Binder every transaction is sent through; asBinder hands back this same object.
             */
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Every request Parcel starts here. call() recycles it, so a Parcel must not be
             * touched once it has been passed to call.
             */
            private Parcel begin() {
                Parcel data = Parcel.obtain();
                data.writeString(DESCRIPTOR);
                return data;
            }

            /**
             * Writes 1 followed by the Intent, or just 0 for null, in the layout Stub.readIntent
             * expects.
             */
            private static void writeIntent(Parcel data, Intent intent) {
                if (intent != null) {
                    data.writeInt(1);
                    intent.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            /** Sends data, recycles it and returns the int result of the call. */
            private int call(int code, Parcel data) throws RemoteException {
                // transact with flags 0 waits for the remote reply. readException comes before
                // readInt because the Stub writes the header first, and it throws if the header
                // reports an exception. The finally block recycles both Parcels even when transact
                // or readException throws.
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Shortcut for calls whose only argument is an int: isNotificationShowing(7) sends the
             * descriptor and 7, and a reply of 1 makes it return true.
             */
            private int callInt(int code, int arg) throws RemoteException {
                Parcel data = begin();
                data.writeInt(arg);
                return call(code, data);
            }

            public boolean isCmInstalled() throws RemoteException {
                // No arguments follow the descriptor; a nonzero reply means true.
                return call(TRANSACTION_isCmInstalled, begin()) != 0;
            }

            public void updateCMPkgFilterList(String pkgName, String action) throws RemoteException {
                Parcel data = begin();
                data.writeString(pkgName);
                data.writeString(action);
                // The result is ignored, but the call still waits for the reply, so an exception
                // reported by the remote side surfaces here.
                call(TRANSACTION_updateCMPkgFilterList, data);
            }

            public void updateForground(String pkgName) throws RemoteException {
                Parcel data = begin();
                data.writeString(pkgName);
                call(TRANSACTION_updateForground, data);
            }

            public void setIntentType(int intentType) throws RemoteException {
                callInt(TRANSACTION_setIntentType, intentType);
            }

            public void cancelAllNotification() throws RemoteException {
                call(TRANSACTION_cancelAllNotification, begin());
            }

            public boolean checkNotifyCanShow(NotificationSetting setting) throws RemoteException {
                Parcel data = begin();
                // Flag 1 plus the setting's own parcel data, or flag 0 alone for null, matching
                // the flag check in Stub.onTransact.
                if (setting != null) {
                    data.writeInt(1);
                    setting.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                return call(TRANSACTION_checkNotifyCanShow, data) != 0;
            }

            public boolean isNotificationShowing(int id) throws RemoteException {
                return callInt(TRANSACTION_isNotificationShowing, id) != 0;
            }

            public boolean checkLockerWindowCanShow(int reasonID) throws RemoteException {
                return callInt(TRANSACTION_checkLockerWindowCanShow, reasonID) != 0;
            }

            public boolean checkHeaderWindowCanShow(int reasonID) throws RemoteException {
                return callInt(TRANSACTION_checkHeaderWindowCanShow, reasonID) != 0;
            }

            public boolean closeLockerWindow(int id) throws RemoteException {
                return callInt(TRANSACTION_closeLockerWindow, id) != 0;
            }

            public boolean closeHeaderViewWindow(int id) throws RemoteException {
                return callInt(TRANSACTION_closeHeaderViewWindow, id) != 0;
            }

            public void setHeaderViewDuration(long durationMs) throws RemoteException {
                Parcel data = begin();
                // Sent as a long and read with readLong by the Stub, so both sides must keep the
                // 8-byte type.
                data.writeLong(durationMs);
                call(TRANSACTION_setHeaderViewDuration, data);
            }

            public boolean showHeaderViewWindow(int id, CharSequence title, CharSequence ticker, Intent intent) throws RemoteException {
                Parcel data = begin();
                data.writeInt(id);
                // title and ticker go through TextUtils so the Stub can rebuild them with
                // CHAR_SEQUENCE_CREATOR; their order must match its reads.
                TextUtils.writeToParcel(title, data, 0);
                TextUtils.writeToParcel(ticker, data, 0);
                writeIntent(data, intent);
                return call(TRANSACTION_showHeaderViewWindow, data) != 0;
            }

            public boolean showLockerWindow(int id, CharSequence title, int iconSmallId, String pkgName, Intent intent) throws RemoteException {
                Parcel data = begin();
                data.writeInt(id);
                TextUtils.writeToParcel(title, data, 0);
                // iconSmallId sits between title and pkgName, where the Stub reads it.
                data.writeInt(iconSmallId);
                data.writeString(pkgName);
                writeIntent(data, intent);
                return call(TRANSACTION_showLockerWindow, data) != 0;
            }

            public void showLowBatteryModePermanentNotification() throws RemoteException {
                call(TRANSACTION_showLowBatteryModePermanentNotification, begin());
            }

            public void cancelLowBatteryModePermanentNotification() throws RemoteException {
                call(TRANSACTION_cancelLowBatteryModePermanentNotification, begin());
            }

            public void updateLowBatteryModePermanentNotification(int reasonId) throws RemoteException {
                callInt(TRANSACTION_updateLowBatteryModePermanentNotification, reasonId);
            }

            public void cancelNotification(int id) throws RemoteException {
                callInt(TRANSACTION_cancelNotification, id);
            }

            public void clickNotification(int id) throws RemoteException {
                callInt(TRANSACTION_clickNotification, id);
            }
        }
    }
}
