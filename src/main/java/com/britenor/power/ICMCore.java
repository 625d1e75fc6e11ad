/*
 * Defines a Binder interface for querying alarms, wake locks, notification packages, a version and
 * a battery time figure, and for setting network, policy and power-save state. Stub runs on the
 * serving side: onTransact checks the interface token for each transaction code, decodes the
 * arguments, calls the abstract method and writes the reply. Proxy runs in the caller: each method
 * writes the token and its arguments, blocks in transact, rethrows any remote exception through
 * readException, then decodes the result. For every code, the order of arguments and results in
 * Proxy must match what onTransact reads and writes.
 */
package com.britenor.power;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ICMCore extends IInterface
{
	public List<CM_AlarmBatch> getCurrentAlarms() throws RemoteException;
	
	public List<CM_WakeLock> getCurrentWakeLock() throws RemoteException;
	
	public List<String> getNotificationPackages() throws RemoteException;
	
	public void setNetworkPolicy(int mode, boolean isXT0) throws RemoteException;
	
	public void setPolicies(List<CMPolicyItem> policies) throws RemoteException;
	
	public int getVersion() throws RemoteException;
	
	public long getBatteryTimeRemain(long curTimeIMS) throws RemoteException;
	
	public boolean setPowerSaveMode(boolean isOn) throws RemoteException;
	
	public void clearNetworkPolicy() throws RemoteException;
	
	public static abstract class Stub extends Binder implements ICMCore
	{
		/**
		 * Every Proxy call writes this string as its token and enforceInterface checks it in
		 * onTransact, so both ends must use the same string.
		 */
		private static final String	DESCRIPTOR						= "com.britenor.power.ICMCore";
		
		/**
		 * Codes 1 to 9 identify each method on the wire. Proxy and onTransact must agree on them,
		 * and a caller that uses different numbers reaches the wrong method.
		 */
		static final int			TRANSACTION_getCurrentAlarms	= 1;
		static final int			TRANSACTION_getCurrentWakeLock	= 2;
		static final int			TRANSACTION_getNotificationPackages	= 3;
		static final int			TRANSACTION_setNetworkPolicy	= 4;
		static final int			TRANSACTION_setPolicies			= 5;
		static final int			TRANSACTION_getVersion			= 6;
		static final int			TRANSACTION_getBatteryTimeRemain = 7;
		static final int			TRANSACTION_setPowerSaveMode	= 8;
		static final int			TRANSACTION_clearNetworkPolicy	= 9;
		
		public Stub()
		{
			// Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface
			// returns it directly when caller and service share a process, and no Proxy is
			// created.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Cast an IBinder object into an ICMCore interface, generating a proxy if needed.
		 */
		public static ICMCore asInterface(IBinder obj)
		{
			if(obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if(iin != null && iin instanceof ICMCore)
				return (ICMCore) iin;
			return new ICMCore.Stub.Proxy(obj);
		}
		
		@Override
		public IBinder asBinder()
		{
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch(code)
			{
				// Answers the framework's descriptor query without any token check.
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_getCurrentAlarms:
					// Throws if the caller's token does not match DESCRIPTOR, before any argument
					// is read.
					data.enforceInterface(DESCRIPTOR);
					List<CM_AlarmBatch> batches = getCurrentAlarms();
					// The no-exception header must come before the result, because Proxy calls
					// readException before it reads the result.
					reply.writeNoException();
					// A null list is written as a count of -1, which createTypedArrayList in Proxy
					// turns back into null.
					reply.writeTypedList(batches);
					return true;
				case TRANSACTION_getCurrentWakeLock:
					data.enforceInterface(DESCRIPTOR);
					List<CM_WakeLock> powerLocks = getCurrentWakeLock();
					reply.writeNoException();
					reply.writeTypedList(powerLocks);
					return true;
				case TRANSACTION_getNotificationPackages:
					data.enforceInterface(DESCRIPTOR);
					List<String> packages = getNotificationPackages();
					reply.writeNoException();
					reply.writeStringList(packages);
					return true;
				case TRANSACTION_setNetworkPolicy:
					data.enforceInterface(DESCRIPTOR);
					int mode = data.readInt();
					// The second argument arrives as an int, and any nonzero value means true,
					// matching the 1 or 0 that Proxy writes.
					boolean result = data.readInt() != 0 ? true : false;
					setNetworkPolicy(mode, result);
					reply.writeNoException();
					return true;
				case TRANSACTION_setPolicies:
					data.enforceInterface(DESCRIPTOR);
					// Each element is rebuilt by the private Parcel constructor of CMPolicyItem,
					// which also derives its BitSet.
					List<CMPolicyItem> list = data.createTypedArrayList(CMPolicyItem.CREATOR);
					setPolicies(list);
					reply.writeNoException();
					return true;
				case TRANSACTION_getVersion:
					data.enforceInterface(DESCRIPTOR);
					int version = getVersion();
					reply.writeNoException();
					reply.writeInt(version);
					return true;
				case TRANSACTION_getBatteryTimeRemain:
					data.enforceInterface(DESCRIPTOR);
					long while_time = data.readLong();
					long time = getBatteryTimeRemain(while_time);
					reply.writeNoException();
					reply.writeLong(time);
					return true;
				case TRANSACTION_setPowerSaveMode:
					data.enforceInterface(DESCRIPTOR);
					boolean isOn = data.readInt() != 0;
					boolean ret = setPowerSaveMode(isOn);
					reply.writeNoException();
					reply.writeInt(ret? 1:0);
					return true;
				case TRANSACTION_clearNetworkPolicy:
					data.enforceInterface(DESCRIPTOR);
					clearNetworkPolicy();
					reply.writeNoException();
					return true;
			}
			// Codes not listed above fall through to the default Binder handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements ICMCore
		{
			/**
			 * Binder of the serving side; every call goes through its transact.
			 */
			private IBinder	mRemote;
			
			Proxy(IBinder remote)
			{
				mRemote = remote;
			}
			
			@Override
			public IBinder asBinder()
			{
				return mRemote;
			}
			
			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}
			
			@Override
			public List<CM_AlarmBatch> getCurrentAlarms() throws RemoteException
			{
				List<CM_AlarmBatch> _result;
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					// Flags 0 makes the call synchronous, so _reply is filled before transact
					// returns.
					mRemote.transact(Stub.TRANSACTION_getCurrentAlarms, _data, _reply, 0);
					// Rethrows an exception that the serving side wrote in place of
					// writeNoException, and the finally block still recycles both parcels.
					_reply.readException();
					_result = _reply.createTypedArrayList(CM_AlarmBatch.CREATOR);
				}
				finally
				{
					// Both parcels came from the shared pool through obtain, so they are handed
					// back on every path, including when an exception is thrown.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override
			public List<CM_WakeLock> getCurrentWakeLock() throws RemoteException
			{
				List<CM_WakeLock> _result;
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getCurrentWakeLock, _data, _reply, 0);
					_reply.readException();
					_result = _reply.createTypedArrayList(CM_WakeLock.CREATOR);
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override
			public List<String> getNotificationPackages() throws RemoteException
			{
				List<String> _result;
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getNotificationPackages, _data, _reply, 0);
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
			
			@Override
			public void setNetworkPolicy(int type, boolean enable) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					_data.writeInt(type);
					// The boolean is sent as 1 or 0 to match the nonzero test in onTransact.
					_data.writeInt(enable?1:0);
					mRemote.transact(Stub.TRANSACTION_setNetworkPolicy, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
			
			@Override
			public void setPolicies(List<CMPolicyItem> list) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					// Each element is written by CMPolicyItem.writeToParcel, so its layout must
					// match the constructor the service uses to read it.
					_data.writeTypedList(list);
					mRemote.transact(Stub.TRANSACTION_setPolicies, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
			
			@Override
			public int getVersion() throws RemoteException
			{
				int _result;
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getVersion, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override
			public long getBatteryTimeRemain(long curTimeMS) throws RemoteException
			{
				long _result;
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					_data.writeLong(curTimeMS);
					mRemote.transact(Stub.TRANSACTION_getBatteryTimeRemain, _data, _reply, 0);
					_reply.readException();
					// The long that the service returned for the curTimeMS sent above.
					_result = _reply.readLong();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override
			public boolean setPowerSaveMode(boolean isOn) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					_data.writeInt(isOn?1:0);
					mRemote.transact(Stub.TRANSACTION_setPowerSaveMode, _data, _reply, 0);
					_reply.readException();
					// Returning from inside try still runs the finally block, so the parcels are
					// recycled only after the int has been read.
					return _reply.readInt() != 0 ? true : false;
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
			
			@Override
			public void clearNetworkPolicy() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					// Takes no arguments and returns no result, so the reply carries only the
					// exception header.
					mRemote.transact(Stub.TRANSACTION_clearNetworkPolicy, _data, _reply, 0);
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
