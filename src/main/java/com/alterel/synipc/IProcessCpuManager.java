/*
 * Declares a remote interface for CPU monitoring, with a Stub and Proxy pair that carries calls
 * over the SocketBinderServer wrapper instead of a plain Binder. Callers get an IProcessCpuManager
 * from Stub.asInterface. It returns the object found under DESCRIPTOR through queryLocalInterface,
 * or otherwise wraps the binder in a Proxy. Each Proxy method fills a request Parcel and transacts
 * under its TRANSACTION code. Stub.onTransact dispatches on that same code to the concrete
 * implementation and always writes the exception header before the result. The codes 1 to 5 must
 * therefore match on both sides.
 */
package com.alterel.synipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alterel.watcher.AbnormalCpuApp;
import com.drarivik.duba.socketbinder.SocketBinderServer;

import java.util.List;

public interface IProcessCpuManager extends IInterface {

	public boolean isCpuUsageHigh() throws RemoteException;

	public float getCpuUsage() throws RemoteException;

	public List<AbnormalCpuApp> getAbnormalCpuApps() throws RemoteException;

	public boolean removeAbnormalCpuApp(String pkgName) throws RemoteException;

	public static abstract class Stub extends SocketBinderServer.BinderWrapper implements IProcessCpuManager {
		private static final String DESCRIPTOR = "com.alterel.synipc.IProcessCpuManager";
		/**
		 * Transaction codes shared by onTransact and Proxy. Code 1 equals
		 * IBinder.FIRST_CALL_TRANSACTION, so the user codes begin where the platform's call range
		 * starts.
		 */
		static final int TRANSACTION_isCpuUsageHigh = 1;
		static final int TRANSACTION_getCpuUsage = 2;
		static final int TRANSACTION_getAbnormalCpuApps = 3;
		static final int TRANSACTION_removeAbnormalCpuApp = 4;
		/**
		 * getTemperature is declared at the end of the interface, below Stub, but is still
		 * dispatched here, so implementations must provide it.
		 */
		static final int TRANSACTION_getTemperature = 5;

		public Stub() {
			// Registers this object with DESCRIPTOR, the key that asInterface later passes to
			// queryLocalInterface.
			attachInterface(this, DESCRIPTOR);
		}

		public static IProcessCpuManager asInterface(IBinder binder) {
			// A null binder yields null rather than a Proxy around nothing.
			if (binder == null) {
				return null;
			}
			IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
			if (iInterface != null && iInterface instanceof IProcessCpuManager) {
				return (IProcessCpuManager) iInterface;
			}
			// Any other binder, or an object that is not an IProcessCpuManager, is wrapped so
			// calls go through transact.
			return new Proxy(binder);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers the descriptor query with the DESCRIPTOR string.
			case IBinder.INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_isCpuUsageHigh:
				boolean result = isCpuUsageHigh();
				reply.writeNoException();
				// Booleans travel as int 1 or 0, and the Proxy treats any nonzero value as true.
				reply.writeInt(result ? 1 : 0);
				return true;
			case TRANSACTION_getCpuUsage:
				float r = getCpuUsage();
				reply.writeNoException();
				reply.writeFloat(r);
				return true;
			case TRANSACTION_getAbnormalCpuApps:
				List<AbnormalCpuApp> abnormalCpuApps = getAbnormalCpuApps();
				reply.writeNoException();
				// Pairs with createTypedArrayList(AbnormalCpuApp.CREATOR) in the Proxy, so a null
				// list here reaches the caller as null.
				reply.writeTypedList(abnormalCpuApps);
				return true;
			case TRANSACTION_removeAbnormalCpuApp:
				String pkgName = data.readString();
				boolean result2 = removeAbnormalCpuApp(pkgName);
				reply.writeNoException();
				reply.writeInt(result2 ? 1 : 0);
				return true;
			case TRANSACTION_getTemperature:
				int sensor = data.readInt();
				float f = getTemperature(sensor);
				reply.writeNoException();
				reply.writeFloat(f);
				return true;
			}
			// Codes outside 1 to 5 fall through to the superclass handler.
			return super.onTransact(code, data, reply, flags);
		}

		public static class Proxy implements IProcessCpuManager {
			private IBinder mRemote;

			Proxy(IBinder iBinder) {
				mRemote = iBinder;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public boolean isCpuUsageHigh() throws RemoteException {
				// Both parcels come from the Parcel pool, and the finally block returns them on
				// every path, including a RemoteException from transact.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// The request begins with the descriptor written as a plain string.
					_data.writeString(DESCRIPTOR);
					mRemote.transact(TRANSACTION_isCpuUsageHigh, _data, _reply, 0);
					// Rethrows any exception the remote side recorded before the value is read;
					// skipping it would read the exception header as the result.
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public float getCpuUsage() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeString(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getCpuUsage, _data, _reply, 0);
					_reply.readException();
					return _reply.readFloat();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public List<AbnormalCpuApp> getAbnormalCpuApps() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeString(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getAbnormalCpuApps, _data, _reply, 0);
					_reply.readException();
					// Each element is rebuilt through AbnormalCpuApp.CREATOR in the order the Stub
					// wrote it.
					return _reply.createTypedArrayList(AbnormalCpuApp.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean removeAbnormalCpuApp(String pkgName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeString(DESCRIPTOR);
					_data.writeString(pkgName);
					mRemote.transact(TRANSACTION_removeAbnormalCpuApp, _data, _reply, 0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public float getTemperature(int sensor) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeString(DESCRIPTOR);
					_data.writeInt(sensor);
					mRemote.transact(TRANSACTION_getTemperature, _data, _reply, 0);
					_reply.readException();
					return _reply.readFloat();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	/**
	 * Declared after Stub; the abstract Stub still inherits it, so subclasses must implement it.
	 */
	public float getTemperature(int sensor) throws RemoteException ;
}
