/*
 * Same table adapter shape as the report variant, but icons come from an IconProvider. Column
 * headers, row headers and cells each get their own inflated layout and holder, and
 * onBindCellViewHolder fills a holder according to the view type that created it. Types 1 and 2
 * draw an icon looked up from the cell value as an int, and any other type binds the cell as text.
 * The corner view toggles the row-header sort between ascending and descending on the TableView
 * obtained from the superclass.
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

public class SortableTableAdapter extends com.evrencoskun.tableview.adapter.AbstractTableAdapter<SimpleCellModel, ContentCellModel, CellModel>{
    /**
     * Consulted only for image cells, with the cell value and a flag that differs between view
     * types 1 and 2.
     */
    private IconProvider dataProvider;
    private final LayoutInflater inflater;

    public SortableTableAdapter(Context context, IconProvider dataProvider) {
        super(context);
        this.dataProvider = dataProvider;
        // Uses the inherited mContext, which exists only once super(context) has run.
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder onCreateCellViewHolder(ViewGroup viewGroup, int viewType) {
        View layout;

        // The view-type numbers here must match the cases in onBindCellViewHolder, which casts the
        // holder by the same numbers.
        switch (viewType) {
            case 1:
                layout = inflater.inflate(R.layout.table_view_image_cell_layout, viewGroup, false);

                return new ImageCellViewHolder(layout);

            case 2:
                // Type 2 reuses the image layout but wraps it in a different holder class, so the
                // bind step can tell it from type 1.
                layout = inflater.inflate(R.layout.table_view_image_cell_layout, viewGroup, false);
                return new DefaultImageCellViewHolder(layout);

            default:
                // attachToRoot is false because the RecyclerView attaches the cell view itself.
                layout = inflater.inflate(R.layout.table_view_cell_layout, viewGroup, false);
                return new TextCellViewHolder(layout);
        }
    }
    @Override
    public void onBindColumnHeaderViewHolder(com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder columnHeaderViewHolder, Object o, int i) {
        // A ClassCastException follows if the column-header list holds anything but
        // SimpleCellModel.
        SimpleCellModel columnHeader = (SimpleCellModel) o;
        ColumnHeaderViewHolder holder = (ColumnHeaderViewHolder) columnHeaderViewHolder;
        holder.bind(columnHeader);
    }

    @Override
    public com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup viewGroup, int i) {
        // The holder receives the table view so it can reach the table it is shown in.
        View layout = inflater.inflate(R.layout.table_view_column_header_layout, viewGroup, false);

        // Create a ColumnHeader ViewHolder
        return new ColumnHeaderViewHolder(layout, getTableView());
    }

    @Override
    public com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup viewGroup, int viewType) {
        View layout = inflater.inflate(R.layout.table_view_row_header_layout, viewGroup, false);

        // Create a Row Header ViewHolder
        return new RowHeaderViewHolder(layout);
    }


    @Override
    public void onBindRowHeaderViewHolder(com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder rowHeaderViewHolder, Object o, int i) {
        // Assumes the row-header list holds ContentCellModel.
        ContentCellModel rowHeader = (ContentCellModel) o;
        // Get the holder to update cell item text
        RowHeaderViewHolder headerViewHolder = (RowHeaderViewHolder) rowHeaderViewHolder;
        // Shown through String.valueOf, so a non-text value appears as its string form.
        headerViewHolder.rowHeaderTextView.setText(String.valueOf(rowHeader.getValue()));
    }

    @Override
    public View onCreateCornerView() {
        // Get Corner View
        View layout = inflater.inflate(R.layout.table_view_corner_layout, null);
        // The listener must be set here because the corner layout is inflated without a parent and
        // returned directly to the table.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the row header sort order
                com.evrencoskun.tableview.sort.SortState sortState = getTableView().getRowHeaderSortingStatus();
                // Anything except ASCENDING, including unsorted, leads to ascending; ascending
                // leads to descending, so the first tap sorts ascending and later taps alternate.
                if (sortState != com.evrencoskun.tableview.sort.SortState.ASCENDING) {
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
    public void onBindCellViewHolder(com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder cellViewHolder, Object o, int i, int i1) {
        CellModel cellModel = (CellModel) o;
        // Get the holder to update cell item text
        switch (cellViewHolder.getItemViewType()) {
            case 1:
                ImageCellViewHolder imageCellViewHolder = (ImageCellViewHolder) cellViewHolder;
                // The cell value is cast to int, so it must hold a whole number; type 1 requests
                // the icon with flag false.
                imageCellViewHolder.cellImage.setImageDrawable(this.dataProvider.getIcon((int) cellModel.getValue(),false));
                break;

            case 2:
                DefaultImageCellViewHolder imageHolder = (DefaultImageCellViewHolder) cellViewHolder;
                // Type 2 requests the icon with flag true from the same value.
                imageHolder.cellImage.setImageDrawable(this.dataProvider.getIcon((int) cellModel.getValue(),true));
                break;

            default:
                // Get the holder to update cell item text
                TextCellViewHolder textCellViewHolder = (TextCellViewHolder) cellViewHolder;
                // Every other view type, including 0, binds the model as text.
                textCellViewHolder.bind(cellModel);


        }
    }

    @Override
    public int getColumnHeaderItemViewType(int i) {
        // Every index maps to 0, which the switches in onCreateCellViewHolder and onBindCellViewHolder send to their text branch.
        return 0;
    }

    @Override
    public int getRowHeaderItemViewType(int i) {
        // A single row-header type means one row-header layout for all rows.
        return 0;
    }

    @Override
    public int getCellItemViewType(int i) {
        // Returns 0 for every column, which selects the text layout and holder for every cell.
        return 0;
    }

}
