/*
 * Binder contract through which the service reports a force-stop run back to its client. On the
 * receiving side, Stub.onTransact reads each incoming parcel by its transaction code, checks the
 * interface token and calls the matching abstract method. On the sending side, Proxy writes the
 * token and the arguments in a fixed order and makes a synchronous transact. Both sides must agree
 * on the five transaction codes and on the order of the fields in each parcel.
 */
package com.alterel.acc.service;

/**
 * Binder callback from AccService to its client: authorization, the start of a run, the package in
 * hand, each package's result and the end of the run.
 */
public interface IAccCallback extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.alterel.acc.service.IAccCallback {
        /**
         * Token that Proxy.start writes first in every parcel and that enforceInterface checks
         * before any arguments are read; a mismatch makes enforceInterface throw a
         * SecurityException.
         */
        private static final java.lang.String DESCRIPTOR = "com.alterel.acc.service.IAccCallback";

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // find it when the caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object itself for an in-process binder, so its
         * calls skip parceling, and otherwise a Proxy wrapping the remote binder.
         */
        public static com.alterel.acc.service.IAccCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.alterel.acc.service.IAccCallback))) {
                return ((com.alterel.acc.service.IAccCallback) iin);
            }
            return new com.alterel.acc.service.IAccCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Codes this switch does not handle fall through to Binder.onTransact.
            switch (code) {
                // Answers a descriptor query without a token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onAuthorize: {
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints: any nonzero value is true, matching the 1 or 0 the
                    // proxy writes.
                    boolean _arg0 = (0 != data.readInt());
                    this.onAuthorize(_arg0);
                    // The header that the proxy's readException expects; it is written only after
                    // the method has returned normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onBeginOptimize: {
                    data.enforceInterface(DESCRIPTOR);
                    // A list written as null by writeStringList comes back null here, not empty.
                    java.util.List<java.lang.String> _arg0 = data.createStringArrayList();
                    int _arg1 = data.readInt();
                    this.onBeginOptimize(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCurrProcess: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0 = data.readString();
                    this.onCurrProcess(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onOptimizeProcess: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    // Fields are read in the order the proxy wrote them: name, code, result, end
                    // flag.
                    boolean _arg3 = (0 != data.readInt());
                    this.onOptimizeProcess(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onOptimizeEnd: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onOptimizeEnd();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side half: each method fills a parcel from start and hands it to call.
         */
        private static class Proxy implements com.alterel.acc.service.IAccCallback {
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

            /** Makes the call, rethrows the remote side's exception and recycles both parcels. */
            private void call(int code, android.os.Parcel _data) throws android.os.RemoteException {
                // The reply parcel is owned here, while the data parcel is handed over by the
                // caller.
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // Flags 0 make this a two-way call, so the calling thread blocks until the
                    // remote onTransact returns.
                    mRemote.transact(code, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote in place of writeNoException.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled even when transact throws, so a caller must not
                    // touch its data parcel after passing it here.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The token has to come first, since enforceInterface reads it before any argument.
             */
            private android.os.Parcel start() {
                android.os.Parcel _data = android.os.Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                return _data;
            }

            @Override
            public void onAuthorize(boolean isSuccess) throws android.os.RemoteException {
                android.os.Parcel _data = start();
                _data.writeInt(((isSuccess) ? (1) : (0)));
                call(Stub.TRANSACTION_onAuthorize, _data);
            }

            @Override
            public void onBeginOptimize(java.util.List<java.lang.String> listPkg, int optCode) throws android.os.RemoteException {
                android.os.Parcel _data = start();
                // A null list is written with a length of -1 and read back as null.
                _data.writeStringList(listPkg);
                _data.writeInt(optCode);
                call(Stub.TRANSACTION_onBeginOptimize, _data);
            }

            @Override
            public void onCurrProcess(java.lang.String currPkg) throws android.os.RemoteException {
                android.os.Parcel _data = start();
                _data.writeString(currPkg);
                call(Stub.TRANSACTION_onCurrProcess, _data);
            }

            @Override
            public void onOptimizeProcess(java.lang.String pkg, int optCode, int result, boolean bEnd) throws android.os.RemoteException {
                android.os.Parcel _data = start();
                _data.writeString(pkg);
                _data.writeInt(optCode);
                _data.writeInt(result);
                _data.writeInt(((bEnd) ? (1) : (0)));
                call(Stub.TRANSACTION_onOptimizeProcess, _data);
            }

            @Override
            public void onOptimizeEnd() throws android.os.RemoteException {
                // This call carries no arguments, only the token.
                call(Stub.TRANSACTION_onOptimizeEnd, start());
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, for example onOptimizeProcess is
         * FIRST_CALL_TRANSACTION + 3; renumbering only one side would route calls to the wrong
         * method.
         */
        static final int TRANSACTION_onAuthorize = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onBeginOptimize = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onCurrProcess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onOptimizeProcess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onOptimizeEnd = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    }

    public void onAuthorize(boolean isSuccess) throws android.os.RemoteException;

    public void onBeginOptimize(java.util.List<java.lang.String> listPkg, int optCode) throws android.os.RemoteException;

    public void onCurrProcess(java.lang.String currPkg) throws android.os.RemoteException;

    /**
     * In AccClientUI, a result equal to CALLBACKVALUE_SUCCESS counts as a stopped package, and a
     * true bEnd ends the pass.
     */
    public void onOptimizeProcess(java.lang.String pkg, int optCode, int result, boolean bEnd) throws android.os.RemoteException;

    public void onOptimizeEnd() throws android.os.RemoteException;
}
