/*
 * Shows added installments in three columns: date from getDocument, capital from getPhoto and
 * interest from getLastName. These are the same getters CuotasAdapter uses for its date, capital
 * and interest columns. The three list getters return the base class's header, row-header and cell
 * lists.
 */
package com.velvavio.movil.table;

import android.content.Context;

import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.model.ClientRecord;

import com.velvavio.movil.cell.model.CellModel;
import com.velvavio.movil.cell.model.ContentCellModel;
import com.velvavio.movil.cell.model.SimpleCellModel;

import java.util.List;

/**
 * Added installments (recaudo/AddInstallmentFragment).
 */
public class TableDataModel2 extends RecordTableModel<ClientRecord> {
    public TableDataModel2(Context context, List<ClientRecord> items) {
        super(context, items);
    }

    @Override
    protected String[] columnTitles() {
        return new String[]{text(R.string.fecha), text(R.string.capital), text(R.string.interes)};
    }

    @Override
    protected String cellText(ClientRecord item, int column, int row) {
        switch (column) {
            case 0:
                return item.getDocument();
            case 1:
                return item.getPhoto();
            case 2:
                return item.getLastName();
            default:
                return "";
        }
    }

    /**
     * Each call rebuilds the list from the current items, so a change to the items list appears on
     * the next call.
     */
    public List<SimpleCellModel> getColumnHeaderList() {
        return getColumnHeaders();
    }

    public List<ContentCellModel> getRowHeaderList() {
        return getRowHeaders();
    }

    public List<List<CellModel>> getCellList() {
        return getCells();
    }
}
