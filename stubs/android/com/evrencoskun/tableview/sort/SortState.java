// Stand-in for evrencoskun TableView's com.evrencoskun.tableview.sort.SortState (sorting state of a column or of the row headers).
package com.evrencoskun.tableview.sort;

public enum SortState {
    ASCENDING,
    DESCENDING,
    UNSORTED
}
