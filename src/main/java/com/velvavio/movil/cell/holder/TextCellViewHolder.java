/*
 * Holds the data TextView and its LinearLayout container for a table cell, and bind copies a
 * CellModel's value and optional colors into them.
 */
package com.velvavio.movil.cell.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.velvavio.movil.R;
import com.velvavio.movil.cell.model.CellModel;

public class TextCellViewHolder extends AbstractViewHolder {
    private final TextView cellData;
    private final LinearLayout cellContainer;

    public TextCellViewHolder(View itemView) {
        super(itemView);
        this.cellData = itemView.findViewById(R.id.cell_data);
        this.cellContainer = itemView.findViewById(R.id.cell_container);
    }

    public void bind(CellModel text) {
        // String.valueOf turns any content into text, so 42 shows as "42" and a null value as
        // "null".
        cellData.setText(String.valueOf(text.getValue()));

        // Colors change only when a background is set; otherwise this holder keeps whatever colors
        // an earlier bind gave it.
        if (text.getBackgroundColor() != null) {
            cellContainer.setBackgroundColor(text.getBackgroundColor());
            cellData.setBackgroundColor(text.getBackgroundColor());
            cellData.setTextColor(text.getTextColor());
        }
        cellContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

        cellData.requestLayout();

    }
}
