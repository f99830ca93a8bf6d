/*
 * Builds the headers and the cell grid of a daily summary table from a list of Resumen records.
 * Each getter rebuilds its part from the held list on every call, so the models follow what the
 * list holds at that moment. Each row shows the record's currency text followed by four amounts
 * formatted with Utilities.formatMoney, and rows alternate background colours. getIcon returns one
 * of four drawables loaded once in the constructor. The static rowCount is shared by all
 * instances, and each constructor resets it.
 */
package com.velvavio.movil.table;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.velvavio.movil.R;
import com.velvavio.movil.reportes.Resumen;
import com.velvavio.movil.cell.model.CellModel;
import com.velvavio.movil.cell.model.ContentCellModel;
import com.velvavio.movil.cell.model.SimpleCellModel;
import com.velvavio.movil.utilidad.Utilities;

import java.util.ArrayList;
import java.util.List;

public class DailyRecordTableData {
    public static int rowCount = 12;
    /**
     * Five columns per row, matching the five headers made in buildColumnHeaders.
     */
    public static int columnCount = 5;
    private Context context;

    private final Drawable maleIcon;
    private final Drawable femaleIcon;
    private final Drawable happyIcon;
    private final Drawable sadIcon;
    private List<Resumen> records;

    public DailyRecordTableData(Context context,  List<Resumen> baseArrayList) {
        this.context = context;
        // The list is kept by reference and rows are read by index up to its own size at the
        // moment the getters run.
        this.records = baseArrayList;
        // The four drawables are looked up once, and getIcon returns these same objects to every
        // caller.
        maleIcon = ContextCompat.getDrawable(context, R.drawable.ic_male);
        femaleIcon = ContextCompat.getDrawable(context, R.drawable.ic_female);
        happyIcon = ContextCompat.getDrawable(context, R.drawable.ic_happy);
        sadIcon = ContextCompat.getDrawable(context, R.drawable.ic_sad);
        rowCount = baseArrayList.size();
    }

    private List<List<CellModel>> buildCells() {
        List<List<CellModel>> cells = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            List<CellModel> cellList = new ArrayList<>();
            for (int j = 0; j < columnCount; j++) {
                // Placeholder text "cell j i", which is overwritten for every column index below
                // columnCount.
                String text = "cell " + j + " " + i;

                if (j == 0) {
                    text = records.get(i).getCurrency();
                }
                if (j == 1) {
                    // Amount columns go through Utilities.formatMoney, while column 0 shows the
                    // currency string exactly as the record holds it.
                    text = Utilities.formatMoney(records.get(i).getTotalDiscount());
                }
                if (j == 2) {
                    text = Utilities.formatMoney(records.get(i).getBalance());
                }
                if (j == 3) {
                    text = Utilities.formatMoney(records.get(i).getCommission());
                }
                if (j == 4) {
                    text = Utilities.formatMoney(records.get(i).getTotalSales());
                }
                if (j == 5) {
                    text = Utilities.formatMoney(records.get(i).getTotalCash());
                }
                if (j == 6) {
                    text = Utilities.formatMoney(records.get(i).getTotalCard());
                }
                // The id joins column and row, so column 3 of row 7 becomes "3-7".
                String id = j + "-" + i;
                CellModel firstCell = new CellModel(id, text);
                try {
                    // Context.getColor(int) needs API 23, which SDK_INT > LOLLIPOP_MR1 (22)
                    // ensures. Below that, cells keep their default colours. Even rows get
                    // card_shadow_2 and odd rows white, both with black text.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (i % 2 == 0) {
                            firstCell.setBackgroundColor(context.getColor(R.color.card_shadow_2));
                            firstCell.setTextColor(context.getColor(R.color.black));
                        } else {
                            firstCell.setBackgroundColor(context.getColor(R.color.white));
                            firstCell.setTextColor(context.getColor(R.color.black));
                        }
                    }
                } catch (Exception ex) {
                    // If a colour lookup throws, the error is printed and the cell is still added,
                    // so every row keeps five cells.
                    ex.printStackTrace();
                }
                cellList.add(firstCell);
            }
            cells.add(cellList);
        }
        return cells;
    }

    private List<SimpleCellModel> buildColumnHeaders() {

        List<SimpleCellModel> columnHeaderList = new ArrayList<>();

        // Header ids run from "1" to "5" in the same order as the columns of buildCells.
        columnHeaderList.add(new SimpleCellModel("1", context.getString(R.string.fecha)));
        columnHeaderList.add(new SimpleCellModel("2", context.getString(R.string.prestado)));
        columnHeaderList.add(new SimpleCellModel("3", context.getString(R.string.gastos)));
        columnHeaderList.add(new SimpleCellModel("4", context.getString(R.string.recojido)));
        columnHeaderList.add(new SimpleCellModel("5", context.getString(R.string.adicional)));

        return columnHeaderList;
    }

    private List<ContentCellModel> buildRowHeaders() {
        List<ContentCellModel> rowHeaderList = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            // The row index becomes the id and the text is empty, so row headers carry position
            // only.
            ContentCellModel cellModel = new ContentCellModel(String.valueOf(i), "");
            rowHeaderList.add(cellModel);
        }
        return rowHeaderList;
    }

    public List<SimpleCellModel> getColumnHeaders() {
        return buildColumnHeaders();
    }

    public List<ContentCellModel> getRowHeaders() {
        return buildRowHeaders();
    }

    /**
     * Builds a fresh grid on every call, so 4 records give 4 rows of 5 models, 20 in all.
     */
    public List<List<CellModel>> getCells() {
        return buildCells();
    }

    /**
     * With male true, 1 returns the male icon and any other number the female one. With male
     * false, 1 returns the sad icon and any other number the happy one.
     */
    public Drawable getIcon(int user, boolean male) {
        if (male) return user == 1 ? maleIcon : femaleIcon;
        return user == 1 ? sadIcon : happyIcon;
    }
}
