package com.velvavio.movil.table;

import android.content.Context;

/**
 * Adapter of the profit totals table (TotalTableModel).
 */
public class TotalTableAdapter extends RecordTableAdapter {
    public TotalTableAdapter(Context context, TotalTableModel model) {
        super(context);
    }
}
