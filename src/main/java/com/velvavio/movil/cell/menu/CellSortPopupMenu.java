/*
 * Builds a popup menu anchored on a column header cell and acts on the table when an item is
 * picked. The constructor records the header's adapter position once, adds the items, hides the
 * sort option already in effect for that column, then registers itself as click listener. Each
 * later action uses either that stored position or a fixed row index.
 */
package com.velvavio.movil.cell.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.evrencoskun.tableview.ITableView;
import com.evrencoskun.tableview.sort.SortState;
import com.velvavio.movil.R;
import com.velvavio.movil.cell.holder.ColumnHeaderViewHolder;

public class CellSortPopupMenu extends PopupMenu implements PopupMenu.OnMenuItemClickListener {
    private Context context;
    private ITableView tableView;

    private int adapterPosition;

    private ColumnHeaderViewHolder cellHolder;

    public CellSortPopupMenu(ColumnHeaderViewHolder cellHolder, ITableView tableView) {
        super(cellHolder.itemView.getContext(), cellHolder.itemView);
        this.cellHolder = cellHolder;
        this.tableView = tableView;
        this.context = cellHolder.itemView.getContext();
        // Captured at construction; all clicks use this value, not the holder's current position.
        this.adapterPosition = this.cellHolder.getAdapterPosition();
        initialize();
    }

    private void initialize() {
        // Create items
        addMenuItems();

        updateSortMenuItems();

        setOnMenuItemClickListener(this);
    }

    /**
     * Item ids drive onMenuItemClick; the last two items both use id 5, so picking either one
     * scrolls to row 5.
     */
    private void addMenuItems() {
        this.getMenu().add(Menu.NONE, 1, Menu.NONE, context.getString(R.string.sort_ascending));

        this.getMenu().add(Menu.NONE, 2, 1, context.getString(R.string.sort_descending));

        this.getMenu().add(Menu.NONE, 3, 2, context.getString(R.string.hiding_row_sample));

        this.getMenu().add(Menu.NONE, 4, 3, context.getString(R.string.showing_row_sample));

        this.getMenu().add(Menu.NONE, 5, 4, context.getString(R.string.scroll_to_row_position));

        this.getMenu().add(Menu.NONE, 5, 5, "change width");
    }

    /**
     * Oculta la opción de orden que ya está aplicada a la columna.
     */
    private void updateSortMenuItems() {
        SortState sortState = tableView.getSortingStatus(adapterPosition);

        if (sortState != SortState.UNSORTED) {
            if (sortState == SortState.DESCENDING) {
                // Index 1 is the descending item, since items were added with orders 0 to 5;
                // hiding it leaves only the opposite sort on offer.
                this.getMenu().getItem(1).setVisible(false);
            } else if (sortState == SortState.ASCENDING) {
                this.getMenu().getItem(0).setVisible(false);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem contextMenuItem) {
        switch (contextMenuItem.getItemId()) {
            case 1: // ascending
                tableView.sortColumn(adapterPosition, SortState.ASCENDING);
                return true;

            case 2: // descending
                tableView.sortColumn(adapterPosition, SortState.DESCENDING);
                return true;

            // Hide, show and scroll all target row index 5 regardless of which column header
            // opened the menu.
            case 3:
                tableView.hideRow(5);
                return true;

            case 4:
                tableView.showRow(5);
                return true;

            case 5:
                tableView.scrollToRowPosition(5);
                return true;

            default:
                break;
        }

        // Unknown ids are still reported as handled.
        return true;
    }
}
