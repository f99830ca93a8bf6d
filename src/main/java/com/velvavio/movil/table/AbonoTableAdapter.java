package com.velvavio.movil.table;

import android.content.Context;

/**
 * Adapter of the payments-per-client table (ClientTableData).
 */
public class AbonoTableAdapter extends RecordTableAdapter {
    public AbonoTableAdapter(Context context, ClientTableData model) {
        super(context);
    }
}
