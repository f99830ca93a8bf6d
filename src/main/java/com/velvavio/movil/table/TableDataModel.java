/*
 * Builds a one-column table of client names with running row numbers. Since there is a single
 * title, getCells asks only for column 0.
 */
package com.velvavio.movil.table;

import android.content.Context;

import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * Model read by TableAdapter (no screen uses it): client names.
 */
public class TableDataModel extends RecordTableModel<ClientRecord> {
    public TableDataModel(Context context, List<ClientRecord> items) {
        super(context, items);
    }

    @Override
    protected String[] columnTitles() {
        return new String[]{text(R.string.cliente)};
    }

    @Override
    protected String cellText(ClientRecord item, int column, int row) {
        // The base class never reaches the default branch, because it stops at the title count of
        // one.
        switch (column) {
            case 0:
                return item.getName();
            default:
                return "";
        }
    }
}
