package com.velvavio.movil.table;

import android.content.Context;

import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * New and renewed client counts (GraficoFragment): row 0 new clients, row 1 renewed; the third column is the link to the list.
 */
public class ClientesNuevosTableModel extends RecordTableModel<ClientRecord> {
    public ClientesNuevosTableModel(Context context, List<ClientRecord> items) {
        super(context, items);
    }

    @Override
    protected String[] columnTitles() {
        return new String[]{text(R.string.cliente), text(R.string.cantidad), ""};
    }

    @Override
    protected String cellText(ClientRecord item, int column, int row) {
        switch (column) {
            case 0:
                return item.getName();
            case 1:
                return item.getPlace();
            case 2:
                return text(R.string.tabla_ver);
            default:
                return "";
        }
    }
}
