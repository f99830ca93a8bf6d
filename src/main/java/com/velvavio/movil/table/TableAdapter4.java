package com.velvavio.movil.table;

import android.content.Context;

/**
 * Adapter of the loan payments table (TableData2).
 */
public class TableAdapter4 extends RecordTableAdapter {
    public TableAdapter4(Context context, TableData2 model) {
        super(context);
    }
}
