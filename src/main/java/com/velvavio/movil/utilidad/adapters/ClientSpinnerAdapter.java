package com.velvavio.movil.utilidad.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.google.android.gms.location.places.AutocompleteFilter;

import java.util.ArrayList;

/**
 * Place-name autocomplete adapter for the city fields. The places service is not part of the app,
 * so the list stays empty; the filter is only kept.
 */
public class ClientSpinnerAdapter extends ArrayAdapter<String> {

    private final AutocompleteFilter filter;

    public ClientSpinnerAdapter(Context context, int resource, AutocompleteFilter filter) {
        super(context, resource, new ArrayList<String>());
        this.filter = filter;
    }
}
