/*
 * Image cell holder identical to ImageCellViewHolder; it only passes the item view up.
 */
package com.velvavio.movil.cell.holder;

import android.view.View;

public class DefaultImageCellViewHolder extends ImageCellViewHolder {
    public DefaultImageCellViewHolder(View itemView) {
        super(itemView);
    }
}
