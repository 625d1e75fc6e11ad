/*
 * Carries cloud config lookups between processes, either by module and key or regex, or by module,
 * section and key. A caller's Proxy writes the token, the module, the strings and a typed default,
 * then blocks on the transaction. The Stub checks the token, reads the same fields in the same
 * order, calls the implementation, and writes a success marker and the typed result, which the
 * Proxy reads back. The typed getters share one layout, so each side builds or parses it in one
 * place.
 */
package com.alterel.synipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.duba.socketbinder.SocketBinderServer;

import java.util.List;

/**
 * Same calls and transaction codes as ICloudConfigGetter, over a plain Binder with the standard
 * interface token, for binding CloudGetterService. A stub also serves ICloudConfigGetter's socket
 * proxies: it adds itself to the socket binder under that name, and the socket server puts the
 * token in front of the proxies' arguments.
 */
public interface ICloudConfigGetterRaw extends ICloudConfigGetter {

    /**
     * An implementation extends this and fills in the getters. Constructing one both attaches it
     * for local asInterface lookups and publishes it to the socket binder.
     */
    abstract class Stub extends Binder implements ICloudConfigGetterRaw {
        private static final String DESCRIPTOR = "com.alterel.synipc.ICloudConfigGetterRaw";

        /**
         * The seven codes run consecutively from FIRST_CALL_TRANSACTION with getDoubleValue last.
         * onTransact's range test and its default branch rely on that order, so a new call must go
         * after it and the range bound must move with it.
         */
        static final int TRANSACTION_getData = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getDatas = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getStringValue = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getIntValue = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getLongValue = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getBooleanValue = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getDoubleValue = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
            // Registered under ICloudConfigGetter's class name, not this descriptor, so socket
            // clients of that interface reach this stub.
            SocketBinderServer.addService(ICloudConfigGetter.class.getName(), this);
        }

        public static ICloudConfigGetterRaw asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICloudConfigGetterRaw) {
                return (ICloudConfigGetterRaw) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Any other code goes to Binder's default handling, and none of the fields below is
            // read.
            if (code < TRANSACTION_getData || code > TRANSACTION_getDoubleValue) {
                return super.onTransact(code, data, reply, flags);
            }
            // The token is checked before any read, so a parcel from another interface fails with
            // a SecurityException instead of being misread.
            data.enforceInterface(DESCRIPTOR);
            // Every call starts with the module, so it is read once for all seven.
            int module = data.readInt();
            if (code == TRANSACTION_getData) {
                // getData and getDatas carry a single string after the module, the key or the
                // regex, and return before section and key are read.
                String result = getData(module, data.readString());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            if (code == TRANSACTION_getDatas) {
                List<String> result = getDatas(module, data.readString());
                reply.writeNoException();
                reply.writeStringList(result);
                return true;
            }
            // The five typed getters share section, then key, then a default of their own type.
            // For example, getIntValue(3, "net", "retry", 5) arrives as 3, "net", "retry", 5.
            String section = data.readString();
            String key = data.readString();
            switch (code) {
            case TRANSACTION_getStringValue: {
                String result = getStringValue(module, section, key, data.readString());
                reply.writeNoException();
                reply.writeString(result);
                break;
            }
            case TRANSACTION_getIntValue: {
                int result = getIntValue(module, section, key, data.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case TRANSACTION_getLongValue: {
                long result = getLongValue(module, section, key, data.readLong());
                reply.writeNoException();
                reply.writeLong(result);
                break;
            }
            case TRANSACTION_getBooleanValue: {
                // A boolean travels as an int: 1 for true and 0 for false, and any nonzero value
                // reads as true.
                boolean result = getBooleanValue(module, section, key, data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                break;
            }
            // Only getDoubleValue reaches this branch, since the range test and the earlier
            // returns exclude every other code.
            default: {
                double result = getDoubleValue(module, section, key, data.readDouble());
                reply.writeNoException();
                reply.writeDouble(result);
                break;
            }
            }
            return true;
        }

        private static class Proxy implements ICloudConfigGetterRaw {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * The first string is the key or regex for getData and getDatas, and the section for
             * the typed getters.
             */
            private Parcel start(int module, String first) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(module);
                data.writeString(first);
                return data;
            }

            /**
             * Builds on the two-field form so the order token, module, section, key matches what
             * onTransact reads before the default.
             */
            private Parcel start(int module, String section, String key) {
                Parcel data = start(module, section);
                data.writeString(key);
                return data;
            }

            /** The reply is positioned at the result; the caller recycles it. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make the call wait for the reply; readException rethrows an
                    // exception the remote side reported.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException e) {
                    // On failure the reply is freed here because the caller never receives it; the
                    // finally frees the request parcel in every case.
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            public String getData(int module, String key) throws RemoteException {
                Parcel reply = call(TRANSACTION_getData, start(module, key));
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            public List<String> getDatas(int module, String regex) throws RemoteException {
                Parcel reply = call(TRANSACTION_getDatas, start(module, regex));
                try {
                    // Matches writeStringList on the stub side; a null list on the server comes
                    // back as null.
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                }
            }

            public String getStringValue(int module, String section, String key, String defValue) throws RemoteException {
                Parcel data = start(module, section, key);
                // The default goes after section and key, and the stub hands it unchanged to the
                // getter.
                data.writeString(defValue);
                Parcel reply = call(TRANSACTION_getStringValue, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            public int getIntValue(int module, String section, String key, int defValue) throws RemoteException {
                Parcel data = start(module, section, key);
                data.writeInt(defValue);
                Parcel reply = call(TRANSACTION_getIntValue, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            public long getLongValue(int module, String section, String key, long defValue) throws RemoteException {
                Parcel data = start(module, section, key);
                data.writeLong(defValue);
                Parcel reply = call(TRANSACTION_getLongValue, data);
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            public boolean getBooleanValue(int module, String section, String key, boolean defValue) throws RemoteException {
                Parcel data = start(module, section, key);
                // Encoded as 1 or 0 to match the int the stub reads.
                data.writeInt(defValue ? 1 : 0);
                Parcel reply = call(TRANSACTION_getBooleanValue, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            public double getDoubleValue(int module, String section, String key, double defValue) throws RemoteException {
                Parcel data = start(module, section, key);
                data.writeDouble(defValue);
                Parcel reply = call(TRANSACTION_getDoubleValue, data);
                try {
                    return reply.readDouble();
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
