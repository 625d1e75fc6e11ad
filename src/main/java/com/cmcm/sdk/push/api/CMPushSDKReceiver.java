/*
 * Base broadcast receiver that apps subclass to get push events: onReceive reads each Intent's
 * action and extras and routes them to one of five abstract callbacks. Command results arrive as a
 * Serializable CMPushCommandMessage and return early. Every other action rebuilds a
 * CMPushSDKMessage from the MESSAGE parcelable, then attaches the MiPushMessage, head and bundle
 * carried as separate extras before dispatch.
 */
package com.cmcm.sdk.push.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcm.sdk.push.bean.PushMessageHead;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.Serializable;

public abstract class CMPushSDKReceiver extends BroadcastReceiver{

    public static final String RECEIVE_THROUGH_MESSAGE = "com.cm.push.sdk.RECEIVE_THROUGH_MESSAGE";

    public static final String NOTIFICATION_CLICKED = "com.cm.push.sdk.NOTIFICATION_CLICKED";

    public static final String NOTIFICATION_ARRIVED = "com.cm.push.sdk.NOTIFICATION_ARRIVED";

    public static final String RECEIVE_REGISTER_TOKEN = "com.cm.push.sdk.RECEIVE_REGISTER";

    public static final String RECEIVE_COMMAND_RESULT = "com.cm.push.sdk.RECEIVE_COMMAND_RESULT";

    public static final String MESSAGE = "message";

    public static final String BUNDLE = "bundle";

    public static final String Mi_MESSAGE = "mi_message";

    public static final String MESSAGE_HEAD = "message_head";


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        CMPushSDKMessage message = null;
        try {
            // Checked first because these intents hold a CMPushCommandMessage under the MESSAGE
            // key, which cannot be read as the parcelable used below.
            if (RECEIVE_COMMAND_RESULT.equals(action)) {
                CMPushCommandMessage messageCommand = (CMPushCommandMessage)intent.getSerializableExtra(MESSAGE);
                onCommandResult(context, messageCommand);
                return;
            }

            // If the MESSAGE extra is missing, message is null and the first setter call throws
            // NullPointerException, which the catch logs, so no callback runs.
            message = intent.getParcelableExtra(MESSAGE);
            Serializable mi = intent.getSerializableExtra(Mi_MESSAGE);
            // The head and MiPushMessage extras replace the parcel's values only when present, but
            // the bundle is always replaced, with null when the BUNDLE extra is absent.
            if (mi != null) {
                message.setMiPushMessage((MiPushMessage)mi);
            }
            PushMessageHead messageHead = intent.getParcelableExtra(MESSAGE_HEAD);
            if (messageHead != null) {
                message.setMessageHead(messageHead);
            }
            message.setBundle(intent.getBundleExtra(BUNDLE));
            // An action matching none of these is still parsed but reaches no callback.
            if (RECEIVE_REGISTER_TOKEN.equals(action)) {
                onRegister(context, message);
            }else if (RECEIVE_THROUGH_MESSAGE.equals(action)) {
                onReceiveThroughMessage(context, message);
            }else if (NOTIFICATION_ARRIVED.equals(action)) {
                onReceiveNotification(context, message);
            }else if (NOTIFICATION_CLICKED.equals(action)) {
                onNotificationClick(context, message);
            }
        }catch (Exception e) {
            // Any failure, including a ClassCastException from a wrongly typed extra, is printed
            // and swallowed, so the broadcast never crashes the app.
            e.printStackTrace();
        }
    }

    public abstract void onRegister(Context context, CMPushSDKMessage cmPushSDKMessage);

    public abstract void onReceiveThroughMessage(Context context,CMPushSDKMessage cmPushSDKMessage);

    public abstract void onReceiveNotification(Context context,CMPushSDKMessage cmPushSDKMessage);

    public abstract void onNotificationClick(Context context,CMPushSDKMessage cmPushSDKMessage);

    public abstract void onCommandResult(Context context,CMPushCommandMessage cmPushCommandMessage);

}
