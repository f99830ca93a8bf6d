/*
 * Passes a tap on a delete cell to BasesFragment. It gives the fragment the confirmation question
 * text and the tapped record's identifier.
 */
package com.velvavio.movil.table;

import com.velvavio.movil.R;
import com.velvavio.movil.ui.base.BasesFragment;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * A tap on the delete cell (column 0) asks to delete that base.
 */
public class BaseTableListener extends RowClickListener {
    private final BasesFragment callback;

    public BaseTableListener(TableView tableView, List<ClientRecord> items, BasesFragment callback) {
        super(tableView, items);
        this.callback = callback;
    }

    @Override
    public void onCellClicked(RecyclerView.ViewHolder cellView, int column, int row) {
        // Taps on any other column do nothing, and so does any tap when no fragment was given. row
        // picks the record from the list given to the constructor.
        if (callback != null && column == 0) {
            callback.showReportDialog(context.getString(R.string.desea_eliminar), items.get(row).getIdentifier());
        }
    }
}
