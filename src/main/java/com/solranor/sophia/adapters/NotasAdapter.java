/*
 * Builds list rows for DadosNotas beans. Each row shows the values of getDisciplina, getDescricao,
 * getDataHora, getNota, getTurma, getEtapa and a comma-joined getSetores, with labels colored
 * CorNotasTitulo and values colored CorNotasTexto. If getDataHora, getNota, getTurma or getEtapa
 * is null, empty or "-1", that label and value are hidden but keep their space. An empty sector
 * text removes the whole sector block. The view fields are shared instance state that getView
 * overwrites on each call.
 */
package com.solranor.sophia.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosNotas;
import com.solranor.sophia.menu.AppConfig;
import com.solranor.sophia.menu.ThemeColors;
import com.prima.AngloMedio.R;

import java.util.ArrayList;

public class NotasAdapter extends BaseAdapter {

	private LayoutInflater 			inflater		= null;
	private Context 				context 		= null;
	private ArrayList<DadosNotas> 	notas;

	/**
	 * These fields hold only the views of the row most recently built; getView reassigns them on
	 * each call, and nothing else in this class reads them.
	 */
	private TextView tv_disciplina;
	private TextView tv_descricao;
	private TextView tv_tituloData;
	private TextView tv_data;
	private TextView tv_tituloNota;
	private TextView tv_nota;
	private TextView tv_tituloTurma;
	private TextView tv_turma;
	private TextView tv_tituloEtapa;
	private TextView tv_etapa;
	private TextView tv_tituloSetor;
	private TextView tv_setor;
	private RelativeLayout rl_setor;

