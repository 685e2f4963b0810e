/*
 * Runs the menu flows in the default phone configuration, where bt_menu slides the menu open over
 * the screen. tap wraps the open, tap and close steps, with idles long enough for each slide. The
 * tests check entries per student, highlighting, and the menu's position while open. Logoff must
 * clear the token, the cached file and the saved preference, and the server must stop accepting
 * the old token. A logoff fault that arrives late must show no dialog. The fsf entry must open the
 * fsf app when something handles its link, and otherwise a download page.
 */
package com.solranor.sophia.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.prima.AngloMedio.R;
import com.solranor.sophiaPadrao.Arquivos;
import com.solranor.sophiaPadrao.Avisos;
import com.solranor.sophiaPadrao.Notas;
import com.solranor.sophiaPadrao.Ocorrencias;
import com.solranor.sophiaPadrao.View.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/** The phone menu, slid open by bt_menu on the school screens. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest extends MenuTest {

    /** Slides the menu open, taps the entry, and lets the slide shut. */
    private static void tap(Activity screen, int entry) {
        screen.findViewById(R.id.bt_menu).performClick();
        // The half-second idles give the slide animations main-looper time to finish before the
        // next step.
        idleFor(500);
        screen.findViewById(entry).performClick();
        idleFor(500);
    }

    @Test
    public void showsTheStudentsEntriesAndOpensTheTappedScreen() {
        Avisos avisos = choose(signIn("maria", "1234"), 0, Avisos.class);
        // The phone greeting has no period after the name, unlike the tablet layout.
        assertEquals("Olá, Maria\nAluno: Pedro Souza", ((TextView) avisos.findViewById(R.id.tv_aluno)).getText().toString());
        assertEquals("avisos boletim calendario notas ocorrencias eventos fichafinanceira arquivos chat_support sobre escolher_filho logoff fsf",
                entries(avisos));
        assertEquals("avisos", highlighted(avisos));

        avisos.findViewById(R.id.bt_menu).performClick();
        idleFor(500);
        assertEquals(View.VISIBLE, avisos.findViewById(R.id.menu).getVisibility());
        View app = avisos.findViewById(R.id.app);
        // While the menu is open, the app view is shifted right by 76% of its own width; for
        // example, a 1000-pixel-wide app view has its left edge at 760.
        assertEquals((int) (app.getWidth() * 0.76), app.getLeft());
        avisos.findViewById(R.id.menu_escolher_filho).performClick();
        idleFor(500);
        assertTrue(avisos.isFinishing());

        Login login = next(avisos, Login.class);
        // Switching students keeps the user signed in, so Login comes back with the sign-in form
        // hidden and only the student list offered.
        assertEquals(View.GONE, login.findViewById(R.id.ll_form).getVisibility());
        Notas notas = choose(login, 1, Notas.class);
        assertEquals("notas ocorrencias sobre escolher_filho logoff", entries(notas));
        assertEquals("notas", highlighted(notas));

        tap(notas, R.id.menu_ocorrencias);
        assertTrue(notas.isFinishing());
        assertEquals("ocorrencias", highlighted(next(notas, Ocorrencias.class)));
    }

    @Test
    public void logoffEndsTheTokenAndShowsTheSignInForm() throws Exception {
        Arquivos arquivos = awaitNext(signIn("joao", "abcd"), Arquivos.class);
        // The second account goes straight from sign-in to Arquivos and sees only four entries.
        assertEquals("arquivos chat_support sobre logoff", entries(arquivos));
        String token = AppSession.getInstance().getLogin().getTokenValidacao();
        // Asserting 200 before logoff is what makes the later 401 show that logoff ended the
        // token.
        assertEquals(200, recordsStatus(token));
        File saved = new File(AppConfig.getCachePath(), "lista.txt");
        saved.getParentFile().mkdirs();
        assertTrue(saved.createNewFile());
        AppSession.getInstance().setToken("chat-token");

        tap(arquivos, R.id.menu_logoff);
        Login login = next(arquivos, Login.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_form).getVisibility());
        // After logoff only the sign-in form shows; the student list is hidden.
        assertEquals(View.GONE, login.findViewById(R.id.ll_alunos).getVisibility());
        assertEquals("", AppSession.getInstance().getToken());
        assertFalse(saved.exists());
        assertEquals("", login.getSharedPreferences("tokenSophiaPrefs", 0).getString("token", null));
        idleUntil(() -> recordsStatus(token) == 401);
    }

    @Test
    public void aFaultAtLogoffAnsweredAfterTheSlideShowsNoDialog() throws Exception {
        Arquivos arquivos = awaitNext(signIn("joao", "abcd"), Arquivos.class);
        server.reset();
        AtomicInteger replies = requests("Logoff", RequestQueue.RequestEvent.REQUEST_FINISHED);

        // The stand-in answers only once the slide has finished the screen.
        synchronized (server) {
            // The tap, including its slide, runs while the test thread holds the server's monitor.
            tap(arquivos, R.id.menu_logoff);
            assertTrue(arquivos.isFinishing());
        }
        // The reply counter lets the test wait until the failed Logoff call has returned before
        // checking dialogs.
        idleUntil(() -> replies.get() == 1);
        // The last dialog is still the file list's loading one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void fsfOpensTheFsfAppOrElseItsDownloadPage() {
        Avisos avisos = choose(signIn("maria", "1234"), 0, Avisos.class);
        String token = AppSession.getInstance().getLogin().getTokenValidacao();
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // nothing resolves, which exercises the entry's fallback.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri download = Uri.parse("https://fsf.example.com/download?codEscola=4321");
        // At first only the download page has a handler, so the fsf app link cannot open and the
        // entry falls back to the download page.
        shadowOf(avisos.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, download), handler("browser"));

        tap(avisos, R.id.menu_fsf);
        assertEquals(download, shadowOf(avisos).getNextStartedActivity().getData());
        // Exactly one activity is started, and the screen stays open.
        assertTrue(shadowOf(avisos).getNextStartedActivity() == null && !avisos.isFinishing());

        // The app link carries the same code as the download link, followed by the validation
        // token read before the tap.
        Uri app = Uri.parse("fsfapp://1/4321/" + token);
        shadowOf(avisos.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, app), handler("fsf"));
        // Once the app link resolves, the same entry opens it instead. A direct click is enough
        // here because performClick does not need the menu to be slid open.
        avisos.findViewById(R.id.menu_fsf).performClick();
        assertEquals(app, shadowOf(avisos).getNextStartedActivity().getData());
    }

    private static ResolveInfo handler(String name) {
        // The helper builds the smallest ResolveInfo the shadow package manager needs to report a
        // handler; name only makes the package distinct.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example." + name;
        info.activityInfo.name = "Open";
        return info;
    }
}
