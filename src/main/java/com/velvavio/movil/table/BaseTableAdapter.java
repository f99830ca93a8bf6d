package com.velvavio.movil.table;

import android.content.Context;

/**
 * Adapter of the bases table (BaseTableData).
 */
public class BaseTableAdapter extends RecordTableAdapter {
    public BaseTableAdapter(Context context, BaseTableData model) {
        super(context);
    }
}
