/*
 * Binder interface with the same stub-and-proxy split, here for five calls. The proxy shares two
 * helpers: token starts each request parcel with the descriptor, and call transacts, checks the
 * reply for a remote exception and hands the reply back. Listeners travel as binders and are
 * rebuilt on the receiving side with IProcessMemoryEventListener.Stub.asInterface, so a listener
 * from another process arrives as its proxy.
 */
package com.alterel.watcher;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The process memory watcher: start and stop its scans, listen to its events, and ask which
 * processes of a package it suggests killing.
 */
public interface IProcessMemoryWatcher extends IInterface {
    void start() throws RemoteException;

    void stop() throws RemoteException;

    void registerEventListener(IProcessMemoryEventListener listener) throws RemoteException;

    void removeEventListener(IProcessMemoryEventListener listener) throws RemoteException;

    List<ProcessInfoGeneric> getKillSuggest(String pkg, int size) throws RemoteException;

    abstract class Stub extends Binder implements IProcessMemoryWatcher {
        private static final String DESCRIPTOR = "com.alterel.watcher.IProcessMemoryWatcher";
        static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_registerEventListener = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_removeEventListener = IBinder.FIRST_CALL_TRANSACTION + 3;
        /**
         * Codes follow the method order from FIRST_CALL_TRANSACTION and must match on both sides.
         */
        static final int TRANSACTION_getKillSuggest = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IProcessMemoryWatcher asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IProcessMemoryWatcher) {
                return (IProcessMemoryWatcher) iin;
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
            case TRANSACTION_start:
                data.enforceInterface(DESCRIPTOR);
                start();
                reply.writeNoException();
                return true;
            case TRANSACTION_stop:
                data.enforceInterface(DESCRIPTOR);
                stop();
                reply.writeNoException();
                return true;
            case TRANSACTION_registerEventListener:
                data.enforceInterface(DESCRIPTOR);
                // asInterface gives null for a null binder, so registering null reaches the
                // implementation as null.
                registerEventListener(IProcessMemoryEventListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case TRANSACTION_removeEventListener:
                data.enforceInterface(DESCRIPTOR);
                removeEventListener(IProcessMemoryEventListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case TRANSACTION_getKillSuggest: {
                data.enforceInterface(DESCRIPTOR);
                // Arguments are read in the order the proxy wrote them: package, then size.
                String pkg = data.readString();
                List<ProcessInfoGeneric> result = getKillSuggest(pkg, data.readInt());
                // The no-exception marker is written before the list, because the proxy reads the
                // exception status first and the list after it.
                reply.writeNoException();
                reply.writeTypedList(result);
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IProcessMemoryWatcher {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Consumes data, which is recycled in every case. The reply is recycled here only on a
             * RemoteException; when it is returned, the caller owns it and must recycle it.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Every request parcel starts with the descriptor, which the stub checks with
             * enforceInterface.
             */
            private Parcel token() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            public void start() throws RemoteException {
                // The empty reply is recycled right away.
                call(TRANSACTION_start, token()).recycle();
            }

            public void stop() throws RemoteException {
                call(TRANSACTION_stop, token()).recycle();
            }

            public void registerEventListener(IProcessMemoryEventListener listener) throws RemoteException {
                Parcel data = token();
                // A null listener is written as a null binder.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_registerEventListener, data).recycle();
            }

            public void removeEventListener(IProcessMemoryEventListener listener) throws RemoteException {
                Parcel data = token();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_removeEventListener, data).recycle();
            }

            public List<ProcessInfoGeneric> getKillSuggest(String pkg, int size) throws RemoteException {
                Parcel data = token();
                data.writeString(pkg);
                data.writeInt(size);
                Parcel reply = call(TRANSACTION_getKillSuggest, data);
                // The typed list is read and the reply is then recycled in finally, also when
                // reading throws.
                try {
                    return reply.createTypedArrayList(ProcessInfoGeneric.CREATOR);
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
