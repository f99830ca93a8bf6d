/*
 * Turns a list of client records into the data a table view shows: a grid with one row per record
 * and four columns, one row header per record, four fixed column headers, and a choice among four
 * preloaded icons. The constructor keeps the context and the list and loads the icons once. After
 * that, each public getter rebuilds its list from the current items on every call, so changes to
 * the shared list show up the next time a getter is called. The context must stay usable while the
 * getters run, since header labels and colors come from its resources.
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

public class ClientTableData {

    /**
     * Static, so shared by all instances: each constructor overwrites it with its own
     * items.size(), while the build methods read the size of their own items list.
     */
    public static int rowCount = 12;
    /**
     * buildCellRows reads this for the number of cells per row; columns 0 to 3 take a record field
     * and any higher column would keep its placeholder text, while buildColumnHeaders always makes
     * four headers.
     */
    public static int columnCount = 4;

    private ArrayList<ClientRecord> items;
    private Context context;

    private final Drawable maleIcon;
    private final Drawable femaleIcon;

    private final Drawable happyIcon;
    private final Drawable sadIcon;

    public ClientTableData(Context context, ArrayList<ClientRecord> items) {
        this.context = context;
        this.items = items;
        maleIcon = ContextCompat.getDrawable(context, R.drawable.ic_male);
        femaleIcon = ContextCompat.getDrawable(context, R.drawable.ic_female);
        happyIcon = ContextCompat.getDrawable(context, R.drawable.ic_happy);
        sadIcon = ContextCompat.getDrawable(context, R.drawable.ic_sad);
        // The build methods make one row per record in this instance's items list.
        rowCount = items.size();
    }

    /**
     * Each cell gets one record field chosen by its column: name, quota, photo, then last name;
     * for example record 5 in column 2 gets the photo text and the id "2-5".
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
                    text = items.get(i).getQuota();
                }
                if (j == 2) {
                    text = items.get(i).getPhoto();
                }
                if (j == 3) {
                    text = items.get(i).getLastName();
                }
                // Create dummy id.
                String id = j + "-" + i;

                CellModel cell;
                cell = new CellModel(id, text);

                try {

                    // Context.getColor(int) exists only from API 23, the first level above
                    // LOLLIPOP_MR1, so on older devices cells keep the model's default colors.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        // Even rows (0, 2, 4...) get the card_shadow_2 background and odd rows
                        // white, giving striped rows; text is black either way.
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
     * Header ids are the zero-based row index as text while the shown text is "ID" followed by the
     * record's identifier, so record 0 with identifier 42 gives id "0" and text "ID42".
     */
    private List<ContentCellModel> buildRowHeaders() {
        List<ContentCellModel> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            String text = "ID" + items.get(i).getIdentifier();
            ContentCellModel header = new ContentCellModel(String.valueOf(i), text);
            list.add(header);
        }
        return list;
    }

    /**
     * Ids run from "1" to "4" and the labels come from string resources, one header per column
     * that buildCellRows fills.
     */
    private List<SimpleCellModel> buildColumnHeaders() {
        List<SimpleCellModel> list = new ArrayList<>();
        SimpleCellModel cell;

        cell = new SimpleCellModel("1", context.getString(R.string.cliente));
        list.add(cell);

        cell = new SimpleCellModel("2", context.getString(R.string.total_abanos));
        list.add(cell);

        cell = new SimpleCellModel("3", context.getString(R.string.capital));
        list.add(cell);

        cell = new SimpleCellModel("4", context.getString(R.string.interes));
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
     * Type 1 picks the male icon when isCharacter is true and the sad icon otherwise; any other
     * type, including 0 or negatives, picks the female or happy icon.
     */
    public Drawable getIcon(int type, boolean isCharacter) {
        if (isCharacter) {
            return type == 1 ? maleIcon : femaleIcon;
        } else {
            return type == 1 ? sadIcon : happyIcon;
        }
    }
}
