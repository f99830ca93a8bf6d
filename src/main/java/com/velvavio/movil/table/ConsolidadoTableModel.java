/*
 * Builds the loan detail totals row, with two columns titled from string resources and filled from
 * getCapital and getInterest.
 */
package com.velvavio.movil.table;

import android.content.Context;

import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * One-row totals of recaudo/LoanDetailFragment2: capital and interest.
 */
public class ConsolidadoTableModel extends RecordTableModel<ClientRecord> {
    public ConsolidadoTableModel(Context context, List<ClientRecord> items) {
        super(context, items);
    }

    @Override
    protected String[] columnTitles() {
        return new String[]{text(R.string.capital), text(R.string.interes)};
    }

    /**
     * Any column index other than 0 or 1 gives an empty string instead of an error.
     */
    @Override
    protected String cellText(ClientRecord item, int column, int row) {
        switch (column) {
            case 0:
                return item.getCapital();
            case 1:
                return item.getInterest();
            default:
                return "";
        }
    }
}
