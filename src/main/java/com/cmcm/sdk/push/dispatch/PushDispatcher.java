/*
 * Starts one push platform by its string key through PushReporter: init runs first, then
 * setPlatform. A null context skips both, and any failure is logged instead of thrown.
 */
package com.cmcm.sdk.push.dispatch;

import android.content.Context;
import android.util.Log;

import com.cmcm.sdk.push.PushReporter;

public class PushDispatcher implements PushHandler{

    private boolean enabled = false;

    @Override
    public void dispatch(Context context,String platform) {
        if (context != null) {
            try {
                PushReporter.forPlatform(platform).init(context);
                PushReporter.forPlatform(platform).setPlatform(platform);
            } catch (Exception e) {
                Log.e("PushDispatcher", "push platform init failed: " + platform, e);
            }
        }
    }
}
