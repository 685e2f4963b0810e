/*
 * Shows the report card as a list that ReportCardAdapter builds from the parsed JSON records.
 * Tapping a row turns that subject back into JSON and hands it to XDetalheBoletim, which rebuilds
 * it and lists its evaluations.
 */
package com.solranor.sophiaPadrao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solranor.sophia.adapters.ReportCardAdapter;
import com.solranor.sophia.beans.DadosBoletim;
import com.prima.AngloMedio.R;

import java.util.ArrayList;

/** The report card's subjects; a tap opens the subject's evaluations. */
public class Boletim extends BaseActivity {

    /**
     * Kept as a field so the click listener can look up the tapped subject. The adapter gets this
     * same list, so a list position indexes it directly.
     */
    private ArrayList<DadosBoletim> boletim = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, 3);
        setupScreen(R.layout.conteudo_lista, getString(R.string.menu_boletim));
        loadRecords(R.string.url_boletim);
    }

    @Override
    protected void onRecords(String response) {
        boletim = new Gson().fromJson(response, new TypeToken<ArrayList<DadosBoletim>>() { }.getType());
        showList(new ReportCardAdapter(this, boletim)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Boletim.this, XDetalheBoletim.class);
                // The whole subject travels as JSON under "boletim", the key XDetalheBoletim reads
                // back.
                intent.putExtra("boletim", new Gson().toJson(boletim.get(position)));
                startActivity(intent);
            }
        });
    }
}
