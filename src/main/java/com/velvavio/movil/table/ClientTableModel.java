/*
 * Builds the data for a two-column client table from a list of ClientRecord: headers from string
 * resources, a "# n" row header per record, and cells holding each record's name and document with
 * alternating row colors. Every public getter rebuilds its list from the stored records on each
 * call. The constructor overwrites the static rowCount with its list's size, so the latest
 * instance built sets it. getIcon picks among four drawables loaded once in the constructor.
 */
package com.velvavio.movil.table;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.velvavio.movil.R;
import com.velvavio.movil.cell.model.CellModel;
import com.velvavio.movil.cell.model.ContentCellModel;
import com.velvavio.movil.cell.model.SimpleCellModel;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.ArrayList;
import java.util.List;

public class ClientTableModel {
    private Context context;
    private ArrayList<ClientRecord> items;
    public static int rowCount = 12;
    public static int columnCount = 2;
    private final Drawable maleIcon;
    private final Drawable femaleIcon;

    private final Drawable happyIcon;
    private final Drawable sadIcon;

    public ClientTableModel(Context context, ArrayList<ClientRecord> registros ) {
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
        list.add(new SimpleCellModel( "1", context.getString(R.string.cliente)));
        list.add(new SimpleCellModel( "2", context.getString(R.string.fecha)));
        return list;
    }

    private List<ContentCellModel> buildRowHeaders() {
        List<ContentCellModel> list = new ArrayList<>();
        // Labels start at 1: the first record gets id "1" and text "# 1".
        for (int i = 1; i <= items.size(); i++) {
            String text = "# " + i;
            list.add(new ContentCellModel( String.valueOf(i), text));
        }
        return list;
    }

    private List<List<CellModel>> buildCells() {
        List<List<CellModel>> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            List<CellModel> sublist = new ArrayList<>();
            // Column 0 takes getName and column 1 getDocument; any column past 1, if columnCount
            // grew, keeps the "cell j i" placeholder.
            for (int j = 0; j < columnCount; j++) {
                String text = "cell " + j+ " " + i;
                if(j == 0)
                    text = items.get(i).getName();

                if(j == 1)
                    text = items.get(i).getDocument();

                String id = j + "-" + i;
                CellModel cell = new CellModel( id, text);
                try {
                    // Context.getColor exists only from API 23, so on older devices the cell keeps
                    // whatever colors CellModel starts with.
                    if(Build.VERSION.SDK_INT > 22) {
                        // Even rows get the card_shadow_2 background and odd rows white, both with
                        // black text, so rows 0 and 2 match and row 1 differs.
                        if (i % 2 == 0) {
                            cell.setBackgroundColor(context.getColor(R.color.card_shadow_2));
                            cell.setTextColor(context.getColor(R.color.black));
                        } else {
                            cell.setBackgroundColor(context.getColor(R.color.white));
                            cell.setTextColor(context.getColor(R.color.black));
                        }
                    }
                }catch (Exception e){

                    // A failed color lookup is printed and the cell is still added with any color
                    // already set on it.
                    e.printStackTrace();
                }
                sublist.add(cell);
            }

            list.add(sublist);
        }

        return list;
    }

    /**
     * A value of 1 returns maleIcon or sadIcon depending on the flag; any other value returns
     * femaleIcon or happyIcon.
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
