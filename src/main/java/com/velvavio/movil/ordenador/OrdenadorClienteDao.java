/*
 * Reads and writes OrdenadorCliente rows in the local SQLite table ordenadorCliente. The
 * constructor gets the shared helper from DatabaseHelper.getInstance and opens a writable database
 * at once, so deleteAll, insert and findByCategoria can be called right after construction, and
 * all three use that one database field. insert maps each getter to a column, and findByCategoria
 * maps the same four columns back into new objects.
 */
package com.velvavio.movil.ordenador;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvavio.movil.database.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrdenadorClienteDao implements Serializable {

	protected SQLiteDatabase database;

	private Context context;

	private DatabaseHelper dbHelper;

	public OrdenadorClienteDao(Context context) {
		this.context = context;
		dbHelper = DatabaseHelper.getInstance(context);
		// Opened eagerly because none of the other methods open it; until this runs, the database
		// field is null.
		openDatabase();
	}

	public long deleteAll() {
		// A null where clause removes every row, and the returned value is the count of rows
		// deleted.
		return database.delete("ordenadorCliente", null, null);
	}

	public void openDatabase() {
		// Fetches the helper again if the field is null, before asking it for a writable database.
		if (dbHelper == null) {
			dbHelper = DatabaseHelper.getInstance(context);
		}
		database = dbHelper.getWritableDatabase();
	}

	public long insert(OrdenadorCliente ordenador) {

		ContentValues values = new ContentValues();

		values.put("ordndorId", ordenador.getOrdenadorId());
		values.put("ordndorCtgria", ordenador.getCategoria());
		values.put("ordndorDscrpcion", ordenador.getDescripcion());
		values.put("ordndorVlor", ordenador.getValor());

		// SQLiteDatabase.insert returns the new row ID, or -1 if the row could not be inserted.
		return database.insert("ordenadorCliente", null, values);
	}

	public List<OrdenadorCliente> findByCategoria(Integer categoria) {
		List<OrdenadorCliente> list = new ArrayList<OrdenadorCliente>();

		String[] columns = { "ordndorId", "ordndorCtgria", "ordndorDscrpcion",
				"ordndorVlor" };
		// A null categoria becomes the text "null" here, not an SQL NULL.
		String[] estados = { String.valueOf(categoria) };

		Cursor cursor = database.query("ordenadorCliente", columns,
				"ordndorCtgria=?", estados, null, null, null);
		OrdenadorCliente ordenador;

		// The finally block closes the cursor even when a column lookup or read throws partway
		// through the rows.
		try {
		while (cursor.moveToNext()) {
			ordenador = new OrdenadorCliente();

			ordenador.setOrdenadorId(cursor.getInt(cursor
					.getColumnIndex("ordndorId")));

			ordenador.setCategoria(cursor.getInt(cursor
					.getColumnIndex("ordndorCtgria")));

			ordenador.setDescripcion(cursor.getString(cursor
					.getColumnIndex("ordndorDscrpcion")));

			ordenador.setValor(cursor.getString(cursor
					.getColumnIndex("ordndorVlor")));

			list.add(ordenador);
		}
		} finally {
			cursor.close();
		}

		return list;
	}
}
