/*
 * Forwards a tap on column 0 of the expense table to ExpenseDetailFragment.deleteExpense, passing
 * the tapped record's identifier.
 */
package com.velvavio.movil.table;

import com.velvavio.movil.expense.ExpenseDetailFragment;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * A tap on the delete cell (column 0) deletes that expense.
 */
public class ExpenseTableListener extends RowClickListener {
    private final ExpenseDetailFragment callback;

    public ExpenseTableListener(TableView tableView, List<ClientRecord> items, ExpenseDetailFragment callback) {
        super(tableView, items);
        this.callback = callback;
    }

    @Override
    public void onCellClicked(RecyclerView.ViewHolder cellView, int column, int row) {
        // The column check keeps a tap on any other data cell from deleting; only the first
        // column, the delete cell, acts.
        if (callback != null && column == 0) {
            callback.deleteExpense(items.get(row).getIdentifier());
        }
    }
}
