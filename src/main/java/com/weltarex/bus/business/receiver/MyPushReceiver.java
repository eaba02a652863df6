/*
 * Forwards every received broadcast to MessageService, copying the broadcast's extras into the
 * service intent.
 */
package com.weltarex.bus.business.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.weltarex.bus.business.service.MessageService;

public class MyPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intent1 = new Intent(context, MessageService.class);
        intent1.putExtras(intent.getExtras());
        // From Android O a background start must use startForegroundService, and the service must
        // then call startForeground; MessageService does so on its notification path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent1);
        } else {
            context.startService(intent1);
        }
    }

}
