/*
 * Defines a cross-process lookup for configuration values addressed by an int module plus either a
 * key, a regex, or a section/key pair, along with the Binder code that carries each call. A caller
 * passes an IBinder to Stub.asInterface. That returns the local implementation when the binder
 * already carries one, and otherwise wraps the binder in a Proxy. Each Proxy method writes the
 * descriptor and its arguments into a Parcel, sends it with a fixed transaction code, and reads
 * back a status header and one value. On the serving side, Stub.onTransact switches on that code,
 * unpacks the arguments, calls the abstract method a subclass implements, and writes the result.
 */
package com.alterel.synipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.duba.socketbinder.SocketBinderServer;

import java.util.List;

/**
 * Every method may throw RemoteException because a Proxy call crosses a process boundary. The
 * typed getters send their default with the request, and the value returned is whatever the
 * serving implementation writes back.
 */
public interface ICloudConfigGetter extends IInterface {

    String getData(int module, String key) throws RemoteException;
    
    /**
     * Through the Proxy, a list that was null on the serving side comes back as null rather than
     * empty, because createStringArrayList mirrors the null marker written by writeStringList.
     */
    java.util.List<String> getDatas(int module, String regex) throws RemoteException;

    String getStringValue(int module, String section, String key,
            String default_value) throws RemoteException;

    int getIntValue(int module, String section, String key, int default_value)
            throws RemoteException;

    long getLongValue(int module, String section, String key,
            long default_value) throws RemoteException;

    /**
     * Both directions carry booleans as an int: true is sent as 1 and false as 0, and any nonzero
     * int decodes as true.
     */
    boolean getBooleanValue(int module, String section, String key,
            boolean default_value) throws RemoteException;

    double getDoubleValue(int module, String section, String key,
            double default_value) throws RemoteException;
    

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends SocketBinderServer.BinderWrapper implements ICloudConfigGetter {
        /**
         * The Proxy writes this string at the head of every request, INTERFACE_TRANSACTION replies
         * with it, and asInterface looks up a local implementation by it, so changing it breaks
         * peers built against the old string.
         */
        private static final String DESCRIPTOR = "com.alterel.synipc.ICloudConfigGetter";

        /**
         * Transaction codes are offsets from FIRST_CALL_TRANSACTION and form the contract shared
         * by Proxy and onTransact. For example, getDoubleValue is sent as FIRST_CALL_TRANSACTION +
         * 6, so inserting or reordering a code shifts every later one and mismatches any peer
         * built with the old numbering.
         */
        static final int TRANSACTION_getData = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getDatas = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getStringValue = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getIntValue = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getLongValue = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getBooleanValue = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getDoubleValue = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on it, as used by
            // asInterface, can return it without building a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ICloudConfigGetter interface,
         * generating a proxy if needed.
         */
        public static ICloudConfigGetter asInterface(IBinder obj) {
            // A null binder yields null instead of a Proxy, so callers must check the result
            // before use.
            if (obj == null) {
                return null;
            }
            // When the binder carries a local ICloudConfigGetter registered under DESCRIPTOR,
            // calls go straight to it with no Parcel marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ICloudConfigGetter) {
                return (ICloudConfigGetter) iin;
            }
            // In every other case a new Proxy is built around the binder; nothing is cached, so
            // each call to asInterface creates a separate wrapper.
            return new Stub.Proxy(obj);
        }

