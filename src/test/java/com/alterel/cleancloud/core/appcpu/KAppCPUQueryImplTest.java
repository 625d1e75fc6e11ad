/*
 * Follows the app CPU query from the local database to the server and then to the cache. One
 * package has a hand-written row in the high-frequency database. The other is answered by a local
 * HTTP server, which is reached through the server root stored in cleancloud_pref. The server
 * decodes the request with KAppCPUQueryImpl.QUERY_KEY, records how many packages were asked for
 * and replies with encoded JSON. A later sync query must then find the server's answer in the
 * cache.
 */
package com.alterel.cleancloud.core.appcpu;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alterel.cleancloud.IKAppCPUCloudQuery;
import com.alterel.cleancloud.IKAppCPUCloudQuery.AppCPUQueryData;
import com.alterel.cleancloud.IKAppCPUCloudQuery.AppCPUQueryParam;
import com.alterel.cleancloud.IKAppCPUCloudQuery.AppCPUQueryResult;
import com.alterel.cleancloud.core.KCleanCloudFactroy;
import com.alterel.cleancloud.core.base.CleanCloudDataPathUtil;
import com.alterel.cleancloud.core.util.EnDeCodeUtils;
import com.alterel.cleancloud.core.util.KQueryMd5Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KAppCPUQueryImplTest {
    private HttpServer server;
    private final List<Integer> postedCounts = new ArrayList<>();

    @After
    public void stop() {
        // The server is null when the test failed before creating it.
        if (server != null) server.stop(0);
    }

    @Test
    public void localDatabaseThenServerThenCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
                // The high frequency database that the app installed from the assets at start with one package: md5 id 5, env 0, version 3, max 60 avg 20.
        File hf = new File(CleanCloudDataPathUtil.getOwnDataFile(KCleanCloudFactroy.getCleanCloudGlue(), app, KAppCPUQueryTaskDef.getHighFreqDbname()));
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(hf, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS pkg(_id INTEGER PRIMARY KEY, pkg INTEGER)");
        // cpu_no_data is created but stays empty.
        db.execSQL("CREATE TABLE IF NOT EXISTS cpu_no_data(pkg INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS cpu(_id INTEGER PRIMARY KEY, cpuInfo BLOB, descInfo TEXT, replace INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS replace(_id INTEGER PRIMARY KEY, replace TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS desc(_id INTEGER PRIMARY KEY, desc TEXT)");
        long half = KQueryMd5Util.getMD5High64BitFromMD5(KQueryMd5Util.getPkgQueryMd5Bytes(KQueryMd5Util.getMd5Digest(), "com.local.app"));
        db.execSQL("INSERT INTO pkg VALUES(5, ?)", new Object[] {half});
        // The key is built from md5 id 5, env 0 and version 3, so it matches the parameter
        // ("com.local.app", 3, 0).
        db.execSQL("INSERT INTO cpu VALUES(?, ?, NULL, NULL)", new Object[] {KAppCPUUtils.getPrimaryKey((short) 5, (byte) 0, 3), new byte[] {60, 20, 0}});
        db.close();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cpui", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            // Decodes the request in place from offset 8, leaving the first 8 bytes as they are.
            EnDeCodeUtils.xorEncodeBytes(body, 8, body.length - 8, KAppCPUQueryImpl.QUERY_KEY);
            // Reads byte 36 of the decoded body, unsigned, as the number of packages in the
            // request, and records it for the assertion below.
            int count = body[36] & 0xff;
            synchronized (postedCounts) { postedCounts.add(count); }
            StringBuilder json = new StringBuilder("{\"s\":[");
            // Builds one entry per requested package. For a count of 1 this gives
            // {"s":[{"e":1,"a":10,"m":30,"d":"Use a lighter app"}]}. The assertions below expect m
            // as the max usage 30, a as the average 10 and d as the replace text.
            for (int i = 0; i < count; i++) json.append(i > 0 ? "," : "").append("{\"e\":1,\"a\":10,\"m\":30,\"d\":\"Use a lighter app\"}");
            byte[] out = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
            // The response is encoded over its whole length from offset 0, unlike the request.
            EnDeCodeUtils.xorEncodeBytes(out, 0, out.length, KAppCPUQueryImpl.QUERY_KEY);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        // commit writes synchronously, so the server root is stored before initialize runs.
        app.getSharedPreferences("cleancloud_pref", Context.MODE_PRIVATE).edit()
                .putString("server_root_intl.cpuquery.example", "http://127.0.0.1:" + server.getAddress().getPort()).commit();

        IKAppCPUCloudQuery query = KCleanCloudFactroy.createAppCPUCloudQuery();
        query.initialize();
        AppCPUQueryParam local = new AppCPUQueryParam("com.local.app", 3, (byte) 0);
        AppCPUQueryParam net = new AppCPUQueryParam("com.net.app", 7, (byte) 0);
        final Map<String, AppCPUQueryData> got = new HashMap<>();
        // Results may arrive in several calls; each is added to got by package name.
        query.queryAppCPUInfoAsync(Arrays.asList(local, net), new IKAppCPUCloudQuery.IAppCPUQueryCallback() {
            public boolean checkStop() { return false; }
            public void onGetQueryId(int id) { }
            public void onGetQueryResult(int id, Collection<AppCPUQueryData> results, boolean end) {
                for (AppCPUQueryData d : results) got.put(d.mQueryParam.getPkgName(), d);
            }
        });
        // Waits up to 10000 ms and expects 0 as the result.
        assertEquals(0, query.waitForComplete(10000, true));

        AppCPUQueryData l = got.get("com.local.app"), n = got.get("com.net.app");
        // The local package comes from the high-frequency database with max 60, and the other from
        // the server with max 30.
        assertEquals(IKAppCPUCloudQuery.ResultSourceType.HFREQ, l.mResultSource);
        assertEquals(60, l.mResult.mMaxCPUUsage);
        assertEquals(IKAppCPUCloudQuery.ResultSourceType.CLOUD, n.mResultSource);
        assertEquals(30, n.mResult.mMaxCPUUsage);
        assertEquals(Arrays.asList(1), postedCounts); // only the unknown package went out

        // The server's answer is now cached and found without the network.
        Map<AppCPUQueryParam, AppCPUQueryResult> sync = query.queryAppCPUShowInfoSync(Arrays.asList(net));
        AppCPUQueryResult cached = sync.values().iterator().next();
        assertEquals(IKAppCPUCloudQuery.ResultSourceType.CACHE, cached.mShowInfoResultSource);
        assertEquals(10, cached.mAvgCPUUsage);
        assertEquals("Use a lighter app", cached.mShowInfo.mReplaceDesc); // the replace text survives the cache
        query.unInitialize();
    }
}
