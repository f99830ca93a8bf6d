package com.velvavio.movil.datos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velvavio.movil.database.DatabaseHelper;
import com.velvavio.movil.utilidad.Keys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SQLite access for the cliente and TABLA_CLIENTES_OMITIDOS_2 tables. The database is opened in
 * the constructor, so every method expects it to be set.
 */
public class ClienteRepository implements Serializable {
    protected SQLiteDatabase database;
    private Context context;
    private DatabaseHelper dbHelper;
    private String tag = ClienteRepository.class.getSimpleName();

    public ClienteRepository(Context context) {
        this.context = context;
        this.dbHelper = DatabaseHelper.getInstance(context);
        abrirBaseDatos();
    }

    public long deleteOmitidosPorEmpresa(String empresaSlug) {
        // Returns the number of rows removed for that emprsaSlug.
        return this.database.delete("TABLA_CLIENTES_OMITIDOS_2", "emprsaSlug =?", new String[]{empresaSlug});
    }

    public long deleteOmitido(String clienteId, String empresaSlug) {
        return this.database.delete("TABLA_CLIENTES_OMITIDOS_2", "clnteId =? and emprsaSlug =?", new String[]{clienteId, empresaSlug});
    }

    public long deleteClientes() {
        // A null where clause removes every row of the table.
        return this.database.delete("cliente", null, null);
    }

    public long deleteClientePorPersona(String prsnaId) {
        return this.database.delete("cliente", "clntePrsnaId=?", new String[]{prsnaId});
    }

