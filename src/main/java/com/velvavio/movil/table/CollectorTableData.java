/*
 * Builds the table data for a two-column list from client records: a cell grid with each record's
 * name and origin, a numbered row header per record, and two fixed column headers. The constructor
 * loads its four icons once. Each getter rebuilds its list from the current items when called, so
 * the returned lists are new each time. The context supplies colors, strings and icons and must be
 * usable during those calls.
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

public class CollectorTableData {
    public static int rowCount = 12;
    /**
     * buildCellRows reads this for cells per row; only columns 0 and 1 are given record fields,
     * matching the two headers from buildColumnHeaders.
     */
    public static int columnCount = 2;

    private ArrayList<ClientRecord> items;
    private Context context;

    private final Drawable maleIcon;
    private final Drawable femaleIcon;

    private final Drawable happyIcon;
    private final Drawable sadIcon;

    public CollectorTableData(Context context, ArrayList<ClientRecord> items) {
        this.context = context;
        this.items = items;
        maleIcon = ContextCompat.getDrawable(context, R.drawable.ic_male);
        femaleIcon = ContextCompat.getDrawable(context, R.drawable.ic_female);
        happyIcon = ContextCompat.getDrawable(context, R.drawable.ic_happy);
        sadIcon = ContextCompat.getDrawable(context, R.drawable.ic_sad);
        // Shared by every instance; the build methods read this instance's items.size() instead.
        rowCount = items.size();
    }

    /**
     * Column 0 holds the name and column 1 the origin; record 3, for example, gets cells with ids
     * "0-3" and "1-3".
     */
    private List<List<CellModel>> buildCellRows() {
        List<List<CellModel>> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            List<CellModel> row = new ArrayList<>();
            for (int j = 0; j < columnCount; j++) {
                String text = "cell " + j + " " + i;
                if (j == 0) {
                    text = items.get(i).getName();
                }
                if (j == 1) {
                    text = items.get(i).getOrigin();

                }
                // Create dummy id.
                String id = j + "-" + i;

                CellModel cell;
                cell = new CellModel(id, text);

                try {

                    // The version check guards Context.getColor(int), which exists only on API 23
                    // and later; below that cells keep default colors, and above it even rows get
                    // card_shadow_2 and odd rows white.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (i % 2 == 0) {
                            cell.setBackgroundColor(context.getColor(R.color.card_shadow_2));
                            cell.setTextColor(context.getColor(R.color.black));
                        } else {
                            cell.setBackgroundColor(context.getColor(R.color.white));
                            cell.setTextColor(context.getColor(R.color.black));
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                row.add(cell);
            }
            list.add(row);
        }

        return list;
    }

    /**
     * Headers are numbered from 1, so three records give "# 1", "# 2" and "# 3" with ids "1" to
     * "3", while cell ids count rows from 0.
     */
    private List<ContentCellModel> buildRowHeaders() {
        List<ContentCellModel> list = new ArrayList<>();
        for (int i = 1; i <= items.size(); i++) {
            String text = "# " + i;
            ContentCellModel header = new ContentCellModel(String.valueOf(i), text);
            list.add(header);
        }
        return list;
    }

    private List<SimpleCellModel> buildColumnHeaders() {
        List<SimpleCellModel> list = new ArrayList<>();
        SimpleCellModel cell;

        cell = new SimpleCellModel("1", context.getString(R.string.cobrador));
        list.add(cell);

        cell = new SimpleCellModel("2", context.getString(R.string.total));
        list.add(cell);

        return list;
    }

    public List<List<CellModel>> getCellRows() {
        return buildCellRows();
    }

    public List<SimpleCellModel> getColumnHeaders() {
        return buildColumnHeaders();
    }

    public List<ContentCellModel> getRowHeaders() {
        return buildRowHeaders();
    }

    /**
     * Type 1 gives the male or sad icon depending on isCharacter; every other type gives the
     * female or happy icon.
     */
    public Drawable getIcon(int type, boolean isCharacter) {
        if (isCharacter) {
            return type == 1 ? maleIcon : femaleIcon;
        } else {
            return type == 1 ? sadIcon : happyIcon;
        }
    }
}
