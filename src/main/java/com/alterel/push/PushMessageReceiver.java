/*
 * Receives the push SDK's callbacks. A through message becomes a local notification whose click
 * intent points back at this same receiver, and a click on a push notification opens the message's
 * url. parse turns message content into JSON and gives an empty object on any error, so missing
 * fields read as empty strings, and the notification or the jump is then skipped. Registration,
 * shown notifications and command results are only logged.
 */
package com.alterel.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alterel.notification.NotificationManagerWrapper;
import com.alterel.notification.normal.NotificationModel;
import com.alterel.notification.normal.NotificationSetting;
import com.cmcm.sdk.push.PushReporter;
import com.cmcm.sdk.push.api.CMPushCommandMessage;
import com.cmcm.sdk.push.api.CMPushSDKMessage;
import com.cmcm.sdk.push.api.CMPushSDKReceiver;
import com.cmcm.sdk.push.bean.PushMessageHead;
import com.cmcm.sdk.utils.Logger2;

import org.json.JSONObject;

/**
 * The app's receiver of the push SDK's broadcasts (named to CMPushSDK.setBroadcastReceiverClassName).
 * A through message {"title","content","url"} is shown as notification NOTIFY_ID_PUSH; its click
 * comes back here as NOTIFICATION_CLICKED with the message still marked through, is reported (a
 * vendor-shown notification's click was reported by its channel already) and opens the url through
 * PushNotificationReceiver.
 */
public class PushMessageReceiver extends CMPushSDKReceiver {
    /**
     * Used as both the notification id and the PendingIntent request code, so a new push replaces
     * the earlier notification and its click intent.
     */
    public static final int NOTIFY_ID_PUSH = 1792;

    @Override
    public void onRegister(Context context, CMPushSDKMessage message) {
        Logger2.logD("push registered: " + message.getPlatform() + " " + message.getRegId());
    }

    @Override
    public void onReceiveThroughMessage(Context context, CMPushSDKMessage message) {
        JSONObject json = parse(message.getContent());
        String title = json.optString("title");
        // A message without a title or a url is dropped; the content may be empty.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(json.optString("url"))) {
            return;
        }
        // The click comes back to this receiver with the whole message attached under MESSAGE, so
        // onNotificationClick can read its url and head.
        Intent click = new Intent(NOTIFICATION_CLICKED).setClass(context, PushMessageReceiver.class);
        click.putExtra(MESSAGE, message);
        NotificationSetting setting = new NotificationSetting();
        setting.mNotifyId = NOTIFY_ID_PUSH;
        NotificationModel model = new NotificationModel();
        model.mTickerTitle = title;
        model.mTitle = title;
        model.mContent = json.optString("content");
        // FLAG_UPDATE_CURRENT puts the newest message's extras into the existing intent for the
        // same request code.
        model.mPendingIntent = PendingIntent.getBroadcast(context, NOTIFY_ID_PUSH, click,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManagerWrapper.getInstance().sendNotification(setting, model);
    }

    @Override
    public void onReceiveNotification(Context context, CMPushSDKMessage message) {
        Logger2.logD("push notification shown: " + message.getPlatform());
    }

    @Override
    public void onNotificationClick(Context context, CMPushSDKMessage message) {
        PushMessageHead head = message.getMessageHead();
        // Only through messages that carry a head are reported here.
        if (message.isThrough() && head != null) {
            PushReporter.getInstance().report(context, 2, head.getPushid(), head.getMsgid(), message.getPlatform(), 0);
        }
        String url = parse(message.getContent()).optString("url");
        if (!TextUtils.isEmpty(url)) {
            // An explicit broadcast to PushNotificationReceiver carries the url and, when a head
            // is present, the message id.
            Intent jump = new Intent(PushNotificationReceiver.ACTION_PUSH_URL_JUMP)
                    .setClass(context, PushNotificationReceiver.class);
            jump.putExtra(PushNotificationReceiver.EXTRA_URL_STRING, url);
            if (head != null) {
                jump.putExtra(PushNotificationReceiver.EXTRA_PUSH_MSG_ID, head.getMsgid());
            }
            context.sendBroadcast(jump);
        }
    }

    @Override
    public void onCommandResult(Context context, CMPushCommandMessage message) {
        Logger2.logD("push command " + message.getCommand() + ": " + message.getResultCode());
    }

    private static JSONObject parse(String content) {
        try {
            return new JSONObject(content);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
