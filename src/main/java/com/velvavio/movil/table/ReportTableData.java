/*
 * Shows one row per day in three text columns: the day from getDocument, the count from getPlace
 * and the total from getQuota. There is no money formatting, and the row header is the base
 * running number. TableData reuses these columns unchanged.
 */
package com.velvavio.movil.table;

import android.content.Context;

import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * Count and total per day (recaudo/CancelacionesFragment; TableData in AbonoClienteDiaFragment).
 */
public class ReportTableData extends RecordTableModel<ClientRecord> {
    public ReportTableData(Context context, List<ClientRecord> items) {
        super(context, items);
    }

    @Override
    protected String[] columnTitles() {
        return new String[]{text(R.string.fecha), text(R.string.cantidad), text(R.string.total)};
    }

    @Override
    protected String cellText(ClientRecord item, int column, int row) {
        // The default branch returns empty text; the base class only asks for indices below the
        // three titles.
        switch (column) {
            case 0:
                return item.getDocument();
            case 1:
                return item.getPlace();
            case 2:
                return item.getQuota();
            default:
                return "";
        }
    }
}
