/*
 * Relays Firebase Cloud Messaging events into the app's own broadcasts and storage. A message that
 * carries a notification part is flattened into an Intent limited to this package, with the
 * notification fields first and then every data-payload entry. A refreshed token is saved through
 * StorageUtil under the "GL_" type, and that save broadcasts it in turn.
 */
package ctrip.android.pushsdkv2.service;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ctrip.android.pushsdkv2.utils.StorageUtil;

import java.util.Map;

public class CtripFirebaseMessagingService extends FirebaseMessagingService {
    public static final String GOOGLE_MESSAGE_RECEIVE_ACTION = "ctrip.android.push.google.MESSAGE";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages, which have no notification part, stop here, so their payload never
        // reaches the broadcast.
        if (remoteMessage != null && remoteMessage.getNotification() != null) {
            Log.e("CtripFirebase", String.valueOf(remoteMessage.getNotification().getBody()));
            Intent intent = new Intent();
            intent.setPackage(getPackageName());
            intent.setAction(GOOGLE_MESSAGE_RECEIVE_ACTION);
            intent.putExtra("title", remoteMessage.getNotification().getTitle());
            intent.putExtra("body", remoteMessage.getNotification().getBody());
            intent.putExtra("icon", remoteMessage.getNotification().getIcon());
            intent.putExtra("color", remoteMessage.getNotification().getColor());
            intent.putExtra("sound", remoteMessage.getNotification().getSound());
            if (remoteMessage.getData() != null) {
                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    // Data entries go in after the notification fields, so a data key named
                    // "title", "body", "icon", "color" or "sound" overwrites that field in the
                    // Intent.
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
            }
            sendBroadcast(intent);
        }
    }

    @Override
    public void onNewToken(String s) {
        if (s != null) {
            StorageUtil.savePushToken(getApplicationContext(), s, "GL_");
            Log.e("CtripFirebase", s);
        }
    }
}
