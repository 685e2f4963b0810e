/*
 * Holds the files path and fixed tuning values, and reads the school's settings once per process.
 * init parses config.json with Gson only while AppSession has no configuration, so later screens
 * reuse the parsed object. getBaseUrl here and AppSession.getBaseUrl throw NullPointerException if
 * init has not run.
 */
package com.solranor.sophia.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.solranor.sophia.beans.DadosConfiguracao;
import com.prima.AngloMedio.R;

import java.io.InputStreamReader;

/**
 * App-wide constants and checks. init must run once a context exists (BaseActivity does it): it
 * sets the cache path and loads the school's settings from assets/config.json into AppSession.
 */
public class AppConfig {

    /**
     * Set on every init call; the value depends only on the app's files directory, so repeated
     * calls change nothing.
     */
    private static String cachePath = "";

    public static void init(Context context) {
        cachePath = context.getFilesDir().getAbsolutePath() + "/arquivos/";
        if (AppSession.getInstance().getConfiguration() == null) {
            try (InputStreamReader reader = new InputStreamReader(context.getAssets().open("config.json"), "UTF-8")) {
                AppSession.getInstance().setConfiguration(new Gson().fromJson(reader, DadosConfiguracao.class));
            } catch (Exception e) {
                // A missing or unreadable settings file stops the app here, because no service URL
                // can be built without it.
                throw new IllegalStateException("assets/config.json", e);
            }
        }
    }

    public static String getLogTag() {
        return "Sophia";
    }

    /** Base URL of the support-chat service; the school's serial number and the path follow it. */
    public static String getBaseUrl() {
        return AppSession.getInstance().getConfiguration().getInfo().getUrl().getChatBaseUrl();
    }

    /** Folder of the downloaded files, emptied at logoff. */
    public static String getCachePath() {
        return cachePath;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /** On tablets the menu stays open beside the screen, so there is no menu button. */
    public static boolean isMenuHidden(Context context) {
        return isTablet(context);
    }

    /** Delay between polls for new messages in an open chat. */
    public static int getPollDelay() {
        // In milliseconds, as with getUpdateDelay: 5 s here and 10 s there.
        return 5000;
    }

    /** Delay between polls of the chat list. */
    public static int getUpdateDelay() {
        return 10000;
    }

    /**
     * Recurses through the whole view tree, so disabling a container also disables every
     * descendant, not just the container itself.
     */
    public static void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewEnabled(group.getChildAt(i), enabled);
            }
        }
    }
}
