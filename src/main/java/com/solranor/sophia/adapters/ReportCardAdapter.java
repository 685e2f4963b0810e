/*
 * Backs a ListView of report-card entries, one item_boletim row per DadosBoletim, showing only the
 * themed description. getView inflates a new row on each call and sets text and color inside a try
 * whose exceptions are silently dropped. It then colors the separator outside that try, so an
 * exception there reaches the ListView. getItem and getItemId return the position.
 */
package com.solranor.sophia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosBoletim;
import com.solranor.sophia.menu.ThemeColors;
import com.prima.AngloMedio.R;

import java.util.ArrayList;

public class ReportCardAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context = null;
	private ArrayList<DadosBoletim> boletim;
	
	public ReportCardAdapter(Context c, ArrayList<DadosBoletim> b ){
        context = c;
		boletim = b;
		inflater = LayoutInflater.from(context);
    }
	
	@Override
	public int getCount() {
		return boletim.size();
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
			
			// Both branches inflate a fresh row; a recycled convertView is not reused.
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_boletim, parent, false);
			} else {
				view = LayoutInflater.from(context.getApplicationContext()).inflate(
						R.layout.item_boletim, parent, false);
			}
			
			TextView tv_descricao_boletim = (TextView) view.findViewById(R.id.tv_descricao);
			
			tv_descricao_boletim.setText(boletim.get(position).getDescricao());
			tv_descricao_boletim.setTextColor(ThemeColors.getColor(context, "CorBoletimTextoTitulo"));
			
			
		}catch (Exception e) {
			
		}
		
		((LinearLayout) view.findViewById(R.id.separators)).setBackgroundColor(ThemeColors.getColor(context, "CorDivisorias"));
		
		
		return view;
	}
	
	
	
}
