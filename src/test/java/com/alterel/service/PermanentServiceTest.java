/*
 * Starts PermanentService under Robolectric and checks three things in turn. It must register at
 * least two screen-off receivers. A screen-off broadcast must make the config manager record a
 * last screen-off time. Binding must return a BinderContainer whose ISyncIpcService entry is the
 * same binder as SyncIpcCtrl's IPC client, and that binder must answer calls.
 */
package com.alterel.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.sync.binder.BinderContainer;
import com.alterel.sync.binder.BinderObtainer;
import com.alterel.synipc.ISyncIpcService;
import com.alterel.synipc.SyncIpcCtrl;
import com.ixvatra.security.RuntimeCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PermanentServiceTest {

	@Test
	public void startRegistersReceiversAndBindingGivesTheContainer() throws Exception {
		// Runs before the service is created, so the service's creation already comes after this
		// call.
		RuntimeCheck.SetServiceProcess();
		Application app = RuntimeEnvironment.getApplication();
		// The start intent carries CHECKTYPE 1, and startCommand passes flags 0 and start id 1.
		ServiceController<PermanentService> c = Robolectric.buildService(PermanentService.class,
				new Intent().putExtra(PermanentService.CHECKTYPE, 1)).create().startCommand(0, 1);
		int screenOff = 0;
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF)) {
				screenOff++;
			}
		}
		// the service's screen observer and the app-open watcher's
		assertTrue(screenOff >= 2);
		// No screen-off clean left running into the next test.
		ServiceConfigManager.getInstanse(app).setBooleanValue("kill_process_screen_off", false);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// The broadcast only reaches its receivers when the main looper runs, so the time is
		// checked after idling it.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ServiceConfigManager.getInstanse(app).getLastScreenoffTime() > 0);

		IBinder binder = c.get().onBind(new Intent());
		assertTrue(binder instanceof BinderContainer);
		// GetBinder looks the binder up by the interface's class name, and the test expects the
		// very object that SyncIpcCtrl's client wraps.
		IBinder sync = BinderObtainer.Stub.asInterface(binder).GetBinder(ISyncIpcService.class.getName());
		assertSame(sync, SyncIpcCtrl.getIns().getIPCClient().asBinder());
		assertNotNull(ISyncIpcService.Stub.asInterface(sync).getProcMemoryInfo());
	}
}
