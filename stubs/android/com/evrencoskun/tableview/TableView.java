// Stand-in for evrencoskun TableView's TableView: lays out the adapter's corner, column headers, row headers and cells as rows of LinearLayouts (scrollable both ways) and reports clicks and long presses to the ITableViewListener.
package com.evrencoskun.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.evrencoskun.tableview.listener.ITableViewListener;
import com.evrencoskun.tableview.sort.ISortableModel;
import com.evrencoskun.tableview.sort.SortState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TableView extends FrameLayout implements ITableView {
    private static final int CELL = 0, COLUMN_HEADER = 1, ROW_HEADER = 2;

    private AbstractTableAdapter mTableAdapter;
    private ITableViewListener mTableViewListener;
    private int mRowHeaderWidth = -1;
    private final SparseIntArray mColumnWidths = new SparseIntArray();
    private final SparseArray<SortState> mColumnSortStates = new SparseArray<>();
    private SortState mRowHeaderSortState = SortState.UNSORTED;
    private final Set<Integer> mHiddenRows = new HashSet<>();
    private final Set<Integer> mHiddenColumns = new HashSet<>();

    private final ScrollView mVerticalScroll;
    private final HorizontalScrollView mHorizontalScroll;
    private final LinearLayout mGrid;
    /** Views of the last layout: [0] is the header row, then one row per cell row; per row, index 0 is the row header (or corner). */
    private final List<List<View>> mRowViews = new ArrayList<>();
    private final List<View> mRowLayouts = new ArrayList<>();

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TableView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The library reads its own XML attributes here, such as the row header width and the
        // separators. This stub passes attrs only to FrameLayout, so those attributes have no
        // effect.
        super(context, attrs, defStyleAttr);
        mVerticalScroll = new ScrollView(context);
        mHorizontalScroll = new HorizontalScrollView(context);
        mGrid = new LinearLayout(context);
        mGrid.setOrientation(LinearLayout.VERTICAL);
        mHorizontalScroll.addView(mGrid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mVerticalScroll.addView(mHorizontalScroll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mVerticalScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(AbstractTableAdapter tableAdapter) {
        mTableAdapter = tableAdapter;
        if (tableAdapter != null) {
            tableAdapter.setTableView(this);
            if (tableAdapter.getRowHeaderWidth() != mRowHeaderWidth) {
                tableAdapter.setRowHeaderWidth(mRowHeaderWidth);
            }
        }
        refresh();
    }

    @Override
    public AbstractTableAdapter getAdapter() {
        return mTableAdapter;
    }

    public void setTableViewListener(ITableViewListener tableViewListener) {
        mTableViewListener = tableViewListener;
    }

    /** Columns take their widths from setColumnWidth or their widest view either way. */
    public void setHasFixedWidth(boolean hasFixedWidth) {
    }

    /** Width in px of the row-header column (and the corner); 0 hides the row headers. */
    public void setRowHeaderWidth(int rowHeaderWidth) {
        mRowHeaderWidth = rowHeaderWidth;
        if (mTableAdapter != null && mTableAdapter.getRowHeaderWidth() != rowHeaderWidth) {
            mTableAdapter.setRowHeaderWidth(rowHeaderWidth);
        }
        applyWidths();
    }

    public int getRowHeaderWidth() {
        return mRowHeaderWidth;
    }

    /** Fixes the width in px of one column (header and cells). */
    public void setColumnWidth(int columnPosition, int width) {
        mColumnWidths.put(columnPosition, width);
        applyWidths();
    }

    @Override
    public void sortColumn(int columnPosition, SortState sortState) {
        if (columnPosition < 0) {
            return;
        }
        mColumnSortStates.put(columnPosition, sortState);
        sortRows(columnPosition, sortState);
    }

    @Override
    public SortState getSortingStatus(int column) {
        return mColumnSortStates.get(column, SortState.UNSORTED);
    }

    @Override
    public void sortRowHeader(SortState sortState) {
        mRowHeaderSortState = sortState;
        sortRows(-1, sortState);
    }

    @Override
    public SortState getRowHeaderSortingStatus() {
        return mRowHeaderSortState;
    }

    @Override
    public void hideRow(int row) {
        mHiddenRows.add(row);
        applyVisibility();
    }

    @Override
    public void showRow(int row) {
        mHiddenRows.remove(row);
        applyVisibility();
    }

    public void showAllHiddenRows() {
        mHiddenRows.clear();
        applyVisibility();
    }

    @Override
    public void hideColumn(int column) {
        mHiddenColumns.add(column);
        applyVisibility();
    }

    @Override
    public void showColumn(int column) {
        mHiddenColumns.remove(column);
        applyVisibility();
    }

    @Override
    public boolean isColumnVisible(int column) {
        return !mHiddenColumns.contains(column);
    }

    @Override
    public void scrollToRowPosition(final int row) {
        if (row + 1 < mRowLayouts.size()) {
            final View rowView = mRowLayouts.get(row + 1);
            post(new Runnable() {
                @Override
                public void run() {
                    mVerticalScroll.scrollTo(0, rowView.getTop());
                }
            });
        }
    }

    @Override
    public void scrollToColumnPosition(int column) {
        if (!mRowViews.isEmpty() && column + 1 < mRowViews.get(0).size()) {
            final View header = mRowViews.get(0).get(column + 1);
            post(new Runnable() {
                @Override
                public void run() {
                    mHorizontalScroll.scrollTo(header.getLeft(), 0);
                }
            });
        }
    }

    /** Internal: lays the adapter's items out again (called by the adapter when its items change). */
    public void refresh() {
        // The library shows items through RecyclerViews that create and bind holders only for what
        // is on screen. This stub builds and binds a holder for every header and cell on each
        // refresh, so a table costs one view per item.
        mGrid.removeAllViews();
        mRowViews.clear();
        mRowLayouts.clear();
        if (mTableAdapter == null) {
            return;
        }
        List<?> columnHeaders = mTableAdapter.getColumnHeaderItems();
        List<?> rowHeaders = mTableAdapter.getRowHeaderItems();
        List<? extends List<?>> cells = mTableAdapter.getCellItems();

        LinearLayout headerRow = newRow();
        List<View> headerViews = new ArrayList<>();
        View corner = rowHeaders.isEmpty() ? null : mTableAdapter.getCornerView();
        if (corner != null) {
            ViewParent oldParent = corner.getParent();
            if (oldParent instanceof ViewGroup) {
                ((ViewGroup) oldParent).removeView(corner);
            }
        } else {
            corner = new View(getContext());
        }
        headerRow.addView(corner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        headerViews.add(corner);
        for (int c = 0; c < columnHeaders.size(); c++) {
            AbstractViewHolder holder = createHolder(COLUMN_HEADER, headerRow,
                    mTableAdapter.getColumnHeaderItemViewType(c));
            mTableAdapter.onBindColumnHeaderViewHolder(holder, columnHeaders.get(c), c);
            listen(holder, COLUMN_HEADER, c, -1);
            headerRow.addView(holder.itemView);
            headerViews.add(holder.itemView);
        }
        mGrid.addView(headerRow);
        mRowLayouts.add(headerRow);
        mRowViews.add(headerViews);

        for (int r = 0; r < cells.size(); r++) {
            LinearLayout rowLayout = newRow();
            List<View> rowViews = new ArrayList<>();
            View rowHeader;
            if (r < rowHeaders.size()) {
                AbstractViewHolder holder = createHolder(ROW_HEADER, rowLayout,
                        mTableAdapter.getRowHeaderItemViewType(r));
                mTableAdapter.onBindRowHeaderViewHolder(holder, rowHeaders.get(r), r);
                listen(holder, ROW_HEADER, -1, r);
                rowHeader = holder.itemView;
                rowLayout.addView(rowHeader);
            } else {
                rowHeader = new View(getContext());
                rowLayout.addView(rowHeader, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            rowViews.add(rowHeader);
            List<?> rowCells = cells.get(r);
            for (int c = 0; rowCells != null && c < rowCells.size(); c++) {
                AbstractViewHolder holder = createHolder(CELL, rowLayout, mTableAdapter.getCellItemViewType(c));
                mTableAdapter.onBindCellViewHolder(holder, rowCells.get(c), c, r);
                listen(holder, CELL, c, r);
                rowLayout.addView(holder.itemView);
                rowViews.add(holder.itemView);
            }
            mGrid.addView(rowLayout);
            mRowLayouts.add(rowLayout);
            mRowViews.add(rowViews);
        }
        applyWidths();
        applyVisibility();
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /** Index 0 is the row-header column, index c + 1 the column c. */
    private void applyWidths() {
        int columns = 0;
        for (List<View> row : mRowViews) {
            columns = Math.max(columns, row.size());
        }
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < columns; i++) {
            int width = i == 0 ? mRowHeaderWidth : mColumnWidths.get(i - 1, -1);
            if (width < 0) {
                for (List<View> row : mRowViews) {
                    if (i < row.size()) {
                        View view = row.get(i);
                        view.measure(unspecified, unspecified);
                        width = Math.max(width, view.getMeasuredWidth());
                    }
                }
            }
            for (List<View> row : mRowViews) {
                if (i < row.size()) {
                    ViewGroup.LayoutParams params = row.get(i).getLayoutParams();
                    params.width = Math.max(width, 0);
                    row.get(i).setLayoutParams(params);
                }
            }
        }
    }

    private void applyVisibility() {
        for (int r = 0; r < mRowViews.size(); r++) {
            mRowLayouts.get(r).setVisibility(r > 0 && mHiddenRows.contains(r - 1) ? GONE : VISIBLE);
            List<View> row = mRowViews.get(r);
            for (int i = 1; i < row.size(); i++) {
                row.get(i).setVisibility(mHiddenColumns.contains(i - 1) ? GONE : VISIBLE);
            }
        }
    }

    private AbstractViewHolder createHolder(final int kind, ViewGroup parent, int viewType) {
        // RecyclerView.Adapter.createViewHolder records the view type that holder.getItemViewType() reports.
        RecyclerView.Adapter<AbstractViewHolder> factory = new RecyclerView.Adapter<AbstractViewHolder>() {
            @Override
            public AbstractViewHolder onCreateViewHolder(ViewGroup p, int type) {
                if (kind == COLUMN_HEADER) {
                    return mTableAdapter.onCreateColumnHeaderViewHolder(p, type);
                } else if (kind == ROW_HEADER) {
                    return mTableAdapter.onCreateRowHeaderViewHolder(p, type);
                }
                return mTableAdapter.onCreateCellViewHolder(p, type);
            }

            @Override
            public void onBindViewHolder(AbstractViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 0;
            }
        };
        return factory.createViewHolder(parent, viewType);
    }

    private void listen(final AbstractViewHolder holder, final int kind, final int column, final int row) {
        // The library also marks the clicked cell or header as selected and recolours it before
        // calling the listener. This stub only forwards clicks and long presses.
        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTableViewListener == null) {
                    return;
                }
                if (kind == CELL) {
                    mTableViewListener.onCellClicked(holder, column, row);
                } else if (kind == COLUMN_HEADER) {
                    mTableViewListener.onColumnHeaderClicked(holder, column);
                } else {
                    mTableViewListener.onRowHeaderClicked(holder, row);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mTableViewListener == null) {
                    return false;
                }
                if (kind == CELL) {
                    mTableViewListener.onCellLongPressed(holder, column, row);
                } else if (kind == COLUMN_HEADER) {
                    mTableViewListener.onColumnHeaderLongPressed(holder, column);
                } else {
                    mTableViewListener.onRowHeaderLongPressed(holder, row);
                }
                return true;
            }
        });
    }

    /** Reorders the rows (cells and row headers together) by a column's content, or by the row headers when column is -1. */
    @SuppressWarnings("unchecked")
    private void sortRows(final int column, SortState sortState) {
        if (mTableAdapter == null || sortState == SortState.UNSORTED) {
            return;
        }
        final List<List<Object>> cells = mTableAdapter.getCellItems();
        final List<Object> rowHeaders = mTableAdapter.getRowHeaderItems();
        List<Integer> order = new ArrayList<>();
        for (int r = 0; r < cells.size(); r++) {
            order.add(r);
        }
        Comparator<Integer> comparator = new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return compareContent(keyOf(a), keyOf(b));
            }

            private Object keyOf(int r) {
                if (column < 0) {
                    return r < rowHeaders.size() ? rowHeaders.get(r) : null;
                }
                List<Object> row = cells.get(r);
                return row != null && column < row.size() ? row.get(column) : null;
            }
        };
        Collections.sort(order, sortState == SortState.DESCENDING ? Collections.reverseOrder(comparator) : comparator);
        List<List<Object>> sortedCells = new ArrayList<>();
        List<Object> sortedHeaders = new ArrayList<>();
        for (int r : order) {
            sortedCells.add(cells.get(r));
            if (r < rowHeaders.size()) {
                sortedHeaders.add(rowHeaders.get(r));
            }
        }
        cells.clear();
        cells.addAll(sortedCells);
        if (sortedHeaders.size() == rowHeaders.size()) {
            rowHeaders.clear();
            rowHeaders.addAll(sortedHeaders);
        }
        refresh();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareContent(Object a, Object b) {
        Object x = a instanceof ISortableModel ? ((ISortableModel) a).getContent() : a;
        Object y = b instanceof ISortableModel ? ((ISortableModel) b).getContent() : b;
        if (x == null || y == null) {
            return x == null ? (y == null ? 0 : -1) : 1;
        }
        if (x instanceof Comparable && x.getClass() == y.getClass()) {
            return ((Comparable) x).compareTo(y);
        }
        return String.valueOf(x).compareTo(String.valueOf(y));
    }
}
