/*
 * Defines the callback a client hands to ForgroundWindowListener so the service can push events to
 * it. The service calls a Proxy, which sends each event as a one-way transaction carrying only the
 * interface token and, for onTop, the package name. The client's Stub checks the token and
 * dispatches to its onStart, onStop or onTop.
 */
package com.alterel.sync.binder.impl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receives the foreground-window events of ForgroundWindowListener: watching started or stopped,
 * and the package now on top. One-way calls, so the service never waits on a client.
 */
public interface ForgroundWindowListenerCallback extends IInterface {
    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    void onTop(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements ForgroundWindowListenerCallback {
        private static final String DESCRIPTOR = "com.alterel.sync.binder.impl.ForgroundWindowListenerCallback";
        static final int TRANSACTION_onStart = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onStop = IBinder.FIRST_CALL_TRANSACTION + 1;
        /**
         * Codes count from FIRST_CALL_TRANSACTION in declaration order and must match on both
         * sides.
         */
        static final int TRANSACTION_onTop = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ForgroundWindowListenerCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ForgroundWindowListenerCallback) {
                return (ForgroundWindowListenerCallback) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_onStart:
                data.enforceInterface(DESCRIPTOR);
                // No reply is written, since the one-way sender never reads one.
                onStart();
                return true;
            case TRANSACTION_onStop:
                data.enforceInterface(DESCRIPTOR);
                onStop();
                return true;
            case TRANSACTION_onTop:
                data.enforceInterface(DESCRIPTOR);
                // Reads the single string that onTop's proxy wrote after the token; a null package
                // name round-trips as null.
                onTop(data.readString());
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ForgroundWindowListenerCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * withPkg decides whether a string follows the token, so the parcel layout matches
             * what onTransact reads for each code.
             */
            private void send(int code, String pkg, boolean withPkg) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (withPkg) {
                        data.writeString(pkg);
                    }
                    // FLAG_ONEWAY returns once the call is queued, with no reply parcel, so an
                    // exception inside the client's handler does not come back to the service. A
                    // client process that has died can still surface here as a RemoteException.
                    mRemote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onStart() throws RemoteException {
                send(TRANSACTION_onStart, null, false);
            }

            public void onStop() throws RemoteException {
                send(TRANSACTION_onStop, null, false);
            }

            public void onTop(String packageName) throws RemoteException {
                send(TRANSACTION_onTop, packageName, true);
            }
        }
    }
}
