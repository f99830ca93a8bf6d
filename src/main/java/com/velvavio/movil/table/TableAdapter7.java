package com.velvavio.movil.table;

import android.content.Context;

/**
 * Adapter of the cancelled credits table (CancellationTableData).
 */
public class TableAdapter7 extends RecordTableAdapter {
    public TableAdapter7(Context context, CancellationTableData model) {
        super(context);
    }
}
