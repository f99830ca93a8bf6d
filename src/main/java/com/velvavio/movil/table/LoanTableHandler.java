package com.velvavio.movil.table;

import android.content.Context;

/**
 * Adapter of the installments table of pago2/RegistrarPagoFragment (as LoanTableAdapter).
 */
public class LoanTableHandler extends LoanTableAdapter {
    public LoanTableHandler(Context context, LoanTableModel model) {
        super(context, model);
    }
}
