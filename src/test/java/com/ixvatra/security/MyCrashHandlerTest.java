/*
 * Checks crash handling against a local HTTP server that queues each request's URI and body. setUp
 * points the crash-query and dump-upload settings at that server, and tearDown blanks them again.
 * One test raises an exception through the default uncaught handler and expects a crash_ log with
 * a dumpkey line, the feedback activity started, and the dump uploaded. The other expects
 * sendCrashInfo to start CrashReportService, whose query reaches the server named by the setting
 * rather than the URL passed in.
 */
package com.ixvatra.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.functionactivity.CrashFeedbackActivity;
import com.alterel.service.CrashReportService;
import com.alterel.util.DumpUploader;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCrashHandlerTest {
	private final MoSecurityApplication mApp = MoSecurityApplication.getInstance();
	private final ServiceConfigManager mScm = ServiceConfigManager.getInstanse(mApp);
	/**
	 * Holds up to 4 requests; offer drops any extra ones rather than blocking the server thread.
	 */
	private final ArrayBlockingQueue<String> mGot = new ArrayBlockingQueue<String>(4);
	private HttpServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each request is queued as the URI, a space, then the UTF-8 body; length -1 sends 200
		// with an empty body.
		mServer.createContext("/", exchange -> {
			mGot.offer(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		mServer.start();
		String local = "http://127.0.0.1:" + mServer.getAddress().getPort();
		mScm.setStringValue(CrashReportService.KEY_CRASH_QUERY_URL, local + "/Api/index");
		mScm.setStringValue(DumpUploader.KEY_DUMP_URL, local + "/common_dump.php");
		// This way, getNextStartedService later returns the service that sendCrashInfo starts.
		shadowOf(mApp).clearStartedServices(); // the app's start starts its own
	}

	@After
	public void tearDown() {
		mServer.stop(0);
		// The settings' singleton outlives this test.
		mScm.setStringValue(CrashReportService.KEY_CRASH_QUERY_URL, "");
		mScm.setStringValue(DumpUploader.KEY_DUMP_URL, "");
	}

	@Test
	public void uncaughtExceptionWritesTheDumpWithItsKeyUploadsItAndOffersToSendIt() throws Exception {
		shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail"));
		// Calls whichever default handler is installed, directly on the test thread.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new Exception("x"));
		MyCrashHandler handler = MyCrashHandler.getInstance();
		// logs[0] assumes at least one crash_ log was written by the handler call above.
		File[] logs = handler.getCrashLogs(handler.getLogPath(), "crash_");
		String dump = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
		assertTrue(dump.contains("java.lang.Exception: x"));
		// (?s) lets .* cross newlines, so this asks for a whole line of "dumpkey=" and digits
		// anywhere in the dump.
		assertTrue(dump.matches("(?s).*\ndumpkey=\\d+\n.*"));
		assertEquals(CrashFeedbackActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
		// The upload runs apart from the test thread, so this waits up to 10 s for the server to
		// record it.
		String upload = mGot.poll(10, TimeUnit.SECONDS);
		assertTrue(upload, upload.startsWith("/common_dump.php?app_name=cmsb&lang=en&type=dump ") && upload.contains("Exception: x"));
	}

	@Test
	public void crashQueryReachesTheServerOfTheSetting() throws Exception {
		// This URL differs from the one set up; the later assertion on /Api/index at the local
		// server shows the setting wins.
		MyCrashHandler.getInstance().sendCrashInfo("https://crash-us.example/Api/index", "123", "7",
				"pkg", "26", "proc", "1.0", "aid", "101");
		Intent intent = shadowOf(mApp).getNextStartedService();
		// Robolectric does not run started services, so the intent service is built and its
		// handleIntent is run on the test thread.
		Robolectric.buildIntentService(CrashReportService.class, intent).create().handleIntent();
		String uri = mGot.poll(10, TimeUnit.SECONDS);
		assertNotNull(uri);
		assertTrue(uri, uri.startsWith("/Api/index?ver=1.6&upflag=0&dumpkey=123&prod_id=7&"));
		// The query must not carry the literal text CALC_SALT.
		assertEquals(-1, uri.indexOf("CALC_SALT"));
	}
}
