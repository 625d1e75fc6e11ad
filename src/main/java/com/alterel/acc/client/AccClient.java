/*
 * Client side of a bound-service link to AccService. connectToAccServer binds through the
 * application context and stores the IAccService proxy once the system delivers it; the other
 * calls reach the service only while that proxy is non-null. Every method shares four fields: the
 * context, the proxy, the ServiceConnection and a flag that records whether a death link was set.
 * Callers bind, wait for onServiceConnected(true), may register an AccOptCallbackImpl, then call
 * opt or cancel, and end with unBindService, which resets all four fields so a fresh bind can
 * start.
 */
package com.alterel.acc.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.alterel.acc.service.AccService;
import com.alterel.acc.service.IAccService;
import com.ixvatra.security.MoSecurityApplication;

import java.util.List;

public final class AccClient implements IAccClient {

		
	@Override
	public boolean isConnectToAccServer() {
		return mAccService != null;
	}
		
	
	/**
	 * Returns false without binding again while mServiceConn is set, even if already connected.
	 * The proxy arrives later through the ServiceConnection, so true only means the bind request
	 * was accepted.
	 */
	@Override
	public boolean connectToAccServer(Context applicationContext, final IAccConnectServerCallBack callBack)
	{
		// 始终使用应用程序的Context，忽略传入的参数
		mApplicationContext = MoSecurityApplication.getInstance();
		boolean bBind = false;
		if (mServiceConn != null) {
			return bBind;
		}
		
		mServiceConn = new ServiceConnection() {
	
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				if (service != null) {
					mAccService = IAccService.Stub.asInterface(service);
					if (callBack != null && mAccService != null) {
						callBack.onServiceConnected(true);
                        // The death link is made only when a callback was passed, so mIsLinkDeath
                        // stays false otherwise and unBindService skips the unlink.
                        if (mAccDeathRecipient != null) {
                            mAccDeathRecipient.setCallBack(callBack);
                            try {
                                service.linkToDeath(mAccDeathRecipient, 0);
                                mIsLinkDeath = true;
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
					}
				}
			}
	
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only the proxy is dropped: mServiceConn stays set, so isConnectToAccServer turns
				// false while connectToAccServer still refuses to bind until unBindService runs.
				mAccService = null;
				if (callBack != null) {
					callBack.onServiceConnected(false);
				}
			}
		};
		
		final Intent serviceIntent = new Intent(mApplicationContext, AccService.class);
		bBind = mApplicationContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		// 绑定失败时释放连接，以便可以再次连接；成功时保留以便解除绑定
		if (!bBind) {
			mServiceConn = null;
		}
		return bBind;
	}
	
	
	@Override
	public void unBindService() {
		if (mAccService != null) {
			try {
				mAccService.setAccCallback(null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			IBinder ib = mAccService.asBinder();
            // Unlinking a recipient that was never linked throws NoSuchElementException, hence the
            // flag check.
            if (ib != null && mAccDeathRecipient != null && mIsLinkDeath == true) {
                ib.unlinkToDeath(mAccDeathRecipient, 0);
            }
		}
		// A bind that is still pending or was lost is unbound too, or it would stay bound.
		if (mServiceConn != null && mApplicationContext != null) {
			mApplicationContext.unbindService(mServiceConn);
		}
		
		mServiceConn = null;
		mAccService = null;
		mApplicationContext = null;
        mIsLinkDeath = false;
	}
	

	/**
	 * Any exception, not only RemoteException, is treated as a dead service: the client unbinds
	 * and reports false, so later calls see it as disconnected.
	 */
	@Override
	public boolean isAccAuthorized() {
		boolean bAuth = false;
		if (!isConnectToAccServer())
			return bAuth;
		try {
			bAuth = mAccService.isAccAuthorized();
		} catch (Exception e) {
			e.printStackTrace();
            unBindService();
		    return false;
		}
		
		return bAuth;
	}
	
	public void setAccCallBack(AccOptCallbackImpl callBack) {
		if (mAccService != null) {
			try {
				mAccService.setAccCallback(callBack);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Checks run in order. A null or empty list, or no connection, gives -1, and a missing
	 * authorization gives -2; otherwise the service's result is returned. A failing
	 * isAccAuthorized unbinds and so yields -2, while a RemoteException here gives -1 and keeps
	 * the binding.
	 */
	@Override
	public int opt(int optCode, List<String> listPkg) {
		
		int iRet = ACCRETUNVALUE_SERVERINVALID;
		if ((listPkg == null || listPkg.isEmpty()) || !isConnectToAccServer()) {
			return iRet;
		}
		
		if (!isAccAuthorized()) {
			iRet = ACCRETUNVALUE_ACCESSIBILITYINVALID;
			return iRet;
		}
		try {
			iRet = mAccService.opt(optCode, listPkg);
		} catch (RemoteException e) {
			e.printStackTrace();
			iRet = ACCRETUNVALUE_SERVERINVALID;
		}
		return iRet;
	}


	@Override
	public int cancel() {
		int iRet = ACCRETUNVALUE_SERVERINVALID;
		if (!isConnectToAccServer())
			return iRet;
		if (!isAccAuthorized()) {
			iRet = ACCRETUNVALUE_ACCESSIBILITYINVALID;
			return iRet;
		}

		try {
			iRet = mAccService.cancel();
		} catch (Exception e) {
			iRet = ACCRETUNVALUE_SERVERINVALID;
			e.printStackTrace();
            unBindService();
		}
		return iRet;
	}
	
	
	@Override
	public void setReturnActivity(String actName) {
		if (mAccService != null) {
			try {
				mAccService.setReturnActivity(actName);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	private Context mApplicationContext = null;
	private IAccService mAccService = null;
	private ServiceConnection mServiceConn = null;
    private boolean mIsLinkDeath = false;
    private AccDeathRecipient mAccDeathRecipient = new AccDeathRecipient();
    
    private class AccDeathRecipient implements IBinder.DeathRecipient {

        private IAccConnectServerCallBack mCallback = null;
        
        public void setCallBack(IAccConnectServerCallBack cb) {
            mCallback = cb;
        }
        
        @Override
        public void binderDied() {
            if (mCallback != null) {
                mCallback.onServiceDeath();
            }
        }
    }
}
