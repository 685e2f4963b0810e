/*
 * Builds list rows for DadosOcorrencias beans. Each row has a colored top box with a date and the
 * occurrence text, followed by labeled lesson, teacher, subject and note fields. Inflation and
 * filling are in separate try blocks: if inflation fails, the incoming view is returned, and if
 * filling fails, the error is logged and the partly filled row is returned. A field's label is
 * hidden when its value is blank, and a getAula value of "0" counts as no lesson.
 */
package com.solranor.sophia.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosOcorrencias;
import com.solranor.sophia.menu.AppConfig;
import com.solranor.sophia.menu.ThemeColors;
import com.prima.AngloMedio.R;

import java.util.ArrayList;

public class OcorrenciasAdapter extends BaseAdapter{

    private LayoutInflater inflater = null;
    private Context context  = null;
    private ArrayList<DadosOcorrencias> ocorrencias;

    public OcorrenciasAdapter(Context context, ArrayList<DadosOcorrencias> dados) {
        this.context    = context;
        this.ocorrencias = dados;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return ocorrencias.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the DadosOcorrencias bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        try {
            if (view == null) {
                view = inflater.inflate(R.layout.item_ocorrencia, parent, false);
            } else {
                // A recycled view is not reused; a new row is inflated on every call, so labels
                // hidden for an earlier row are visible again.
                view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.item_ocorrencia, parent, false);
            }
        }
        catch(Exception e){Log.v(AppConfig.getLogTag(),e.toString()); return view;}

        try {
            TextView tv_data                    = (TextView)        view.findViewById(R.id.tv_data);
            TextView tv_ocorrencia              = (TextView)        view.findViewById(R.id.tv_ocorrencia);
            TextView tv_aula                    = (TextView)        view.findViewById(R.id.tv_aula);
            TextView tv_professor               = (TextView)        view.findViewById(R.id.tv_professor);
            TextView tv_disciplina              = (TextView)        view.findViewById(R.id.tv_disciplina);
            TextView tv_observacao              = (TextView)        view.findViewById(R.id.tv_observacao);
            TextView tv_tituloAula              = (TextView)        view.findViewById(R.id.tv_titulo_aula);
            TextView tv_tituloProfessor         = (TextView)        view.findViewById(R.id.tv_titulo_professor);
            TextView tv_tituloDisciplina        = (TextView)        view.findViewById(R.id.tv_titulo_disciplina);
            TextView tv_tituloObservacao        = (TextView)        view.findViewById(R.id.tv_titulo_observacao);
            LinearLayout ll_boxTop              = (LinearLayout)    view.findViewById(R.id.bkg_ocorrencias_top);
            TextView tv_topOcorrencia              = (TextView)        view.findViewById(R.id.tv_top_ocorrencia);

            ll_boxTop.setBackgroundColor(ThemeColors.getColor(context, "CorOcorrenciasTopo"));
            tv_topOcorrencia.setTextColor(ThemeColors.getColor(context, "CorOcorrenciasTextoTopoCelula"));

            // The date uses the same color key as the top text, not the body text color used by
            // the fields below.
            tv_data.setTextColor(ThemeColors.getColor(context, "CorOcorrenciasTextoTopoCelula"));
            tv_ocorrencia.setTextColor(ThemeColors.getColor(context, "CorOcorrenciasTexto"));
            tv_aula.setTextColor(ThemeColors.getColor(context, "CorOcorrenciasTexto"));
            tv_professor.setTextColor(ThemeColors.getColor(context, "CorOcorrenciasTexto"));
            tv_disciplina.setTextColor(ThemeColors.getColor(context, "CorOcorrenciasTexto"));
            tv_observacao.setTextColor(ThemeColors.getColor(context, "CorOcorrenciasTexto"));
            tv_tituloAula.setTextColor(ThemeColors.getColor(context, "CorOcorrenciasTextoTitulo"));
            tv_tituloProfessor.setTextColor(ThemeColors.getColor(context, "CorOcorrenciasTextoTitulo"));
            tv_tituloDisciplina.setTextColor(ThemeColors.getColor(context, "CorOcorrenciasTextoTitulo"));
            tv_tituloObservacao.setTextColor(ThemeColors.getColor(context, "CorOcorrenciasTextoTitulo"));

            tv_data.setText(ocorrencias.get(position).getDataHora());
            tv_ocorrencia.setText(ocorrencias.get(position).getOcorrencia());

            // "0" means no lesson number and shows as blank text; any other value is shown as it
            // is. A null getAula throws here, and the catch below leaves the later fields unset.
            if(ocorrencias.get(position).getAula().equals("0")){
                tv_aula.setText("");
            }else{
                tv_aula.setText(ocorrencias.get(position).getAula());
            }

            tv_professor.setText(ocorrencias.get(position).getProfessor());
            tv_disciplina.setText(ocorrencias.get(position).getDisciplina());
            tv_observacao.setText(ocorrencias.get(position).getObservacao());

            // Only the label is hidden, and GONE frees its space; the value view stays with its
            // empty or whitespace-only text.
            if(ocorrencias.get(position).getProfessor().trim().equals("")){
                tv_tituloProfessor.setVisibility(View.GONE);
            }
            if(ocorrencias.get(position).getDisciplina().trim().equals("")){
                tv_tituloDisciplina.setVisibility(View.GONE);
            }
            if(ocorrencias.get(position).getObservacao().trim().equals("")){
                tv_tituloObservacao.setVisibility(View.GONE);
            }
            // The same "0" rule applies, plus blank text: "0" or "  " hides the lesson label,
            // while "3" keeps it.
            if(ocorrencias.get(position).getAula().equals("0") || ocorrencias.get(position).getAula().trim().equals("")){
                tv_tituloAula.setVisibility(View.GONE);
            }
        }
        catch(Exception e){Log.v(AppConfig.getLogTag(),e.toString());}

        return view;
    }
}
