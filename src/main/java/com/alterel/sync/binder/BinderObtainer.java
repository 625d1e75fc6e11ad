/*
 * Binder contract with one call, GetBinder, which maps a name string to an IBinder. Stub is the
 * service-side base: onTransact checks the interface token, reads the name, calls the subclass's
 * GetBinder and writes back the binder it returns. asInterface hands callers the Stub itself when
 * it lives in their process. Otherwise it wraps the binder in Proxy, which writes the same token
 * and string in the same order and reads the binder back.
 */
package com.alterel.sync.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BinderObtainer extends IInterface
{
    IBinder GetBinder(String pBinderName) throws RemoteException;
    
    abstract class Stub extends Binder implements BinderObtainer
    {
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        
        private static final String DESCRIPTOR = "com.alterel.sync.binder.BinderObtainer";
        
        /**
         * Proxy and Stub must agree on this code. As the only call, it takes
         * FIRST_CALL_TRANSACTION itself.
         */
        static final int TRANSACTION_GetBinder = Binder.FIRST_CALL_TRANSACTION;
        /**
         * Cast an IBinder object into an 
         * BinderObtainer interface, generating
         * a proxy if needed.
         */
        public static BinderObtainer asInterface(IBinder obj)
        {
            if ((obj==null))
            {
                return null;
            }
            // A non-null result means the Stub lives in this process, so calls go straight to it
            // with no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof BinderObtainer)))
            {
                return ((BinderObtainer)iin);
            }
            return new BinderObtainer.Stub.Proxy(obj);
        }
        public IBinder asBinder()
        {
            return this;
        }

    
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
                // Answers the framework's descriptor query, which getInterfaceDescriptor on a
                // remote binder relies on.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_GetBinder:
                {
                    // Throws SecurityException if the parcel's leading token names another
                    // interface, so the string read below lines up with what Proxy wrote.
                    data.enforceInterface(DESCRIPTOR);
                    
                    String read_data = data.readString();
                    IBinder result = this.GetBinder(read_data);
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    return true;
                }
            }
            
            // Binder itself handles the remaining codes, such as its system ping and dump codes.
            return super.onTransact(code, data, reply, flags);
        }
    
        private static class Proxy implements BinderObtainer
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
    
            public IBinder GetBinder(String t) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IBinder _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(t);
                    mRemote.transact(Stub.TRANSACTION_GetBinder, _data, _reply, 0);
                    // Rethrows any exception the service side recorded in the reply, before the
                    // binder is read.
                    _reply.readException();
                    
                    _result = _reply.readStrongBinder();
                    
                    return _result;
                }
                finally
                {
                    // Parcels come from a shared pool. Both are returned on every path, including
                    // a thrown RemoteException.
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
        }
    }
}
