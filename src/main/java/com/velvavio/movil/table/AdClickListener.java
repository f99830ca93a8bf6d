/*
 * Handles touch events from a TableView whose rows follow a list of ClientRecord. A cell tap opens
 * Ad_detail_activity with the tapped record's identifier under the "adId" extra. Long presses on a
 * column or row header build a sort or row-delete popup menu for the same TableView, and the
 * remaining events show a short message through one reused Toast. The table's context, the record
 * list and the callback are fixed at construction and shared by all handlers.
 */
package com.velvavio.movil.table;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.listener.ITableViewListener;
import com.velvavio.movil.cell.holder.ColumnHeaderViewHolder;
import com.velvavio.movil.cell.menu.CellSortPopupMenu;
import com.velvavio.movil.cell.menu.RowDeletePopupMenu;
import com.velvavio.movil.recaudo.AdCallback;
import com.velvavio.movil.utilidad.model.ClientRecord;
import com.velvavio.movil.vista.ad_detail.Ad_detail_activity;

import java.util.ArrayList;

public class AdClickListener implements ITableViewListener {
    private TableView tableView;
    private Context context;
    /**
     * Created on the first message and reused afterwards, so a new message replaces the text of
     * the one Toast instead of queuing another.
     */
    private Toast toast;
    ArrayList<ClientRecord> items;
    private AdCallback callback;

    public AdClickListener(TableView borrowedTableView, ArrayList<ClientRecord> modelList, AdCallback paymentCallback) {
        context = borrowedTableView.getContext();
        tableView = borrowedTableView;
        items=modelList;
        callback =paymentCallback;
    }

    private void showToast(String p_strMessage) {
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
        toast.setText(p_strMessage);
        toast.show();
    }

    @Override
    public void onRowHeaderClicked(RecyclerView.ViewHolder rowHeaderViewHolder, int position) {
        showToast(new StringBuilder().append("Row header ").append(position).append(" has been clicked.").toString());
    }

    @Override
    public void onColumnHeaderLongPressed(RecyclerView.ViewHolder columnHeaderViewHolder, int position) {
        // The instanceof test also rejects null, so only the project's ColumnHeaderViewHolder
        // reaches the sort menu.
        if (columnHeaderViewHolder != null && columnHeaderViewHolder instanceof ColumnHeaderViewHolder) {
            CellSortPopupMenu cellSortPopupMenu = new CellSortPopupMenu((ColumnHeaderViewHolder) columnHeaderViewHolder, tableView);
        }
    }

    @Override
    public void onCellClicked(RecyclerView.ViewHolder cellViewHolder, int column, int row) {
        // The callback is only checked here, never called: without one, taps on cells do nothing.
        if (callback!=null){

            Intent myIntent = new Intent(context, Ad_detail_activity.class);
            // row indexes items directly, so the displayed rows must stay in the same order as
            // items; a row past the end makes ArrayList.get throw IndexOutOfBoundsException.
            myIntent.putExtra("adId", items.get(row).getIdentifier());

            context.startActivity(myIntent);

        }
    }

    @Override
    public void onColumnHeaderClicked(RecyclerView.ViewHolder columnHeaderViewHolder, int position) {
        showToast(new StringBuilder().append("Column header  ").append(position).append(" has been clicked.").toString());
    }

    @Override
    public void onRowHeaderLongPressed(RecyclerView.ViewHolder rowHeaderViewHolder, int position) {
        if (rowHeaderViewHolder != null) {
            RowDeletePopupMenu rowDeletePopupMenu = new RowDeletePopupMenu(rowHeaderViewHolder, tableView);
        }
    }

    @Override
    public void onCellLongPressed(RecyclerView.ViewHolder cellView, int column, int row) {
        showToast(new StringBuilder().append("Cell ").append(column).append(" ").append(row).append(" has been clicked.").toString());
    }
}
