/*
 * Lists the calendar's lessons as two-line rows of date and description parsed from the JSON
 * records. A tap on a lesson whose getIdListaChamada is above zero opens ScheduleDetailController
 * with that id and the lesson's description and date.
 */
package com.solranor.sophiaPadrao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solranor.sophia.beans.DadosEvento;
import com.solranor.sophiaPadrao.ScheduleDetail.Controller.ScheduleDetailController;
import com.prima.AngloMedio.R;

import java.util.ArrayList;

/** The student's calendar; a tap on a lesson opens its detail. */
public class Calendario extends BaseActivity {

    /**
     * Kept as a field because the click listener reads the tapped lesson from it.
     */
    private ArrayList<DadosEvento> aulas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, 1);
        setupScreen(R.layout.conteudo_lista, getString(R.string.menu_calendario));
        loadRecords(R.string.url_calendario);
    }

    @Override
    protected void onRecords(String response) {
        aulas = new Gson().fromJson(response, new TypeToken<ArrayList<DadosEvento>>() { }.getType());
        // Rows are built in the order of aulas, one per lesson, so a clicked position also indexes
        // aulas.
        ArrayList<String[]> rows = new ArrayList<>();
        for (DadosEvento aula : aulas) {
            rows.add(new String[]{aula.getData(), aula.getDescricao()});
        }
        showList(twoLineAdapter(rows)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DadosEvento aula = aulas.get(position);
                // A lesson with an id of zero or below has nothing to open, so the tap is ignored.
                // Otherwise the id goes under "listaMaterial", the description under "eventDescr"
                // and the date under "eventDate".
                if (aula.getIdListaChamada() > 0) {
                    Intent intent = new Intent(Calendario.this, ScheduleDetailController.class);
                    intent.putExtra("listaMaterial", aula.getIdListaChamada());
                    intent.putExtra("eventDescr", aula.getDescricao());
                    intent.putExtra("eventDate", aula.getData());
                    startActivity(intent);
                }
            }
        });
    }
}
