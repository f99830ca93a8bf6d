/*
 * Turns each ClientRecord into one row of six cash-box columns, titled from string resources in
 * this order: collection, capital, interest, expenses, cash and base.
 */
package com.velvavio.movil.table;

import android.content.Context;

import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * Cash-box totals of a date range (caja/GraficoFragment, CajaFragment): one row per utilidad element.
 */
public class CajaTableModel extends RecordTableModel<ClientRecord> {
    public CajaTableModel(Context context, List<ClientRecord> items) {
        super(context, items);
    }

    @Override
    protected String[] columnTitles() {
        return new String[]{text(R.string.tabla_recaudo), text(R.string.capital), text(R.string.interes), text(R.string.gastos), text(R.string.caja), text(R.string.tabla_base)};
    }

    /**
     * Each figure comes from a record getter chosen by its position. Collection comes from
     * getOrigin, capital from getPhoto, interest from getLastName, expenses from getNotes, cash
     * from getDeviceId and base from getEndDate. Any other column index gives an empty cell.
     */
    @Override
    protected String cellText(ClientRecord item, int column, int row) {
        switch (column) {
            case 0:
                return item.getOrigin();
            case 1:
                return item.getPhoto();
            case 2:
                return item.getLastName();
            case 3:
                return item.getNotes();
            case 4:
                return item.getDeviceId();
            case 5:
                return item.getEndDate();
            default:
                return "";
        }
    }
}
