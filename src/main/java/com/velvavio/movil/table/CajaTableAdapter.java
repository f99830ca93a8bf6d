package com.velvavio.movil.table;

import android.content.Context;

/**
 * Adapter of the cash-box table (CajaTableModel).
 */
public class CajaTableAdapter extends RecordTableAdapter {
    public CajaTableAdapter(Context context, CajaTableModel model) {
        super(context);
    }
}
