/*
 * One-call Binder interface. Stub is the receiving side and turns the incoming int back into a
 * boolean. asInterface gives a caller in the same process the Stub itself; other callers get a
 * Proxy that parcels the call, waits for the reply and rethrows any remote exception.
 */
package com.cmcm.rtstub;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told by the root service when a cache clean (freeStorageAndNotify) is done.
 */
public interface ICacheClearCallback extends IInterface {
    String DESCRIPTOR = "com.cmcm.rtstub.ICacheClearCallback";

    void onClearFinished(boolean succeeded) throws RemoteException;

    abstract class Stub extends Binder implements ICacheClearCallback {
        /**
         * Stub and Proxy must use the same code for the one call.
         */
        private static final int TRANSACTION_onClearFinished = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it
            // in-process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ICacheClearCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICacheClearCallback) {
                return (ICacheClearCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onClearFinished) {
                // Throws SecurityException when the parcel's token is not DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                // Any non-zero int reads as true, matching the Proxy's 1 or 0.
                onClearFinished(data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICacheClearCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onClearFinished(boolean succeeded) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(succeeded ? 1 : 0);
                    // Flags 0 makes this a blocking call that returns after the remote side
                    // replies.
                    mRemote.transact(TRANSACTION_onClearFinished, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels return to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
