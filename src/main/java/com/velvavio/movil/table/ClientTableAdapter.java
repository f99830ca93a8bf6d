/*
 * Feeds header and cell models into an evrencoskun TableView. The table calls the create methods
 * to inflate holders and the bind methods to fill them as rows and columns come into view. Column
 * headers, row headers and cells each have their own create/bind pair. For cells, the number
 * returned by getCellItemViewType decides both the holder built in onCreateCellViewHolder and the
 * branch taken in onBindCellViewHolder. The corner view switches the row-header sort order each
 * time it is tapped.
 */
package com.velvavio.movil.table;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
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

public class ClientTableAdapter extends AbstractTableAdapter<SimpleCellModel, ContentCellModel, CellModel> {

    /**
     * Only getIcon is called on this object, and only from the two image branches of
     * onBindCellViewHolder.
     */
    private ClientTableData2 iconProvider;
    private final LayoutInflater inflater;

    public ClientTableAdapter(Context context, ClientTableData2 user) {
        super(context);
        iconProvider = user;
        // mContext is the superclass's context field, so the inflater can only be built after
        // super(context) has run. This one inflater serves every holder and the corner view.
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the layout's params against the
        // table's view group but leaves attaching the view to the RecyclerView. The holder also
        // receives the TableView it belongs to.
        View layout = inflater.inflate(R.layout.table_view_column_header_layout, parent, false);
        // Create a ColumnHeader ViewHolder
        return new ColumnHeaderViewHolder(layout, getTableView());
    }

    @Override
    public void onBindColumnHeaderViewHolder(AbstractViewHolder holder, Object columnHeaderItemModel,
                                            int columnPosition) {
        // The unchecked cast assumes the column header list holds SimpleCellModel items; any other
        // type throws ClassCastException here.
        SimpleCellModel simpleCellModel = (SimpleCellModel) columnHeaderItemModel;

        ColumnHeaderViewHolder columnHeaderViewHolder =
                (ColumnHeaderViewHolder) holder;

        columnHeaderViewHolder.bind(simpleCellModel);
    }

    @Override
    public AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.table_view_row_header_layout, parent, false);
        // Create a Row Header ViewHolder
        return new RowHeaderViewHolder(layout);
    }

    @Override
    public void onBindRowHeaderViewHolder(AbstractViewHolder holder, Object rowHeaderItemModel,
                                            int rowPosition) {
        ContentCellModel rowHeaderModel = (ContentCellModel) rowHeaderItemModel;

        RowHeaderViewHolder rowHeaderViewHolder =
                (RowHeaderViewHolder) holder;

        // Only the model's value is shown, turned into text with String.valueOf; the row header's
        // id is not displayed.
        rowHeaderViewHolder.rowHeaderTextView.setText(String.valueOf(rowHeaderModel.getValue()));
    }

    @Override
    public AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        AbstractViewHolder viewHolder;
        View layout;
        // Types 1 and 2 share the image layout but get different holder classes. Any other value,
        // including the 0 that every cell reports, gets the text layout and holder.
        switch (viewType) {
            case 1:
                layout = inflater.inflate(R.layout.table_view_image_cell_layout, parent, false);
                // Create an ImageCell ViewHolder
                viewHolder = new ImageCellViewHolder(layout);
                break;
            case 2:
                layout = inflater.inflate(R.layout.table_view_image_cell_layout, parent, false);
                // Create an ImageCell ViewHolder
                viewHolder = new DefaultImageCellViewHolder(layout);
                break;
            default:
                layout = inflater.inflate(R.layout.table_view_cell_layout, parent, false);
                // Create a regular TextViewHolder
                viewHolder = new TextCellViewHolder(layout);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindCellViewHolder(AbstractViewHolder holder, Object cellItemModel,
                                            int columnPosition, int rowPosition) {
        // columnPosition and rowPosition are not read, so everything this method needs comes from
        // the model and the holder's view type.
        CellModel cellModel = (CellModel) cellItemModel;
        // These branches must match the type-to-holder mapping in onCreateCellViewHolder, or the casts fail. Type 1
        // asks for the sad/happy pair and type 2 for the male/female pair. A value of 1 picks the
        // first icon of each pair.
        switch (holder.getItemViewType()) {
            case 1:
                ImageCellViewHolder imageCellViewHolder = (ImageCellViewHolder) holder;
                imageCellViewHolder.cellImage.setImageDrawable(iconProvider.getIcon((int)
                        cellModel.getValue(),false));
                break;
            case 2:
                DefaultImageCellViewHolder defaultImageCellViewHolder = (DefaultImageCellViewHolder) holder;
                defaultImageCellViewHolder.cellImage.setImageDrawable(iconProvider.getIcon((int)
                        cellModel.getValue(),true));
                break;
            default:
                TextCellViewHolder textCellViewHolder = (TextCellViewHolder) holder;
                textCellViewHolder.bind(cellModel);
                break;
        }
    }

    @Override
    public View onCreateCornerView() {
        // Get Corner xml layout
        View corner = inflater.inflate(R.layout.table_view_corner_layout, null);

        // Each tap flips the row-header sort. From unsorted or descending it goes to ascending,
        // and from ascending it goes to descending, so repeated taps cycle ascending, descending,
        // ascending.
        corner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getTableView().getRowHeaderSortingStatus() != SortState
                        .ASCENDING) {
                    Log.d("TableViewAdapter", "Order Ascending");
                    getTableView().sortRowHeader(SortState
                            .ASCENDING);
                } else {
                    Log.d("TableViewAdapter", "Order Descending");
                    getTableView().sortRowHeader(SortState
                            .DESCENDING);
                }
            }
        });

        return corner;
    }

    @Override
    public int getColumnHeaderItemViewType(int rowPosition) {
        // There is one column-header view type, so onCreateColumnHeaderViewHolder never needs to
        // look at viewType.
        return 0;
    }

    @Override
    public int getRowHeaderItemViewType(int columnPosition) {
        // There is one row-header view type as well, so every row header uses the same layout and
        // holder.
        return 0;
    }

    @Override
    public int getCellItemViewType(int position) {
        // Every cell reports type 0, so onCreateCellViewHolder takes its default branch and each
        // cell is bound as text through TextCellViewHolder.
        return 0;
    }
}
