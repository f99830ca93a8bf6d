// Stand-in for evrencoskun TableView's com.evrencoskun.tableview.sort.ISortableModel (a cell model the table can sort by its content).
package com.evrencoskun.tableview.sort;

public interface ISortableModel {
    String getId();

    Object getContent();
}
