/*
 * Sends one form-encoded POST report and turns its outcome into a numeric state. send records the
 * URL and callback and announces the start through the callback. It then hands off to post and
 * announces the final state, along with any error message post left behind. post opens a fresh
 * connection on each call and writes the parameters. It judges success from the response body's
 * JSON code field or, when the body is empty, from the HTTP status, and maps network failures to
 * separate state codes instead of throwing.
 */
package com.cmcm.sdk.report;

import android.text.TextUtils;

import com.cmcm.sdk.utils.Logger2;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONObject;

public class HttpReporter extends AbstractReporter {
    protected StringBuilder buffer = null;


    /**
     * Returns true only when post yields 1000; a null URL returns false without touching the
     * callback. The callback is called without a null check, so it must be non-null. Event 0x01
     * comes before the request and a 0x03 event follows it, carrying the state (or 1017 if
     * anything throws) and resultCode.
     */
    public boolean send(String sUrl, String postfile, ReportCallback callback, String param) {
        boolean ret = false;
        this.url = sUrl;
        if (sUrl != null) {
            this.callback = callback;
            // Cleared so a failure message from an earlier call on this instance is not reported
            // again.
            this.errorMessage = null;

            try {
                int state;
                callback.onUpdate(0x01, 1000, 0, null);
                Logger2.debug("sUrl: " + sUrl + " \nparam: " + param);
                state = post(sUrl, param);
                Logger2.debug("========上报结果====：" + state);
                if (state != 1000) {
                    callback.onUpdate(0x03, state, this.resultCode, this.errorMessage);
                } else {
                    ret = true;
                    callback.onUpdate(0x03, state, this.resultCode, null);
                }
            } catch (Exception e) {
                Logger2.debug("========上报异常====：" + e.getMessage());
                callback.onUpdate(0x03, 1017, this.resultCode, null);
            }
        }
        return ret;
    }

    // Returns 1000 on success, 2000 on a server error, other codes on request failures
    protected int post(String sUrl, String params) {
        // A null params string returns 1001 before any connection is opened. Both connecting and
        // reading time out after 30000 ms, and a timeout ends as 1019.
        int state;
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        if (params == null) {
            return 1001;
        }
        try {
            URL url = new URL(sUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            // writeBytes keeps only the low byte of each char, so params must already be ASCII, as
            // URL-encoded form data is.
            wr.writeBytes(params);
            wr.flush();
            wr.close();
            in = urlConnection.getInputStream();
            // For HTTP error statuses, getInputStream usually throws an IOException, so such
            // responses tend to end as 1020 rather than 2000.
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String inputLine = "";
                String ss = "";
                while ((inputLine = reader.readLine()) != null) {
                    ss += inputLine;
                }
                reader.close();
                if (TextUtils.isEmpty(ss)) {
                    int responeCode = urlConnection.getResponseCode();
                    if (responeCode >= HttpURLConnection.HTTP_OK && responeCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                        state = 1000;
                    } else {
                        state = 2000;
                    }
                } else {
                    JSONObject jsonObject = new JSONObject(ss);
                    // optInt yields 0 when code is absent or not numeric, so {} and {"code":0}
                    // both give 1000 while {"code":5} gives 2000. A body that is not a JSON object
                    // throws and ends as 1010.
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        state = 1000;
                    } else {
                        state = 2000;
                    }
                }
            } else {
                int responeCode = urlConnection.getResponseCode();
                if (responeCode >= HttpURLConnection.HTTP_OK && responeCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                    state = 1000;
                } else {
                    state = 2000;
                }
            }
        } catch (UnknownHostException e) {
            // Both specific network exceptions extend IOException, so they must be caught before
            // it to keep their own codes.
            state = 1011;
            this.errorMessage = e.getMessage();
        } catch (SocketTimeoutException e) {
            state = 1019;
            this.errorMessage = e.getMessage();
        } catch (IOException e) {
            state = 1020;
            this.errorMessage = e.getMessage();
        } catch (Exception e) {
            state = 1010;
            this.errorMessage = e.getMessage();
        } finally {
            // Runs on every path, including failures, so the stream and connection are released.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return state;
    }
}
