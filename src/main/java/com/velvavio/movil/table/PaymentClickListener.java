/*
 * Handles touch events from a TableView whose rows follow a list of ClientRecord and routes cell
 * taps in the first column to a PrecioListaFragment. Header long presses build a sort or
 * row-delete popup menu for the same TableView, header clicks show a short message through one
 * reused Toast, and cell long presses do nothing.
 */
package com.velvavio.movil.table;

import android.content.Context;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.listener.ITableViewListener;
import com.velvavio.movil.cell.holder.ColumnHeaderViewHolder;
import com.velvavio.movil.cell.menu.CellSortPopupMenu;
import com.velvavio.movil.cell.menu.RowDeletePopupMenu;
import com.velvavio.movil.producto.PrecioListaFragment;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.ArrayList;

public class PaymentClickListener implements ITableViewListener {
    private TableView tableView;
    private Context context;
    /**
     * Created on the first message and reused afterwards, so each new message replaces the text of
     * the same Toast.
     */
    private Toast toast;
    ArrayList<ClientRecord> items;
    private PrecioListaFragment callback;

    public PaymentClickListener(TableView borrowedTableView, ArrayList<ClientRecord> modelList, PrecioListaFragment paymentCallback) {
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
        if (callback!=null){
            // Only taps in column 0 react; taps on other columns, or when no fragment was given,
            // are ignored.
            if (column == 0) {
                // row indexes items directly, so the table's rows must keep the order of items;
                // the fragment receives that record's identifier and name.
                callback.mostrarDialogoRuta(items.get(row).getIdentifier(), items.get(row).getName());
            }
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
    }
}
