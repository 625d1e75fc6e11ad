/*
 * Defines a Binder IPC contract of eight remote operations: querying a version, a privilege flag,
 * running processes and battery stats, force-stopping a package, killing a pid, enabling or
 * disabling a component, and freeing storage with a callback. Stub is the service side: onTransact
 * decodes each incoming call by its transaction code and calls the matching abstract method. Proxy
 * is the client side: it writes the interface token and the arguments into a Parcel, sends them
 * with transact, and reads the reply. Both sides must agree on each code and on the exact order
 * and encoding of every argument and result.
 */
package com.cmcm.rtstub;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract interface ICMRTApi extends IInterface
{
  public abstract void EnableComponent(ComponentName component, boolean enable)
    throws RemoteException;

  public abstract boolean forceStopPackage(String pkgName)
    throws RemoteException;

  public abstract void freeStorageAndNotify(long fileSize, ICacheClearCallback callback)
    throws RemoteException;

  public abstract RTBatteryStats getBatteryStats()
    throws RemoteException;

  public abstract List<RTRunningAppProcessInfo> getRunningAppProcesses()
    throws RemoteException;

  public abstract int getVersion()
    throws RemoteException;

  public abstract boolean hasSystemPrivilege()
    throws RemoteException;

  public abstract void killProcess(int pid)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements ICMRTApi
  {
    /**
     * Proxy writes this descriptor as the interface token on every call, and each numbered case
     * checks it with enforceInterface, so the literal repeated throughout the file must stay
     * identical.
     */
    private static final String DESCRIPTOR = "com.cmcm.rtstub.ICMRTApi";
    /**
     * Proxy and onTransact must use the same number for each method; a peer built with a different
     * number would run the wrong method or fall through to the default case.
     */
    static final int TRANSACTION_EnableComponent = 4;
    static final int TRANSACTION_forceStopPackage = 2;
    static final int TRANSACTION_freeStorageAndNotify = 8;
    static final int TRANSACTION_getBatteryStats = 7;
    static final int TRANSACTION_getRunningAppProcesses = 6;
    static final int TRANSACTION_getVersion = 1;
    static final int TRANSACTION_hasSystemPrivilege = 5;
    static final int TRANSACTION_killProcess = 3;

    public Stub()
    {
      // Registering this object as the local implementation lets queryLocalInterface in
      // asInterface find it when the caller shares this process.
      attachInterface(this, "com.cmcm.rtstub.ICMRTApi");
    }

    /**
     * Returns null for a null binder. In the same process it returns the implementation itself, so
     * calls run directly with no parceling. Otherwise it wraps the binder in a Proxy that sends
     * each call as a transaction.
     */
    public static ICMRTApi asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("com.cmcm.rtstub.ICMRTApi");
      if ((localInterface != null) && ((localInterface instanceof ICMRTApi)))
        return (ICMRTApi)localInterface;
      return new ICMRTApi.Stub.Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Each case reads its arguments in the order Proxy wrote them, then writes the no-exception
      // marker before any result, because Proxy calls readException before it reads the result.
      switch (code)
      {
      // A descriptor query, answered without checking any interface token.
      case IBinder.INTERFACE_TRANSACTION:
        reply.writeString("com.cmcm.rtstub.ICMRTApi");
        return true;
      case TRANSACTION_getVersion:
        data.enforceInterface("com.cmcm.rtstub.ICMRTApi");
        int version = getVersion();
        reply.writeNoException();
        reply.writeInt(version);
        return true;
      case TRANSACTION_forceStopPackage:
        data.enforceInterface("com.cmcm.rtstub.ICMRTApi");
        String pkgName = data.readString();
        boolean stopped = forceStopPackage(pkgName);
        reply.writeNoException();
        reply.writeInt(stopped ? 1 : 0);
        return true;
      case TRANSACTION_killProcess:
        data.enforceInterface("com.cmcm.rtstub.ICMRTApi");
        int pid = data.readInt();
        killProcess(pid);
        reply.writeNoException();
        return true;
      case TRANSACTION_EnableComponent:
        data.enforceInterface("com.cmcm.rtstub.ICMRTApi");
        ComponentName component;
        // A leading int flags presence: 0 means a null component, and any other value means a
        // parceled ComponentName follows. The boolean after it is also sent as an int, so 1 means
        // true and 0 means false.
        if (data.readInt() != 0)
          component = ComponentName.CREATOR.createFromParcel(data);
        else
          component = null;
        EnableComponent(component, data.readInt() != 0);
        reply.writeNoException();
        return true;
      case TRANSACTION_hasSystemPrivilege:
        data.enforceInterface("com.cmcm.rtstub.ICMRTApi");
        boolean privileged = hasSystemPrivilege();
        reply.writeNoException();
        reply.writeInt(privileged ? 1 : 0);
        return true;
      case TRANSACTION_getRunningAppProcesses:
        data.enforceInterface("com.cmcm.rtstub.ICMRTApi");
        List<RTRunningAppProcessInfo> processes = getRunningAppProcesses();
        reply.writeNoException();
        reply.writeTypedList(processes);
        return true;
      case TRANSACTION_getBatteryStats:
        data.enforceInterface("com.cmcm.rtstub.ICMRTApi");
        RTBatteryStats batteryStats = getBatteryStats();
        reply.writeNoException();
        // The 1 or 0 written first tells Proxy whether a parceled RTBatteryStats follows; for
        // example, a null result sends only a 0. The flag value 1 passed to writeToParcel is the
        // platform's return-value write flag.
        if (batteryStats != null)
        {
          reply.writeInt(1);
          batteryStats.writeToParcel(reply, 1);
        }
        else
        {
          reply.writeInt(0);
        }
        return true;
      case TRANSACTION_freeStorageAndNotify:
        data.enforceInterface("com.cmcm.rtstub.ICMRTApi");
        long fileSize = data.readLong();
        // A null binder from the caller becomes a null callback here, so freeStorageAndNotify must
        // accept a null callback.
        ICacheClearCallback callback = ICacheClearCallback.Stub.asInterface(data.readStrongBinder());
        freeStorageAndNotify(fileSize, callback);
        reply.writeNoException();
        return true;
      default:
        // Unrecognised codes go to Binder's default handling, which serves the framework's own
        // codes and returns false for the rest.
        return super.onTransact(code, data, reply, flags);
      }
    }

    /**
     * Each Proxy method obtains two pooled Parcels and recycles both in finally, so they return to
     * the pool even when transact or readException throws.
     */
    private static class Proxy
      implements ICMRTApi
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public void EnableComponent(ComponentName component, boolean enable)
        throws RemoteException
      {
        // Holds the boolean as 0 or 1, the encoding the Stub decodes with readInt() != 0.
        int i = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.cmcm.rtstub.ICMRTApi");
          if (component != null)
          {
            data.writeInt(1);
            component.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          if (enable)
            i = 1;
          data.writeInt(i);
          this.mRemote.transact(Stub.TRANSACTION_EnableComponent, data, reply, 0);
          // If the service side threw, readException rethrows that exception here, in place of
          // returning normally.
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean forceStopPackage(String pkgName)
        throws RemoteException
      {
        boolean bool = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.cmcm.rtstub.ICMRTApi");
          data.writeString(pkgName);
          this.mRemote.transact(Stub.TRANSACTION_forceStopPackage, data, reply, 0);
          reply.readException();
          // Any nonzero value means true, which matches the Stub's stopped ? 1 : 0.
          int i = reply.readInt();
          if (i != 0)
            bool = true;
          return bool;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void freeStorageAndNotify(long fileSize, ICacheClearCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.cmcm.rtstub.ICMRTApi");
          data.writeLong(fileSize);
          // A null callback is sent as a null binder, and the Stub turns it back into a null
          // callback.
          IBinder callbackBinder = null;
          if (callback != null)
            callbackBinder = callback.asBinder();
          data.writeStrongBinder(callbackBinder);
          this.mRemote.transact(Stub.TRANSACTION_freeStorageAndNotify, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getInterfaceDescriptor()
      {
        return "com.cmcm.rtstub.ICMRTApi";
      }

      public RTBatteryStats getBatteryStats()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.cmcm.rtstub.ICMRTApi");
          this.mRemote.transact(Stub.TRANSACTION_getBatteryStats, data, reply, 0);
          reply.readException();
          RTBatteryStats localRTBatteryStats;
          // This flag matches the Stub's writeInt(1) or writeInt(0), so a 0 yields null without
          // reading any further.
          if (reply.readInt() != 0)
            localRTBatteryStats = RTBatteryStats.CREATOR.createFromParcel(reply);
          else
            localRTBatteryStats = null;
          return localRTBatteryStats;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public List<RTRunningAppProcessInfo> getRunningAppProcesses()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.cmcm.rtstub.ICMRTApi");
          this.mRemote.transact(Stub.TRANSACTION_getRunningAppProcesses, data, reply, 0);
          reply.readException();
          // Rebuilds the list that writeTypedList produced. A null list on the service side is
          // written with a length of -1 and comes back as null, not as an empty list.
          List<RTRunningAppProcessInfo> localList = reply.createTypedArrayList(RTRunningAppProcessInfo.CREATOR);
          return localList;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int getVersion()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.cmcm.rtstub.ICMRTApi");
          this.mRemote.transact(Stub.TRANSACTION_getVersion, data, reply, 0);
          reply.readException();
          // The version is read straight from the single int the Stub wrote, with no conversion.
          int i = reply.readInt();
          return i;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean hasSystemPrivilege()
        throws RemoteException
      {
        boolean bool = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.cmcm.rtstub.ICMRTApi");
          this.mRemote.transact(Stub.TRANSACTION_hasSystemPrivilege, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i != 0)
            bool = true;
          return bool;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void killProcess(int pid)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.cmcm.rtstub.ICMRTApi");
          data.writeInt(pid);
          this.mRemote.transact(Stub.TRANSACTION_killProcess, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
