/*
 * Binder contract with one call, startUpdate, which takes no arguments and returns nothing. A
 * service implements Stub, whose onTransact checks the interface token and then runs startUpdate.
 * Callers get the Stub directly when it lives in their process, or otherwise a Proxy that sends
 * the token and waits for the reply.
 */
package com.alterel.sync.binder.impl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface UpdateController extends IInterface
{
	void startUpdate() throws RemoteException;
	
	abstract class Stub extends android.os.Binder implements UpdateController
	{
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		private static final String DESCRIPTOR = "com.alterel.sync.binder.impl.UpdateController";

		/**
		 * As the only call, it uses FIRST_CALL_TRANSACTION, and Proxy sends this same code.
		 */
		static final int TRANSACTION_startUpdate = android.os.Binder.FIRST_CALL_TRANSACTION;

		/**
		 * Cast an IBinder object into an UpdateController interface, generating a
		 * proxy if needed.
		 */
		public static UpdateController asInterface(IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof UpdateController)))
			{
				return ((UpdateController) iin);
			}
			return new UpdateController.Stub.Proxy(obj);
		}

		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_startUpdate:
			{
				// Rejects a parcel whose token names another interface before any update starts.
				data.enforceInterface(DESCRIPTOR);
				startUpdate();
				reply.writeNoException();
				return true;
			}
			}

			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements UpdateController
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

			public void startUpdate() throws RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);

					// Flags of 0 make this a blocking call: it returns only after the service's
					// startUpdate has finished or thrown.
					mRemote.transact(Stub.TRANSACTION_startUpdate, _data, _reply, 0);
					// Rethrows any exception the service side recorded in the reply.
					_reply.readException();

				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
			

		}
	}
}
