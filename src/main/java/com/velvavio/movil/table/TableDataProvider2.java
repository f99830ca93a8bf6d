/*
 * Builds the header and cell lists a table adapter needs from a list of ClientRecord, one row per
 * record and two columns. Column 0 cells carry the edit label string and column 1 the client's
 * name; row headers join the id label with the record's identifier, and column headers are a fixed
 * pair. Each getter rebuilds its list from items on every call, so later changes to items appear
 * on the next call. getIcon maps an int code and a flag onto four drawables loaded once in the
 * constructor.
 */
package com.velvavio.movil.table;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.velvavio.movil.R;
import com.velvavio.movil.cell.model.CellModel;
import com.velvavio.movil.cell.model.ContentCellModel;
import com.velvavio.movil.cell.model.SimpleCellModel;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TableDataProvider2 {
    /**
     * Static and shared by all instances; createCells loops over it, while createColumnHeaders
     * always adds exactly two headers, so the two must agree.
     */
    public static int columnCount = 2;
    /**
     * Static, so each constructor overwrites it for every instance with the size of the latest
     * list.
     */
    public static int rowCount = 12;
    private Context context;
    private final Drawable maleIcon;
    private final Drawable femaleIcon;
    private final Drawable happyIcon;
    private final Drawable sadIcon;
    private ArrayList<ClientRecord> items;

    public TableDataProvider2(Context context, ArrayList<ClientRecord> items) {
        this.context = context;
        this.items = items;

        // All four drawables are loaded once here, so getIcon only picks one and never touches
        // resources.
        this.maleIcon = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_male);
        this.femaleIcon = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_female);
        this.happyIcon = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_happy);
        this.sadIcon = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_sad);
        this.rowCount = items.size();
    }

    public List<SimpleCellModel> getColumnHeaders() {
        return createColumnHeaders();
    }

    public List<ContentCellModel> getRowHeaders() {
        return createRowHeaders();
    }

    public List<List<CellModel>> getCells() {
        // You need to create the cells according to column headers and row headers sizes
        return createCells();
    }

    private List<List<CellModel>> createCells() {
        List<List<CellModel>> cellList = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {

            List<CellModel> cellItemList = new ArrayList<>();

            for (int j = 0; j < columnCount; j++) {
                // This placeholder is replaced for columns 0 and 1, so with columnCount 2 every
                // cell shows either the edit label or the client name.
                String cellTitle = "cell " + j + " " + i;

                if (j==0){
                    cellTitle = context.getString(R.string.modificar);
                }

                if (j==1){
                    cellTitle = items.get(i).getName();
                }

                // Ids read column-row, so column 1 of row 3 gets "1-3".
                String cellId = j + "-" + i;
                CellModel cellModel = new CellModel(cellId, cellTitle);
                cellItemList.add(cellModel);
            }

            cellList.add(cellItemList);
        }

        return cellList;
    }

    private List<SimpleCellModel> createColumnHeaders() {
        List<SimpleCellModel> list = new ArrayList<>();

        for (int i = 0; i < columnCount; i++) {
            String title = "column " + i;
            int rand = new Random().nextInt();

            if (((rand % 4) == 0) || ((rand % 3) == 0)
                    || (rand == i)) {
                title = "large column " + i;
            }

        }
        // The two headers sit above the cell columns in order: id "11" with an empty title over
        // the edit column, id "1" with the client-name string over the name column.
        list.add(new SimpleCellModel("11", ""));
        list.add(new SimpleCellModel("1", context.getString(R.string.cliente_nombre)));

        return list;
    }

    private List<ContentCellModel> createRowHeaders() {
        List<ContentCellModel> list = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            // The row index becomes the header id, and the text is the id label joined directly to
            // the identifier with no separator.
            ContentCellModel ok = new ContentCellModel(String.valueOf(i), context.getString(R.string.id)+items.get(i).getIdentifier());
            list.add(ok);
        }
        return list;
    }

    public Drawable getIcon(int id,boolean type) {
        // With the flag true, code 1 gives the male icon and any other code the female icon; with
        // false, 1 gives the sad icon and anything else the happy icon.
        if (type){
            return id == 1 ? maleIcon : femaleIcon;
        }else{
            return id == 1 ? sadIcon : happyIcon;
        }
    }
}
