/*
 * Handles taps and long presses on a TableView of ClienteOmitido rows. Cell taps in two columns
 * hand that row's item to the ClientesOmitidosFragment callback, header long presses open popup
 * menus, and the remaining events show a short message through one reused Toast.
 */
package com.velvavio.movil.table;

import android.content.Context;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.cell.holder.ColumnHeaderViewHolder;
import com.velvavio.movil.cell.menu.CellSortPopupMenu;
import com.velvavio.movil.cell.menu.RowDeletePopupMenu;
import com.velvavio.movil.datos.ClienteOmitido;
import com.velvavio.movil.ficha.ClientesOmitidosFragment;

import java.util.List;

public class TableClickListener implements com.evrencoskun.tableview.listener.ITableViewListener {

    private TableView tableView;
    private Toast toast;
    List<ClienteOmitido> rowItems;
    private ClientesOmitidosFragment callback;

    // Context.
    private Context context;

    public TableClickListener(TableView tableView, List<ClienteOmitido> itemsClientesList, ClientesOmitidosFragment cb) {
        // The context for the Toast is taken from the table view.
        context = tableView.getContext();
        this.tableView = tableView;
        this.rowItems = itemsClientesList;
        this.callback = cb;
    }


    private void showMessage(String message) {
        // The Toast is created on first use and reused, so each message goes through the same
        // Toast object rather than a new one per event.
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }

        toast.setText(message);
        toast.show();

    }

    @Override
    public void onRowHeaderClicked(RecyclerView.ViewHolder rowHeaderView, int rowPosition) {
        showMessage("Row header " + rowPosition + " has been clicked.");
    }

    @Override
    public void onColumnHeaderLongPressed(RecyclerView.ViewHolder columnHeaderView, int column) {
        // The instanceof check also rejects null, so only holders of this app's
        // ColumnHeaderViewHolder class get the sort menu.
        if (columnHeaderView != null && (columnHeaderView instanceof ColumnHeaderViewHolder)) {
            new CellSortPopupMenu((ColumnHeaderViewHolder)columnHeaderView, tableView);
        }
    }

    @Override
    public void onCellClicked(RecyclerView.ViewHolder cellView, int column, int row) {
        // Se ejecuta cuando se pulsa una celda
        if(callback != null) {
           // Column 2 enables the client and column 3 opens its detail; other columns and a null
           // callback do nothing. The row indexes rowItems directly, so a row past its size throws
           // IndexOutOfBoundsException.
           if (column == 2) {
                callback.enableCliente(rowItems.get(row));
            } else if (column == 3) {
                callback.openDetail(rowItems.get(row));
            }
        }
    }

    @Override
    public void onColumnHeaderClicked(RecyclerView.ViewHolder columnHeaderView, int column) {
        showMessage("Column header  " + column + " has been clicked.");

    }

    @Override
    public void onRowHeaderLongPressed(RecyclerView.ViewHolder rowHeaderView, int row) {
        if (rowHeaderView != null) {
            // The delete menu is shown at once for the long-pressed row header.
            new RowDeletePopupMenu(rowHeaderView, tableView).show();
        }
    }

    @Override
    public void onCellLongPressed(RecyclerView.ViewHolder cellView, int column, int row) {
        showMessage("Cell " + column + " " + row + " has been clicked.");
    }
}
