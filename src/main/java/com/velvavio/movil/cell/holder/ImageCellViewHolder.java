package com.velvavio.movil.cell.holder;

import android.view.View;
import android.widget.ImageView;

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.velvavio.movil.R;

public class ImageCellViewHolder extends AbstractViewHolder {
    /**
     * Public so binding code can set the image directly; it is looked up once per holder.
     */
    public final ImageView cellImage;

    public ImageCellViewHolder(View itemView) {
        super(itemView);

        // Initialize your layout item data type here. (ImageView TextView Button etc.)
        cellImage = itemView.findViewById(R.id.cell_image);
    }
}
