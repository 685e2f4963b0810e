/*
 * Receives Firebase Cloud Messaging tokens and data messages for the app. Tokens from onNewToken
 * or registerToken are stored in AppSession, and registerToken also saves them to
 * SharedPreferences. A data message with a "body" key goes to showNotification, which picks a
 * delivery route. In the background it posts a system notification that opens Splash with the
 * "data" JSON, then finishes every open activity. In the foreground with the screen off it posts a
 * simpler notification. Otherwise it sends a RECEIVE_NOTIFICATION broadcast carrying the message
 * and JSON.
 */
package com.solranor.sophiaPadrao.FireBase;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solranor.sophia.menu.AppConfig;
import com.solranor.sophia.menu.AppSession;
import com.solranor.sophia.menu.DatabaseManager;
import com.solranor.sophiaPadrao.View.Splash;
import com.prima.AngloMedio.R;

import java.util.ArrayList;
import java.util.Random;

public class FirebaseNotificationReceiver extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.v(AppConfig.getLogTag(), "FCM Token received");
        // Only the session is updated here; the SharedPreferences copy changes only through
        // registerToken.
        AppSession.getInstance().setFcmToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(AppConfig.getLogTag(), "From: " + remoteMessage.getFrom());

        // Only data payloads are handled, so a message whose data map is empty does nothing here.
        if (remoteMessage.getData().size() > 0) {
            Log.d(AppConfig.getLogTag(), "Message data payload: " + remoteMessage.getData());
            Log.i(AppConfig.getLogTag(), "Chegou no Broadcast");

            String message = remoteMessage.getData().get("body");
            String messageJson = remoteMessage.getData().get("data");

            // A message without "body" is dropped even if it has "data"; a missing "data" is
            // passed on as null.
            if (message != null) {
                showNotification(message, messageJson);
            }
        }
    }

    /**
     * Looks up the current token asynchronously, then saves it to both the session and
     * SharedPreferences.
     */
    public static void registerToken(final Activity activity) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // On failure the session keeps whatever loadToken put there below.
                if (!task.isSuccessful()) {
                    Log.w(AppConfig.getLogTag(), "getInstanceId failed", task.getException());
                    return;
                }
                String token = task.getResult().getToken();
                AppSession.getInstance().setFcmToken(token);
                saveToken(activity, token);

                Log.v(AppConfig.getLogTag(), "FCM Token received");
            }
        });
        // This runs before the listener fires, so the session first holds the saved token, or
        // "-13" if none exists, until a successful lookup overwrites it.
        String savedToken = loadToken(activity);
        AppSession.getInstance().setFcmToken(savedToken);
    }

    private void showNotification(String message, String messgJson) {
        Log.i(AppConfig.getLogTag(), "AUQI O");
        DatabaseManager dbm = new DatabaseManager();
        if (!AppSession.getInstance().isAppInForeground()) {
            Log.v(AppConfig.getLogTag(), "Entrou Background Notification 1.5");
            Intent intent = new Intent(getBaseContext(), Splash.class);
            // CLEAR_TOP together with SINGLE_TOP reuses an existing Splash instance instead of
            // stacking a new one on top of it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("data", messgJson);
            // A unique action makes each Intent unequal to earlier ones, so
            // PendingIntent.getActivity with the shared request code 1 and FLAG_UPDATE_CURRENT
            // creates a new PendingIntent instead of rewriting an older notification's "data".
            intent.setAction(Long.toString(System.currentTimeMillis()));
            NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Random rand = new Random();
            // Ids fall in 1..200000, so new notifications normally sit beside older ones; a
            // repeated id replaces the earlier notification.
            int id = rand.nextInt(200000) + 1;
            // API 19 and below get a plain notification without sound, style or channel.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                mNM.notify(id, new NotificationCompat.Builder(this)
                        .setContentTitle(getBaseContext().getString(R.string.app_name))
                        .setContentText(message)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setContentIntent(PendingIntent.getActivity(getBaseContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                        .build());
            } else {
                Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "my_channel_01")
                        .setSmallIcon(R.drawable.icone_sophia)
                        .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.ic_launcher))
                        .setContentTitle(getBaseContext().getString(R.string.app_name))
                        .setContentText(message)
                        .setColor(Color.WHITE)
                        .setOngoing(false)
                        .setAutoCancel(true)
                        .setSound(notificationSoundUri)
                        .setChannelId("my_channel_01")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                // From Android 8 a notification must name an existing channel or it is not shown,
                // so the channel is created before notify.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", "My New Channel",
                            NotificationManager.IMPORTANCE_HIGH);
                    mNM.createNotificationChannel(notificationChannel);
                }
                mNM.notify(id, mBuilder.build());
            }
            // Copying first means the loop finishes activities without iterating the session's own
            // collection while it may change.
            try {
                ArrayList<Activity> locals = new ArrayList<>();
                for (Activity a : AppSession.getInstance().getOpenActivities()) {
                    locals.add(a);
                }
                for (Activity a : locals) {
                    a.finish();
                }
            } catch (Exception e) {
                Log.v(AppConfig.getLogTag(), " Erro fechando activity = " + e.toString());
            }
        } else {
            Log.v(AppConfig.getLogTag(), "Entrou Nao Background");
            PowerManager powerManager = (PowerManager) getBaseContext().getSystemService(Context.POWER_SERVICE);
            boolean result;
            // isInteractive exists from API 20; older devices fall back to isScreenOn.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                result = powerManager.isInteractive();
            } else {
                result = powerManager.isScreenOn();
            }
            // The app is in the foreground but the screen is off, so a notification is posted,
            // without the custom sound, big text style or priority of the background route.
            if (!result) {
                Log.v(AppConfig.getLogTag(), "Entrou Result False");
                NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                Random rand = new Random();
                int id = rand.nextInt(200000) + 1;

                Intent intent = new Intent(getBaseContext(), Splash.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("data", messgJson);
                intent.setAction(Long.toString(System.currentTimeMillis()));

                final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "my_channel_01")
                        .setContentTitle(getBaseContext().getString(R.string.app_name))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setColor(Color.WHITE)
                        .setOngoing(false)
                        .setChannelId("my_channel_01")
                        .setContentIntent(PendingIntent.getActivity(getBaseContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                // API 20 and up get icone_sophia as the small icon; older versions use the
                // launcher icon.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    mBuilder.setSmallIcon(R.drawable.icone_sophia);
                } else {
                    mBuilder.setSmallIcon(R.drawable.ic_launcher);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", "My New Channel",
                            NotificationManager.IMPORTANCE_HIGH);
                    mNM.createNotificationChannel(notificationChannel);
                }
                mNM.notify(id, mBuilder.build());
            } else {
                Log.v(AppConfig.getLogTag(), "Broadcast Receiver");
                // Components registered for the "RECEIVE_NOTIFICATION" action read the extras
                // "msg" and "data".
                Intent intent = new Intent("RECEIVE_NOTIFICATION");
                intent.putExtra("msg", message);
                intent.putExtra("data", messgJson);
                sendBroadcast(intent);
            }
        }
    }

    /**
     * commit writes synchronously on the calling thread and returns only after the write ends.
     */
    private static void saveToken(Activity activity, String savedToken) {
        SharedPreferences prefs = activity.getSharedPreferences("FCMToken", Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("token", savedToken);
        ed.commit();
    }

    private static String loadToken(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("FCMToken", Activity.MODE_PRIVATE);
        // "-13" is returned when no token has been saved yet.
        return prefs.getString("token", "-13");
    }

}
