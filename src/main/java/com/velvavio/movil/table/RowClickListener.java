package com.velvavio.movil.table;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.listener.ITableViewListener;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * Base of the table listeners that act on a cell tap only; the row index is the index in items,
 * so items must be in the table's row order. Header taps and long presses do nothing.
 */
public abstract class RowClickListener implements ITableViewListener {
    protected final TableView tableView;
    protected final Context context;
    protected final List<ClientRecord> items;

    protected RowClickListener(TableView tableView, List<ClientRecord> items) {
        this.tableView = tableView;
        this.context = tableView.getContext();
        this.items = items;
    }

    @Override
    public void onCellLongPressed(RecyclerView.ViewHolder cellView, int column, int row) {
    }

    @Override
    public void onColumnHeaderClicked(RecyclerView.ViewHolder columnHeaderView, int column) {
    }

    @Override
    public void onColumnHeaderLongPressed(RecyclerView.ViewHolder columnHeaderView, int column) {
    }

    @Override
    public void onRowHeaderClicked(RecyclerView.ViewHolder rowHeaderView, int row) {
    }

    @Override
    public void onRowHeaderLongPressed(RecyclerView.ViewHolder rowHeaderView, int row) {
    }
}
