/*
 * Helpers shared by the menu tests. choose picks a student on Login and returns the screen that
 * opens. entries and highlighted walk ENTRIES and read the menu's state as a space-separated list
 * of names. recordsStatus posts a validation token to the server's Avisos call, so tests can see
 * whether that token is still accepted. All of them rely on AppTest's idleUntil and next, and on
 * the base URL that AppSession holds after sign-in.
 */
package com.solranor.sophia.menu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prima.AngloMedio.R;
import com.solranor.AppTest;
import com.solranor.sophiaPadrao.View.Login;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** What the menu tests share: choosing a student, reading the menu, asking the stand-in. */
public abstract class MenuTest extends AppTest {

    /**
     * Both name lists follow the order of this array, so a test's expected string must list its
     * names in the same order.
     */
    private static final int[] ENTRIES = {R.id.menu_avisos, R.id.menu_boletim, R.id.menu_calendario,
            R.id.menu_notas, R.id.menu_ocorrencias, R.id.menu_eventos, R.id.menu_fichafinanceira,
            R.id.menu_arquivos, R.id.menu_chat_support, R.id.menu_sobre, R.id.menu_escolher_filho,
            R.id.menu_logoff, R.id.menu_fsf};

    /** Taps the index-th student of Login's list, and launches the screen that opens. */
    protected static <T extends Activity> T choose(Login login, int index, Class<T> screen) {
        // The student list only appears once sign-in has finished, so the tap waits until
        // ll_alunos is visible.
        idleUntil(() -> login.findViewById(R.id.ll_alunos).getVisibility() == View.VISIBLE);
        ((ListView) login.findViewById(R.id.lv_alunos)).performItemClick(null, index, index);
        return next(login, screen);
    }

    /** The menu's entries that show (themselves and their rows up to the menu), by id name. */
    protected static String entries(Activity screen) {
        StringBuilder names = new StringBuilder();
        for (int id : ENTRIES) {
            View view = screen.findViewById(id);
            // The loop climbs from the entry while each view is visible. If an ancestor row is
            // hidden, the climb stops short of bkg_menu, so hiding a row hides every entry inside
            // it.
            while (view.getId() != R.id.bkg_menu && view.getVisibility() == View.VISIBLE) {
                view = (View) view.getParent();
            }
            if (view.getId() == R.id.bkg_menu) {
                // substring(5) drops the "menu_" prefix of the resource name, so menu_avisos is
                // reported as "avisos".
                names.append(screen.getResources().getResourceEntryName(id).substring(5)).append(' ');
            }
        }
        // trim removes the trailing space, and a menu with no visible entries gives "".
        return names.toString().trim();
    }

    /** The highlighted entries: title at full alpha on the "on" background. */
    protected static String highlighted(Activity screen) {
        StringBuilder names = new StringBuilder();
        for (int id : ENTRIES) {
            ViewGroup entry = screen.findViewById(id);
            // An entry counts as highlighted when its second child, the title, is at full alpha
            // and the entry has a background. Entries that are not highlighted therefore need a
            // null background.
            if (entry.getChildAt(1).getAlpha() == 1f && entry.getBackground() != null) {
                names.append(screen.getResources().getResourceEntryName(id).substring(5)).append(' ');
            }
        }
        return names.toString().trim();
    }

    /** The stand-in's HTTP status for a records call (Avisos of A1) with the given token. */
    protected static int recordsStatus(String token) {
        try {
            // setDoOutput makes HttpURLConnection send a POST, carrying the form-encoded body
            // written below.
            HttpURLConnection connection = (HttpURLConnection) new URL(AppSession.getInstance().getBaseUrl() + "Avisos").openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("tokenValidacao=" + token + "&codigoInterno=A1").getBytes(StandardCharsets.UTF_8));
            }
            // The tests expect 200 while the token is valid and 401 once logoff has ended it.
            return connection.getResponseCode();
        } catch (IOException e) {
            // I/O failures are rethrown as AssertionError, so callers inside idleUntil lambdas
            // need no checked exceptions.
            throw new AssertionError(e);
        }
    }
}
