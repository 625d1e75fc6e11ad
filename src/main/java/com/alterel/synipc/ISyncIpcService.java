/*
 * Declares memory, running-app and app-label queries and carries them between processes with the
 * standard android.os.Binder transaction scheme. Stub.asInterface returns the local implementation
 * when the binder belongs to this process and otherwise wraps it in a Proxy. Each Proxy method
 * writes the interface token and its arguments, sends them under a numbered transaction code and
 * reads the reply. Stub.onTransact checks the token, reads the arguments in the same order, calls
 * the abstract method and writes the result after an exception header. Single objects cross behind
 * a 1/0 null flag, lists as typed lists, and memory info as two longs.
 */
package com.alterel.synipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alterel.func.cache.LabelNameModel;
import com.alterel.func.process.IPhoneMemoryInfo;
import com.alterel.func.process.PhoneMemoryInfo;
import com.alterel.model.AppInfo;

import java.util.List;

/**
 * Calls from other processes into the service process, over the binder that PermanentService
 * hands out through its BinderContainer.
 */
public interface ISyncIpcService extends IInterface {

    /** 100 start watching used memory, 101 stop, 102 postpone the memory notification. */
    void NotifyMemUsedStatus(int type) throws RemoteException;

    void pmw_tryKill(String pkg, int min) throws RemoteException;

    /**
     * Through a Proxy the result is rebuilt as a new PhoneMemoryInfo carrying only the available
     * and total byte counts, or null.
     */
    IPhoneMemoryInfo getProcMemoryInfo() throws RemoteException;

    int setMemoryChange(MemoryChangeParam param) throws RemoteException;

    List<AppInfo> getAllOpenedAppInfo() throws RemoteException;

    AppInfo getOpenedAppInfo(String pkgName) throws RemoteException;

    List<AppInfo> getLaunchedTopList(long timeAfter, int num) throws RemoteException;

    int getALLPackageLableNameCount() throws RemoteException;

    List<LabelNameModel> getALLPackageLableName(int beginIndex, int limitCount) throws RemoteException;

    abstract class Stub extends Binder implements ISyncIpcService {
        private static final String DESCRIPTOR = "com.alterel.synipc.ISyncIpcService";

        /**
         * onTransact case labels and the codes the Proxy passes to call use these numbers, which
         * must match on both sides.
         */
        static final int TRANSACTION_NotifyMemUsedStatus = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_pmw_tryKill = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getProcMemoryInfo = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setMemoryChange = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getAllOpenedAppInfo = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getOpenedAppInfo = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getLaunchedTopList = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getALLPackageLableNameCount = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getALLPackageLableName = IBinder.FIRST_CALL_TRANSACTION + 8;

