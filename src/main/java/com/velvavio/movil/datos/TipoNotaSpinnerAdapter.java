/*
 * Feeds label entries to a spinner or auto-complete view, showing each entry's name, and narrows
 * them with a case-insensitive substring filter on that name. The filter always searches the list
 * given at construction and publishes its result into the list that getItem, getCount and getView
 * read. An empty constraint brings back the full list.
 */
package com.velvavio.movil.datos;

import android.app.Activity;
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

public class TipoNotaSpinnerAdapter extends ArrayAdapter<LabelEntry> implements Filterable {
    private final Activity activity;
    /**
     * Rows currently shown; each published filter result replaces this reference.
     */
    private List<LabelEntry> items;
    /**
     * Same reference as the list passed to the constructor. Every filter pass searches it, never
     * the filtered list.
     */
    private List<LabelEntry> itemsOriginales;
    private Filter filter;

    public TipoNotaSpinnerAdapter(Activity activity, List<LabelEntry> items, int textViewResourceId) {
        super(activity, R.layout.spinner_item_medium, items);
        this.activity = activity;
        this.items = items;
        this.itemsOriginales = items;
    }

    @Override
    public LabelEntry getItem(int i) {
        return items.get(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        // Built on first request and reused afterwards.
        if (filter == null) {
            filter = new TipoNotaFilter();
        }
        return filter;
    }

    @Override
    public long getItemId(int position) {
        return 1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        try {
            TipoNotaViewHolder tipoNotaViewHolder = new TipoNotaViewHolder();
            // Only a missing view is inflated and tagged. A recycled view supplies its holder
            // through its tag.
            if (view == null) {
                view = ((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(R.layout.spinner_item_medium, null);
                tipoNotaViewHolder.nombre = view.findViewById(R.id.text_view_name);
                view.setTag(tipoNotaViewHolder);
            } else {
                tipoNotaViewHolder = (TipoNotaViewHolder) view.getTag();
            }
            LabelEntry item = items.get(i);
            tipoNotaViewHolder.nombre.setText(item.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private class TipoNotaFilter extends Filter {
        private TipoNotaFilter() {
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the filter's worker thread; publishResults later applies the result on the
            // main thread.
            FilterResults filterResults = new FilterResults();
            int size;
            if (constraint == null || constraint.length() == 0) {
                // A null or empty constraint yields the original list itself rather than a copy.
                filterResults.values = itemsOriginales;
                size = itemsOriginales.size();
            } else {
                List<LabelEntry> itemsCopy = new ArrayList();
                for (LabelEntry item : itemsOriginales) {
                    // Both sides are upper-cased before the substring test, so "ven" matches
                    // "Ventas" and "AVENIDA". An entry with a null name throws here and ends the
                    // pass.
                    if (item.getName().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        itemsCopy.add(item);
                    }
                }
                filterResults.values = itemsCopy;
                size = itemsCopy.size();
            }
            filterResults.count = size;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With no matches, items takes the empty result and the view is only invalidated.
            items = (List) results.values;
            if (results.count == 0) {
                notifyDataSetInvalidated();
                return;
            }
            items = (List) results.values;
            notifyDataSetChanged();
        }
    }

    private static class TipoNotaViewHolder {
        public TextView nombre;

        private TipoNotaViewHolder() {
        }
    }
}
