/*
 * Drives the push SDK end to end against a local HTTP server. The server answers every request
 * with code 0 and queues the bodies posted to /report/action. FCM messages go to the messaging
 * service, and Huawei tokens, messages and clicks go to its receiver. Each test then reads the
 * last broadcast the application sent and the next action report. In these tests the report's
 * action is 1 for a delivered message, -1 for a repeat and 2 for a click, with push_through 0 for
 * messages and 1 for the click. Two more tests cover the message Parcel and how ReportData spots
 * changed parameters.
 */
package com.cmcm.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.cmcm.brand.fcm.FCMMessagingService;
import com.cmcm.brand.huawei.HuaweiPushRevicer;
import com.cmcm.brand.huawei.HuaweiPushStore;
import com.cmcm.sdk.push.api.CMPushSDK;
import com.cmcm.sdk.push.api.CMPushSDKMessage;
import com.cmcm.sdk.push.api.CMPushSDKReceiver;
import com.cmcm.sdk.push.bean.AppConfig;
import com.cmcm.sdk.push.bean.PushMessageHead;
import com.cmcm.sdk.push.bean.ReportData;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PushMessageFlowTest {
    private HttpServer server;
    private final BlockingQueue<String> actions = new LinkedBlockingQueue<String>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            // Only action reports are queued; every other call still gets the same reply.
            if (exchange.getRequestURI().getPath().equals("/report/action")) {
                actions.add(body.toString("UTF-8"));
            }
            byte[] ok = "{\"code\":0}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        PushPreferences.getInstance(app).putString(AppConfig.KEY_SERVER_URL,
                "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String nextAction() throws InterruptedException {
        // Waits up to 10 s and fails the test if no report arrives.
        String body = actions.poll(10, TimeUnit.SECONDS);
        assertTrue("no action report", body != null);
        return body;
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Returns null when nothing has been broadcast yet.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    private static RemoteMessage fcm(String head, String msg) {
        Bundle b = new Bundle();
        // This id comes back URL-encoded in reports, as fcm_msg=0%3A9.
        b.putString("google.message_id", "0:9");
        b.putString("_cm_head", head);
        b.putString("_cm_msg", msg);
        return new RemoteMessage(b);
    }

    @Test
    public void fcmMessagesAreDispatchedOrBroadcastReportedAndDeduplicated() throws Exception {
        CMPushSDK.register(app, Collections.singletonMap(CMPushSDK.Platform.FCM, CMPushSDK.State.ON),
                CMPushSDK.Server.DOMESTIC);
        FCMMessagingService service = Robolectric.setupService(FCMMessagingService.class);

        // A head with type cube sends the raw msg text out on the cube action, under the data
        // extra, rather than as a push message.
        service.onMessageReceived(fcm("{\"pushid\":\"f1\",\"msgid\":\"fm1\",\"type\":\"cube\",\"repeated\":\"1\"}",
                "{\"action\":\"push\"}"));
        Intent cube = lastBroadcast();
        assertEquals("com.cmcm.base.cube.action.push.data.receive", cube.getAction());
        assertEquals("{\"action\":\"push\"}", cube.getStringExtra("data"));
        String report = nextAction();
        assertTrue(report, report.contains("&platform=fcm&push_through=0&pushid=f1&msgid=fm1&fcm_msg=0%3A9&action=1"));

        String head = "{\"pushid\":\"f2\",\"msgid\":\"fm2\",\"repeated\":\"1\"}";
        // Without a type, the message goes to CMPushSDKReceiver as a parcelled CMPushSDKMessage
        // that carries both content and head.
        service.onMessageReceived(fcm(head, "{\"title\":\"t\"}"));
        Intent through = lastBroadcast();
        assertEquals(CMPushSDKReceiver.RECEIVE_THROUGH_MESSAGE, through.getAction());
        CMPushSDKMessage msg = through.getParcelableExtra(CMPushSDKReceiver.MESSAGE);
        assertEquals("{\"title\":\"t\"}", msg.getContent());
        assertEquals("f2", msg.getMessageHead().getPushid());
        assertTrue(nextAction().contains("pushid=f2&msgid=fm2&fcm_msg=0%3A9&action=1"));

        int count = shadowOf(app).getBroadcastIntents().size();
        // The same head a second time is reported with action -1 and broadcasts nothing, so the
        // count of sent intents stays the same.
        service.onMessageReceived(fcm(head, "{\"title\":\"t\"}"));
        assertTrue(nextAction().contains("pushid=f2&msgid=fm2&fcm_msg=0%3A9&action=-1"));
        assertEquals(count, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void topicSubscriptionWithFcmRegisteredDoesNotThrow() {
        CMPushSDK.register(app, Collections.singletonMap(CMPushSDK.Platform.FCM, CMPushSDK.State.ON),
                CMPushSDK.Server.DOMESTIC);
        // Only checks that subscribing to and unsubscribing from a topic return without throwing.
        CMPushSDK.subScrible(app, "news");
        CMPushSDK.unSubScrible(app, "news");
    }

    @Test
    public void huaweiTokenMessageRepeatAndClick() throws Exception {
        HuaweiPushRevicer receiver = new HuaweiPushRevicer();
        // The token is stored as the reg id and is also broadcast inside a message.
        receiver.onToken(app, "tok1", null);
        assertEquals("tok1", HuaweiPushStore.getInstance(app).getRegId());
        assertEquals("tok1", ((CMPushSDKMessage) lastBroadcast().getParcelableExtra("message")).getRegId());

        // The _cm_head object is taken out of the payload, which leaves {"x":1} as the content.
        byte[] payload = "{\"x\":1,\"_cm_head\":{\"pushid\":\"h1\",\"msgid\":\"hm1\",\"repeated\":\"1\"}}".getBytes("UTF-8");
        assertTrue(receiver.onPushMsg(app, payload, null));
        CMPushSDKMessage msg = lastBroadcast().getParcelableExtra("message");
        assertEquals("{\"x\":1}", msg.getContent());
        assertTrue(nextAction().contains("&platform=huawei&push_through=0&pushid=h1&msgid=hm1&action=1"));
        // onPushMsg returns false for a repeat of the same payload.
        assertFalse(receiver.onPushMsg(app, payload, null));
        assertTrue(nextAction().contains("pushid=h1&msgid=hm1&action=-1"));

        Bundle click = new Bundle();
        // The click extra holds a JSON array of one message, with its own head h2.
        click.putString("pushMsg", "[{\"x\":1,\"_cm_head\":{\"pushid\":\"h2\",\"msgid\":\"hm2\"}}]");
        receiver.onEvent(app, HuaweiPushRevicer.Event.NOTIFICATION_OPENED, click);
        assertEquals(CMPushSDKReceiver.NOTIFICATION_CLICKED, lastBroadcast().getAction());
        assertTrue(nextAction().contains("&platform=huawei&push_through=1&pushid=h2&msgid=hm2&action=2"));
    }

    @Test
    public void messageParcelKeepsItsHead() {
        CMPushSDKMessage msg = new CMPushSDKMessage();
        PushMessageHead head = new PushMessageHead();
        head.setPushid("p");
        msg.setMessageHead(head);
        Parcel parcel = Parcel.obtain();
        msg.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CMPushSDKMessage back = CMPushSDKMessage.CREATOR.createFromParcel(parcel);
        // The head survives the Parcel, while the MiPush message, which was never set, comes back
        // null.
        assertEquals("p", back.getMessageHead().getPushid());
        assertNull(back.getMiPushMessage());
    }

    @Test
    public void regIdParamsChangeOnlyWhenAValueDiffers() {
        ReportData data = new ReportData(app);
        StringBuilder baseline = new StringBuilder();
        // The first call, with an empty old string, writes the current parameters into baseline.
        data.checkParamsChange("", baseline, null);
        // Compared against its own baseline, nothing differs, so the result is empty.
        assertEquals("", data.checkParamsChange(baseline.toString(), new StringBuilder(), null));
        // Appending x to the pkg value changes only that parameter, so its name is the whole
        // result.
        String longer = baseline.toString().replace("&pkg=com.speed.booster.cn", "&pkg=com.speed.booster.cnx");
        assertEquals("pkg", data.checkParamsChange(longer, new StringBuilder(), null));
    }
}
