/*
 * Runs the menu flows with the sw600dp qualifier, where the menu stays laid out beside the screen
 * and bt_menu stays hidden. The tests check which entries each student sees and which one is
 * highlighted. They check that tapping an entry finishes the current screen and starts the chosen
 * one. Logoff must clear the chat token, the saved token preference and the cached list, return to
 * the sign-in form, and finish the older screens after a delay. A failed logoff reply must not
 * raise a dialog on the screen that has already finished.
 */
package com.solranor.sophia.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.prima.AngloMedio.R;
import com.solranor.sophia.toolbar.ToolbarHelper;
import com.solranor.sophiaPadrao.Arquivos;
import com.solranor.sophiaPadrao.Avisos;
import com.solranor.sophiaPadrao.Boletim;
import com.solranor.sophiaPadrao.Notas;
import com.solranor.sophiaPadrao.Ocorrencias;
import com.solranor.sophiaPadrao.View.Login;
import com.solranor.sophiaPadrao.XDetalheBoletim;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/** The tablet menu, always open in ll_menu beside the school screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class SideMenu2Test extends MenuTest {

    @Test
    public void showsTheStudentsEntriesAndOpensTheTappedScreen() {
        Avisos avisos = choose(signIn("maria", "1234"), 0, Avisos.class);
        // The tablet greeting ends with a period, while the phone layout in SideMenuTest has none,
        // so the two layouts carry different texts.
        assertEquals("Olá, Maria.\nAluno: Pedro Souza", ((TextView) avisos.findViewById(R.id.tv_aluno)).getText().toString());
        assertEquals("avisos boletim calendario notas ocorrencias eventos fichafinanceira arquivos chat_support sobre escolher_filho logoff fsf",
                entries(avisos));
        // The first student opens on Avisos, so only that entry is highlighted.
        assertEquals("avisos", highlighted(avisos));
        new ToolbarHelper(avisos).showMenuButton();
        // Even after showMenuButton has been called, bt_menu stays GONE in this layout.
        assertEquals(View.GONE, avisos.findViewById(R.id.bt_menu).getVisibility());

        avisos.findViewById(R.id.menu_escolher_filho).performClick();
        assertTrue(avisos.isFinishing());
        // The second student's menu has fewer entries in the same layout, so which entries show
        // depends on the student.
        Notas notas = choose(next(avisos, Login.class), 1, Notas.class);
        assertEquals("notas ocorrencias sobre escolher_filho logoff", entries(notas));
        assertEquals("notas", highlighted(notas));

        notas.findViewById(R.id.menu_ocorrencias).performClick();
        assertTrue(notas.isFinishing());
        assertEquals("ocorrencias", highlighted(next(notas, Ocorrencias.class)));
    }

    @Test
    public void logoffEndsTheTokenShowsTheSignInFormAndFinishesTheOpenScreens2sLater() throws Exception {
        Avisos avisos = choose(signIn("maria", "1234"), 0, Avisos.class);
        // The token is kept before logoff so that recordsStatus can later confirm the server
        // rejects it.
        String token = AppSession.getInstance().getLogin().getTokenValidacao();
        avisos.findViewById(R.id.menu_boletim).performClick();
        Boletim boletim = next(avisos, Boletim.class);
        ListView subjects = boletim.findViewById(R.id.lv_lista);
        // Boletim sets its adapter only after the subject list has loaded, so the item click has
        // to wait for it.
        idleUntil(() -> subjects.getAdapter() != null);
        subjects.performItemClick(null, 0, 0);
        XDetalheBoletim detalhe = next(boletim, XDetalheBoletim.class);
        // The detail screen reached from Boletim keeps the boletim entry highlighted.
        assertEquals("boletim", highlighted(detalhe));
        // A cached file and a chat token are planted here so the test can see logoff remove both.
        File saved = new File(AppConfig.getCachePath(), "lista.txt");
        saved.getParentFile().mkdirs();
        assertTrue(saved.createNewFile());
        AppSession.getInstance().setToken("chat-token");

        detalhe.findViewById(R.id.menu_logoff).performClick();
        assertTrue(detalhe.isFinishing());
        Login login = next(detalhe, Login.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_form).getVisibility());
        // Logoff leaves the "token" key holding an empty string. A removed key would return the
        // null default instead.
        assertEquals("", login.getSharedPreferences("tokenSophiaPrefs", 0).getString("token", null));
        assertEquals("", AppSession.getInstance().getToken());
        assertFalse(saved.exists());
        // Boletim is still on the back stack and finishes exactly 2 s after logoff: at 1900 ms it
        // is not finishing yet, and at 2000 ms it is.
        idleFor(1900);
        assertFalse(boletim.isFinishing());
        idleFor(100);
        assertTrue(boletim.isFinishing());
        // The new Login screen is not among the screens that the delayed finish closes.
        assertFalse(login.isFinishing());
        // The server ends the token on its own schedule, so the check polls until the records call
        // returns 401.
        idleUntil(() -> recordsStatus(token) == 401);
    }

    @Test
    public void aFaultAtLogoffShowsNoDialogOnTheFinishedScreen() throws Exception {
        Arquivos arquivos = awaitNext(signIn("joao", "abcd"), Arquivos.class);
        // Waiting for the adapter makes sure the file list has loaded, along with its progress
        // dialog, before logoff starts.
        idleUntil(() -> ((ListView) arquivos.findViewById(R.id.lv_lista)).getAdapter() != null);
        server.reset();
        // The counter rises when a Logoff request finishes, so the test can wait for the reply
        // before looking at dialogs.
        AtomicInteger replies = requests("Logoff", RequestQueue.RequestEvent.REQUEST_FINISHED);

        arquivos.findViewById(R.id.menu_logoff).performClick();
        assertTrue(arquivos.isFinishing());
        idleUntil(() -> replies.get() == 1);
        // The last dialog is still the file list's loading one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }
}
