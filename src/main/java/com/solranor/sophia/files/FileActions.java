/*
 * Downloads, opens, links out to and deletes the file that one DadosArquivos describes. The
 * download runs on a plain thread, streams the body to disk, then moves to the UI thread to set
 * the item's flags and refresh its row. Every path goes through savedFile, so the name on disk is
 * always the item's nomeArquivo inside AppSession's files folder. The item's saved flag decides
 * which buttons showButtons reveals.
 */
package com.solranor.sophia.files;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.solranor.sophia.beans.DadosArquivos;
import com.solranor.sophia.menu.AppConfig;
import com.solranor.sophia.menu.AppSession;
import com.prima.AngloMedio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * What a file row's buttons do. A finished download or a delete shows on the row view that the
 * adapter gave the file through setViewButtons.
 */
public class FileActions {

    /**
     * The item shared with the adapter; its isDownloading and saved flags, and the row view it
     * carries, are read and changed here.
     */
    private final DadosArquivos dados;

    public FileActions(DadosArquivos dados) {
        this.dados = dados;
    }

    /**
     * Same path for download, open and delete, so all three agree on where the file lives.
     */
    private File savedFile() {
        return new File(AppSession.getFilesPath(), dados.getNomeArquivo());
    }

    /** GETs Endereco on a worker thread and saves it under the files path as nomeArquivo. */
    public void download(final Activity activity) {
        // Set before the thread starts, so the item reads as downloading from this call onward; it
        // is cleared on the UI thread when the download ends.
        dados.setIsDownloading(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                File file = savedFile();
                try {
                    // Creates the files folder on first use; the return value is ignored, so a
                    // failure only shows up later when FileOutputStream cannot open the file.
                    file.getParentFile().mkdirs();
                    HttpURLConnection connection = (HttpURLConnection) new URL(dados.getEndereco()).openConnection();
                    // Only 200 counts; any other code leaves ok false and no file is written.
                    if (connection.getResponseCode() == 200) {
                        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            int total = 0;
                            // read returns -1 at end of stream, which ends the loop; total sums
                            // the bytes written, e.g. 8192 + 8192 + 500 = 16884 for a three-chunk
                            // body.
                            for (int n; (n = in.read(buffer)) > 0; total += n) {
                                out.write(buffer, 0, n);
                            }
                            dados.setQtBytes(total);
                        }
                        // Set only after both streams have closed, so an exception while writing
                        // or closing still counts as a failed download.
                        ok = true;
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    Log.v(AppConfig.getLogTag(), "Download " + dados.getEndereco() + ": " + e);
                }
                // Removes any partial file, so savedFile never points at a half-written copy after
                // a failure.
                if (!ok) {
                    file.delete();
                }
                // A final copy is needed because the anonymous Runnable can only capture
                // effectively final locals.
                final boolean saved = ok;
                // Item flags and views change on the main thread, because Android views must not
                // be touched from the worker thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dados.setIsDownloading(false);
                        dados.setArquivoSalvo(saved);
                        showButtons();
                        if (!saved) {
                            Toast.makeText(activity, activity.getString(R.string.arquivo_erro_download), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }

    public void openFile(Activity activity) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(dados.getNomeArquivo());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // The authority, package name plus ".arquivos", must match a FileProvider the app
        // declares, and the file must lie inside its configured paths.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".arquivos", savedFile());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // Lets the viewer app read the content URI without the file itself being made readable to
        // other apps.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(activity, intent);
    }

    public void openUrl(Activity activity) {
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(dados.getEndereco())));
    }

    public void delete() {
        // Marks the item unsaved whatever delete returns, then refreshes the row if one is bound.
        savedFile().delete();
        dados.setArquivoSalvo(false);
        showButtons();
    }

    /**
     * Shared launcher: when no app can handle the intent, a toast is shown in place of the crash
     * that ActivityNotFoundException would cause.
     */
    private void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.arquivo_sem_aplicativo), Toast.LENGTH_LONG).show();
        }
    }

    private void showButtons() {
        View row = (View) dados.getViewButtons();
        // Null means no row view has been given yet, so only the item's flags change.
        if (row == null) {
            return;
        }
        boolean saved = dados.isArquivoSalvo();
        View waiting = row.findViewById(R.id.bt_waiting);
        // The waiting view is hidden in every outcome; the saved flag then picks exactly one set
        // of buttons: open and delete, or download.
        waiting.clearAnimation();
        waiting.setVisibility(View.GONE);
        row.findViewById(R.id.bt_open_file).setVisibility(saved ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.bt_delete_file).setVisibility(saved ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.bt_download_file).setVisibility(saved ? View.GONE : View.VISIBLE);
    }
}
