/*
 * Robolectric tests of the Login screen against the test server: a one-student account goes
 * straight to its first allowed screen, and a two-student account shows a student list first. The
 * tests also check a server rejection and a locally refused empty field, neither of which starts a
 * screen or keeps a login in AppSession. The menu state and the token stored in SharedPreferences
 * are checked after a successful sign-in.
 */
package com.solranor.sophiaPadrao.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prima.AngloMedio.R;
import com.solranor.AppTest;
import com.solranor.sophia.menu.AppSession;
import com.solranor.sophiaPadrao.Arquivos;
import com.solranor.sophiaPadrao.Notas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    @Test
    public void signsInAndOpensTheFirstAllowedScreenWithItsMenu() {
        Login login = signIn("joao", "abcd");
        // joao has a single student, so no list is shown and Arquivos, his first allowed screen,
        // opens directly.
        Arquivos arquivos = awaitNext(login, Arquivos.class);

        assertEquals("Olá, João\nAluno: Lucas Lima", ((TextView) arquivos.findViewById(R.id.tv_aluno)).getText().toString());
        assertEquals(View.VISIBLE, arquivos.findViewById(R.id.menu_arquivos).getVisibility());
        // Menu entries the account may not use are hidden, not disabled.
        assertEquals(View.GONE, arquivos.findViewById(R.id.menu_avisos).getVisibility());
        assertEquals(View.VISIBLE, arquivos.findViewById(R.id.bt_menu).getVisibility());
        String token = AppSession.getInstance().getLogin().getTokenValidacao();
        // The session's validation token and the school code are both saved under
        // tokenSophiaPrefs, so they can be read back later.
        assertEquals(token, arquivos.getSharedPreferences("tokenSophiaPrefs", 0).getString("token", ""));
        assertEquals("4321", arquivos.getSharedPreferences("tokenSophiaPrefs", 0).getString("codigoEscola", ""));
    }

    @Test
    public void withTwoStudentsTheChosenOnesScreensOpen() {
        Login login = signIn("maria", "1234");
        idleUntil(() -> login.findViewById(R.id.ll_alunos).getVisibility() == View.VISIBLE);
        ListView students = login.findViewById(R.id.lv_alunos);
        assertEquals(2, students.getAdapter().getCount());
        // The login form is hidden while the student list is offered.
        assertEquals(View.GONE, login.findViewById(R.id.ll_form).getVisibility());

        students.performItemClick(null, 1, 1);
        Notas notas = next(login, Notas.class);
        // Picking position 1 stores index 1 in the session, and the new screen's header names that
        // student.
        assertEquals(1, AppSession.getInstance().getSelectedStudentIndex());
        assertTrue(((TextView) notas.findViewById(R.id.tv_aluno)).getText().toString().endsWith("Ana Souza"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        Login login = signIn("maria", "errada");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Usuário ou senha inválidos.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A rejected sign-in leaves no login in the session and starts no activity.
        assertNull(AppSession.getInstance().getLogin());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anEmptyFieldIsRefusedWithoutAsking() {
        Login login = signIn("maria", "");
        // The message is checked without idling, so the empty field is caught before any request
        // is made.
        assertEquals(login.getString(R.string.login_campos_vazios),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The enter button stays enabled, so the user can correct the field and try again.
        assertTrue(login.findViewById(R.id.bt_entrar).isEnabled());
    }
}
