/*
 * Starts the DMC SDK against a local HTTP server and checks the uninstall reports it posts. The
 * server undoes the byte-wise XOR on each body and queues the result as text. A config delegate
 * answers every query with its default, except the app_uninstall mode, which the test can switch
 * between calls. One test sends a package-removed broadcast through the application. The other
 * calls addApplicationUnInstalled directly, first with the mode at zero and then with it back on.
 */
package com.cmcm.dmc.sdk;

import com.cmcm.dmc.sdk.report.Reporter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cmcm.dmc.sdk.base.PrefsUtils;
import com.ixvatra.security.MoSecurityApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DmcContextTest {

	private HttpServer mServer;
	private final BlockingQueue<String> mPosts = new LinkedBlockingQueue<String>();
	/**
	 * Volatile, because the SDK reads the mode from its own threads while the test changes it.
	 */
	private volatile int mUninstallMode = 10;

	@Before
	public void setUp() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			exchange.getRequestBody().transferTo(body);
			byte[] b = body.toByteArray();
			for (int i = 0; i < b.length; i++) {
				b[i] ^= (byte) 136; // fields go XOR 136
			}
			// ISO-8859-1 maps each byte to one char, so every byte value survives the trip into
			// the string.
			mPosts.add(new String(b, "ISO-8859-1"));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		mServer.start();
		// Robolectric quits the loopers of one test's threads when it ends: drop the reporter that
		// an earlier test's start-up made, so this one makes its own callback thread.
		java.lang.reflect.Field reporter = Reporter.class.getDeclaredField("sInstance");
		reporter.setAccessible(true);
		reporter.set(null, null);
		DmcContext.getInstance().startup(MoSecurityApplication.getInstance(), 1, new DmcConfigDelegate() {
			// Only app_uninstall's int comes from the test; every other query returns the caller's
			// default.
			public String getStringValue(Integer c, String m, String v, String def) { return def; }
			public boolean getBoolValue(Integer c, String m, String v, boolean def) { return def; }
			public int getIntValue(Integer c, String m, String v, int def) {
				return "app_uninstall".equals(m) ? mUninstallMode : def;
			}
			public long getLongValue(Integer c, String m, String v, long def) { return def; }
			public double getDoubleValue(Integer c, String m, String v, double def) { return def; }
		}, new IUploadCheck() {
			public boolean isUploadGaid() { return false; }
			public boolean isUploadAid() { return true; }
		});
		// The report URL is written into the reporter's prefs after startup, which sends later
		// posts to this server's /d.
		PrefsUtils.getConfig("reporter").sp().edit()
				.putString("url", "http://127.0.0.1:" + mServer.getAddress().getPort() + "/d").commit();
	}

	@After
	public void tearDown() {
		// stop(1) waits up to a second for exchanges still in flight.
		mServer.stop(1);
	}

	@Test
	public void removedAppIsPostedFromTheBridge() throws Exception {
		// The Application's set-up has registered the bridge and started DMC.
		MoSecurityApplication.getInstance().sendBroadcast(
				new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));
		shadowOf(Looper.getMainLooper()).idle();
		String body = "";
		// Other reports may arrive first, so posts are read until the uninstall one shows up. Each
		// read waits up to 10 s, and a null result ends the test with an exception.
		while (!body.contains("\"type\":\"app_uninstall\"")) {
			body = mPosts.poll(10, TimeUnit.SECONDS);
		}
		assertTrue(body, body.contains("com.example.gone"));
	}

	@Test
	public void modeZeroTurnsTheTypeOff() throws Exception {
		// The mode is 0 only around the first call; the second call runs with the mode back at 10.
		mUninstallMode = 0;
		DmcContext.getInstance().addApplicationUnInstalled("com.example.off");
		mUninstallMode = 10;
		DmcContext.getInstance().addApplicationUnInstalled("com.example.on");
		String body = "";
		while (!body.contains("com.example.on")) {
			body = mPosts.poll(10, TimeUnit.SECONDS);
			// No post before the one naming com.example.on may name com.example.off.
			assertTrue(body, !body.contains("com.example.off"));
		}
	}
}
