/*
 * Turns each ClientRecord into one table row of four columns. The titles come from string
 * resources, and the first title is empty because that column holds the delete cells.
 */
package com.velvavio.movil.table;

import android.content.Context;

import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * Bases (ui/base/BasesFragment): column 0 is the delete action, then value, name and date.
 */
public class BaseTableData extends RecordTableModel<ClientRecord> {
    public BaseTableData(Context context, List<ClientRecord> items) {
        super(context, items);
    }

    @Override
    protected String[] columnTitles() {
        return new String[]{"", text(R.string.tabla_valor), text(R.string.tabla_nombre), text(R.string.fecha)};
    }

    /**
     * The value column is read from getFirstName, the name column from getName and the date column
     * from getDocument. Any column past 3 gets an empty cell.
     */
    @Override
    protected String cellText(ClientRecord item, int column, int row) {
        switch (column) {
            case 0:
                return text(R.string.eliminar);
            case 1:
                return item.getFirstName();
            case 2:
                return item.getName();
            case 3:
                return item.getDocument();
            default:
                return "";
        }
    }

    /**
     * The row header joins the id label text and the record identifier, with nothing added between
     * them.
     */
    @Override
    protected String rowHeaderText(ClientRecord item, int row) {
        return text(R.string.id) + item.getIdentifier();
    }
}
