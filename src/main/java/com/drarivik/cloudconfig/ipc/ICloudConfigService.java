/*
 * A Binder interface for reading the cube config from another process. Stub.onTransact decodes
 * each call in the service process and invokes the matching method. Proxy, in the client process,
 * writes the same arguments in the same order and reads the reply. Both sides must agree on the
 * transaction codes and on the field order in each parcel: interface token, func type, section,
 * then for typed reads the key and the default. Each reply starts with the no-exception marker
 * that Proxy.call checks with readException before reading the result.
 */
package com.drarivik.cloudconfig.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.cloudconfig.deepcloudconfig.ConfigInfo;

import java.util.List;

/**
 * Binder interface of CloudConfigService: reads of the cube config and requests to pull it again.
 */
public interface ICloudConfigService extends IInterface {

	/**
	 * The second argument travels in the section slot of the parcel, whatever it is called here.
	 */
	String getData(int func_type, String key) throws RemoteException;

	List<ConfigInfo> getConfigInfoList(int func_type, String key) throws RemoteException;

	void updateConfig() throws RemoteException;

	void updateConfigByVersion(String versionkv) throws RemoteException;

	List<String> getDatas(int func_type, String section) throws RemoteException;

	String getStringValue(int func_type, String section, String key, String defValue) throws RemoteException;

	int getIntValue(int func_type, String section, String key, int defValue) throws RemoteException;

	long getLongValue(int func_type, String section, String key, long defValue) throws RemoteException;

	boolean getBooleanValue(int func_type, String section, String key, boolean defValue) throws RemoteException;

	double getDoubleValue(int func_type, String section, String key, double defValue) throws RemoteException;

