/*
 * Handles a cell tap in the per-day table. It builds a CancelledCreditsFragment whose arguments
 * carry the tapped row's day and hands it to the CancelacionesFragment to swap in, while
 * RowClickListener supplies the items and ignores header taps and long presses.
 */
package com.velvavio.movil.table;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.velvavio.movil.recaudo.CancelacionesFragment;
import com.velvavio.movil.recaudo.CancelledCreditsFragment;
import com.velvavio.movil.utilidad.Keys;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * A tap on a day opens the credits cancelled that day.
 */
public class DailyTableListener extends RowClickListener {
    private final CancelacionesFragment callback;

    public DailyTableListener(TableView tableView, List<ClientRecord> items, CancelacionesFragment callback) {
        super(tableView, items);
        this.callback = callback;
    }

    @Override
    public void onCellClicked(RecyclerView.ViewHolder cellView, int column, int row) {
        // Without a fragment to navigate through, a tap does nothing.
        if (callback != null) {
            Fragment fragment = new CancelledCreditsFragment();
            Bundle data = new Bundle();
            // The day comes from getDocument of the record at the tapped row index, so items must
            // stay in the row order the table shows.
            data.putString(Keys.dateKey, items.get(row).getDocument());
            fragment.setArguments(data);
            callback.replaceFragment(fragment, "FragmentCancelledCredits");
        }
    }
}
