package com.velvavio.movil.table;

import android.content.Context;

/**
 * Adapter of the installments table (LoanTableModel) and of the overdue totals (BalanceTableModel).
 */
public class LoanTableAdapter extends RecordTableAdapter {
    public LoanTableAdapter(Context context, LoanTableModel model) {
        super(context);
    }

    public LoanTableAdapter(Context context, BalanceTableModel model) {
        super(context);
    }
}
