/*
 * Gets services from the ServiceManager registry by their keys and checks which classes they are.
 * It then calls two of them. The process manager must report current scenes. The notify manager
 * must refuse a notification while this app's own package is in the foreground, and allow it once
 * another package is.
 */
package com.alterel.synipc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alterel.autostarts.core.AutostartService;
import com.alterel.cloudconfig.cube.base.CloudConfigGetterImpl;
import com.alterel.notification.normal.NotificationSetting;
import com.alterel.notification.normal.NotifyManager;
import com.alterel.watcher.ProcessCPUWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {

	/** One process hosts the config provider here, so it is the service process and gets the real services. */
	@Test
	public void registryHandsOutTheServicesAndCallsReachThem() throws Exception {
		ServiceManager sm = ServiceManager.getInstance();
		assertTrue(sm.getService(ServiceManager.PROCESS_CPU_MANAGER) instanceof ProcessCPUWatcher);
		assertTrue(sm.getService(ServiceManager.AUTO_START_SERVICE) instanceof AutostartService);
		assertTrue(sm.getService(ServiceManager.CLOUD_CONFIGGETTER) instanceof CloudConfigGetterImpl);
		// Only checks that the process manager answers with a non-null result.
		assertNotNull(((IProcessManager) sm.getService(ServiceManager.PROCESS_MANAGER)).getCurrentScenes());
		INotifyManager nm = (INotifyManager) sm.getService(ServiceManager.NOTIFICATION_SERVICE);
		assertTrue(nm instanceof NotifyManager);
		NotificationSetting setting = new NotificationSetting();
		setting.mNotifyId = 4;
		// Marks this app as the foreground package, which is the case where checkNotifyCanShow is
		// expected to say no.
		nm.updateForground(RuntimeEnvironment.getApplication().getPackageName());
		assertFalse(nm.checkNotifyCanShow(setting));
		nm.updateForground("com.other");
		assertTrue(nm.checkNotifyCanShow(setting));
	}
}
