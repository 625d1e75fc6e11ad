/*
 * Exercises the cloud config path end to end. A value is pulled from a local HTTP server that
 * stands in as the backup server, then read in-process through CloudConfigExtra, and read again
 * through CloudConfigService once the app binds it. An abtest push is then written to a merge file
 * and overrides the pulled value. Two smaller tests check that a push with no info block leaves
 * the merge file empty, and that the OS-version condition matches a dotted release. The tear-down
 * stops the server and clears the static IPCUtils.mService so that one test's binding never
 * reaches another.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.drarivik.cloudconfig.ipc.CloudConfigDataGetter;
import com.drarivik.cloudconfig.ipc.CloudConfigService;
import com.drarivik.cloudconfig.ipc.IPCUtils;
import com.drarivik.cloudconfig.push.PushDataHelper;
import com.drarivik.cloudconfig.push.PushDataReceiver;
import com.drarivik.cloudconfig.push.PushDataUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigExtraTest {
    /**
     * Created only by the test that needs it, which is why the tear-down checks it for null.
     */
    private HttpServer server;

    @After
    public void stop() {
        if (server != null) server.stop(0);
        IPCUtils.mService = null;
    }

    @Test
    public void pulledValueIsReadAndAbTestPushOverridesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The reply has a second line after the newline, and the test still expects junk_quantity
        // 7 from the nested key_value string, so the trailing text must not break the parse.
        byte[] cube = "{\"data\":[{\"func_type\":\"3\",\"section\":\"junk_color_control\",\"key_value\":\"{\\\"junk_quantity\\\":7}\"}]}\nignored"
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the OS pick a free port; the real port is read back from getAddress when the
        // URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cube/config", ex -> {
            ex.sendResponseHeaders(200, cube.length);
            ex.getResponseBody().write(cube);
            ex.close();
        });
        server.start();
        // Nothing is expected to listen on port 1 of the loopback address, so the first URL fails
        // and the request falls through to the second URL, which points at the local server.
        CubeSDK.getInstance().setServerUrl("http://127.0.0.1:1/none", "http://127.0.0.1:" + server.getAddress().getPort());
        PullCloudConfig.getInstance().getConfig("v1"); // the main server is down: the backup answers
        // The pull can finish on another thread, so this polls up to 100 times, 100 ms apart
        // (about 10 s), until the value read with default 0 becomes 7.
        for (int i = 0; i < 100 && CloudConfigExtra.getIntValue(3, "junk_color_control", "junk_quantity", 0) != 7; i++) {
            Thread.sleep(100);
        }
        assertEquals(7, CloudConfigExtra.getIntValue(3, "junk_color_control", "junk_quantity", 0));

        // The app reads through the service that its start binds.
        CloudConfigService service = new CloudConfigService();
        service.onCreate();
        // Robolectric does not create services on bind; this hands the service's binder to any
        // bindService call for that component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CloudConfigService.class), service.onBind(new Intent()));
        CubeSDK.getInstance().bindService(app);
        // Idling runs the bind callback queued on the main looper, so the getter has the service
        // before the read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, CloudConfigDataGetter.getIntValue(3, "junk_color_control", "junk_quantity", 0));

        // Same func_type and section as the pulled data, but with junk_quantity 9, wrapped in an
        // abtest action with an info block.
        String push = "{\"action\":\"abtest\",\"info\":{\"exp_id\":\"e1\",\"exp_endtime\":0},"
                + "\"data\":{\"func_type\":\"3\",\"section\":\"junk_color_control\",\"key_value\":\"{\\\"junk_quantity\\\":9}\"}}";
        new PushDataReceiver().onReceive(app, new Intent(PushDataReceiver.ACTION_PUSH_DATA_RECEIVE).putExtra("data", push));
        // The receiver only writes the merge file; the getter sees the pushed 9 over the pulled 7
        // only after initMergeData loads it.
        assertTrue(PushDataUtils.getMergeFile(app).length() > 0);
        PushDataHelper.initMergeData(app);
        assertEquals(9, CloudConfigDataGetter.getIntValue(3, "junk_color_control", "junk_quantity", 0));
        // A key that is in neither the pulled nor the pushed data falls back to the caller's
        // default.
        assertEquals("dflt", CloudConfigExtra.getStringValue(3, "junk_color_control", "missing", "dflt"));
    }

    @Test
    public void pushWithoutInfoIsNotMerged() {
        Application app = RuntimeEnvironment.getApplication();
        // Action only, with no info block.
        new PushDataReceiver().onReceive(app, new Intent(PushDataReceiver.ACTION_PUSH_DATA_RECEIVE).putExtra("data", "{\"action\":\"abtest\"}"));
        assertEquals(0, PushDataUtils.getMergeFile(app).length());
    }

    @Test
    public void osVersionConditionMatchesADottedReleaseByItsMajorVersion() {
        // The release "8.1.0" matches the list entry "8" by its major version, so "in" holds and
        // "notin" fails.
        assertTrue(PushDataUtils.condtionVersion("8.1.0", "in", Arrays.asList("8")));
        assertFalse(PushDataUtils.condtionVersion("8.1.0", "notin", Arrays.asList("8")));
    }
}
