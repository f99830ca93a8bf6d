package com.velvavio.movil.paymentmode;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvavio.movil.database.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes modalidadpago_v2 through the shared helper. findAll is the only reader and
 * returns rows sorted by mdldadPgoOrden.
 */
public class PaymentModeDao implements Serializable {

    /**
     * Base de datos SQlite
     */
    protected SQLiteDatabase database;

    /**
     * Clase para la creacion de la base de datos
     */
    private DatabaseHelper helper;

    private Context context;

    public PaymentModeDao(Context context) {
        this.context = context;
        helper = DatabaseHelper.getInstance(context);
        openDatabase();
    }

    /**
     * Elimina todos los datos de las modalidad de pago
     *
     * @return filas eliminadas
     */
    public long deleteAll() {
        // A null where clause removes every payment mode.
        return database.delete("modalidadpago_v2", null, null);
    }

    /**
     * Inicializa la base de datos
     */
    public void openDatabase() {
        if (helper == null) {
            helper = DatabaseHelper.getInstance(context);
        }
        database = helper.getWritableDatabase();
    }

    /**
     * Inserta nuevo registro de modalidad de pago
     *
     * @param paymentMode registro que se insertara
     * @return id de la fila insertada, o -1 si hubo error
     */
    public long insert(PaymentMode paymentMode) {
        ContentValues values2 = new ContentValues();
        // All four values come from the PaymentMode as given. A null Integer is stored as NULL,
        // and findAll later reads it back as 0.
        values2.put("mdldadPgoId", paymentMode.getId());
        values2.put("mdldadPgoNmbre", paymentMode.getName());
        values2.put("mdldadPgoNmroDias", paymentMode.getDays());
        values2.put("mdldadPgoOrden", paymentMode.getOrder());
        return database.insert("modalidadpago_v2", null, values2);
    }

    /**
     * Lista todas las modalidades de pago ordenadas
     *
     * @return registros de modalidades de pago
     */
    public List<PaymentMode> findAll() {
        List<PaymentMode> paymentModes = new ArrayList<PaymentMode>();

        String columns[] = {"mdldadPgoId", "mdldadPgoNmbre", "mdldadPgoNmroDias",
                "mdldadPgoOrden"};
        // Sorts ascending by mdldadPgoOrden. SQLite puts NULL orders first, and rows with equal
        // order have no defined relative order.
        String orderBy = "mdldadPgoOrden asc";
        Cursor cursor = database.query("modalidadpago_v2", columns, null, null, null, null, orderBy);
        while (cursor.moveToNext()) {
            PaymentMode paymentMode = new PaymentMode();
            // On SQLite cursors, getInt yields 0 for NULL. A missing id, number of days or order
            // therefore reads as 0.
            paymentMode.setId(cursor.getInt(cursor.getColumnIndex("mdldadPgoId")));
            paymentMode.setName(cursor.getString(cursor.getColumnIndex("mdldadPgoNmbre")));
            paymentMode.setDays(cursor.getInt(cursor.getColumnIndex("mdldadPgoNmroDias")));
            paymentMode.setOrder(cursor.getInt(cursor.getColumnIndex("mdldadPgoOrden")));
            paymentModes.add(paymentMode);
        }
        cursor.close();

        return paymentModes;
    }
}
