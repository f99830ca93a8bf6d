package com.velvavio.movil.table;

import android.content.Context;

/**
 * Adapter of the one-row summary ConsolidadoRowAdapter.
 */
public class ConsolidadoTableAdapter2 extends RecordTableAdapter {
    public ConsolidadoTableAdapter2(Context context, ConsolidadoRowAdapter model) {
        super(context);
    }
}
