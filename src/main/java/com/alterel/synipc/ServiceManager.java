/*
 * Keeps one registry per process of the app's IPC services, keyed by interface class name. On the
 * first getInstance call, the constructor asks RuntimeCheck.IsServiceProcess whether this process
 * hosts the services. If it does, it creates the five real implementations and records each for
 * both lookup and startup. Otherwise it registers Proxy objects that all share one
 * SocketBinderClient. Callers fetch entries with getService and cast them to the interface; in the
 * hosting process, initServices is what initializes and starts each one.
 */
package com.alterel.synipc;

import android.os.IInterface;

import android.util.ArrayMap;

import com.alterel.autostarts.core.AutostartService;
import com.alterel.boost.boostengine.ProcessManagerService;
import com.alterel.cloudconfig.cube.base.CloudConfigGetterImpl;
import com.alterel.notification.normal.NotifyManager;
import com.alterel.watcher.ProcessCPUWatcher;
import com.drarivik.duba.socketbinder.BindSocketName;
import com.drarivik.duba.socketbinder.SocketBinderClient;
import com.ixvatra.security.RuntimeCheck;

public class ServiceManager {

	public static final String PROCESS_CPU_MANAGER = IProcessCpuManager.class.getName();
	public static final String AUTO_START_SERVICE = IAutostartService.class.getName();
	public static final String NOTIFICATION_SERVICE = INotifyManager.class.getName();
	public static final String PROCESS_MANAGER = IProcessManager.class.getName();
	public static final String CLOUD_CONFIGGETTER = ICloudConfigGetter.class.getName();
	/**
	 * volatile lets double-checked locking publish a fully constructed instance to threads that
	 * skip the lock.
	 */
	private static volatile ServiceManager sInstance = null;
	private ServiceManager() {
		createServices();
	}

	public static ServiceManager getInstance() {
		// The unlocked check is the fast path. The second check inside the lock stops two threads
		// that both saw null from building two registries.
		if(null == sInstance) {
			synchronized (ServiceManager.class) {
				if(null == sInstance) {
					sInstance = new ServiceManager();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Field initializers run before the constructor body even though they appear below it, so
	 * these maps and mSocketBinder already exist when createServices runs.
	 */
	private ArrayMap<String, IInterface> mServiceList = new ArrayMap<String, IInterface>();
	private ArrayMap<String, IServerService> mServerServiceList = new ArrayMap<String, IServerService>();


	/**
	 * Returns null for an unregistered name. The maps are filled only during construction, so this
	 * read takes no lock.
	 */
	public IInterface getService(String servicename) {
		return mServiceList.get(servicename);
	}

	public synchronized void initServices(){
		RuntimeCheck.CheckServiceProcess();
		// After one complete run, later calls return here; in a client process mServerServiceList
		// is empty, so the loop below does nothing.
		if(mServiceInit) {
			return;
		}

		for (IServerService service : mServerServiceList.values()) {
			// initialize runs before onStart for each service. If either throws, mServiceInit
			// stays false, and a later call starts again from the first service, including ones
			// already initialized.
			service.initialize();
			service.onStart();
		}

		mServiceInit = true;
	}

	/**
	 * Created in every process, including the hosting one, where createServices does not use it.
	 */
	private SocketBinderClient mSocketBinder = new SocketBinderClient(BindSocketName.SOCKETNAME);
	private void createServices() {
		if(RuntimeCheck.IsServiceProcess())
		{
			// The same object goes into both maps, so getService and initServices act on one
			// instance.
			ProcessCPUWatcher watcher = new ProcessCPUWatcher();
			mServiceList.put(PROCESS_CPU_MANAGER, watcher);
			mServerServiceList.put(PROCESS_CPU_MANAGER, watcher);
			
			AutostartService autostart = new AutostartService();
			mServiceList.put(AUTO_START_SERVICE, autostart);
			mServerServiceList.put(AUTO_START_SERVICE, autostart);
			
			NotifyManager notifyManager = new NotifyManager();
			mServiceList.put(NOTIFICATION_SERVICE, notifyManager);
			mServerServiceList.put(NOTIFICATION_SERVICE, notifyManager);

			ProcessManagerService processManagerService = new ProcessManagerService();
			mServiceList.put(PROCESS_MANAGER, processManagerService);
			mServerServiceList.put(PROCESS_MANAGER, processManagerService);

			CloudConfigGetterImpl service = new CloudConfigGetterImpl();
			mServiceList.put(CLOUD_CONFIGGETTER, service);
			mServerServiceList.put(CLOUD_CONFIGGETTER, service);

		}else {
			// Every proxy wraps the single mSocketBinder, so all remote calls from this process
			// share one client.
			IProcessCpuManager watcher = new IProcessCpuManager.Stub.Proxy(mSocketBinder);
			mServiceList.put(PROCESS_CPU_MANAGER, watcher);
			
			IAutostartService autostart = new IAutostartService.Stub.Proxy(mSocketBinder);
			mServiceList.put(AUTO_START_SERVICE, autostart);
			
			INotifyManager nManager = new INotifyManager.Stub.Proxy(mSocketBinder);
			mServiceList.put(NOTIFICATION_SERVICE, nManager);
			
			IProcessManager manager = new IProcessManager.Stub.Proxy(mSocketBinder);
			mServiceList.put(PROCESS_MANAGER, manager);

			ICloudConfigGetter cloudGetter = new ICloudConfigGetter.Stub.Proxy(mSocketBinder);
			mServiceList.put(CLOUD_CONFIGGETTER, cloudGetter);
		}
	}

	/**
	 * Set only by initServices once every service has been initialized and started.
	 */
	private boolean mServiceInit = false;
}
