/*
 * Opens the client detail screen for the tapped row, whatever column was tapped. The record's
 * getBank value goes as the "adId" extra.
 */
package com.velvavio.movil.table;

import android.content.Intent;

import com.velvavio.movil.vista.ad_detail.Ad_detail_activity;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * A tap on a row opens that client's detail (bank = client id).
 */
public class ClientesTableListener extends RowClickListener {
    public ClientesTableListener(TableView tableView, List<ClientRecord> items) {
        super(tableView, items);
    }

    @Override
    public void onCellClicked(RecyclerView.ViewHolder cellView, int column, int row) {
        Intent intent = new Intent(context, Ad_detail_activity.class);
        // row indexes items directly, so that list must match the order of the table's rows.
        intent.putExtra("adId", items.get(row).getBank());
        context.startActivity(intent);
    }
}
