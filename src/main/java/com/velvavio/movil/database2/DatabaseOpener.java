/*
 * Opens the app database through DatabaseHelper when constructed. The writable handle is not kept,
 * so the only effect of the object is that the database gets opened, and openDatabase can do that
 * again.
 */
package com.velvavio.movil.database2;

import android.content.Context;

import com.velvavio.movil.database.DatabaseHelper;

import java.io.Serializable;

public class DatabaseOpener implements Serializable {

    private Context context;
    private DatabaseHelper dbHelper;

    public DatabaseOpener(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        openDatabase();
    }

    public void openDatabase() {
        // Create a db helper if needed
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(context);
        }
        dbHelper.getWritableDatabase();
    }

}
