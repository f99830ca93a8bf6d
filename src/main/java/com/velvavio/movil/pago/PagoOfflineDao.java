/*
 * Stores PagoOffline records in the local SQLite table TABLA_PAGO_OFFLINE, keyed by the column
 * named in Keys.idKey, which holds the payment's referencia. The constructor gets the shared
 * DatabaseHelper and opens a writable database at once, and insert, findByUsuario and
 * deleteByReferencia all use that field. A payment is saved with insert, listed for one user with
 * findByUsuario, and removed by its referencia with deleteByReferencia.
 */
package com.velvavio.movil.pago;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvavio.movil.database.DatabaseHelper;
import com.velvavio.movil.utilidad.Keys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PagoOfflineDao implements Serializable {

	protected SQLiteDatabase database;

	private Context context;

	private DatabaseHelper dbHelper;

	public PagoOfflineDao(Context context) {
		this.context = context;
		dbHelper = DatabaseHelper.getInstance(context);
		// Must run before the other methods, since each of them uses the database field directly.
		openDatabase();
	}

	public long deleteByReferencia(String referencia) {
		// String.valueOf turns a null referencia into the text "null", not an SQL NULL.
		String[] args = { String.valueOf(referencia) };
		// Returns the number of rows removed, which is 0 when no row has that referencia.
		return database.delete("TABLA_PAGO_OFFLINE", Keys.idKey + " =?", args);
	}

	public void openDatabase() {
		if (dbHelper == null) {
			dbHelper = DatabaseHelper.getInstance(context);
		}
		// Both constructor and callers get the writable database, since insert and delete need
		// write access.
		database = dbHelper.getWritableDatabase();
	}

	public long insert(PagoOffline pago) {

		ContentValues values = new ContentValues();

		// The referencia goes into the key column named by Keys.idKey, which deleteByReferencia
		// later matches on.
		values.put(Keys.idKey, pago.getReferencia());
		values.put("clnteId", pago.getClienteId());
		values.put("ctaSlctudCrdtoId", pago.getCreditoId());
		values.put("pgoCtaFchaPgo", pago.getFechaPago());
		values.put("pgoCtaTtalPgar", pago.getTotalPagar());
		values.put("prsnaNmbre", pago.getNombrePersona());
		// observacion is stored under the column named by Keys.statusKey and read back from that
		// column in findByUsuario.
		values.put(Keys.statusKey, pago.getObservacion());
		values.put("usrioUsrio", pago.getUsuario());

		// Returns the new row ID, or -1 if the insert fails.
		return database.insert("TABLA_PAGO_OFFLINE", null, values);
	}

	public List<PagoOffline> findByUsuario(String usuario) {
		List<PagoOffline> list = new ArrayList<PagoOffline>();

		String[] columns = { Keys.idKey, "clnteId", "ctaSlctudCrdtoId", "pgoCtaFchaPgo", "pgoCtaTtalPgar",
				"prsnaNmbre", Keys.statusKey, "usrioUsrio" };
		String[] estados = { usuario };

		Cursor cursor = database.query("TABLA_PAGO_OFFLINE", columns, "usrioUsrio =?", estados, null, null,
				null);
		PagoOffline pago;

		// Each matching row becomes one PagoOffline, in whatever order SQLite returns, since no
		// orderBy is given.
		while (cursor.moveToNext()) {
			pago = new PagoOffline();

			pago.setReferencia(cursor.getString(cursor.getColumnIndex(Keys.idKey)));
			pago.setUsuario(cursor.getString(cursor.getColumnIndex("usrioUsrio")));
			pago.setCreditoId(cursor.getInt(cursor.getColumnIndex("ctaSlctudCrdtoId")));
			pago.setClienteId(cursor.getInt(cursor.getColumnIndex("clnteId")));
			pago.setObservacion(cursor.getString(cursor.getColumnIndex(Keys.statusKey)));
			pago.setFechaPago(cursor.getString(cursor.getColumnIndex("pgoCtaFchaPgo")));
			// The total is read with getDouble, matching the double that insert writes.
			pago.setTotalPagar(cursor.getDouble(cursor.getColumnIndex("pgoCtaTtalPgar")));
			pago.setNombrePersona(cursor.getString(cursor.getColumnIndex("prsnaNmbre")));

			list.add(pago);
		}
		cursor.close();

		return list;
	}
}
