/*
 * Every getter reads straight from the Bundle given to the constructor; unlike Firebase's
 * RemoteMessage, there are no sender, TTL or priority getters, and Notification has no icon,
 * sound, tag or channel.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage, which can't be had here. Made from the extras of an FCM
 * intent: "google.message_id", the data pairs, and "gcm.notification.*" for a notification message.
 */
public class RemoteMessage {
    private static final String NOTIFICATION = "gcm.notification.";
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !"from".equals(key) && !"collapse_key".equals(key)) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public String getMessageId() {
        return bundle.getString("google.message_id");
    }

    /** Null for a data message. */
    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith(NOTIFICATION)) {
                return new Notification(bundle);
            }
        }
        return null;
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        public String getTitle() {
            return bundle.getString(NOTIFICATION + "title");
        }

        public String getTitleLocalizationKey() {
            return bundle.getString(NOTIFICATION + "title_loc_key");
        }

        public String getBody() {
            return bundle.getString(NOTIFICATION + "body");
        }

        public String getBodyLocalizationKey() {
            return bundle.getString(NOTIFICATION + "body_loc_key");
        }

        public String getClickAction() {
            return bundle.getString(NOTIFICATION + "click_action");
        }
    }
}
