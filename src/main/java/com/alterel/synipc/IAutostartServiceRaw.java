/*
 * Plain-Binder form of the auto-start list contract, with the same five calls and transaction
 * numbers as IAutostartService but its own descriptor. Every request carries an interface token.
 * Proxy writes it with writeInterfaceToken, and each Stub case checks it with enforceInterface
 * before reading arguments, so a parcel meant for another interface fails with SecurityException
 * instead of being misread. Arguments and results are then read in the order Proxy wrote them.
 * FreqStartApp lists are sent as typed lists through FreqStartApp.CREATOR.
 */
package com.alterel.synipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alterel.autostarts.core.FreqStartApp;

import java.util.List;

public interface IAutostartServiceRaw extends IInterface
{
    List<FreqStartApp> getAutoStartApps() throws RemoteException;

    List<FreqStartApp> getHistoryAutoStartApps() throws RemoteException;

    public void removeAutoStartApps(String pkg) throws RemoteException;

    public void clearExpiredAutoStartApps() throws RemoteException;

    public byte optAbnormalNotifyIgnoreList(byte group, byte opt, String pkg) throws RemoteException;

    abstract class Stub extends Binder implements IAutostartServiceRaw
    {
        /**
         * Differs from IAutostartService's descriptor, so a token for one interface fails
         * enforceInterface in the other.
         */
        private static final String DESCRIPTOR = "com.alterel.synipc.IAutostartServiceRaw";
        
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order, and Proxy and Stub must
         * share them. Moving one shifts a call onto another method.
         */
        static final int TRANSACTION_getAutoStartApps = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getHistoryAutoStartApps = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_removeAutoStartApps = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_clearExpiredAutoStartApps = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_optAbnormalNotifyIgnoreList = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub()
        {
            // attachInterface lets queryLocalInterface return this object, which is how
            // asInterface skips the Proxy inside the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an
         * IAutostartServiceRaw interface, generating
         * a proxy if needed.
         */
        public static IAutostartServiceRaw asInterface(IBinder obj)
        {
            if ((obj == null))
            {
                return null;
            }
            // A non-null result means the Stub is in this process, so its methods are called
            // directly.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAutostartServiceRaw)))
            {
                return ((IAutostartServiceRaw) iin);
            }
            return new IAutostartServiceRaw.Stub.Proxy(obj);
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
            // Answers the framework's descriptor query without checking any token.
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }		
            case TRANSACTION_getAutoStartApps:
            {
                // Throws SecurityException before any work if the token does not match this
                // descriptor.
                data.enforceInterface(DESCRIPTOR);
                List<FreqStartApp> _result = this.getAutoStartApps();
                reply.writeNoException();
                // A null list is written as a length of -1, which the Proxy's createTypedArrayList
                // turns back into null.
                reply.writeTypedList(_result);
                return true;
            }
            case TRANSACTION_getHistoryAutoStartApps:
            {
                data.enforceInterface(DESCRIPTOR);
                List<FreqStartApp> _result = this.getHistoryAutoStartApps();
                reply.writeNoException();
                reply.writeTypedList(_result);
                return true;
            }
            case TRANSACTION_removeAutoStartApps:
            {
                data.enforceInterface(DESCRIPTOR);
                // Read right after the token, matching the Proxy's order of token, then pkg.
                String pkg = data.readString();
                this.removeAutoStartApps(pkg);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_clearExpiredAutoStartApps:
            {
                data.enforceInterface(DESCRIPTOR);
                this.clearExpiredAutoStartApps();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_optAbnormalNotifyIgnoreList:
            {
                data.enforceInterface(DESCRIPTOR);
                // Must match the Proxy's order of group, opt, then pkg. Swapping the two byte
                // reads on one side would pass opt as group and raise no error.
                byte group = data.readByte();
                byte opt = data.readByte();
                String pkg = data.readString();
                byte _result = this.optAbnormalNotifyIgnoreList(group, opt, pkg);
                reply.writeNoException();
                // Written after writeNoException, which the Proxy's readException consumes before
                // its readByte.
                reply.writeByte(_result);
                return true;
            }
            }

        	// Binder itself handles the remaining codes, including its system ping and dump codes.
        	return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side. Each method takes two pooled parcels, sends a blocking transaction with
         * flags of 0, rethrows any remote exception through readException, and recycles both
         * parcels in finally.
         */
        private static class Proxy implements IAutostartServiceRaw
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


            @Override
            public List<FreqStartApp> getAutoStartApps() throws RemoteException
            {
            	Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<FreqStartApp> _result;
                
                try
                {
                	_data.writeInterfaceToken(DESCRIPTOR);
                    
                    mRemote.transact(Stub.TRANSACTION_getAutoStartApps, _data, _reply, 0);
                    _reply.readException();
                    // Returns a new ArrayList, or null when the service sent a null list.
                    _result = _reply.createTypedArrayList(FreqStartApp.CREATOR);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                
                return _result;
            }

            @Override
            public List<FreqStartApp> getHistoryAutoStartApps() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<FreqStartApp> _result;
                
                try
                {
                	_data.writeInterfaceToken(DESCRIPTOR);
                    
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

            @Override
            public void removeAutoStartApps(String pkg) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                
                try
                {
                	_data.writeInterfaceToken(DESCRIPTOR);
                	// The package name follows the token, which is where the Stub reads it.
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

            @Override
            public void clearExpiredAutoStartApps() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                
                try
                {
                	_data.writeInterfaceToken(DESCRIPTOR);
                    
                    mRemote.transact(Stub.TRANSACTION_clearExpiredAutoStartApps, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            @Override
            public byte optAbnormalNotifyIgnoreList(byte group, byte opt,String pkg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte _result;

                try
                {
                    // Then group, opt and pkg, in the same order the Stub reads them.
                    _data.writeInterfaceToken(DESCRIPTOR);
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
