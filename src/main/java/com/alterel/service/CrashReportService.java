/*
 * Sends crash reports as plain HTTP requests. start_Report passes the URL through withBase and
 * starts this IntentService with it. onHandleIntent then hands the URL to a new thread, which
 * opens a connection, waits for the response code and disconnects.
 */
package com.alterel.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alterel.configmanager.ServiceConfigManager;
import com.ixvatra.security.MoSecurityApplication;

import java.net.HttpURLConnection;
import java.net.URL;

public class CrashReportService extends IntentService {
    public static final String ACTION_REPORT_CRASH = "com.alterel.crash.report";
    public static final String EXTRA_URL           = "extra_url";
    /** Setting: when set, this address replaces the crash server's in front of the query. */
    public static final String KEY_CRASH_QUERY_URL = "crash_query_url";

    public CrashReportService() {
        super("CrashReportService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_REPORT_CRASH.equals(intent.getAction())) {
            String url = intent.getStringExtra(EXTRA_URL);
            // Missing or empty URLs are ignored, as are intents with any other action.
            if (!TextUtils.isEmpty(url)) {
            	final String strUrl = url;
                // The request runs on its own thread, so onHandleIntent returns without waiting
                // for it.
                new Thread(new Runnable(){
					@Override
					public void run() {
						reportCrash(strUrl);
					}
                }).start();
            }
        }
    }

    private void reportCrash(String strUrl) {

      // 30 seconds, used for both connect and read.
      final int SOCKET_TIMEOUT = 30*1000;
      HttpURLConnection httpconn = null;

      try {
          URL url = new URL(strUrl);
          httpconn = (HttpURLConnection) url.openConnection();
          httpconn.setConnectTimeout(SOCKET_TIMEOUT);
          httpconn.setReadTimeout(SOCKET_TIMEOUT);
          {

              if (null != httpconn && null != httpconn) {
                  // Reading the response code is what sends the request and waits for the reply;
                  // the code itself is not used.
                  int nHTTPCode = httpconn.getResponseCode();
                  switch (nHTTPCode) {
                  default:
                      break;
                  }

              }
          }

      } catch (Exception e) {
          // Malformed URLs, network failures and timeouts all land here; the finally block still
          // disconnects.
          e.printStackTrace();
      } finally {
          if (null != httpconn) {
              httpconn.disconnect();
          }
      }

    }

    // Call outside; Report a Crash
    public static void start_Report(final String url) {
        final Context ctx = MoSecurityApplication.getInstance();
        final Intent  intent = new Intent();
        intent.setClass(ctx, CrashReportService.class);
        intent.setAction(ACTION_REPORT_CRASH);
        // The extra holds the URL after base substitution.
        intent.putExtra(EXTRA_URL, withBase(url, KEY_CRASH_QUERY_URL));
        ctx.startService(intent);
    }

    /** url, or the address that the setting key holds in front of url's query. */
    public static String withBase(String url, String key) {
        // If the setting holds base B, url U?a=1 becomes B?a=1, so everything before '?' is
        // replaced. The url is returned unchanged when no base is set or the url is null or has no
        // '?'.
        String base = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getStringValue(key, "");
        int query = url == null ? -1 : url.indexOf('?');
        return TextUtils.isEmpty(base) || query < 0 ? url : base + url.substring(query);
    }
}
