/*
 * Lays out the additional-charges rows in six columns. The first is a fixed delete label and the
 * rest are copied from record getters. Each row header shows the id label followed by the record
 * identifier, in place of the base class's running number.
 */
package com.velvavio.movil.table;

import android.content.Context;

import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * Additional charges (recaudo/CobrosAdicionalesFragment): column 0 is the delete action.
 */
public class HeaderAdapter extends RecordTableModel<ClientRecord> {
    public HeaderAdapter(Context context, List<ClientRecord> items) {
        super(context, items);
    }

    @Override
    protected String[] columnTitles() {
        return new String[]{"", text(R.string.fecha), text(R.string.cliente), text(R.string.tabla_tipo), text(R.string.tabla_valor), text(R.string.usuario)};
    }

    @Override
    protected String cellText(ClientRecord item, int column, int row) {
        switch (column) {
            case 0:
                // Every row gets the same text, so this cell carries no record data.
                return text(R.string.eliminar);
            case 1:
                return item.getDocument();
            case 2:
                return item.getName();
            case 3:
                return item.getZone();
            case 4:
                return item.getQuota();
            case 5:
                return item.getMobile();
            default:
                return "";
        }
    }

    @Override
    protected String rowHeaderText(ClientRecord item, int row) {
        // Plain string concatenation: an identifier of 42 shows as the id label's text followed
        // directly by 42, and a null identifier appends the text null.
        return text(R.string.id) + item.getIdentifier();
    }
}
