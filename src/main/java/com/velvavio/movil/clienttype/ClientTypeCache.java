/*
 * Stores and reads ClientType rows in the local TIPO_CLIENTE table through a writable handle that
 * the constructor opens. Callers clear the table with deleteAll, refill it with insertClientType
 * and read it back with getAllClientTypes. All three share the database field, so it must be open
 * first.
 */
package com.velvavio.movil.clienttype;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvavio.movil.database.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClientTypeCache implements Serializable {

    private Context context;
    private DatabaseHelper dbHelper;

    protected SQLiteDatabase database;

    /**
     * Opens the database at once, so the other methods can use the database field without a
     * separate call.
     */
    public ClientTypeCache(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        openDatabase();
    }

    public long deleteAll() {
        // A null where clause removes every row, and the result is the number of rows deleted: for
        // example, 5 for a table holding five types.
        return database.delete("TIPO_CLIENTE",  null, null);
    }

    public void openDatabase() {
        // Create a db helper if needed
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(context);
        }
        database = dbHelper.getWritableDatabase();
    }

    public long insertClientType(ClientType clientType){
        ContentValues values = new ContentValues();
        values.put("emprsaNmbre", clientType.getCompanyName());
        values.put("tipoClnteEmprsaEmprsaId", clientType.getCompanyId());
        values.put("tipoClnteEmprsaTpoClnteId", clientType.getClientTypeId());
        values.put("tpoNmbre", clientType.getTypeName());
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        return database.insert("TIPO_CLIENTE", null, values);
    }

    public List<ClientType> getAllClientTypes(){
        List<ClientType> clientTypes = new ArrayList<>();
        String[] columnsToReturn = { "emprsaNmbre",
                "tipoClnteEmprsaEmprsaId",
                "tipoClnteEmprsaTpoClnteId",
                "tpoNmbre" };
        // There is no selection and no ORDER BY, so every row comes back in an order SQL does not
        // fix; an empty table yields an empty list.
        Cursor rs = database.query("TIPO_CLIENTE", columnsToReturn,  null, null, null, null, null);
        while(rs.moveToNext()){
            ClientType clientType = new ClientType();
            clientType.setCompanyName(rs.getString(rs.getColumnIndex("emprsaNmbre")));
            clientType.setTypeName(rs.getString(rs.getColumnIndex("tpoNmbre")));
            clientType.setCompanyId(rs.getInt(rs.getColumnIndex("tipoClnteEmprsaEmprsaId")));
            clientType.setClientTypeId(rs.getInt(rs.getColumnIndex("tipoClnteEmprsaTpoClnteId")));
            clientTypes.add(clientType);
        }
        rs.close();
        return clientTypes;
    }

}
