package com.velvavio.movil.table;

import android.content.Context;

/**
 * Adapter of the payment-origin table (FormaPagoTableModel).
 */
public class FormaPagoTableAdapter extends RecordTableAdapter {
    public FormaPagoTableAdapter(Context context, FormaPagoTableModel model) {
        super(context);
    }
}