	abstract class Stub extends Binder implements ICloudConfigService {
		/**
		 * Must be the same string on both sides, because enforceInterface checks the token written
		 * by writeInterfaceToken against it.
		 */
		private static final String DESCRIPTOR = "com.drarivik.cloudconfig.ipc.ICloudConfigService";
		/**
		 * The codes run consecutively from FIRST_CALL_TRANSACTION. onTransact's range check takes
		 * getData as the lowest and getDoubleValue as the highest, so any added method needs its
		 * own code and an updated range.
		 */
		static final int TRANSACTION_getData = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getConfigInfoList = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_updateConfig = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_updateConfigByVersion = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_getDatas = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_getStringValue = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_getIntValue = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_getLongValue = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_getBooleanValue = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_getDoubleValue = IBinder.FIRST_CALL_TRANSACTION + 9;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Inside the service's own process, queryLocalInterface returns the Stub itself and calls
		 * skip parceling; anywhere else a Proxy wraps the remote binder. A null binder gives null.
		 */
		public static ICloudConfigService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ICloudConfigService) {
				return (ICloudConfigService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// INTERFACE_TRANSACTION asks for the descriptor and carries no token, so it is
			// answered before enforceInterface runs.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside this interface are left to Binder's default handling.
			if (code < TRANSACTION_getData || code > TRANSACTION_getDoubleValue) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			// The two update calls carry no func type or section, so they are handled before the
			// shared leading fields are read.
			switch (code) {
				case TRANSACTION_updateConfig:
					updateConfig();
					reply.writeNoException();
					return true;
				case TRANSACTION_updateConfigByVersion:
					updateConfigByVersion(data.readString());
					reply.writeNoException();
					return true;
				default:
					break;
			}
			// Every other call starts with the func type and a section or key.
			int func = data.readInt();
			String section = data.readString();
			switch (code) {
				case TRANSACTION_getData: {
					String r = getData(func, section);
					reply.writeNoException();
					reply.writeString(r);
					return true;
				}
				case TRANSACTION_getConfigInfoList: {
					List<ConfigInfo> r = getConfigInfoList(func, section);
					reply.writeNoException();
					reply.writeTypedList(r);
					return true;
				}
				case TRANSACTION_getDatas: {
					List<String> r = getDatas(func, section);
					reply.writeNoException();
					reply.writeStringList(r);
					return true;
				}
				default:
					break;
			}
			// Only the typed value reads get this far. Each carries the key next, followed by a
			// default whose type depends on the code.
			String key = data.readString();
			switch (code) {
				case TRANSACTION_getStringValue: {
					String r = getStringValue(func, section, key, data.readString());
					reply.writeNoException();
					reply.writeString(r);
					return true;
				}
				case TRANSACTION_getIntValue: {
					int r = getIntValue(func, section, key, data.readInt());
					reply.writeNoException();
					reply.writeInt(r);
					return true;
				}
				case TRANSACTION_getLongValue: {
					long r = getLongValue(func, section, key, data.readLong());
					reply.writeNoException();
					reply.writeLong(r);
					return true;
				}
				case TRANSACTION_getBooleanValue: {
					// Booleans travel as int: zero is false and any other value is true. The reply
					// writes 1 or 0.
					boolean r = getBooleanValue(func, section, key, data.readInt() != 0);
					reply.writeNoException();
					reply.writeInt(r ? 1 : 0);
					return true;
				}
				// Here the default case stands for TRANSACTION_getDoubleValue. The range check and
				// the earlier cases leave it as the only code that can reach this point.
				default: {
					double r = getDoubleValue(func, section, key, data.readDouble());
					reply.writeNoException();
					reply.writeDouble(r);
					return true;
				}
			}
		}

		private static class Proxy implements ICloudConfigService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/** Writes the token and the leading arguments; the caller recycles both parcels. */
			private Parcel begin(Parcel data, int func, String section, String key, boolean withKey) {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeInt(func);
				data.writeString(section);
				if (withKey) {
					data.writeString(key);
				}
				return data;
			}

			/**
			 * Flags 0 make the call two-way. readException reads the status the Stub wrote first
			 * and throws if it reports an exception, so a result is read only after that check.
			 */
			private void call(int code, Parcel data, Parcel reply) throws RemoteException {
				mRemote.transact(code, data, reply, 0);
				reply.readException();
			}

			@Override
			public String getData(int func_type, String key) throws RemoteException {
				// Both parcels come from the pool and go back to it in finally, reply first,
				// whether the call succeeds or throws.
				Parcel d = Parcel.obtain(), r = Parcel.obtain();
				try {
					// getData's key is written in the section slot, which is where onTransact
					// reads it.
					call(TRANSACTION_getData, begin(d, func_type, key, null, false), r);
					return r.readString();
				} finally {
					r.recycle();
					d.recycle();
				}
			}

			@Override
			public List<ConfigInfo> getConfigInfoList(int func_type, String key) throws RemoteException {
				Parcel d = Parcel.obtain(), r = Parcel.obtain();
				try {
					call(TRANSACTION_getConfigInfoList, begin(d, func_type, key, null, false), r);
					// createTypedArrayList rebuilds each entry with ConfigInfo.CREATOR, mirroring
					// writeTypedList on the Stub side; a null list written there comes back as
					// null.
					return r.createTypedArrayList(ConfigInfo.CREATOR);
				} finally {
					r.recycle();
					d.recycle();
				}
			}

			@Override
			public void updateConfig() throws RemoteException {
				Parcel d = Parcel.obtain(), r = Parcel.obtain();
				try {
					// updateConfig sends only the token, matching the Stub case, which reads
					// nothing more.
					d.writeInterfaceToken(DESCRIPTOR);
					call(TRANSACTION_updateConfig, d, r);
				} finally {
					r.recycle();
					d.recycle();
				}
			}

			@Override
			public void updateConfigByVersion(String versionkv) throws RemoteException {
				Parcel d = Parcel.obtain(), r = Parcel.obtain();
				try {
					d.writeInterfaceToken(DESCRIPTOR);
					// versionkv follows the token directly, with no func type or section, because
					// the Stub reads it first.
					d.writeString(versionkv);
					call(TRANSACTION_updateConfigByVersion, d, r);
				} finally {
					r.recycle();
					d.recycle();
				}
			}

			@Override
			public List<String> getDatas(int func_type, String section) throws RemoteException {
				Parcel d = Parcel.obtain(), r = Parcel.obtain();
				try {
					call(TRANSACTION_getDatas, begin(d, func_type, section, null, false), r);
					return r.createStringArrayList();
				} finally {
					r.recycle();
					d.recycle();
				}
			}

			@Override
			public String getStringValue(int func_type, String section, String key, String defValue) throws RemoteException {
				Parcel d = Parcel.obtain(), r = Parcel.obtain();
				try {
					// begin returns the same parcel, so the default is appended right after the
					// key, in the order onTransact reads them.
					begin(d, func_type, section, key, true).writeString(defValue);
					call(TRANSACTION_getStringValue, d, r);
					return r.readString();
				} finally {
					r.recycle();
					d.recycle();
				}
			}

			@Override
			public int getIntValue(int func_type, String section, String key, int defValue) throws RemoteException {
				Parcel d = Parcel.obtain(), r = Parcel.obtain();
				try {
					begin(d, func_type, section, key, true).writeInt(defValue);
					call(TRANSACTION_getIntValue, d, r);
					return r.readInt();
				} finally {
					r.recycle();
					d.recycle();
				}
			}

			@Override
			public long getLongValue(int func_type, String section, String key, long defValue) throws RemoteException {
				Parcel d = Parcel.obtain(), r = Parcel.obtain();
				try {
					begin(d, func_type, section, key, true).writeLong(defValue);
					call(TRANSACTION_getLongValue, d, r);
					return r.readLong();
				} finally {
					r.recycle();
					d.recycle();
				}
			}

			@Override
			public boolean getBooleanValue(int func_type, String section, String key, boolean defValue) throws RemoteException {
				Parcel d = Parcel.obtain(), r = Parcel.obtain();
				try {
					// The default goes as 1 or 0 and the reply is decoded the same way, so this
					// side and the Stub stay symmetric.
					begin(d, func_type, section, key, true).writeInt(defValue ? 1 : 0);
					call(TRANSACTION_getBooleanValue, d, r);
					return r.readInt() != 0;
				} finally {
					r.recycle();
					d.recycle();
				}
			}

			@Override
			public double getDoubleValue(int func_type, String section, String key, double defValue) throws RemoteException {
				Parcel d = Parcel.obtain(), r = Parcel.obtain();
				try {
					begin(d, func_type, section, key, true).writeDouble(defValue);
					call(TRANSACTION_getDoubleValue, d, r);
					return r.readDouble();
				} finally {
					r.recycle();
					d.recycle();
				}
			}
		}
	}
}
