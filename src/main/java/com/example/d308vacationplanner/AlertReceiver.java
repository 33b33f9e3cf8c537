package com.example.d308vacationplanner;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

/**
 * Posts the vacation alert that VacationDetailActivity schedules through AlarmManager.
 */
public class AlertReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "vacation_alerts";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;

        // minSdk is 26, so a channel is always needed.
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Vacation alerts", NotificationManager.IMPORTANCE_DEFAULT));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(intent.getStringExtra("extra_title"))
                .setContentText(intent.getStringExtra("extra_message"))
                .setAutoCancel(true);

        // Each alert gets its own id so a start and an end alert can both show.
        nm.notify((int) System.currentTimeMillis(), builder.build());
    }
}
