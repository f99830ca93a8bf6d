/*
 * Routes TableView touch events to a RowSelectionListener, popup menus and toasts. A tap on any
 * cell, whatever its column, takes the ClientRecord at the tapped row of the shared items list and
 * asks the listener to open its collection screen with that client's identifier. Long presses on
 * headers build sort or row-delete menus bound to the table, while header taps and cell long
 * presses show a toast. Row positions index items directly, so the list must match the table's row
 * order.
 */
package com.velvavio.movil.table;

import android.content.Context;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.recaudo.RowSelectionListener;
import com.velvavio.movil.cell.holder.ColumnHeaderViewHolder;
import com.velvavio.movil.cell.menu.CellSortPopupMenu;
import com.velvavio.movil.cell.menu.RowDeletePopupMenu;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.ArrayList;

public class TableClickHandler implements com.evrencoskun.tableview.listener.ITableViewListener {
    private Context context;
    private TableView tableView;
    private Toast toast;
    /**
     * When null, cell taps have no effect.
     */
    private RowSelectionListener listener;
    ArrayList<ClientRecord> items;

    public TableClickHandler(TableView tableView, ArrayList<ClientRecord> items, RowSelectionListener listener) {
        this.context = tableView.getContext();
        this.tableView = tableView;
        this.items = items;
        this.listener = listener;
    }

    /**
     * The toast is created once, on first use, and its text is replaced on each later call.
     */
    private void showToast(String p_strMessage) {
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }

        toast.setText(p_strMessage);
        toast.show();
    }

    @Override
    public void onRowHeaderClicked(RecyclerView.ViewHolder p_cRowHeaderView, int p_nXPosition) {
        showToast("Row header " + p_nXPosition + " has been clicked.");
    }

    @Override
    public void onColumnHeaderLongPressed(RecyclerView.ViewHolder p_cColumnHeaderView, int p_nYPosition) {
        if (p_cColumnHeaderView != null && p_cColumnHeaderView instanceof ColumnHeaderViewHolder) {
            // Only column-header holders of the expected type get a sort menu; the menu reference
            // is not kept.
            CellSortPopupMenu sortPopupMenu = new CellSortPopupMenu((ColumnHeaderViewHolder) p_cColumnHeaderView,tableView);
        }
    }

    @Override
    public void onCellClicked(RecyclerView.ViewHolder cellView, int p_nXPosition, int p_nYPosition) {
        if (this.listener != null){
            // The column is ignored; y indexes items, so a tap anywhere in row 0 passes
            // items.get(0).getIdentifier().
            this.listener.openRecaudoCliente(items.get(p_nYPosition).getIdentifier());
        }
    }

    @Override
    public void onColumnHeaderClicked(RecyclerView.ViewHolder p_cColumnHeaderView, int p_nYPosition) {
        showToast("Column header  " + p_nYPosition + " has been clicked.");
    }

    @Override
    public void onRowHeaderLongPressed(RecyclerView.ViewHolder p_cRowHeaderView, int p_nYPosition) {
        if (p_cRowHeaderView != null) {
            // The menu is bound to the table; its reference is discarded.
            RowDeletePopupMenu rowDeletePopupMenu = new RowDeletePopupMenu(p_cRowHeaderView,tableView);
        }
    }

    @Override
    public void onCellLongPressed(RecyclerView.ViewHolder cellView, int p_nXPosition, int p_nYPosition) {
        // Reports both positions, so a long press at column 1, row 4 reads "Cell 1 4 has been
        // clicked.".
        showToast("Cell " + p_nXPosition + " " + p_nYPosition + " has been clicked.");
    }
}
