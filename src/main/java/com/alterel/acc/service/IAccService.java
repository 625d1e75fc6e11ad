/*
 * Binder contract in the other direction: the client queries and commands the service.
 * Stub.onTransact reads arguments for five transaction codes, calls the abstract methods and
 * writes any return value after the no-exception header. Proxy mirrors that order with blocking
 * transact calls and reads the returned int or boolean back. setAccCallback carries the callback
 * as a binder, which the receiving side rewraps with IAccCallback.Stub.asInterface, so the service
 * can call back into the client over it.
 */
package com.alterel.acc.service;

/**
 * Binder interface of AccService: the client asks for authorization state, sets its callback and
 * starts or cancels a force-stop run over a package list.
 */
public interface IAccService extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.alterel.acc.service.IAccService {
        /**
         * Checked by enforceInterface on every call and returned for INTERFACE_TRANSACTION; both
         * sides must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.alterel.acc.service.IAccService";

        public Stub() {
            // Makes queryLocalInterface return this object inside its own process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process the stub itself is returned, so a list passed to opt is not copied.
         */
        public static com.alterel.acc.service.IAccService asInterface(android.os.IBinder obj) {
            // A null binder gives a null interface rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            // Non-null only in the process that created the stub.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.alterel.acc.service.IAccService))) {
                return ((com.alterel.acc.service.IAccService) iin);
            }
            // Cross-process case: every call is parceled through the proxy.
            return new com.alterel.acc.service.IAccService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Any code not listed here is left to Binder.onTransact.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_isAccAuthorized: {
                    data.enforceInterface(DESCRIPTOR);
                    // The header comes before the value, matching the proxy's readException and
                    // then readInt.
                    boolean _result = this.isAccAuthorized();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_setAccCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    com.alterel.acc.service.IAccCallback _arg0;
                    // readStrongBinder gives a remote binder or a local object, and asInterface
                    // wraps it; a null binder reaches setAccCallback as a null callback.
                    _arg0 = com.alterel.acc.service.IAccCallback.Stub.asInterface(data.readStrongBinder());
                    this.setAccCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_opt: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // The int is read before the list because the proxy writes optCode before
                    // listPkg.
                    _arg0 = data.readInt();
                    java.util.List<java.lang.String> _arg1;
                    // In the cross-process case, this makes a fresh list, so the service may
                    // change it without touching the caller's list.
                    _arg1 = data.createStringArrayList();
                    int _result = this.opt(_arg0, _arg1);
                    reply.writeNoException();
                    // Status code of opt, sent back to the proxy after the header.
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_cancel: {
                    data.enforceInterface(DESCRIPTOR);
                    // Cancel also answers with an int status.
                    int _result = this.cancel();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setReturnActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // A string written as null is read back as null.
                    _arg0 = data.readString();
                    this.setReturnActivity(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to the base class.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side half used when the service runs in another process.
         */
        private static class Proxy implements com.alterel.acc.service.IAccService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean isAccAuthorized() throws android.os.RemoteException {
                // Both parcels are obtained from the pool here and recycled in the finally block
                // on every path.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 block the calling thread until the service's onTransact finishes.
                    mRemote.transact(Stub.TRANSACTION_isAccAuthorized, _data, _reply, 0);
                    _reply.readException();
                    // Nonzero means authorized, matching the 1 or 0 that the stub writes.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setAccCallback(com.alterel.acc.service.IAccCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, and the stub then passes null to
                    // setAccCallback.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_setAccCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int opt(int optCode, java.util.List<java.lang.String> listPkg) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The order must match the stub: optCode first, then the package list.
                    _data.writeInt(optCode);
                    _data.writeStringList(listPkg);
                    mRemote.transact(Stub.TRANSACTION_opt, _data, _reply, 0);
                    _reply.readException();
                    // AccClientUI compares this value with ACCRETUNVALUE_SUCCESS and ends its pass
                    // on any other value.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int cancel() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_cancel, _data, _reply, 0);
                    _reply.readException();
                    // Status of the cancel request, read after the exception header.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setReturnActivity(java.lang.String actCls) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // AccClientUI passes the class name of its Activity here.
                    _data.writeString(actCls);
                    mRemote.transact(Stub.TRANSACTION_setReturnActivity, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Offsets from FIRST_CALL_TRANSACTION that the stub's switch and the proxy methods must
         * share; for example, opt is FIRST_CALL_TRANSACTION + 2.
         */
        static final int TRANSACTION_isAccAuthorized = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setAccCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_opt = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_cancel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setReturnActivity = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    }

    public boolean isAccAuthorized() throws android.os.RemoteException;

    public void setAccCallback(com.alterel.acc.service.IAccCallback callback) throws android.os.RemoteException;

    /**
     * Takes the list of package names to work on and returns a status code.
     */
    public int opt(int optCode, java.util.List<java.lang.String> listPkg) throws android.os.RemoteException;

    public int cancel() throws android.os.RemoteException;

    /**
     * Takes an activity class name.
     */
    public void setReturnActivity(java.lang.String actCls) throws android.os.RemoteException;
}