        /**
         * attachInterface registers this object under DESCRIPTOR, which lets queryLocalInterface
         * in asInterface return it within the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a local ISyncIpcService is returned directly, and any other
         * binder is wrapped in a Proxy.
         */
        public static ISyncIpcService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISyncIpcService) {
                return (ISyncIpcService) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each call case first checks the interface token with enforceInterface, which throws
         * SecurityException on a mismatch. It then reads arguments in the Proxy's write order and
         * writes the exception header before any result.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_NotifyMemUsedStatus:
                data.enforceInterface(DESCRIPTOR);
                NotifyMemUsedStatus(data.readInt());
                // Void calls reply with only the exception header, which Proxy.call consumes.
                reply.writeNoException();
                return true;
            case TRANSACTION_pmw_tryKill: {
                data.enforceInterface(DESCRIPTOR);
                String pkg = data.readString();
                int min = data.readInt();
                pmw_tryKill(pkg, min);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getProcMemoryInfo: {
                data.enforceInterface(DESCRIPTOR);
                IPhoneMemoryInfo info = getProcMemoryInfo();
                reply.writeNoException();
                // Memory info is flattened to a flag and two longs, available then total, rather
                // than parcelled as an object; Proxy.getProcMemoryInfo reads the same layout.
                if (info != null) {
                    reply.writeInt(1);
                    reply.writeLong(info.getAvailableMemoryByte());
                    reply.writeLong(info.getTotalMemoryByte());
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_setMemoryChange: {
                data.enforceInterface(DESCRIPTOR);
                MemoryChangeParam param = null;
                // A 0 flag means the caller passed null, and null is what the implementation
                // receives.
                if (data.readInt() != 0) {
                    param = MemoryChangeParam.CREATOR.createFromParcel(data);
                }
                int result = setMemoryChange(param);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_getAllOpenedAppInfo: {
                data.enforceInterface(DESCRIPTOR);
                List<AppInfo> result = getAllOpenedAppInfo();
                reply.writeNoException();
                // writeTypedList writes the element count then each item, or -1 for a null list,
                // which createTypedArrayList on the Proxy side turns back into null.
                reply.writeTypedList(result);
                return true;
            }
            case TRANSACTION_getOpenedAppInfo: {
                data.enforceInterface(DESCRIPTOR);
                AppInfo result = getOpenedAppInfo(data.readString());
                reply.writeNoException();
                if (result != null) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, 0);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getLaunchedTopList: {
                data.enforceInterface(DESCRIPTOR);
                long timeAfter = data.readLong();
                int num = data.readInt();
                List<AppInfo> result = getLaunchedTopList(timeAfter, num);
                reply.writeNoException();
                reply.writeTypedList(result);
                return true;
            }
            case TRANSACTION_getALLPackageLableNameCount: {
                data.enforceInterface(DESCRIPTOR);
                int result = getALLPackageLableNameCount();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_getALLPackageLableName: {
                data.enforceInterface(DESCRIPTOR);
                int begin = data.readInt();
                int count = data.readInt();
                List<LabelNameModel> result = getALLPackageLableName(begin, count);
                reply.writeNoException();
                reply.writeTypedList(result);
                return true;
            }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side that asInterface builds for binders from another process; each method writes
         * its arguments, goes through call() and decodes the reply.
         */
        private static class Proxy implements ISyncIpcService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Returns the reply positioned just after the exception header; the caller owns it and
             * must recycle it. readException rethrows an exception the Stub reported. On
             * RemoteException or RuntimeException the reply is recycled before rethrowing, and
             * data is recycled in every case, so callers must not reuse it.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    reply.recycle();
                    throw e;
                } catch (RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private Parcel obtain() {
                Parcel data = Parcel.obtain();
                // The interface token written here is what every Stub case checks with
                // enforceInterface before it reads arguments.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            public void NotifyMemUsedStatus(int type) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(type);
                // Nothing to read from the reply, so it is recycled right away.
                call(TRANSACTION_NotifyMemUsedStatus, data).recycle();
            }

            public void pmw_tryKill(String pkg, int min) throws RemoteException {
                Parcel data = obtain();
                data.writeString(pkg);
                data.writeInt(min);
                call(TRANSACTION_pmw_tryKill, data).recycle();
            }

            public IPhoneMemoryInfo getProcMemoryInfo() throws RemoteException {
                Parcel reply = call(TRANSACTION_getProcMemoryInfo, obtain());
                try {
                    // Layout is flag, available, total: a reply of 1, 512, 2048 builds
                    // PhoneMemoryInfo(512, 2048), while a 0 flag returns null without reading
                    // more.
                    if (reply.readInt() == 0) {
                        return null;
                    }
                    long avail = reply.readLong();
                    return new PhoneMemoryInfo(avail, reply.readLong());
                } finally {
                    reply.recycle();
                }
            }

            public int setMemoryChange(MemoryChangeParam param) throws RemoteException {
                Parcel data = obtain();
                if (param != null) {
                    data.writeInt(1);
                    param.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                Parcel reply = call(TRANSACTION_setMemoryChange, data);
                try {
                    // The finally block recycles the reply only after readInt has produced the
                    // value being returned.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            public List<AppInfo> getAllOpenedAppInfo() throws RemoteException {
                Parcel reply = call(TRANSACTION_getAllOpenedAppInfo, obtain());
                try {
                    // Gives null when the Stub sent a null list.
                    return reply.createTypedArrayList(AppInfo.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            public AppInfo getOpenedAppInfo(String pkgName) throws RemoteException {
                Parcel data = obtain();
                data.writeString(pkgName);
                Parcel reply = call(TRANSACTION_getOpenedAppInfo, data);
                try {
                    // A 0 flag means the implementation returned null for this package name, so
                    // null is returned here too.
                    return reply.readInt() != 0 ? AppInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            public List<AppInfo> getLaunchedTopList(long timeAfter, int num) throws RemoteException {
                Parcel data = obtain();
                data.writeLong(timeAfter);
                data.writeInt(num);
                Parcel reply = call(TRANSACTION_getLaunchedTopList, data);
                try {
                    return reply.createTypedArrayList(AppInfo.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            public int getALLPackageLableNameCount() throws RemoteException {
                Parcel reply = call(TRANSACTION_getALLPackageLableNameCount, obtain());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            public List<LabelNameModel> getALLPackageLableName(int beginIndex, int limitCount) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(beginIndex);
                data.writeInt(limitCount);
                Parcel reply = call(TRANSACTION_getALLPackageLableName, data);
                try {
                    // beginIndex and limitCount went out as two ints in that order; the reply
                    // holds the LabelNameModel list written by writeTypedList.
                    return reply.createTypedArrayList(LabelNameModel.CREATOR);
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
