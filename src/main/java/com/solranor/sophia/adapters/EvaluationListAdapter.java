/*
 * Feeds a ListView with one row per DadosAvaliacaoBoletim from the list handed to the constructor,
 * using the item_avaliacao layout. getCount reports the list size, and getView builds each row. It
 * inflates the layout, colors backgrounds and texts through ThemeColors, and fills the
 * description, weight, student grade and class average. It hides any of the last three, with its
 * caption, when the value is "-1" or blank. getItem and getItemId both return the position itself,
 * and the list is kept by reference rather than copied.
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

import com.solranor.sophia.beans.DadosAvaliacaoBoletim;
import com.solranor.sophia.menu.AppConfig;
import com.solranor.sophia.menu.ThemeColors;
import com.prima.AngloMedio.R;

import java.util.ArrayList;

public class EvaluationListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context = null;
	/**
	 * Backing list shared with the caller; getView indexes it directly by position, so it must
	 * hold at least getCount entries.
	 */
	private ArrayList<DadosAvaliacaoBoletim> avaliacoes;
	
	public EvaluationListAdapter(Context c, ArrayList<DadosAvaliacaoBoletim> a ){
        context = c;
		avaliacoes = a;
		inflater = LayoutInflater.from(context);
    }
	
	@Override
	public int getCount() {
		return avaliacoes.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the DadosAvaliacaoBoletim, so a caller
		// that needs the item must index its own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		
		try{
			
			// Both branches inflate a new row, so a recycled convertView is never bound again and
			// a visibility set to INVISIBLE below never carries over to another position.
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_avaliacao, parent, false);
			} else {
				view = LayoutInflater.from(context.getApplicationContext()).inflate(
						R.layout.item_avaliacao, parent, false);
			}

			TextView tv_descricao_avaliacao = (TextView) view.findViewById(R.id.tv_descricao);
			TextView tv_peso_avaliacao = (TextView) view.findViewById(R.id.tv_peso);
			TextView tv_media_aluno = (TextView) view.findViewById(R.id.tv_media_aluno);
			TextView tv_media_turma = (TextView) view.findViewById(R.id.tv_media_turma);
			TextView tv_titulo_peso = (TextView) view.findViewById(R.id.tv_titulo_peso);
			TextView tv_titulo_nota_aluno = (TextView) view.findViewById(R.id.tv_titulo_aluno);
			TextView tv_titulo_media_turma = (TextView) view.findViewById(R.id.tv_titulo_turma);
			
			LinearLayout ll_descricao = (LinearLayout) view.findViewById(R.id.bkg_content_descr);
			ll_descricao.setBackgroundColor(ThemeColors.getColor(context, "CorFundoConteudo"));
			
			LinearLayout ll_dados = (LinearLayout) view.findViewById(R.id.bkg_content_Info);
			ll_dados.setBackgroundColor(ThemeColors.getColor(context, "CorFundoConteudo"));
			
			LinearLayout ll_separadores = (LinearLayout) view.findViewById(R.id.bkg_separator);
			ll_separadores.setBackgroundColor(ThemeColors.getColor(context, "CorDivisorias"));
			
			tv_descricao_avaliacao.setTextColor(ThemeColors.getColor(context, "CorBoletimTextoTitulo"));
			tv_peso_avaliacao.setTextColor(ThemeColors.getColor(context, "CorBoletimTextoTitulo"));
			tv_media_aluno.setTextColor(ThemeColors.getColor(context, "CorBoletimTextoTitulo"));
			tv_media_turma.setTextColor(ThemeColors.getColor(context, "CorBoletimTextoTitulo"));
			
			tv_titulo_peso.setTextColor(ThemeColors.getColor(context, "CorBoletimTexto"));
			tv_titulo_nota_aluno.setTextColor(ThemeColors.getColor(context, "CorBoletimTexto"));
			tv_titulo_media_turma.setTextColor(ThemeColors.getColor(context, "CorBoletimTexto"));
			
			String descricao = avaliacoes.get(position).getDescricao();
			// Cuts long descriptions to 25 characters: a 30-character text keeps its first 22 and
			// gains "...", while one of exactly 25 is left as is.
			if(descricao.length()>25){
				descricao = descricao.substring(0,22) + "...";
			}
			
			tv_descricao_avaliacao.setText(descricao);
			tv_peso_avaliacao.setText(avaliacoes.get(position).getPeso());
			tv_media_aluno.setText(avaliacoes.get(position).getNotaAluno());
			tv_media_turma.setText(avaliacoes.get(position).getMediaTurma());
			
			// A weight of "-1" or only whitespace counts as absent; INVISIBLE rather than GONE
			// keeps the space the value and its caption take in the layout.
			if(avaliacoes.get(position).getPeso().equals("-1") || avaliacoes.get(position).getPeso().trim().equals("")){
				tv_peso_avaliacao.setVisibility(View.INVISIBLE);
				tv_titulo_peso.setVisibility(View.INVISIBLE);
			}
			
			// The student grade follows the same rule: "-1" or blank hides both the value and its
			// caption.
			if(avaliacoes.get(position).getNotaAluno().equals("-1") || avaliacoes.get(position).getNotaAluno().trim().equals("")){
				tv_media_aluno.setVisibility(View.INVISIBLE);
				tv_titulo_nota_aluno.setVisibility(View.INVISIBLE);
			}
			
			if(avaliacoes.get(position).getMediaTurma().equals("-1") || avaliacoes.get(position).getMediaTurma().trim().equals("")){
				tv_media_turma.setVisibility(View.INVISIBLE);
				tv_titulo_media_turma.setVisibility(View.INVISIBLE);
			}
			
		}catch (Exception e) {
			// Any exception while binding, such as a null getter value reaching equals or trim, is
			// only logged at verbose level, and the row is still returned, possibly half filled.
			Log.v(AppConfig.getLogTag(), "E = " + e.toString());
		}
		
		return view;
	}
	
	
}
