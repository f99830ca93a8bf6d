/*
 * Reads and writes FormaPago rows in the formapago SQLite table through the shared DatabaseHelper
 * instance. The constructor opens a writable database straight away, so insert, deleteAll and
 * selectAll can be called at once. openDatabase can be called again to fetch the helper if it is
 * null and get the database handle again.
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

public class FormaPagoDao implements Serializable {
	
	protected SQLiteDatabase database;
	private DatabaseHelper helper;
    private Context context;
    
    public FormaPagoDao(Context context) {
    	this.context = context;
        this.helper = DatabaseHelper.getInstance(context);
        
        openDatabase();
        
    }
    
    /**
     * A null where clause deletes every row; the return value is the number of rows removed.
     */
    public long deleteAll() {
		return database.delete("formapago", null, null);
	}

	public void openDatabase() {
		if (helper == null) {
			this.helper = DatabaseHelper.getInstance(context);
		}
		database = helper.getWritableDatabase();
	}
	
	/**
	 * Each FormaPago field goes into its own column; the result is the new row id, or -1 if SQLite
	 * reports an error.
	 */
	public long insert(FormaPago formaPago) {

		ContentValues values = new ContentValues();

		values.put("orgenTrnsccionCss", formaPago.getCssCode());
		values.put("orgenTrnsccionCssLtras", formaPago.getCssLabel());
		values.put("orgenTrnsccionId", formaPago.getPaymentId());
		values.put("orgenTrnsccionNmbre", formaPago.getName());
		values.put("orgenTrnsccionOrden", formaPago.getOrder());

		return database.insert("formapago", null, values);
	}

	public List<FormaPago> selectAll() {

		List<FormaPago> formaPagoList = new ArrayList<FormaPago>();

		// SELECT
		String[] columns = new String[] {
				"orgenTrnsccionCss", 
				"orgenTrnsccionCssLtras",
				"orgenTrnsccionId", 
				"orgenTrnsccionNmbre",
				"orgenTrnsccionOrden" };

		// No selection or ordering is given, so every row comes back in SQLite's default order;
		// orgenTrnsccionOrden is loaded into order but is not used for sorting.
		Cursor cursor = database.query("formapago", columns,
				null, null, null, null, null);

		while (cursor.moveToNext()) {
			
			FormaPago formaPago = new FormaPago();

			formaPago.setPaymentId(cursor.getInt(cursor.getColumnIndex("orgenTrnsccionId")));
			formaPago.setCssCode(cursor.getString(cursor.getColumnIndex("orgenTrnsccionCss")));
			formaPago.setCssLabel(cursor.getString(cursor.getColumnIndex("orgenTrnsccionCssLtras")));
			formaPago.setName(cursor.getString(cursor.getColumnIndex("orgenTrnsccionNmbre")));
			formaPago.setCssCode(cursor.getString(cursor.getColumnIndex("orgenTrnsccionCss")));
			formaPago.setOrder(cursor.getInt(cursor.getColumnIndex("orgenTrnsccionOrden")));

			formaPagoList.add(formaPago);
		}

		// The cursor is closed after the loop, so the returned list holds plain objects with no
		// tie to the database.
		cursor.close();
		return formaPagoList;
	}

}
