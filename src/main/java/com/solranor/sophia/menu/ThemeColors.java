/*
 * Resolves colours by resource name at runtime and decodes asset images into ImageViews; both fail
 * softly, logging and falling back instead of throwing.
 */
package com.solranor.sophia.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * The school's theme: each key names a colour resource of the app (res/values/colors.xml), and
 * images are files in the app's assets.
 */
public class ThemeColors {

    public static int getColor(Context context, String key) {
        int id = context.getResources().getIdentifier(key, "color", context.getPackageName());
        // getIdentifier returns 0 when no colour has that name, so a mistyped key gives black
        // rather than a crash.
        if (id == 0) {
            Log.v(AppConfig.getLogTag(), "No theme colour " + key);
            return Color.BLACK;
        }
        return context.getResources().getColor(id);
    }

    public static void loadImage(Activity activity, ImageView view, String file) {
        try (InputStream in = activity.getAssets().open(file)) {
            // A file that cannot be decoded as an image gives null, which clears the view's image.
            view.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            Log.v(AppConfig.getLogTag(), "Image " + file + ": " + e);
        }
    }
}
