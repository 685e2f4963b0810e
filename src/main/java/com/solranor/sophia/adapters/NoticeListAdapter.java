/*
 * Lists notices in a ListView, each an item_avisos row with a themed title and an HTML description
 * shown in a WebView. A WebView would otherwise take the touches meant for the row. getView
 * therefore makes it non-interactive and turns each finger lift on it into a performItemClick on
 * the ListView passed to the constructor. That call uses the position stored as the WebView's tag.
 * getItem and getItemId return the position.
 */
package com.solranor.sophia.adapters;

import android.content.Context;
import android.graphics.Color;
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

public class NoticeListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context = null;
	private ArrayList<DadosAviso> avisos;
	/**
	 * Needed only so the WebView's touch listener can forward taps as item clicks.
	 */
	private ListView listView;
	
	public NoticeListAdapter(Context c, ArrayList<DadosAviso> a, ListView lv ){
        context = c;
		avisos = a;
		inflater = LayoutInflater.from(context);
		listView = lv;
    }
	
	@Override
	public int getCount() {
		return avisos.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		
		try{
			
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_avisos, parent, false);
			} else {
				view = LayoutInflater.from(context.getApplicationContext()).inflate(
						R.layout.item_avisos, parent, false);
			}
			
			TextView tv_titulo = (TextView) view.findViewById(R.id.tv_titulo);
			WebView wb_descricao = (WebView) view.findViewById(R.id.tv_descricao);
			
			tv_titulo.setText(avisos.get(position).getTitulo());
			tv_titulo.setTextColor(ThemeColors.getColor(context, "CorAvisosTitulo"));
			
			((TextView) view.findViewById(R.id.tv_mais)).setTextColor(ThemeColors.getColor(context, "CorAvisosTitulo"));
			
			((LinearLayout) view.findViewById(R.id.ll_separator)).setBackgroundColor(ThemeColors.getColor(context, "CorDivisorias"));
			
			// Clearing click, long click and focus keeps the WebView from taking focus away from
			// the row, so the list still handles selection.
			wb_descricao.setClickable(false);
			wb_descricao.setLongClickable(false);
			wb_descricao.setFocusable(false);
			wb_descricao.setFocusableInTouchMode(false);
			
			wb_descricao.setBackgroundColor(Color.TRANSPARENT);
			// The listener reads this tag to know which row was tapped; since every call inflates
			// a fresh row, the tag always matches the current binding.
			wb_descricao.setTag(position);
			
			wb_descricao.setVerticalScrollBarEnabled(false);
			wb_descricao.setHorizontalScrollBarEnabled(false);

			// Repassa o toque no WebView como clique no item da lista
			wb_descricao.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Every touch event is consumed, so the WebView itself never scrolls or reacts
					// to links. Only ACTION_UP produces an item click, passing id 0 rather than
					// getItemId.
					switch (event.getAction()) {
		            case MotionEvent.ACTION_UP:  
		            	listView.performItemClick(v, (Integer)v.getTag(), 0);
		                    return true;
		            case MotionEvent.ACTION_CANCEL:
		                    return true;
		          }
					
					return true;
						
				}
			});
			
			// Loads the description as HTML with a null base URL, so relative links or images in
			// it have nothing to resolve against.
			wb_descricao.loadDataWithBaseURL (null, avisos.get(position).getDescricao(), "text/html", "utf-8", null);
			
		}catch (Exception e) {
		}
		
		return view;
	}
	
	
}
