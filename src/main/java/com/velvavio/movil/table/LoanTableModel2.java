/*
 * Builds the loan list table with eight columns per record: client, date, capital, balance,
 * overdue, next installment, payments and fine balance. The values come straight from the matching
 * getters with no money formatting, and the row header shows the loan identifier. The order in
 * columnTitles must mirror the switch in cellText, because the base class pairs them by index.
 */
package com.velvavio.movil.table;

import android.content.Context;

import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * Loans of recaudo/LoanDetailFragment2.
 */
public class LoanTableModel2 extends RecordTableModel<ClientRecord> {
    public LoanTableModel2(Context context, List<ClientRecord> items) {
        super(context, items);
    }

    @Override
    protected String[] columnTitles() {
        return new String[]{text(R.string.cliente), text(R.string.fecha), text(R.string.capital), text(R.string.saldo), text(R.string.vencidas), text(R.string.proxima_cuota), text(R.string.pagos), text(R.string.saldo_multa)};
    }

    @Override
    protected String cellText(ClientRecord item, int column, int row) {
        switch (column) {
            case 0:
                return item.getName();
            case 1:
                return item.getDate();
            case 2:
                return item.getCapital();
            case 3:
                return item.getBalance();
            case 4:
                return item.getOverdue();
            case 5:
                return item.getNextInstallment();
            case 6:
                return item.getPayments();
            case 7:
                return item.getFine();
            default:
                return "";
        }
    }

    @Override
    protected String rowHeaderText(ClientRecord item, int row) {
        // The header is the bare identifier; unlike cell text, a null header is not replaced with
        // empty text by the base class.
        return item.getIdentifier();
    }
}
