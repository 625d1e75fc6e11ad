/*
 * Sends one form-encoded POST per Request and reports the outcome both as the return value and
 * through the optional callback. The static server url and the per-request timeouts are read only
 * when executeAndWait runs, so they must be set before it. executeAndWait builds the body with
 * encodeArgs, writes it, reads the reply text with readAll and wraps the connection, the text and
 * any IOException in a Response.
 */
package com.alterel.sdk.cmtalker;

import android.os.Bundle;

import com.alterel.sdk.cmtalker.exception.BaseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One call to the talker server: POSTs its arguments to "server url + query" and hands the
 * Response to its callback. The server url is a setting (setServerUrl).
 */
public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    /**
     * Shared by every Request, and volatile so a url set on one thread is seen by requests run on
     * another.
     */
    private static volatile String sServerUrl = "https://talker.service.example/";

    private String mQuery;
    private Bundle mArgs;
    private HttpMethod mMethod;
    private Callback mCallback;
    private ProtocalType mProtocalType;
    /**
     * In milliseconds: 15000 allows fifteen seconds to connect and fifteen for each blocking read.
     */
    private int mConnectTimeout = 15000;
    private int mReadTimeout = 15000;

    protected Request() {
    }

    public Request(String query, Bundle args, HttpMethod method, Callback callback, ProtocalType type) {
        mQuery = query;
        mArgs = args;
        mMethod = method;
        mCallback = callback;
        mProtocalType = type;
    }

    /** The base url the query is appended to, ending with "/". */
    public static void setServerUrl(String url) {
        sServerUrl = url;
    }

    public void setConnectTimeout(int ms) {
        mConnectTimeout = ms;
    }

    public void setReadTimeout(int ms) {
        mReadTimeout = ms;
    }

    /**
     * Makes the call on this thread and calls the callback on it before returning. A failure to
     * connect, send or read gives a Response whose error holds the cause.
     */
    public Response executeAndWait() {
        HttpURLConnection conn = null;
        Response response;
        try {
            // A malformed url throws MalformedURLException, which is an IOException, so it ends in
            // the error Response with conn still null.
            conn = (HttpURLConnection) new URL(sServerUrl + mQuery).openConnection();
            conn.setConnectTimeout(mConnectTimeout);
            conn.setReadTimeout(mReadTimeout);
            conn.setRequestMethod(mMethod.name());
            byte[] body = encodeArgs();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body is built before anything is sent so that its exact length can be declared
            // for streaming.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            // Codes from 400 up carry their text in the error stream. A 404 page, for example, is
            // still read into the body, and that Response has no error because no IOException was
            // thrown.
            response = new Response(conn, readAll(code < 400 ? conn.getInputStream() : conn.getErrorStream()), null);
        } catch (IOException e) {
            response = new Response(conn, null, new BaseException(e));
        }
        // The callback runs before disconnect so it can still read headers from the connection.
        // The finally disconnects even when the callback throws.
        try {
            if (mCallback != null) {
                mCallback.onCompleted(response);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    /** PostInStrings: "name=value" pairs joined by "&", byte arrays percent-encoded byte by byte. */
    private byte[] encodeArgs() throws IOException {
        StringBuilder sb = new StringBuilder();
        if (mArgs != null && mProtocalType == ProtocalType.PostInStrings) {
            for (String key : mArgs.keySet()) {
                Object value = mArgs.get(key);
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(key, "UTF-8")).append('=');
                if (value instanceof byte[]) {
                    // Decoding as ISO-8859-1 maps each byte to one char from 0 to 255, and
                    // encoding back with ISO-8859-1 restores that same byte. So byte 0xFF becomes
                    // %FF rather than the UTF-8 %C3%BF.
                    sb.append(URLEncoder.encode(new String((byte[]) value, "ISO-8859-1"), "ISO-8859-1"));
                } else {
                    sb.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                }
            }
        }
        // With null arguments or a type other than PostInStrings, the body is empty and is sent
        // with length 0.
        return sb.toString().getBytes("UTF-8");
    }

    private static String readAll(InputStream in) throws IOException {
        // getErrorStream can give null when there is no body; the Response body is then null.
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            return buf.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
