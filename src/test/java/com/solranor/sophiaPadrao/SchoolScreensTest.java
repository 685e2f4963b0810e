/*
 * Opens the school screens on a tablet-width configuration (sw600dp) by signing maria in, choosing
 * a student and tapping a menu entry, then compares list rows with the records the test server
 * returns. Rows are flattened into one space-joined string of their visible texts, so a whole row
 * is checked with one comparison. Two tests change the server's state, by stopping or resetting
 * it, to reach the unknown-error and expired-session paths. The student picked decides which
 * screen opens first: Avisos for 0 and Notas for 1.
 */
package com.solranor.sophiaPadrao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.prima.AngloMedio.R;
import com.solranor.AppTest;
import com.solranor.sophia.menu.AppSession;
import com.solranor.sophiaPadrao.ScheduleDetail.Controller.ScheduleDetailController;
import com.solranor.sophiaPadrao.View.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The school screens, each opened from the tablet menu, showing what the stand-in holds for the student. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class SchoolScreensTest extends AppTest {

    /** Signs maria in, picks the given student and taps the menu entry on the first screen. */
    private static <T extends Activity> T fromMenu(int student, Class<? extends Activity> first, int entry, Class<T> screen) {
        // maria has two students, so sign-in shows the student list rather than opening a screen;
        // the click waits until that list is visible.
        Login login = signIn("maria", "1234");
        idleUntil(() -> login.findViewById(R.id.ll_alunos).getVisibility() == View.VISIBLE);
        ((ListView) login.findViewById(R.id.lv_alunos)).performItemClick(null, student, student);
        // first is the screen that choosing this student opens; the menu entry is tapped there.
        return tap(next(login, first), entry, screen);
    }

    private static <T extends Activity> T tap(Activity from, int entry, Class<T> screen) {
        from.findViewById(entry).performClick();
        return next(from, screen);
    }

    /** The screen's list once its records have arrived. */
    private static ListView list(Activity screen) {
        ListView list = screen.findViewById(R.id.lv_lista);
        idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, independent of anything the
        // ListView has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /** The visible, non-empty texts of a row, in order, joined by " ". */
    private static String text(View view) {
        // Hidden views add nothing, so fields a row sets to GONE drop out of the expected string.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = text(((ViewGroup) view).getChildAt(i));
                // A space goes in only when both sides are non-empty, e.g. "Prova 1" then "Peso 2"
                // gives "Prova 1 Peso 2", while "" then "Peso 2" gives "Peso 2". Children are
                // walked depth-first in layout order.
                text += text.isEmpty() || child.isEmpty() ? child : " " + child;
            }
        }
        return text;
    }

    private static void awaitMessage(String message) {
        // String.valueOf turns a missing message into "null", so the condition stays false instead
        // of throwing while the dialog is still being built.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void noticesShowTitleAndHtmlAndATouchOnTheBodyOpensTheNotice() {
        Avisos avisos = fromMenu(0, Avisos.class, R.id.menu_avisos, Avisos.class);
        ListView list = list(avisos);
        assertEquals(2, list.getCount());
        assertEquals(View.GONE, avisos.findViewById(R.id.tv_no_info).getVisibility());
        View row = row(list, 0);
        assertEquals("Reunião de pais", ((TextView) row.findViewById(R.id.tv_titulo)).getText().toString());
        View body = row.findViewById(R.id.tv_descricao);
        // The row loads the notice's raw HTML into a WebView, while the dialog opened below shows
        // it as plain text.
        assertEquals("<p>Reunião no <b>sábado</b>, às 9h.</p>", shadowOf((WebView) body).getLastLoadDataWithBaseURL().data);

        // An ACTION_UP at (0, 0) is enough for the body's touch handling to open the notice; no
        // ACTION_DOWN is sent first.
        body.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reunião de pais", shadowOf(notice).getTitle().toString());
        // trim() ignores whitespace left around the text after the HTML is converted.
        assertEquals("Reunião no sábado, às 9h.", shadowOf(notice).getMessage().toString().trim());
    }

    @Test
    public void aReportCardSubjectOpensItsEvaluations() {
        Boletim boletim = fromMenu(0, Avisos.class, R.id.menu_boletim, Boletim.class);
        ListView list = list(boletim);
        assertEquals("Matemática", text(row(list, 0)));
        assertEquals("Português", text(row(list, 1)));

        list.performItemClick(null, 0, 0);
        XDetalheBoletim detalhe = next(boletim, XDetalheBoletim.class);
        assertEquals("Matemática", ((TextView) detalhe.findViewById(R.id.tv_titulo_tela)).getText().toString());
        list = list(detalhe);
        assertEquals("Prova 1 Peso 2 Aluno 8,5 Turma 7,1", text(row(list, 0)));
        // The second evaluation's title is shortened with "...", and since it shows no weight or
        // class grade, those views are hidden and missing from the text.
        assertEquals("Trabalho em grupo sobr... Aluno 9,0", text(row(list, 1)));
        // isShown() is true only when the view and all its ancestors are visible, so the detail
        // screen must show the whole menu.
        assertTrue(detalhe.findViewById(R.id.ll_menu).isShown());
    }

    @Test
    public void gradesOccurrencesEventsAndAboutShowTheStudentsRecords() {
        Notas notas = fromMenu(0, Avisos.class, R.id.menu_notas, Notas.class);
        // Labels and values come from separate views in layout order and are joined by single
        // spaces.
        assertEquals("Ciências Prova bimestral Data: 10/11/2026 Nota: 9,5 Turma: 7A Etapa: 4º bimestre Setores: Biologia, Química",
                text(row(list(notas), 0)));

        Ocorrencias ocorrencias = tap(notas, R.id.menu_ocorrencias, Ocorrencias.class);
        assertEquals("Ocorrência 05/11/2026 10:20 Esqueceu o material Aula: 3 Professor: Carla Dias Disciplina: História",
                text(row(list(ocorrencias), 0)));

        Eventos eventos = tap(ocorrencias, R.id.menu_eventos, Eventos.class);
        assertEquals("20/12/2026 Festa de encerramento", text(row(list(eventos), 0)));

        Sobre sobre = tap(eventos, R.id.menu_sobre, Sobre.class);
        assertEquals("Portal do Aluno\nVersão 1.0", ((TextView) sobre.findViewById(R.id.tv_sobre)).getText().toString());
    }

    @Test
    public void theFinancialStatementShowsAmountsPaymentsAndSchedules() {
        ListView list = list(fromMenu(0, Avisos.class, R.id.menu_fichafinanceira, FichaFinanceira.class));
        String paid = text(row(list, 0));
        // Each ".." matches any two characters, so the day does not matter; "\n" is inside a
        // single TextView's text because the helper joins views only with spaces, and "$" is
        // escaped for the regex.
        assertTrue(paid, paid.matches("Mensalidade 11/2026 Vencimento ../../2025: R\\$ 1.234,50\nPago em ../../2025: R\\$ 1.234,50"));
        String scheduled = text(row(list, 1));
        assertTrue(scheduled, scheduled.matches("Material de artes Vencimento ../12/2025: R\\$ 0,50\nPagamento agendado para ../12/2025"));
    }

    @Test
    public void aLessonOpensItsDetailOrTheServersMessageOrTheUnknownError() throws Exception {
        Calendario calendario = fromMenu(0, Avisos.class, R.id.menu_calendario, Calendario.class);
        ListView list = list(calendario);
        // Row 0 is a lesson with a record, row 1 a lesson the server has no record for, and row 2
        // an event.
        assertEquals("16/12/2026 Matemática - 1ª aula", text(row(list, 0)));

        list.performItemClick(null, 0, 0);
        ScheduleDetailController aula = next(calendario, ScheduleDetailController.class);
        idleUntil(() -> aula.findViewById(R.id.tv_aula_disciplina).getVisibility() == View.VISIBLE);
        assertEquals("16/12/2026 Matemática - 1ª aula Matemática Rui Alves Frações equivalentes Exercícios 1 a 10",
                text((View) aula.findViewById(R.id.tv_aula_data).getParent()));

        list.performItemClick(null, 1, 1);
        ScheduleDetailController semRegistro = next(calendario, ScheduleDetailController.class);
        TextView message = semRegistro.findViewById(R.id.tv_mensagem);
        idleUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("Aula não encontrada.", message.getText().toString());

        list.performItemClick(null, 2, 2);
        // Choosing an event starts no activity at all.
        assertNull("an event has no detail", shadowOf(calendario).getNextStartedActivity());

        // With the server stopped, the request fails without any server message, so the screen
        // falls back to the app's unknown-error string.
        server.stop();
        try {
            list.performItemClick(null, 0, 0);
            TextView offline = next(calendario, ScheduleDetailController.class).findViewById(R.id.tv_mensagem);
            idleUntil(() -> offline.getVisibility() == View.VISIBLE);
            assertEquals(calendario.getString(R.string.RetornoLoginErroDesconhecido), offline.getText().toString());
        } finally {
            // Runs in finally, so the server comes back on the same port even when an assertion
            // above fails.
            server.start(StandInServer.PORT);
        }
    }

    @Test
    public void noRecordsAServerFaultAndAnExpiredSessionAreShown() {
        // Student 1 lands on Notas and has no occurrences, so the list is empty and tv_no_info is
        // shown.
        Ocorrencias vazia = fromMenu(1, Notas.class, R.id.menu_ocorrencias, Ocorrencias.class);
        assertEquals(0, list(vazia).getCount());
        assertEquals(View.VISIBLE, vazia.findViewById(R.id.tv_no_info).getVisibility());

        // The change is made on the session's own login object, so the next request sends "A3" and
        // the server answers with its not-found message.
        AppSession.getInstance().getLogin().getAlunos().get(1).setCodigoInterno("A3");
        Notas notas = tap(vazia, R.id.menu_notas, Notas.class);
        awaitMessage("Aluno não encontrado.");

        // After reset the server no longer accepts the session, so the same request produces the
        // app's session-expired message.
        server.reset();
        tap(notas, R.id.menu_notas, Notas.class);
        awaitMessage(notas.getString(R.string.sessao_expirada));
    }
}
