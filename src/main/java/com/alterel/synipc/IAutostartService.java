/*
 * Binder contract for reading and editing lists of auto-starting apps, with five calls under one
 * descriptor. Stub, built on SocketBinderServer.BinderWrapper, dispatches each transaction code to
 * the subclass method and writes its result. Proxy builds the matching request on the caller's
 * side. Unlike IAutostartServiceRaw, Proxy writes the descriptor with writeString, and the Stub's
 * cases call no enforceInterface. FreqStartApp lists travel as typed lists through
 * FreqStartApp.CREATOR.
 */
package com.alterel.synipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alterel.autostarts.core.FreqStartApp;
import com.drarivik.duba.socketbinder.SocketBinderServer;

import java.util.List;

public interface IAutostartService extends IInterface
{
    List<FreqStartApp> getAutoStartApps() throws RemoteException;

    List<FreqStartApp> getHistoryAutoStartApps() throws RemoteException;

    public void removeAutoStartApps(String pkg) throws RemoteException;

    public void clearExpiredAutoStartApps() throws RemoteException;

    public byte optAbnormalNotifyIgnoreList(byte group, byte opt, String pkg) throws RemoteException;
    
    abstract class Stub extends SocketBinderServer.BinderWrapper implements IAutostartService
    {
        private static final String DESCRIPTOR = "com.alterel.synipc.IAutostartService";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order. Stub, Proxy and any
         * other client must share these numbers, so renumbering one side sends calls to the wrong
         * method.
         */
        static final int TRANSACTION_getAutoStartApps = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getHistoryAutoStartApps = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_removeAutoStartApps = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_clearExpiredAutoStartApps = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_optAbnormalNotifyIgnoreList = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an
         * IAutostartService interface, generating
         * a proxy if needed.
         */
        public static IAutostartService asInterface(IBinder obj)
        {
            if ((obj == null))
            {
                return null;
            }
            // A non-null result means the Stub lives in this process, so the caller uses it
            // directly with no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAutostartService)))
            {
                return ((IAutostartService) iin);
            }
            return new IAutostartService.Stub.Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException
        {
        	switch (code)
            {
            // Answers the framework's descriptor query, which getInterfaceDescriptor on a remote
            // binder relies on.
            case IBinder.INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_getAutoStartApps:
            {
                // A null list from the implementation is written as a length of -1, which
                // createTypedArrayList on the Proxy side turns back into null.
                List<FreqStartApp> _result = getAutoStartApps();
                reply.writeNoException();
                reply.writeTypedList(_result);
                return true;
            }
            case TRANSACTION_getHistoryAutoStartApps:
            {
                List<FreqStartApp> _result = getHistoryAutoStartApps();
                reply.writeNoException();
                reply.writeTypedList(_result);
                return true;
            }
            case TRANSACTION_removeAutoStartApps:
            {
                String pkg = data.readString();
                removeAutoStartApps(pkg);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_clearExpiredAutoStartApps:
            {
                clearExpiredAutoStartApps();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_optAbnormalNotifyIgnoreList:
            {
                byte group = data.readByte();
                byte opt = data.readByte();
                String pkg = data.readString();
                byte _result = optAbnormalNotifyIgnoreList(group, opt, pkg);
                reply.writeNoException();
                reply.writeByte(_result);
                return true;
            }
            }

        	return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side. Each method turns the call into a transaction on mRemote and, with flags of
         * 0, blocks until the reply arrives.
         */
        public static class Proxy implements IAutostartService
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }


            public List<FreqStartApp> getAutoStartApps() throws RemoteException
            {
            	Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<FreqStartApp> _result;
                try
                {
                	// Written with writeString rather than writeInterfaceToken, so only the
                	// descriptor text sits at the front of the parcel.
                	_data.writeString(DESCRIPTOR);
            
                    mRemote.transact(Stub.TRANSACTION_getAutoStartApps, _data, _reply, 0);
                    // Rethrows an exception recorded in the reply before the list is read.
                    _reply.readException();
                    // Builds a new ArrayList with FreqStartApp.CREATOR. A length of -1 in the
                    // reply yields null.
                    _result = _reply.createTypedArrayList(FreqStartApp.CREATOR);
                }
                finally
                {
                    // Both pooled parcels are recycled even when transact or readException throws.
                    // The list has already been built, so returning it after this is fine.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public List<FreqStartApp> getHistoryAutoStartApps() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<FreqStartApp> _result;
                try
                {
                	_data.writeString(DESCRIPTOR);

                    mRemote.transact(Stub.TRANSACTION_getHistoryAutoStartApps, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(FreqStartApp.CREATOR);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public void removeAutoStartApps(String pkg) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                	_data.writeString(DESCRIPTOR);
                	// The package name follows the descriptor, and a null pkg is carried as a null
                	// string.
                	_data.writeString(pkg);

                    mRemote.transact(Stub.TRANSACTION_removeAutoStartApps, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void clearExpiredAutoStartApps() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                	_data.writeString(DESCRIPTOR);

                    mRemote.transact(Stub.TRANSACTION_clearExpiredAutoStartApps, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public byte optAbnormalNotifyIgnoreList(byte group, byte opt, String pkg) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte _result;
                try
                {
                	_data.writeString(DESCRIPTOR);
                    // The fields follow the descriptor in a fixed order: group, opt, then pkg.
                    _data.writeByte(group);
                    _data.writeByte(opt);
                    _data.writeString(pkg);

                    mRemote.transact(Stub.TRANSACTION_optAbnormalNotifyIgnoreList, _data, _reply, 0);
                    _reply.readException();
                    // Reached only when readException found no error recorded by the service.
                    _result = _reply.readByte();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }
    }
}
