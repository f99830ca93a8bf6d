// Stand-in for evrencoskun TableView's AbstractTableAdapter: holds the column-header, row-header and cell items and creates/binds their holders for the TableView.
package com.evrencoskun.tableview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evrencoskun.tableview.ITableView;
import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTableAdapter<CH, RH, C> {
    protected Context mContext;
    protected List<CH> mColumnHeaderItems = new ArrayList<>();
    protected List<RH> mRowHeaderItems = new ArrayList<>();
    protected List<List<C>> mCellItems = new ArrayList<>();
    private ITableView mTableView;
    private View mCornerView;
    private int mRowHeaderWidth = -1;

    public AbstractTableAdapter(Context context) {
        mContext = context;
    }

    public abstract int getColumnHeaderItemViewType(int position);

    public abstract int getRowHeaderItemViewType(int position);

    public abstract int getCellItemViewType(int column);

    public abstract AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindCellViewHolder(AbstractViewHolder holder, Object cellItemModel,
                                              int columnPosition, int rowPosition);

    public abstract AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindColumnHeaderViewHolder(AbstractViewHolder holder,
                                                      Object columnHeaderItemModel, int columnPosition);

    public abstract AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindRowHeaderViewHolder(AbstractViewHolder holder, Object rowHeaderItemModel,
                                                   int rowPosition);

    public abstract View onCreateCornerView();

    /** Called by TableView.setAdapter. */
    public void setTableView(ITableView tableView) {
        mTableView = tableView;
    }

    public ITableView getTableView() {
        return mTableView;
    }

    public View getCornerView() {
        if (mCornerView == null) {
            mCornerView = onCreateCornerView();
        }
        return mCornerView;
    }

    public void setAllItems(List<CH> columnHeaderItems, List<RH> rowHeaderItems, List<List<C>> cellItems) {
        mColumnHeaderItems = columnHeaderItems != null ? columnHeaderItems : new ArrayList<CH>();
        mRowHeaderItems = rowHeaderItems != null ? rowHeaderItems : new ArrayList<RH>();
        mCellItems = cellItems != null ? cellItems : new ArrayList<List<C>>();
        notifyTable();
    }

    public List<CH> getColumnHeaderItems() {
        return mColumnHeaderItems;
    }

    public List<RH> getRowHeaderItems() {
        return mRowHeaderItems;
    }

    public List<List<C>> getCellItems() {
        return mCellItems;
    }

    /** The row-header width (and so the corner's); -1 until set, meaning as wide as the content. */
    public void setRowHeaderWidth(int rowHeaderWidth) {
        mRowHeaderWidth = rowHeaderWidth;
        if (mTableView instanceof TableView && ((TableView) mTableView).getRowHeaderWidth() != rowHeaderWidth) {
            ((TableView) mTableView).setRowHeaderWidth(rowHeaderWidth);
        }
    }

    public int getRowHeaderWidth() {
        return mRowHeaderWidth;
    }

    public void removeRow(int rowPosition) {
        if (rowPosition < 0 || rowPosition >= mCellItems.size()) {
            return;
        }
        mCellItems.remove(rowPosition);
        if (rowPosition < mRowHeaderItems.size()) {
            mRowHeaderItems.remove(rowPosition);
        }
        notifyTable();
    }

    /**
     * Any item change lays out the whole table again. The library instead notifies its
     * RecyclerView adapters of the items that changed.
     */
    private void notifyTable() {
        if (mTableView instanceof TableView) {
            ((TableView) mTableView).refresh();
        }
    }
}
