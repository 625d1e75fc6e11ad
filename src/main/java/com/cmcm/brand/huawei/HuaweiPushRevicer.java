/*
 * Handles HMS push callbacks for new tokens, data messages and notification clicks. onToken stores
 * and reports a changed token in HuaweiPushStore and broadcasts the registration. onPushMsg
 * decodes the payload, reports and filters repeats, then dispatches by head type or broadcasts a
 * pass-through message. onEvent unpacks the payload of a clicked notification and broadcasts the
 * click.
 */
package com.cmcm.brand.huawei;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcm.sdk.push.PushDispatcher;
import com.cmcm.sdk.push.PushReporter;
import com.cmcm.sdk.push.api.CMPushSDKMessage;
import com.cmcm.sdk.push.api.PushBroadcaster;
import com.cmcm.sdk.push.bean.PushMessage;
import com.cmcm.sdk.push.bean.PushMessageHead;
import com.cmcm.sdk.report.ReportManager;
import com.cmcm.sdk.utils.Logger2;
import com.huawei.hms.support.api.push.PushReceiver;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 华为消息
 */
public class HuaweiPushRevicer extends PushReceiver {
    public void onToken(Context context, String regid, Bundle bundle) {
        Logger2.logD("======onToken==========\n+regid:"+regid);
        // getInstance returns null only for a null context with no existing store.
        HuaweiPushStore  store = HuaweiPushStore.getInstance(context);

        // regid must be non-null. Example: stored "" and new "abc" stores abc, records the time in
        // seconds and reports "sdk_register_hw"; receiving "abc" again only sends a report with
        // flag 1 and no params.
        if(!regid.equals(store.getRegId())) {//和历史regid不同，才去上报
            store.setRegId(regid);
            long timeStamp = System.currentTimeMillis()/1000;
            store.setRegTime(timeStamp);

            Map<String, String> params = new HashMap<String, String>();
            params.put("platform", "huawei");
            params.put("regtime", String.valueOf(timeStamp));
            ReportManager.getInstance().reportRegId(context, "sdk_register_hw", params, 0, null);
        }else {
            ReportManager.getInstance().reportRegId(context, "", null, 1, null);
        }
        // The broadcast is sent whether or not the id changed.
        PushBroadcaster.getInstance().sendRegisterBroadcast(context, regid, bundle, "huawei");
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        Logger2.logD("======onPushMsg==========");
        String s = null;
        try {
            // If decoding failed, s would stay null and the message would be rejected below.
            s = new String(msg, "UTF-8");
            Logger2.logD("content:" + s);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        CMPushSDKMessage message = new CMPushSDKMessage();
        PushMessageHead messageHead = null;
        try{
            // An empty payload returns false with no report or broadcast.
            if(TextUtils.isEmpty(s)) return false;
            PushMessage mPushMessage = new PushMessage();
            // s becomes the text returned by parseMsg, and the head is read from the same
            // PushMessage afterwards.
            s = mPushMessage.parseMsg(s);
            messageHead = mPushMessage.getHead();

            if(messageHead!=null){
                // Repeats are reported with -1 and return false; new messages are reported with 1.
                if (mPushMessage.isRepeat()){
                    PushReporter.getInstance().reportPush(context, -1, messageHead.getPushid(), messageHead.getMsgid(), "huawei", 0);
                    return false;
                }else {
                    PushReporter.getInstance().reportPush(context, 1, messageHead.getPushid(), messageHead.getMsgid(), "huawei", 0);
                }
            }
        }catch (Exception e){
            // Failures are only printed, and the message still goes on to dispatch or broadcast; s
            // keeps the raw payload if parseMsg threw.
            e.printStackTrace();
        }
        if(messageHead != null && !TextUtils.isEmpty(messageHead.getType())){
            PushDispatcher.dispatch(context, s, messageHead, "huawei");
        }else {
            //透传
            message.setContent(s);
            message.setPlatform("huawei");
            message.setThrough(true);
            message.setMessageHead(messageHead);
            PushBroadcaster.getInstance().sendThroughMessage(context, bundle, message);
        }
        // Returns true for every message that was neither empty nor a repeat.
        return true;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle bundle) {
        Logger2.logD("======onEvent==========");
        super.onEvent(context, event, bundle);
        // bundle must be non-null, because the payload is read from its "pushMsg" string.
        String msg = bundle.getString("pushMsg");
        CMPushSDKMessage cmPushSDKMessage = new CMPushSDKMessage();

        PushMessageHead mMessageHead = null;
        if (!TextUtils.isEmpty(msg)) {
            JSONObject parent;
            try {
                // The payload is treated as a JSON array whose first object holds the data.
                // Example: [{"a":"1","_cm_head":"h"}] gives content {"a":"1"} and parses head "h";
                // [{"_cm_msg":"x"}] gives content "x".
                JSONArray array = new JSONArray(msg);
                parent = array.optJSONObject(0);
                if (null != parent&&(parent.has("_cm_msg") || parent.has("_cm_head"))) {
                    PushMessage mMessage = new PushMessage();
                    mMessage.parseHead(parent.optString("_cm_head"));
                    if(parent.has("_cm_msg")){
                        msg = parent.optString("_cm_msg");
                    }else{
                        // Without "_cm_msg", the head key is removed and the remaining fields
                        // become the content, or "" if nothing is left.
                        parent.remove("_cm_head");
                        if(parent.length() > 0){
                            msg = parent.toString();
                        }
                        else msg = "";
                    }
                    mMessageHead = mMessage.getHead();
                    if(mMessageHead!=null) {
                        // Click reports use status 2 and a final argument of 1, where arrival
                        // reports use 0.
                        PushReporter.getInstance().reportPush(context, 2, mMessageHead.getPushid(), mMessageHead.getMsgid(),  "huawei", 1);
                    }
                }
            } catch (JSONException e) {
                // On malformed JSON, the raw payload is kept as content and the head stays null.
                e.printStackTrace();
            }
        }
        // The click broadcast is sent for every event, even when msg is null or not in the SDK's
        // format.
        cmPushSDKMessage.setContent(msg);
        cmPushSDKMessage.setPlatform("huawei");
        cmPushSDKMessage.setMessageHead(mMessageHead);
        PushBroadcaster.getInstance().sendNotificationClicked(context, bundle, cmPushSDKMessage);
    }

    public void onPushState(Context context, boolean b) {
        Logger2.logD("======onPushState==========");
    }
}
