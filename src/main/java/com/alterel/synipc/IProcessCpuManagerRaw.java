/*
 * Defines the same five CPU queries as IProcessCpuManager, but over a standard android.os.Binder
 * with the usual interface-token handshake. Stub.asInterface returns the in-process implementation
 * when queryLocalInterface finds one under DESCRIPTOR, and otherwise wraps the IBinder in the
 * private Proxy. Every Proxy call writes the token, then any argument, and transacts with a code
 * counted from IBinder.FIRST_CALL_TRANSACTION. It then reads an exception header followed by the
 * result. onTransact checks the token, reads arguments in the same order, calls the concrete
 * method, and writes the reply in that same order.
 */
package com.alterel.synipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alterel.watcher.AbnormalCpuApp;

import java.util.List;

public interface IProcessCpuManagerRaw extends IInterface {
    boolean isCpuUsageHigh() throws RemoteException;
    float getCpuUsage() throws RemoteException;
    List<AbnormalCpuApp> getAbnormalCpuApps() throws RemoteException;
    boolean removeAbnormalCpuApp(final String pkgName) throws RemoteException;
    float getTemperature(int sensor) throws RemoteException;

    /**
     * Concrete services subclass this and implement the five methods. Incoming calls from another
     * process arrive on Binder threads, so an implementation can be entered concurrently.
     */
    public static abstract class Stub extends Binder implements IProcessCpuManagerRaw {
        private static final String DESCRIPTOR = "com.alterel.synipc.IProcessCpuManagerRaw";
        /**
         * Codes run from FIRST_CALL_TRANSACTION (1) to FIRST_CALL_TRANSACTION + 4 (5). Inserting a
         * method anywhere but the end shifts the later codes, and peers built with the previous
         * numbering would then dispatch to the wrong method.
         */
        static final int TRANSACTION_isCpuUsageHigh = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getCpuUsage = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getAbnormalCpuApps  = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_removeAbnormalCpuApp = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getTemperature = IBinder.FIRST_CALL_TRANSACTION + 4;
        public Stub() {
            // Binder.attachInterface records this object and DESCRIPTOR, so queryLocalInterface
            // with the same descriptor returns this instance in its own process.
            this.attachInterface(this, DESCRIPTOR);
        }
        public static IProcessCpuManagerRaw asInterface(IBinder obj) {
            if (obj == null)
                return null;
            // Returns non-null only when obj is a local Binder registered under DESCRIPTOR; a
            // binder from another process yields null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check stops an unrelated interface registered under the same
            // descriptor from being cast.
            if (iin != null && (iin instanceof IProcessCpuManagerRaw))
                return (IProcessCpuManagerRaw) iin;
            return new Proxy(obj);
        }
        public IBinder asBinder() {
            return this;
        }
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answered without a token check, so a descriptor query works before any call.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_isCpuUsageHigh:
                    // enforceInterface reads the token and throws SecurityException if it differs
                    // from DESCRIPTOR. It also moves data past the token, so the following reads
                    // see the arguments.
                    data.enforceInterface(DESCRIPTOR);
                    boolean isCpuUsageHigh = isCpuUsageHigh();
                    reply.writeNoException();
                    reply.writeInt((isCpuUsageHigh ? 1 : 0));
                    return true;
                case TRANSACTION_getCpuUsage:
                    data.enforceInterface(DESCRIPTOR);
                    float cpuUsage = getCpuUsage();
                    reply.writeNoException();
                    reply.writeFloat(cpuUsage);
                    return true;
                case TRANSACTION_getAbnormalCpuApps:
                    data.enforceInterface(DESCRIPTOR);
                    List<AbnormalCpuApp> apps = getAbnormalCpuApps();
                    reply.writeNoException();
                    reply.writeTypedList(apps);
                    return true;
                case TRANSACTION_removeAbnormalCpuApp:
                    data.enforceInterface(DESCRIPTOR);
                    // Read from the position the Proxy wrote it, directly after the token.
                    String pkgName = data.readString();
                    boolean isRemove = removeAbnormalCpuApp(pkgName);
                    reply.writeNoException();
                    reply.writeInt((isRemove ? 1 : 0));
                    return true;
                case TRANSACTION_getTemperature:
                    data.enforceInterface(DESCRIPTOR);
                    // The sensor number is passed through unchanged; its meaning is left to the
                    // implementation.
                    int sensor = data.readInt();
                    float temp = getTemperature(sensor);
                    reply.writeNoException();
                    reply.writeFloat(temp);
                    return true;
            }
            // Unrecognised codes go to Binder.onTransact, which handles the platform's own codes
            // and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Private, so callers reach it only through asInterface.
         */
        private static class Proxy implements IProcessCpuManagerRaw {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Answered locally from the constant, without a transaction.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean isCpuUsageHigh() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // _result is declared outside try so the value can be returned after finally has
                // recycled both parcels. The read must finish before recycling, because recycled
                // parcels go back to the pool.
                boolean _result;
                try {
                    // Writes the header that enforceInterface checks on the Stub side.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a synchronous call: transact returns only after onTransact
                    // has filled _reply.
                    mRemote.transact(Stub.TRANSACTION_isCpuUsageHigh, _data, _reply, 0);
                    // Turns an exception written by the remote side into one thrown here, before
                    // the int is read.
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public float getCpuUsage() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                float _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCpuUsage, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readFloat();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<AbnormalCpuApp> getAbnormalCpuApps() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<AbnormalCpuApp> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAbnormalCpuApps, _data, _reply, 0);
                    _reply.readException();
                    // Rebuilds each element through AbnormalCpuApp.CREATOR; the result is null if
                    // the Stub wrote a null list.
                    _result = _reply.createTypedArrayList(AbnormalCpuApp.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean removeAbnormalCpuApp(String pkgName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The package name follows the token; a null name is written as a null string
                    // and read back as null.
                    _data.writeString(pkgName);
                    mRemote.transact(Stub.TRANSACTION_removeAbnormalCpuApp, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public float getTemperature(int sensor) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                float _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The sensor argument follows the token, in the order onTransact reads it.
                    _data.writeInt(sensor);
                    mRemote.transact(Stub.TRANSACTION_getTemperature, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readFloat();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

    }
}
