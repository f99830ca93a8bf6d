/*
 * Turns a tap on the additional-charges table into a delete request: the table and the item list
 * go to RowClickListener, and only a tap in column 0 of a row reaches the fragment.
 */
package com.velvavio.movil.table;

import com.velvavio.movil.recaudo.CobrosAdicionalesFragment;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * A tap on the delete cell (column 0) asks to delete that additional charge.
 */
public class TableListener extends RowClickListener {
    private final CobrosAdicionalesFragment callback;

    public TableListener(TableView tableView, List<ClientRecord> items, CobrosAdicionalesFragment callback) {
        super(tableView, items);
        this.callback = callback;
    }

    @Override
    public void onCellClicked(RecyclerView.ViewHolder cellView, int column, int row) {
        // Taps on other columns, or with no fragment, do nothing; row is used as an index into
        // items, so it must follow that list's order.
        if (callback != null && column == 0) {
            callback.showDeleteDialog(items.get(row).getIdentifier());
        }
    }
}
