/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed token is saved to UserPrefs and flagged
 * as not yet sent. Each data message becomes a high-priority notification that opens MainActivity.
 * The message's type field picks between two PendingIntents that differ only in the
 * pushNotification extra.
 */
package com.syvinix.canovelles;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syvinix.civitas.MainActivity;
import com.syvinix.civitas.utils.UserPrefs;
import com.syvinix.civitascanovelles.R;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private int getNotificationIcon() {
        // From Lollipop on, the notification drawable is used; earlier versions get the launcher
        // icon.
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return (useWhiteIcon) ? R.drawable.ic_notificacion : R.mipmap.ic_launcher;
    }


    private PendingIntent createLocalIntent() {
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // false marks a local notification for MainActivity; CLEAR_TOP with SINGLE_TOP reuses a
        // running MainActivity at the top instead of stacking a new one.
        resultIntent.putExtra("pushNotification", false);
        return PendingIntent.getActivity(this, 0, resultIntent, 0);
    }


    private PendingIntent createPushIntent() {
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.putExtra("pushNotification", true);

        // Its own request code: with the local intent's 0, the system would hand back that
        // PendingIntent, extras and all, since the two intents differ only in their extras.
        return PendingIntent.getActivity(this, 1, resultIntent, 0);
    }


    @Override
    public void onNewToken(String token) {
        // Stored unsent: MainActivity sends it, with the language, on its next start.
        UserPrefs session = UserPrefs.getInstance();
        session.init(this);
        session.setPushToken(token);
        session.setRegistrationIdSent(false);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        Log.d("DEBUG", "sendNotification");

        // Data object
        Map<String, String> data = message.getData();

        // type defaults to 0 when absent, and a non-numeric value makes parseInt throw
        // NumberFormatException; only 1 selects the local intent, and any other value selects the
        // push intent.
        int type = 0;
        if (data.containsKey("type"))
            type = Integer.parseInt(data.get("type"));
        // Both are null when their key is absent from the data map.
        String mensaje = data.get("msg");
        String titulo = data.get("title");

        PendingIntent pendingIntent;

        // Local notification
        if (type == 1) {
            pendingIntent = createLocalIntent();
        } // Push notification
        else {
            pendingIntent = createPushIntent();
        }

        NotificationManager notificationManager= (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(getNotificationIcon());
        mBuilder.setContentText(mensaje);
        mBuilder.setContentTitle(titulo);
        mBuilder.setColor(getResources().getColor(R.color.mat_primary));
        mBuilder.setAutoCancel(true);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(titulo);
        bigTextStyle.bigText(mensaje);
        mBuilder.setStyle(bigTextStyle);

        mBuilder.setSound(defaultSoundUri);
        // Timings in ms alternate off and on: wait 100, vibrate 200, wait 100, vibrate 500.
        mBuilder.setVibrate(new long[]{100, 200, 100, 500});
        mBuilder.setContentIntent(pendingIntent);

        // Fixed id 1: each new message replaces the previous notification instead of adding
        // another.
        notificationManager.notify(1, mBuilder.build());
    }
}
