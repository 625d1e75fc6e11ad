/*
 * Connects FCM to the SDK's PushChannel contract by reading the registration id and time from
 * FcmPushStore. register only caches the current token in the inherited regId field. unregister
 * and the id and alias callbacks do nothing.
 */
package com.cmcm.brand.fcm;

import android.content.Context;

import com.cmcm.sdk.push.PushChannel;

/**
 * Fcm push
 */
public class FcmPushChannel extends PushChannel {
    @Override
    public void register(Context context) {
        FcmPushStore store = FcmPushStore.getInstance(context);
        // getInstance returns null only when no store exists yet and the context is null; regId
        // then keeps its previous value.
        if(store!=null){
            regId = store.getRegId();
        }
    }

    @Override
    public void unregister(Context context) {
        //don't support close , donothing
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
        FcmPushStore store = FcmPushStore.getInstance(context);
        if(store!=null){
            // Returns the live Firebase token when available, otherwise the stored id.
            return store.getRegId();
        }
        // null here and 0 in getRegTime mean no store could be created.
        return null;
    }

    @Override
    public long getRegTime(Context context) {
        FcmPushStore store = FcmPushStore.getInstance(context);
        if(store!=null){
            return store.getRegTime();
        }
        return 0;
    }
}
