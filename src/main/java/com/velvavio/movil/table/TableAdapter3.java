package com.velvavio.movil.table;

import android.content.Context;

/**
 * Adapter of the payments-per-day table (TableData).
 */
public class TableAdapter3 extends RecordTableAdapter {
    public TableAdapter3(Context context, TableData model) {
        super(context);
    }
}
