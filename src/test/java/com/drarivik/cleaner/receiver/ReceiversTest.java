/*
 * Checks three receivers of the cleaner app. A package removal drops the app's CPU ignore record
 * unless the intent marks it as a replace; that intent is resolved against the manifest and handed
 * to the matching receiver by hand. An unlock sets the screen state, marks the screen unlocked,
 * toasts the RAM freed while the screen was off, resets that figure and starts a service with
 * check_type 11. Starting the permanent service registers the phone listener, so a ringing call
 * shows as busy.
 */
package com.drarivik.cleaner.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.cache.CpuOptionHistoryCache;
import com.alterel.func.process.CpuOptHistoryModel;
import com.alterel.service.PermanentService;
import com.alterel.ui.process.ProcessManagerActivityTest;
import com.alterel.watcher.AbnormalCpuApp;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.RuntimeCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	@Test
	public void removingAPackageDropsItsIgnoreRecordButAnUpdateKeepsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String pkg = "com.example.gone";
		CpuOptHistoryModel opt = new CpuOptHistoryModel();
		AbnormalCpuApp cpuApp = new AbnormalCpuApp();
		cpuApp.pkgName = pkg;
		opt.setAbnormalCpuApp(cpuApp);
		CpuOptionHistoryCache cache = CpuOptionHistoryCache.getInstance();
		assertTrue(cache.insertCpuOpt(opt));
		// Both the history row and the ignore record for the package are in place before any
		// removal is delivered.
		assertTrue(cache.insertOrUpdateIngoreInfo(pkg, CpuOptionHistoryCache.INGORE_USER));

		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg));
		// A copy carries the replacing extra, so the plain removed intent below stays without it.
		deliver(app, new Intent(removed).putExtra(Intent.EXTRA_REPLACING, true));
		assertTrue(cache.getAllIngoreList().containsKey(pkg));

		deliver(app, removed);
		assertFalse(cache.getAllIngoreList().containsKey(pkg));
	}

	/** Robolectric's sendBroadcast skips manifest filters with a data scheme: hand it on as the system does. */
	private static void deliver(Application app, Intent intent) throws Exception {
		List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		// The test expects exactly one manifest receiver to match the intent.
		assertEquals(1, found.size());
		((BroadcastReceiver) Class.forName(found.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
		// Work the receiver posted to the background thread runs here, before the caller checks
		// the cache.
		shadowOf(BackgroundThread.get().getLooper()).idle();
	}

	@Test
	public void unlockMarksTheScreenUnlockedAndToastsTheRamFreedWhileOff() throws Exception {
		RuntimeCheck.SetServiceProcess();
		Application app = RuntimeEnvironment.getApplication();
		ServiceConfigManager cfg = ServiceConfigManager.getInstanse(app);
		cfg.setScreenUnlock(false);
		// The toast must show this figure of RAM freed while the screen was off.
		cfg.setFreeRAMScreenOFF(50);

		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// Delivering the broadcast on the main looper sets the screen state right away.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ScreenState.STATE_PRESENT, ScreenState.getInst().getState());
		// the unlock work runs on its own thread and posts the toast a second later
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertTrue(ShadowToast.getTextOfLatestToast().contains("50"));
		assertTrue(cfg.isScreenUnlock());
		// Once the toast has appeared, the stored figure has been reset to zero.
		assertEquals(0, cfg.getFreeRAMScreenOFF());
		boolean monitorStart = false;
		// Drains every started service intent, looking for one with check_type 11.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			monitorStart |= i.getIntExtra("check_type", 0) == 11;
		}
		assertTrue(monitorStart);
	}

	@Test
	public void theServiceListensForCallsOnceStarted() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// a former test's service left it listening on that test's application
		CMPhoneStateListenerHolder.getInst().doUnRegister();
		// Builds the service with check type 1, then creates it and delivers one start command
		// with flags 0 and start id 1.
		Robolectric.buildService(PermanentService.class, new Intent().putExtra(PermanentService.CHECKTYPE, 1))
				.create().startCommand(0, 1);
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		// The ringing state is seen through the listener that the start command registered.
		assertTrue(CMPhoneStateListenerHolder.getInst().isPhoneCommunicationBusy());
		// the call and the services the start set up stay with this test
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		ProcessManagerActivityTest.resetSingletons();
	}
}
