/*
 * Points the reporting SDK at a local HTTP server that queues each POST body. The SDK is
 * initialised with user u1, public field ver=5 and the number 7. The tests check what the server
 * receives: a push-data record behind a header line, an active record when an activity starts, and
 * nothing while reporting is closed.
 */
package com.cm.base.infoc;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;

import com.cm.base.infoc.bean.ReportState;
import com.ixvatra.security.MoSecurityApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InfocSDKTest {

	private HttpServer mServer;
	private final BlockingQueue<String> mPosts = new LinkedBlockingQueue<String>();

	@Before
	public void setUp() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// One context at / catches every path, including /i. Each body is queued before the 200
		// goes back, so a test polling the queue sees it as soon as the request is answered.
		mServer.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			exchange.getRequestBody().transferTo(body);
			mPosts.add(body.toString("UTF-8"));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		mServer.start();
		InfocSDK.setServerUrl("http://127.0.0.1:" + mServer.getAddress().getPort() + "/i");
		ContentValues pub = new ContentValues();
		pub.put("ver", 5);
		// The 7 passed here comes back as port=7 in the header line of each post.
		InfocSDK.init(MoSecurityApplication.getInstance(), "u1", pub, 7, null);
	}

	@After
	public void tearDown() {
		// Reopening reporting keeps one test's closed state from reaching the next test.
		InfocSDK.setReportState(null, ReportState.OPEN, false);
		mServer.stop(0);
	}

	@Test
	public void pushDataRecordReachesTheServer() throws Exception {
		new CubeSupport().reportPushDataInfo("e1", "show", "ok");
		String body = mPosts.poll(10, TimeUnit.SECONDS);
		// Each post opens with the line port=7&userid=u1&ver=3.0.4 and a newline, then the record;
		// the record carries its own fields and the public ver=5.
		assertTrue(body, body.startsWith("port=7&userid=u1&ver=3.0.4\n87:"));
		assertTrue(body, body.contains("expid=e1") && body.contains("event=show") && body.contains("ver=5"));
	}

	@Test
	public void firstScreenStartSendsActive() throws Exception {
		Robolectric.buildActivity(Activity.class).setup();
		assertTrue(mPosts.poll(10, TimeUnit.SECONDS).contains("cube_infoc_active:ver=5&sessionid="));
	}

	@Test
	public void closedReportingDropsRecords() throws Exception {
		InfocSDK.setReportState(null, ReportState.CLOSED, false);
		InfocSDK.reportData("t1", "a=1", false);
		// A full second with no post is taken to mean the record was dropped.
		assertNull(mPosts.poll(1, TimeUnit.SECONDS));
	}
}
