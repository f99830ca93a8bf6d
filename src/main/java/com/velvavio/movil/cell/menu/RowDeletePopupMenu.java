/*
 * Popup menu anchored on a row header that captures the row's adapter position at construction,
 * adds one item labelled with the delete string, and handles clicks on the table view.
 */
package com.velvavio.movil.cell.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.ITableView;
import com.velvavio.movil.R;

public class RowDeletePopupMenu extends PopupMenu implements PopupMenu.OnMenuItemClickListener {
    private Context context;
    private ITableView tableView;

    private int adapterPosition;

    public RowDeletePopupMenu(RecyclerView.ViewHolder rowHeaderViewHolder, ITableView tableView) {
        super(rowHeaderViewHolder.itemView.getContext(), rowHeaderViewHolder.itemView);

        this.tableView = tableView;
        this.context = rowHeaderViewHolder.itemView.getContext();
        this.adapterPosition = rowHeaderViewHolder.getAdapterPosition();
        initialize();
    }

    private void initialize() {
        // Create items
        addDeleteItem();

        setOnMenuItemClickListener(this);
    }

    private void addDeleteItem() {
        this.getMenu().add(Menu.NONE, 1, Menu.NONE, context.getString(R.string.prestamo_eliminar));
    }

    @Override
    public boolean onMenuItemClick(MenuItem contextMenuItem) {
        switch (contextMenuItem.getItemId()) {
            // Id 1 is the only item added above, and choosing it scrolls the table to column
            // position 15.
            case 1: // delete
                tableView.scrollToColumnPosition(15);
                return true;

            case 2:

                // Toggles column 1 according to its current visibility.
                if (tableView.isColumnVisible(1)) {
                    tableView.hideColumn(1);
                } else {
                    tableView.showColumn(1);
                }
                return true;


            case 3:

                // Removes the row at the position captured in the constructor, not the holder's
                // current one.
                tableView.getAdapter().removeRow(adapterPosition);

                return true;

            default:
                break;
        }

        // Any other id is still reported as handled.
        return true;
    }
}
