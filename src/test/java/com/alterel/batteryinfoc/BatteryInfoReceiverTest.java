/*
 * Checks that battery and screen events end up as report rows posted over HTTP. setUp starts a
 * local HTTP server that stores each request body in mPosts, then saves its address as the
 * KInfocClient server URL and calls KInfocClient.unInit. Each test drives broadcasts or the
 * PowerSaveInfocClient screen calls, and awaitRow then searches the queued bodies for the wanted
 * table. send makes sure both the main looper and BackgroundThread have caught up before the test
 * moves on.
 */
package com.alterel.batteryinfoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alterel.acc.utils.PowerSaveInfocClient;
import com.alterel.acc.utils.PowerSaveInfocClient2;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.kinfoc.KInfocClient;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BatteryInfoReceiverTest {
	private final Context mApp = MoSecurityApplication.getInstance();
	private HttpServer mServer;
	/**
	 * Filled on the server's handler thread and read by the test thread, hence a blocking,
	 * thread-safe queue.
	 */
	private final BlockingQueue<String> mPosts = new LinkedBlockingQueue<String>();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through
		// getAddress().getPort() when the URL is built.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			exchange.getRequestBody().transferTo(body);
			mPosts.add(body.toString("UTF-8"));
			// A response length of -1 tells HttpServer that no response body follows.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		mServer.start();
		ServiceConfigManager.getInstanse(mApp).setStringValue(KInfocClient.KEY_SERVER_URL,
				"http://127.0.0.1:" + mServer.getAddress().getPort() + "/c/");
		KInfocClient.unInit();
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	/**
	 * After the broadcast is handled on the main looper, a latch task is posted to
	 * BackgroundThread, and the test waits up to 10 s for it to run. If that thread runs tasks in
	 * posting order, work the receiver queued there has run by then.
	 */
	private void send(String action) throws Exception {
		mApp.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch done = new CountDownLatch(1);
		BackgroundThread.post(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	/** The first posted body that holds table's row. */
	private String awaitRow(String table) throws Exception {
		// Each poll waits up to 10 s, and bodies for other tables are consumed and dropped. The
		// method returns null once no body arrives within that time.
		for (String body; (body = mPosts.poll(10, TimeUnit.SECONDS)) != null;) {
			if (body.contains("name=\"" + table + "\"")) {
				return body;
			}
		}
		return null;
	}

	@Test
	public void unpluggedSessionIsReportedAtTheNextPlugIn() throws Exception {
		BatteryInfoReceiver.register(mApp);
		// A level of 45 on a scale of 50 is 45 × 100 / 50 = 90 percent, which is the value
		// asserted next.
		mApp.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(90, ServiceConfigManager.getInstanse(mApp).getCurrentBatteryPercentage());
		// The order is unplug, screen off and on while on battery, then plug in; the session row
		// is expected only at the plug-in.
		send(Intent.ACTION_POWER_DISCONNECTED);
		BatteryInfocClient.getIns().screenOff();
		BatteryInfocClient.getIns().screenOn();
		send(Intent.ACTION_POWER_CONNECTED);
		BatteryInfoReceiver.unregister(mApp);
		String body = awaitRow("cmlite_charge_info");
		assertNotNull(body);
		// Both readings are 90 because the level never changes between the unplug and the plug-in.
		assertTrue(body, body.contains("chargepower=90") && body.contains("unchargepower=90"));
	}

	@Test
	public void longScreenOffOnBatteryIsReportedAsLockScreenDrain() throws Exception {
		ServiceConfigManager.getInstanse(mApp).setCurrentBatteryPercentage(60);
		PowerSaveInfocClient.getIns().setScreenOff();
		// Backdating the private screen-off time on both clients by three hours makes the
		// following setScreenOn see a long screen-off span. The row reports that time in seconds,
		// hence threeHoursAgo / 1000.
		long threeHoursAgo = System.currentTimeMillis() - 3 * 60 * 60 * 1000L;
		ReflectionHelpers.setField(PowerSaveInfocClient.getIns(), "mLastScreenOffTime", threeHoursAgo);
		ReflectionHelpers.setField(PowerSaveInfocClient2.getIns(), "mLastScreenOffTime", threeHoursAgo);
		PowerSaveInfocClient.getIns().setScreenOn();
		String body = awaitRow("cmlite_charge_lockscreen");
		assertNotNull(body);
		assertTrue(body, body.contains("locktime=" + threeHoursAgo / 1000) && body.contains("lockpower=60"));
	}
}
