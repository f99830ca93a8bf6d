package com.velvavio.movil.table;

import com.velvavio.movil.recaudo.AddInstallmentFragment;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * A tap on an added installment asks to delete it (offered only while nothing was paid on it).
 */
public class TableListener2 extends RowClickListener {
    private final AddInstallmentFragment callback;

    public TableListener2(TableView tableView, List<ClientRecord> items, AddInstallmentFragment callback) {
        super(tableView, items);
        this.callback = callback;
    }

    @Override
    public void onCellClicked(RecyclerView.ViewHolder cellView, int column, int row) {
        if (callback != null) {
            String paid = items.get(row).getOrigin();
            callback.showConfirmDialog(items.get(row).getIdentifier(), paid == null || paid.isEmpty() ? 0.0 : Double.valueOf(paid));
        }
    }
}
