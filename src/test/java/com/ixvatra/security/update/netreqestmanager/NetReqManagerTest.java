/*
 * Points every polling host at a local HTTP server, waits out the version poll the app's start
 * began, then clears the NetReqManager singleton so a fresh one polls at once. The getversions
 * reply names a version for each cloud item; the test waits for those to be stored in
 * ServiceConfigManager under each item class's name and checks that each item's file exists.
 */
package com.ixvatra.security.update.netreqestmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alterel.configmanager.ServiceConfigManager;
import com.ixvatra.security.update.updateitem.ItemCMWizardReqVer;
import com.ixvatra.security.update.updateitem.ItemCloudMessage2ReqVer;
import com.ixvatra.security.update.updateitem.ItemResultPageCloudCfg;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetReqManagerTest {

    @Test
    public void versionPollStoresEachItemsFileAndVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> files = new HashMap<>();
        // cloudPriority, cloudMsgEx and CMWizard are checked against ItemResultPageCloudCfg,
        // ItemCloudMessage2ReqVer and ItemCMWizardReqVer, and each has an /api reply served below.
        files.put("/alterel_lite_cn/getversions.php",
                "{\"versions\":{\"cloudPriority\":\"3\",\"cloudMsgEx\":\"5\",\"CMWizard\":\"2\",\"upDatabase\":\"9\"}}");
        files.put("/api/GetCloudPriority", "{\"p\":1}");
        files.put("/api/GetCloudMsgEx", "{\"msgs\":[]}");
        files.put("/api/GetCloudWizard", "{\"w\":1}");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = files.get(ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        ServiceConfigManager cfg = ServiceConfigManager.getInstanse(app);
        String root = "http://127.0.0.1:" + server.getAddress().getPort();
        // Each host's root is stored under server_root_ plus the host name.
        for (String host : new String[] {"update.service.example", "www.update-service.example", "api.example"}) {
            cfg.setStringValue("server_root_" + host, root);
        }
        try {
            // The app's start polls the built-in host on a thread of its own. That poll shares the url and the file
            // of every manager, so it must have failed before a new manager polls.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Threads are matched by name; join returns at once for any that has already
                // ended.
                if ("getversions".equals(t.getName())) {
                    t.join();
                }
            }
            // A new manager reads the setting and polls at once.
            java.lang.reflect.Field inst = NetReqManager.class.getDeclaredField("instance");
            inst.setAccessible(true);
            inst.set(null, null);
            cfg.setPollVersionsTime(0);
            NetReqManager.getInstance();
            // Waits up to 100 times 100 ms, ten seconds in all, for the CMWizard version before
            // asserting.
            for (int i = 0; i < 100 && !"2".equals(cfg.getStringValue("ItemCMWizardReqVer", "")); i++) {
                Thread.sleep(100);
            }
            assertEquals("3", cfg.getStringValue("ItemResultPageCloudCfg", ""));
            assertEquals("5", cfg.getStringValue("ItemCloudMessage2ReqVer", ""));
            assertEquals("2", cfg.getStringValue("ItemCMWizardReqVer", ""));
            assertTrue(new File(ItemResultPageCloudCfg.getPath()).isFile());
            assertTrue(new File(ItemCloudMessage2ReqVer.getDefaultPath()).isFile());
            assertTrue(new File(ItemCMWizardReqVer.getPath()).isFile());
            // No Wi-Fi: the data update waits for it.
            assertTrue(cfg.getDownzipHaveWifiTaskWait());
        } finally {
            // The server is stopped in finally, so a failed assertion doesn't leave it running.
            server.stop(0);
        }
    }
}
