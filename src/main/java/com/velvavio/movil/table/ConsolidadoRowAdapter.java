/*
 * Table model for a one-row summary whose column count depends on the data. It has two columns,
 * count and total, or four when capital and interest are present. getCellRows lets code outside
 * the class read the built cells.
 */
package com.velvavio.movil.table;

import android.content.Context;

import com.velvavio.movil.R;
import com.velvavio.movil.cell.model.CellModel;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * One-row summary of recaudo/RecaudoClienteFragment and CancelledCreditsFragment: count and total,
 * plus capital and interest when the summary carries them (photo and last name).
 */
public class ConsolidadoRowAdapter extends RecordTableModel<ClientRecord> {
    public ConsolidadoRowAdapter(Context context, List<ClientRecord> items) {
        super(context, items);
    }

    /**
     * Only the first record decides. A non-null getPhoto on it adds the capital and interest
     * columns for every row, and with no records there are two columns.
     */
    private boolean hasCapital() {
        return !items.isEmpty() && items.get(0).getPhoto() != null;
    }

    @Override
    protected String[] columnTitles() {
        if (hasCapital()) {
            return new String[]{text(R.string.cantidad), text(R.string.total), text(R.string.capital), text(R.string.interes)};
        }
        return new String[]{text(R.string.cantidad), text(R.string.total)};
    }

    @Override
    protected String cellText(ClientRecord item, int column, int row) {
        // Count comes from getPlace, total from getQuota, capital from getPhoto and interest from
        // getLastName. Any other column index is empty.
        switch (column) {
            case 0:
                return item.getPlace();
            case 1:
                return item.getQuota();
            case 2:
                return item.getPhoto();
            case 3:
                return item.getLastName();
            default:
                return "";
        }
    }

    public List<List<CellModel>> getCellRows() {
        return getCells();
    }
}
