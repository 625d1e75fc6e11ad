/*
 * A single shared client binds to a remote ICMRTApi service and wraps each remote call in a
 * connection check and exception handling. When it is not connected, or a call fails, each wrapper
 * returns a default (false, 0 or null) instead of throwing. startAsyn must run first, and the
 * connection arrives later through the ServiceConnection callback, so calls made right after start
 * see no connection. An optional RTApiControl can veto kill, force-stop and component calls. stop
 * unbinds and clears the shared state.
 */
package com.cmcm.rtstub;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

public class RTApiClient
{
  /**
   * Both bind attempts in startAsyn use this action together with an explicit component.
   */
  private static final String ACTION = "com.alterel.api.RT_ACCESS";
  private static final boolean TAG = true;
  /**
   * Created eagerly and shared, so every caller sees the same connection, control and start flag.
   */
  private static RTApiClient ms_inst = new RTApiClient();
  private ICMRTApi mApi;
  private Context mContext;
  private RTApiControl mControl;
  /**
   * True from the moment a bind is requested until the connection callback fires. It stops
   * startAsyn from binding a second time.
   */
  private Boolean bStarting = Boolean.valueOf(false);

  /**
   * The platform delivers these callbacks on the main thread, and they are the only place where a
   * bind sets mApi.
   */
  private ServiceConnection mSecondaryConnection = new ServiceConnection()
  {
    public void onServiceConnected(ComponentName className, IBinder service)
    {
      RTApiClient.this.bStarting = Boolean.valueOf(false);
      Log.d("RTApi", "onServiceConnected");
      RTApiClient.this.mApi = ICMRTApi.Stub.asInterface(service);
    }

    public void onServiceDisconnected(ComponentName className)
    {
      // After a disconnect, isConnected returns false and every wrapper returns its default until
      // a new bind connects.
      RTApiClient.this.mApi = null;
      RTApiClient.this.bStarting = Boolean.valueOf(false);
    }
  };

  private RTApiClient()
  {
  }

  public static RTApiClient getInst()
  {
    return ms_inst;
  }

  public boolean allowForceStop(String pkgName)
  {
    // With no control set, the call is allowed. Otherwise both checks must pass: for example,
    // allowForceStop returning true while allowKill returns false gives false.
    return (this.mControl == null) || ((this.mControl.allowForceStop(pkgName)) && (this.mControl.allowKill()));
  }

