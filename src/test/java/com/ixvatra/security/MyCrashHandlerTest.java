package com.ixvatra.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.service.CrashReportService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCrashHandlerTest {

	@Test
	public void throwOneWritesACrashFileWithItsKey() throws Exception {
		MyCrashHandler handler = MyCrashHandler.getInstance();
		handler.throwOne(new Exception("x"), false);
		File[] logs = handler.getCrashLogs(handler.getLogPath(), "crash_");
		assertNotNull(logs);
		String dump = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
		assertTrue(dump.contains("java.lang.Exception: x"));
		assertTrue(dump.matches("(?s).*\ndumpkey=\\d+\n.*"));
	}

	@Test
	public void crashQueryReachesTheServerOfTheSetting() throws Exception {
		final ArrayBlockingQueue<String> got = new ArrayBlockingQueue<String>(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			got.offer(exchange.getRequestURI().toString());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			MoSecurityApplication app = MoSecurityApplication.getInstance();
			ServiceConfigManager.getInstanse(app).setStringValue(CrashReportService.KEY_CRASH_QUERY_URL,
					"http://127.0.0.1:" + server.getAddress().getPort() + "/Api/index");
			shadowOf(app).clearStartedServices(); // the app's start starts its own
			MyCrashHandler.getInstance().sendCrashInfo("https://crash-us.example/Api/index", "123", "7",
					"pkg", "26", "proc", "1.0", "aid", "101");
			Intent intent = shadowOf(app).getNextStartedService();
			Robolectric.buildIntentService(CrashReportService.class, intent).create().handleIntent();
			String uri = got.poll(10, TimeUnit.SECONDS);
			assertNotNull(uri);
			assertTrue(uri, uri.startsWith("/Api/index?ver=1.6&upflag=0&dumpkey=123&prod_id=7&"));
			assertEquals(-1, uri.indexOf("CALC_SALT"));
		} finally {
			server.stop(0);
		}
	}
}
