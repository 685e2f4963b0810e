/*
 * Checks that a signed-in screen's toolbar takes the app's bar colour and logo, and shows only
 * bt_menu by default. It then calls each of ToolbarHelper's show methods and checks that every
 * optional button becomes visible in the navigation-bar colour. Image buttons get the colour as an
 * SRC_IN colour filter, and the logoff button gets it as its text colour.
 */
package com.solranor.sophia.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.prima.AngloMedio.R;
import com.solranor.AppTest;
import com.solranor.sophiaPadrao.Arquivos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolbarHelperTest extends AppTest {

    @Test
    public void themesTheBarAndShowsTheButtonsAScreenAsksForTinted() {
        Arquivos arquivos = awaitNext(signIn("joao", "abcd"), Arquivos.class);
        assertEquals(arquivos.getColor(R.color.CorTopBar), ((ColorDrawable) arquivos.findViewById(R.id.bkg_top_bar).getBackground()).getColor());
        assertNotNull(((ImageView) arquivos.findViewById(R.id.top_bar_logo)).getDrawable());
        assertEquals(View.VISIBLE, arquivos.findViewById(R.id.bt_menu).getVisibility());
        // Refresh starts out hidden, so the later VISIBLE check shows that showRefreshButton is
        // what revealed it.
        assertEquals(View.GONE, arquivos.findViewById(R.id.bt_atualizar).getVisibility());

        ToolbarHelper toolbar = new ToolbarHelper(arquivos);
        toolbar.showRefreshButton();
        toolbar.showSearchButton();
        toolbar.showAddButton();
        toolbar.showArchiveButton();
        toolbar.showDeleteAllButton();
        toolbar.showLogoffButton();
        int tint = arquivos.getColor(R.color.CorNavigationBar);
        for (int id : new int[]{R.id.bt_atualizar, R.id.bt_pesquisar, R.id.bt_add, R.id.bt_archive, R.id.bt_delete_all}) {
            ImageButton button = arquivos.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            // The filter is compared by value, colour and mode together, so this checks the exact
            // tint and not just that some filter is set.
            assertEquals(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN), button.getDrawable().getColorFilter());
        }
        Button logoff = arquivos.findViewById(R.id.bt_logoff);
        assertEquals(View.VISIBLE, logoff.getVisibility());
        // bt_logoff is a text Button with no drawable, so its tint shows up as the text colour.
        assertEquals(tint, logoff.getCurrentTextColor());
    }
}
