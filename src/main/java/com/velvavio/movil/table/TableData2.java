/*
 * Lists a loan's payments in five columns: date, capital, payments, balance and fine balance. The
 * values are copied from the record getters without money formatting, and row headers are the base
 * running number starting at 1.
 */
package com.velvavio.movil.table;

import android.content.Context;

import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * Payments of a loan (ficha/FichaFragment).
 */
public class TableData2 extends RecordTableModel<ClientRecord> {
    public TableData2(Context context, List<ClientRecord> items) {
        super(context, items);
    }

    @Override
    protected String[] columnTitles() {
        return new String[]{text(R.string.fecha), text(R.string.capital), text(R.string.pagos), text(R.string.saldo), text(R.string.saldo_multa)};
    }

    @Override
    protected String cellText(ClientRecord item, int column, int row) {
        // The column order must match columnTitles, since the base class pairs titles and cells by
        // index. A getter returning null shows as empty.
        switch (column) {
            case 0:
                return item.getDate();
            case 1:
                return item.getCapital();
            case 2:
                return item.getPayments();
            case 3:
                return item.getBalance();
            case 4:
                return item.getFine();
            default:
                return "";
        }
    }
}
