/*
 * Feeds FormaPago entries to a spinner-style list, showing each name in a spinner_item_medium row
 * and narrowing the list with a case-insensitive substring filter. items is the list currently
 * shown and allItems the full list, and both start as the list passed to the constructor. getItem,
 * getCount and getView read items. The filter searches allItems and then repoints items, so the
 * overridden methods stop reading the list the superclass was given.
 */
package com.velvavio.movil.pagos;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.velvavio.movil.R;

import java.util.ArrayList;
import java.util.List;

public class FormaPagoAdapter extends ArrayAdapter<FormaPago> implements
		Filterable {

	private final Activity activity;
	private List<FormaPago> items;
	/**
	 * Filtering always starts from this list, so narrowing the text again searches the full set
	 * rather than the previous result.
	 */
	private List<FormaPago> allItems;
	/**
	 * Created on the first getFilter call and reused after that.
	 */
	private Filter filter;

	public FormaPagoAdapter(Activity activity, List<FormaPago> items,
			int textViewResourceId) {

		super(activity, R.layout.spinner_item_medium, items);

		this.activity = activity;
		this.items = items;
		this.allItems = items;

	}

	private static class FormaPagoViewHolder {
		public TextView nameView;
	}

	@Override
	public FormaPago getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new FormaPagoFilter();
		}
		return filter;
	}

	@Override
	public long getItemId(int position) {
		return 1;
	}

	/**
	 * Reuses convertView when one is given and takes its holder from the tag; otherwise it
	 * inflates a new row and stores a holder for its text view as the tag. Any exception is
	 * printed, and the current view is returned, which may be the unchanged convertView or null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		try {

			FormaPagoViewHolder holder = new FormaPagoViewHolder();

			if (convertView == null) {

				LayoutInflater vi;
				vi = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				view = vi.inflate(R.layout.spinner_item_medium, null);

				holder.nameView = (TextView) view
						.findViewById(R.id.text_view_name);

				view.setTag(holder);

			} else {
				holder = (FormaPagoViewHolder) convertView.getTag();
			}

			FormaPago entryItem = items.get(position);

			holder.nameView.setText(entryItem.getName());

			return view;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	private class FormaPagoFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults result = new FilterResults();

			if (constraint != null && constraint.length() != 0) {

				List<FormaPago> formaPagoList = new ArrayList<FormaPago>();

				for (FormaPago cliente : allItems) {
					// Both sides are upper-cased, so the constraint "as" matches a name "Cash";
					// every name must be non-null here.
					if (cliente.getName().toUpperCase()
							.contains(constraint.toString().toUpperCase())) {

						formaPagoList.add(cliente);
					}
				}

				result.values = formaPagoList;
				result.count = formaPagoList.size();
			} else {
				result.values = allItems;
				result.count = allItems.size();
			}

			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// items is swapped here because publishResults runs on the UI thread, where the
			// adapter's lists are read; an empty result replaces it too.
			items = (List<FormaPago>) results.values;
			if (results.count == 0) {
				notifyDataSetInvalidated();
			} else {
				notifyDataSetChanged();
			}
		}
	}
}
