/*
 * Feeds credit request types to a spinner-style list, drawing each one as its name in
 * spinner_item_medium, and lets a text filter narrow the list. originalItems keeps the list passed
 * to the constructor, while items is what getCount, getItem and getView read. The filter builds a
 * new list from originalItems on a worker thread, and publishResults swaps it into items on the UI
 * thread. The full list therefore survives any number of filterings.
 */
package com.velvavio.movil.creditrequesttype;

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

public class CreditRequestTypeAdapter extends ArrayAdapter<CreditRequestType> implements Filterable {

    private final Activity activity;
    private List<CreditRequestType> items, originalItems;
    private Filter filter;

    /**
     * items and originalItems start as the same list object; only a filter result makes them
     * differ.
     */
    public CreditRequestTypeAdapter(Activity activity, List<CreditRequestType> items, int textViewResourceId) {
        super(activity, R.layout.spinner_item_medium, items);
        this.activity = activity;
        this.items = items;
        this.originalItems = items;
    }

    @Override
    public int getCount() {
        // Overridden so that the count follows the filtered items list and not the list held
        // inside ArrayAdapter.
        return items.size();
    }

    @Override
    public CreditRequestType getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 1;
    }

    /**
     * Holds the name view in the row's tag, so a recycled row skips findViewById.
     */
    private static class ViewHolder {
        public TextView nameView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            // A null convertView means there is no recycled row, so a new one is inflated and
            // given a holder; otherwise the holder stored in its tag is reused.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.spinner_item_medium, null);
                holder = new ViewHolder();
                holder.nameView = convertView.findViewById(R.id.text_view_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CreditRequestType item = items.get(position);
            holder.nameView.setText(item.getName());

            return convertView;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created on the first request and then reused, so every call returns the same filter
        // instance.
        if (filter == null) filter = new CreditTypeFilter();
        return filter;
    }

    private class CreditTypeFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            int count;
            FilterResults filterResults = new FilterResults();
            // Example: for names "Personal" and "Express" with constraint "per", "PERSONAL" and
            // "EXPRESS" are checked for "PER", so only "Personal" is kept and count is 1. A null
            // or empty constraint returns the whole original list.
            if (constraint != null && constraint.length() != 0) {
                List<CreditRequestType> tmpItems = new ArrayList<>();
                // Searches originalItems, so each constraint starts again from the full list
                // instead of narrowing the previous result.
                for (CreditRequestType item : originalItems) {
                    // Case-insensitive substring match on the name.
                    if (item.getName().toUpperCase().contains(constraint.toString().toUpperCase()))
                        tmpItems.add(item);
                }
                count = tmpItems.size();
                filterResults.values = tmpItems;
            } else {
                count = originalItems.size();
                filterResults.values = originalItems;
            }
            filterResults.count = count;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // An empty result also replaces items, then invalidates the view.
            items = (List<CreditRequestType>) results.values;
            if (results.count == 0) notifyDataSetInvalidated();
            else {
                notifyDataSetChanged();
            }
        }
    }

}
