/*
 * Feeds a list of credit records to a spinner or auto-complete view, showing each one as its code
 * followed by its first name, and narrows that list with a case-insensitive text filter. The
 * filter always searches the list given at construction and publishes its result into the list
 * that getItem, getCount, getItemId and getView read, so all four follow the latest filter pass.
 * An empty constraint brings back the full list.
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
import com.velvavio.movil.utilidad.Utilities;

import java.util.ArrayList;
import java.util.List;

public class ClienteSpinnerAdapter extends ArrayAdapter<CreditRecord> implements Filterable {
    private final Activity activity;
    /**
     * Rows currently shown; each published filter result replaces this reference.
     */
    private List<CreditRecord> clientes;
    /**
     * Same reference as the list passed to the constructor. Every filter pass searches it, so
     * changes the caller makes to that list appear in later passes.
     */
    private List<CreditRecord> clientesOriginales;
    private Filter filter;

    public ClienteSpinnerAdapter(Activity activity, List<CreditRecord> clientes, int textViewResourceId) {
        super(activity, R.layout.spinner_item_medium, clientes);
        this.activity = activity;
        this.clientes = clientes;
        this.clientesOriginales = clientes;
    }

    @Override
    public CreditRecord getItem(int i) {
        return clientes.get(i);
    }

    @Override
    public int getCount() {
        return clientes.size();
    }

    @Override
    public Filter getFilter() {
        // Built on first request and reused, so every call returns the same filter.
        if (filter == null) {
            filter = new ClienteFilter();
        }
        return filter;
    }

    @Override
    public long getItemId(int position) {
        // The id is the shown record's day count rather than its position.
        return clientes.get(position).getDayCount().intValue();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        try {
            ClienteViewHolder clienteViewHolder = new ClienteViewHolder();
            // Only a missing view is inflated and tagged. A recycled view carries its holder in
            // its tag, so the holder created above is discarded in that case.
            if (view == null) {
                view = ((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(R.layout.spinner_item_medium, null);
                clienteViewHolder.nombre = view.findViewById(R.id.text_view_name);
                view.setTag(clienteViewHolder);
            } else {
                clienteViewHolder = (ClienteViewHolder) view.getTag();
            }
            CreditRecord cliente = clientes.get(i);
            // Row text is the code, one space, then the first name as returned by
            // Utilities.trimToEmpty.
            clienteViewHolder.nombre.setText(cliente.getCode() + " " + Utilities.trimToEmpty(cliente.getFirstName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private class ClienteFilter extends Filter {
        private ClienteFilter() {
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the filter's worker thread; publishResults later applies the result on the
            // main thread.
            FilterResults filterResults = new FilterResults();
            int size;
            if (constraint == null || constraint.length() == 0) {
                // A null or empty constraint yields the original list itself, not a copy.
                filterResults.values = clientesOriginales;
                size = clientesOriginales.size();
            } else {
                List<CreditRecord> clienteCopy = new ArrayList();
                for (CreditRecord cliente : clientesOriginales) {
                    // Matching is a substring test on the upper-cased toString of each record. For
                    // example, the constraint "ana" keeps a record whose text contains "Ana" or
                    // "ANA".
                    if (cliente.toString().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        clienteCopy.add(cliente);
                    }
                }
                filterResults.values = clienteCopy;
                size = clienteCopy.size();
            }
            filterResults.count = size;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With no matches, clientes takes the empty result and the view is only invalidated.
            clientes = (List) results.values;
            if (results.count == 0) {
                notifyDataSetInvalidated();
                return;
            }
            notifyDataSetChanged();
        }
    }

    private static class ClienteViewHolder {
        public TextView nombre;

        private ClienteViewHolder() {
        }
    }
}
