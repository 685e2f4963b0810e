/*
 * Exercises the school file list from end to end. The list is opened through the menu, a file is
 * downloaded into AppSession's files path, opened through a FileProvider URI and deleted, and a
 * link entry is opened. Further cases cover a download while offline, a failed download, and the
 * next account's view of a file the previous one saved. row scrolls before reading a child,
 * because a ListView only holds views for its visible positions. assertButtons states the rule
 * each row follows once no download is running. carregarInfo is also checked directly for the date
 * string in the default zone and for spotting a saved file by its name.
 */
package com.solranor.sophiaPadrao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prima.AngloMedio.R;
import com.solranor.AppTest;
import com.solranor.sophia.beans.DadosArquivos;
import com.solranor.sophia.menu.AppConfig;
import com.solranor.sophia.menu.AppSession;
import com.solranor.sophiaPadrao.View.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ArquivosTest extends AppTest {

    /**
     * The downloaded file must match these bytes exactly when read back as UTF-8.
     */
    private static final String LISTA = "1) 1/2 + 1/4 = ?\n2) 3/4 - 1/8 = ?\n";

    @Test
    public void downloadsOpensAndDeletesAFileAndOpensALink() throws Exception {
        Arquivos arquivos = openPedrosFiles();
        ListView list = arquivos.findViewById(R.id.lv_lista);
        // The list has four entries. Position 1 is a link, and position 3 is a file whose download
        // fails in the second test.
        assertEquals(4, list.getAdapter().getCount());
        // The date heads the first file of each date only.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_top_descricao).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.tv_top_descricao).getVisibility());
        View row = row(list, 0);
        // The date heading repeats the row's own date text.
        assertEquals(text(row, R.id.tv_data_arquivo), text(row, R.id.tv_top_descricao));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_top_descricao).getVisibility());
        assertEquals("Lista de exercícios", text(row, R.id.tv_descricao));
        assertButtons(row, false);

        row.findViewById(R.id.bt_download_file).performClick();
        // While the download runs, the spinner takes the place of the download button.
        assertEquals(View.VISIBLE, row.findViewById(R.id.bt_waiting).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.bt_download_file).getVisibility());
        idleUntil(() -> row.findViewById(R.id.bt_open_file).getVisibility() == View.VISIBLE);
        assertButtons(row, true);
        File saved = new File(AppSession.getFilesPath(), "lista-exercicios.txt");
        // The server's content is written unchanged into AppSession's files path.
        assertEquals(LISTA, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        row.findViewById(R.id.bt_open_file).performClick();
        Intent open = shadowOf(arquivos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        // The read grant lets the viewing app read the file through the content URI.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The viewer reaches the saved file through the app's FileProvider.
        try (Cursor file = arquivos.getContentResolver().query(open.getData(), null, null, null, null)) {
            // The provider's single row describes the saved file, and its name and size match the
            // file on disk.
            assertTrue(file.moveToFirst());
            assertEquals("lista-exercicios.txt", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(saved.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }

        row.findViewById(R.id.bt_delete_file).performClick();
        // Delete removes the file from disk and the row goes back to offering a download.
        assertFalse(saved.exists());
        assertButtons(row, false);

        View link = row(list, 1);
        assertEquals(View.VISIBLE, link.findViewById(R.id.bt_open_url).getVisibility());
        // A link row shows the open-url button and never the download button.
        assertEquals(View.GONE, link.findViewById(R.id.bt_download_file).getVisibility());
        link.findViewById(R.id.bt_open_url).performClick();
        Intent url = shadowOf(arquivos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://www.example.com/museu-virtual", url.getDataString());

        // Saved again, then the menu's logoff: the next user's same file is not saved.
        View again = row(list, 0);
        again.findViewById(R.id.bt_download_file).performClick();
        idleUntil(() -> again.findViewById(R.id.bt_open_file).getVisibility() == View.VISIBLE);
        assertTrue(saved.exists());
        // After logoff and the second account's sign-in, that account's file with the same name
        // must still offer a download.
        fromMenu(arquivos, R.id.menu_logoff);
        Arquivos joao = awaitNext(submit(awaitNext(arquivos, Login.class), "joao", "abcd"), Arquivos.class);
        ListView joaos = joao.findViewById(R.id.lv_lista);
        // The second account's list is complete once its only row is laid out.
        idleUntil(() -> joaos.getChildCount() == 1);
        assertEquals("Lista de exercícios", text(joaos.getChildAt(0), R.id.tv_descricao));
        assertButtons(joaos.getChildAt(0), false);
    }

    @Test
    public void offlineADownloadDoesNothingAndAFailedOneOffersItAgain() {
        Arquivos arquivos = openPedrosFiles();
        ListView list = arquivos.findViewById(R.id.lv_lista);
        ConnectivityManager manager = (ConnectivityManager) arquivos.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network makes the app see itself as offline. The real network info is kept
        // so it can be restored for the second half.
        shadowOf(manager).setActiveNetworkInfo(null);
        View row = row(list, 0);
        row.findViewById(R.id.bt_download_file).performClick();
        // Offline, the tap changes nothing: no spinner appears, and after 100 ms no file has been
        // written.
        assertButtons(row, false);
        idleFor(100);
        assertFalse(new File(AppSession.getFilesPath(), "lista-exercicios.txt").exists());

        shadowOf(manager).setActiveNetworkInfo(network);
        View removed = row(list, 3);
        removed.findViewById(R.id.bt_download_file).performClick();
        assertEquals(View.VISIBLE, removed.findViewById(R.id.bt_waiting).getVisibility());
        // The failed download ends with the download button back, a toast, and no file left under
        // the files path.
        idleUntil(() -> removed.findViewById(R.id.bt_download_file).getVisibility() == View.VISIBLE);
        assertButtons(removed, false);
        assertEquals(arquivos.getString(R.string.arquivo_erro_download), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AppSession.getFilesPath(), "removido.txt").exists());
    }

    @Test
    public void carregarInfoFormatsTheDateAndFindsTheSavedFile() throws Exception {
        // init sets up the paths, so getFilesPath resolves even though no screen has started.
        AppConfig.init(RuntimeEnvironment.getApplication());
        new File(AppSession.getFilesPath()).mkdirs();
        // A one-byte file named salvo.pdf is enough for carregarInfo to treat an entry with that
        // name as saved.
        Files.write(new File(AppSession.getFilesPath(), "salvo.pdf").toPath(), new byte[]{1});
        TimeZone zone = TimeZone.getDefault();
        // Fixing the default zone makes the day string predictable, and the finally block restores
        // the old zone for the other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        try {
            // 2025-12-06 02:00 UTC is 05/12 23:00 in São Paulo; the offset is dropped.
            DadosArquivos salvo = file("/Date(1764986400000-0300)/", "http://h/escola/arquivos/salvo.pdf", 1);
            assertEquals("05/12/2025", salvo.getData());
            // The file name is the address's last path segment.
            assertEquals("salvo.pdf", salvo.getNomeArquivo());
            assertTrue(salvo.isArquivoSalvo());

            // Another name in the same folder has no file on disk, so that entry is not saved.
            assertFalse(file("/Date(1764986400000-0300)/", "http://h/escola/arquivos/outro.pdf", 1).isArquivoSalvo());

            // A tipo 2 entry at a different path gets no file name and no saved flag, even though
            // its last segment matches the saved file.
            DadosArquivos link = file("/Date(1764986400000-0300)/", "http://h/salvo.pdf", 2);
            assertNull(link.getNomeArquivo());
            assertFalse(link.isArquivoSalvo());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static DadosArquivos file(String data, String endereco, int tipo) {
        DadosArquivos file = new DadosArquivos();
        file.setData(data);
        file.setEndereco(endereco);
        file.setTipo(tipo);
        // carregarInfo derives the date string, the file name and the saved flag from the three
        // fields set above.
        file.carregarInfo(RuntimeEnvironment.getApplication());
        return file;
    }

    /** Maria signs in, picks Pedro, and opens his files from the menu. */
    private static Arquivos openPedrosFiles() {
        Login login = signIn("maria", "1234");
        // The student list only shows once sign-in has finished.
        idleUntil(() -> login.findViewById(R.id.ll_alunos).getVisibility() == View.VISIBLE);
        ((ListView) login.findViewById(R.id.lv_alunos)).performItemClick(null, 0, 0);
        Avisos avisos = next(login, Avisos.class);
        fromMenu(avisos, R.id.menu_arquivos);
        Arquivos arquivos = awaitNext(avisos, Arquivos.class);
        ListView list = arquivos.findViewById(R.id.lv_lista);
        // Rows load asynchronously, so the helper returns only once at least one row is laid out.
        idleUntil(() -> list.getChildCount() > 0);
        return arquivos;
    }

    /** The row at the position, scrolled into view as a user would. */
    private static View row(ListView list, int position) {
        // setSelection scrolls the position into view, and the short idle lets the list lay out
        // before the child is read.
        list.setSelection(position);
        idleFor(50);
        // Children are indexed from the first visible position. For example, position 3 with first
        // visible position 1 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void fromMenu(Activity screen, int entry) {
        screen.findViewById(R.id.bt_menu).performClick();
        // The idle gives the menu's slide time to open before the entry is tapped.
        idleFor(300);
        screen.findViewById(entry).performClick();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Saved: open and delete; not saved: download; never the spinner. */
    private static void assertButtons(View row, boolean saved) {
        assertEquals(saved ? View.VISIBLE : View.GONE, row.findViewById(R.id.bt_open_file).getVisibility());
        assertEquals(saved ? View.VISIBLE : View.GONE, row.findViewById(R.id.bt_delete_file).getVisibility());
        assertEquals(saved ? View.GONE : View.VISIBLE, row.findViewById(R.id.bt_download_file).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.bt_waiting).getVisibility());
    }
}