    public List<CreditRecord> buscarClientes(String nombre) {
        List<CreditRecord> clientes = new ArrayList();
        // upper() is applied to the columns but not to nombre, so nombre must already be in upper
        // case to match. Any % or _ inside nombre acts as a LIKE wildcard. Results are ordered by
        // descuentoInteres ascending.
        Cursor cursor = this.database.query("cliente", new String[]{"clntePrsnaId", "css", "enmora", "mora", "prsnaAplldo", "prsnaAprtmnto", "prsnaCdad", "prsnaCrreoElctrnco", "prsnaDprtmnto", "prsnaDrccion", "prsnaNmbre", "prsnaNmroIdntfccion", "prsnaOfcna", "prsnaPais", "prsnaTlfnoCllar", "prsnaTlfnoFjo", "saldoMora", "tpoNmbre", "vencidas", "rtaId", "rtaNmbre", "descuentoMora", "descuentoInteres", "proximaCuota", "capitalPrestado", "capitalPagado", "capitalRestante", "capitalInetereses", "prsnaDprtmntoNombre", "prsnaCdadNombre", "clnteLngtud", "clnteLttud"}, " (upper(prsnaNmbre) LIKE ? or upper(prsnaNmroIdntfccion) LIKE ? )", new String[]{"%" + nombre + "%", "%" + nombre + "%"}, null, null, "descuentoInteres asc");
        while (cursor.moveToNext()) {
            CreditRecord cliente = new CreditRecord();
            // This column-to-setter mapping is the same as in listarClientes. Change both
            // together.
            cliente.setDayCount(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("clntePrsnaId"))));
            cliente.setCustomerType(cursor.getString(cursor.getColumnIndex("css")));
            // parseBoolean gives true only for the text "true" in any case. Anything else,
            // including NULL, gives false.
            cliente.setActive(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("enmora"))));
            cliente.setPenalty(cursor.getDouble(cursor.getColumnIndex("mora")));
            cliente.setFirstName(cursor.getString(cursor.getColumnIndex("prsnaAplldo")));
            cliente.setLastName(cursor.getString(cursor.getColumnIndex("prsnaAprtmnto")));
            // A NULL rtaId becomes 0.
            cliente.setPaymentCount(cursor.isNull(cursor.getColumnIndex("rtaId")) ? 0 : cursor.getInt(cursor.getColumnIndex("rtaId")));
            cliente.setPaymentDate(cursor.getString(cursor.getColumnIndex("rtaNmbre")));
            cliente.setDocumentNumber(cursor.getString(cursor.getColumnIndex("prsnaCdad")));
            cliente.setPhone(cursor.getString(cursor.getColumnIndex("prsnaCrreoElctrnco")));
            cliente.setEmail(cursor.getString(cursor.getColumnIndex("prsnaDprtmnto")));
            cliente.setNeighborhood(cursor.getString(cursor.getColumnIndex("prsnaDrccion")));
            cliente.setCode(cursor.getString(cursor.getColumnIndex("prsnaNmbre")));
            cliente.setName(cursor.getString(cursor.getColumnIndex("prsnaNmroIdntfccion")));
            cliente.setContactName(cursor.getString(cursor.getColumnIndex("prsnaOfcna")));
            cliente.setRemark(cursor.getString(cursor.getColumnIndex("prsnaPais")));
            cliente.setStatus(cursor.getString(cursor.getColumnIndex("prsnaTlfnoCllar")));
            cliente.setObservation(cursor.getString(cursor.getColumnIndex("prsnaTlfnoFjo")));
            cliente.setCapital(cursor.getDouble(cursor.getColumnIndex("saldoMora")));
            cliente.setFrequency(cursor.getString(cursor.getColumnIndex("tpoNmbre")));
            cliente.setSequence(cursor.getInt(cursor.getColumnIndex("vencidas")));
            cliente.setZone(cursor.getString(cursor.getColumnIndex("prsnaCdadNombre")));
            cliente.setCollector(cursor.getString(cursor.getColumnIndex("prsnaDprtmntoNombre")));
            cliente.setInterestDue(cursor.getDouble(cursor.getColumnIndex("descuentoMora")));
            cliente.setCapitalDue(cursor.getDouble(cursor.getColumnIndex("descuentoInteres")));
            cliente.setLateFee(cursor.getDouble(cursor.getColumnIndex("proximaCuota")));
            cliente.setCapitalPaid(cursor.getDouble(cursor.getColumnIndex("capitalPagado")));
            cliente.setBalance(cursor.getDouble(cursor.getColumnIndex("capitalPrestado")));
            cliente.setTotalDue(cursor.getDouble(cursor.getColumnIndex("capitalRestante")));
            cliente.setCapitalInterest(cursor.getDouble(cursor.getColumnIndex("capitalInetereses")));
            cliente.setLongitude(cursor.getDouble(cursor.getColumnIndex("clnteLngtud")));
            cliente.setLatitude(cursor.getDouble(cursor.getColumnIndex("clnteLttud")));
            clientes.add(cliente);
        }
        cursor.close();
        return clientes;
    }

    /**
     * Builds a map keyed by clienteId whose value is that same id, so repeated ids collapse into
     * one entry. Only the id of each row is kept.
     */
    public HashMap getOmitidosMap(String empresaId, String empresaSlug) {
        ClienteOmitido clienteOmitido;
        HashMap map = new HashMap();
        // Rows are limited to the given emprsaSlug.
        Cursor cursor = this.database.query("TABLA_CLIENTES_OMITIDOS_2", new String[]{"clnteId", "clntePrsnaId", "prsnaNmbre", Keys.dateKey, "emprsaSlug"}, " emprsaSlug=? ", new String[]{empresaSlug}, null, null, null);
        while (cursor.moveToNext()) {
            clienteOmitido = new ClienteOmitido();
            clienteOmitido.setClienteId(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("clnteId"))));
            clienteOmitido.setClientePersonaId(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("clntePrsnaId"))));
            clienteOmitido.setNombre(cursor.getString(cursor.getColumnIndex("prsnaNmbre")));
            clienteOmitido.setFecha(cursor.getString(cursor.getColumnIndex(Keys.dateKey)));
            map.put(clienteOmitido.getClienteId(), clienteOmitido.getClienteId());
        }
        cursor.close();
        return map;
    }

    public List<ClienteOmitido> buscarOmitidos(String nombre, String empresaSlug) {
        List<ClienteOmitido> omitidos = new ArrayList();
        // Busqueda sin tildes ni enie
        Cursor cursor = this.database.query("TABLA_CLIENTES_OMITIDOS_2", new String[]{"clnteId", "clntePrsnaId", "prsnaNmbre", Keys.dateKey, "emprsaSlug"}, " upper(prsnaNmbre) LIKE ? and emprsaSlug =?", new String[]{"%" + nombre.toUpperCase().replaceAll("\u00c1", "A").replaceAll("\u00c9", "E").replaceAll("\u00cd", "I").replaceAll("\u00d3", "O").replaceAll("\u00da", "U").replaceAll("\u00d1", "N") + "%", empresaSlug}, null, null, "prsnaNmbre ASC");
        while (cursor.moveToNext()) {
            ClienteOmitido clienteOmitido = new ClienteOmitido();
            clienteOmitido.setClienteId(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("clnteId"))));
            clienteOmitido.setClientePersonaId(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("clntePrsnaId"))));
            clienteOmitido.setNombre(cursor.getString(cursor.getColumnIndex("prsnaNmbre")));
            clienteOmitido.setFecha(cursor.getString(cursor.getColumnIndex(Keys.dateKey)));
            clienteOmitido.setEmpresaSlug(cursor.getString(cursor.getColumnIndex("emprsaSlug")));
            omitidos.add(clienteOmitido);
            // Logs every matching row at info level.
            Log.i(this.tag, "ClientesOmitidos =>" + clienteOmitido.toString());
        }
        cursor.close();
        return omitidos;
    }

    /**
     * Gets the helper again if it is null. getWritableDatabase() may create or upgrade the
     * database before returning.
     */
    public void abrirBaseDatos() {
        if (this.dbHelper == null) {
            this.dbHelper = DatabaseHelper.getInstance(this.context);
        }
        this.database = this.dbHelper.getWritableDatabase();
    }

    /**
     * Returns the new row id, or -1 if SQLiteDatabase.insert fails. When the same key is put more
     * than once, only the last value is kept.
     */
    public long insertCliente(CreditRecord cliente) {
        ContentValues values = new ContentValues();
        values.put("clntePrsnaId", cliente.getDayCount());
        values.put("css", cliente.getCustomerType());
        values.put("enmora", cliente.getActive());
        values.put("mora", Double.valueOf(cliente.getPenalty()));
        values.put("prsnaAplldo", cliente.getFirstName());
        values.put("prsnaAprtmnto", cliente.getLastName());
        values.put("prsnaCdad", cliente.getDocumentNumber());
        values.put("prsnaCrreoElctrnco", cliente.getPhone());
        values.put("prsnaDprtmnto", cliente.getEmail());
        values.put("prsnaDrccion", cliente.getNeighborhood());
        values.put("prsnaNmbre", cliente.getCode());
        values.put("prsnaNmroIdntfccion", cliente.getName());
        values.put("prsnaOfcna", cliente.getContactName());
        values.put("prsnaTlfnoCllar", cliente.getStatus());
        values.put("prsnaTlfnoFjo", cliente.getObservation());
        values.put("saldoMora", Double.valueOf(cliente.getCapital()));
        values.put("tpoNmbre", cliente.getFrequency());
        values.put("vencidas", cliente.getSequence());
        values.put("descuentoMora", Double.valueOf(cliente.getInterestDue()));
        values.put("descuentoInteres", Double.valueOf(cliente.getCapitalDue()));
        values.put("proximaCuota", Double.valueOf(cliente.getLateFee()));
        values.put("capitalPrestado", Double.valueOf(cliente.getBalance()));
        values.put("capitalPagado", Double.valueOf(cliente.getCapitalPaid()));
        values.put("capitalRestante", Double.valueOf(cliente.getTotalDue()));
        values.put("capitalInetereses", Double.valueOf(cliente.getCapitalInterest()));
        values.put("tpoNmbre", cliente.getRegion());
        values.put("prsnaCmpo3", cliente.getCity());
        values.put("tpoNmbre", cliente.getRoute());
        values.put("rtaId", cliente.getPaymentCount());
        values.put("rtaNmbre", cliente.getPaymentDate());
        values.put("prsnaCdadNombre", cliente.getZone());
        values.put("prsnaDprtmntoNombre", cliente.getCollector());
        values.put("clnteLngtud", Double.valueOf(cliente.getLongitude()));
        values.put("clnteLttud", Double.valueOf(cliente.getLatitude()));
        return this.database.insert("cliente", null, values);
    }

    /**
     * Returns the new row id, or -1 on failure.
     */
    public long insertOmitido(ClienteOmitido omitido) {
        ContentValues values = new ContentValues();
        values.put("clnteId", omitido.getClienteId());
        values.put("clntePrsnaId", omitido.getClientePersonaId());
        values.put("prsnaNmbre", omitido.getNombre());
        values.put(Keys.dateKey, omitido.getFecha());
        values.put("emprsaSlug", omitido.getEmpresaSlug());
        return this.database.insert("TABLA_CLIENTES_OMITIDOS_2", null, values);
    }

    /**
     * Reads every cliente row, ordered by prsnaNmbre and then prsnaAplldo.
     */
    public List<CreditRecord> listarClientes() {
        List<CreditRecord> clientes = new ArrayList();
        Cursor cursor = this.database.query("cliente", new String[]{"clntePrsnaId", "css", "enmora", "mora", "prsnaAplldo", "prsnaAprtmnto", "prsnaCdad", "prsnaCrreoElctrnco", "prsnaDprtmnto", "prsnaDrccion", "prsnaNmbre", "prsnaNmroIdntfccion", "prsnaOfcna", "prsnaPais", "prsnaTlfnoCllar", "prsnaTlfnoFjo", "saldoMora", "tpoNmbre", "vencidas", "rtaId", "rtaNmbre", "descuentoMora", "descuentoInteres", "proximaCuota", "capitalPrestado", "capitalPagado", "capitalRestante", "capitalInetereses", "prsnaDprtmntoNombre", "prsnaCdadNombre"}, null, null, null, null, "prsnaNmbre asc,prsnaAplldo asc");
        while (cursor.moveToNext()) {
            CreditRecord cliente = new CreditRecord();
            cliente.setDayCount(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("clntePrsnaId"))));
            cliente.setCustomerType(cursor.getString(cursor.getColumnIndex("css")));
            cliente.setActive(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("enmora"))));
            cliente.setPenalty(cursor.getDouble(cursor.getColumnIndex("mora")));
            cliente.setFirstName(cursor.getString(cursor.getColumnIndex("prsnaAplldo")));
            cliente.setLastName(cursor.getString(cursor.getColumnIndex("prsnaAprtmnto")));
            // A NULL rtaId becomes 0.
            cliente.setPaymentCount(cursor.isNull(cursor.getColumnIndex("rtaId")) ? 0 : cursor.getInt(cursor.getColumnIndex("rtaId")));
            cliente.setPaymentDate(cursor.getString(cursor.getColumnIndex("rtaNmbre")));
            cliente.setDocumentNumber(cursor.getString(cursor.getColumnIndex("prsnaCdad")));
            cliente.setPhone(cursor.getString(cursor.getColumnIndex("prsnaCrreoElctrnco")));
            cliente.setEmail(cursor.getString(cursor.getColumnIndex("prsnaDprtmnto")));
            cliente.setNeighborhood(cursor.getString(cursor.getColumnIndex("prsnaDrccion")));
            cliente.setCode(cursor.getString(cursor.getColumnIndex("prsnaNmbre")));
            cliente.setName(cursor.getString(cursor.getColumnIndex("prsnaNmroIdntfccion")));
            cliente.setContactName(cursor.getString(cursor.getColumnIndex("prsnaOfcna")));
            cliente.setRemark(cursor.getString(cursor.getColumnIndex("prsnaPais")));
            cliente.setStatus(cursor.getString(cursor.getColumnIndex("prsnaTlfnoCllar")));
            cliente.setObservation(cursor.getString(cursor.getColumnIndex("prsnaTlfnoFjo")));
            cliente.setCapital(cursor.getDouble(cursor.getColumnIndex("saldoMora")));
            cliente.setFrequency(cursor.getString(cursor.getColumnIndex("tpoNmbre")));
            cliente.setSequence(cursor.getInt(cursor.getColumnIndex("vencidas")));
            cliente.setZone(cursor.getString(cursor.getColumnIndex("prsnaCdadNombre")));
            cliente.setCollector(cursor.getString(cursor.getColumnIndex("prsnaDprtmntoNombre")));
            cliente.setInterestDue(cursor.getDouble(cursor.getColumnIndex("descuentoMora")));
            cliente.setCapitalDue(cursor.getDouble(cursor.getColumnIndex("descuentoInteres")));
            cliente.setLateFee(cursor.getDouble(cursor.getColumnIndex("proximaCuota")));
            cliente.setCapitalPaid(cursor.getDouble(cursor.getColumnIndex("capitalPagado")));
            cliente.setBalance(cursor.getDouble(cursor.getColumnIndex("capitalPrestado")));
            cliente.setTotalDue(cursor.getDouble(cursor.getColumnIndex("capitalRestante")));
            cliente.setCapitalInterest(cursor.getDouble(cursor.getColumnIndex("capitalInetereses")));
            clientes.add(cliente);
        }
        cursor.close();
        return clientes;
    }
}
