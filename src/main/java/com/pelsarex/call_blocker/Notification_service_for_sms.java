package com.pelsarex.call_blocker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Started by the call and SMS receivers with the extra "message"; posts that text as a
 * notification under the app's name, then stops itself.
 */
public class Notification_service_for_sms extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("blocked", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "blocked")
                .setSmallIcon(android.R.drawable.sym_call_missed)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(intent.getStringExtra("message"))
                .setAutoCancel(true);
        // A new id each time, so one blocked call or message does not replace the last one's notice.
        manager.notify((int) System.currentTimeMillis(), builder.build());
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
