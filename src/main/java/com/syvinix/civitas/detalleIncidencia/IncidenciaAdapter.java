/*
 * Supplies categories to a dropdown, with each row showing the category's name in one fixed
 * language. The constructor sorts the given list in place by that localized name, so the caller's
 * list is reordered too. Rows are recycled through a holder stored in the view's tag.
 */
package com.syvinix.civitas.detalleIncidencia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvinix.civitas.model.Category;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Class: IncidenciaAdapter.java
 * 
 * Description: Classe que ajuda a omplir el desplegable de tipus d'incidencies
 */
public class IncidenciaAdapter extends BaseAdapter {
	private List<Category> categories;
	private LayoutInflater inflater;
	private String language;

	public IncidenciaAdapter(Context context, List<Category> categories, String language) {
		this.categories = categories;

		// String.compareTo orders by character code, so uppercase sorts before lowercase, for
		// example "Zona" before "avis".
		Collections.sort(categories, new FieldComparator(language));
		this.language = language;

		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Category getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the category's own id, not the row position.
		return getItem(position).getId();
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no view is recycled; otherwise the holder saved in its
		// tag is reused.
		if (view == null) {
			view = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
			holder = new ViewHolder();

			holder.label = view.findViewById(android.R.id.text1);
		} else {
			holder = (ViewHolder)view.getTag();
		}

		Category category = getItem(i);
		// The same language picks both the label and the sort text, so the shown order
		// matches the labels.
		holder.label.setText(category.getLocalizedName(language));

		// Stores the holder so a later recycled view can skip findViewById.
		view.setTag(holder);

		return view;
	}

	private class ViewHolder {
		TextView label;
	}

	private class FieldComparator implements Comparator<Category> {
		private String language;

		public FieldComparator(String language) {
			this.language = language;
		}

		@Override
		public int compare(Category c1, Category c2) {
			return c1.getLocalizedName(language).compareTo(c2.getLocalizedName(language));
		}
	}
}
