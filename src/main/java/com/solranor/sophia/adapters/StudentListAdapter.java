/*
 * Presents student names from a plain list of strings in a ListView, one item_alunos row each,
 * with the name colored through ThemeColors under "CorArquivoTexto". getView inflates a new row
 * per call, ignores any exception while binding and returns the row as it is. getItem and
 * getItemId both return the position, so callers read the name from their own list.
 */
package com.solranor.sophia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solranor.sophia.menu.ThemeColors;
import com.prima.AngloMedio.R;

import java.util.ArrayList;

public class StudentListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context = null;
	private ArrayList<String> students;
	
	public StudentListAdapter(Context c, ArrayList<String> a ){
        context = c;
		students = a;
		inflater = LayoutInflater.from(context);
    }
	
	@Override
	public int getCount() {
		return students.size();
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
			
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_alunos, parent, false);
			} else {
				view = LayoutInflater.from(context.getApplicationContext()).inflate(
						R.layout.item_alunos, parent, false);
			}
			
			// The list holds the display text itself, so the row shows the string unchanged; a
			// null entry makes setText show nothing.
			String nomeAluno = students.get(position);

			TextView tv_nome = (TextView) view.findViewById(R.id.tv_nome);
			tv_nome.setTextColor(ThemeColors.getColor(context, "CorArquivoTexto"));
			
			tv_nome.setText(nomeAluno);
			
		}catch (Exception e) {
		}
		
		return view;
	}
	
	
}
