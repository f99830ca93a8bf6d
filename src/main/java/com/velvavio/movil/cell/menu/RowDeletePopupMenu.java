package com.velvavio.movil.cell.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.a;
import com.velvavio.movil.R;

public class RowDeletePopupMenu extends PopupMenu implements PopupMenu.OnMenuItemClickListener {
    private Context context;
    private a tableView;

    private int adapterPosition;

    public RowDeletePopupMenu(RecyclerView.ViewHolder rowHeaderViewHolder, a tableView) {
        super(rowHeaderViewHolder.itemView.getContext(), rowHeaderViewHolder.itemView);

        this.tableView = tableView;
        this.context = rowHeaderViewHolder.itemView.getContext();
        // The position is captured once at creation, not read again on click.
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
            case 1: // delete
                // Passes the fixed value 15, not adapterPosition.
                tableView.h(15);
                return true;

            case 2:

                if (tableView.n(1)) {
                    tableView.k(1);
                } else {
                    tableView.i(1);
                }
                return true;


            case 3:

                tableView.getAdapter().A(adapterPosition);

                return true;

            default:
                break;
        }

        // Every click, including unknown ids, is reported as handled.
        return true;
    }
}
