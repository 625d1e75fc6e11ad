/*
 * Connects HMS push to the SDK's PushChannel contract. register caches the stored id, asks HMS for
 * a token asynchronously and forwards the result as a "register" command through CommandSender.
 * unregister deletes the token, clears the stored id and time, and sends an "unregister" command.
 * The stored id is written by HuaweiPushRevicer.onToken, not here.
 */
package com.cmcm.brand.huawei;

import android.content.Context;

import com.cmcm.sdk.push.PushChannel;
import com.cmcm.sdk.push.api.CMPushCommandMessage;
import com.cmcm.sdk.utils.CommandSender;
import com.cmcm.sdk.utils.Logger2;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.TokenResult;

import java.util.ArrayList;

public class HuaweiPushChannel extends PushChannel {
    @Override
    public void register(final Context context) {
        // regId holds the last stored id right away, and the token callback below does not update
        // it.
        HuaweiPushStore store = HuaweiPushStore.getInstance(context);
        if(store!=null){
            regId = store.getRegId();
        }
        // context is final because the callback captures it and may run after register returns.
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rtnCode, TokenResult tokenResult) {
                // A command is sent on every callback; a null result gives a command with no
                // result code, reason or arguments.
                CMPushCommandMessage commandMessage = new CMPushCommandMessage();
                commandMessage.setCommand("register");
                commandMessage.setPlatForm("huawei");
                if (null != tokenResult) {
                    if(null != tokenResult.getStatus()) {
                        // The status code and message become the command's result code and reason.
                        commandMessage.setResultCode(tokenResult.getStatus().getStatusCode());
                        commandMessage.setReason(tokenResult.getStatus().getStatusMessage());
                    }

                    if(null != tokenResult.getTokenRes()) {
                        ArrayList<String> arguments = new ArrayList<>();
                        // The token is passed as the single command argument.
                        arguments.add(tokenResult.getTokenRes().getToken());
                        commandMessage.setCommandArguments(arguments);
                    }
                }
                Logger2.logD("华为打开push  " + "\n" + "+rtnCode" + rtnCode);
                CommandSender.send(context, commandMessage);
            }
        });
    }

    @Override
    public void unregister(Context context) {
        HuaweiPushStore store = HuaweiPushStore.getInstance(context);
        // When no store exists, nothing happens and no command is sent.
        if(store!=null){
            // The token is deleted using the stored id before that id is cleared, so this call
            // must come first.
            HMSAgent.Push.deleteToken(store.getRegId());
            store.setRegTime(0);
            // Going through setRegId also copies the previous id into the old-id key.
            store.setRegId("");
            CMPushCommandMessage commandMessage = new CMPushCommandMessage();
            commandMessage.setCommand("unregister");
            commandMessage.setPlatForm("huawei");
            Logger2.logD("华为关闭push成功");
            CommandSender.send(context, commandMessage);
        }
    }

    @Override
    public void onRegIdChanged(Context context, String regId) {

    }

    @Override
    public void onRegIdCleared(Context context, String regId) {

    }

    @Override
    public void onAliasChanged(Context context, String alias) {

    }

    @Override
    public void onAliasCleared(Context context, String alias) {

    }

    @Override
    public String getRegId(Context context) {
        HuaweiPushStore store = HuaweiPushStore.getInstance(context);
        if(store!=null){
            return store.getRegId();
        }
        // null here and 0 in getRegTime mean no store could be created.
        return null;
    }

    @Override
    public long getRegTime(Context context) {
        HuaweiPushStore store = HuaweiPushStore.getInstance(context);
        if(store!=null){
            return store.getRegTime();
        }
        return 0;
    }
}
