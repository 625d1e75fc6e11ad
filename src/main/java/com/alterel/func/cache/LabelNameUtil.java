/*
 * Keeps an in-memory map from package name to its display label. In the service process it is
 * backed by a database cache, and in other processes it is copied from the service over IPC. init
 * starts a background thread once. In the service process that thread checks the locale, loads
 * stored rows and then scans every installed package. Lookups through getLabelNameOut fill and
 * refresh the map as they go. Package add and remove events rebuild single entries. Every map
 * access holds the lock on TAG.
 */
package com.alterel.func.cache;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.RemoteException;

import android.util.ArrayMap;

import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.common.Commons;
import com.alterel.dao.DaoFactory;
import com.alterel.dao.LabelNameDao;
import com.alterel.synipc.SyncIpcCtrl;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.RuntimeCheck;
import com.ixvatra.security.monitor.MonitorManager;

import java.util.ArrayList;
import java.util.List;

public class LabelNameUtil implements MonitorManager.IMonitor{
	private static final String TAG = "LabelNameUtil";
	/**
	 * Page size used when a non-service process pulls labels from the service.
	 */
	private static final int IPC_QUERY_MAX_COUNT = 30;
	private static LabelNameUtil instanceLabelNameUtil = new LabelNameUtil();
	private final String PREFER_NAME_OF_LANGUAGE = "language_type_of_preference"; // 首选项的名称
	private final String LANG_TYPE = "language_type"; // 记录语言类别的key
	private String mLangType;
	/**
	 * Keyed by package name; read and written only while holding the TAG lock.
	 */
	private ArrayMap<String, LabelNameModel> mLabelMap = new ArrayMap<String, LabelNameModel>();
	Context mctxContext ;
	PackageManager mPm ;
	/**
	 * Snapshot of the map values taken by getALLPackageLableNameCount, then paged by
	 * getALLPackageLableName.
	 */
	private List<LabelNameModel> mListLableNameModel;
	//线程加载标记
	private int UN_INIT = 1;
	private int INIT_ING = 2;
	private int INIT_DATABASE_FINISHED = 3;
	private int INIT_END = 3;
	private int nInitializedStatus;
	private LabelNameUtil()
	{
		mctxContext = MoSecurityApplication.getInstance().getApplicationContext();
		mPm = MoSecurityApplication.getInstance().getApplicationContext().getPackageManager();
		mListLableNameModel = null;
		nInitializedStatus = UN_INIT;
	}
	 /**
	  * The status check makes repeated calls do nothing. The package monitors are registered
	  * before the loader thread starts, so installs during loading still reach updatePkg.
	  */
	 public synchronized void init()
	 {
		if ( nInitializedStatus != UN_INIT ) {
		    return ;
        }
		MonitorManager.getInstance().addMonitor(MonitorManager.TYPE_PACKAGE_ADD, this, 1342177279);
		MonitorManager.getInstance().addMonitor(MonitorManager.TYPE_PACKAGE_REMOVE, this, 1342177279);
		nInitializedStatus = INIT_ING;      
		initThread mThread =  new initThread();
		mThread.start();
	 }
	 public static LabelNameUtil getInstance()
	 {
		 return instanceLabelNameUtil;
	 }
	 /**
	  * The empty default for an unset key never equals a real language name. So on first run, and
	  * after any language change, the stored labels and the map are wiped and the new language
	  * name is saved.
	  */
	 private void checkLocale() {
			Context ctxContext = MoSecurityApplication.getInstance().getApplicationContext();
			Configuration config = ctxContext.getResources().getConfiguration();
			String strName = config.locale.getDisplayLanguage();
			SharedPreferences locale_info1 = ctxContext.getSharedPreferences(PREFER_NAME_OF_LANGUAGE,
					Activity.MODE_PRIVATE);
			try {
			    mLangType = locale_info1.getString(LANG_TYPE, "");
            } catch (Exception e) {
            }
			if (mLangType == null || strName == null || !mLangType.equals(strName)) {
				if (locale_info1 != null) {
					LabelNameDao dao = DaoFactory.getLabelNameDao(mctxContext);
					dao.deleteLabelInfo();
					synchronized (TAG) {
						mLabelMap.clear();
					}
					Editor editor = locale_info1.edit();
					editor.putString(LANG_TYPE, strName);
					editor.commit();
				}
			}
	 }
	 /**
	  * Handles both install and removal. After a removal getPackageInfo fails, the model is null,
	  * and the entry simply stays deleted. On SDK 9 and up the database row is replaced as well.
	  */
	 @SuppressLint("NewApi")
	private void updatePkg(String sPkgName)
	 {
		if ( Build.VERSION.SDK_INT >= 9 )
		{
			LabelNameDao dao = DaoFactory.getLabelNameDao(mctxContext);
			LabelNameModel model ;
			synchronized (TAG) {
				dao.deleteLabelInfo(sPkgName);
				mLabelMap.remove(sPkgName);
			}
			model = getLableNameModelByNativeInterface(sPkgName, null);  
			if ( model != null )
			{
				addLabelName(sPkgName, model);
				dao.addProcess(model); 
			}
			
		}
		else
		{
			LabelNameModel model ;
			synchronized (TAG) {
				mLabelMap.remove(sPkgName);
			}
			model = getLableNameModelByNativeInterface(sPkgName, null);  
			if ( model != null )
			{
				addLabelName(sPkgName, model);
			}
		}
	 }
	 /**
	  * Each package goes through getLabelNameOut, which caches and persists any label not already
	  * loaded and refreshes any that is stale.
	  */
	 private void initLabel() 
	 {
		if ( mPm != null ) {
			List<PackageInfo> list_pkg = PackageManagerWrapper.getInstance().getPkgInfoList();
			if (list_pkg != null) {
				for (int j =0; j< list_pkg.size() ; j++){
					PackageInfo pkg_item = list_pkg.get(j);
					getLabelNameOut(pkg_item.packageName, pkg_item);
				}
			}
	    }
	 }
	 /**
	  * When info is null it is fetched from the package manager, and an unknown package yields
	  * null. A missing or unloadable label falls back to the package name, so a returned model
	  * always has a non-null label.
	  */
	 @SuppressLint("NewApi")
	private LabelNameModel getLableNameModelByNativeInterface(String strPkgName, PackageInfo info)
	 {
		 LabelNameModel model = null;
		 if ( info == null )
		 {
			 try {
				info =  mPm.getPackageInfo(strPkgName, 0);
			 } catch (PackageManager.NameNotFoundException e) {
			 }
		 }
		 if ( info != null )
		 {
			 ApplicationInfo appInfo = info.applicationInfo;
			 model = new LabelNameModel();
			 try {
			 if(appInfo != null){
				 if(appInfo.loadLabel(mPm) != null){
				     model.msLabelName = appInfo.loadLabel(
                      mPm).toString();
				 }
			 }
			 } catch (Resources.NotFoundException e) {
			     model.msLabelName = null;
			 }
			 if ( model.msLabelName == null )
			 {
				 model.msLabelName = strPkgName;
			 }
			 model.msPkgName = strPkgName;
			 if ( Build.VERSION.SDK_INT >= 9 )
			 {
				 model.mLastUpdateTime = info.lastUpdateTime;
			 }
			 else
			 {
				 model.mLastUpdateTime = 0L;
			 }
		 }
		 return model ;
	 }
	 //获取在主进程的包名
	 public String getLabelNameOutInService(String sPkgName, PackageInfo info)
	 {
			if(nInitializedStatus != INIT_END && nInitializedStatus != INIT_DATABASE_FINISHED ) {
				LabelNameModel model = getLableNameModelByNativeInterface(sPkgName, info);
				if ( model != null ) {
					sPkgName = model.msLabelName;
				}
			}
			else {
				LabelNameModel model = getLabelName(sPkgName);
				if ( model == null ) {
					model = getLableNameModelByNativeInterface(sPkgName, info);
					if ( model != null ) {
						addLabelName(sPkgName, model);
						if ( Build.VERSION.SDK_INT >= 9 ) {
							LabelNameDao dao = DaoFactory.getLabelNameDao(mctxContext);
							dao.addProcess(model);
						}
					}
					if ( model != null ) {
						sPkgName = model.msLabelName;
					}
				} 
				else {
					if ( Build.VERSION.SDK_INT >= 9 ) {
						if ( info != null && model.mLastUpdateTime < Commons.getLastUpdateTime(info))
						{
							LabelNameModel newModel = getLableNameModelByNativeInterface(sPkgName, info);
							if ( newModel != null ) {
								LabelNameDao dao = DaoFactory.getLabelNameDao(mctxContext);
								dao.deleteLabelInfo(model.mId);
								dao.addProcess(newModel);
								addLabelName(sPkgName, newModel);
								model = newModel;
							}
						}
					}
					else {
					
					}
					sPkgName = model.msLabelName;
				}
			}
			return sPkgName;
	 }
	 //获取在单独进程的包名
	 public String getLabelNameOutNotInService(String sPkgName, PackageInfo info)
	 {
			if(nInitializedStatus != INIT_END && nInitializedStatus != INIT_DATABASE_FINISHED )
			{
				LabelNameModel model = getLableNameModelByNativeInterface(sPkgName, info);
				if ( model != null )
				{
					sPkgName = model.msLabelName;
				}
			}
			else
			{
				LabelNameModel model = getLabelName(sPkgName);
				if ( model == null )
				{
					model = getLableNameModelByNativeInterface(sPkgName, info);
					if ( model != null )
					{
						addLabelName(sPkgName, model);
					}
					if ( model != null )
					{
						sPkgName = model.msLabelName;
					}
				} 
				else 
				{
					if ( Build.VERSION.SDK_INT >= 9 )
					{
						if ( info != null && model.mLastUpdateTime < Commons.getLastUpdateTime(info))
						{
							LabelNameModel newModel = getLableNameModelByNativeInterface(sPkgName, info);
							if ( newModel != null )
							{
								addLabelName(sPkgName, newModel);
								model = newModel;
							}
						}
					}
					else 
					{
						
					}
					sPkgName = model.msLabelName;
				}
			}
			return sPkgName;
	 }
	 //获取包名,分主进程、非主进程两种方式获取
	 public String getLabelNameOut(String sPkgName, PackageInfo info)
	 {
		// Only the service process reads and writes the database; other processes keep labels in
		// memory.
		if(RuntimeCheck.IsServiceProcess())
		{
			return getLabelNameOutInService( sPkgName,  info);
		}
		else
		{
			return getLabelNameOutNotInService( sPkgName,  info);
		}
	 }
	 private LabelNameModel getLabelName(String pkgName)
	 {
		 LabelNameModel model;
		 synchronized (TAG) {
			model = mLabelMap.get(pkgName);
		 }
		 return model ;
	 }
	 private void addLabelName(String sPkgName, LabelNameModel model)
	 {
		synchronized (TAG) {
			mLabelMap.put(sPkgName, model);
		}
	 }
	 /**
	  * Runs only when the cloud switch is on, which is the default. Rows with a negative id or a
	  * null name are skipped. If the switch is off, the status stays INIT_ING until the thread
	  * sets INIT_END.
	  */
	 private void readFromFile()
	 {
			if(CloudCfgDataWrapper.getCloudCfgBooleanValue("switch", "label_name_cache_switch", true)){
		 if ( Build.VERSION.SDK_INT >= 9 ) {
			LabelNameDao dao = DaoFactory.getLabelNameDao(mctxContext);
			List<LabelNameModel> list = dao.findAllData();
			synchronized (TAG) {
				if ( list != null && list.size() > 0 ) {
					for (LabelNameModel model: list) {
						if ( model.mId >= 0 && model.msLabelName != null && model.msPkgName != null )
							mLabelMap.put(model.msPkgName, model);
					}
				}
			}
		 }
		 nInitializedStatus = INIT_DATABASE_FINISHED; 
			}
	 }
	 /**
	  * Retakes the snapshot, so a client should call this before paging with
	  * getALLPackageLableName.
	  */
	 public int getALLPackageLableNameCount()
	 {
		 synchronized (TAG) {
			mListLableNameModel = new ArrayList<LabelNameModel>(mLabelMap.values());
			return mListLableNameModel.size();
		}
	 }
	 /**
	  * Returns null when the requested range runs past the snapshot. For example, with 65 entries,
	  * begin 60 and limit 10 gives null. The result is a subList view of the shared snapshot.
	  */
	 public List<LabelNameModel> getALLPackageLableName( int nBeginIndex,  int nLimitCount )
	 {
		 synchronized (TAG) {
			 if ( mListLableNameModel == null )
			    mListLableNameModel = new ArrayList<LabelNameModel>(mLabelMap.values());
			 if ( (nBeginIndex + nLimitCount) > mListLableNameModel.size() )
			    return null ;
			 return mListLableNameModel.subList(nBeginIndex, nBeginIndex + nLimitCount);
		}
	 }
	 /**
	  * The service process builds the map itself. Other processes fetch it page by page through
	  * the IPC client.
	  */
	 private class initThread extends Thread {
		 @Override
		 public void run() {
			 if(RuntimeCheck.IsServiceProcess()) {
				 checkLocale();
				 readFromFile();
				 initLabel();
				 nInitializedStatus = INIT_END ;
			 }
			 else
			 {
				try {
					int nLableCount = SyncIpcCtrl.getIns().getIPCClient().getALLPackageLableNameCount();
					// With 65 labels, this loop fetches two full pages covering indexes 0 to 29
					// and 30 to 59. The remainder of 5 is then fetched from index 60.
					int nloopCount =  nLableCount/IPC_QUERY_MAX_COUNT;
					for ( int i = 0; i < nloopCount ; i ++ )
					{
						List<LabelNameModel> listModel = SyncIpcCtrl.getIns().getIPCClient().getALLPackageLableName(i*IPC_QUERY_MAX_COUNT, IPC_QUERY_MAX_COUNT);
						if ( listModel == null )
						{
							// A null page ends the thread without setting INIT_END. Lookups then
							// keep going straight to the package manager.
							return ;
						}
						for ( LabelNameModel model : listModel)
						{
							addLabelName(model.msPkgName, model);
						}
					}
					int nRemain = nLableCount%IPC_QUERY_MAX_COUNT ;
					if ( nRemain != 0)
					{
						List<LabelNameModel> listModel = SyncIpcCtrl.getIns().getIPCClient().getALLPackageLableName(nloopCount*IPC_QUERY_MAX_COUNT, nRemain);
						if ( listModel == null )
						{
							return ;
						}
						for ( LabelNameModel model : listModel)
						{
							addLabelName(model.msPkgName, model);
						}
					}
				} catch (RemoteException e) {
					// After a remote failure, the pages fetched so far stay in the map and the
					// status still becomes INIT_END.
					e.printStackTrace();
				}
				nInitializedStatus = INIT_END;
			 }
		 }
	 }
	@Override
	public int monitorNotify(int nNotifyEvent, Object arg1, Object arg2) {
		// The intent data is a package URI, and its scheme-specific part is the bare package name.
		if ( nNotifyEvent == MonitorManager.TYPE_PACKAGE_ADD )
		{
			Intent intent = (Intent) arg2;
			String packageName = intent.getData().getSchemeSpecificPart();
			updatePkg(packageName);
		}
		else if ( nNotifyEvent == MonitorManager.TYPE_PACKAGE_REMOVE ) 
		{
			Intent intent = (Intent) arg2;
			String packageName = intent.getData().getSchemeSpecificPart();
			updatePkg(packageName);
		}
		// Both handled events and any other event return 0.
		return 0;
	}
}
