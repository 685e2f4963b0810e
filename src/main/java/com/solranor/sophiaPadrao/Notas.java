/*
 * Shows the recent grades. onCreate sets up the list screen and asks for the url_notas resource,
 * and onRecords parses the JSON array into DadosNotas and hands the whole list to NotasAdapter.
 * The rows take no clicks.
 */
package com.solranor.sophiaPadrao;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solranor.sophia.adapters.NotasAdapter;
import com.solranor.sophia.beans.DadosNotas;
import com.prima.AngloMedio.R;

import java.util.ArrayList;

/** The student's recent grades. */
public class Notas extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, 4);
        setupScreen(R.layout.conteudo_lista, getString(R.string.menu_notas));
        loadRecords(R.string.url_notas);
    }

    @Override
    protected void onRecords(String response) {
        ArrayList<DadosNotas> notas = new Gson().fromJson(response, new TypeToken<ArrayList<DadosNotas>>() { }.getType());
        showList(new NotasAdapter(this, notas));
    }
}
