package com.velvavio.movil.table;

import android.content.Context;

/**
 * Adapter of the portfolio totals table (TableModel).
 */
public class TableAdapter6 extends RecordTableAdapter {
    public TableAdapter6(Context context, TableModel model) {
        super(context);
    }
}
