/*
 * Listener for table touches that keeps the table view's context, the record list used to fill the
 * table, and a fragment reference. A cell click turns its row position into an index into that
 * list and opens the detail activity with that record's identifier. The other events only show
 * toasts or do nothing.
 */
package com.velvavio.movil.table;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.recaudo.GananciaFragment;
import com.velvavio.movil.cell.holder.ColumnHeaderViewHolder;
import com.velvavio.movil.utilidad.model.ClientRecord;
import com.velvavio.movil.vista.ad_detail.Ad_detail_activity;

import java.util.ArrayList;

/**
 * Header clicks and long presses on a cell only show a toast; a cell click opens the detail screen.
 */
public class TableListener3 implements com.evrencoskun.tableview.listener.ITableViewListener {

    ArrayList<ClientRecord> items;
    private Context context;

    private GananciaFragment callback;

    private Toast toast;

    /**
     * One Toast is created lazily and reused, so a new message replaces the text of the one on
     * screen instead of stacking toasts.
     */
    private void showToast(String p_strMessage) {

        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
        toast.setText(p_strMessage);
        toast.show();
    }

    public TableListener3(TableView tableView, ArrayList<ClientRecord> items, GananciaFragment callback) {
        this.context = tableView.getContext();
        this.items = items;
        this.callback = callback;
    }

    @Override
    public void onRowHeaderClicked(RecyclerView.ViewHolder rowHeaderView, int rowPosition) {
        showToast("Row header " + rowPosition + " has been clicked.");
    }

    @Override
    public void onColumnHeaderLongPressed(RecyclerView.ViewHolder columnHeaderView, int columnPosition) {

        if (columnHeaderView != null && columnHeaderView instanceof ColumnHeaderViewHolder) {
        }
    }

    // Opens the detail screen for the item of the clicked row
    @Override
    public void onCellClicked(RecyclerView.ViewHolder cellView, int columnPosition, int rowPosition) {
        // Nothing opens while callback is null; rowPosition is used directly as an index into
        // items, so the table rows must be in the same order as the list.
        if (callback != null) {
            String identifier = items.get(rowPosition).getIdentifier();
            Intent intent = new Intent(context, Ad_detail_activity.class);
            // The detail activity receives the record identifier under the key "adId".
            intent.putExtra("adId", identifier);
            context.startActivity(intent);
        }
    }

    @Override
    public void onColumnHeaderClicked(RecyclerView.ViewHolder columnHeaderView, int columnPosition) {
        showToast("Column header  " + columnPosition + " has been clicked.");
    }

    @Override
    public void onRowHeaderLongPressed(RecyclerView.ViewHolder rowHeaderView, int rowPosition) {

    }

    @Override
    public void onCellLongPressed(RecyclerView.ViewHolder cellView, int columnPosition, int rowPosition) {
        showToast("Cell " + columnPosition + " " + rowPosition + " has been clicked.");
    }


}
