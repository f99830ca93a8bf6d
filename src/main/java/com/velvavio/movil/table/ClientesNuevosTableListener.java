/*
 * Sends any tap in the table of new and renewed clients to GraficoFragment, which opens the
 * matching list. Which column was tapped makes no difference, and nothing happens when no fragment
 * was given.
 */
package com.velvavio.movil.table;

import com.velvavio.movil.caja.GraficoFragment;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * Row 0 (new clients) opens the new clients list, row 1 the renewed ones.
 */
public class ClientesNuevosTableListener extends RowClickListener {
    private final GraficoFragment callback;

    public ClientesNuevosTableListener(TableView tableView, List<ClientRecord> items, GraficoFragment callback) {
        super(tableView, items);
        this.callback = callback;
    }

    @Override
    public void onCellClicked(RecyclerView.ViewHolder cellView, int column, int row) {
        if (callback != null) {
            // Only row 0 opens the new clients list. Every other row index, not only 1, opens the
            // renewed list.
            if (row == 0) {
                callback.openClientesNuevos();
            } else {
                callback.openClientesRenovados();
            }
        }
    }
}
