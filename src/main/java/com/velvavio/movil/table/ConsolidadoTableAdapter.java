/*
 * Lets both one-row summary models use one adapter type through two constructors. Each constructor
 * passes only the context on to RecordTableAdapter.
 */
package com.velvavio.movil.table;

import android.content.Context;

/**
 * Adapter of the one-row summaries ConsolidadoTableModel and ConsolidadoTableData.
 */
public class ConsolidadoTableAdapter extends RecordTableAdapter {
    public ConsolidadoTableAdapter(Context context, ConsolidadoTableModel model) {
        super(context);
    }

    public ConsolidadoTableAdapter(Context context, ConsolidadoTableData model) {
        super(context);
    }
}
