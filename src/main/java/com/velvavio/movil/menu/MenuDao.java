package com.velvavio.movil.menu;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velvavio.movil.database.DatabaseHelper;

import java.io.Serializable;

/**
 * Writes the menu table. On insert, only the module id, the alias and the logo are set.
 */
public class MenuDao implements Serializable {

    /**
     * Base de datos SQlite
     */
    protected SQLiteDatabase database;

    /**
     * Clase para la creacion de la base de datos
     */
    private DatabaseHelper helper;

    private Context context;

    public MenuDao(Context context) {
        this.context = context;
        helper = DatabaseHelper.getInstance(context);
        openDatabase();
    }

    /**
     * Elimina todos los datos del menu
     *
     * @return filas eliminadas
     */
    public long deleteAll() {
        // A null where clause empties the whole menu table.
        return database.delete("menu", null, null);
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
     * Inserta nuevo registro de modulo
     *
     * @param menuItem registro que se insertara
     * @return id de la fila insertada, o -1 si hubo error
     */
    public long insert(MenuItem2 menuItem) {
        ContentValues values2 = new ContentValues();
        // The module id is taken as given from MenuItem2. A null moduleId is stored as NULL.
        values2.put("mdloEmprsaMdloId", menuItem.getModuleId());
        values2.put("mdloEmprsaAlias",menuItem.getAlias());
        values2.put("mdloEmprsaLogo", menuItem.getLogo());
        return database.insert("menu", null, values2);
    }
}
