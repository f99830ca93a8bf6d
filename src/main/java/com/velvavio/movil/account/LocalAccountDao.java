package com.velvavio.movil.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvavio.movil.database.DatabaseHelper;
import com.velvavio.movil.utilidad.Keys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes CUENTAS_LOCALES through the shared DatabaseHelper instance. The constructor
 * already opens a writable connection, so building a DAO can create or upgrade the database file.
 */
public class LocalAccountDao implements Serializable {

    /**
     * Se conecta a la base de datos sqlite
     */
    protected SQLiteDatabase database;

    private DatabaseHelper helper;

    private Context context;

    public LocalAccountDao(Context context) {
        this.context = context;
        helper = DatabaseHelper.getInstance(context);
        openDatabase();
    }

    /**
     * Busca todos los usuarios que han ingresado en el dispositivo
     *
     * @return todos los usuarios logueados
     */
    public List<LocalAccount> findAll() {
        List<LocalAccount> accounts = new ArrayList<LocalAccount>();

        // Construccion de query
        String columns[] = {"usrioUsrio", Keys.userPasswordAltKey, Keys.observationKey};
        // There is no selection and no order, so every stored account comes back in whatever order
        // SQLite yields.
        Cursor cursor = database.query("CUENTAS_LOCALES", columns, null, null, null, null, null);

        while (cursor.moveToNext()) {
            LocalAccount account = new LocalAccount();
            account.setUserId(cursor.getString(cursor.getColumnIndex("usrioUsrio")));
            // The name goes through the column named by Keys.userPasswordAltKey, the same key
            // insert writes it under. Both must change together.
            account.setName(cursor.getString(cursor.getColumnIndex(Keys.userPasswordAltKey)));
            // Only the observation column is null-guarded. A NULL userId or name stays null in the
            // resulting LocalAccount.
            account.setDescription(cursor.isNull(cursor.getColumnIndex(Keys.observationKey)) ? "" : cursor.getString(cursor.getColumnIndex(Keys.observationKey)));
            accounts.add(account);
        }

        cursor.close();
        return accounts;
    }

    /**
     * Elimina los datos por el Id
     *
     * @param userId id del usuario autenticado
     * @return filas eliminadas
     */
    public long deleteByUserId(String userId) {
        String where[] = {userId};
        // The user id is bound as a parameter, so its text is never spliced into SQL. Every row
        // with that id is removed, and none matching simply deletes nothing.
        return database.delete("CUENTAS_LOCALES", "usrioUsrio=?", where);
    }

    /**
     * Inicializa la base de datos
     */
    public void openDatabase() {
        // Falls back to the shared helper when none is held. The context must then be non-null.
        if (helper == null) {
            helper = DatabaseHelper.getInstance(context);
        }
        database = helper.getWritableDatabase();
    }

    /**
     * Inserta los datos del usuario logueado en la base de datos
     *
     * @param localAccount registro que se insertara
     * @return id de la fila insertada, o -1 si hubo error
     */
    public long insert(LocalAccount localAccount) {
        ContentValues values2 = new ContentValues();
        values2.put("usrioUsrio", localAccount.getUserId());
        values2.put(Keys.userPasswordAltKey, localAccount.getName());
        values2.put(Keys.observationKey, localAccount.getDescription());
        // The keys must match the ones findAll reads back. A null description is stored as NULL
        // and later read as an empty string.
        return database.insert("CUENTAS_LOCALES", null, values2);
    }
}
