/*
 * Keeps offline loan rows in the PRESTAMOS_OFFLINE_3 table, one row per LoanRecord, through a
 * writable handle opened in the constructor. insertLoanRecord adds a row, the delete methods
 * remove rows by id or by owner key, and searchLoans lists one owner's matches. The id, owner and
 * status column names come from Keys, so the same constants serve for writing and for reading.
 */
package com.velvavio.movil.loan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvavio.movil.database.DatabaseHelper;
import com.velvavio.movil.utilidad.Keys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoanCache implements Serializable {

    private Context context;
    private DatabaseHelper dbHelper;

    protected SQLiteDatabase database;

    public LoanCache(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        openDatabase();
    }

    public long deleteByPrimaryKey(String id) {
        String[] params = new String[] { String.valueOf(id) };
        // The id is bound to the ? placeholder and not joined into the SQL text. The result is the
        // number of rows deleted, 0 when no row has that id.
        return database.delete("PRESTAMOS_OFFLINE_3",  Keys.idKey + " =" + "?", params);
    }

    public long deleteByForeignKey(String ownerKey) {
        String[] params = new String[] { String.valueOf(ownerKey) };
        // Removes every loan whose owner column equals ownerKey.
        return database.delete("PRESTAMOS_OFFLINE_3",  Keys.companyKey + " =" + "?", params);
    }

    public void openDatabase() {
        // Create a db helper if needed
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(context);
        }
        database = dbHelper.getWritableDatabase();
    }

    public long insertLoanRecord(LoanRecord loanRecord){
        ContentValues values = new ContentValues();
        values.put(Keys.idKey, loanRecord.getId());
        values.put(Keys.companyKey, loanRecord.getOwnerKey());
        values.put("prsnaNmbre", loanRecord.getPersonName());
        values.put("prsnaNmroIdntfccion", loanRecord.getPersonId());
        // The status goes into the column named by Keys.jsonKey, which searchLoans reads back into
        // status.
        values.put(Keys.jsonKey, loanRecord.getStatus());
        return database.insert("PRESTAMOS_OFFLINE_3", null, values);
    }

    // Loans of the owner whose person name or identification number contains the search word
    public List<LoanRecord> searchLoans(String ownerKey, String searchWord){
        List<LoanRecord> loans = new ArrayList<>();
        String searchWordComistent = searchWord;
        String query = "upper(prsnaNmbre) LIKE ?" + " or "
                + "upper(prsnaNmroIdntfccion) LIKE ? ";
        String[] columnsToReturn = { Keys.idKey, Keys.companyKey, "prsnaNmbre", "prsnaNmroIdntfccion", Keys.jsonKey };
        // The values fill the placeholders in order: the owner key first, then the same pattern
        // for the name and for the identification number. The word "ana" becomes "%ana%", which
        // matches it anywhere in the text.
        String[] params = new String[] { String.valueOf(ownerKey), "%" + searchWordComistent + "%", "%" + searchWordComistent + "%"};
        // The parentheses make the owner condition hold for both alternatives; without them, a
        // match on the identification number would return loans of any owner.
        Cursor rs = database.query("PRESTAMOS_OFFLINE_3", columnsToReturn,  Keys.companyKey + " =" + "?" + " and (" + query + ")", params, null, null, null);
        while(rs.moveToNext()){
            LoanRecord loan = new LoanRecord();
            loan.setId(rs.getInt(rs.getColumnIndex(Keys.idKey)));
            loan.setPersonName(rs.getString(rs.getColumnIndex("prsnaNmbre")));
            loan.setPersonId(rs.getString(rs.getColumnIndex("prsnaNmroIdntfccion")));
            loan.setOwnerKey(rs.getString(rs.getColumnIndex(Keys.companyKey)));
            loan.setStatus(rs.getString(rs.getColumnIndex(Keys.jsonKey)));
            loans.add(loan);
        }
        rs.close();
        return loans;
    }
}
