/*
 * Carries the listener's two calls across Binder. Proxy, on the calling side, writes the interface
 * token and arguments into a Parcel and transacts with a code. Stub.onTransact, on the receiving
 * side, checks the token, reads the arguments in the same order and calls the implementation.
 * asInterface returns the object itself when it lives in this process and a Proxy otherwise. Both
 * sides must agree on the descriptor, the transaction codes and the argument layout.
 */
package com.alterel.watcher;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Events of the process memory watcher: a scan has ended, or a process uses too much PSS.
 */
public interface IProcessMemoryEventListener extends IInterface {
    void onMemoryExceptionScanEnd() throws RemoteException;

    void onProcessAbnormalPss(ProcessInfoAbnormalPss ps) throws RemoteException;

    abstract class Stub extends Binder implements IProcessMemoryEventListener {
        private static final String DESCRIPTOR = "com.alterel.watcher.IProcessMemoryEventListener";
        /**
         * Codes follow the method order from FIRST_CALL_TRANSACTION; changing one on only one side
         * sends calls to the wrong method.
         */
        static final int TRANSACTION_onMemoryExceptionScanEnd = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onProcessAbnormalPss = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in this process finds
            // it.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IProcessMemoryEventListener asInterface(IBinder obj) {
            // A null binder gives a null listener.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IProcessMemoryEventListener) {
                return (IProcessMemoryEventListener) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // Answers the framework's query for the interface descriptor.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_onMemoryExceptionScanEnd:
                data.enforceInterface(DESCRIPTOR);
                onMemoryExceptionScanEnd();
                reply.writeNoException();
                return true;
            case TRANSACTION_onProcessAbnormalPss:
                data.enforceInterface(DESCRIPTOR);
                // A leading int of 1 means a ProcessInfoAbnormalPss follows and 0 means null,
                // matching what the proxy writes.
                onProcessAbnormalPss(data.readInt() != 0 ? ProcessInfoAbnormalPss.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            }
            // Unknown codes fall back to the Binder default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IProcessMemoryEventListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public void onMemoryExceptionScanEnd() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onMemoryExceptionScanEnd, data, reply, 0);
                    // Rethrows an exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onProcessAbnormalPss(ProcessInfoAbnormalPss ps) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Null-marker int first, so the stub knows whether to read an object.
                    if (ps != null) {
                        data.writeInt(1);
                        ps.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onProcessAbnormalPss, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
