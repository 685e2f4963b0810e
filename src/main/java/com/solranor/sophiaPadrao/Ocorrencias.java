/*
 * Shows the student's occurrences. onCreate sets up the list screen with the url_ocorrencias
 * resource, and onRecords parses the JSON array into DadosOcorrencias and gives the list unchanged
 * to OcorrenciasAdapter, with no click handling.
 */
package com.solranor.sophiaPadrao;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solranor.sophia.adapters.OcorrenciasAdapter;
import com.solranor.sophia.beans.DadosOcorrencias;
import com.prima.AngloMedio.R;

import java.util.ArrayList;

/** The student's occurrences. */
public class Ocorrencias extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, 5);
        setupScreen(R.layout.conteudo_lista, getString(R.string.menu_ocorrencias));
        loadRecords(R.string.url_ocorrencias);
    }

    @Override
    protected void onRecords(String response) {
        ArrayList<DadosOcorrencias> ocorrencias = new Gson().fromJson(response, new TypeToken<ArrayList<DadosOcorrencias>>() { }.getType());
        showList(new OcorrenciasAdapter(this, ocorrencias));
    }
}
