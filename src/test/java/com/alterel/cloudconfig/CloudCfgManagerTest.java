/*
 * Checks that cloud config downloaded over HTTP is parsed into the config store, that a file whose
 * body fails its MD5 check is not taken, and that the saved files are loaded again after the
 * in-memory data is cleared. An embedded HttpServer on a local port serves a fixed map from
 * request path to body. The update root in ServiceConfigManager is pointed at that server, and the
 * process name is forced through reflection. The test then polls until the downloaded value shows
 * up. tearDown stops the server and clears the forced name so later tests start without either.
 */
package com.alterel.cloudconfig;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alterel.configmanager.ServiceConfigManager;
import com.ixvatra.security.RuntimeCheck;
import com.ixvatra.security.update.Miscellaneous;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CloudCfgManagerTest {
    private HttpServer server;

    @After
    public void tearDown() throws Exception {
        // server stays null when the test fails before creating it, hence the check.
        if (server != null) server.stop(0);
        // null removes the forced process name set by the test.
        setProcName(null);
    }

    /** Cloud config is read in the service process only. */
    private static void setProcName(String name) throws Exception {
        // sProcName is a private static field, so it is reached by reflection, and set takes null
        // as the instance.
        Field f = RuntimeCheck.class.getDeclaredField("sProcName");
        f.setAccessible(true);
        f.set(null, name);
    }

    /**
     * Reads the value that only foo.ini defines; 0 is the default returned until that file is
     * loaded.
     */
    private static int pidHigh() {
        return CloudCfgDataWrapper.getCloudCfgIntValue("process_settings", "process_pid_high", 0);
    }

    @Test
    public void downloadedConfigIsReadAndSurvivesARestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setProcName(app.getPackageName() + ":service");
        String foo = "[process_settings]\nprocess_pid_high=77\n";
        // Hex MD5 of the exact UTF-8 bytes later served for foo.ini, so foo's index entry matches
        // its body.
        String fooMd5 = Miscellaneous.encodeHex(MessageDigest.getInstance("MD5").digest(foo.getBytes(StandardCharsets.UTF_8)));
        Map<String, String> files = new HashMap<>();
        // The index lists foo at version 3 with the matching MD5, and bar at version 1 with an MD5
        // of "0123" that its body cannot produce.
        files.put("/controller/CloudCfg.php", "[main_cfg]\nversion=2\n[foo]\nversion=3\npath=/cfg/foo.ini\nmd5=" + fooMd5
                + "\n[bar]\nversion=1\npath=/cfg/bar.ini\nmd5=0123\n");
        files.put("/cfg/foo.ini", foo);
        files.put("/cfg/bar.ini", "[process_settings]\nprocess_pid_avg=5\n");
        // Port 0 lets the system choose a free port, which is read back through
        // getAddress().getPort() below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Each request path is looked up in files, and the body is sent with its exact length
            // as the content length.
            byte[] body = files.get(ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        ServiceConfigManager cfg = ServiceConfigManager.getInstanse(app);
        cfg.setStringValue("server_root_update.service.example", "http://127.0.0.1:" + server.getAddress().getPort());

        CloudCfgManager.getInstance().startUpdateCloudCfg(false);
        // The update runs in the background, so this waits up to 100 rounds of 100 ms, about 10 s,
        // before asserting.
        for (int i = 0; i < 100 && pidHigh() != 77; i++) Thread.sleep(100);
        assertEquals(77, pidHigh());
        assertEquals("3", cfg.getCloudCfgVersion("foo"));
        // bar's body doesn't match its MD5: neither its values nor its version are taken.
        assertEquals(0, CloudCfgDataWrapper.getCloudCfgIntValue("process_settings", "process_pid_avg", 0));
        assertEquals("0", cfg.getCloudCfgVersion("bar"));

        CloudCfgData.getInstance().clearData(); // a new start: only the saved files are left
        // initCfg has to rebuild the data from the saved files alone, and the same 10 s poll waits
        // for it.
        CloudCfgManager.getInstance().initCfg();
        for (int i = 0; i < 100 && pidHigh() != 77; i++) Thread.sleep(100);
        assertEquals(77, pidHigh());
    }
}
