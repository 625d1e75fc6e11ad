/*
 * Defines the cross-process contract for adding and removing foreground-window callbacks, with the
 * Binder stub a service implements and the proxy a client gets from asInterface. The proxy parcels
 * the interface token and the callback's binder. The stub checks the token, turns the binder back
 * into a callback object and calls the implementation, then writes an empty success reply that the
 * proxy waits for.
 */
package com.alterel.sync.binder.impl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Lets another process follow the foreground app: its callbacks get the top-task events of the
 * service process's app-open watcher.
 */
public interface ForgroundWindowListener extends IInterface {
    void addListenerCallback(ForgroundWindowListenerCallback cb) throws RemoteException;

    void removeListenerCallback(ForgroundWindowListenerCallback cb) throws RemoteException;

    abstract class Stub extends Binder implements ForgroundWindowListener {
        /**
         * Both sides must use this same token: the proxy writes it first, and enforceInterface on
         * the stub rejects a parcel that starts with another.
         */
        private static final String DESCRIPTOR = "com.alterel.sync.binder.impl.ForgroundWindowListener";
        /**
         * The codes are the wire identity of each call, so reordering them breaks any client built
         * against the other order.
         */
        static final int TRANSACTION_addListenerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_removeListenerCallback = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ForgroundWindowListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the local stub is returned as is, so calls skip parceling; any
            // other binder is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ForgroundWindowListener) {
                return (ForgroundWindowListener) iin;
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
            case TRANSACTION_addListenerCallback:
                data.enforceInterface(DESCRIPTOR);
                // A null binder becomes a null callback. A binder from another process comes back
                // as a callback proxy, and a local one as the caller's own object.
                addListenerCallback(ForgroundWindowListenerCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case TRANSACTION_removeListenerCallback:
                data.enforceInterface(DESCRIPTOR);
                removeListenerCallback(ForgroundWindowListenerCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ForgroundWindowListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            private void send(int code, ForgroundWindowListenerCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    // Flags 0 make this a two-way call that blocks until the service replies;
                    // readException rethrows an exception reported in the reply.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void addListenerCallback(ForgroundWindowListenerCallback cb) throws RemoteException {
                send(TRANSACTION_addListenerCallback, cb);
            }

            public void removeListenerCallback(ForgroundWindowListenerCallback cb) throws RemoteException {
                send(TRANSACTION_removeListenerCallback, cb);
            }
        }
    }
}
