/*
 * Inflates and binds the views for tables built from RecordTableModel lists. Every header, row
 * header and cell uses a single view type, so each kind has one layout and one holder class.
 * Binding casts the model object to the type the model lists produce. Column headers go to
 * ColumnHeaderViewHolder along with the TableView, row headers show their value as text, and cells
 * bind through TextCellViewHolder. The corner view toggles the row-header sort between ascending
 * and descending.
 */
package com.velvavio.movil.table;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.evrencoskun.tableview.sort.SortState;
import com.velvavio.movil.R;
import com.velvavio.movil.cell.holder.ColumnHeaderViewHolder;
import com.velvavio.movil.cell.holder.RowHeaderViewHolder;
import com.velvavio.movil.cell.holder.TextCellViewHolder;
import com.velvavio.movil.cell.model.CellModel;
import com.velvavio.movil.cell.model.ContentCellModel;
import com.velvavio.movil.cell.model.SimpleCellModel;

/**
 * Adapter for the tables whose cells are all text (the RecordTableModel ones): SimpleCellModel
 * column headers, ContentCellModel row headers, CellModel cells. A tap on the corner flips the
 * row-header sort order, as in the other adapters.
 */
public class RecordTableAdapter extends AbstractTableAdapter<SimpleCellModel, ContentCellModel, CellModel> {
    /**
     * Created once and reused for every holder and for the corner view.
     */
    private final LayoutInflater inflater;

    public RecordTableAdapter(Context context) {
        super(context);
        // mContext is set by the superclass constructor, so this line must run after
        // super(context).
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Returning 0 everywhere means one holder type per area. A second cell look would need
     * distinct types here and branching in the create methods.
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
    public int getCellItemViewType(int column) {
        return 0;
    }

    @Override
    public AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself; attaching here as
        // well would give the view a parent twice and fail.
        return new TextCellViewHolder(inflater.inflate(R.layout.table_view_cell_layout, parent, false));
    }

    /**
     * The cast assumes the cell list holds CellModel objects, as RecordTableModel.getCells
     * produces; any other object would throw ClassCastException.
     */
    @Override
    public void onBindCellViewHolder(AbstractViewHolder holder, Object cellItemModel, int columnPosition, int rowPosition) {
        ((TextCellViewHolder) holder).bind((CellModel) cellItemModel);
    }

    @Override
    public AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType) {
        return new ColumnHeaderViewHolder(inflater.inflate(R.layout.table_view_column_header_layout, parent, false), getTableView());
    }

    @Override
    public void onBindColumnHeaderViewHolder(AbstractViewHolder holder, Object columnHeaderItemModel, int columnPosition) {
        ((ColumnHeaderViewHolder) holder).bind((SimpleCellModel) columnHeaderItemModel);
    }

    @Override
    public AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType) {
        return new RowHeaderViewHolder(inflater.inflate(R.layout.table_view_row_header_layout, parent, false));
    }

    /**
     * String.valueOf shows a null value as the text null instead of failing.
     */
    @Override
    public void onBindRowHeaderViewHolder(AbstractViewHolder holder, Object rowHeaderItemModel, int rowPosition) {
        ((RowHeaderViewHolder) holder).rowHeaderTextView.setText(String.valueOf(((ContentCellModel) rowHeaderItemModel).getValue()));
    }

    @Override
    public View onCreateCornerView() {
        // With no parent given, inflation does not apply the layout root's own layout attributes;
        // the TableView places the corner.
        View corner = inflater.inflate(R.layout.table_view_corner_layout, null);
        corner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any state other than ascending, including unsorted, sorts ascending, and
                // ascending flips to descending. The first tap therefore always gives ascending
                // order.
                getTableView().sortRowHeader(getTableView().getRowHeaderSortingStatus() != SortState.ASCENDING
                        ? SortState.ASCENDING : SortState.DESCENDING);
            }
        });
        return corner;
    }
}
