package com.velvavio.movil.table;

import android.content.Context;

/**
 * Adapter of the added-installments table (TableDataModel2).
 */
public class TableAdapter2 extends RecordTableAdapter {
    public TableAdapter2(Context context, TableDataModel2 model) {
        super(context);
    }
}
