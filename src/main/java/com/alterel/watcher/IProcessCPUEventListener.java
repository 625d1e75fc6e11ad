/*
 * Defines a Binder callback interface through which a CPU watcher pushes two events to a listener:
 * the system-wide CPU percentage over an interval, and an app flagged for abnormal CPU use. The
 * Stub is the receiving side: onTransact decodes each incoming transaction and dispatches it to
 * the abstract methods. The Proxy is the sending side and writes the same arguments in the same
 * order. Callers get the right side through asInterface, and both calls are one-way, so a sender
 * never waits for or gets a result.
 */
package com.alterel.watcher;

public interface IProcessCPUEventListener extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.alterel.watcher.IProcessCPUEventListener {
        /**
         * Interface token written by the Proxy and checked by enforceInterface in the Stub; both
         * sides must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.alterel.watcher.IProcessCPUEventListener";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.alterel.watcher.IProcessCPUEventListener interface,
         * generating a proxy if needed.
         */
        public static com.alterel.watcher.IProcessCPUEventListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // When the binder lives in this process, the local object is returned and calls are
            // direct method calls; otherwise they go through a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.alterel.watcher.IProcessCPUEventListener))) {
                return ((com.alterel.watcher.IProcessCPUEventListener) iin);
            }
            return new com.alterel.watcher.IProcessCPUEventListener.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the standard descriptor query with the interface name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onGetSystemCpuUsaege: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in exactly the order the Proxy writes them: the float,
                    // then the long.
                    float _arg0;
                    _arg0 = data.readFloat();
                    long _arg1;
                    _arg1 = data.readLong();
                    this.onGetSystemCpuUsaege(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onNotifyAbnormalApp: {
                    data.enforceInterface(DESCRIPTOR);
                    AbnormalCpuApp _arg0;
                    // A leading int marks whether an AbnormalCpuApp follows: nonzero means parcel
                    // data follows, 0 means null.
                    if ((0 != data.readInt())) {
                        _arg0 = AbnormalCpuApp.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onNotifyAbnormalApp(_arg0);
                    return true;
                }
            }
            // Unknown codes fall through to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.alterel.watcher.IProcessCPUEventListener {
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
            public void onGetSystemCpuUsaege(float systemCPUPercent, long interval) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeFloat(systemCPUPercent);
                    _data.writeLong(interval);
                    // FLAG_ONEWAY with a null reply parcel means this returns without waiting for
                    // the listener to run.
                    mRemote.transact(Stub.TRANSACTION_onGetSystemCpuUsaege, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the parcel returns to the pool even if transact
                    // throws.
                    _data.recycle();
                }
            }

            @Override
            public void onNotifyAbnormalApp(AbnormalCpuApp app) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((null != app)) {
                        _data.writeInt(1);
                        app.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onNotifyAbnormalApp, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and must match between Stub and Proxy.
         */
        static final int TRANSACTION_onGetSystemCpuUsaege = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onNotifyAbnormalApp = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    public void onGetSystemCpuUsaege(float systemCPUPercent, long interval) throws android.os.RemoteException;

    public void onNotifyAbnormalApp(AbnormalCpuApp app) throws android.os.RemoteException;
}
