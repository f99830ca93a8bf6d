package com.velvavio.movil.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velvavio.movil.database.DatabaseHelper;

import java.io.Serializable;

/**
 * Writes the favoritos table. All ids come from the Favorite as given, and none are generated
 * here.
 */
public class FavoriteDao implements Serializable {

    /**
     * Base de datos SQlite
     */
    protected SQLiteDatabase database;

    /**
     * Clase para la creacion de la base de datos
     */
    private DatabaseHelper helper;

    private Context context;

    public FavoriteDao(Context context) {
        this.context = context;
        helper = DatabaseHelper.getInstance(context);
        openDatabase();
    }

    /**
     * Elimina todos los datos de los clientes favoritos
     *
     * @return filas eliminadas
     */
    public long deleteAll() {
        // A null where clause removes the favorites of every user, not only the current one.
        return database.delete("favoritos", null, null);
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
     * Inserta nuevo favorito
     *
     * @param favorite registro que se insertara
     * @return id de la fila insertada, o -1 si hubo error
     */
    public long insert(Favorite favorite) {
        ContentValues values2 = new ContentValues();
        // These keys must match the favoritos columns. An unknown key makes the insert fail, and
        // it then returns -1.
        values2.put("clnteFvrtoId", favorite.getFavoriteId());
        values2.put("clnteFvrtoClnteId", favorite.getClientId());
        values2.put("clnteFvrtoUsrioId", favorite.getUserId());
        return database.insert("favoritos", null, values2);
    }
}
