/*
 * Sends a single request per call and folds every outcome into a PostResult instead of throwing.
 * Success is mErrorCode 0 with the whole body. A negative code comes either from a status other
 * than 200 or from the kind of exception. The connection is closed on every path.
 */
package com.alterel.cleancloud.core.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Posts a query packet (HTTP POST, application/octet-stream) and returns the answer body.
 */
public class KNetWorkHelper {
	private static final int ERROR_NONE = 0;
	private static final int ERROR_RESPONSE = -2;
	private static final int ERROR_HOST = -3;
	private static final int ERROR_IO = -4;
	private static final int ERROR_OTHER = -5;
	private static final int ERROR_TIMEOUT = -6;

	public static class PostResult {
		/**
		 * The default is failure, so any path that never sets a code still reads as failed.
		 */
		public int mErrorCode = ERROR_OTHER;
		public int mResponseCode;
		public byte[] mResponse;
		public int mContentLength = -1;
		public String mErrMsg;
	}

	public static PostResult post(String url, byte[] data, int timeout) {
		PostResult result = new PostResult();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// The length is declared up front, so the body is streamed without being buffered.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			result.mResponseCode = conn.getResponseCode();
			// Any status other than 200, including other 2xx codes, fails without reading the
			// body.
			if (result.mResponseCode != HttpURLConnection.HTTP_OK) {
				result.mErrorCode = ERROR_RESPONSE;
				result.mErrMsg = "response " + result.mResponseCode;
				return result;
			}
			result.mContentLength = conn.getContentLength();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reading stops at end of stream (-1), or at a read of 0.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			result.mResponse = body.toByteArray();
			result.mErrorCode = ERROR_NONE;
		} catch (SocketTimeoutException e) {
			result.mErrorCode = ERROR_TIMEOUT;
			result.mErrMsg = e.getMessage();
		} catch (UnknownHostException e) {
			result.mErrorCode = ERROR_HOST;
			result.mErrMsg = e.getMessage();
		} catch (IOException e) {
			result.mErrorCode = ERROR_IO;
			result.mErrMsg = e.getMessage();
		} catch (Exception e) {
			result.mErrorCode = ERROR_OTHER;
			result.mErrMsg = e.toString();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
}
