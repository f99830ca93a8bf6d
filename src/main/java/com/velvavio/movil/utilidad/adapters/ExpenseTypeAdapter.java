/*
 * Backs an autocomplete field with two lists: allItems, the full list given at construction, and
 * items, the subset the last filtering produced. performFiltering builds the subset on a
 * background thread, publishResults swaps it in and notifies, and getCount, getItem and getView
 * all read items, so the dropdown follows the filter.
 */
package com.velvavio.movil.utilidad.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.velvavio.movil.expensetype.ExpenseType;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions of expense types for the expense category field: each row shows the type's name, and
 * typing narrows the list to the names that contain the text.
 */
public class ExpenseTypeAdapter extends ArrayAdapter<ExpenseType> {

    private final List<ExpenseType> allItems;
    /**
     * Starts as the same list as allItems and is replaced, not modified, by each filtering.
     */
    private List<ExpenseType> items;
    private Filter filter;

    public ExpenseTypeAdapter(Activity activity, List<ExpenseType> items, int textViewResourceId) {
        super(activity, android.R.layout.simple_list_item_1, items);
        this.allItems = items;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ExpenseType getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base view shows the item's toString; setting the name afterwards makes the row show
        // the type's name.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(items.get(position).getName());
        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence text) {
                    List<ExpenseType> found = new ArrayList<>();
                    // Case is ignored by upper-casing both sides; a null or empty text matches
                    // every item that has a name, and e.g. "gas" matches "Gasolina". Items with a
                    // null name never match.
                    String typed = text == null ? "" : text.toString().toUpperCase();
                    for (ExpenseType item : allItems) {
                        if (item.getName() != null && item.getName().toUpperCase().contains(typed)) {
                            found.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence text, FilterResults results) {
                    items = (List<ExpenseType>) results.values;
                    notifyDataSetChanged();
                }

                @Override
                public CharSequence convertResultToString(Object result) {
                    // Puts the chosen type's name, not its toString, into the text field.
                    return ((ExpenseType) result).getName();
                }
            };
        }
        return filter;
    }
}
