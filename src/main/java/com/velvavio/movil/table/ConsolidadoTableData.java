/*
 * Fills each row's two columns, count and total: count from getPlace and total from getQuota. Any
 * other column index gives an empty cell.
 */
package com.velvavio.movil.table;

import android.content.Context;

import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * One-row summary: count and total (recaudo/RecaudoCobradorFragment).
 */
public class ConsolidadoTableData extends RecordTableModel<ClientRecord> {
    public ConsolidadoTableData(Context context, List<ClientRecord> items) {
        super(context, items);
    }

    @Override
    protected String[] columnTitles() {
        return new String[]{text(R.string.cantidad), text(R.string.total)};
    }

    /**
     * Uses the same getters as the first two columns of ConsolidadoRowAdapter, so both summaries
     * read count and total the same way.
     */
    @Override
    protected String cellText(ClientRecord item, int column, int row) {
        switch (column) {
            case 0:
                return item.getPlace();
            case 1:
                return item.getQuota();
            default:
                return "";
        }
    }
}
