/*
 * Reads and writes client note types in the TIPO_NOTA_CLIENTE table of the shared SQLite database.
 * The constructor opens a writable connection right away. Every other method uses that stored
 * connection.
 */
package com.velvavio.movil.datos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvavio.movil.database.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TipoNotaRepository implements Serializable {
    protected SQLiteDatabase database;
    private Context context;
    private DatabaseHelper dbHelper;

    public TipoNotaRepository(Context context) {
        this.context = context;
        this.dbHelper = DatabaseHelper.getInstance(context);
        abrirConexion();
    }

    /**
     * With no where clause, every row is deleted; the result is the number of rows removed.
     */
    public long deleteTodos() {
        return this.database.delete("TIPO_NOTA_CLIENTE", null, null);
    }

    /**
     * Rebuilds the helper from the stored context if it is null, then fetches a writable database.
     */
    public void abrirConexion() {
        if (this.dbHelper == null) {
            this.dbHelper = DatabaseHelper.getInstance(this.context);
        }
        this.database = this.dbHelper.getWritableDatabase();
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row. The entry's count is stored in
     * the id column.
     */
    public long insertTipo(LabelEntry tipo) {
        ContentValues values = new ContentValues();
        values.put("tpoNtaClnteId", tipo.getCount());
        values.put("tpoNtaClnteDscrpcion", tipo.getName());
        return this.database.insert("TIPO_NOTA_CLIENTE", null, values);
    }

    public List<LabelEntry> listarTipos() {
        List<LabelEntry> rutas = new ArrayList();
        // No orderBy is given, so rows come back in whatever order SQLite returns them.
        Cursor cursor = this.database.query("TIPO_NOTA_CLIENTE", new String[]{"tpoNtaClnteId", "tpoNtaClnteDscrpcion"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            LabelEntry tipo = new LabelEntry();
            tipo.setCount(cursor.getInt(cursor.getColumnIndex("tpoNtaClnteId")));
            tipo.setName(cursor.getString(cursor.getColumnIndex("tpoNtaClnteDscrpcion")));
            rutas.add(tipo);
        }
        cursor.close();
        return rutas;
    }
}
