/*
 * Robolectric tests that hand FirebaseNotificationReceiver a RemoteMessage directly and check the
 * three outcomes it picks from app and screen state. With the app in the background, it posts a
 * notification whose tap reopens Splash with the message data, and it closes the open screen. In
 * the foreground with the screen off, it posts a notification and shows no dialog. In the
 * foreground with the screen on, it shows the text in a dialog and posts nothing. A last test
 * checks which FCM token AppSession reports before and after Firebase supplies one.
 */
package com.solranor.sophiaPadrao.FireBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.firebase.messaging.RemoteMessage;
import com.solranor.AppTest;
import com.solranor.sophia.menu.AppSession;
import com.solranor.sophiaPadrao.View.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseNotificationReceiverTest extends AppTest {

    /**
     * Every message carries this payload; the first test follows section 6 and chatId 12 through
     * the tap intent into AppSession's pending values.
     */
    private static final String DATA = "{\"section\":6,\"chatId\":12}";

    private static void receive(String body) {
        // setupService builds a new receiver for each call; "body" becomes the visible text and
        // "data" travels unchanged into the tap intent.
        Robolectric.setupService(FirebaseNotificationReceiver.class).onMessageReceived(
                new RemoteMessage.Builder("app@fcm").addData("body", body).addData("data", DATA).build());
    }

    private static ShadowNotificationManager notifications() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static void screenOn(boolean on) {
        Context context = RuntimeEnvironment.getApplication();
        // The two foreground tests differ only in this flag, so it alone decides between a
        // notification and a dialog.
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
    }

    /** The only notification posted: its text, and the intent its tap sends. */
    private static Intent tapOf(Notification n, String text) {
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("my_channel_01", n.getChannelId());
        // getSavedIntent gives the intent the PendingIntent wraps, so a test can replay the tap
        // without a real notification shade.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void inTheBackgroundANotificationOpensSplashWithItsDataAndTheScreensClose() {
        // pause() takes Splash out of the resumed state, so AppSession reports the app as
        // background before the message arrives.
        ActivityController<Splash> open = Robolectric.buildActivity(Splash.class).setup().pause();
        assertFalse(AppSession.getInstance().isAppInForeground());

        receive("Nova mensagem");

        assertTrue(open.get().isFinishing());
        assertEquals(1, notifications().size());
        Notification n = notifications().getAllNotifications().get(0);
        // Masking with both flags requires auto-cancel set and ongoing clear; a notification
        // carrying both flags would give a different value and fail.
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT));
        Intent tap = tapOf(n, "Nova mensagem");
        assertEquals(Splash.class.getName(), tap.getComponent().getClassName());
        assertEquals(DATA, tap.getStringExtra("data"));

        // Launching Splash with the saved intent stands for the user's tap, which is what stores
        // the pending section and chat.
        launch(Splash.class, tap);
        AppSession session = AppSession.getInstance();
        assertTrue(session.hasPendingNotification());
        assertEquals(6, session.getPendingSection());
        assertEquals(12, session.getPendingChatId());
    }

    @Test
    public void inTheForegroundWithTheScreenOffANotificationIsPosted() {
        Splash front = launch(Splash.class, null);
        screenOn(false);

        receive("Aviso novo");

        Intent tap = tapOf(notifications().getAllNotifications().get(0), "Aviso novo");
        assertEquals(DATA, tap.getStringExtra("data"));
        assertFalse(front.isFinishing());
        // Runs queued main-looper work first, so a dialog the receiver had scheduled would exist;
        // null then proves none was shown.
        idleFor(0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void inTheForegroundWithTheScreenOnTheScreenInFrontShowsTheMessage() {
        launch(Splash.class, null);
        screenOn(true);

        receive("Chegou resposta");
        idleFor(0);

        assertEquals(0, notifications().size());
        assertEquals("Chegou resposta", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theSessionKeepsTheSavedTokenOrMinus13UntilFirebaseAnswersAndTakesANewOne() {
        launch(Splash.class, null);
        // Without a Firebase backend, token registration fails and logs this message; waiting for
        // it means the token read next is the fallback and not a pending answer.
        idleUntil(FirebaseNotificationReceiverTest::registrationFailed);
        assertEquals("-13", AppSession.getInstance().getFcmToken());

        // Clears the first run's log entry, so the second wait really waits for the second launch.
        ShadowLog.clear();
        // commit() writes synchronously, so the next Splash launch already sees "salvo" and
        // reports it instead of "-13".
        RuntimeEnvironment.getApplication().getSharedPreferences("FCMToken", 0).edit().putString("token", "salvo").commit();
        launch(Splash.class, null);
        idleUntil(FirebaseNotificationReceiverTest::registrationFailed);
        assertEquals("salvo", AppSession.getInstance().getFcmToken());

        Robolectric.setupService(FirebaseNotificationReceiver.class).onNewToken("novo");
        assertEquals("novo", AppSession.getInstance().getFcmToken());
    }

    /**
     * Scans every captured log entry for the exact message; a different wording never counts as a
     * failure.
     */
    private static boolean registrationFailed() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs) {
            if ("getInstanceId failed".equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}