  public void clearCache(long fileSize, ICacheClearCallback iClearCallback)
  {
    // When not connected, the call returns without contacting the service, so the caller's
    // callback is never invoked.
    if (!isConnected())
      return;
    try
    {
      this.mApi.freeStorageAndNotify(fileSize, iClearCallback);
    }
    catch (RemoteException localRemoteException)
    {
      localRemoteException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  public void killProcess(int pPid)
  {
    // When the control denies the kill, the call returns silently, and the caller gets no sign
    // that nothing was done.
    if ((!isConnected()) || ((this.mControl != null) && (!this.mControl.allowKill())))
      return;
    try
    {
      this.mApi.killProcess(pPid);
      return;
    }
    catch (RemoteException localRemoteException)
    {
      localRemoteException.printStackTrace();
      return;
    }
    catch (SecurityException localSecurityException)
    {
      localSecurityException.printStackTrace();
    }
  }

  public void EnableComponent(ComponentName cn, boolean bEnable)
  {
    // Component changes are gated by the same allowKill check as killProcess.
    if ((!isConnected()) || ((this.mControl != null) && (!this.mControl.allowKill())))
      return;
    try
    {
      this.mApi.EnableComponent(cn, bEnable);
      return;
    }
    catch (RemoteException localRemoteException)
    {
      localRemoteException.printStackTrace();
      return;
    }
    catch (SecurityException localSecurityException)
    {
      localSecurityException.printStackTrace();
    }
  }

  public boolean forceStopPackage(String strPkg)
  {
    boolean bRet = false;
    // A false result covers no connection, a policy veto, a remote failure and a refusal by the
    // service alike.
    if ((!isConnected()) || (!allowForceStop(strPkg)))
      return bRet;
    try
    {
      bRet = this.mApi.forceStopPackage(strPkg);
    }
    catch (RemoteException localRemoteException)
    {
      localRemoteException.printStackTrace();
    }
    catch (SecurityException localSecurityException)
    {
      localSecurityException.printStackTrace();
    }
    return bRet;
  }

  public RTBatteryStats getBatterystats()
  {
    RTBatteryStats stats = null;
    if (!isConnected())
      return stats;
    try
    {
      stats = this.mApi.getBatteryStats();
    }
    catch (RemoteException localRemoteException)
    {
      localRemoteException.printStackTrace();
    }
    catch (Exception localException)
    {
      // other failures are ignored and yield null
    }
    return stats;
  }

  public List<RTRunningAppProcessInfo> getRunningAppProcesses()
  {
    List<RTRunningAppProcessInfo> list= null;
    if (!isConnected())
      return list;
    try
    {
      // This can still be null when connected, if the service returned a null list.
      list = this.mApi.getRunningAppProcesses();
    }
    catch (RemoteException localRemoteException)
    {
      localRemoteException.printStackTrace();
    }
    catch (SecurityException localSecurityException)
    {
      localSecurityException.printStackTrace();
    }
    return list;
  }

  public int getVersion()
  {
    // A result of 0 means either no connection or a failed call.
    int nVersion = 0;
    if (!isConnected())
      return nVersion;
    try
    {
      nVersion = this.mApi.getVersion();
    }
    catch (RemoteException localRemoteException)
    {
      localRemoteException.printStackTrace();
    }
    catch (SecurityException localSecurityException)
    {
      localSecurityException.printStackTrace();
    }
    return nVersion;
  }

  public boolean hasSystemPrivilege()
  {
    boolean bRet = false;
    if (!isConnected())
      return bRet;
    try
    {
      bRet = this.mApi.hasSystemPrivilege();
    }
    catch (RemoteException localRemoteException)
    {
      localRemoteException.printStackTrace();
    }
    catch (SecurityException localSecurityException)
    {
      localSecurityException.printStackTrace();
    }
    return bRet;
  }

  /**
   * Only a live proxy counts; a bind that is still pending does not.
   */
  public boolean isConnected()
  {
    boolean bret;
    if (this.mApi != null)
      bret = true;
    else
      bret = false;
    return bret;
  }

  public void startAsyn(RTApiControl pControl, Context pContext)
  {
    // The control is replaced on every call, even when already connected or starting.
    this.mControl = pControl;
    if ((isConnected()) || (this.bStarting.booleanValue()))
      return;
    this.bStarting = Boolean.valueOf(true);
    Intent localIntent = new Intent("com.alterel.api.RT_ACCESS");
    boolean bret;
    // The flag 1 is BIND_AUTO_CREATE. If this bind is refused, the same connection is tried
    // against a second package.
    localIntent.setComponent(new ComponentName("com.cmcm.skey", "com.cmcm.rtstub.RTApiService"));
    if (!pContext.bindService(localIntent, this.mSecondaryConnection, 1))
    {
      bStarting = Boolean.valueOf(true);
      // fall back to the standalone stub package
      localIntent = new Intent("com.alterel.api.RT_ACCESS");
      localIntent.setComponent(new ComponentName("com.cmcm.rtstub",  "com.cmcm.rtstub.RTApiService"));
      bret = pContext.bindService(localIntent, this.mSecondaryConnection, 1);
      // Clearing the flag after both binds are refused lets a later startAsyn try again.
      if (!bret)
        bStarting = Boolean.valueOf(false);
    }
  }

  public void stop(Context context )
  {
    // Unbinds when connected or while a bind is still pending.
    if ((isConnected()) || (this.bStarting.booleanValue()))
    {
      // unbindService does not trigger onServiceDisconnected, so mApi and the start flag are
      // cleared by hand right after it.
      context.unbindService(this.mSecondaryConnection);
      this.mApi = null;
      this.bStarting = Boolean.valueOf(false);
    }
  }

  public static abstract interface RTApiControl
  {
    /**
     * Receives the package name passed to forceStopPackage.
     */
    public abstract boolean allowForceStop(String pkgName);

    /**
     * Consulted by killProcess, EnableComponent and allowForceStop.
     */
    public abstract boolean allowKill();
  }
}
