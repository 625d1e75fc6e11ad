/*
 * Checks that CrashReportService.start_Report starts the service with ACTION_REPORT_CRASH. It then
 * checks that handling that intent sends a GET to a local server for the given URL, with path and
 * query kept.
 */
package com.alterel.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReportServiceTest {

	@Test
	public void reportUrlIsRequested() throws Exception {
		final ArrayBlockingQueue<String> got = new ArrayBlockingQueue<String>(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			got.offer(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the app's start starts its own
			CrashReportService.start_Report("http://127.0.0.1:" + server.getAddress().getPort() + "/dump?v=1");
			// The started-services list was cleared just before, so the next entry is the one that
			// start_Report started.
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(CrashReportService.ACTION_REPORT_CRASH, intent.getAction());
			// Creates the IntentService and handles the intent directly on the test thread instead
			// of on a worker.
			Robolectric.buildIntentService(CrashReportService.class, intent).create().handleIntent();
			// Waits up to 10 s for the server thread to capture the request line.
			assertEquals("GET /dump?v=1", got.poll(10, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
	}
}
