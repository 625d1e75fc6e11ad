package com.drarivik.duba.socketbinder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;

/**
 * Server side of the socket binder. A request body is a marshalled parcel holding the transaction
 * code, the flags and then the caller's data parcel, which starts with the service name (the
 * interface descriptor). The service of that name in this process answers, and the marshalled
 * reply parcel is returned.
 *
 * Services are the socket stubs, which register under their descriptor as they are made (in the
 * service process ServiceManager makes them), and plain binders added with addService.
 */
public class SocketBinderServer {
    private static final HashMap<String, IBinder> sServices = new HashMap<String, IBinder>();

    /**
     * Base of the socket stubs. They read their arguments right after the descriptor, with no
     * interface token, and the server calls onTransact on them directly.
     */
    public abstract static class BinderWrapper extends Binder {
        @Override
        public void attachInterface(IInterface owner, String descriptor) {
            super.attachInterface(owner, descriptor);
            addService(descriptor, this);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    }

    public SocketBinderServer() {
    }

    /** A later binder under the same name replaces the earlier one. */
    public static void addService(String name, IBinder binder) {
        synchronized (sServices) {
            sServices.put(name, binder);
        }
    }

    public static IBinder getService(String name) {
        synchronized (sServices) {
            return sServices.get(name);
        }
    }

    /**
     * Returns null when the body cannot be read, no service of that name lives in this process,
     * or the service does not handle the code; the server then sends no reply.
     */
    public byte[] TransferBufferServer(byte[] buffer) {
        if (buffer == null || buffer.length == 0) {
            return null;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.unmarshall(buffer, 0, buffer.length);
            data.setDataPosition(0);
            int code = data.readInt();
            int flags = data.readInt();
            String name = data.readString();
            IBinder binder = name == null ? null : getService(name);
            boolean handled = false;
            if (binder instanceof BinderWrapper) {
                handled = ((BinderWrapper) binder).onTransact(code, data, reply, flags);
            } else if (binder != null) {
                // A plain binder stub checks the standard interface token before the arguments.
                Parcel tokenData = Parcel.obtain();
                try {
                    tokenData.writeInterfaceToken(binder.getInterfaceDescriptor());
                    tokenData.appendFrom(data, data.dataPosition(), data.dataAvail());
                    handled = binder.transact(code, tokenData, reply, flags);
                } finally {
                    tokenData.recycle();
                }
            }
            return handled ? reply.marshall() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
