/*
 * Routes touch events from a TableView to the route-detail fragment and to popup menus. A tap on a
 * cell in column 0 looks up the ClientRecord at the tapped row in the shared items list and asks
 * the fragment to open its edit dialog with that record's identifier and name. Long presses on
 * headers build sort or row-delete popup menus bound to the same table, and plain header taps only
 * show a toast. Row positions index items directly, so the list must stay in the same order as the
 * table's rows.
 */
package com.velvavio.movil.table;

import android.content.Context;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.detalle.ruta.RutaDetalleFragment;
import com.velvavio.movil.cell.holder.ColumnHeaderViewHolder;
import com.velvavio.movil.cell.menu.CellSortPopupMenu;
import com.velvavio.movil.cell.menu.RowDeletePopupMenu;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.ArrayList;

public class DetailTableClickHandler implements com.evrencoskun.tableview.listener.ITableViewListener {
    private Context context;
    private TableView tableView;
    private Toast toast;
    /**
     * Receives the edit request; when null, cell taps do nothing.
     */
    private RutaDetalleFragment listener;
    ArrayList<ClientRecord> items;

    public DetailTableClickHandler(TableView tableView, ArrayList<ClientRecord> items, RutaDetalleFragment listener) {
        this.context = tableView.getContext();
        this.tableView = tableView;
        this.items = items;
        this.listener = listener;
    }

    /**
     * One Toast is created on first use and then reused, so repeated header taps update a single
     * toast instead of making a new one each time.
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
            // The menu reference is not kept; it is only constructed with the tapped header holder
            // and the table.
            CellSortPopupMenu sortPopupMenu = new CellSortPopupMenu((ColumnHeaderViewHolder) p_cColumnHeaderView,tableView);
        }
    }

    @Override
    public void onCellClicked(RecyclerView.ViewHolder cellView, int p_nXPosition, int p_nYPosition) {
        if (this.listener != null){
            // Only the first column opens the edit dialog; y is the row index into items, so
            // tapping column 0 of row 3 passes items.get(3)'s identifier and name.
            if (p_nXPosition ==0) {
                this.listener.showEditDialog(items.get(p_nYPosition).getIdentifier(), items.get(p_nYPosition).getName());
            }
        }
    }

    @Override
    public void onColumnHeaderClicked(RecyclerView.ViewHolder p_cColumnHeaderView, int p_nYPosition) {
        showToast("Column header  " + p_nYPosition + " has been clicked.");
    }

    @Override
    public void onRowHeaderLongPressed(RecyclerView.ViewHolder p_cRowHeaderView, int p_nYPosition) {
        if (p_cRowHeaderView != null) {
            // Any non-null row header holder gets a row-delete menu bound to this table.
            RowDeletePopupMenu rowDeletePopupMenu = new RowDeletePopupMenu(p_cRowHeaderView,tableView);
        }
    }

    /**
     * Long presses on cells are ignored.
     */
    @Override
    public void onCellLongPressed(RecyclerView.ViewHolder cellView, int p_nXPosition, int p_nYPosition) {
    }
}
