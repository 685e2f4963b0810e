/*
 * Lists financial entries. Each row is titled by the entry's description, and its detail line
 * gives the due date and expected amount, followed by either the payment date and amount or a
 * scheduled date.
 */
package com.solranor.sophiaPadrao;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solranor.sophia.beans.DadosFichaFinanceira;
import com.prima.AngloMedio.R;

import java.util.ArrayList;

/** The financial statement: each entry's due date and amount, and what was paid when. */
public class FichaFinanceira extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, 8);
        setupScreen(R.layout.conteudo_lista, getString(R.string.menu_fichafinanceira));
        loadRecords(R.string.url_fichafinanceira);
    }

    @Override
    protected void onRecords(String response) {
        ArrayList<DadosFichaFinanceira> fichas = new Gson().fromJson(response, new TypeToken<ArrayList<DadosFichaFinanceira>>() { }.getType());
        ArrayList<String[]> rows = new ArrayList<>();
        for (DadosFichaFinanceira ficha : fichas) {
            // carregarInfo is called with this activity before any of the entry's date or amount
            // getters below are read.
            ficha.carregarInfo(this);
            String detail = getString(R.string.ficha_vencimento, ficha.getDtVencimentoStr(), ficha.getValorPrevisto());
            // Paid takes precedence over scheduled. An entry that is both shows only the payment
            // line, and one that is neither keeps just the due line.
            if (ficha.isPago()) {
                detail += "\n" + getString(R.string.ficha_pago, ficha.getDtPagamentoStr(), ficha.getValorPago());
            } else if (ficha.getSchedule()) {
                detail += "\n" + getString(R.string.ficha_agendado, ficha.getDtScheduleStr());
            }
            rows.add(new String[]{ficha.getDescricao(), detail});
        }
        showList(twoLineAdapter(rows));
    }
}
