package com.velvavio.movil.table;

import android.content.Context;

/**
 * Adapter of the collection-per-collector table (CollectorTableData).
 */
public class RecaudoTableAdapter extends RecordTableAdapter {
    public RecaudoTableAdapter(Context context, CollectorTableData model) {
        super(context);
    }
}
