/*
 * Adapts header and cell models to the TableView library: it inflates layouts for the corner,
 * column headers, row headers and cells, and binds each model into its holder. The corner view is
 * created hidden but still carries a listener that flips the row header sort order. Cell view
 * types 1 and 2 draw icons fetched from the LoanTableModel2 passed in, while 0 and any other value
 * bind text through TextCellViewHolder. The library creates a holder for a view type and later
 * binds by reading that type back from the holder, so both switches must agree on the numbering.
 */
package com.velvavio.movil.table;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class HiddenCornerTableAdapter extends com.evrencoskun.tableview.adapter.AbstractTableAdapter<SimpleCellModel, ContentCellModel, CellModel> {

    private final LayoutInflater inflater;
    /**
     * Read only in onBindCellViewHolder, to fetch icons for the image cell types.
     */
    private LoanTableModel2 iconProvider;

    public HiddenCornerTableAdapter(Context context, LoanTableModel2 provider) {
        super(context);
        this.iconProvider = provider;
        // mContext is inherited from AbstractTableAdapter and filled by super(context), so the
        // inflater uses the same context as the adapter.
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public View onCreateCornerView() {

        // Inflated without a parent, so layout params on the XML root are not applied; GONE then
        // removes the corner from layout entirely.
        View view = inflater.inflate(R.layout.table_view_corner_layout, null);
        view.setVisibility(View.GONE);
        // Tapping the corner toggles the row header sort order
        view.setOnClickListener(v -> {
            // Any status other than ascending, including unsorted, leads to ascending, so the
            // first toggle on a fresh table sorts ascending and the next one descending.
            if (getTableView().getRowHeaderSortingStatus() != com.evrencoskun.tableview.sort.SortState.ASCENDING) {
                Log.d("TableViewAdapter", "Order Ascending");
                getTableView().sortRowHeader(com.evrencoskun.tableview.sort.SortState.ASCENDING);
            } else {
                Log.d("TableViewAdapter", "Order Descending");
                getTableView().sortRowHeader(com.evrencoskun.tableview.sort.SortState.DESCENDING);
            }
        });
        return view;
    }

    @Override
    public com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int columnPosition) {
        int layoutId = R.layout.table_view_column_header_layout;
        View layout = inflater.inflate(layoutId, parent, false);
        // Unlike the row header and cell holders, the column header holder also receives the
        // TableView.
        return new ColumnHeaderViewHolder(layout, getTableView());
    }

    @Override
    public com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.table_view_row_header_layout, parent, false);
        return new RowHeaderViewHolder(layout);
    }

    @Override
    public com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder holder;
        int layoutId;
        // Types 1 and 2 share the image cell layout but use different holder classes; the class
        // chosen here is what onBindCellViewHolder casts to, so a mismatch there throws
        // ClassCastException.
        switch (viewType) {
            case 1:
                layoutId = R.layout.table_view_image_cell_layout;

                View viewMale = inflater.inflate(layoutId, parent, false);
                holder = new ImageCellViewHolder(viewMale);
                break;
            case 2:
                layoutId = R.layout.table_view_image_cell_layout;

                View viewFemale = inflater.inflate(layoutId, parent, false);
                holder = new DefaultImageCellViewHolder(viewFemale);
                break;
            case 0:
            default:
                layoutId = R.layout.table_view_cell_layout;

                View viewDefault = inflater.inflate(layoutId, parent, false);
                holder = new TextCellViewHolder(viewDefault);
                break;
        }
        return holder;
    }

    @Override
    public void onBindRowHeaderViewHolder(com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder holder, Object item, int rowPosition) {
        // The row header shows String.valueOf of the model's value, so a null value appears as the
        // text "null".
        CellModel rowModel = (ContentCellModel) item;
        com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder rowHeaderViewHolder = (RowHeaderViewHolder) holder;
        ((RowHeaderViewHolder) rowHeaderViewHolder).rowHeaderTextView
                .setText(String.valueOf(rowModel.getValue()));

    }

    @Override
    public void onBindColumnHeaderViewHolder(com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder holder, Object item, int columnPosition) {
        SimpleCellModel columnHeaderViewHolder = (SimpleCellModel) item;
        com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder columnHeaderViewHolder1 = (ColumnHeaderViewHolder) holder;
        ((ColumnHeaderViewHolder) columnHeaderViewHolder1).bind(columnHeaderViewHolder);
    }

    @Override
    public void onBindCellViewHolder(com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder holder, Object item, int columnPosition, int rowPosition) {
        CellModel cellModel = (CellModel) item;
        Drawable cellIcon;
        // The case comes from the holder's own view type, the one given to onCreateCellViewHolder,
        // not from the column position.
        switch (holder.getItemViewType()) {
            case 0:
            default:
                com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder textCellViewHolder = (TextCellViewHolder) holder;
                ((TextCellViewHolder) textCellViewHolder).bind((CellModel)cellModel);
                break;
            case 1:
                // Type 1 asks the provider with the flag false and type 2 with true, casting the
                // cell value to Integer first.
                cellIcon = iconProvider.getIcon((Integer) cellModel.getValue(), false);
                ImageCellViewHolder imageCellViewHolder = (ImageCellViewHolder) holder;
                imageCellViewHolder.cellImage.setImageDrawable(cellIcon);
                break;
            case 2:
                cellIcon = iconProvider.getIcon((Integer) cellModel.getValue(), true);
                DefaultImageCellViewHolder defaultImageCellViewHolder = (DefaultImageCellViewHolder) holder;
                defaultImageCellViewHolder.cellImage.setImageDrawable(cellIcon);
                break;

        }
    }

    /**
     * All three return 0 for every position, which is the type onCreateCellViewHolder and onBindCellViewHolder treat as a text cell.
     */
    @Override
    public int getColumnHeaderItemViewType(int position) {
        return 0;
    }

    @Override
    public int getRowHeaderItemViewType(int position) {
        return 0;
    }

    @Override
    public int getCellItemViewType(int position) {
        return 0;
    }
}
