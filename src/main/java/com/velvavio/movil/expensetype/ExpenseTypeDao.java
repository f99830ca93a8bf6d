/*
 * Reads the tipogastos table into ExpenseType objects. The constructor looks up the shared
 * DatabaseHelper and opens a writable database right away, so findAll can run as soon as the
 * object exists. findAll reads every row with no filter or ordering, copies three columns into a
 * new ExpenseType per row, and returns the list, which is empty if the table has no rows.
 */
package com.velvavio.movil.expensetype;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvavio.movil.database.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExpenseTypeDao implements Serializable {

    /**
     * Base de datos SQlite
     */
    protected SQLiteDatabase database;

    /**
     * Clase para la creacion de la base de datos
     */
    private DatabaseHelper helper;

    private Context context;

    public ExpenseTypeDao(Context context) {
        this.context = context;
        helper = DatabaseHelper.getInstance(context);
        openDatabase();
    }

    /**
     * Inicializa la base de datos
     */
    public void openDatabase() {
        // helper is null only after deserialization, because the constructor always sets it;
        // reopening restores the connection through the stored context.
        if (helper == null) {
            helper = DatabaseHelper.getInstance(context);
        }
        database = helper.getWritableDatabase();
    }

    /**
     * Lista todos los tipos de gastos
     *
     * @return registros de tipos de gastos
     */
    public List<ExpenseType> findAll() {
        List<ExpenseType> expenseTypes = new ArrayList<ExpenseType>();

        String columns[] = {"tpoGstoId", "tpoGstoEmprsaId", "tpoGstoNmbre"};
        Cursor cursor = database.query("tipogastos", columns, null, null, null, null, null);

        try {
        // Each moveToNext advances one row and returns false after the last row, ending the loop.
        while (cursor.moveToNext()) {
            ExpenseType expenseType = new ExpenseType();
            // getInt returns a primitive int, so a NULL column never yields a null companyId or
            // id.
            expenseType.setCompanyId(cursor.getInt(cursor.getColumnIndex("tpoGstoEmprsaId")));
            expenseType.setId(cursor.getInt(cursor.getColumnIndex("tpoGstoId")));
            expenseType.setName(cursor.getString(cursor.getColumnIndex("tpoGstoNmbre")));
            expenseTypes.add(expenseType);
        }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close();
        }

        return expenseTypes;
    }
}
