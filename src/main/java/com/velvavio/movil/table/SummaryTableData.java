/*
 * Turns each Saldo into a four-column row: the date text from getNote, then opening, closing and
 * amount, each formatted with Utilities.formatMoney. The three list getters return what the base
 * class builds, made anew on each call.
 */
package com.velvavio.movil.table;

import android.content.Context;

import com.velvavio.movil.R;
import com.velvavio.movil.cell.model.CellModel;
import com.velvavio.movil.cell.model.ContentCellModel;
import com.velvavio.movil.cell.model.SimpleCellModel;
import com.velvavio.movil.reportes.Saldo;
import com.velvavio.movil.utilidad.Utilities;

import java.util.List;

/**
 * Account summary per date (recaudo/SummaryFragment), from ResponseParser.parseCuentas: note =
 * fecha, opening = capital, closing = adicional, amount = recaudo1.
 */
public class SummaryTableData extends RecordTableModel<Saldo> {
    public SummaryTableData(Context context, List<Saldo> items) {
        super(context, items);
    }

    @Override
    protected String[] columnTitles() {
        return new String[]{text(R.string.fecha), text(R.string.capital), text(R.string.adicional), text(R.string.tabla_recaudo)};
    }

    @Override
    protected String cellText(Saldo item, int column, int row) {
        switch (column) {
            case 0:
                return item.getNote();
            case 1:
                // formatMoney is called directly here, without the parse-and-fallback of the base
                // money helper.
                return Utilities.formatMoney(item.getOpening());
            case 2:
                return Utilities.formatMoney(item.getClosing());
            case 3:
                return Utilities.formatMoney(item.getAmount());
            default:
                return "";
        }
    }

    /**
     * Each of these calls builds a new list from the current items.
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
