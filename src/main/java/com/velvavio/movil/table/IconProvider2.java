/*
 * Shows each client with two amounts: getPhoto in the payment column and getQuota in the profit
 * column. Both pass through money, so numeric text is formatted and anything else is shown as
 * given.
 */
package com.velvavio.movil.table;

import android.content.Context;

import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * Profit per client (recaudo/GananciaFragment).
 */
public class IconProvider2 extends RecordTableModel<ClientRecord> {
    public IconProvider2(Context context, List<ClientRecord> items) {
        super(context, items);
    }

    @Override
    protected String[] columnTitles() {
        return new String[]{text(R.string.cliente), text(R.string.abono), text(R.string.tabla_ganancia)};
    }

    @Override
    protected String cellText(ClientRecord item, int column, int row) {
        // Row headers fall back to the base running number, 1 for the first client.
        switch (column) {
            case 0:
                return item.getName();
            case 1:
                return money(item.getPhoto());
            case 2:
                return money(item.getQuota());
            default:
                return "";
        }
    }
}
