/*
 * Fetches a URL over HTTP and returns the response body as bytes, following 301 and 302 redirects
 * by hand. GetHttpResult makes a new instance for each call, so the redirect counter is never
 * shared between requests. GetHttpResult2 opens the connection, and reload reads the first status
 * code. reloadForward then follows Location headers recursively, and readHTTPBuffer drains the
 * final stream. The result is null unless the final response is 200.
 */
package com.alterel.common;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class AdwareHttpConnector {

    /**
     * Used for both the connect and read timeouts: 60 000 ms.
     */
    private final static int SOCKET_TIMEOUT = 1000 * 60;// HTTP Socket Timeout Value
    /**
     * Counts the redirect hops taken during one reload; reload sets it back to zero.
     */
    private int mIterateCount = 0;

    public static byte[] GetHttpResult(String urlquery) throws Exception {
        AdwareHttpConnector adc = new AdwareHttpConnector();
        return adc.GetHttpResult2(urlquery);
    }

    private byte[] GetHttpResult2(String urlquery) throws Exception {
        byte[] bufferRes = null;
        URL url;
        HttpURLConnection httpconn = null;
        HttpURLConnection httpFix = null;
        try {
            url = new URL(urlquery);
            httpconn = (HttpURLConnection) url.openConnection();
            httpconn.setConnectTimeout(SOCKET_TIMEOUT);
            httpconn.setReadTimeout(SOCKET_TIMEOUT);
            if (null != httpconn) {
                // getResponseCode inside reload sends the request. httpFix is then httpconn
                // itself, the final connection of a redirect chain, or null when following the
                // redirects gave up.
                httpFix = (HttpURLConnection) reload(httpconn);
                if( null != httpFix ) {
                    int nHTTPCode = httpFix.getResponseCode();
                    switch(nHTTPCode){
                        case 200:{
                            //成功
                            bufferRes = readHTTPBuffer(httpFix.getInputStream());
                        } break;
                    }
                    // Every status code is logged at error level, 200 included.
                    Log.e("AdwareHttpConnector", Integer.toString(nHTTPCode));
                }
            }
        } finally {
            // httpFix and httpconn can be the same object when there was no redirect.
            if(null != httpFix) {
                httpFix.disconnect();
            }
            if(null != httpconn) {
                httpconn.disconnect();
            }
        }
        return bufferRes;
    }

    /*
     * 网络连接301/302shift定向跳转
     * */
    private URLConnection reload(URLConnection uc) throws Exception{
        HttpURLConnection urlconn = (HttpURLConnection) uc;
        mIterateCount = 0;
        int nResCode = urlconn.getResponseCode();
        return (nResCode == 302 || nResCode == 301)
                ? reloadForward(urlconn)
                : uc;
    }

    private URLConnection reloadForward(HttpURLConnection uc) {
        URLConnection cn = null;
        HttpURLConnection link301or302 = null;
        try {
            // If the Location header is missing, new URL throws and the catch returns
            // link301or302, which is still null at that point.
            String sUrl = uc.getHeaderField("location");
            URL url = new URL(sUrl);
            link301or302 = (HttpURLConnection) url.openConnection();
            link301or302.setConnectTimeout(SOCKET_TIMEOUT);
            link301or302.setReadTimeout(SOCKET_TIMEOUT);
            int nResCode = link301or302.getResponseCode();
            if(nResCode == 302 || nResCode == 301) {
                String sNextUrl = link301or302.getHeaderField("location");
                // The limit is checked before the counter is incremented, so the chain ends once
                // the counter is past 20. A Location equal to the current URL also ends it. In
                // both cases cn stays null.
                if (sUrl.equalsIgnoreCase(sNextUrl) || mIterateCount > 20) {
                    //Redirect loop or too many redirects: give up
                    link301or302.disconnect();
                } else {
                    //尝试继续跳转、最大跳转次数20
                    mIterateCount++;
                    cn = reloadForward(link301or302);
                }
            }else {//无需转向
                cn = link301or302;
            }
        } catch(Exception e) {
            // Any failure after the connection is opened returns the latest connection as it
            // stands.
            cn = link301or302;
        } finally {
            // Each hop disconnects the connection it was given, so only the returned connection is
            // left to the caller.
            if(null != uc) {
                uc.disconnect();
            }
        }
        return cn;
    }

    /**
     * Copies the stream into memory in 1 KB chunks. A read error is printed and null is returned.
     */
    private byte[] readHTTPBuffer(InputStream is) {
        ByteArrayOutputStream outs = null;
        try {
            outs = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                outs.write(buffer, 0, len);
            }
            return outs.toByteArray();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return null;
    }
}
