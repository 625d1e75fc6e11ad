/*
 * Declares a one-method remote interface that returns the current scene names, with a Stub on the
 * SocketBinderServer wrapper and a Proxy that calls it through an IBinder. Stub.asInterface
 * returns the object registered under DESCRIPTOR when queryLocalInterface finds one, otherwise a
 * Proxy. The Proxy sends transaction FIRST_CALL_TRANSACTION, and onTransact answers with an
 * exception header followed by the string list.
 */
package com.alterel.synipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.duba.socketbinder.SocketBinderServer;

import java.util.List;

public interface IProcessManager extends IInterface  {

	public List<String> getCurrentScenes() throws RemoteException ;
	public static abstract class Stub extends SocketBinderServer.BinderWrapper implements IProcessManager {
		private static final String DESCRIPTOR = "com.alterel.synipc.IProcessManager";
		/**
		 * FIRST_CALL_TRANSACTION + 0, so code 1; Proxy and onTransact must use the same value.
		 */
		static final int TRANSACTION_getCurrentScenes = IBinder.FIRST_CALL_TRANSACTION + 0;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IProcessManager asInterface(IBinder binder) {
			if(binder == null) {
				return null;
			}
			IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
			if(iInterface!=null && iInterface instanceof IProcessManager) {
				return (IProcessManager)iInterface;
			}
			return new Proxy(binder);
		}
		public IBinder asBinder() {
			return this;
		}
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch(code) {
			
			case INTERFACE_TRANSACTION:{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getCurrentScenes:{
				List<String> result = getCurrentScenes();
				reply.writeNoException();
				// A null list here reaches the Proxy as null through createStringArrayList.
				reply.writeStringList(result);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		public static class Proxy implements IProcessManager 
		{
			private IBinder mRemote;

			public Proxy(IBinder remote)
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
			public List<String> getCurrentScenes() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				// Declared outside try so the list is returned only after finally has recycled
				// both parcels.
				List<String> _result;
				try
				{
					// The descriptor is written as a plain string, the same way the
					// IProcessCpuManager Proxy does.
					_data.writeString(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getCurrentScenes, _data, _reply, 0);
					_reply.readException();
					_result = _reply.createStringArrayList();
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
