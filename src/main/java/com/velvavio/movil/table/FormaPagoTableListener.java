/*
 * Sends a tap on any cell of the payment-origin table to GraficoFragment.openRecaudoCliente, with
 * the identifier of the record at that row.
 */
package com.velvavio.movil.table;

import com.velvavio.movil.caja.GraficoFragment;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * A tap on a payment origin opens the client payments of that origin.
 */
public class FormaPagoTableListener extends RowClickListener {
    private final GraficoFragment callback;

    public FormaPagoTableListener(TableView tableView, List<ClientRecord> items, GraficoFragment callback) {
        super(tableView, items);
        this.callback = callback;
    }

    @Override
    public void onCellClicked(RecyclerView.ViewHolder cellView, int column, int row) {
        // A null fragment turns every tap into a no-op. The column is ignored, so the whole row
        // acts as one target.
        if (callback != null) {
            callback.openRecaudoCliente(items.get(row).getIdentifier());
        }
    }
}
