/*
 * Shows the notices in a list and opens a dialog with the full notice on tap; the list parsed in
 * onRecords is kept in a field so the click listener can look up the tapped row.
 */
package com.solranor.sophiaPadrao;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solranor.sophia.adapters.AvisosAdapter;
import com.solranor.sophia.beans.DadosAviso;
import com.prima.AngloMedio.R;

import java.util.ArrayList;

/** The student's notices; a tap on one shows it whole. */
public class Avisos extends BaseActivity {

    /**
     * Starts empty and is replaced on each onRecords call; the listener reads the field at tap
     * time, so it always sees the latest list.
     */
    private ArrayList<DadosAviso> avisos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, 2);
        setupScreen(R.layout.conteudo_lista, getString(R.string.menu_avisos));
        loadRecords(R.string.url_avisos);
    }

    @Override
    protected void onRecords(String response) {
        avisos = new Gson().fromJson(response, new TypeToken<ArrayList<DadosAviso>>() { }.getType());
        ListView list = (ListView) findViewById(R.id.lv_lista);
        // showList returns the ListView, so the click listener is attached to the same list the
        // adapter was set on.
        showList(new AvisosAdapter(this, avisos, list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes avisos directly, which holds only while the adapter shows the
                // items in list order with no extra rows.
                new AlertDialog.Builder(Avisos.this).setTitle(avisos.get(position).getTitulo())
                        .setMessage(Html.fromHtml(avisos.get(position).getDescricao()))
                        .setNegativeButton(getString(R.string.bt_ok), null).show();
            }
        });
    }
}
