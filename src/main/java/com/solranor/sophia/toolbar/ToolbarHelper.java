/*
 * Styles a screen's top bar and reveals its optional buttons. Either constructor styles the bar at
 * once: it paints the background with the theme color "CorTopBar" and loads the logo image. For
 * that reason the bar's views must already exist in the given view or in the activity's layout.
 * Each show method then finds one button, colors it with "CorNavigationBar" and makes it visible.
 * All lookups go through findView, which searches the given view when one was passed and the
 * activity otherwise.
 */
package com.solranor.sophia.toolbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solranor.sophia.menu.AppConfig;
import com.solranor.sophia.menu.ThemeColors;
import com.prima.AngloMedio.R;

public class ToolbarHelper {
    private Activity activity;
    private Context context;
    private View view;

    /**
     * Use this form once the activity's content holds the top bar, since lookups then search the
     * whole activity.
     */
    public ToolbarHelper (Activity activity) {
        this.activity  = activity;
        context        = activity.getApplicationContext();
        view = null;
        setupTopBar ();
    }

    /**
     * Lookups search only view and its descendants, so the top bar must sit within it.
     */
    public ToolbarHelper (Activity activity, View view) {
        this.activity  = activity;
        context        = activity.getApplicationContext();
        this.view     = view;
        setupTopBar ();
    }

    private void setupTopBar () {
        RelativeLayout relativeLayoutBackground = (RelativeLayout) findView(R.id.bkg_top_bar);
        relativeLayoutBackground.setBackgroundColor(ThemeColors.getColor(activity, "CorTopBar"));

        ImageView logo = (ImageView) findView(R.id.top_bar_logo);
        ThemeColors.loadImage(activity, logo, "logo_menu.png");
    }

    public void showMenuButton () {
        // When the menu is hidden, the button is left as the layout declares it, neither styled
        // nor shown.
        if (!AppConfig.isMenuHidden(activity)) {
            ImageButton imageButton = (ImageButton) findView(R.id.bt_menu);
            ThemeColors.loadImage(activity, imageButton, "menu.png");
            imageButton.setVisibility(View.VISIBLE);
        }
    }

    public void showRefreshButton () {
        ImageButton imageButton = (ImageButton) findView(R.id.bt_atualizar);
        // The tint goes on the drawable with SRC_IN, which keeps the icon's shape and replaces its
        // color.
        imageButton.getDrawable().setColorFilter(ThemeColors.getColor(context, "CorNavigationBar"), PorterDuff.Mode.SRC_IN);
        imageButton.setVisibility(View.VISIBLE);
    }

    public void showSearchButton () {
        ImageButton imageButton = (ImageButton) findView(R.id.bt_pesquisar);
        imageButton.getDrawable().setColorFilter(ThemeColors.getColor(context, "CorNavigationBar"), PorterDuff.Mode.SRC_IN);
        imageButton.setVisibility(View.VISIBLE);
    }

    public void showAddButton () {
        ImageButton imageButton = (ImageButton) findView(R.id.bt_add);
        imageButton.getDrawable().setColorFilter(ThemeColors.getColor(context, "CorNavigationBar"), PorterDuff.Mode.SRC_IN);
        imageButton.setVisibility(View.VISIBLE);
    }

    public void showArchiveButton () {
        ImageButton imageButton = (ImageButton) findView(R.id.bt_archive);
        imageButton.getDrawable().setColorFilter(ThemeColors.getColor(context, "CorNavigationBar"), PorterDuff.Mode.SRC_IN);
        imageButton.setVisibility(View.VISIBLE);
    }

    public void showDeleteAllButton () {
        ImageButton imageButton = (ImageButton) findView(R.id.bt_delete_all);
        imageButton.getDrawable().setColorFilter(ThemeColors.getColor(context, "CorNavigationBar"), PorterDuff.Mode.SRC_IN);
        imageButton.setVisibility(View.VISIBLE);
    }

    public void showLogoffButton () {
        Button button = (Button) findView(R.id.bt_logoff);
        button.setTextColor(ThemeColors.getColor(activity, "CorNavigationBar"));
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null if the id is absent. Most callers cast and use the result right away, so a
     * missing view throws NullPointerException.
     */
    private View findView (int id) {
        if (this.view != null) {
            return this.view.findViewById(id);
        }
        else {
            return this.activity.findViewById(id);
        }
    }
}
