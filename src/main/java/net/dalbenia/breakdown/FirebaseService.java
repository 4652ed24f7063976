/*
 * Turns incoming push messages into local notifications. onMessageReceived reads the "id" field of
 * the message's data map and routes the message: "0" goes to a red raid alert with a chosen
 * vibration pattern, "1" to a faction chat alert and "2" to a plain notice, while any other id is
 * ignored. The chat path also stores the text in the "fchat" preferences and, through Main's
 * static M, activeFragment and isPaused, adds it straight to an open FacChatFragment, skipping the
 * alert while Main is not paused. Every alert is posted under notification id 0, so a new one
 * replaces whichever is still shown.
 */
package net.dalbenia.breakdown;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Both log lines use the "mcb" tag that Main.log also writes to.
        Log.d("mcb", "From: " + remoteMessage.getFrom());
        Log.d("mcb", "Notification Message Body: " + remoteMessage.getData().get("body"));
        if(remoteMessage.getData().get("id").equals("0")){
            sendRaidNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"));
        }else if(remoteMessage.getData().get("id").equals("1")){
            sendFChatNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"));
        }else if(remoteMessage.getData().get("id").equals("2")){
            sendNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"));
        }
    }

    /**
     * Raid alert: gated by the notifications_new_message switch, which is on by default, with its
     * own vibration choice and ringtone, a warning icon and a red accent.
     */
    private void sendRaidNotification(String title, String messageBody) {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notifications_new_message", true)) {
            // raid_vibrate_list holds the choice as a string that defaults to "0"; values 0, 1 and
            // 2 pick a pattern below, and any other number keeps the starting short pattern, the
            // same as 0.
            int vibr = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("raid_vibrate_list", "0"));
            long[] vibrationPattern = new long[]{100, 100, 100, 100};
            // Android reads a pattern as a wait followed by alternating on and off times in
            // milliseconds, so {500, 500, 500} waits half a second, buzzes for half a second and
            // then pauses for half a second.
            switch (vibr) {
                case 0:
                    vibrationPattern = new long[]{100, 100, 100, 100};
                    break;
                case 1:
                    vibrationPattern = new long[]{500, 500, 500};
                    break;
                case 2:
                    vibrationPattern = new long[]{1000, 1000, 1000, 1000, 1000, 1000};
                    break;
            }
            String ringtone = android.preference.PreferenceManager.getDefaultSharedPreferences(this).getString("notifications_new_message_ringtone", "DEFAULT_SOUND");
            Intent intent = new Intent(this, Main.class);
            // CLEAR_TOP brings back an existing Main instead of stacking another, and
            // FLAG_ONE_SHOT lets the pending intent fire only once.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = Uri.parse(ringtone);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_action_warn).setContentText(messageBody).setContentTitle(title).setSound(defaultSoundUri).setColor(Color.RED).setContentIntent(pendingIntent);
            notificationBuilder.setVibrate(vibrationPattern);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
    }

    private void sendFChatNotification(String title, String messageBody){
        // Read through this service, as Main may not have been created in this process.
        android.content.SharedPreferences prefs = getSharedPreferences("fchat", MODE_PRIVATE);
        // size holds the index of the newest stored message, not a count. On an empty store -1 + 1
        // gives 0, so the first body is saved as m_0 with size 0, and the next as m_1 with size 1.
        final int messages = prefs.getInt("size", -1)+1;
        // apply() updates the in-memory preferences at once and writes to disk in the background;
        // the body is put before size is raised.
        prefs.edit().putString("m_" + messages, messageBody).apply();
        prefs.edit().putInt("size", messages).apply();
        // Main.M is null until Main's onCreate has run in this process, and activeFragment is null
        // until a screen is chosen, so both are checked before the cast.
        if(Main.M != null && Main.M.activeFragment != null && Main.M.activeFragment instanceof FacChatFragment){
            // Firebase calls onMessageReceived off the UI thread, so the view change is posted to
            // Main's UI thread.
            Main.M.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((FacChatFragment)Main.M.activeFragment).addMessage(messageBody);
                }
            });
            // isPaused is set in Main.onPause and cleared in onResume; while Main is paused, the
            // message is both added to the open chat screen and announced.
            if(!Main.isPaused) {
                return; //Don't broadcast notification if user is currently in the chat fragment and the Main activity is displaying!
            }
        }
        // Chat alerts share the notifications_msg_new_message switch, vibrate flag and ringtone
        // with sendNotification; the raid switch does not apply here.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notifications_msg_new_message", true)) {
            boolean vibrate = android.preference.PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notifications_msg_new_message_vibrate", true);
            String ringtone = android.preference.PreferenceManager.getDefaultSharedPreferences(this).getString("notifications_msg_new_message_ringtone", "DEFAULT_SOUND");
            Intent intent = new Intent(this, Main.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Main.onCreate reads mode 1 and opens FacChatFragment directly, without the login
            // check or the last saved screen.
            intent.putExtra("mode", 1);
            // Its own request code, so an outstanding raid or notice intent without the mode is not reused.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = Uri.parse(ringtone);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_action_fchat).setContentText(messageBody).setContentTitle(title).setSound(defaultSoundUri).setContentIntent(pendingIntent);
            if (vibrate) {
                notificationBuilder.setVibrate(new long[]{100, 100, 100, 100});
            }
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
    }

    /**
     * Plain notice: it uses the same settings as chat alerts but carries no mode extra, so a tap
     * lets Main.onCreate choose the screen as on a normal start.
     */
    private void sendNotification(String title, String messageBody) {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notifications_msg_new_message", true)) {
            boolean vibrate = android.preference.PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notifications_msg_new_message_vibrate", true);
            String ringtone = android.preference.PreferenceManager.getDefaultSharedPreferences(this).getString("notifications_msg_new_message_ringtone", "DEFAULT_SOUND");
            Intent intent = new Intent(this, Main.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = Uri.parse(ringtone);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_notifications_black_24dp).setContentText(messageBody).setContentTitle(title).setSound(defaultSoundUri).setContentIntent(pendingIntent);
            if (vibrate) {
                notificationBuilder.setVibrate(new long[]{100, 100, 100, 100});
            }
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
    }
}
