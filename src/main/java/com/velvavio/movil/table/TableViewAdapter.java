package com.velvavio.movil.table;

import android.content.Context;

/**
 * Adapter of the portfolio-per-client table (ClientTableData3).
 */
public class TableViewAdapter extends RecordTableAdapter {
    public TableViewAdapter(Context context, ClientTableData3 model) {
        super(context);
    }
}
