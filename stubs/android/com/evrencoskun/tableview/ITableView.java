// Stand-in for evrencoskun TableView's com.evrencoskun.tableview.ITableView (what holders, adapters and menus may ask of the table).
package com.evrencoskun.tableview;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.sort.SortState;

public interface ITableView {
    AbstractTableAdapter getAdapter();

    void sortColumn(int columnPosition, SortState sortState);

    SortState getSortingStatus(int column);

    void sortRowHeader(SortState sortState);

    SortState getRowHeaderSortingStatus();

    void hideRow(int row);

    void showRow(int row);

    void hideColumn(int column);

    void showColumn(int column);

    boolean isColumnVisible(int column);

    void scrollToRowPosition(int row);

    void scrollToColumnPosition(int column);
}
