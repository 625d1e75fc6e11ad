/*
 * Robolectric tests of the app standby flow. setUp installs two fake packages, makes binding
 * AccService return the in-process implementation, and starts the accessibility kill service. The
 * first test sends accessibility events shaped like the Settings force-stop pages and checks the
 * clicks, the stored count and the toast. Others cover the accessibility guide dialog, the
 * shortcut shortly after a boost, unbinding before connect and the number view's font size.
 * tearDown drains the background thread so queued work ends before the next test.
 */
package com.alterel.acc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.alterel.acc.client.AccClient;
import com.alterel.acc.service.AccService;
import com.alterel.acc.service.AccServiceImpl;
import com.alterel.acc.service.AccessibilityKillService;
import com.alterel.boost.ui.widget.LiteNumView;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.sync.binder.BinderContainer;
import com.alterel.synipc.SyncIpcCtrl;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The shadow below applies to every AccessibilityNodeInfo in these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStandbyActivityTest.ShadowSettingsNode.class)
public class AppStandbyActivityTest {
	/**
	 * Two packages, so a full pass should report the count 2.
	 */
	private static final String[] PKGS = { "com.a", "com.b" };
	/**
	 * Class name of Settings' app details page, used as the event class.
	 */
	private static final String DETAILS_PAGE = "com.android.settings.applications.InstalledAppDetailsTop";
	private final Context mApp = MoSecurityApplication.getInstance();
	private AccessibilityKillService mService;

