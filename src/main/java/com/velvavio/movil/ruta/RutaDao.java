/*
 * Copies Ruta objects to and from the local SQLite table RUTA, one row per route, using partly
 * abbreviated column names such as emprsaNmbre, rtaId and vencidas. The constructor gets the
 * shared DatabaseHelper and opens a writable database at once, so deleteAll, insert and findAll
 * can follow immediately and share that field. deleteAll empties the table, insert adds one route,
 * and findAll returns every row with no filter or ordering.
 */
package com.velvavio.movil.ruta;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvavio.movil.database.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RutaDao implements Serializable {

	protected SQLiteDatabase database;

	private Context context;

	private DatabaseHelper dbHelper;

	public RutaDao(Context context) {
		this.context = context;
		dbHelper = DatabaseHelper.getInstance(context);
		// Opened right away, because every other method uses the database field without checking
		// it for null.
		openDatabase();
	}

	public long deleteAll() {
		// A null where clause deletes every row, and the result is how many were removed.
		return database.delete("RUTA", null, null);
	}

	public void openDatabase() {
		// Fetches the helper again if the field is null, before asking it for a writable database.
		if (dbHelper == null) {
			dbHelper = DatabaseHelper.getInstance(context);
		}
		database = dbHelper.getWritableDatabase();
	}

	public long insert(Ruta ruta) {

		ContentValues values = new ContentValues();

		// Amounts go in as doubles, and findAll reads them back with getDouble.
		values.put("cantidadClientes", ruta.getCantidadClientes());
		values.put("capitalPagado", ruta.getCapitalPagado());
		values.put("capitalPrestado", ruta.getCapitalPrestado());
		values.put("capitalRestante", ruta.getCapitalRestante());
		values.put("descuentoInteres", ruta.getDescuentoInteres());
		values.put("descuentoMora", ruta.getDescuentoMora());
		values.put("emprsaNmbre", ruta.getNombreEmpresa());
		values.put("intereses", ruta.getIntereses());
		values.put("mora", ruta.getMora());
		values.put("proximasCuotas", ruta.getProximasCuotas());
		// Ids and counts are boxed Integers, and a null one is stored as SQL NULL.
		values.put("rtaEmprsaId", ruta.getEmpresaId());
		values.put("rtaId", ruta.getRutaId());
		values.put("rtaNmbre", ruta.getNombreRuta());
		values.put("saldoMora", ruta.getSaldoMora());
		values.put("vencidas", ruta.getCuotasVencidas());

		// Returns the new row ID, or -1 if the insert fails.
		return database.insert("RUTA", null, values);
	}

	public List<Ruta> findAll() {
		List<Ruta> list = new ArrayList<Ruta>();

		String[] columns = { "cantidadClientes", "capitalPagado", "capitalPrestado", "capitalRestante",
				"descuentoInteres", "descuentoMora", "emprsaNmbre", "intereses", "mora", "proximasCuotas",
				"rtaEmprsaId", "rtaId", "rtaNmbre", "saldoMora", "vencidas" };

		// All further arguments are null: no selection, grouping, having or order, so every row
		// comes back in SQLite's own order.
		Cursor cursor = database.query("RUTA", columns, null, null, null, null, null);
		Ruta ruta;

		while (cursor.moveToNext()) {
			ruta = new Ruta();

			// Amounts are read back as doubles.
			ruta.setCapitalPagado(cursor.getDouble(cursor.getColumnIndex("capitalPagado")));
			// cantidadClientes, rtaEmprsaId, rtaId and vencidas are read with getInt into the
			// boxed fields.
			ruta.setCantidadClientes(cursor.getInt(cursor.getColumnIndex("cantidadClientes")));
			ruta.setCapitalPrestado(cursor.getDouble(cursor.getColumnIndex("capitalPrestado")));
			ruta.setCapitalRestante(cursor.getDouble(cursor.getColumnIndex("capitalRestante")));
			ruta.setDescuentoInteres(cursor.getDouble(cursor.getColumnIndex("descuentoInteres")));
			ruta.setDescuentoMora(cursor.getDouble(cursor.getColumnIndex("descuentoMora")));
			ruta.setNombreEmpresa(cursor.getString(cursor.getColumnIndex("emprsaNmbre")));
			ruta.setIntereses(cursor.getDouble(cursor.getColumnIndex("intereses")));
			ruta.setMora(cursor.getDouble(cursor.getColumnIndex("mora")));
			// proximasCuotas goes in as a double but is read with getInt, so the fraction is
			// dropped: 3.5 stored returns as 3.0.
			ruta.setProximasCuotas(cursor.getInt(cursor.getColumnIndex("proximasCuotas")));
			ruta.setEmpresaId(cursor.getInt(cursor.getColumnIndex("rtaEmprsaId")));
			ruta.setRutaId(cursor.getInt(cursor.getColumnIndex("rtaId")));
			ruta.setSaldoMora(cursor.getDouble(cursor.getColumnIndex("saldoMora")));
			ruta.setCuotasVencidas(cursor.getInt(cursor.getColumnIndex("vencidas")));
			// No column maps to saldo, so each Ruta built here keeps saldo at 0.0.
			ruta.setNombreRuta(cursor.getString(cursor.getColumnIndex("rtaNmbre")));

			list.add(ruta);
		}

		cursor.close();
		return list;
	}
}
