/*
 * Converts density-independent pixels using the screen density, e.g. 16 dp on a density-2 screen
 * is 32 px, and reads the display width in pixels.
 */
package com.solranor.sophia.menu;

import android.app.Activity;
import android.content.Context;

public class DisplayUtils {

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
