/*
 * Lists the school's events as two-line rows of date and description parsed from the JSON records.
 * Unlike Calendario, these rows take no clicks, so the parsed list is only kept as a local
 * variable.
 */
package com.solranor.sophiaPadrao;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solranor.sophia.beans.DadosEvento;
import com.prima.AngloMedio.R;

import java.util.ArrayList;

/** The school's upcoming events. */
public class Eventos extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, 7);
        setupScreen(R.layout.conteudo_lista, getString(R.string.menu_eventos));
        loadRecords(R.string.url_eventos);
    }

    @Override
    protected void onRecords(String response) {
        ArrayList<DadosEvento> eventos = new Gson().fromJson(response, new TypeToken<ArrayList<DadosEvento>>() { }.getType());
        // One {date, description} pair per event, in the order the response gives them.
        ArrayList<String[]> rows = new ArrayList<>();
        for (DadosEvento evento : eventos) {
            rows.add(new String[]{evento.getData(), evento.getDescricao()});
        }
        showList(twoLineAdapter(rows));
    }
}
