/*
 * Stores and loads User records in the USUARIO table of the SQLite database that DatabaseHelper
 * provides. The constructor opens a writable handle at once, so deleteAllUsers, insertUser and
 * findUser can be called on a new instance with no further setup. insertUser writes a subset of
 * User fields under column names that match the toString labels. findUser reads those same
 * columns, plus prsnaTlfnoFjo and prsnaTpoIdntfccionId, for one usrioId into a fresh User.
 */
package com.velvavio.movil.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvavio.movil.database.DatabaseHelper;

import java.io.Serializable;

public class UserDao implements Serializable {

    /**
     * The handle every delete, insert and query uses; openUserDatabase assigns it.
     */
    protected SQLiteDatabase database;
    private Context context;
    private DatabaseHelper dbHelper;

    public UserDao(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        // Opening here makes database non-null for every later call; without it the first delete,
        // insert or query would throw NullPointerException.
        openUserDatabase();
    }

    /**
     * A null where clause removes every row; SQLiteDatabase.delete returns how many rows went, for
     * example 0 on an empty table, widened here to long.
     */
    public long deleteAllUsers() {
        return database.delete("USUARIO", null, null);
    }

    /**
     * Fetches the helper again if dbHelper is null, then replaces database with a writable handle,
     * so calling it again just swaps in a fresh handle.
     */
    public void openUserDatabase() {
        if (dbHelper == null)
            dbHelper = DatabaseHelper.getInstance(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Copies fourteen User getters into columns, and a null getter result is stored as SQL NULL.
     * Returns the new row id from SQLiteDatabase.insert, or -1 on error.
     */
    public long insertUser(User user) {
        ContentValues values = new ContentValues();
        values.put("emprsaSlug", user.getCompanySlug());
        values.put("estdoUsrioNombre", user.getUserStatusName());
        values.put("prsnaCmpo3", user.getPersonField3());
        values.put("prsnaAplldo", user.getPersonLastName());
        values.put("prsnaCrreoElctrnco", user.getPersonEmail());
        values.put("prsnaNmbre", user.getPersonName());
        values.put("prsnaNmroIdntfccion", user.getPersonIdNumber());
        values.put("prsnaTlfnoCllar", user.getPersonPhone());
        values.put("usrioEstdoUsrio", user.getUserStatus());
        values.put("usrioId", user.getUserId());
        values.put("usrioIncioAtmtco", user.getUserAccessStart());
        values.put("usrioRecrdarClve", user.getUserRememberPassword());
        values.put("usrioRolEmprsaRolId", user.getUserRoleId());
        values.put("usrioUsrio", user.getUserUsername());

        return database.insert("USUARIO", null, values);
    }

    public User findUser(Integer userId) {
        User user = new User();
        String[] selectUser = new String[]{"emprsaSlug",
                "estdoUsrioNombre",
                "prsnaAplldo",
                "prsnaCrreoElctrnco",
                "prsnaCmpo3",
                "prsnaNmbre",
                "prsnaNmroIdntfccion",
                "prsnaTlfnoCllar",
                "prsnaTlfnoFjo",
                "prsnaTpoIdntfccionId",
                "usrioEstdoUsrio",
                "usrioId",
                "usrioIncioAtmtco",
                "usrioRecrdarClve",
                "usrioRolEmprsaRolId",
                "usrioUsrio"
        };
        // The Object overload of String.valueOf is chosen, so a null userId becomes the text null
        // and is bound as that string.
        String userIdString = String.valueOf(userId);
        // The id is passed as a bound selection argument, not concatenated into the SQL text.
        Cursor cursor = database.query("USUARIO", selectUser, "usrioId = ?", new String[]{userIdString}, null, null, null);

        // Columns are looked up by name, so the order of selectUser does not matter. Each matching
        // row overwrites the fields, so with several rows the last one wins. With no match the
        // loop is skipped and the returned User is non-null with every field still null.
        while (cursor.moveToNext()) {
            user.setPersonEmail(cursor.getString(cursor.getColumnIndex("prsnaCrreoElctrnco")));
            user.setPersonName(cursor.getString(cursor.getColumnIndex("prsnaNmbre")));
            user.setPersonIdNumber(cursor.getString(cursor.getColumnIndex("prsnaNmroIdntfccion")));
            user.setPersonPhone(cursor.getString(cursor.getColumnIndex("prsnaTlfnoCllar")));
            user.setPersonLandline(cursor.getString(cursor.getColumnIndex("prsnaTlfnoFjo")));
            user.setPersonIdTypeId(cursor.getInt(cursor.getColumnIndex("prsnaTpoIdntfccionId")));
            user.setPersonLastName(cursor.getString(cursor.getColumnIndex("prsnaAplldo")));
            user.setUserStatus(cursor.getInt(cursor.getColumnIndex("usrioEstdoUsrio")));
            user.setUserStatusName(cursor.getString(cursor.getColumnIndex("estdoUsrioNombre")));
            user.setPersonField3(cursor.getString(cursor.getColumnIndex("prsnaCmpo3")));
            user.setUserId(cursor.getInt(cursor.getColumnIndex("usrioId")));
            user.setUserAccessStart(cursor.getString(cursor.getColumnIndex("usrioIncioAtmtco")));
            user.setUserRememberPassword(cursor.getString(cursor.getColumnIndex("usrioRecrdarClve")));
            user.setUserRoleId(cursor.getInt(cursor.getColumnIndex("usrioRolEmprsaRolId")));
            user.setUserUsername(cursor.getString(cursor.getColumnIndex("usrioUsrio")));
            user.setCompanySlug(cursor.getString(cursor.getColumnIndex("emprsaSlug")));
        }
        cursor.close();

        return user;
    }


}
