/*
 * Turns a list of ClientRecord rows into the three lists a table view needs: five fixed column
 * headers from string resources, one row header per record, and a grid of text cells. The
 * constructor keeps the list by reference, loads four drawables for getIcon and resets the static
 * rowCount. getCells, getColumnHeaders and getRowHeaders build fresh lists from the stored list on
 * every call, so changes to that list show up on the next call.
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
import java.util.Random;

public class BalanceTableModel {
    private Context context;
    private ArrayList<ClientRecord> items;
    /**
     * Static, and each constructor resets it to its own list size, so it follows the last instance
     * built. Row headers and cells are built from this instance's own list size instead.
     */
    public static int rowCount = 12;
    /**
     * columnCount drives the cell loop in buildCells, but the header list always has five fixed
     * entries, so headers and cells line up only while this stays 5.
     */
    public static int columnCount = 5;
    private final Drawable maleIcon;
    private final Drawable femaleIcon;
    private final Drawable happyIcon;
    private final Drawable sadIcon;
    public BalanceTableModel(Context context, ArrayList<ClientRecord> registros ) {
        super();
        this.context = context;
        this.items = registros;

        // Get icons from drawables
        //noinspection ConstantConditions
        maleIcon = ContextCompat.getDrawable(context, R.drawable.ic_male);
        femaleIcon = ContextCompat.getDrawable(context, R.drawable.ic_female);
        //noinspection ConstantConditions
        happyIcon = ContextCompat.getDrawable(context, R.drawable.ic_happy);
        sadIcon = ContextCompat.getDrawable(context, R.drawable.ic_sad);
        rowCount = registros.size();
    }

    private List<SimpleCellModel> buildColumnHeaders() {
        List<SimpleCellModel> list = new ArrayList<>();
        for (int i = 0; i < columnCount; i++) {
            String text = "column " + i;
            int nextInt = new Random().nextInt();
            if (nextInt % 4 == 0 || nextInt % 3 == 0 || nextInt == i) {
                text = "large column " + i;
            }
        }
        // Header ids are fixed strings, and the last one is "8" rather than "5", so code matching
        // headers by id must use "8" for the atraso column.
        list.add(new SimpleCellModel( "1", context.getString(R.string.saldo_total)));
        list.add(new SimpleCellModel( "2", context.getString(R.string.saldo_capital)));
        list.add(new SimpleCellModel( "3", context.getString(R.string.saldo_intereses)));
        list.add(new SimpleCellModel( "4", context.getString(R.string.abonos)));
        list.add(new SimpleCellModel( "8", context.getString(R.string.atraso)));
        return list;
    }

    private List<ContentCellModel> buildRowHeaders() {
        List<ContentCellModel> list = new ArrayList<>();
        // Row header ids count from 1, so with three records record 0 gets id "1", record 2 gets
        // id "3", and each takes its place as text.
        for (int i = 1; i <= items.size(); i++) {
            // The "0" fallback is not reached: with this instance's own empty list, the loop never
            // runs.
            String text = items.isEmpty() ? "0" : items.get(i-1).getPlace();
            list.add(new ContentCellModel( String.valueOf(i), text));
        }
        return list;
    }

    private List<List<CellModel>> buildCells() {
        List<List<CellModel>> list = new ArrayList<>();
        // Each record i yields columnCount cells with ids "column-row", so column 2 of the fourth
        // record gets id "2-3".
        for (int i = 0; i < items.size(); i++) {
            List<CellModel> sublist = new ArrayList<>();
            for (int j = 0; j < columnCount; j++) {
                // The placeholder survives only for a column index with no mapping below, e.g.
                // "cell 5 0" if columnCount were raised to 6.
                String text = "cell " + j+ " " + i;
                // Columns 0 to 4 map to home phone, photo, last name, origin and token in that
                // order; reordering these checks moves the data while the headers stay put.
                if(j==0)
                    text = items.get(i).getHomePhone();

                if(j==1)
                    text = items.get(i).getPhoto();

                if(j==2)
                    text = items.get(i).getLastName();

                if(j==3)
                    text = items.get(i).getOrigin();

                if(j==4)
                    text = items.get(i).getToken();

                String id = j + "-" + i;
                CellModel cell = new CellModel( id, text);
                sublist.add(cell);
            }

            list.add(sublist);
        }

        return list;
    }

    /**
     * With the male flag, 1 gives maleIcon and any other value femaleIcon; without it, 1 gives
     * sadIcon and any other value happyIcon, so getIcon(0, false) returns happyIcon.
     */
    public Drawable getIcon(int cellValue, boolean isMale) {
        if (isMale) {
            if (cellValue == 1) {
                return maleIcon;
            }
            return femaleIcon;
        } else {
            if (cellValue == 1) {
                return sadIcon;
            }
            return happyIcon;
        }
    }
    public List<List<CellModel>> getCells(){
        return buildCells();
    }
    public List<SimpleCellModel> getColumnHeaders() {
        return buildColumnHeaders();
    }
    public List<ContentCellModel> getRowHeaders() {
        return buildRowHeaders();
    }
}
