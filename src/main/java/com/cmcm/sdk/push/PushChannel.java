package com.cmcm.sdk.push;

import android.content.Context;

/**
 * One push platform's client: registers the device with the vendor service and keeps its regid.
 */
public abstract class PushChannel {
    /** The regid last read on register. */
    protected String regId;

    public abstract void register(Context context);

    public abstract void unregister(Context context);

    public abstract void onRegIdChanged(Context context, String regId);

    public abstract void onRegIdCleared(Context context, String regId);

    public abstract void onAliasChanged(Context context, String alias);

    public abstract void onAliasCleared(Context context, String alias);

    public abstract String getRegId(Context context);

    public abstract long getRegTime(Context context);

    /** Hands the alias to the channel's own handling. */
    public void setAlias(Context context, String alias) {
        onAliasChanged(context, alias);
    }

    public void unsetAlias(Context context, String alias) {
        onAliasCleared(context, alias);
    }

    /** Topics are a MiPush feature; the channels here (FCM, Huawei) have none, so nothing is done. */
    public void subscribe(Context context, String topic) {
    }

    public void unsubscribe(Context context, String topic) {
    }
}
