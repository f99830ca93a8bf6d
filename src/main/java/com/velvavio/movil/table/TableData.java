/*
 * Reuses ReportTableData's day, count and total columns unchanged. getCellItems returns the cells
 * getCells builds, which are rebuilt on each call.
 */
package com.velvavio.movil.table;

import android.content.Context;

import com.velvavio.movil.cell.model.CellModel;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * Payments per day (recaudo/AbonoClienteDiaFragment): same columns as ReportTableData.
 */
public class TableData extends ReportTableData {
    public TableData(Context context, List<ClientRecord> items) {
        super(context, items);
    }

    public List<List<CellModel>> getCellItems() {
        return getCells();
    }
}
