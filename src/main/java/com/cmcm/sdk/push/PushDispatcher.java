package com.cmcm.sdk.push;

import android.content.Context;
import android.content.Intent;

import com.cmcm.sdk.push.api.CMPushSDKMessage;
import com.cmcm.sdk.push.api.PushBroadcaster;
import com.cmcm.sdk.push.bean.PushMessageHead;
import com.cmcm.sdk.utils.Logger2;

/**
 * Routes a message whose _cm_head names a type. "cube" is cloud-config data: it goes as extra
 * "data" in the cube push-data broadcast to this app (read by PushDataReceiver). A type this
 * SDK doesn't know reaches the host app as a through message like an untyped one.
 */
public class PushDispatcher {
    public static final String TYPE_CUBE = "cube";
    private static final String ACTION_CUBE_DATA = "com.cmcm.base.cube.action.push.data.receive";

    public static void dispatch(Context context, String content, PushMessageHead head, String platform) {
        Logger2.logD("dispatch type:" + head.getType() + " platform:" + platform);
        if (TYPE_CUBE.equals(head.getType())) {
            Intent intent = new Intent(ACTION_CUBE_DATA);
            intent.setPackage(context.getPackageName());
            intent.putExtra("data", content);
            context.sendBroadcast(intent);
            return;
        }
        CMPushSDKMessage message = new CMPushSDKMessage();
        message.setContent(content);
        message.setPlatform(platform);
        message.setThrough(true);
        message.setMessageHead(head);
        PushBroadcaster.getInstance().sendThroughMessage(context, null, message);
    }
}
