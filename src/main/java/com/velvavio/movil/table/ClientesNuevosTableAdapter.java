package com.velvavio.movil.table;

import android.content.Context;

/**
 * Adapter of the new/renewed clients table (ClientesNuevosTableModel).
 */
public class ClientesNuevosTableAdapter extends RecordTableAdapter {
    public ClientesNuevosTableAdapter(Context context, ClientesNuevosTableModel model) {
        super(context);
    }
}
