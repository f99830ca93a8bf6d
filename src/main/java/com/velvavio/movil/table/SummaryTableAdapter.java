package com.velvavio.movil.table;

import android.content.Context;

/**
 * Adapter of the additional-charges summary (SummaryAdapter).
 */
public class SummaryTableAdapter extends RecordTableAdapter {
    public SummaryTableAdapter(Context context, SummaryAdapter model) {
        super(context);
    }
}