        /** {@inheritDoc} */
        @java.lang.Override
        public IBinder asBinder() {
            // The Stub is itself the binder, unlike Proxy, which returns the remote binder it
            // wraps.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            // Answers a descriptor query with the bare string and no status header, unlike the
            // method cases below.
            case IBinder.INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            // Each method case reads its arguments in the same order and with the same types that
            // the matching Proxy method writes them after the descriptor, so a change on either
            // side must be mirrored on the other.
            case TRANSACTION_getData: {
                int moudel = data.readInt();
                String key = data.readString();
                String result = this.getData(moudel, key);
                // The status header goes before the value because Proxy calls readException before
                // reading the result. An exception thrown by getData leaves onTransact before any
                // header is written.
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }

            case TRANSACTION_getDatas: {
                int moudel = data.readInt();
                String regex = data.readString();
                java.util.List<String> result = this.getDatas(moudel, regex);
                reply.writeNoException();
                // A null list is written as a null marker, which the Proxy turns back into null.
                reply.writeStringList(result);
                return true;
            }
            case TRANSACTION_getStringValue: {
                int moudel = data.readInt();
                String section = data.readString();
                String key = data.readString();
                String default_value = data.readString();
                String result = this.getStringValue(moudel, section, key,
                        default_value);
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            
            case TRANSACTION_getIntValue: {
                int moudel = data.readInt();
                String section = data.readString();
                String key = data.readString();
                int default_value = data.readInt();
                int result = this.getIntValue(moudel, section, key, default_value);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            
            case TRANSACTION_getLongValue: {
                int moudel = data.readInt();
                String section = data.readString();
                String key = data.readString();
                long default_value = data.readLong();
                long result = this.getLongValue(moudel, section, key, default_value);
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            
            case TRANSACTION_getBooleanValue: {
                int moudel = data.readInt();
                String section = data.readString();
                String key = data.readString();
                // The default arrives as an int, where 0 means false and any other value, such as
                // 1 or 2, means true.
                boolean default_value = 0 != data.readInt();
                boolean result = this.getBooleanValue(moudel, section, key, default_value);
                reply.writeNoException();
                // Encodes the result as 1 or 0 to match the nonzero test in the Proxy.
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            
            case TRANSACTION_getDoubleValue: {
                int moudel = data.readInt();
                String section = data.readString();
                String key = data.readString();
                double default_value = data.readDouble();
                double result = this.getDoubleValue(moudel, section, key, default_value);
                reply.writeNoException();
                reply.writeDouble(result);
                return true;
            }
            
            }
            // Any code this switch does not handle, including an unknown code from a newer peer,
            // goes to the superclass handler.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation that turns each interface call into a blocking transact on
         * the wrapped binder, holding no state besides that binder.
         */
        public static class Proxy implements ICloudConfigGetter {

            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of ICloudConfigGetter; it returns the same DESCRIPTOR that the Stub
             * registers.
             */
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getData(int module, String key) throws RemoteException {
                // Parcels come from a shared pool through obtain and must be returned through
                // recycle. The finally block does this so they go back even when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeString(DESCRIPTOR);
                    _data.writeInt(module);
                    _data.writeString(key);
                    // Flags of 0 make this a blocking call that waits until the reply Parcel has
                    // been filled.
                    mRemote.transact(TRANSACTION_getData, _data, _reply, 0);
                    // Rethrows any exception the serving side recorded in the reply header, so the
                    // result is read only from a reply that reported success.
                    _reply.readException();
                    // The result is copied out before the finally block recycles _reply.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            
            @Override
            public java.util.List<String> getDatas(int moudel, String regex) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                java.util.List<String> _result;
                try {
                    _data.writeString(DESCRIPTOR);
                    _data.writeInt(moudel);
                    _data.writeString(regex);
                    mRemote.transact(TRANSACTION_getDatas, _data, _reply, 0);
                    _reply.readException();
                    // Builds a new ArrayList from the reply, or returns null if the serving side
                    // wrote a null list.
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            
            @Override
            public String getStringValue(int module, String section, String key, String default_value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeString(DESCRIPTOR);
                    _data.writeInt(module);
                    _data.writeString(section);
                    _data.writeString(key);
                    // The default is sent as given, null included, and the serving implementation
                    // decides whether the returned value falls back to it.
                    _data.writeString(default_value);
                    mRemote.transact(TRANSACTION_getStringValue, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            
            @Override
            public int getIntValue(int module, String section, String key, int default_value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeString(DESCRIPTOR);
                    _data.writeInt(module);
                    _data.writeString(section);
                    _data.writeString(key);
                    _data.writeInt(default_value);
                    mRemote.transact(TRANSACTION_getIntValue, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long getLongValue(int module, String section, String key, long default_value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeString(DESCRIPTOR);
                    _data.writeInt(module);
                    _data.writeString(section);
                    _data.writeString(key);
                    _data.writeLong(default_value);
                    mRemote.transact(TRANSACTION_getLongValue, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            
            @Override
            public boolean getBooleanValue(int module, String section, String key, boolean default_value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeString(DESCRIPTOR);
                    _data.writeInt(module);
                    _data.writeString(section);
                    _data.writeString(key);
                    // Encodes the default as 1 or 0, matching the nonzero check in the Stub.
                    _data.writeInt(default_value ? 1 : 0);
                    mRemote.transact(TRANSACTION_getBooleanValue, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero reply int decodes as true.
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            
            @Override
            public double getDoubleValue(int module, String section, String key, double default_value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                double _result;
                try {
                    _data.writeString(DESCRIPTOR);
                    _data.writeInt(module);
                    _data.writeString(section);
                    _data.writeString(key);
                    // Written as a double and read with readDouble on the serving side, so the
                    // value keeps its full precision in transit.
                    _data.writeDouble(default_value);
                    mRemote.transact(TRANSACTION_getDoubleValue, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readDouble();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }


        }

    }
}
