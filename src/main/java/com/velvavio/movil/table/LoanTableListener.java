package com.velvavio.movil.table;

import androidx.fragment.app.Fragment;

import com.velvavio.movil.recaudo.LoanDetailFragment;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * In the installments table (recaudo/LoanDetailFragment) a tap opens that installment's payments; the overdue totals table (VencidosDetalleFragment) has no row action.
 */
public class LoanTableListener extends RowClickListener {
    private final Fragment callback;

    public LoanTableListener(TableView tableView, List<ClientRecord> items, Fragment callback) {
        super(tableView, items);
        this.callback = callback;
    }

    @Override
    public void onCellClicked(RecyclerView.ViewHolder cellView, int column, int row) {
        if (callback instanceof LoanDetailFragment) {
            ((LoanDetailFragment) callback).openPayments(items.get(row).getIdentifier());
        }
    }
}
