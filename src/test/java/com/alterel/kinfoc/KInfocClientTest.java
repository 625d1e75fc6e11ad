/*
 * Tests the reporting client against a local HTTP server. The server records each request body in
 * a queue and answers with a status code the test can change. Posted bodies are multipart: one
 * part is named after the table and a "public" part holds common columns such as uuid. The tests
 * cover a report class, rows kept after a refused post, screen-start and once-a-day service
 * activity reports, and the row syntax check. setUp stores the server address under KEY_SERVER_URL
 * and then calls unInit, so each test begins with the client uninitialised.
 */
package com.alterel.kinfoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.notification.normal.NotificationWindowReport;
import com.ixvatra.security.MoSecurityApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import com.alterel.ui.process.ProcessManagerSettingsActivity;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KInfocClientTest {

	private HttpServer mServer;
	/**
	 * Filled on the server thread and drained by the test thread with timed polls, keeping every
	 * post in arrival order.
	 */
	private final BlockingQueue<String> mPosts = new LinkedBlockingQueue<String>();
	/**
	 * volatile so a value set by the test thread is seen by the handler on the server thread,
	 * which reads it once at the start of each request.
	 */
	private volatile int mCode = 200;

	@Before
	public void setUp() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			int code = mCode;
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			mPosts.add(body.toString("UTF-8"));
			exchange.sendResponseHeaders(code, -1);
			exchange.close();
		});
		mServer.start();
		ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setStringValue(KInfocClient.KEY_SERVER_URL,
				"http://127.0.0.1:" + mServer.getAddress().getPort() + "/c/");
		// Called after the URL is stored, so the client's next initialisation starts from the new
		// address.
		KInfocClient.unInit();
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	@Test
	public void tracerReportIsPostedWithItsColumns() throws Exception {
		NotificationWindowReport report = new NotificationWindowReport();
		report.mOpType = NotificationWindowReport.OP_WINDOW_SHOW;
		report.mNotifyId = 4;
		report.mWindowType = NotificationWindowReport.WINDOW_HEADER;
		report.initAndReport();
		String body = mPosts.poll(10, TimeUnit.SECONDS);
		assertTrue(body, body.contains("name=\"cmlite_lag_lockershow\""));
		// The columns arrive as one name=value row after the blank line that ends the part
		// headers. Here op is 1 for OP_WINDOW_SHOW, reasonid is the notify id 4, and stype is 2
		// for WINDOW_HEADER.
		assertTrue(body, body.contains("\r\n\r\nop=1&reasonid=4&stype=2\r\n"));
		assertTrue(body, body.contains("name=\"public\"\r\n\r\nuuid="));
	}

	@Test
	public void rowStaysCachedUntilTheServerTakesIt() throws Exception {
		// The first post is answered with 500, so the server refuses it.
		mCode = 500;
		KInfocClientAssist.getInstance().reportData("cmlite_push_stat", "ntype=2&reason=30&action=2");
		assertTrue(mPosts.poll(10, TimeUnit.SECONDS).contains("ntype=2&reason=30&action=2"));
		mCode = 200;
		// Forces the next report through a fresh initialisation. The combined body that follows
		// shows the refused row was kept and is resent together with the new one.
		KInfocClient.unInit();
		KInfocClientAssist.getInstance().reportData("cm_sharetofriends", "cm_whichshare=1&fromtype=4");
		String body = mPosts.poll(10, TimeUnit.SECONDS);
		assertTrue(body, body.contains("ntype=2&reason=30&action=2") && body.contains("cm_whichshare=1&fromtype=4"));
		KInfocClientAssist.getInstance().reportData("cm_sharetofriends", "cm_whichshare=2&fromtype=4");
		// Once the combined post gets a 200, the cached row is dropped and the third post carries
		// only its own row.
		assertFalse(mPosts.poll(10, TimeUnit.SECONDS).contains("ntype=2"));
	}

	@Test
	public void screenStartReportsActive() throws Exception {
		// GATrackedBaseActivity reports each start of the app's screens.
		Robolectric.buildActivity(ProcessManagerSettingsActivity.class).setup();
		String body = "";
		// Setting up the activity may post other reports first, so bodies are drained until the
		// one naming this screen arrives. A poll timeout gives null, which fails here with a
		// NullPointerException.
		while (!body.contains("page=ProcessManagerSettingsActivity")) {
			body = mPosts.poll(10, TimeUnit.SECONDS);
		}
		assertTrue(body, body.contains("name=\"cmlite_infoc_active\""));
	}

	@Test
	public void serviceActiveAtMostOncePerDay() throws Exception {
		// Zeroing the stored last-active time makes the first call due at once.
		ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setLongValue("kinfoc_service_active_time", 0);
		Service svc = Robolectric.buildService(Svc.class).get();
		BlockingQueue<Long> next = new LinkedBlockingQueue<Long>();
		// The callback receives the delay in milliseconds until the next activity report.
		KInfocClientAssist.getInstance().reportActive(svc, next::add);
		// 86400000 ms is 24 hours: right after a report, the next one is a full day away.
		assertEquals(86400000L, (long) next.poll(10, TimeUnit.SECONDS));
		assertTrue(mPosts.poll(10, TimeUnit.SECONDS).contains("svc=Svc"));
		KInfocClientAssist.getInstance().reportActive(svc, next::add);
		// A second call within the same day reports a delay of at most a day and posts nothing;
		// the null check waits 1 s for any stray post.
		assertTrue(next.poll(10, TimeUnit.SECONDS) <= 86400000L);
		assertNull(mPosts.poll(1, TimeUnit.SECONDS));
	}

	/**
	 * A minimal concrete Service for reportActive; the body shows its simple class name is sent as
	 * svc=Svc.
	 */
	public static class Svc extends Service {
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}

	@Test
	public void validatesRowSyntax() {
		KInfocClient client = KInfocClient.getInstance();
		// An empty value is accepted. An empty pair, a repeated key and an empty table name are
		// each rejected.
		assertTrue(client.isValidateData("cmlite_push_stat", "ntype=1&reason=&action=2"));
		assertFalse(client.isValidateData("cmlite_push_stat", "ntype=1&&action=2"));
		assertFalse(client.isValidateData("cmlite_push_stat", "a=1&a=2"));
		assertFalse(client.isValidateData("", "a=1"));
	}
}
