package com.velvavio.movil.table;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.velvavio.movil.R;
import com.velvavio.movil.cell.model.CellModel;
import com.velvavio.movil.cell.model.ContentCellModel;
import com.velvavio.movil.cell.model.SimpleCellModel;
import com.velvavio.movil.utilidad.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the small report tables: one row per item and one text cell per column, rows
 * alternating card_shadow_2 and white as in CollectorTableData. Subclasses give the column
 * titles and the text of each cell; a null text shows as empty.
 */
public abstract class RecordTableModel<T> {
    protected final Context context;
    protected final List<T> items;

    protected RecordTableModel(Context context, List<T> items) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<T>();
    }

    protected abstract String[] columnTitles();

    protected abstract String cellText(T item, int column, int row);

    protected String rowHeaderText(T item, int row) {
        return String.valueOf(row + 1);
    }

    /** Colours a cell; by default rows alternate card_shadow_2 and white with black text. */
    protected void colorCell(CellModel cell, T item, int column, int row) {
        cell.setBackgroundColor(ContextCompat.getColor(context, row % 2 == 0 ? R.color.card_shadow_2 : R.color.white));
        cell.setTextColor(ContextCompat.getColor(context, R.color.black));
    }

    protected String text(int resId) {
        return context.getString(resId);
    }

    /** Formats a number held as text (e.g. "1500.0") as money; other text is returned as is. */
    protected static String money(String value) {
        try {
            return Utilities.formatMoney(Double.parseDouble(value));
        } catch (Exception e) {
            return value;
        }
    }

    public List<SimpleCellModel> getColumnHeaders() {
        List<SimpleCellModel> list = new ArrayList<>();
        String[] titles = columnTitles();
        for (int j = 0; j < titles.length; j++) {
            list.add(new SimpleCellModel(String.valueOf(j), titles[j]));
        }
        return list;
    }

    public List<ContentCellModel> getRowHeaders() {
        List<ContentCellModel> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            list.add(new ContentCellModel(String.valueOf(i), rowHeaderText(items.get(i), i)));
        }
        return list;
    }

    public List<List<CellModel>> getCells() {
        List<List<CellModel>> list = new ArrayList<>();
        int columns = columnTitles().length;
        for (int i = 0; i < items.size(); i++) {
            List<CellModel> row = new ArrayList<>();
            for (int j = 0; j < columns; j++) {
                String text = cellText(items.get(i), j, i);
                CellModel cell = new CellModel(j + "-" + i, text != null ? text : "");
                colorCell(cell, items.get(i), j, i);
                row.add(cell);
            }
            list.add(row);
        }
        return list;
    }

    /** Same icons as the other table models: type true gives male/female, false sad/happy. */
    public Drawable getIcon(int value, boolean type) {
        if (type) {
            return ContextCompat.getDrawable(context, value == 1 ? R.drawable.ic_male : R.drawable.ic_female);
        }
        return ContextCompat.getDrawable(context, value == 1 ? R.drawable.ic_sad : R.drawable.ic_happy);
    }
}
