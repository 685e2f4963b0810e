/*
 * Builds list rows for notices. Each row shows a title in a TextView and an HTML description in a
 * WebView, with colors from ThemeColors. Touches on the WebView are turned into item clicks on the
 * ListView given to the constructor, so tapping the description acts like tapping the row. Any
 * exception while building a row is swallowed, and the view is returned as far as it got.
 */
package com.solranor.sophia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosAviso;
import com.solranor.sophia.menu.ThemeColors;
import com.prima.AngloMedio.R;

import java.util.ArrayList;

public class AvisosAdapter extends BaseAdapter {

	private LayoutInflater 			inflater	= null;
	private Context 				context 	= null;
	private ArrayList<DadosAviso> 	avisos;
	/**
	 * Receives performItemClick whenever a description WebView gets ACTION_UP, so its item-click
	 * handling runs for taps on the description.
	 */
	private ListView 		listView;

	public AvisosAdapter(Context context, ArrayList<DadosAviso> dados, ListView listview) {
		this.context 	= context;
		this.avisos 	= dados;
		this.inflater 	= LayoutInflater.from(context);
		this.listView 	= listview;
	}

	@Override
	public int getCount() {
		return avisos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the DadosAviso at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		try {
			// resgatar e colocar o arquivo de layout do Aviso
			if (view == null) {
			    view = inflater.inflate(R.layout.item_avisos, parent, false);
			} else {
			    // A recycled view is not reused: a new row is inflated from the application
			    // context on every call, so nothing from an earlier row carries over.
			    view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.item_avisos, parent, false);
			}

			TextView 	tv_titulo 		= (TextView) 			view.findViewById(R.id.tv_titulo);
			WebView 	tv_descricao 	= (WebView) 			view.findViewById(R.id.tv_descricao);

			tv_titulo.setText(avisos.get(position).getTitulo());
			tv_titulo.setTextColor(ThemeColors.getColor(context, "CorAvisosTitulo"));
			
			((TextView)    view.findViewById(R.id.tv_mais)).setTextColor(ThemeColors.getColor(context, "CorAvisosTitulo"));
			((LinearLayout) view.findViewById(R.id.ll_separator)).setBackgroundColor(ThemeColors.getColor(context, "CorDivisorias"));
			
			tv_descricao.setClickable(false);  
			tv_descricao.setLongClickable(false);
			tv_descricao.setFocusable(false);  
			tv_descricao.setFocusableInTouchMode(false);      
			// Fully transparent, so whatever is behind the WebView shows through around the HTML.
			tv_descricao.setBackgroundColor(0x00000000);
			// The row position is stored here so the touch listener can read which row was tapped.
			tv_descricao.setTag(position);
	
			tv_descricao.setVerticalScrollBarEnabled(false);
			tv_descricao.setHorizontalScrollBarEnabled(false);
			
			// o toque na descricao equivale a clicar no item da lista
			tv_descricao.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
		        	switch (event.getAction()){
		        		case MotionEvent.ACTION_UP:
							listView.performItemClick(v, (Integer)v.getTag(), 0);
		        			break;

	        			case MotionEvent.ACTION_CANCEL:
		        			break;
		        	}
		        	// Returning true consumes every event, so the WebView does not scroll or react
		        	// to touches itself; only ACTION_UP has an effect.
		        	return true;
		        }
			});
			
			// With a null base URL, the description string is rendered directly as HTML decoded as
			// UTF-8.
			tv_descricao.loadDataWithBaseURL(null, avisos.get(position).getDescricao(), "text/html", "utf-8", null);

        // pegar eventuais erros
		} catch (Exception e) {

        }
            
		return view;
	}
}
