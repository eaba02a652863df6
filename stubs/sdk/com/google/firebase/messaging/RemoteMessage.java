package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's message: read from a Bundle where the keys
 * "notification.title", ".body", ".icon", ".color" and ".sound" make its notification part (none
 * of them, no notification) and every other key is a data entry.
 */
public class RemoteMessage {

    private static final String NOTIFICATION = "notification.";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (!key.startsWith(NOTIFICATION)) {
                data.put(key, String.valueOf(bundle.get(key)));
            }
        }
        return data;
    }

    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith(NOTIFICATION)) {
                return new Notification();
            }
        }
        return null;
    }

    public class Notification {

        public String getTitle() {
            return bundle.getString(NOTIFICATION + "title");
        }

        public String getBody() {
            return bundle.getString(NOTIFICATION + "body");
        }

        public String getIcon() {
            return bundle.getString(NOTIFICATION + "icon");
        }

        public String getColor() {
            return bundle.getString(NOTIFICATION + "color");
        }

        public String getSound() {
            return bundle.getString(NOTIFICATION + "sound");
        }
    }
}
