/*
 * Turns each ClientRecord into one row of five text cells under the titles #, fecha, capital,
 * interes and total. RecordTableModel pairs columnTitles with cellText by index, so the two must
 * keep the same column count and order.
 */
package com.velvavio.movil.table;

import android.content.Context;

import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * Installments of a simulated loan (ficha/RegistrarPrestamoFragment), read by CashTableAdapter.
 */
public class CuotasAdapter extends RecordTableModel<ClientRecord> {
    public CuotasAdapter(Context context, List<ClientRecord> items) {
        super(context, items);
    }

    @Override
    protected String[] columnTitles() {
        return new String[]{"#", text(R.string.fecha), text(R.string.capital), text(R.string.interes), text(R.string.total)};
    }

    @Override
    protected String cellText(ClientRecord item, int column, int row) {
        // Column 0 counts from one, so row 0 shows "1" and row 4 shows "5". The other columns copy
        // record getters as they stand, and a null result shows as empty because the base class
        // replaces it.
        switch (column) {
            case 0:
                return String.valueOf(row + 1);
            case 1:
                return item.getDocument();
            case 2:
                return item.getPhoto();
            case 3:
                return item.getLastName();
            case 4:
                return item.getFirstName();
            default:
                return "";
        }
    }
}
