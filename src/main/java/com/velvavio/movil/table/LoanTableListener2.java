/*
 * Responds to a tap anywhere on a loan row by opening a LoanDetailFragment for that loan. The
 * tapped record's identifier and phone go into the fragment's arguments, and LoanDetailFragment2
 * performs the replacement under the tag FragmentPrestamoDetalle.
 */
package com.velvavio.movil.table;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.velvavio.movil.recaudo.LoanDetailFragment;
import com.velvavio.movil.recaudo.LoanDetailFragment2;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Utilities;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * A tap on a loan opens its detail, as the loan list row does.
 */
public class LoanTableListener2 extends RowClickListener {
    private final LoanDetailFragment2 callback;

    public LoanTableListener2(TableView tableView, List<ClientRecord> items, LoanDetailFragment2 callback) {
        super(tableView, items);
        this.callback = callback;
    }

    @Override
    public void onCellClicked(RecyclerView.ViewHolder cellView, int column, int row) {
        // With a null fragment the tap is ignored.
        if (callback != null) {
            Fragment loan = new LoanDetailFragment();
            Bundle data = new Bundle();
            data.putString(Keys.KEY_LOAN_ID, items.get(row).getIdentifier());
            // The phone goes through Utilities.trimToEmpty. Its key is a literal rather than a
            // Keys constant, so the receiving fragment must read it with the same spelling.
            data.putString("prsnaTlfnoCllar", Utilities.trimToEmpty(items.get(row).getPhone()));
            loan.setArguments(data);
            callback.replaceFragment(loan, "FragmentPrestamoDetalle");
        }
    }
}
