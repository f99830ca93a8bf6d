/*
 * Turns a list of Detalle entries into the lists a TableView needs: a grid of seven CellModel
 * columns per entry, seven fixed column headers and one blank row header per entry. Money values
 * pass through Utilities.formatMoney, and on API level 23 and up the cells are colored by column
 * and, for two columns, by whether their formatted amount is "0". Each getter rebuilds its list
 * from the stored entries on every call, and getIcon picks among four drawables loaded once in the
 * constructor.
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
import com.velvavio.movil.reportes.Detalle;
import com.velvavio.movil.utilidad.Utilities;

import java.util.ArrayList;
import java.util.List;

public class SummaryTableData2 {
    /**
     * Static and public, so a change affects every instance; columns 0 to 6 are mapped to entry
     * fields and must line up with the seven headers from createColumnHeaders.
     */
    public static  int columnCount = 7;
    /**
     * Static, so every instance shares it, and the constructor overwrites it with its own list
     * size. The getters use the size of this instance's own list, not this field.
     */
    public static  int rowCount  = 12;

    private final Drawable maleIcon;
    private final Drawable femaleIcon;
    private final Drawable happyIcon;
    private final Drawable sadIcon;
    private Context context;
    private List<Detalle> entries;

    public SummaryTableData2(Context context, List<Detalle> modelList) {
        this.context = context;
        this.entries= modelList;
        this.maleIcon = ContextCompat.getDrawable(context, R.drawable.ic_male);
        this.femaleIcon = ContextCompat.getDrawable(context, R.drawable.ic_female);
        this.happyIcon = ContextCompat.getDrawable(context, R.drawable.ic_happy);
        this.sadIcon = ContextCompat.getDrawable(context, R.drawable.ic_sad);


        this.rowCount=modelList.size();
    }

    private List<List<CellModel>> createCellData() {
        List<List<CellModel>> list = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            List<CellModel> cellList = new ArrayList<>();
            for (int j = 0; j < columnCount; j++) {
                String text = "cell " + j + " " + i;
                if (j == 0) {
                    text = entries.get(i).getLabel();
                }
                if (j == 1) {
                    text = Utilities.formatMoney(entries.get(i).getSubtotal());

                }
                if (j == 2) {
                    text = Utilities.formatMoney(entries.get(i).getQuantity());
                }
                if (j == 3) {
                    // Column 3 is a spacer cell holding a single space, matching the empty header
                    // at the same position.
                    text = " ";
                }
                if (j == 4) {
                    text=entries.get(i).getUnit();
                }
                if (j == 5) {
                    text =Utilities.formatMoney(entries.get(i).getTax());
                }
                if (j == 6) {
                    text = Utilities.formatMoney(entries.get(i).getPrice());
                }


                // Create dummy id.
                String id = j + "-" + i;
                // Ids encode column then row, so column 2 of row 4 gets "2-4".
                CellModel cptm = new CellModel(id, text);

                try {
                    // Context.getColor exists from API level 23, so on older devices no cell color
                    // is set here.
                    if(Build.VERSION.SDK_INT>22){
                        if (j == 5) {
                            // Tax is formatted again and compared as text: only when formatMoney
                            // gives exactly "0" are both colors set to null, otherwise the cell
                            // gets a white background with rojoGmail text.
                            if(!Utilities.formatMoney(entries.get(i).getTax()).equals("0")){
                                cptm.setBackgroundColor(context.getColor(R.color.white));
                                cptm.setTextColor(context.getColor(R.color.rojoGmail));

                            }else{
                                cptm.setBackgroundColor(null);
                                cptm.setTextColor(null);
                            }


                        }
                        // Each column meets exactly one of these branches: 0 and 4 are always
                        // white with rojoGmail text, 2, 3 and 6 always get null colors, and 1 and
                        // 5 depend on their amount.
                        if (j == 3||j==2||j==6) {
                            cptm.setBackgroundColor(null);
                            cptm.setTextColor(null);
                        }
                        if (j == 4||j==0) {
                            cptm.setBackgroundColor(context.getColor(R.color.white));
                            cptm.setTextColor(context.getColor(R.color.rojoGmail));
                        }
                        if (j == 1) {
                            // Same rule as column 5, applied to the subtotal: a subtotal formatted
                            // as "0" gets null colors.
                            if(!Utilities.formatMoney(entries.get(i).getSubtotal()).equals("0")){
                                cptm.setBackgroundColor(context.getColor(R.color.white));
                                cptm.setTextColor(context.getColor(R.color.rojoGmail));

                            }else{
                                cptm.setBackgroundColor(null);
                                cptm.setTextColor(null);
                            }


                        }
                    }
                }catch (Exception e){
                    // A failure while coloring leaves that cell's colors as they stood, and the
                    // cell is still added.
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

        // Headers pair with cell columns by position; ids are not unique, as "4" is used for both
        // the third and the last header.
        list.add(new SimpleCellModel("2", context.getString(R.string.fecha)));
        list.add(new SimpleCellModel("3", context.getString(R.string.recojido)));
        list.add(new SimpleCellModel("4", context.getString(R.string.saldo)));
        list.add(new SimpleCellModel("21", ""));
        list.add(new SimpleCellModel("22", context.getString(R.string.fecha)));
        list.add(new SimpleCellModel("32", context.getString(R.string.recojido)));
        list.add(new SimpleCellModel("4", context.getString(R.string.saldo)));
        return list;
    }

    /**
     * Row headers have empty text; their ids run from "0" to entries.size() - 1.
     */
    private List<ContentCellModel> createRowHeaders() {
        List<ContentCellModel> list = new ArrayList<>();
        for (int j = 0; j < entries.size(); j++) {
            String id = String.valueOf(j);
            ContentCellModel rhm = new ContentCellModel(id, "");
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
        // iconIndex 1 picks the first icon of each pair and any other value the second: getIcon(1,
        // true) gives the male icon, getIcon(2, false) the happy one.
        if (isMale) {
            return (iconIndex == 1) ? maleIcon : femaleIcon;
        } else {
            return (iconIndex == 1) ? sadIcon : happyIcon;
        }
    }

    public List<ContentCellModel> getRowHeaders() {
        return createRowHeaders();
    }
}
