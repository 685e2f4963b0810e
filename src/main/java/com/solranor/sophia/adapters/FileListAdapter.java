/*
 * Shows files and links in a ListView, one item_arquivos row per DadosArquivos, and wires the
 * row's buttons to FileActions. getView themes the row, fills description, owner and date, shows
 * an optional header text, and then picks which buttons appear from the item's type and download
 * state. Each click handler finds its item again with getFileForView, walking from the clicked
 * button up to the ListView row rather than capturing the position. It then hands the item to a
 * new FileActions to open, open the URL, download or delete. The download handler also swaps the
 * download button for a spinning waiting image at once.
 */
package com.solranor.sophia.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosArquivos;
import com.solranor.sophia.files.FileActions;
import com.solranor.sophia.menu.ThemeColors;
import com.solranor.sophia.menu.network.ConnectionChecker;
import com.prima.AngloMedio.R;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater = null;
	private ArrayList<DadosArquivos> arquivos;
	/**
	 * Serves as the Context for colors and animations, and as the Activity that FileActions
	 * receives to open files and URLs and to start downloads.
	 */
	private Activity activity = null;
	

	public FileListAdapter(Activity a, ArrayList<DadosArquivos> b){
        activity = a;
        arquivos = b;
        inflater = LayoutInflater.from(activity.getApplicationContext());
    }
	
	@Override
	public int getCount() {
		
		return arquivos.size();
	}

	@Override
	public Object getItem(int position) {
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
			
			if(convertView == null){
				// Both branches inflate a fresh row, so the visibility changes made below never
				// leak between positions.
				view = inflater.inflate(R.layout.item_arquivos,parent, false);
			} else {
				view = LayoutInflater.from(activity.getApplicationContext()).inflate(
						R.layout.item_arquivos, parent, false);
			}
			
			
			DadosArquivos dados = arquivos.get(position);
			// Hands the new row view to the item before the row is bound.
			dados.setViewButtons(view);
			
			TextView tv_descricao = (TextView) view.findViewById(R.id.tv_descricao);
			TextView tv_nome_proprietario = (TextView) view.findViewById(R.id.tv_nome_proprietario);
			TextView tv_data_arquivo = (TextView) view.findViewById(R.id.tv_data_arquivo);
			TextView tv_top_descr = (TextView) view.findViewById(R.id.tv_top_descricao);
			LinearLayout lin_separator = (LinearLayout) view.findViewById(R.id.ll_separator);
			
			tv_top_descr.setTextColor(ThemeColors.getColor(activity, "CorArquivosTextoHeader"));
			tv_top_descr.setBackgroundColor(ThemeColors.getColor(activity, "CorArquivosFundoHeader"));
			
			tv_nome_proprietario.setTextColor(ThemeColors.getColor(activity, "CorArquivoTitulo"));
			tv_data_arquivo.setTextColor(ThemeColors.getColor(activity, "CorArquivoTexto"));
			tv_descricao.setTextColor(ThemeColors.getColor(activity, "CorArquivoTitulo"));
			lin_separator.setBackgroundColor(ThemeColors.getColor(activity, "CorDivisorias"));
			
			// An empty header text removes the header with GONE; a null value throws, and binding
			// ends in the empty catch below.
			if(dados.getTextoTopo().equals("")){
				tv_top_descr.setVisibility(View.GONE);
			}else{
				tv_top_descr.setVisibility(View.VISIBLE);
			}
			
			tv_descricao.setText(dados.getDescricao());
			tv_nome_proprietario.setText(dados.getNomeProprietario());
			tv_data_arquivo.setText(dados.getData());
			
			tv_top_descr.setText(dados.getTextoTopo());
			
			ImageButton bt_abrir_arquivo = (ImageButton) view.findViewById(R.id.bt_open_file);
			ImageButton bt_excluir_arquivo = (ImageButton) view.findViewById(R.id.bt_delete_file);
			ImageButton bt_baixar_arquivo = (ImageButton) view.findViewById(R.id.bt_download_file);
			ImageButton bt_abrir_url = (ImageButton) view.findViewById(R.id.bt_open_url);
			ImageView sv_espera = (ImageView) view.findViewById(R.id.bt_waiting);
			
			// Every action button and the waiting image start hidden, so only the state checks
			// below decide what shows.
			bt_abrir_arquivo.setVisibility(View.GONE);
			bt_excluir_arquivo.setVisibility(View.GONE);
			bt_baixar_arquivo.setVisibility(View.GONE);
			
			bt_abrir_url.setVisibility(View.GONE);
			
			sv_espera.setVisibility(View.GONE);
			
			// Type 1 rows are files. A saved file offers open and delete, a file being downloaded
			// shows the animated waiting image, and any other shows the download button. Every
			// other type only offers open URL.
			if(dados.getTipo() == 1){
				
				if(dados.isArquivoSalvo()){
					
					bt_abrir_arquivo.setVisibility(View.VISIBLE);
					bt_excluir_arquivo.setVisibility(View.VISIBLE);
					
				}else{
					
					if(dados.isDownloading()){
						sv_espera.setVisibility(View.VISIBLE);
						Animation anim = AnimationUtils.loadAnimation(activity, R.anim.waiting_anim);
						sv_espera.startAnimation(anim);
					}else{
						bt_baixar_arquivo.setVisibility(View.VISIBLE);
					}
				}
				
			}else{
				
				bt_abrir_url.setVisibility(View.VISIBLE);
				
			}
			
			bt_abrir_arquivo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// The item is looked up at click time from the button's place in the list, not
					// from the position this row was bound with.
					DadosArquivos dados = getFileForView(v);
					FileActions fileActions = new FileActions(dados);
					fileActions.openFile(activity);
					
				}
			});
			
			bt_abrir_url.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					DadosArquivos dados = getFileForView(v);
					FileActions fileActions = new FileActions(dados);
					fileActions.openUrl(activity);
					
				}
			});
			
			bt_baixar_arquivo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		
					ConnectionChecker verificaInternet = new ConnectionChecker(activity);
					
					// Without a connection the click does nothing and shows no message.
					if(verificaInternet.isConnected()){
						
						// The button's direct parent must also contain the download button and the
						// waiting image, since both are searched for only there.
						View lin_file = (View) v.getParent();
						DadosArquivos dados = getFileForView(v);
						FileActions fileActions = new FileActions(dados);
						fileActions.download(activity);
						
						// Hiding the button and starting the animation here gives immediate
						// feedback; the next getView call for this row shows whatever state the
						// item then reports.
						ImageButton bt_baixar = (ImageButton) lin_file.findViewById(R.id.bt_download_file);
						bt_baixar.setVisibility(View.GONE);
						
						ImageView sv_espera = (ImageView) lin_file.findViewById(R.id.bt_waiting);
						sv_espera.setVisibility(View.VISIBLE);
						
						Animation anim = AnimationUtils.loadAnimation(activity, R.anim.waiting_anim);
						sv_espera.startAnimation(anim);
					}
				}
			});
			
			bt_excluir_arquivo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					DadosArquivos dados = getFileForView(v);
					FileActions fileActions = new FileActions(dados);
					// Only FileActions.delete is called; the row is not rebound here, so its
					// buttons stay as they are until the list redraws.
					fileActions.delete();
					
				}
			});
			
		}catch (Exception e) {
		}
		
		return view;
		
	}
	
	// Sobe três níveis a partir do botão até a linha da lista para achar a posição do item
	public DadosArquivos getFileForView(View v){
		
		// Assumes the button sits exactly three view levels below the row. If the nesting in
		// item_arquivos changes, the wrong view is taken as the row, and the cast to ListView
		// fails with a ClassCastException.
		View v1 = (View) v.getParent();
		View v2 = (View) v1.getParent();
		View convert = (View) v2.getParent();
		
		ListView mListView = (ListView) convert.getParent();
		// The ListView position is used directly as an index into arquivos, so the list's
		// positions must match the order of arquivos.
		int posicao = mListView.getPositionForView(convert);
		
		return arquivos.get(posicao);
		
	}


}
