/*
 * Reads and writes Valuator rows in the valorizador_v2 SQLite table through a writable handle from
 * DatabaseHelper. The constructor opens that handle, so deleteAllValuators, insertValuator and
 * listValuators work on a new instance right away. listValuators returns the rows as new Valuator
 * objects sorted by vlrzdorOrden.
 */
package com.velvavio.movil.valuator;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvavio.movil.database.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ValuatorDao implements Serializable {

    protected SQLiteDatabase database;
    private Context context;
    private DatabaseHelper dbHelper;

    public ValuatorDao(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        // Without this call database stays null and every other method would throw
        // NullPointerException.
        openValuatorDatabase();
    }

    /**
     * With no where clause every row is deleted; the return is the number removed.
     */
    public long deleteAllValuators() {
        return database.delete("valorizador_v2", null, null);
    }

    public void openValuatorDatabase() {
        if (dbHelper == null)
            dbHelper = DatabaseHelper.getInstance(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Each of the four getters maps to one column, and a null value is stored as SQL NULL. Returns
     * the new row id, or -1 on error.
     */
    public long insertValuator(Valuator valuator) {
        ContentValues values = new ContentValues();
        values.put("vlrzdorEmprsaEmprsaId", valuator.getCompanyId());
        values.put("vlrzdorId", valuator.getValuatorId());
        values.put("vlrzdorNmbre", valuator.getValuatorName());
        values.put("vlrzdorOrden", valuator.getValuatorOrder());
        return database.insert("valorizador_v2", null, values);
    }

    public List<Valuator> listValuators() {
        List<Valuator> valuators = new ArrayList<Valuator>();
        String[] selectValuators = new String[]{
                "vlrzdorEmprsaEmprsaId",
                "vlrzdorId",
                "vlrzdorNmbre",
                "vlrzdorOrden"
        };
        // Sorting happens in SQL, so orders 3, 1 and 2 come back as 1, 2 and 3; rows with equal
        // order come back in no guaranteed sequence.
        Cursor cursor = database.query("valorizador_v2", selectValuators, null, null,
                null, null, "vlrzdorOrden ASC");
        // The finally block closes the cursor even if a column lookup or read throws partway
        // through.
        try {
        while (cursor.moveToNext()) {
            Valuator valuator = new Valuator();
            valuator.setCompanyId(cursor.getInt(cursor.getColumnIndex("vlrzdorEmprsaEmprsaId")));
            valuator.setValuatorId(cursor.getInt(cursor.getColumnIndex("vlrzdorId")));
            valuator.setValuatorName(cursor.getString(cursor.getColumnIndex("vlrzdorNmbre")));
            valuator.setValuatorOrder(cursor.getInt(cursor.getColumnIndex("vlrzdorOrden")));
            valuators.add(valuator);
        }
        } finally {
            cursor.close();
        }
        // An empty table yields an empty list, never null.
        return valuators;
    }

}
