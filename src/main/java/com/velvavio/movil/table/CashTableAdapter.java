/*
 * Supplies the views for a table-view library grid with text column headers, text row headers and
 * cells that are either text or icons. The library calls the create methods to inflate a layout
 * and wrap it in a holder, then calls the bind methods to fill that holder from a model. The
 * item-view-type getters decide which create branch a cell takes. Image cells get their drawable
 * from the CuotasAdapter passed in. The corner view flips row-header sorting on the table this
 * adapter is attached to.
 */
package com.velvavio.movil.table;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrencoskun.tableview.sort.SortState;
import com.velvavio.movil.R;
import com.velvavio.movil.cell.holder.ColumnHeaderViewHolder;
import com.velvavio.movil.cell.holder.DefaultImageCellViewHolder;
import com.velvavio.movil.cell.holder.ImageCellViewHolder;
import com.velvavio.movil.cell.holder.RowHeaderViewHolder;
import com.velvavio.movil.cell.holder.TextCellViewHolder;
import com.velvavio.movil.cell.model.CellModel;
import com.velvavio.movil.cell.model.ContentCellModel;
import com.velvavio.movil.cell.model.SimpleCellModel;

/**
 * View types 1 and 2 are image cells and every other type is a text cell; onCreateCellViewHolder and onBindCellViewHolder must keep this
 * numbering in step.
 */
public class CashTableAdapter extends com.evrencoskun.tableview.adapter.AbstractTableAdapter<SimpleCellModel, ContentCellModel, CellModel> {

    /**
     * Built once from the superclass context and shared by every create method, including the
     * corner view.
     */
    private final LayoutInflater inflater;
    /**
     * Read only by onBindCellViewHolder, for the drawables of image cells.
     */
    private CuotasAdapter dataSource;

    public CashTableAdapter(Context context, CuotasAdapter dataSource) {
        super(context);
        this.dataSource = dataSource;
        // mContext is the superclass field, read here only after super(context) has run.
        this.inflater = LayoutInflater.from(this.mContext);
    }

    /**
     * Types 1 and 2 inflate the same image layout but wrap it in different holders, and the bind
     * switch picks the icon flag from that type.
     */
    @Override
    public com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        View layout;
        switch (viewType) {
            case 1:
                layout = this.inflater.inflate(R.layout.table_view_image_cell_layout, parent, false);
                return new ImageCellViewHolder(layout);
            case 2:
                layout = this.inflater.inflate(R.layout.table_view_image_cell_layout, parent, false);
                return new DefaultImageCellViewHolder(layout);
            // Any type other than 1 or 2, including the 0 that the getters here return, gets a
            // text cell.
            default:
                layout = this.inflater.inflate(R.layout.table_view_cell_layout, parent, false);
                return new TextCellViewHolder(layout);
        }
    }

    /**
     * Returns 0 for every column, so a cell that takes its view type from here lands in the
     * default text branch.
     */
    @Override
    public int getCellItemViewType(int i) {
        return 0;
    }

    @Override
    public int getColumnHeaderItemViewType(int i) {
        return 0;
    }

    @Override
    public int getRowHeaderItemViewType(int i) {
        return 0;
    }

    @Override
    public com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType) {
        View layout = this.inflater.inflate(R.layout.table_view_row_header_layout, parent, false);
        return new RowHeaderViewHolder(layout);
    }

    @Override
    public void onBindCellViewHolder(com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder holder, Object cellItemModel, int columnPosition, int rowPosition) {
        CellModel cell = (CellModel) cellItemModel;

        // These casts hold only while each view type gets the holder that onCreateCellViewHolder creates for it.
        switch (holder.getItemViewType()) {

            // The cast throws ClassCastException unless the cell value is an Integer; type 1
            // passes false as the flag and type 2 passes true.
            case 1:
                ((ImageCellViewHolder) holder).cellImage.setImageDrawable(this.dataSource.getIcon((Integer) cell.getValue(), false));
                break;
            case 2:
                ((DefaultImageCellViewHolder) holder).cellImage.setImageDrawable(this.dataSource.getIcon((Integer) cell.getValue(), true));
                break;
            // Text cells hand the whole model to the holder, which renders it.
            default:
                TextCellViewHolder textViewHolder = (TextCellViewHolder) holder;
                textViewHolder.bind(cell);
        }
    }

    @Override
    public void onBindColumnHeaderViewHolder(com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder holder, Object columnHeaderItemModel, int columnPosition) {
        SimpleCellModel simpleCellModel = (SimpleCellModel) columnHeaderItemModel;
        ColumnHeaderViewHolder columnHeaderViewHolder = (ColumnHeaderViewHolder) holder;
        columnHeaderViewHolder.bind(simpleCellModel);
    }

    /**
     * The method receives no parent, so the layout is inflated with null. A tap sorts row headers
     * ascending from any state other than ascending, unsorted included, and descending from
     * ascending, so repeated taps alternate.
     */
    @Override
    public View onCreateCornerView() {
        View layout = this.inflater.inflate(R.layout.table_view_corner_layout, null);
        layout.setOnClickListener(view -> {
            if (CashTableAdapter.this.getTableView()
                    .getRowHeaderSortingStatus() != SortState.ASCENDING) {
                Log.d("TableViewAdapter", "Order Ascending");
                CashTableAdapter.this.getTableView()
                        .sortRowHeader(SortState.ASCENDING);
            } else {
                Log.d("TableViewAdapter", "Order Descending");
                CashTableAdapter.this.getTableView().sortRowHeader(SortState.DESCENDING);
            }
        });
        return layout;
    }

    /**
     * The holder gets the table view this adapter is attached to, along with its layout.
     */
    @Override
    public com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType) {
        View layout = this.inflater.inflate(R.layout.table_view_column_header_layout, parent, false);
        return new ColumnHeaderViewHolder(layout, this.getTableView());

    }

    /**
     * String.valueOf renders the row header's value as text whatever its type.
     */
    @Override
    public void onBindRowHeaderViewHolder(com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder holder, Object rowHeaderItemModel, int rowPosition) {
        ContentCellModel rowHeaderModel = (ContentCellModel) rowHeaderItemModel;
        RowHeaderViewHolder rowHeaderViewHolder = (RowHeaderViewHolder) holder;
        rowHeaderViewHolder.rowHeaderTextView.setText(String.valueOf(rowHeaderModel.getValue()));
    }
}
