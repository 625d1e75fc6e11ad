/*
 * Tests temperature upload against a local server that records the body and answers {"ret":0} with
 * a status the test controls. The blocking TemperatureUpload.newTempUpload returns true on 200 and
 * false on 500, and throws BaseException when nothing is listening. The TemperatureReportRequest
 * path is run with executeAndWait, and its callback receives the parsed answer.
 * Request.setServerUrl points both paths at this server.
 */
package com.alterel.sdk.cmtempraturereportsdkjar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alterel.sdk.cmtalker.Request;
import com.alterel.sdk.cmtalker.exception.BaseException;
import com.alterel.sdk.cmtempraturereportsdkjar.model.CmRequestProtoJson;
import com.alterel.sdk.cmtempraturereportsdkjar.model.CmResponseProtoJson;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TemperatureUploadTest {
	private HttpServer mServer;
	/**
	 * Holds the latest body, set on the server thread and read by the test after the blocking call
	 * returns.
	 */
	private final AtomicReference<String> mBody = new AtomicReference<String>();
	private volatile int mCode = 200;

	@Before
	public void setUp() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/bsu", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			exchange.getRequestBody().transferTo(body);
			mBody.set(body.toString("UTF-8"));
			byte[] answer = "{\"ret\":0}".getBytes("UTF-8");
			// Sends the body length with whatever status mCode holds, so the same JSON is returned
			// on 200 and on 500.
			exchange.sendResponseHeaders(mCode, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		mServer.start();
		Request.setServerUrl("http://127.0.0.1:" + mServer.getAddress().getPort() + "/");
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	/**
	 * Minimal payload with a single cputemp field.
	 */
	private static CmRequestProtoJson temps() throws Exception {
		return new CmRequestProtoJson(new JSONObject().put("cputemp", 47));
	}

	@Test
	public void uploadPostsTheJsonAndReadsTheAnswer() throws Exception {
		assertTrue(TemperatureUpload.newTempUpload((short) 3, "key", (short) 460, "en", "uuid-1", "61", temps(), 5000, 5000));
		// The body arrives URL-encoded; decoding with ISO-8859-1 maps each byte to one character.
		String body = URLDecoder.decode(mBody.get(), "ISO-8859-1");
		assertTrue(body, body.contains("ProtoJson={\"cputemp\":47}"));
		// The short arguments 3 and 460 appear as channelId and mcc, and the string "61" appears
		// as version.
		assertTrue(body, body.contains("channelId=3") && body.contains("version=61") && body.contains("mcc=460"));
		assertTrue(body, body.contains("languageCode=en\u001a\u001a\u001a\u001a"));

		AtomicReference<CmResponseProtoJson> answer = new AtomicReference<CmResponseProtoJson>();
		TemperatureReportRequest.newTemperatureUpload((short) 3, "key", (short) 460, "en", "u", "61", temps(),
				(json, response) -> answer.set(json)).executeAndWait();
		assertEquals(0, answer.get().getInnerJSONObject().getInt("ret"));
	}

	@Test
	public void serverErrorIsFalseAndNoServerThrows() throws Exception {
		mCode = 500;
		assertFalse(TemperatureUpload.newTempUpload((short) 3, "key", (short) 460, "en", "u", "61", temps(), 5000, 5000));
		// With the server stopped the next call finds no listener; its two timing arguments are
		// lowered to 2000.
		mServer.stop(0);
		try {
			TemperatureUpload.newTempUpload((short) 3, "key", (short) 460, "en", "u", "61", temps(), 2000, 2000);
			fail("no server must throw");
		} catch (BaseException expected) {
		}
	}
}
