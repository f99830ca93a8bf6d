/*
 * Builds the three-column payment-origin table: the origin name, its total from getOrigin, and a
 * fixed label. colorCell then paints each cell with the record's own colours over the base
 * alternating scheme. getCellItems returns the list getCells builds.
 */
package com.velvavio.movil.table;

import android.content.Context;

import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.model.ClientRecord;
import android.graphics.Color;

import com.velvavio.movil.cell.model.CellModel;

import java.util.List;

/**
 * Totals per payment origin (GraficoFragment, RowSelectionListener); each row takes the origin's colours.
 */
public class FormaPagoTableModel extends RecordTableModel<ClientRecord> {
    public FormaPagoTableModel(Context context, List<ClientRecord> items) {
        super(context, items);
    }

    @Override
    protected String[] columnTitles() {
        return new String[]{text(R.string.forma_pago), text(R.string.total), ""};
    }

    @Override
    protected String cellText(ClientRecord item, int column, int row) {
        switch (column) {
            case 0:
                return item.getName();
            case 1:
                return item.getOrigin();
            case 2:
                // This column carries no record data; every row gets the same label text.
                return text(R.string.tabla_ver);
            default:
                return "";
        }
    }

    /** The origin's css colours (website = background, xpos = text); a missing or bad colour keeps the default. */
    @Override
    protected void colorCell(CellModel cell, ClientRecord item, int column, int row) {
        // The base colours are applied first so that a throw still leaves the alternating
        // background and black text. If the background parses but the text colour does not, only
        // the background changes. A null value also throws here and is caught.
        super.colorCell(cell, item, column, row);
        try {
            cell.setBackgroundColor(Color.parseColor(item.getWebsite()));
            cell.setTextColor(Color.parseColor(item.getXpos()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list on each call, because getCells rebuilds every cell.
     */
    public List<List<CellModel>> getCellItems() {
        return getCells();
    }
}
