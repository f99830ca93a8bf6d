/*
 * Builds the models for a table of client records: one row header per record, a single column
 * header, and a row of cells per record whose first cell holds the record's place. Four drawables
 * are loaded once in the constructor, and getIcon maps an integer id and a header flag to one of
 * them. The public getters rebuild their lists from the held records on every call. The
 * constructor also overwrites the shared static row count with the record count.
 */
package com.velvavio.movil.table;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.velvavio.movil.R;
import com.velvavio.movil.cell.model.CellModel;
import com.velvavio.movil.cell.model.ContentCellModel;
import com.velvavio.movil.cell.model.SimpleCellModel;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.ArrayList;
import java.util.List;

public class TableDataProvider {

    /**
     * Static, so every instance shares it, and each constructor resets it; rows are read from this
     * instance's whole list, not up to this count.
     */
    public static int rowCount = 12;

    /**
     * Static and shared: buildCells makes this many cells per row, and only column 0 gets record
     * content.
     */
    public static int columnCount = 1;
    private final Drawable maleIcon;
    private final Drawable femaleIcon;
    private final Drawable happyIcon;
    private final Drawable sadIcon;
    private Context context;
    /**
     * Holds the caller's list by reference, so later changes to it appear in the next getter call.
     */
    private ArrayList<ClientRecord> items;

    public TableDataProvider(Context ctx, ArrayList<ClientRecord> data) {
        this.context = ctx;
        this.items = data;

        this.maleIcon = ContextCompat.getDrawable(this.context, R.drawable.ic_male);
        this.femaleIcon = ContextCompat.getDrawable(this.context, R.drawable.ic_female);
        this.happyIcon = ContextCompat.getDrawable(this.context, R.drawable.ic_happy);
        this.sadIcon = ContextCompat.getDrawable(this.context, R.drawable.ic_sad);

        // data must be non-null, or size() throws NullPointerException.
        rowCount = data.size();
    }

    /**
     * Only id 1 is singled out. With isHeader true it gives maleIcon for 1 and femaleIcon
     * otherwise; with isHeader false it gives sadIcon for 1 and happyIcon otherwise, so 0 and 2
     * both give happyIcon.
     */
    public Drawable getIcon(int id, boolean isHeader) {

        if (isHeader) {
            return (id == 1) ? this.maleIcon : this.femaleIcon;
        } else {
            return (id == 1) ? this.sadIcon : this.happyIcon;
        }
    }

    private List<SimpleCellModel> buildColumnHeaders() {
        List<SimpleCellModel> list = new ArrayList<>();

        list.add(new SimpleCellModel("1", this.context.getString(R.string.cantidad)));

        return list;
    }

    private List<ContentCellModel> buildRowHeaders() {
        List<ContentCellModel> list = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            // Ids are 0-based positions as text and values prefix the identifier, so the third
            // record with identifier 42 gets id "2" and value "ID42".
            list.add(new ContentCellModel(String.valueOf(i), "ID" + items.get(i).getIdentifier()));
        }

        return list;
    }

    private List<List<CellModel>> buildCells() {
        List<List<CellModel>> list = new ArrayList<>();

        for (int row = 0; row < items.size(); row++) {
            List<CellModel> cellList = new ArrayList<>();

            for (int column = 0; column < columnCount; column++) {
                // The placeholder is kept only for columns past 0; with columnCount at 1, only
                // column 0 exists.
                String text = "cell " + column + " " + row;

                if (column == 0) {
                    text = this.items.get(row).getPlace();
                }

                // Create dummy id
                String cellId = "" + column + "-" + row;

                CellModel cell = new CellModel(cellId, text);

                cellList.add(cell);
            }

            list.add(cellList);
        }

        return list;
    }

    /**
     * Each getter rebuilds its list on every call, so it reflects the current items.
     */
    public List<ContentCellModel> getRowHeaders() {
        return buildRowHeaders();
    }

    public List<SimpleCellModel> getColumnHeaders() {
        return buildColumnHeaders();
    }

    public List<List<CellModel>> getCells() {
        return buildCells();
    }
}
