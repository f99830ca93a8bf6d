package com.velvavio.movil.datos.cliente;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velvavio.movil.database.DatabaseHelper;

import java.io.Serializable;

/**
 * Offers only a bulk delete and a single-row insert for the cuota table. No reads happen here.
 */
public class InstallmentDao implements Serializable {

    /**
     * Base de datos SQlite
     */
    protected SQLiteDatabase database;

    /**
     * Clase para la creacion de la base de datos
     */
    private DatabaseHelper helper;

    private Context context;

    public InstallmentDao(Context context) {
        this.context = context;
        helper = DatabaseHelper.getInstance(context);
        openDatabase();
    }

    /**
     * Elimina todos los datos de la cuota
     *
     * @return filas eliminadas
     */
    public long deleteAll() {
        // A null where clause removes every row in cuota, not just one client's installments.
        return database.delete("cuota", null, null);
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
     * Inserta nueva cuota
     *
     * @param installment registro que se insertara
     * @return id de la fila insertada, o -1 si hubo error
     */
    public long insert(Installment installment) {
        ContentValues values2 = new ContentValues();
        // The id is taken from the model and is not generated here. A null Integer is put as NULL,
        // and the other five values map one-to-one onto cuota columns.
        values2.put("ctaId", installment.getId());
        values2.put("ctaCptal", installment.getCapital());
        values2.put("ctaCsto", installment.getCost());
        values2.put("ctaIntresCrrnte", installment.getInterest());
        values2.put("ctaTtalPgar", installment.getTotalPaid());
        values2.put("ctaVncmnto", installment.getDueDate());
        return database.insert("cuota", null, values2);
    }
}
