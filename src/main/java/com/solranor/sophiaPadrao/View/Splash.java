/*
 * Runs once per launch. It reads the launching intent's "data" extra, makes sure a Firebase app
 * exists before registering the push token, and 1.5 seconds later replaces itself with Login.
 * Login's select reads the pending section that is stored here, which lets a tapped notification
 * steer the first screen.
 */
package com.solranor.sophiaPadrao.View;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solranor.sophia.menu.AppConfig;
import com.solranor.sophia.menu.AppSession;
import com.solranor.sophia.menu.ThemeColors;
import com.solranor.sophiaPadrao.BaseActivity;
import com.solranor.sophiaPadrao.FireBase.FirebaseNotificationReceiver;
import com.prima.AngloMedio.R;

/**
 * Launcher screen. It keeps the data of the notification it was opened with as the session's
 * pending notification, registers for push messages and opens Login.
 */
public class Splash extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, 0);
        setContentView(R.layout.activity_splash);
        ThemeColors.loadImage(this, (ImageView) findViewById(R.id.iv_logo), "logo_menu.png");

        // Read before the delay so the session already holds the notification when Login selects a
        // student. Without the extra, the session is left untouched.
        readNotification(getIntent().getStringExtra("data"));

        // Initialized only when no Firebase app exists yet, since creating the default app twice
        // throws. The options come from string resources.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId(getString(R.string.google_app_id))
                    .setApiKey(getString(R.string.google_api_key))
                    .setGcmSenderId(getString(R.string.gcm_defaultSenderId))
                    .setProjectId(getString(R.string.project_id))
                    .build());
        }
        FirebaseNotificationReceiver.registerToken(this);

        // AppTest.openLogin idles for 1600 ms to get past this 1500 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Splash.this, Login.class));
                finish();
            }
        }, 1500);
    }

    /** data is a notification's JSON, such as {"section":6,"chatId":12}. */
    private void readNotification(String data) {
        if (data == null) {
            return;
        }
        try {
            JsonObject json = JsonParser.parseString(data).getAsJsonObject();
            AppSession session = AppSession.getInstance();
            // "section" is required: when it's missing, get returns null, the call throws, and the
            // catch logs it. setPendingNotification comes last, so a failure on chatId leaves the
            // flag unset even though the section was already stored. chatId defaults to 0 when
            // absent.
            session.setPendingSection(json.get("section").getAsInt());
            session.setPendingChatId(json.has("chatId") ? json.get("chatId").getAsInt() : 0);
            session.setPendingNotification(true);
        } catch (Exception e) {
            Log.v(AppConfig.getLogTag(), "Notification data: " + data + " " + e);
        }
    }
}
