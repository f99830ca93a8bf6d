/*
 * Adapts a list of key/value pairs to a spinner. The closed spinner and its drop-down rows are
 * drawn by the same routine, which writes each pair's value into the row's text view. The key is
 * read by the caller through getItem.
 */
package com.velvavio.movil.utilidad.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.model.KeyValuePair;

import java.util.List;

/**
 * Spinner adapter over key/value options: each row shows the value, the key stays with the item
 * (getItem(position).getKey()). mediumText picks the spinner_item_medium row (the screens all pass
 * true); false uses the platform's plain spinner row.
 */
public class OptionSpinnerAdapter extends ArrayAdapter<KeyValuePair> {

    private final Activity activity;
    private final List<KeyValuePair> items;
    /**
     * One flag picks both the row layout that is inflated and the text view id looked up in it, so
     * the layout and the id always come as a matching pair.
     */
    private final boolean mediumText;

    public OptionSpinnerAdapter(Activity activity, List<KeyValuePair> items, boolean mediumText) {
        // The layout given to super is the same one bindRow inflates. The views are built by
        // bindRow, because getView and getDropDownView are both overridden.
        super(activity, mediumText ? R.layout.spinner_item_medium : android.R.layout.simple_spinner_item, items);
        this.activity = activity;
        this.items = items;
        this.mediumText = mediumText;
    }

    @Override
    public KeyValuePair getItem(int position) {
        // getItem and getCount read the list passed to the constructor, so the spinner's positions
        // index straight into it.
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    private View bindRow(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // A row is inflated only when no recycled view is offered. attachToRoot is false
            // because the spinner adds the row to its parent itself.
            view = LayoutInflater.from(activity).inflate(
                    mediumText ? R.layout.spinner_item_medium : android.R.layout.simple_spinner_item, parent, false);
        }
        // The medium layout keeps its text under text_view_name, while the platform row uses
        // android.R.id.text1.
        TextView text = mediumText ? (TextView) view.findViewById(R.id.text_view_name) : (TextView) view.findViewById(android.R.id.text1);
        // Only the value is displayed; the key stays reachable through getItem(position).
        text.setText(items.get(position).getValue());
        return view;
    }
}
