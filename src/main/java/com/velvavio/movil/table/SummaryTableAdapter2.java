package com.velvavio.movil.table;

import android.content.Context;

/**
 * Adapter of the account summary table (SummaryTableData).
 */
public class SummaryTableAdapter2 extends RecordTableAdapter {
    public SummaryTableAdapter2(Context context, SummaryTableData model) {
        super(context);
    }
}
