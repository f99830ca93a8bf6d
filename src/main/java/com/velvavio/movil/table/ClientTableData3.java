/*
 * Turns a list of ClientRecord into the three lists a TableView needs: a grid of CellModel with
 * one row per record, eight fixed column headers, and one row header per record showing its
 * identifier. Each getter rebuilds its list from the stored list on every call, so every call
 * returns new lists and records added to that list appear on the next call. getIcon picks among
 * four drawables that are loaded once in the constructor.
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
import java.util.Random;

public class ClientTableData3 {
    /**
     * Static and public, so a change affects every instance; createCellData builds this many
     * columns per row, and only columns 0 to 7 are mapped to record fields, so any further column
     * would keep its placeholder text.
     */
    public static  int columnCount = 8;
    /**
     * Static, so every instance shares it, and the constructor overwrites it with its own list
     * size. The getters size their rows from each instance's own list, not from this field.
     */
    public static  int rowCount  = 12;

    private final Drawable maleIcon;
    private final Drawable femaleIcon;
    private final Drawable happyIcon;
    private final Drawable sadIcon;
    private Context context;
    /**
     * The caller's list itself is kept, not a copy, so later changes to it show up in the next
     * getter call.
     */
    private ArrayList <ClientRecord> items;

    public ClientTableData3(Context context, ArrayList<ClientRecord> modelList) {
        this.context = context;
        this.items= modelList;
        this.maleIcon = ContextCompat.getDrawable(context, R.drawable.ic_male);
        this.femaleIcon = ContextCompat.getDrawable(context, R.drawable.ic_female);
        this.happyIcon = ContextCompat.getDrawable(context, R.drawable.ic_happy);
        this.sadIcon = ContextCompat.getDrawable(context, R.drawable.ic_sad);


        this.rowCount=modelList.size();
    }

    private List<List<CellModel>> createCellData() {
        List<List<CellModel>> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            List<CellModel> cellList = new ArrayList<>();
            for (int j = 0; j < columnCount; j++) {
                // Placeholder text, replaced for every column from 0 to 7 by one record field
                // each.
                String text = "cell " + j + " " + i;
                if (j == 0) {
                    text = items.get(i).getName();
                }
                if (j == 1) {
                    text = items.get(i).getUrl();
                }
                if (j == 2) {
                    text = items.get(i).getFirstName();
                }
                if (j == 3) {
                    text = items.get(i).getHomePhone();
                }
                if (j == 4) {
                    text=items.get(i).getPhoto();
                }
                if (j == 5) {
                    text =items.get(i).getLastName();
                }
                if (j == 6) {
                    text = items.get(i).getToken();
                }
                if (j == 7) {
                    text = items.get(i).getNotes();
                }

                // Create dummy id.
                String id = j + "-" + i;
                // The id encodes column then row, so the cell at column 3 of row 5 gets id "3-5".
                CellModel cptm = new CellModel(id, text);

                try {
                    // Context.getColor exists from API level 23, so older devices keep the model's
                    // default colors.
                    if(Build.VERSION.SDK_INT>22){
                        // Even rows get the card_shadow_2 background and odd rows white, both with
                        // black text: row 0 is shaded, row 1 white, row 2 shaded again.
                        if ((i % 2) == 0) {
                            cptm.setBackgroundColor(context.getColor(R.color.card_shadow_2));
                            cptm.setTextColor(context.getColor(R.color.black));

                        } else {
                            cptm.setBackgroundColor(context.getColor(R.color.white));
                            cptm.setTextColor(context.getColor(R.color.black));

                        }


                    }
                }catch (Exception e){
                    // A failure while coloring only skips the colors; the cell is still added to
                    // the row.
                    e.printStackTrace();
                }

                cellList.add(cptm);
            }
            list.add(cellList);
        }
        return list;
    }

    private List<SimpleCellModel> createColumnHeaders() {
        List<SimpleCellModel> list = new ArrayList<>();
        for (int j = 0; j < columnCount; j++) {
            String title = "column " + j;
            int con = new Random().nextInt();

            if (con % 4 == 0 || con % 3 == 0 || con == j) {
                title = "large column " + j;
            }
        }

        // Headers pair with cell columns by position, so this order and count of eight must stay
        // aligned with the columns built in createCellData; the ids run from "1" to "8".
        list.add(new SimpleCellModel("1", context.getString(R.string.cliente)));

        list.add(new SimpleCellModel("2", context.getString(R.string.vencidas)));
        list.add(new SimpleCellModel("3", context.getString(R.string.valor_cuota_puntos)));
        list.add(new SimpleCellModel("4", context.getString(R.string.cartera_total)));
        list.add(new SimpleCellModel("5", context.getString(R.string.saldo_capital)));
        list.add(new SimpleCellModel("6",    context.getString(R.string.saldo_intereses)));
        list.add(new SimpleCellModel("7", context.getString(R.string.saldo_multa)));
        list.add(new SimpleCellModel("8", context.getString(R.string.nombre_ruta)));
        return list;
    }

    private List<ContentCellModel> createRowHeaders() {
        List<ContentCellModel> list = new ArrayList<>();
        for (int j = 0; j < items.size(); j++) {
            String id = String.valueOf(j);
            // The header text is the resource string followed directly by the identifier, with no
            // separator added. There is one header per record in items.
            ContentCellModel rhm = new ContentCellModel(id, context.getString(R.string.id)+items.get(j).getIdentifier());
            list.add(rhm);

        }
        return list;
    }

    public List<List<CellModel>> getCellData() {
        return createCellData();
    }

    public List<SimpleCellModel> getColumnHeaders() {
        return createColumnHeaders();
    }

    public Drawable getIcon(int iconIndex, boolean isMale) {
        if (isMale) {
            // An iconIndex of 1 picks the first icon of each pair and any other value the second:
            // getIcon(1, true) gives the male icon, getIcon(0, false) the happy one.
            return (iconIndex == 1) ? maleIcon : femaleIcon;
        } else {
            return (iconIndex == 1) ? sadIcon : happyIcon;
        }
    }

    public List<ContentCellModel> getRowHeaders() {
        return createRowHeaders();
    }
}
