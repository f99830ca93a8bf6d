/*
 * Binds one column header cell of the table: the constructor looks up the text view and its
 * container once, and bind writes the header model's value as the text and lets the container size
 * itself to that text.
 */
package com.velvavio.movil.cell.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrencoskun.tableview.ITableView;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.velvavio.movil.R;
import com.velvavio.movil.cell.model.SimpleCellModel;

/**
 * Column header holder; keeps the table so the sort menu can ask it for the column's sort state.
 */
public class ColumnHeaderViewHolder extends AbstractViewHolder {
    public final TextView columnHeaderTextView;
    private final LinearLayout columnHeaderContainer;
    public final ITableView tableView;

    public ColumnHeaderViewHolder(View itemView, ITableView tableView) {
        super(itemView);
        this.tableView = tableView;
        columnHeaderTextView = itemView.findViewById(R.id.column_header_textview);
        columnHeaderContainer = itemView.findViewById(R.id.column_header_container);
    }

    /**
     * String.valueOf shows a null value as the text "null" instead of failing. Resetting the width
     * to WRAP_CONTENT and then calling requestLayout makes the header measure again for the new
     * text, so it does not keep a width from an earlier bind.
     */
    public void bind(SimpleCellModel columnHeader) {
        columnHeaderTextView.setText(String.valueOf(columnHeader.getValue()));
        columnHeaderContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        columnHeaderTextView.requestLayout();
    }
}
