/*
 * Lists the student's files: loadRecords fetches them, onRecords parses them and prepares each
 * item, then hands the list to FileListAdapter.
 */
package com.solranor.sophiaPadrao;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solranor.sophia.adapters.FileListAdapter;
import com.solranor.sophia.beans.DadosArquivos;
import com.prima.AngloMedio.R;

import java.util.ArrayList;

/** The student's files and links; the date heads the first file of each date. */
public class Arquivos extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, 9);
        setupScreen(R.layout.conteudo_lista, getString(R.string.menu_arquivos));
        loadRecords(R.string.url_arquivos);
    }

    @Override
    protected void onRecords(String response) {
        ArrayList<DadosArquivos> arquivos = new Gson().fromJson(response, new TypeToken<ArrayList<DadosArquivos>>() { }.getType());
        String data = null;
        // Each date is compared with the previous item's, so only the first of a run gets a
        // heading: dates A, A, B give headings A, "", B. Items must arrive grouped by date for
        // this to hold.
        for (DadosArquivos arquivo : arquivos) {
            // Called with this screen before the adapter is built, so each item is ready before
            // its row is drawn.
            arquivo.carregarInfo(this);
            arquivo.setTextoTopo(arquivo.getData().equals(data) ? "" : arquivo.getData());
            data = arquivo.getData();
        }
        showList(new FileListAdapter(this, arquivos));
    }
}
