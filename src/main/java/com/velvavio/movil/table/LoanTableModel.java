/*
 * Builds a six-column loan table from ClientRecord rows: fixed headers for row number, saldo,
 * capital, interes, abonos and fecha_vencimiento, a "#n" row header per record, and one row of
 * colored cells per record. Each getter rebuilds its list from the stored records on each call. A
 * row's colors depend only on that record's first name read as a number and on its state, so every
 * cell in a row shares one color scheme. The constructor also loads four drawables for getIcon and
 * overwrites the static rowCount with the list size.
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
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LoanTableModel {
    private Context context;
    private ArrayList<ClientRecord> items;
    public static int rowCount = 12;
    public static int columnCount = 6;
    private final Drawable maleIcon;
    private final Drawable femaleIcon;
    private final Drawable happyIcon;
    private final Drawable sadIcon;
    public LoanTableModel(Context context, ArrayList<ClientRecord> registros ) {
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
        // Header ids run "0" to "5", one per column index used in buildCells.
        list.add(new SimpleCellModel( "0","#"));
        list.add(new SimpleCellModel( "1",context.getString(R.string.saldo)));
        list.add(new SimpleCellModel( "2",context.getString(R.string.capital)));
        list.add(new SimpleCellModel( "3",context.getString(R.string.interes)));
        list.add(new SimpleCellModel( "4",context.getString(R.string.abonos)));
        list.add(new SimpleCellModel( "5",context.getString(R.string.fecha_vencimiento)));
        return list;
    }

    private List<ContentCellModel> buildRowHeaders() {
        List<ContentCellModel> list = new ArrayList<>();
        for (int i = 1; i <= items.size(); i++) {
            String text = "#" + i;
            list.add(new ContentCellModel( String.valueOf(i), text));
        }
        return list;
    }

    private List<List<CellModel>> buildCells() {
        List<List<CellModel>> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            List<CellModel> sublist = new ArrayList<>();
            for (int j = 0; j < columnCount; j++) {
                String text = "cell " + j+ " " + i;
                if(j==0)
                    text = String.valueOf(i+1);

                if(j==1)
                    text = Utilities.formatMoney(Double.parseDouble(items.get(i).getFirstName()));

                if(j==2){
                    text = items.get(i).getPhoto();
                }

                if(j==3)
                    text = items.get(i).getLastName();

                if(j==4)
                    text = items.get(i).getOrigin();

                // Columns 2 to 5 show photo, last name, origin and document, lining up by position
                // with the headers capital, interes, abonos and fecha_vencimiento.
                if(j==5)
                    text = items.get(i).getDocument();

                String id = j + "-" + i;
                CellModel cell = new CellModel( id, text);
                try {
                    // Context.getColor needs API 23, so on older devices no colors are set here.
                    if(Build.VERSION.SDK_INT > 22) {
                        // Yellow with black text is the default, set before the checks so it
                        // remains if a later check throws.
                        cell.setTextColor(context.getColor(R.color.black));
                        cell.setBackgroundColor(context.getColor(R.color.yellow));
                        // A first name parsing under 0.09, such as "0.05", gives the gradientFirst
                        // background with white text and skips the state check.
                        if((Double.parseDouble(items.get(i).getFirstName())) < 0.09){
                            cell.setBackgroundColor(context.getColor(R.color.gradientFirst));
                            cell.setTextColor(context.getColor(R.color.white));
                        }else{
                            // Otherwise a non-blank state above zero, such as "2", gives rojoGmail
                            // with white text; a blank state keeps yellow, and a non-numeric one
                            // throws NumberFormatException, caught below, also leaving yellow.
                            if(!items.get(i).getState().trim().isEmpty() && Integer.parseInt(items.get(i).getState().trim()) > 0){
                                cell.setBackgroundColor(context.getColor(R.color.rojoGmail));
                                cell.setTextColor(context.getColor(R.color.white));
                            }
                        }

                    }
                }catch (Exception e){

                    e.printStackTrace();
                }
                sublist.add(cell);
            }

            list.add(sublist);
        }

        return list;
    }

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
