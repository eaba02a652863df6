/*
 * Shows each pushed message as a high-priority notification and reads its body aloud.
 * MyPushReceiver starts it with the push extras; onStartCommand takes the title and body, posts a
 * notification that opens MainActivity under an id taken from the current time, and on Android O
 * and later also enters the foreground. Any exception in that path is logged and swallowed.
 * onDestroy releases the shared speech helper.
 */
package com.weltarex.bus.business.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.weltarex.bus.business.BussinessApplication;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.activity.MainActivity;
import com.weltarex.bus.business.util.speech.SpeechHelper;

public class MessageService extends Service {

    public MessageService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            intent.getStringExtra("PARAM_PUSH_MSG_ACID");
            intent.getStringExtra("PARAM_PUSH_MSG_MID");
            intent.getStringExtra("PARAM_PUSH_MSG_EXPIRED");
            String title = intent.getStringExtra("PARAM_PUSH_MSG_TITLE");
            String description = intent.getStringExtra("PARAM_PUSH_MSG_BODY");
            intent.getStringExtra("PARAM_PUSH_MSG_EXT");
            String pid = System.currentTimeMillis() + "";
            // 取时间戳后9位作为通知id
            int NOTIFICATION_ID = Integer.parseInt(pid.substring(pid.length() - 9, pid.length()));

            // When the application instance is null, nothing is shown or spoken, and
            // startForeground is skipped too.
            if (BussinessApplication.getAppInstance() != null) {
                Intent nfIntent = new Intent(this, MainActivity.class); //点击后跳转到主页面
                // Request code 0 and flags 0, so every message's notification shares one
                // PendingIntent that opens MainActivity.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, nfIntent, 0);
                NotificationManager mNotifyMgr = (NotificationManager) BussinessApplication
                        .getAppInstance()
                        .getSystemService(
                                NOTIFICATION_SERVICE);
                String channelId = "message_channel";
                // Called on every message; creating a channel with an id that already exists does
                // not add a duplicate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mNotifyMgr.createNotificationChannel(new NotificationChannel(channelId,
                            "消息通知", NotificationManager.IMPORTANCE_HIGH));
                }
                // Before Android O the channel id is ignored by NotificationCompat.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder
                        (BussinessApplication
                        .getAppInstance(), channelId);
                mBuilder.setSmallIcon(R.mipmap.app_icon)
                        .setContentTitle(title)
                        .setContentText(description)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);
                mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Foreground with a bare notification under fixed id 1001, to meet the
                    // startForegroundService contract.
                    startForeground(1001, new android.app.Notification.Builder(this, channelId).build());
                }
                SpeechHelper.getInstance().speak(description);
            }
        } catch (Exception e) {
            Log.e("MessageService", "onStartCommand failed", e);
        }
        // The default Service result, START_STICKY for current targets; a restart then passes a
        // null intent, which throws inside the try and is logged.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the SpeechHelper singleton, which LocationService also uses for its arrival
        // announcements.
        SpeechHelper.getInstance().release();
    }

}
