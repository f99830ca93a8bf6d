/*
 * Adapter that connects the table view library to the cell, row header and column header models,
 * inflating a layout and holder for each part and filling it from its model at bind time. Cells
 * choose between a text holder and two image holders by view type. For image cells, the model's
 * Integer value is turned into a drawable by the icon provider given to the constructor. The
 * corner view toggles the row header sort order on each click, and column header holders receive
 * the table view so they can act on it.
 */
package com.velvavio.movil.table;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvavio.movil.R;
import com.velvavio.movil.cell.holder.ColumnHeaderViewHolder;
import com.velvavio.movil.cell.holder.DefaultImageCellViewHolder;
import com.velvavio.movil.cell.holder.ImageCellViewHolder;
import com.velvavio.movil.cell.holder.RowHeaderViewHolder;
import com.velvavio.movil.cell.holder.TextCellViewHolder;
import com.velvavio.movil.cell.model.CellModel;
import com.velvavio.movil.cell.model.ContentCellModel;
import com.velvavio.movil.cell.model.SimpleCellModel;

public class TableAdapter5 extends com.evrencoskun.tableview.adapter.AbstractTableAdapter<SimpleCellModel, ContentCellModel, CellModel> {


    /**
     * Built once from the context the base class stores, and reused by every create method.
     */
    private final LayoutInflater inflater;

    private IconProvider2 iconProvider;

    public TableAdapter5(Context context, IconProvider2 iconProvider) {
        super(context);
        this.iconProvider = iconProvider;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        View layout;
        com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder viewHolder;

        // View types 1 and 2 show an image, everything else shows text
        switch (viewType) {
            // Both image cases inflate the same layout and differ only in the holder class, which
            // decides at bind time which icon set is asked for.
            case 1:
                layout = inflater.inflate(R.layout.table_view_image_cell_layout, parent, false);
                viewHolder = new ImageCellViewHolder(layout);
                break;

            case 2:
                layout = inflater.inflate(R.layout.table_view_image_cell_layout, parent, false);
                viewHolder = new DefaultImageCellViewHolder(layout);
                break;

            case 0:
            default:
                layout = inflater.inflate(R.layout.table_view_cell_layout, parent, false);
                viewHolder = new TextCellViewHolder(layout);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindCellViewHolder(com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder holder, Object cellItemModel, int columnPosition, int rowPosition) {

        CellModel cell = (CellModel) cellItemModel;

        // The casts below rely on the holder having been built in onCreateCellViewHolder for the same view type: 1
        // gives ImageCellViewHolder, 2 DefaultImageCellViewHolder, anything else
        // TextCellViewHolder.
        switch (holder.getItemViewType()) {

            // Case 1 asks the icon provider with isCharacter false and case 2 with true; the cell
            // value must be an Integer or the cast throws ClassCastException.
            case 1:
                ((ImageCellViewHolder) holder).cellImage.setImageDrawable(iconProvider.getIcon
                        ((Integer) cell.getValue(), false));
                break;

            case 2:
                ((DefaultImageCellViewHolder) holder).cellImage.setImageDrawable
                        (iconProvider.getIcon((Integer) cell.getValue(), true));
                break;

            case 0:
            default:
                ((TextCellViewHolder) holder).bind(cell);
                break;
        }

    }

    /**
     * Every column header reports the single view type 0, so onCreateColumnHeaderViewHolder never
     * has to branch on viewType.
     */
    @Override
    public int getColumnHeaderItemViewType(int position) {
        return 0;
    }


    @Override
    public com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType) {

        View layout = inflater.inflate(R.layout.table_view_row_header_layout, parent, false);

        return new RowHeaderViewHolder(layout);
    }

    /**
     * The assignment to a CellModel variable compiles because ContentCellModel is a CellModel; the
     * header shows the value as text through String.valueOf.
     */
    @Override
    public void onBindRowHeaderViewHolder(com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder holder, Object item, int rowPosition) {
        // Get the model according to the position
        CellModel cellItemModel = (ContentCellModel) item;

        ((RowHeaderViewHolder) holder).rowHeaderTextView.setText(String.valueOf(cellItemModel
                .getValue()));

    }

    @Override
    public int getRowHeaderItemViewType(int position) {
        return 0;
    }

    @Override
    public View onCreateCornerView() {
        // Inflated without a parent because the view is handed back to the table view to place, so
        // no parent layout params are applied here.
        View layout = inflater.inflate(R.layout.table_view_corner_layout, null);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any state other than ascending, including unsorted and descending, switches to
                // ascending, and ascending switches to descending, so repeated clicks alternate
                // between the two orders.
                if (getTableView().getRowHeaderSortingStatus() != com.evrencoskun.tableview.sort.SortState
                        .ASCENDING) {
                    Log.d("TableViewAdapter", "Order Ascending");
                    getTableView().sortRowHeader(com.evrencoskun.tableview.sort.SortState.ASCENDING);
                } else {
                    Log.d("TableViewAdapter", "Order Descending");
                    getTableView().sortRowHeader(com.evrencoskun.tableview.sort.SortState.DESCENDING);
                }
            }
        });

        return layout;
    }


    @Override
    public com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.table_view_column_header_layout, parent, false);

        return new ColumnHeaderViewHolder(layout, getTableView());
    }

    @Override
    public void onBindColumnHeaderViewHolder(com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder holder, Object cellItemModel, int columnPosition) {
        SimpleCellModel columnHeaderItemModel = (SimpleCellModel) cellItemModel;

        ((ColumnHeaderViewHolder) holder).bind(columnHeaderItemModel);
    }

    /**
     * Every column reports type 0, which selects the text layout and TextCellViewHolder in the two
     * cell methods above.
     */
    @Override
    public int getCellItemViewType(int columnPosition) {
        return 0;
    }
}