	/** The Settings window's view-id lookup, which Robolectric leaves to a live window: searched among the children. */
	@Implements(AccessibilityNodeInfo.class)
	public static class ShadowSettingsNode extends ShadowAccessibilityNodeInfo {
		/**
		 * Only direct children are searched, which is enough because window() adds the button
		 * straight under the root. With no match the list is empty, never null.
		 */
		@Implementation
		protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String viewId) {
			List<AccessibilityNodeInfo> found = new ArrayList<AccessibilityNodeInfo>();
			for (int i = 0; i < getChildCount(); i++) {
				if (viewId.equals(getChild(i).getViewIdResourceName())) {
					found.add(getChild(i));
				}
			}
			return found;
		}
	}

	/** A window holding one enabled button with the view id, or nothing for a null id. */
	private static AccessibilityNodeInfo window(String buttonId, AccessibilityNodeInfo button) {
		// With a null id the root has no child, like a details page after the app has stopped.
		AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
		root.setClassName("android.widget.FrameLayout");
		if (buttonId != null) {
			button.setClassName("android.widget.Button");
			button.setViewIdResourceName(buttonId);
			button.setEnabled(true);
			((ShadowAccessibilityNodeInfo) Shadow.extract(root)).addChild(button);
		}
		return root;
	}

	/**
	 * Counts the ACTION_CLICK entries the shadow recorded on the node. One press gives 1.
	 */
	private static int clicks(AccessibilityNodeInfo node) {
		return Collections.frequency(((ShadowAccessibilityNodeInfo) Shadow.extract(node)).getPerformedActions(),
				AccessibilityNodeInfo.ACTION_CLICK);
	}

	@Before
	public void setUp() {
		// Each package gets application info, so package-manager lookups for it succeed.
		for (String pkg : PKGS) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = pkg;
			shadowOf(mApp.getPackageManager()).installPackage(info);
		}
		// Binding to AccService in this process returns AccServiceImpl, so the client connects
		// without a second process.
		shadowOf(MoSecurityApplication.getInstance()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(mApp, AccService.class), new ComponentName(mApp, AccService.class), AccServiceImpl.getInstance());
		// The service process's binders, in this process: the standby reports read the app-open records through them.
		new BinderContainer();
		mService = Robolectric.setupService(AccessibilityKillService.class);
		// Called by reflection, since onServiceConnected is not public. This mimics the system
		// connecting the enabled service.
		ReflectionHelpers.callInstanceMethod(mService, "onServiceConnected");
		ServiceConfigManager.getInstanse(mApp).setIsCreateAppStandByShortcut(true);
	}

	@After
	public void tearDown() throws Exception {
		// BackgroundThread runs posted tasks in order, so once this task has run, all tasks queued
		// before it have run too. The assert fails if that takes over 10 s. attachLocal(null) then
		// drops the local IPC link.
		CountDownLatch reported = new CountDownLatch(1);
		BackgroundThread.post(reported::countDown);
		assertTrue(reported.await(10, TimeUnit.SECONDS));
		SyncIpcCtrl.getIns().attachLocal(null);
	}

	private void event(String className, AccessibilityNodeInfo source) {
		// A content-change event from com.android.settings, with its source node set through the
		// shadow, is handed straight to the service.
		AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
		e.setClassName(className);
		e.setPackageName("com.android.settings");
		((ShadowAccessibilityRecord) Shadow.extract(e)).setSourceNode(source);
		mService.onAccessibilityEvent(e);
	}

	private Intent nextDetailsPage() {
		// Takes started intents until it finds a details-page intent or the queue is empty.
		// Skipped intents are used up.
		for (Intent i; (i = shadowOf(MoSecurityApplication.getInstance()).getNextStartedActivity()) != null;) {
			if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void standbyForceStopsTheAppsOneByOneAndCountsThem() {
		// Starts standby as if from the CPU-abnormal page with both packages.
		Intent intent = new Intent(mApp, AppStandbyActivity.class)
				.putExtra("extras_from", AppStandbyActivity.FROM_CPU_ABNORMAL_PAGE).putExtra("extras_pkgs", PKGS);
		ActivityController<AppStandbyActivity> controller = Robolectric.buildActivity(AppStandbyActivity.class, intent).setup();
		for (String pkg : PKGS) {
			// Idling lets the activity start the current package's details page.
			shadowOf(Looper.getMainLooper()).idle();
			Intent details = nextDetailsPage();
			assertNotNull("details page of " + pkg, details);
			assertEquals("package:" + pkg, details.getDataString());
			AccessibilityNodeInfo stop = AccessibilityNodeInfo.obtain();
			AccessibilityNodeInfo ok = AccessibilityNodeInfo.obtain();
			// A force-stop goes through three events: the details page with its stop button, the
			// confirm dialog's button1, then the page without the button. Each button must be
			// clicked exactly once.
			event(DETAILS_PAGE, window("com.android.settings:id/force_stop_button", stop));
			event("android.app.AlertDialog", window("android:id/button1", ok));
			event(DETAILS_PAGE, window(null, null));
			assertEquals(1, clicks(stop));
			assertEquals(1, clicks(ok));
			// Moves the clock on 400 ms before the next package's page is expected.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		}
		// Gives the pass 2 s to finish after the last package. Then the stored count, the toast's
		// "2" and the activity finishing are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2, ServiceConfigManager.getInstanse(mApp).getLastAppStandByAppCount());
		Toast toast = ShadowToast.getLatestToast();
		assertEquals(mApp.getString(R.string.acc_tag_app_standby_success, "2"),
				((TextView) toast.getView().findViewById(R.id.content)).getText().toString());
		assertTrue(controller.get().isFinishing());
		controller.destroy();
	}

	@Test
	public void withoutAccessibilityTheGuideLeadsToTheSettingsAndComingBackUnchangedEndsThePass() {
		// Clearing the static instance makes the activity see accessibility as off, so it shows
		// the guide.
		ReflectionHelpers.setStaticField(AccessibilityKillService.class, "mSelfService", null);
		Intent intent = new Intent(mApp, AppStandbyActivity.class)
				.putExtra("extras_from", AppStandbyActivity.FROM_CPU_ABNORMAL_PAGE).putExtra("extras_pkgs", PKGS);
		ActivityController<AppStandbyActivity> controller = Robolectric.buildActivity(AppStandbyActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog guide = ShadowDialog.getLatestDialog();
		assertEquals(mApp.getString(R.string.acc_tag_app_standby_guide_title),
				((TextView) guide.findViewById(R.id.alert_title)).getText().toString());
		// The guide's positive button opens the accessibility settings.
		guide.findViewById(R.id.alert_btn_pos).performClick();
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
		assertFalse(controller.get().isFinishing());
		// Coming back with accessibility still off ends the activity without opening any details
		// page.
		controller.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
		assertNull(nextDetailsPage());
		controller.destroy();
	}

	@Test
	public void shortcutWithinTwoMinutesOfABoostOnlySaysBoosted() {
		// Records a boost at the current time, so the shortcut that follows only shows the boosted
		// toast.
		AppStandbyTimeHelper.getInstance().setAppStandbySysTime(System.currentTimeMillis());
		AppStandbyShortcut shortcut = Robolectric.buildActivity(AppStandbyShortcut.class).setup().get();
		Intent intent = shadowOf(shortcut).getNextStartedActivity();
		// The shortcut forwards to AppStandbyActivity, marked as coming from the home shortcut.
		assertEquals(AppStandbyActivity.FROM_HOME_SHORTCUT, intent.getIntExtra("extras_from", 0));
		ActivityController<AppStandbyActivity> controller = Robolectric.buildActivity(AppStandbyActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(mApp.getString(R.string.acc_tag_app_standby_boosted),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content)).getText().toString());
		assertTrue(controller.get().isFinishing());
		assertNull(nextDetailsPage());
		controller.destroy();
	}

	@Test
	public void unbindingBeforeTheServiceConnectsReleasesTheBind() {
		// The baseline includes any connections setUp has already bound.
		int bound = shadowOf(MoSecurityApplication.getInstance()).getBoundServiceConnections().size();
		AccClient client = new AccClient();
		// Unbinding happens before the main looper runs, so the connection callback hasn't arrived
		// yet. The count must still return to the baseline.
		assertTrue(client.connectToAccServer(mApp, null));
		client.unBindService();
		assertEquals(bound, shadowOf(MoSecurityApplication.getInstance()).getBoundServiceConnections().size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aLargerNumberFontMakesTheScanningNumberTaller() {
		LiteNumView num = new LiteNumView(mApp);
		// UNSPECIFIED lets the view take its natural size in both directions.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		num.measure(spec, spec);
		int height = num.getMeasuredHeight();
		num.setNumFontSize(120);
		num.measure(spec, spec);
		assertTrue(num.getMeasuredHeight() > height);
	}
}
