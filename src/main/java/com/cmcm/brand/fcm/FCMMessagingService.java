/*
 * Turns incoming Firebase messages into the SDK's message flow, only when "fcm" is an enabled
 * platform. The data map yields a content string and an optional head string. A message carrying a
 * notification goes out as an arrived-notification broadcast. A data-only message is checked for
 * repeats through its parsed head and reported, then either dispatched by head type through
 * PushDispatcher or broadcast as a pass-through message. The other callbacks only log.
 */
package com.cmcm.brand.fcm;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.sdk.push.PushDispatcher;
import com.cmcm.sdk.push.PushReporter;
import com.cmcm.sdk.push.api.CMPushSDKMessage;
import com.cmcm.sdk.push.api.PushBroadcaster;
import com.cmcm.sdk.push.bean.PlatformConfig;
import com.cmcm.sdk.push.bean.PushMessage;
import com.cmcm.sdk.push.bean.PushMessageHead;
import com.cmcm.sdk.utils.Logger2;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * channel of fcm
 */
public class FCMMessagingService extends FirebaseMessagingService{
    /**
     * Holds the service itself, assigned in the constructor, and is the Context passed to every
     * broadcaster, reporter and dispatcher call.
     */
    Context context;
    public FCMMessagingService(){
        context = this;
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // When "fcm" is not configured, the whole message is dropped, including the super call.
        if(PlatformConfig.getInstance().getPlatforms().contains("fcm")) {
            super.onMessageReceived(remoteMessage);
            PushMessageHead messageHead = null;
            Map<String,String> map = remoteMessage.getData();
            String content = null;
            String headStr = null;
            // An empty or null data map leaves both content and headStr null.
            if (map!=null && map.size()>0){
                // "_cm_msg" wins over "msg" when both keys are present.
                if(map.containsKey("_cm_msg")){
                    content = map.get("_cm_msg");
                }else if(map.containsKey("msg")){
                    content = map.get("msg");
                }
                if(map.containsKey("_cm_head")){
                    headStr = map.get("_cm_head");
                }


                // Without either message key, the other data entries become JSON content, leaving
                // out the head. Example: {"a":"1","_cm_head":"h"} gives content {"a":"1"} and
                // headStr "h"; a map holding only "_cm_head" gives content "".
                if(!map.containsKey("_cm_msg") && !map.containsKey("msg")){
                    JSONObject jsonObject = new JSONObject();
                    Set<Map.Entry<String, String>> iterator = map.entrySet();
                    try {
                        for (Map.Entry<String, String> temp : iterator) {
                            String key = temp.getKey();
                            if(!"_cm_head".equals(key)) {
                                jsonObject.put(key, temp.getValue());
                            }
                            Logger2.logD("key:" + key + "  value:" + temp.getValue());
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    if(jsonObject.length() == 0){
                        content = "";
                    }else {
                        content = jsonObject.toString();
                    }
                }

            }

            //透传
            CMPushSDKMessage sdkMessage = new CMPushSDKMessage();
            // The raw RemoteMessage is attached before branching, so the notification path also
            // carries it.
            sdkMessage.setRemoteMessage(remoteMessage);
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            // Notification messages skip head parsing and the repeat check, and content is passed
            // exactly as built from the data map, possibly null.
            if(notification != null){
                Logger2.logD("====通知栏数据==");
                Logger2.logD("getBody:"+notification.getBody());
                Logger2.logD("getBodyLocalizationKey:"+notification.getBodyLocalizationKey());
                Logger2.logD("getClickAction:"+notification.getClickAction());
                Logger2.logD("getTitle:"+notification.getTitle());
                Logger2.logD("getTitleLocalizationKey:"+notification.getTitleLocalizationKey());
                PushBroadcaster.getInstance().sendNotificationArrived(context, content, null, sdkMessage, "fcm");
            }else {

                try{
                    PushMessage mPushMessage = new PushMessage();
                    // headStr may be null here. An exception anywhere in this block is only
                    // printed, and processing falls through to the dispatch step below.
                    mPushMessage.parseHead(headStr);
                    messageHead = mPushMessage.getHead();

                    if(messageHead!=null){
                        // A repeat is reported with status -1 and stops here, while a new message
                        // is reported with 1. Both reports carry the Firebase message id.
                        if (mPushMessage.isRepeat()){
                            PushReporter.getInstance().reportPushByMessageId(context, -1, messageHead.getPushid(), messageHead.getMsgid(), remoteMessage.getMessageId(), 0);
                            return;
                        }else {
                            PushReporter.getInstance().reportPushByMessageId(context, 1, messageHead.getPushid(), messageHead.getMsgid(), remoteMessage.getMessageId(), 0);
                        }
                    }
                    // Empty content ends handling after the report, so nothing is dispatched or
                    // broadcast.
                    if(TextUtils.isEmpty(content)) {
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // A head with a non-empty type sends the content to PushDispatcher instead of the
                // pass-through broadcast.
                if (messageHead != null && !TextUtils.isEmpty(messageHead.getType())) {
                    PushDispatcher.dispatch(context, content, messageHead, "fcm");
                    return;
                }
                sdkMessage.setContent(content);
                sdkMessage.setPlatform("fcm");
                // Marks the message as pass-through data rather than a notification.
                sdkMessage.setThrough(true);
                sdkMessage.setMessageHead(messageHead);
                sdkMessage.setRemoteMessage(remoteMessage);
                PushBroadcaster.getInstance().sendThroughMessage(context, null, sdkMessage);

            }

            // Not reached when a repeat or empty content returned early.
            Logger2.logD("========FCMMessagingService  onMessageReceived =====" + remoteMessage.getData().size());
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        Logger2.logD("========FCMMessagingService  onDeletedMessages =====");
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
        Logger2.logD("========FCMMessagingService  onMessageSent =====");
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
        Logger2.logD("========FCMMessagingService  onSendError =====");
    }
}
