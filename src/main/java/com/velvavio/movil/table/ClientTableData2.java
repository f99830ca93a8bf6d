/*
 * Builds the expenses table, one row per ClientRecord, with four columns. The title over the
 * delete cells is empty, and the other titles come from string resources.
 */
package com.velvavio.movil.table;

import android.content.Context;

import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * Expenses (expense/ExpenseDetailFragment): column 0 is the delete action, then category, value and date.
 */
public class ClientTableData2 extends RecordTableModel<ClientRecord> {
    public ClientTableData2(Context context, List<ClientRecord> items) {
        super(context, items);
    }

    @Override
    protected String[] columnTitles() {
        return new String[]{"", text(R.string.gastos), text(R.string.tabla_valor), text(R.string.fecha)};
    }

    /**
     * The category is read from getName, the value from getFirstName and the date from
     * getDocument. Every cell in column 0 shows the delete text, and any other column is empty.
     */
    @Override
    protected String cellText(ClientRecord item, int column, int row) {
        switch (column) {
            case 0:
                return text(R.string.eliminar);
            case 1:
                return item.getName();
            case 2:
                return item.getFirstName();
            case 3:
                return item.getDocument();
            default:
                return "";
        }
    }

    /**
     * The row header shows the record's getGender value as it is, with no label added.
     */
    @Override
    protected String rowHeaderText(ClientRecord item, int row) {
        return item.getGender();
    }
}
