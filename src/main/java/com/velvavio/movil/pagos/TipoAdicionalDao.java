/*
 * Stores and loads TipoAdicional rows in the tipoadicional SQLite table through the shared
 * DatabaseHelper instance. The constructor opens a writable database at once, so deleteAll, insert
 * and selectAll work right after construction, and openDatabase fetches the helper again if it is
 * null.
 */
package com.velvavio.movil.pagos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvavio.movil.database.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TipoAdicionalDao implements Serializable {
	
	protected SQLiteDatabase database;
	private DatabaseHelper helper;
    private Context context;
    
    public TipoAdicionalDao(Context context) {
    	this.context = context;
        this.helper = DatabaseHelper.getInstance(context);
        
        openDatabase();
        
    }
    
    /**
     * A null where clause removes every row and returns how many were deleted.
     */
    public long deleteAll() {
		return database.delete("tipoadicional", null, null);
	}

	public void openDatabase() {
		if (helper == null) {
			this.helper = DatabaseHelper.getInstance(context);
		}
		database = helper.getWritableDatabase();
	}
	
	/**
	 * Writes id and name to their columns and returns the new row id, or -1 if SQLite reports an
	 * error.
	 */
	public long insert(TipoAdicional tipoAdicional) {

		ContentValues values = new ContentValues();

		values.put("tpoAdcnalId", tipoAdicional.getId());
		values.put("tipoAdicionalNmbre", tipoAdicional.getName());

		return database.insert("tipoadicional", null, values);
	}

	public List<TipoAdicional> selectAll() {

		List<TipoAdicional> tipoAdicionalList = new ArrayList<TipoAdicional>();

		// SELECT
		String[] columns = new String[] {
				"tpoAdcnalId", 
				"tipoAdicionalNmbre"};

		// No filter or ordering is given, so all rows come back in SQLite's default order, and the
		// cursor is closed once every row is read.
		Cursor cursor = database.query("tipoadicional", columns,
				null, null, null, null, null);

		while (cursor.moveToNext()) {
			
			TipoAdicional tipoAdicional = new TipoAdicional();

			tipoAdicional.setId(cursor.getInt(cursor.getColumnIndex("tpoAdcnalId")));
			tipoAdicional.setName(cursor.getString(cursor.getColumnIndex("tipoAdicionalNmbre")));

			tipoAdicionalList.add(tipoAdicional);
		}

		cursor.close();

		return tipoAdicionalList;
	}

}
