/*
 * Follows a pass-through push message from arrival to the opened page. The receiver turns the
 * message's JSON content into a notice. The notice's click intent is then fed back into the same
 * receiver, which posts a click report to a local HTTP server and broadcasts a URL jump. The jump
 * receiver opens the URL in the one browser activity registered with the shadow package manager.
 * The report server address comes from the push preferences and is set before the message arrives.
 */
package com.alterel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.cmcm.sdk.push.PushPreferences;
import com.cmcm.sdk.push.api.CMPushSDKMessage;
import com.cmcm.sdk.push.bean.AppConfig;
import com.cmcm.sdk.push.bean.PushMessageHead;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {

    @Test
    public void throughMessageNotificationClickIsReportedAndOpensItsUrl() throws Exception {
        BlockingQueue<String> posts = new LinkedBlockingQueue<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report/action", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            posts.add(body.toString("UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // Only the base address is stored; the captured request shows the client adds the
        // /report/action path.
        PushPreferences.getInstance(app).putString(AppConfig.KEY_SERVER_URL,
                "http://127.0.0.1:" + server.getAddress().getPort());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://a.example/x"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "com.browser.Main";
        // Gives this VIEW intent exactly one handling activity, so the opened intent's component
        // can be checked.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);

        CMPushSDKMessage msg = new CMPushSDKMessage();
        PushMessageHead head = new PushMessageHead();
        head.setPushid("r1");
        head.setMsgid("rm1");
        msg.setMessageHead(head);
        msg.setPlatform("fcm");
        // Marks the message as pass-through, so the receiver builds its own notice from the title,
        // content and url in the JSON.
        msg.setThrough(true);
        msg.setContent("{\"title\":\"Hi\",\"content\":\"c\",\"url\":\"http://a.example/x\"}");
        PushMessageReceiver receiver = new PushMessageReceiver();
        receiver.onReceiveThroughMessage(app, msg);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The saved intent is the one inside the notice's PendingIntent; passing it to onReceive
        // stands for the user's tap.
        Intent click = shadowOf(shadowOf(nm).getNotification(PushMessageReceiver.NOTIFY_ID_PUSH).contentIntent).getSavedIntent();
        receiver.onReceive(app, click);
        String report = posts.poll(10, TimeUnit.SECONDS);
        // Stopped after the poll. If the poll timed out, report is null and the next check fails.
        server.stop(0);
        // The pushid and msgid come from the message head, and action=2 marks the click.
        assertTrue(report, report.contains("&platform=fcm&push_through=0&pushid=r1&msgid=rm1&action=2"));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The jump is the last broadcast sent after the click.
        Intent jump = sent.get(sent.size() - 1);
        assertEquals(PushNotificationReceiver.ACTION_PUSH_URL_JUMP, jump.getAction());
        new PushNotificationReceiver().onReceive(app, jump);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("http://a.example/x", opened.getDataString());
        // The URL is opened in the registered browser activity.
        assertEquals("com.browser.Main", opened.getComponent().getClassName());
    }
}