	public NotasAdapter(Context context, ArrayList<DadosNotas> dados) {
		this.context 	= context;
		this.notas 		= dados;
		this.inflater 	= LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return notas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the DadosNotas bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Any exception in this block is logged, and whatever part of the row was already
		// filled is returned.
		try {

			// resgatar e colocar o arquivo de layout das Notas
			if (view == null) {
			    view = inflater.inflate(R.layout.item_notas, parent, false);
			} else {
			    // A recycled view is not reused; a new row is inflated on every call, so
			    // visibility changes made for an earlier row never carry over.
			    view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.item_notas, parent, false);
			}

			tv_disciplina 	= (TextView) 		view.findViewById(R.id.tv_disciplina);
			tv_descricao 	= (TextView) 	    view.findViewById(R.id.tv_descricao);
			tv_tituloData 	= (TextView) 		view.findViewById(R.id.tv_tituloData);
			tv_data 		= (TextView) 		view.findViewById(R.id.tv_data);
			tv_tituloNota 	= (TextView) 		view.findViewById(R.id.tv_tituloNota);
			tv_nota 		= (TextView) 		view.findViewById(R.id.tv_Nota);
			tv_tituloTurma 	= (TextView) 		view.findViewById(R.id.tv_tituloTurma);
			tv_turma 		= (TextView) 		view.findViewById(R.id.tv_Turma);
			tv_tituloEtapa 	= (TextView) 		view.findViewById(R.id.tv_tituloEtapa);
			tv_etapa 		= (TextView) 		view.findViewById(R.id.tv_Etapa);
			tv_tituloSetor 	= (TextView) 		view.findViewById(R.id.tv_tituloSetor);
			tv_setor 		= (TextView) 	    view.findViewById(R.id.tv_Setor);
			rl_setor 		= (RelativeLayout) 	view.findViewById(R.id.rl_setor);

			((LinearLayout) view.findViewById(R.id.app)).setBackgroundColor(ThemeColors.getColor(context, "CorFundoConteudo"));
			
			tv_disciplina.setTextColor(ThemeColors.getColor(context, "CorNotasTitulo"));
			tv_descricao.setTextColor(ThemeColors.getColor(context, "CorNotasTexto"));
			tv_tituloData.setTextColor(ThemeColors.getColor(context, "CorNotasTitulo"));
			tv_data.setTextColor(ThemeColors.getColor(context, "CorNotasTexto"));
			tv_tituloNota.setTextColor(ThemeColors.getColor(context, "CorNotasTitulo"));
			tv_nota.setTextColor(ThemeColors.getColor(context, "CorNotasTexto"));
			tv_tituloTurma.setTextColor(ThemeColors.getColor(context, "CorNotasTitulo"));
			tv_turma.setTextColor(ThemeColors.getColor(context, "CorNotasTexto"));
			tv_tituloEtapa.setTextColor(ThemeColors.getColor(context, "CorNotasTitulo"));
			tv_etapa.setTextColor(ThemeColors.getColor(context, "CorNotasTexto"));
			tv_tituloSetor.setTextColor(ThemeColors.getColor(context, "CorNotasTitulo"));
			tv_setor.setTextColor(ThemeColors.getColor(context, "CorNotasTexto"));
			
			((LinearLayout)    view.findViewById(R.id.bkg_separator)).setBackgroundColor(ThemeColors.getColor(context, "CorDivisorias"));
			
			// The position is assumed to be within notas; an out-of-range index throws and is
			// handled by the catch below.
			DadosNotas nota = notas.get(position);
			
			tv_disciplina.setText	(nota.getDisciplina());
			tv_descricao.setText	(nota.getDescricao());

			// The equals calls run first and accept null, so a null value fails only the last
			// test; null, "" and "-1" all go to the else branch.
			if(!"-1".equals(nota.getDataHora()) && !"".equals(nota.getDataHora()) && nota.getDataHora()!=null){
				// Ten or more characters selects the date label and anything shorter selects the
				// hour label, so a five-character "hh:mm" value gets the hour label.
				if(nota.getDataHora().length()>=10){
					tv_tituloData.setText(context.getString(R.string.tv_TituloData));
				}else{
					tv_tituloData.setText(context.getString(R.string.tv_TituloHora));
				}
				tv_data.setText	(nota.getDataHora());
			}else{
				// INVISIBLE rather than GONE keeps the space, so the other fields stay where they
				// are when this one is missing.
				tv_tituloData.setVisibility(View.INVISIBLE);
				tv_data.setVisibility(View.INVISIBLE);
			}
			if(!"-1".equals(nota.getNota()) && !"".equals(nota.getNota()) && nota.getNota()!=null){
				tv_nota.setText	(nota.getNota());
			}else{
				tv_tituloNota.setVisibility(View.INVISIBLE);
				tv_nota.setVisibility(View.INVISIBLE);
			}
			if(!"-1".equals(nota.getTurma()) && !"".equals(nota.getTurma()) && nota.getTurma()!=null){
				tv_turma.setText(nota.getTurma());
			}else{
				tv_tituloTurma.setVisibility(View.INVISIBLE);
				tv_turma.setVisibility(View.INVISIBLE);
			}
			if(!"-1".equals(nota.getEtapa()) && !"".equals(nota.getEtapa()) && nota.getEtapa()!=null){
				tv_etapa.setText(nota.getEtapa());
			}else{
				tv_tituloEtapa.setVisibility(View.INVISIBLE);
				tv_etapa.setVisibility(View.INVISIBLE);
			}

			// The separator is added only once the string is non-empty, so ["A", "B"] gives "A,
			// B", while a leading "" entry adds no comma before "B". A null getSetores throws here
			// and is caught below.
			String setores = "";

			for(String s: nota.getSetores()){
				if(!setores.isEmpty()){
					setores += ", ";
				}
				setores += s;
			}

			tv_setor.setText(setores);

			// Trimming makes entries that are only blanks count as empty. GONE removes the label,
			// the value and their container, so the row takes no space for sectors.
			if(setores.trim().equals("")){
				tv_tituloSetor.setVisibility(View.GONE);
				tv_setor.setVisibility(View.GONE);
				rl_setor.setVisibility(View.GONE);
			}

        }
        catch(Exception e){Log.v(AppConfig.getLogTag(),e.toString());}
            
		return view;
	}
}
