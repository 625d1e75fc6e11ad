/*
 * Serves notification requests arriving over the INotifyManager binder interface by handing nearly
 * all of them to one NotificationManangerImpl created with the service. Locker windows get an icon
 * bitmap resolved here before delegation, and the low battery permanent notification calls go to
 * the LowBatteryModePermanentNotification singleton instead. The IServerService lifecycle
 * callbacks hold no work, so the object is ready as soon as it is constructed.
 */
package com.alterel.notification.normal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alterel.boost.lowbatterymode.LowBatteryModePermanentNotification;
import com.alterel.func.cache.BitmapLoader;
import com.alterel.synipc.INotifyManager;
import com.alterel.synipc.IServerService;
import com.ixvatra.security.MoSecurityApplication;

/**
 * Binder calls can arrive on binder threads, so any thread-safety comes from
 * NotificationManangerImpl and the singletons it calls, not from this class.
 */
public class NotifyManager extends INotifyManager.Stub implements IServerService{

    /**
     * Created in the constructor and never replaced, so every remote call shares the same
     * implementation state.
     */
    private NotificationManangerImpl mNotifyImpl;
    public NotifyManager() {
        mNotifyImpl = new NotificationManangerImpl();
    }
    
    /**
     * initialize, uninitialize, onStart, onStop and onIdle are empty because all setup happens in
     * the constructor.
     */
    @Override
    public void initialize() {
    }

    @Override
    public void uninitialize() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onIdle() {
    }

    @Override
    public boolean isCmInstalled() throws RemoteException {
        return mNotifyImpl.isCMPkgInstalled();
    }

    @Override
    public void updateCMPkgFilterList(String pkgName, String action) throws RemoteException {
        mNotifyImpl.updateCMPkgFilterList(pkgName, action);
    }

    @Override
    public void updateForground(String pkgName) throws RemoteException {
        mNotifyImpl.updateCMPkgForground(pkgName);
    }

    @Override
    public void setIntentType(int intentType) throws RemoteException {
        mNotifyImpl.setIntentType(intentType);
    }

    @Override
    public void cancelAllNotification() throws RemoteException {
        mNotifyImpl.cancelAllNotification();
    }

    @Override
    public boolean checkNotifyCanShow(NotificationSetting setting) throws RemoteException {
        // Passes the whole NotificationSetting to checkNotifyID, which decides whether that
        // setting's notification may be shown.
        return mNotifyImpl.checkNotifyID(setting);
    }

    @Override
    public boolean isNotificationShowing(int id) throws RemoteException {
        return mNotifyImpl.isNotificationShowing(id);
    }
    /****************************************************************************************************
     ***************************************锁屏悬浮通知********************************************
     ****************************************************************************************************/
    @Override
    public boolean checkLockerWindowCanShow(int reasonID) throws RemoteException  {
        return mNotifyImpl.checkLockerCanShow(reasonID);
    }
    
    @Override
    public boolean checkHeaderWindowCanShow(int reasonID) throws RemoteException {
        return mNotifyImpl.checkHeaderCanShow(reasonID);
    }
    
    @Override
    public boolean closeLockerWindow(int id) throws RemoteException {
    	// The result of closeLockerWindowNotification is returned unchanged to the caller.
    	return mNotifyImpl.closeLockerWindowNotification(id);
    }
    
    @Override
    public boolean closeHeaderViewWindow(int id) throws RemoteException {
    	// closeHeaderView gives no result, so this method reports true whatever happened.
    	mNotifyImpl.closeHeaderView(id);
        return true;
    }
    
    @Override
    public void setHeaderViewDuration(long durationMs) throws RemoteException {
        // Sets how long the header view stays visible, in milliseconds; it applies to header views
        // shown after the call.
        mNotifyImpl.setHeaderShowDuration(durationMs);
    }
    
    @Override
    public boolean showHeaderViewWindow(int id, CharSequence title, CharSequence ticker,
            Intent intent) throws RemoteException {
        return mNotifyImpl.showHeaderView(id, title, ticker, intent);
    }
    
    @Override
    public boolean showLockerWindow(int id, CharSequence title, int iconSmallId,String pkgName,
            Intent intent) throws RemoteException {
        // The icon is chosen in order: a drawable resource from this application, then the icon of
        // the named package, otherwise null.
        Bitmap bitmap = null;
        // A resource id of 0 means no resource, so decoding is skipped.
        if (iconSmallId != 0) {
            bitmap = BitmapFactory.decodeResource(MoSecurityApplication.getInstance().getResources(), iconSmallId);
        }
        // Falls back to the package icon only when the resource gave no bitmap and a package name
        // was supplied, loading it synchronously on the calling binder thread.
        if (bitmap == null && !TextUtils.isEmpty(pkgName)) {
            bitmap = BitmapLoader.getInstance().loadIconSyncByPkgName(pkgName);
        }
        // The bitmap may still be null here when neither source produced an icon.
        return mNotifyImpl.showLockerWindowNotification(id, title, bitmap, intent);
    }

    /****************************************************************************************************
    ***************************************Designed for low battery mode********************************************
    ****************************************************************************************************/

	 @Override
	 public void showLowBatteryModePermanentNotification() throws RemoteException
	 {
		// All three low battery calls fetch the singleton with the application context, so no
		// activity or service context is held by it.
		LowBatteryModePermanentNotification.getInstance(MoSecurityApplication.getInstance().getApplicationContext()).showPermanentNotification();
	 }

	@Override
	public void cancelLowBatteryModePermanentNotification() throws RemoteException
	{
		LowBatteryModePermanentNotification.getInstance(MoSecurityApplication.getInstance().getApplicationContext()).cancelPermanentNotification();
	}

	@Override
	public void updateLowBatteryModePermanentNotification(int reasonId) throws RemoteException
	{
		LowBatteryModePermanentNotification.getInstance(MoSecurityApplication.getInstance().getApplicationContext()).updatePermanentNotification(reasonId);
	}

	@Override
	public void cancelNotification(int id) throws RemoteException {
		// Passes true to removeNotification for a cancel, whereas clickNotification passes false
		// for the same id, letting the implementation tell the two kinds of removal apart.
		mNotifyImpl.removeNotification(true, id);

	}

	@Override
	 public void clickNotification(int id) throws RemoteException {
		mNotifyImpl.removeNotification(false, id);
	}
}
