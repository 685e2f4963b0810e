/*
 * Rebuilds one subject from the "boletim" JSON extra, titles the screen with its description and
 * lists its evaluations through EvaluationListAdapter. It passes 3 to setupActivity, as Boletim
 * does.
 */
package com.solranor.sophiaPadrao;

import android.os.Bundle;

import com.google.gson.Gson;
import com.solranor.sophia.adapters.EvaluationListAdapter;
import com.solranor.sophia.beans.DadosBoletim;
import com.prima.AngloMedio.R;

/** One report-card subject's evaluations, given by Boletim as the "boletim" extra (JSON). */
public class XDetalheBoletim extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, 3);
        DadosBoletim boletim = new Gson().fromJson(getIntent().getStringExtra("boletim"), DadosBoletim.class);
        setupScreen(R.layout.conteudo_lista, boletim.getDescricao());
        showList(new EvaluationListAdapter(this, boletim.getAvaliacoes()));
    }
}
