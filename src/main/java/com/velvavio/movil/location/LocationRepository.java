/*
 * Gets the shared DatabaseHelper and opens a writable database on construction, but keeps no
 * reference to it, so the class offers no queries.
 */
package com.velvavio.movil.location;

import android.content.Context;

import com.velvavio.movil.database.DatabaseHelper;

import java.io.Serializable;

public class LocationRepository implements Serializable{

    private DatabaseHelper helper;

    private Context context;

    public LocationRepository(Context context) {
        this.context = context;
        helper = DatabaseHelper.getInstance(context);
        openDatabase();
    }

    public void openDatabase() {
        if (helper == null) {
            helper = DatabaseHelper.getInstance(context);
        }
        helper.getWritableDatabase();
    }
}
