package com.velvavio.movil.cell.holder;

import android.view.View;
import android.widget.TextView;

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.velvavio.movil.R;

public class RowHeaderViewHolder extends AbstractViewHolder {
    /**
     * Looked up once in the constructor and exposed so callers can fill in the row header text.
     */
    public final TextView rowHeaderTextView;

    public RowHeaderViewHolder(View itemView) {
        super(itemView);

        // Initialize your layout item data type here. (ImageView TextView Button etc.)
        rowHeaderTextView = itemView.findViewById(R.id.row_header_textview);
    }
}
