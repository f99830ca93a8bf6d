/*
 * Stores and reads CreditRequestType rows in the local TIPOSOLICITUDCREDITO table through a
 * writable handle that the constructor opens. A refresh is deleteAll followed by one
 * insertCreditRequestType per type. getAllCreditRequestTypes then rebuilds the objects from the id
 * and name columns.
 */
package com.velvavio.movil.creditrequesttype;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvavio.movil.database.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreditRequestTypeCache implements Serializable {

    private Context context;
    private DatabaseHelper dbHelper;

    protected SQLiteDatabase database;

    public CreditRequestTypeCache(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        openDatabase();
    }

    public long deleteAll() {
        // With a null where clause every row goes, and the number of deleted rows is returned.
        return database.delete("TIPOSOLICITUDCREDITO",  null, null);
    }

    /**
     * Fetches the helper again only if it is missing, then replaces the database field with a
     * fresh writable handle.
     */
    public void openDatabase() {
        // Create a db helper if needed
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(context);
        }
        database = dbHelper.getWritableDatabase();
    }

    public long insertCreditRequestType(CreditRequestType creditRequestType){
        ContentValues values = new ContentValues();
        values.put("tpoSlctudCrdtoId", creditRequestType.getRequestTypeId());
        values.put("tpoSlctudCrdtoNmbre", creditRequestType.getName());
        // Returns the new row id, or -1 when the insert fails.
        return database.insert("TIPOSOLICITUDCREDITO", null, values);
    }

    public List<CreditRequestType> getAllCreditRequestTypes(){
        List<CreditRequestType> creditRequestTypes = new ArrayList<>();
        String[] columnsToReturn = { "tpoSlctudCrdtoId", "tpoSlctudCrdtoNmbre" };
        Cursor rs = database.query("TIPOSOLICITUDCREDITO", columnsToReturn,  null, null, null, null, null);
        // The finally block closes the cursor even when reading a row throws, so no cursor is left
        // open.
        try {
        while(rs.moveToNext()){
            CreditRequestType creditRequestType = new CreditRequestType();
            creditRequestType.setName(rs.getString(rs.getColumnIndex("tpoSlctudCrdtoNmbre")));
            creditRequestType.setRequestTypeId(rs.getInt(rs.getColumnIndex("tpoSlctudCrdtoId")));
            creditRequestTypes.add(creditRequestType);
        }
        } finally {
            rs.close();
        }
        return creditRequestTypes;
    }

}
