/*
 * Maps each ClientRecord to the seven cells of the portfolio totals table. The titles come from
 * string resources, and cellText picks one record field per column: the first two are shown as
 * stored, and columns 2 to 6 go through money.
 */
package com.velvavio.movil.table;

import android.content.Context;

import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.model.ClientRecord;

import com.velvavio.movil.cell.model.CellModel;

import java.util.List;

/**
 * Portfolio totals row (recaudo/CarteraFragment): same slots as ClientTableData3, with the count of credits first.
 */
public class TableModel extends RecordTableModel<ClientRecord> {
    public TableModel(Context context, List<ClientRecord> items) {
        super(context, items);
    }

    @Override
    protected String[] columnTitles() {
        return new String[]{text(R.string.cantidad), text(R.string.vencidas), text(R.string.valor_cuota_puntos), text(R.string.cartera_total), text(R.string.saldo_capital), text(R.string.saldo_intereses), text(R.string.saldo_multa)};
    }

    @Override
    protected String cellText(ClientRecord item, int column, int row) {
        // Column order must match columnTitles; e.g. column 3, titled cartera_total, shows
        // money(getHomePhone()). Any column past 6 gets an empty cell.
        switch (column) {
            case 0:
                return item.getName();
            case 1:
                return item.getUrl();
            case 2:
                return money(item.getFirstName());
            case 3:
                return money(item.getHomePhone());
            case 4:
                return money(item.getPhoto());
            case 5:
                return money(item.getLastName());
            case 6:
                return money(item.getToken());
            default:
                return "";
        }
    }

    /**
     * Public access to the cells the base class builds from the titles and cellText.
     */
    public List<List<CellModel>> getCellItems() {
        return getCells();
    }
}
