/*
 * Turns JSON response strings from web calls into model objects, and many methods also replace a
 * local cache table through the DAO and repository fields that the constructor builds from one
 * Context. Nearly every method follows the same path: trim the text, read a top-level key, walk
 * its array, copy each entry's keys into a new object, and then add it to the returned list,
 * insert it into a cache, or both. Failures are caught and their stack traces printed, so the
 * caller gets whatever was built before the failure: a partial or empty list, or a partly filled
 * object, rather than an exception. The cache-writing methods differ in one rule that matters:
 * some delete before the response is known to hold the expected array and some delete after. That
 * order decides whether a bad response leaves the old rows in place or leaves an empty table. Two
 * static values in Keys are shared with other code: the favorites map rebuilt by saveFavoritos,
 * and the timestamp that saveClientesAsync checks and sets.
 */
package com.velvavio.movil.utilidad;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.velvavio.movil.pagos.Cobro;
import com.velvavio.movil.pagos.FormaPago;
import com.velvavio.movil.pagos.FormaPagoDao;
import com.velvavio.movil.pagos.TipoAdicional;
import com.velvavio.movil.pagos.TipoAdicionalDao;
import com.velvavio.movil.movimientos.Movimiento;
import com.velvavio.movil.database.DatabaseHelper;
import com.velvavio.movil.reportes.Detalle;
import com.velvavio.movil.reportes.Resumen;
import com.velvavio.movil.reportes.Saldo;
import com.velvavio.movil.datos.ClienteRepository;
import com.velvavio.movil.datos.CreditRecord;
import com.velvavio.movil.datos.IdMontoTexto;
import com.velvavio.movil.datos.IdTextoActivo;
import com.velvavio.movil.datos.IdTextoMonto;
import com.velvavio.movil.datos.LabelEntry;
import com.velvavio.movil.datos.SummaryRecord;
import com.velvavio.movil.datos.TipoNotaRepository;
import com.velvavio.movil.favorite.Favorite;
import com.velvavio.movil.favorite.FavoriteDao;
import com.velvavio.movil.expensetype.ExpenseRecord;
import com.velvavio.movil.expensetype.ExpenseType;
import com.velvavio.movil.menu.MenuDao;
import com.velvavio.movil.menu.MenuItem2;
import com.velvavio.movil.paymentmode.PaymentMode;
import com.velvavio.movil.paymentmode.PaymentModeDao;
import com.velvavio.movil.ordenador.OrdenadorCliente;
import com.velvavio.movil.ordenador.OrdenadorClienteDao;
import com.velvavio.movil.pago.Cuota;
import com.velvavio.movil.ruta.Recaudo;
import com.velvavio.movil.ruta.Ruta;
import com.velvavio.movil.ruta.RutaDao;
import com.velvavio.movil.datos.cliente.Installment;
import com.velvavio.movil.datos.cliente.InstallmentDao;
import com.velvavio.movil.datos.cliente.InstallmentView;
import com.velvavio.movil.loan.LoanCache;
import com.velvavio.movil.loan.LoanDetails;
import com.velvavio.movil.loan.LoanRecord;
import com.velvavio.movil.clienttype.ClientType;
import com.velvavio.movil.clienttype.ClientTypeCache;
import com.velvavio.movil.creditrequesttype.CreditRequestType;
import com.velvavio.movil.creditrequesttype.CreditRequestTypeCache;
import com.velvavio.movil.location.LocationRepository;
import com.velvavio.movil.user.User;
import com.velvavio.movil.user.UserDao;
import com.velvavio.movil.valuator.Valuator;
import com.velvavio.movil.valuator.ValuatorDao;
import com.velvavio.movil.model.Base;
import com.velvavio.movil.notacliente.NotaItem;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase para obtener los datos de las respuestas web y guardarlos en los caches correspondientes
 */
public class ResponseParser {
    /**
     * Log tag built from the class's simple name in upper case, so entries appear under
     * "RESPONSEPARSER". Only saveClientesAsync writes log lines with it; every other method only
     * prints stack traces.
     */
    public String tag = ResponseParser.class.getSimpleName().toUpperCase();
    /**
     * Loan cache shared by two paths. parseSolicitudesSincronizadas deletes and refills the
     * records of one principal, and loadSolicitudesLocales searches those records and rebuilds
     * LoanDetails from the JSON text stored in each.
     */
    private LoanCache solicitudDao;
    private RutaDao rutaDao;
    private UserDao usuarioDao;
    private ClientTypeCache tipoClienteDao;
    private ValuatorDao valorizadorDao;
    private FavoriteDao favoritoDao;
    /**
     * Client cache. parseCliente and parseClienteObject write it one client at a time, deleting by
     * person id first. The delayed task in saveClientesAsync empties it and refills it in bulk.
     */
    private ClienteRepository clienteDao;
    private MenuDao menuDao;
    private PaymentModeDao modalidadPagoDao;
    /**
     * Installment cache. parseSaldos empties it on every call, before its try block, so even an
     * unreadable response clears it.
     */
    private InstallmentDao saldoDao;
    private OrdenadorClienteDao ordenadorDao;
    private CreditRequestTypeCache tipoSolicitudDao;
    private TipoNotaRepository tipoNotaDao;
    private TipoAdicionalDao tipoAdicionalDao;
    /**
     * Transaction-origin cache. parseOrigenesTransaccion clears it and then refills it from the
     * "origenTransaccion" array.
     */
    private FormaPagoDao origenDao;


    /**
     * Builds all fifteen DAO and repository fields from the same Context. Each parser instance
     * holds its own DAO objects, so two instances share data only through the database and the
     * static values in Keys.
     */
    public ResponseParser(Context context, Integer mySolicitudId) {
        this.rutaDao = new RutaDao(context);
        this.menuDao = new MenuDao(context);
        this.solicitudDao = new LoanCache(context);
        this.clienteDao = new ClienteRepository(context);
        this.usuarioDao = new UserDao(context);
        DatabaseHelper.getInstance(context);
        this.tipoClienteDao = new ClientTypeCache(context);
        this.ordenadorDao = new OrdenadorClienteDao(context);

        DatabaseHelper.getInstance(context);
        this.valorizadorDao = new ValuatorDao(context);
        this.modalidadPagoDao = new PaymentModeDao(context);
        this.favoritoDao = new FavoriteDao(context);
        this.saldoDao = new InstallmentDao(context);
        this.tipoSolicitudDao = new CreditRequestTypeCache(context);
        this.tipoNotaDao = new TipoNotaRepository(context);
        this.tipoAdicionalDao = new TipoAdicionalDao(context);
        this.origenDao = new FormaPagoDao(context);


    }

    /**
     * Lee una bandera booleana de la respuesta
     * @param responseWeb respuesta obtenida por consola
     * @return valor de la bandera, false si no se puede leer
     */

    public static boolean parseFlagOne(String responseWeb) {
        // The flag starts false and stays false when the text is not JSON or the key is missing,
        // because both cases raise JSONException. getBoolean also accepts the strings "true" and
        // "false", so a value sent as "true" yields true. Only JSONException is caught: a null
        // response fails at trim with a NullPointerException that reaches the caller.
        boolean flag = false;
        try {
            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            flag = jsonObject.getBoolean(Keys.companyFreezePropagandaKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Lee la bandera de error de la respuesta
     * @param responseWeb respuesta obtenida por consola
     * @return valor de la bandera, false si no se puede leer
     */
    public static boolean parseFlagTwo(String responseWeb) {
        // Reads Keys.errorKey the same way parseFlagOne reads its key. An unreadable reply also
        // returns false, so from this value alone a caller cannot tell "no error" apart from
        // "could not read the reply".
        boolean flag = false;
        try {
            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            flag = jsonObject.getBoolean(Keys.errorKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Voy a convertir  los saldos de las cuentas de un cliente
     *
     * @param responseWeb respuesta web obtenida por consola
     * @return lista de objetos saldo
     */
    public List<Saldo> parseCuentas(String responseWeb) {
        // Each Saldo is added only after all four of its keys are read, so an entry missing any of
        // them ends the loop and the list keeps only the entries before it. Unlike the flag
        // readers, every Exception is caught here, including the NullPointerException from a null
        // response. getDouble also converts numeric strings, so "1500" reads as 1500.0.
        List<Saldo> items = new ArrayList<Saldo>();
        try {
            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray(Keys.customerSummaryKey);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                Saldo item = new Saldo();
                // The keys do not map to fields by name: Keys.additionalKey fills closing,
                // Keys.capitalKey fills opening, the Keys.dateKey text fills note, and
                // Keys.collection1Key fills amount.
                item.setClosing(obj.getDouble(Keys.additionalKey));
                item.setOpening(obj.getDouble(Keys.capitalKey));
                item.setNote(obj.getString(Keys.dateKey));
                item.setAmount(obj.getDouble(Keys.collection1Key));

                items.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return items;
    }

    /**
     * Voy a obtener  los datos para mostrar el detalle de pagos de un credito especifico
     *
     * @param responseWeb respuesta web
     * @return lista de pagos por fecha (objeto Detalle)
     */
    public List<Detalle> parseDetalles(String responseWeb) {
        // Each array entry carries two parallel sets of keys, numbered 1 and 2, each with a
        // counter, a balance, a date and a collection, and all eight go into one Detalle. Nothing
        // is cached, and one missing key ends the loop with the earlier entries returned.
        List<Detalle> items = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray(Keys.creditFileKey);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                Detalle item = new Detalle();
                // The counters are read with getInt, which drops any fraction, so a counter sent
                // as 3.7 is stored as 3. The balances and collections keep their fractions as
                // doubles.
                item.setSlotA(obj.getInt(Keys.counter1Key));
                item.setQuantity(obj.getDouble(Keys.balance1Key));
                item.setLabel(obj.getString(Keys.date1Key));
                item.setSubtotal(obj.getDouble(Keys.collection1Key));
                item.setSlotB(obj.getInt(Keys.counter2Key));
                item.setPrice(obj.getDouble(Keys.balance2Key));
                item.setUnit(obj.getString(Keys.date2Key));
                item.setTax(obj.getDouble(Keys.collection2Key));

                items.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return items;
    }

    /**
     * Voy a obtener  las rutas del cobrador logueado
     *
     * @param responseWeb respuesta web
     * @return lista de objetos Ruta
     */
    public List<Ruta> parseRutas(String responseWeb) {
        List<Ruta> items = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray("rutas");

            // The cached routes are deleted only after the "rutas" array is found, so a malformed
            // response, or one without that key, keeps the old routes. From then on each route is
            // appended to the list and inserted in the same step. If an entry fails, the routes
            // before it stay both returned and cached, and the rest are lost.
            rutaDao.deleteAll();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                Ruta item = new Ruta();
                // None of the fifteen reads in this loop has a default: a missing or null value
                // throws. Every route must therefore carry all fifteen keys, including
                // "emprsaNmbre" for the company name.
                item.setCantidadClientes(obj.getInt("cantidadClientes"));
                item.setCapitalPagado(obj.getDouble("capitalPagado"));
                item.setCapitalPrestado(obj.getDouble("capitalPrestado"));
                item.setCapitalRestante(obj.getDouble("capitalRestante"));
                item.setDescuentoInteres(obj.getDouble("descuentoInteres"));
                item.setSaldo(obj.getDouble(Keys.balanceKey));
                item.setNombreEmpresa(obj.getString("emprsaNmbre"));
                item.setIntereses(obj.getDouble("intereses"));
                item.setMora(obj.getDouble("mora"));
                item.setProximasCuotas(obj.getDouble("proximasCuotas"));
                item.setEmpresaId(obj.getInt("rtaEmprsaId"));
                item.setRutaId(obj.getInt("rtaId"));
                item.setNombreRuta(obj.getString("rtaNmbre"));
                item.setSaldoMora(obj.getDouble("saldoMora"));
                item.setCuotasVencidas(obj.getInt("vencidas"));

                items.add(item);
                rutaDao.insert(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return items;
    }

    /**
     * Obtiene la informacion de una sola cuota
     *
     * @param responseWeb respuesta web
     * @return entidad SaldoCuota
     */
    public InstallmentView parseSaldoCuota(String responseWeb) {
        // The caller always gets a non-null InstallmentView. When the response or its "saldoCuota"
        // object cannot be read, the view has no fields set. Once the object is found, a fresh
        // instance replaces it and the fields are filled in order, so a failure partway returns
        // only the fields set before the failing key.
        InstallmentView item = new InstallmentView();
        try {
            JSONObject jsonObject = new JSONObject(responseWeb.trim());

            JSONObject obj = jsonObject.getJSONObject("saldoCuota");
            item = new InstallmentView();

            item.setTitle(obj.getString(Keys.addressKey));
            // Only the installment id is null-guarded, and a missing or null value becomes 0. The
            // int reads that follow drop fractions, so a "pgoCtaCptal" of 250.9 stores 250, while
            // "ctaIntresCrrnte" and "mora" keep their fractions as doubles.
            item.setNumber(obj.isNull(Keys.installmentIdKey) ? 0 : obj.getInt(Keys.installmentIdKey));
            item.setCount(obj.getInt("ctaSlctudCrdtoId"));
            item.setCapital(obj.getInt("pgoCtaCptal"));

            item.setTotalPaid(obj.getInt("pgoCtaTtalPgar"));
            item.setInterest(obj.getDouble("ctaIntresCrrnte"));
            item.setPenalty(obj.getDouble("mora"));
            item.setId(obj.getInt("ctaId"));
            item.setFee(obj.getInt("pgoCtaIntres"));
            item.setRate(obj.getInt("pgoCtaIntresMra"));
            item.setBalance(obj.getInt("ctaTtalPgar"));
            item.setStatus(obj.getString(Keys.mobileKey));
            item.setLabel(obj.getString(Keys.nameKey));
            item.setDiscount(obj.getDouble("multaContabiliza"));

            //fecha
            try {
                // The due date is first parsed with the seconds-and-fraction pattern. The offset
                // pattern is tried only if that throws, and if both fail the due date stays unset
                // without ending the method. A parsed date is always stored as yyyy/MM/dd text.
                Date fecha = DateParser.parseDate(obj.getString("ctaVncmnto"), "yyyy-MM-dd'T'HH:mm:ssS");
                item.setDueDate(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(fecha.getTime())));
            } catch (Exception e) {
                try {
                    Date fecha = DateParser.parseDate(obj.getString("ctaVncmnto"), "yyyy-MM-dd'T'HH:mm:SSSXXX");
                    item.setDueDate(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(fecha.getTime())));
                } catch (Exception ex) {
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return item;
    }

    /**
     * Genera un objeto Solicitud con los datos
     *
     * @param responseWeb respuesta web
     */
    public LoanDetails parseSolicitud(String responseWeb) {
        // Returns an empty LoanDetails when the response or its "solicitud" object cannot be read.
        // After that point, a failing key stops the filling but keeps the fields already set. Keys
        // read through isNull default to 0, because isNull is true both for an explicit null and
        // for an absent key. All other keys must be present.
        LoanDetails item = new LoanDetails();
        try {

            JSONObject jsonObject = new JSONObject(responseWeb.trim());

            JSONObject obj = jsonObject.getJSONObject("solicitud");
            item = new LoanDetails();
            item.setClientId(obj.getInt(Keys.idKey));
            item.setDuration(obj.getInt("clntePrsnaId"));
            item.setPaymentDay(obj.getInt("clnteId"));
            item.setCurrency(obj.getString(Keys.nameKey));

            // A few keys go into fields with unrelated names. "saldoMora" fills feeAmount, "mora"
            // fills commission, "vencidas" fills installmentCount, and the Keys.valuatorKey text
            // fills observation. Callers must read these fields, not their names.
            item.setTotalAmount(obj.isNull("slctdCrdtoRnvcionCptal") ? 0 : obj.getDouble("slctdCrdtoRnvcionCptal"));
            item.setFeeAmount(obj.getDouble("saldoMora"));
            item.setPrincipal(obj.getDouble(Keys.capitalKey));
            item.setCommission(obj.isNull("mora") ? 0 : obj.getDouble("mora"));
            item.setDiscountRate(obj.getDouble(Keys.interestForwardKey));
            item.setRate(obj.getDouble("intereses"));
            item.setRemainingBalance(obj.getDouble(Keys.totalKey));
            item.setTaxAmount(obj.getDouble(Keys.installmentKey));
            item.setInstallmentCount(obj.getInt("vencidas"));
            item.setObservation(obj.getString(Keys.valuatorKey));
            item.setDiscount(obj.getDouble(Keys.balanceKey));
            item.setLateFee(obj.getDouble("porcentajeMora"));
            item.setOtherCharge(obj.getDouble("capitalInetereses"));
            item.setExtraAmount(obj.getDouble("capitalPagado"));
            item.setBonusAmount(obj.getDouble("capitalRestante"));
            item.setDiscount(obj.getDouble(Keys.balanceKey));
            item.setCurrency(obj.getString(Keys.nameKey));
            item.setFrequency(obj.getString(Keys.modalityKey));
            item.setCycle(obj.getInt(Keys.termKey));
            item.setInterestAmount(obj.isNull("slctudCrdtoValorDiaSnstro") ? 0 : obj.getInt("slctudCrdtoValorDiaSnstro"));
            item.setTermDays(obj.getInt("slctudCrdtoDiasSnstro"));
            item.setLoanId(obj.getInt("slctudCrdtoMdldadPgoId"));

            item.setClientId(obj.getInt(Keys.idKey));
            item.setOverdueDays(obj.getInt("vlrzdorId"));
            item.setCollectorId(obj.isNull(Keys.creditDailyValueInsuranceDecimalKey) ? 0 : obj.getInt(Keys.creditDailyValueInsuranceDecimalKey));
            item.setInterestAmount(obj.isNull("slctudCrdtoValorDiaSnstro") ? 0 : obj.getInt("slctudCrdtoValorDiaSnstro"));
            item.setSurcharge(obj.isNull("slctudCrdtoAtrsoBrto") ? 0 : obj.getDouble("slctudCrdtoAtrsoBrto"));
            item.setAdvanceAmount(obj.isNull("slctudCrdtoAtrsoTtal") ? 0 : obj.getDouble("slctudCrdtoAtrsoTtal"));
            item.setRefundAmount(obj.isNull("slctudCrdtoAtrsoPgdo") ? 0 : obj.getDouble("slctudCrdtoAtrsoPgdo"));

            //se prueban los formatos de fecha en orden; el ultimo que funcione queda
            try {
                // The three date attempts run one after another; a failure in one does not skip
                // the next. The first two store yyyy/MM/dd, and the third stores dd-MM-yyyy HH:mm.
                // Which shape code ends up with therefore depends on which patterns accept the
                // text. If none do, code stays unset and the rest of the loan is still returned.
                Date fecha = DateParser.parseDate(obj.getString("fecha"), "yyyy-MM-dd'T'HH:mm:ssS");
                item.setCode(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(fecha.getTime())));
            } catch (Exception e) {
            }

            try {
                Date fecha = DateParser.parseDate(obj.getString("fecha"), "yyyy-MM-dd'T'HH:mm:SSSXXX");
                item.setCode(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(fecha.getTime())));
            } catch (Exception ex) {
            }

            try {
                Date fecha = DateParser.parseDate(obj.getString("fecha"), "yyyy-MM-dd'T'HH:mm:ss");
                item.setCode(Utilities.formatDate(new Date(fecha.getTime()), "dd-MM-yyyy HH:mm"));
            } catch (Exception ex) {
            }

        } catch (Exception ex) {

            try {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return item;
    }

    /**
     * Carga la informacion operativa sincronizada
     *
     * @return listado de Solicitud
     */
    public List<LoanDetails> parseSolicitudesSincronizadas(String principal, String responseWeb) {
        List<LoanDetails> items = new ArrayList<>();
        try {

            // The cached loans for this principal are removed once the "solicitudes" array has
            // been found. A malformed response keeps the cached loans, and the method returns an
            // empty list.

            try {
                JSONObject jsonObject = new JSONObject(responseWeb.trim());
                JSONArray jsonArray = jsonObject.getJSONArray("solicitudes");
                solicitudDao.deleteByForeignKey(principal);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // Each entry produces two objects: a LoanRecord for the cache and a
                    // LoanDetails for the caller. The record is inserted before the detail keys
                    // are read, so an entry that fails later is cached but not returned, and the
                    // loop stops at it.
                    LoanRecord item = new LoanRecord();
                    LoanDetails solicitud = new LoanDetails();
                    solicitud.setClientId(obj.getInt(Keys.idKey));

                    item.setId(obj.getInt(Keys.idKey));
                    // Records are tagged with the principal passed in, the same value given to
                    // deleteByForeignKey above. A later sync for one principal therefore replaces
                    // only that principal's loans.
                    item.setOwnerKey(principal);

                    // The whole entry is kept as JSON text in the record's status.
                    // loadSolicitudesLocales parses that text back, so every key it reads must
                    // have been present when the loan was synced.
                    item.setStatus(obj.toString());
                    item.setPersonName(obj.getString(Keys.nameKey));
                    item.setPersonId(obj.getString(Keys.identificationKey));


                    solicitudDao.insertLoanRecord(item);


                    solicitud.setDuration(obj.getInt("clntePrsnaId"));
                    solicitud.setPaymentDay(obj.getInt("clnteId"));
                    solicitud.setCurrency(obj.getString(Keys.nameKey));
                    solicitud.setLoanStatus(obj.getString(Keys.addressKey));

                    solicitud.setTotalAmount(obj.isNull("slctdCrdtoRnvcionCptal") ? 0 : obj.getDouble("slctdCrdtoRnvcionCptal"));
                    solicitud.setFeeAmount(obj.getDouble("saldoMora"));
                    solicitud.setPrincipal(obj.getDouble(Keys.capitalKey));
                    // Only this sync path reads Keys.originalCapitalKey. LoanDetails rebuilt from
                    // the cache by loadSolicitudesLocales leave the guarantee amount unset.
                    solicitud.setGuaranteeAmount(obj.getDouble(Keys.originalCapitalKey));
                    solicitud.setCommission(obj.isNull("mora") ? 0 : obj.getDouble("mora"));
                    solicitud.setDiscountRate(obj.getDouble(Keys.interestForwardKey));
                    solicitud.setRate(obj.getDouble("intereses"));
                    solicitud.setRemainingBalance(obj.getDouble(Keys.totalKey));
                    solicitud.setTaxAmount(obj.getDouble(Keys.installmentKey));
                    solicitud.setInstallmentCount(obj.getInt("vencidas"));
                    solicitud.setObservation(obj.getString(Keys.valuatorKey));
                    solicitud.setDiscount(obj.getDouble(Keys.balanceKey));
                    solicitud.setLateFee(obj.getDouble("porcentajeMora"));
                    solicitud.setOtherCharge(obj.getDouble("capitalInetereses"));
                    solicitud.setExtraAmount(obj.getDouble("capitalPagado"));
                    solicitud.setBonusAmount(obj.getDouble("capitalRestante"));
                    solicitud.setDiscount(obj.getDouble(Keys.balanceKey));
                    solicitud.setCurrency(obj.getString(Keys.nameKey));
                    solicitud.setFrequency(obj.getString(Keys.modalityKey));
                    solicitud.setCycle(obj.getInt(Keys.termKey));
                    solicitud.setInterestAmount(obj.isNull("slctudCrdtoValorDiaSnstro") ? 0 : obj.getInt("slctudCrdtoValorDiaSnstro"));
                    solicitud.setTermDays(obj.getInt("slctudCrdtoDiasSnstro"));
                    solicitud.setLoanId(obj.getInt("slctudCrdtoMdldadPgoId"));

                    solicitud.setClientId(obj.getInt(Keys.idKey));

                    solicitud.setCollectorId(obj.isNull(Keys.creditDailyValueInsuranceDecimalKey) ? 0 : obj.getInt(Keys.creditDailyValueInsuranceDecimalKey));
                    solicitud.setInterestAmount(obj.isNull("slctudCrdtoValorDiaSnstro") ? 0 : obj.getInt("slctudCrdtoValorDiaSnstro"));
                    solicitud.setSurcharge(obj.isNull("slctudCrdtoAtrsoBrto") ? 0 : obj.getDouble("slctudCrdtoAtrsoBrto"));
                    solicitud.setAdvanceAmount(obj.isNull("slctudCrdtoAtrsoTtal") ? 0 : obj.getDouble("slctudCrdtoAtrsoTtal"));
                    solicitud.setRefundAmount(obj.isNull("slctudCrdtoAtrsoPgdo") ? 0 : obj.getDouble("slctudCrdtoAtrsoPgdo"));

                    //fecha creacion: se prueban los formatos en orden; el ultimo que funcione queda
                    try {
                        Date fecha = DateParser.parseDate(obj.getString("fecha"), "yyyy-MM-dd'T'HH:mm:ssS");
                        solicitud.setCode(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(fecha.getTime())));
                    } catch (Exception e) {
                    }

                    try {
                        Date fecha = DateParser.parseDate(obj.getString("fecha"), "yyyy-MM-dd'T'HH:mm:SSSXXX");
                        solicitud.setCode(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(fecha.getTime())));
                    } catch (Exception ex) {
                    }

                    try {
                        Date fecha = DateParser.parseDate(obj.getString("fecha"), "yyyy-MM-dd'T'HH:mm:ss");
                        solicitud.setCode(Utilities.formatDate(new Date(fecha.getTime()), "dd-MM-yyyy HH:mm"));
                    } catch (Exception ex) {
                    }

                    items.add(solicitud);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Obtiene el listado de solicitudes guardadas localmente con su descripcion
     *
     * @return lista de objetos Solicitud
     */
    public List<LoanDetails> loadSolicitudesLocales(String principal, String filter) {
        // Reads no response text: the records come from searchLoans with the given principal and
        // filter, and each record's stored JSON is parsed into a LoanDetails. All records share
        // one try block, so the first record whose text does not parse, or that lacks a required
        // key, ends the loop, and only the earlier loans are returned.
        List<LoanRecord> cache = solicitudDao.searchLoans(principal, filter);

        List<LoanDetails> items = new ArrayList<>();
        try {

            for (int i = 0; i < cache.size(); i++) {
                String responseWeb = cache.get(i).getStatus();

                JSONObject obj = new JSONObject(responseWeb);

                LoanDetails solicitud = new LoanDetails();
                // This field mapping mirrors parseSolicitudesSincronizadas, so a loan loaded from
                // cache matches the one returned at sync time. The exceptions are the guarantee
                // amount, which is not read here, and penalty, which is read only here.
                solicitud.setClientId(obj.getInt(Keys.idKey));

                solicitud.setDuration(obj.getInt("clntePrsnaId"));
                solicitud.setPaymentDay(obj.getInt("clnteId"));
                solicitud.setCurrency(obj.getString(Keys.nameKey));
                solicitud.setLoanStatus(obj.getString(Keys.addressKey));

                solicitud.setTotalAmount(obj.isNull("slctdCrdtoRnvcionCptal") ? 0 : obj.getDouble("slctdCrdtoRnvcionCptal"));
                solicitud.setFeeAmount(obj.getDouble("saldoMora"));
                solicitud.setPrincipal(obj.getDouble(Keys.capitalKey));
                solicitud.setCommission(obj.isNull("mora") ? 0 : obj.getDouble("mora"));
                solicitud.setDiscountRate(obj.getDouble(Keys.interestForwardKey));
                solicitud.setRate(obj.getDouble("intereses"));
                solicitud.setRemainingBalance(obj.getDouble(Keys.totalKey));
                solicitud.setTaxAmount(obj.getDouble(Keys.installmentKey));
                solicitud.setInstallmentCount(obj.getInt("vencidas"));
                solicitud.setObservation(obj.getString(Keys.valuatorKey));
                solicitud.setDiscount(obj.getDouble(Keys.balanceKey));
                solicitud.setLateFee(obj.getDouble("porcentajeMora"));
                // This read is not done during sync. A cached record without "proximaCuota" reads
                // it as 0.
                solicitud.setPenalty(obj.isNull("proximaCuota") ? 0 : obj.getDouble("proximaCuota"));
                solicitud.setOtherCharge(obj.getDouble("capitalInetereses"));
                solicitud.setExtraAmount(obj.getDouble("capitalPagado"));
                solicitud.setBonusAmount(obj.getDouble("capitalRestante"));
                solicitud.setDiscount(obj.getDouble(Keys.balanceKey));
                solicitud.setCurrency(obj.getString(Keys.nameKey));
                solicitud.setFrequency(obj.getString(Keys.modalityKey));
                solicitud.setCycle(obj.getInt(Keys.termKey));
                // "slctudCrdtoValorDiaSnstro" is read here without a null check and again a few
                // lines down with one. A record holding null for it throws at this read and ends
                // the loop before the guarded read is reached.
                solicitud.setInterestAmount(obj.getInt("slctudCrdtoValorDiaSnstro"));
                solicitud.setTermDays(obj.getInt("slctudCrdtoDiasSnstro"));
                solicitud.setLoanId(obj.getInt("slctudCrdtoMdldadPgoId"));

                solicitud.setClientId(obj.getInt(Keys.idKey));

                solicitud.setCollectorId(obj.isNull(Keys.creditDailyValueInsuranceDecimalKey) ? 0 : obj.getInt(Keys.creditDailyValueInsuranceDecimalKey));
                solicitud.setInterestAmount(obj.isNull("slctudCrdtoValorDiaSnstro") ? 0 : obj.getInt("slctudCrdtoValorDiaSnstro"));
                solicitud.setSurcharge(obj.isNull("slctudCrdtoAtrsoBrto") ? 0 : obj.getDouble("slctudCrdtoAtrsoBrto"));
                solicitud.setAdvanceAmount(obj.isNull("slctudCrdtoAtrsoTtal") ? 0 : obj.getDouble("slctudCrdtoAtrsoTtal"));
                solicitud.setRefundAmount(obj.isNull("slctudCrdtoAtrsoPgdo") ? 0 : obj.getDouble("slctudCrdtoAtrsoPgdo"));

                //fecha creacion: se prueban los formatos en orden; el ultimo que funcione queda
                try {
                    Date fecha = DateParser.parseDate(obj.getString("fecha"), "yyyy-MM-dd'T'HH:mm:ssS");
                    solicitud.setCode(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(fecha.getTime())));
                } catch (Exception e) {
                }

                try {
                    Date fecha = DateParser.parseDate(obj.getString("fecha"), "yyyy-MM-dd'T'HH:mm:SSSXXX");
                    solicitud.setCode(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(fecha.getTime())));
                } catch (Exception ex) {
                }

                try {
                    Date fecha = DateParser.parseDate(obj.getString("fecha"), "yyyy-MM-dd'T'HH:mm:ss");
                    solicitud.setCode(Utilities.formatDate(new Date(fecha.getTime()), "dd-MM-yyyy HH:mm"));
                } catch (Exception ex) {
                }

                items.add(solicitud);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return items;
    }

    /**
     * Salva la informacion basica (tipo adicional)
     *
     * @param responseWeb respuesta web
     */
    public List<TipoAdicional> parseTiposAdicionales(String responseWeb) {
        List<TipoAdicional> items = new ArrayList<>();
        try {
            // The table is cleared before the response is even parsed. A malformed response or a
            // missing "tipoAdicional" array therefore leaves no additional types cached and
            // returns an empty list. Each type is inserted and then listed, so a failing entry
            // keeps the earlier ones in both places.
            tipoAdicionalDao.deleteAll();

            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray("tipoAdicional");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                TipoAdicional item = new TipoAdicional();
                item.setId(obj.getInt("tpoAdcnalId"));
                item.setName(obj.getString("tipoAdicionalNmbre"));
                tipoAdicionalDao.insert(item);

                items.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return items;
    }

    /**
     * Salva la informacion basica (tipo clientes)
     *
     * @param responseWeb respuesta web
     */
    public void saveTiposClientes(String responseWeb) {

        try {
            // The delete runs before parsing and outside the inner try, so any unreadable response
            // leaves the client-type cache empty. Inside the loop, only "tpoNmbre" has a null
            // guard and is stored as "". The company id, company name and type id are required.
            tipoClienteDao.deleteAll();
            try {
                JSONObject jsonObject = new JSONObject(responseWeb.trim());
                JSONArray jsonArray = jsonObject.getJSONArray("tipoclientes");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    ClientType item = new ClientType();

                    item.setCompanyId(obj.getInt("tipoClnteEmprsaEmprsaId"));
                    item.setCompanyName(obj.getString("emprsaNmbre"));
                    item.setClientTypeId(obj.getInt("tipoClnteEmprsaTpoClnteId"));
                    item.setTypeName(obj.isNull("tpoNmbre") ? "" : obj.getString("tpoNmbre"));
                    tipoClienteDao.insertClientType(item);
                }
            } catch (Exception ce) {
                ce.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Salva la informacion basica (tipo clientes)
     *
     * @param responseWeb respuesta web
     */
    public List<ClientType> parseTiposClientes(String responseWeb) {
        List<ClientType> items = new ArrayList<>();


        try {
            // Cleared before parsing, like saveTiposClientes. A missing "emprsaNmbre" is stored
            // as an empty company name, since the column does not take NULL.
            tipoClienteDao.deleteAll();

            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray("tipoclientes");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                ClientType item = new ClientType();

                // Each type is inserted before it is added to the returned list, so after a
                // failing entry the cache and the list hold the same earlier types. Here
                // "emprsaNmbre" is guarded and "tpoNmbre" is required, the opposite of
                // saveTiposClientes.
                item.setCompanyId(obj.getInt("tipoClnteEmprsaEmprsaId"));
                item.setCompanyName(obj.isNull("emprsaNmbre") ? "" : obj.getString("emprsaNmbre"));
                item.setClientTypeId(obj.getInt("tipoClnteEmprsaTpoClnteId"));
                item.setTypeName(obj.getString("tpoNmbre"));
                tipoClienteDao.insertClientType(item);
                items.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return items;
    }

    /**
     * Obtiene la informacion basica (tipos de gasto)
     *
     * @param responseWeb respuesta web
     */
    public List<ExpenseType> parseTiposGasto(String responseWeb) {
        // Builds the list only and caches nothing. An entry missing any of its three keys ends the
        // loop, and the types before it are returned.
        List<ExpenseType> items = new ArrayList<>();
        try {

            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray("tipoGasto");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                ExpenseType item = new ExpenseType();
                item.setId(obj.getInt("tpoGstoId"));
                item.setName(obj.getString("tpoGstoNmbre"));
                item.setCompanyId(obj.getInt("tpoGstoEmprsaId"));
                items.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return items;
    }

    /**
     * Saves tiposDeNota list in the cache
     *
     * @param responseWeb String with JSON data
     * @return List of tiposDeNota
     */
    public List<LabelEntry> parseTiposNota(String responseWeb) {
        List<LabelEntry> items = new ArrayList<>();

        try {
            // deleteTodos runs before parsing, so a bad response empties the note-type cache. The
            // numeric id goes into the entry's count and the description into its name. insertTipo
            // and the returned list receive the same object for each entry.
            tipoNotaDao.deleteTodos();

            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray("tipoNotaClientes");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                LabelEntry item = new LabelEntry();
                item.setCount(obj.getInt("tpoNtaClnteId"));
                item.setName(obj.getString("tpoNtaClnteDscrpcion"));
                tipoNotaDao.insertTipo(item);

                items.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return items;
    }

    /**
     * Salva la informacion basica (tipos de solicitud)
     *
     * @param responseWeb respuesta web
     */
    public void saveTiposSolicitud(String responseWeb) {

        try {
            // As in saveTiposClientes, the request-type cache is emptied first and then refilled
            // one entry at a time. An unreadable response leaves it empty, and a failing entry
            // keeps only the types before it.
            tipoSolicitudDao.deleteAll();

            try {
                JSONObject jsonObject = new JSONObject(responseWeb.trim());
                JSONArray jsonArray = jsonObject.getJSONArray("tipoSolicitudes");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    CreditRequestType item = new CreditRequestType();

                    item.setRequestTypeId(obj.getInt("tpoSlctudCrdtoId"));
                    item.setName(obj.getString("tpoSlctudCrdtoNmbre"));

                    tipoSolicitudDao.insertCreditRequestType(item);
                }
            } catch (Exception cex) {
                cex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Salva la informacion del usuario principal
     *
     * @param responseWeb respuesta web
     * @param salvar si es true, reemplaza el usuario guardado en cache
     */
    public User parseUsuario(String responseWeb, boolean salvar) {
        // The returned User is never null. With an unreadable response it keeps only its default
        // field values. When salvar is true, the cached users are deleted before parsing, so a
        // failed parse leaves no user cached. The new user is inserted only after every field has
        // been read.
        User item = new User();
        try {
            if (salvar) {
                usuarioDao.deleteAllUsers();
            }

            try {
                JSONObject jsonObject = new JSONObject(responseWeb.trim());
                JSONObject obj = jsonObject.getJSONObject("usuario");

                // Every key in this block is null-guarded, and absent keys count as null, so a
                // missing or null key never stops the parse. Defaults differ by field: "" for
                // text, -1 for the role, status and company ids, 0 for the user id, 120 for
                // "usrioAdsTmpo", and false for the Keys.companyHideChargeKey flag. For example,
                // {"usrioId":null} gives userId 0.
                item.setPersonField3(obj.isNull("prsnaCmpo3") ? "" : obj.getString("prsnaCmpo3"));
                item.setUserStatusName(obj.isNull("estdoUsrioNombre") ? "" : obj.getString("estdoUsrioNombre"));
                item.setUserUsername(obj.isNull("usrioUsrio") ? "" : obj.getString("usrioUsrio"));
                item.setUserRoleId(obj.isNull("usrioRolEmprsaRolId") ? -1 : obj.getInt("usrioRolEmprsaRolId"));
                item.setUserRememberPassword(obj.isNull("usrioRecrdarClve") ? "" : obj.getString("usrioRecrdarClve"));
                item.setUserAccessStart(obj.isNull("usrioIncioAtmtco") ? "" : obj.getString("usrioIncioAtmtco"));
                item.setCompanyName(obj.isNull("emprsaNmbre") ? "" : obj.getString("emprsaNmbre"));
                item.setCompanySlug(obj.isNull("emprsaSlug") ? "" : obj.getString("emprsaSlug"));
                item.setUserId(obj.isNull("usrioId") ? 0 : obj.getInt("usrioId"));
                item.setUserStatus(obj.isNull("usrioEstdoUsrio") ? -1 : obj.getInt("usrioEstdoUsrio"));
                item.setPersonCompanyId(obj.isNull("prsnaEmprsaId") ? -1 : obj.getInt("prsnaEmprsaId"));
                item.setPersonLastName(obj.isNull("prsnaAplldo") ? "" : obj.getString("prsnaAplldo"));
                item.setPersonApartment(obj.isNull("prsnaAprtmnto") ? "" : obj.getString("prsnaAprtmnto"));
                item.setPersonField1(obj.isNull("prsnaCmpo1") ? "" : obj.getString("prsnaCmpo1"));
                item.setPersonField3(obj.isNull("prsnaCmpo3") ? "" : obj.getString("prsnaCmpo3"));
                item.setPersonEmail(obj.isNull("prsnaCrreoElctrnco") ? "" : obj.getString("prsnaCrreoElctrnco"));
                item.setPersonDepartment(obj.isNull("prsnaDprtmnto") ? "" : obj.getString("prsnaDprtmnto"));
                item.setPersonAddress(obj.isNull("prsnaDrccion") ? "" : obj.getString("prsnaDrccion"));
                item.setPersonName(obj.isNull("prsnaNmbre") ? "" : obj.getString("prsnaNmbre"));
                item.setPersonIdNumber(obj.isNull("prsnaNmroIdntfccion") ? "" : obj.getString("prsnaNmroIdntfccion"));
                item.setPersonOffice(obj.isNull("prsnaOfcna") ? "" : obj.getString("prsnaOfcna"));
                item.setPersonPhone(obj.isNull("prsnaTlfnoCllar") ? "" : obj.getString("prsnaTlfnoCllar"));
                item.setPersonLandline(obj.isNull("prsnaTlfnoFjo") ? "" : obj.getString("prsnaTlfnoFjo"));
                item.setPersonOffice(obj.isNull("prsnaOfcna") ? "" : obj.getString("prsnaOfcna"));
                item.setAdsTime(obj.isNull("usrioAdsTmpo") ? 120 : obj.getInt("usrioAdsTmpo"));
                item.setEnabled(obj.isNull(Keys.companyHideChargeKey) ? false : obj.getBoolean(Keys.companyHideChargeKey));

                if(salvar){
                    //salva el usuario en cache
                    usuarioDao.insertUser(item);
                }
            } catch (Exception ce) {
                ce.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Salva la informacion basica (tipo valorizador)
     *
     * @param responseWeb respuesta web
     */
    public void saveValorizadores(String responseWeb) {
        try {
            // getJSONArray throws when "valorizadores" is missing, so that case ends in the catch
            // and the existing valuators are untouched. An empty array also keeps them, because
            // the delete runs only when at least one valuator arrived.
            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray("valorizadores");

            if (jsonArray != null && jsonArray.length() > 0) {
                //si hay valorizadores borra los que existen
                //y los actualiza
                valorizadorDao.deleteAllValuators();
            }

            // Inserts happen one at a time after the delete, and all four keys are required. An
            // entry missing a key leaves only the valuators before it in the cache.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                Valuator item = new Valuator();
                item.setValuatorId(obj.getInt("vlrzdorId"));
                item.setValuatorName(obj.getString("vlrzdorNmbre"));
                item.setCompanyId(obj.getInt("vlrzdorEmprsaEmprsaId"));
                item.setValuatorOrder(obj.getInt("vlrzdorOrden"));
                valorizadorDao.insertValuator(item);
            }
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Obtiene visitas de clientes
     *
     * @param responseWeb respuesta web
     * @return lista de objetos visita
     */
    public List<SummaryRecord> parseVisitas(String responseWeb) {
        List<SummaryRecord> items = new ArrayList<>();
        try {
            // Only "id" and "slctudCrdtoEmprsaId" are required; every other key defaults to "" or
            // 0. Example: {"id":7,"slctudCrdtoEmprsaId":2} yields a record with count 7 and limit
            // 2, an empty address and name, and zero for payments, next installment, both
            // coordinates and "distancia", which is stored in balance.
            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray("visitas");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                SummaryRecord item = new SummaryRecord();
                item.setName(obj.isNull("direccion") ? "" : obj.getString("direccion"));
                item.setCount(obj.getInt("id"));
                item.setLabel(obj.isNull("nombre") ? "" : obj.getString("nombre"));
                item.setTotal(obj.isNull("pagos") ? 0 : obj.getDouble("pagos"));
                item.setPrincipal(obj.isNull("proximaCuota") ? 0 : obj.getDouble("proximaCuota"));
                item.setLimit(obj.getInt("slctudCrdtoEmprsaId"));
                item.setLongitude(obj.isNull("clnteLngtud") ? 0 : obj.getDouble("clnteLngtud"));
                item.setLatitude(obj.isNull("clnteLttud") ? 0 : obj.getDouble("clnteLttud"));
                item.setBalance(obj.isNull("distancia") ? 0 : obj.getDouble("distancia"));

                items.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return items;
    }

    /**
     * Obtiene la lista de abonos por dia
     *
     * @param responseWeb respuesta web
     */
    public List<IdTextoMonto> parseAbonosDia(String responseWeb) {
        List<IdTextoMonto> items = new ArrayList<>();
        try {
            // Every key is guarded, so a missing or null value never ends the loop. The client
            // count defaults to 0, the date text to "" and the paid total to 0. Nothing is cached.
            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray("abonoClienteDia");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                IdTextoMonto item = new IdTextoMonto();

                item.setId(obj.isNull("cantidadClientes") ? 0 : obj.getInt("cantidadClientes"));
                item.setTexto(obj.isNull(Keys.dateKey) ? "" : obj.getString(Keys.dateKey));
                item.setMonto(obj.isNull("pgoCtaTtalPgar") ? 0 : obj.getDouble("pgoCtaTtalPgar"));

                items.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return items;
    }

    /**
     * Obtiene la lista de adicionales de la solicitud
     *
     * @param responseWeb respuesta web
     */
    public List<Cobro> parseAdicionalesSolicitud(String responseWeb) {
        List<Cobro> items = new ArrayList<>();
        try {
            // None of the nine keys has a guard, so an entry lacking any of them, or holding null
            // in one, ends the loop. Values land in Cobro fields whose names differ from the keys:
            // the Keys.creditAdditionalDateKey text goes into document, the additional type name
            // into zone, and "usrioUsrio" into mobile.
            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray("adicionalesSolicitud");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                Cobro item = new Cobro();

                item.setId(obj.getInt(Keys.creditAdditionalIdKey));
                item.setLegacyCount(obj.getInt("clnteEmprsaId"));
                item.setFlag(obj.getBoolean("clnteHbltdo"));
                item.setLegacyIndex(obj.getInt(Keys.customerRouteIdKey));
                item.setZone(obj.getString("tipoAdicionalNmbre"));
                item.setName(obj.getString("prsnaNmbre"));
                item.setDocument(obj.getString(Keys.creditAdditionalDateKey));
                item.setAmount(obj.getDouble(Keys.creditAdditionalValueKey));
                item.setMobile(obj.getString("usrioUsrio"));

                items.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return items;
    }

    /**
     * Obtiene informacion de la agenda del cobrador
     *
     * @param responseWeb respuesta web
     * @return lista de objetos Base
     */
    public List<Base> parseAgenda(String responseWeb) {
        List<Base> items = new ArrayList<>();
        try {
            // Each of the nine keys must be present and non-null, or the loop stops at that entry.
            // The customer id becomes the Base id, the agenda id its count, the note its name, and
            // the Keys.scheduleDateTextKey text its date, kept unchanged.
            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray("agenda");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                Base item = new Base();

                item.setId(obj.getInt(Keys.agendaCustomerIdKey));
                item.setActive(obj.getBoolean(Keys.agendaEnabledKey));
                item.setCount(obj.getInt(Keys.agendaIdKey));
                item.setName(obj.getString(Keys.agendaNoteKey));
                item.setDescription(obj.getString("prsnaNmbre"));
                item.setObservation(obj.getString(Keys.addressKey));
                item.setValue(obj.getDouble("proximaCuota"));
                item.setDate(obj.getString(Keys.scheduleDateTextKey));
                item.setComment(obj.getString("usrioUsrio"));

                items.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return items;
    }

    /**
     * Obtiene la lista de bases
     *
     * @param responseWeb respuesta web
     * @return lista de Movimiento
     */
    public List<Movimiento> parseBases(String responseWeb) {
        List<Movimiento> items = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray("bases");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                Movimiento item = new Movimiento();

                // Every value in an entry is required. The "bseFcha" parse below has no inner try,
                // so a date that parseIsoDate cannot read ends the loop just as a missing key
                // does. A readable date is stored as yyyy/MM/dd text in the description.
                item.setLegacyNumber(obj.getInt("bseEmprsaId"));
                //convierte la fecha

                Date fecha = DateParser.parseIsoDate(obj.getString("bseFcha"), "yyyy-MM-dd HH:mm");
                item.setDescription(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(fecha.getTime())));
                item.setNumber(obj.getInt("bseId"));
                item.setAmount(obj.getDouble("bseVlor"));
                item.setKind(obj.getString("bseNmbre"));

                items.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return items;
    }

    /**
     * Obtiene la suma de pagos, gastos, capital
     *
     * @param responseWeb respuesta web
     * @return lista de objetos Resumen
     */
    public List<Resumen> parseSumas(String responseWeb) {
        List<Resumen> items = new ArrayList<>();
        try {
            // Builds one Resumen per entry of the Keys.cashPerDayKey array. The seven values are
            // copied without defaults, so any missing one stops the loop with the earlier days
            // returned.
            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray(Keys.cashPerDayKey);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                Resumen item = new Resumen();

                // The keys map to fields with unrelated names: Keys.additionalKey fills
                // totalSales, Keys.baseKey fills totalCash, Keys.cashKey fills totalCard,
                // Keys.capitalKey fills totalDiscount, the Keys.dateKey text fills currency,
                // Keys.spentKey fills balance, and Keys.collection1Key fills commission.
                item.setTotalSales(obj.getDouble(Keys.additionalKey));
                item.setTotalCash(obj.getDouble(Keys.baseKey));
                item.setTotalCard(obj.getDouble(Keys.cashKey));
                item.setTotalDiscount(obj.getDouble(Keys.capitalKey));
                item.setCurrency(obj.getString(Keys.dateKey));
                item.setBalance(obj.getDouble(Keys.spentKey));
                item.setCommission(obj.getDouble(Keys.collection1Key));

                items.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return items;
    }

    /**
     * Obtiene la lista de cancelacion por dia
     *
     * @param responseWeb respuesta web
     */
    public List<IdMontoTexto> parseCancelacionesDia(String responseWeb) {
        List<IdMontoTexto> items = new ArrayList<>();
        try {
            // Same shape as parseAbonosDia, read from "cancelacionDia". The credit count, date
            // text and paid value each fall back to 0 or "" when missing or null, so only a value
            // of the wrong type can end the loop.
            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray("cancelacionDia");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                IdMontoTexto item = new IdMontoTexto();

                item.setId(obj.isNull("cantidadCreditos") ? 0 : obj.getInt("cantidadCreditos"));
                item.setTexto(obj.isNull(Keys.dateKey) ? "" : obj.getString(Keys.dateKey));
                item.setMonto(obj.isNull("cnclcnVlorPgo") ? 0 : obj.getDouble("cnclcnVlorPgo"));

                items.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return items;
    }

    /**
     * Convierte una respuesta web con los datos de un cliente en una entidad
     *
     * @param responseWeb respuesta web
     * @return entidad Cliente
     */
    public CreditRecord parseCliente(String responseWeb) {
        // Two failure levels decide what the caller gets. If the text or its "cliente" object
        // cannot be read, the result is an empty CreditRecord. If a field fails inside, the record
        // keeps the fields set before it and is not cached, because the delete and insert come
        // last.
        CreditRecord item = new CreditRecord();

        try {

            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONObject obj = jsonObject.getJSONObject("cliente");
            item = new CreditRecord();

            try {
                // "enmora" and "clntePrsnaId" are the only reads in this block without a guard.
                // The person id also becomes the key that replaces the cached client further down.
                item.setActive(obj.getBoolean("enmora"));
                item.setDayCount(obj.getInt("clntePrsnaId"));
                // lastSync is stamped from the device clock at parse time, not from any value in
                // the response.
                item.setLastSync(new Timestamp(System.currentTimeMillis()));
                item.setCustomerType(obj.isNull("css") ? "" : obj.getString("css"));

                item.setComment(obj.isNull("emprsaNmbre") ? "" : obj.getString("emprsaNmbre"));
                item.setCity(obj.isNull("prsnaCmpo3") ? "" : obj.getString("prsnaCmpo3"));
                item.setPenalty(obj.isNull("mora") ? 0 : obj.getDouble("mora"));

                item.setFirstName(obj.isNull("prsnaAplldo") ? "" : obj.getString("prsnaAplldo"));
                item.setLastName(obj.isNull("prsnaAprtmnto") ? "" : obj.getString("prsnaAprtmnto"));
                item.setDocumentNumber(obj.isNull("prsnaCdad") ? "" : obj.getString("prsnaCdad"));
                item.setAddress(obj.isNull("prsnaCmpo1") ? "" : obj.getString("prsnaCmpo1"));
                item.setPhone(obj.isNull("prsnaCrreoElctrnco") ? "" : obj.getString("prsnaCrreoElctrnco"));
                item.setLongitude(obj.isNull("clnteLngtud") ? 0 : obj.getDouble("clnteLngtud"));
                item.setLatitude(obj.isNull("clnteLttud") ? 0 : obj.getDouble("clnteLttud"));
                item.setInstallmentNumber(obj.isNull(Keys.clientPositionKey) ? 0 : obj.getInt(Keys.clientPositionKey));

                item.setCollector(obj.isNull("prsnaDprtmntoNombre") ? "" : obj.getString("prsnaDprtmntoNombre"));
                item.setZone(obj.isNull("prsnaCdadNombre") ? "" : obj.getString("prsnaCdadNombre"));
                item.setCapitalInterest(obj.isNull("capitalInetereses") ? 0 : obj.getDouble("capitalInetereses"));

                item.setEmail(obj.isNull("prsnaDprtmnto") ? "" : obj.getString("prsnaDprtmnto"));
                item.setNeighborhood(obj.isNull("prsnaDrccion") ? "" : obj.getString("prsnaDrccion"));

                item.setCode(obj.isNull("prsnaNmbre") ? "" : obj.getString("prsnaNmbre"));
                item.setName(obj.isNull("prsnaNmroIdntfccion") ? "" : obj.getString("prsnaNmroIdntfccion"));
                item.setContactName(obj.isNull("prsnaOfcna") ? "" : obj.getString("prsnaOfcna"));
                item.setStatus(obj.isNull("prsnaTlfnoCllar") ? "" : obj.getString("prsnaTlfnoCllar"));
                item.setObservation(obj.isNull("prsnaTlfnoFjo") ? "" : obj.getString("prsnaTlfnoFjo"));
                item.setCapital(obj.isNull("saldoMora") ? 0 : obj.getDouble("saldoMora"));
                item.setInstallments(obj.isNull("tipoClnteEmprsaEmprsaId") ? -1 : obj.getInt("tipoClnteEmprsaEmprsaId"));
                item.setOverdueDays(obj.isNull("tipoClnteEmprsaTpoClnteId") ? 0 : obj.getInt("tipoClnteEmprsaTpoClnteId"));
                item.setFrequency(obj.isNull("tpoNmbre") ? "" : obj.getString("tpoNmbre"));
                item.setSequence(obj.isNull("vencidas") ? 0 : obj.getInt("vencidas"));
                item.setContactName(obj.isNull("prsnaOfcna") ? "" : obj.getString("prsnaOfcna"));
                item.setCreditType(obj.isNull("prsnaEmprsaTrbja") ? "" : obj.getString("prsnaEmprsaTrbja"));
                // The rate is read with getInt, which drops any fraction, so a
                // Keys.interestForwardKey value of 4.5 stores 4.
                item.setRate(obj.isNull(Keys.interestForwardKey) ? 0 : obj.getInt(Keys.interestForwardKey));

                try {
                    // The route id and name have their own try, so a failure here does not drop
                    // the client. Because the id is read first, a failure on it also leaves the
                    // route name unset.
                    item.setPaymentCount(obj.isNull("rtaId") ? null : obj.getInt("rtaId"));
                    item.setPaymentDate(obj.isNull("rtaNmbre") ? null : obj.getString("rtaNmbre"));
                } catch (Exception ex) {
                }

                // The same Keys.balanceKey value fills both interest fields, truncated to an int,
                // so 1520.9 becomes 1520. Keys.clientPositionKey likewise fills both the
                // installment number above and the capital due below.
                item.setInterestDue(obj.isNull(Keys.balanceKey) ? 0 : obj.getInt(Keys.balanceKey));
                item.setInterest(obj.isNull(Keys.balanceKey) ? 0 : obj.getInt(Keys.balanceKey));
                item.setTotalDue(obj.isNull("capitalRestante") ? 0 : obj.getInt("capitalRestante"));
                // Capital with interest and mora are read again here as doubles. The balance
                // fields are read as whole numbers.
                item.setCapitalInterest(obj.isNull("capitalInetereses") ? 0 : obj.getDouble("capitalInetereses"));
                item.setPenalty(obj.isNull("mora") ? 0 : obj.getDouble("mora"));
                item.setCapitalPaid(obj.isNull("capitalPagado") ? 0 : obj.getDouble("capitalPagado"));
                item.setLateFee(obj.isNull("proximaCuota") ? 0 : obj.getDouble("proximaCuota"));
                item.setInterestDue(obj.isNull(Keys.balanceKey) ? 0 : obj.getInt(Keys.balanceKey));
                item.setCapitalDue(obj.isNull(Keys.clientPositionKey) ? 0 : obj.getInt(Keys.clientPositionKey));

                //elimina el cliente por su identificador unico (no debe duplicarse)
                clienteDao.deleteClientePorPersona(String.valueOf(item.getDayCount()));
                // The delete uses String.valueOf of the person id, so a client with "clntePrsnaId"
                // 42 replaces any cached row stored under "42". If insertCliente then throws, that
                // client is left out of the cache.
                clienteDao.insertCliente(item);
            } catch (Exception ex) {

                try {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return item;
    }

    /**
     * Convierte una respuesta web con los datos de un cliente en una entidad
     *
     * @param responseWeb respuesta web
     * @return entidad Cliente
     */
    public CreditRecord parseClienteObject(String responseWeb) {
        // Uses the same field mapping as parseCliente, but the response itself is the client
        // object instead of holding it under "cliente". The same two failure levels apply, and so
        // does the delete-then-insert keyed by person id.
        CreditRecord item = new CreditRecord();

        try {

            JSONObject obj = new JSONObject(responseWeb.trim());
            item = new CreditRecord();

            try {
                item.setActive(obj.getBoolean("enmora"));
                item.setDayCount(obj.getInt("clntePrsnaId"));
                item.setLastSync(new Timestamp(System.currentTimeMillis()));
                item.setCustomerType(obj.isNull("css") ? "" : obj.getString("css"));

                item.setComment(obj.isNull("emprsaNmbre") ? "" : obj.getString("emprsaNmbre"));
                item.setCity(obj.isNull("prsnaCmpo3") ? "" : obj.getString("prsnaCmpo3"));
                item.setPenalty(obj.isNull("mora") ? 0 : obj.getDouble("mora"));

                item.setFirstName(obj.isNull("prsnaAplldo") ? "" : obj.getString("prsnaAplldo"));
                item.setLastName(obj.isNull("prsnaAprtmnto") ? "" : obj.getString("prsnaAprtmnto"));
                item.setDocumentNumber(obj.isNull("prsnaCdad") ? "" : obj.getString("prsnaCdad"));
                item.setAddress(obj.isNull("prsnaCmpo1") ? "" : obj.getString("prsnaCmpo1"));
                item.setPhone(obj.isNull("prsnaCrreoElctrnco") ? "" : obj.getString("prsnaCrreoElctrnco"));
                item.setLongitude(obj.isNull("clnteLngtud") ? 0 : obj.getDouble("clnteLngtud"));
                item.setLatitude(obj.isNull("clnteLttud") ? 0 : obj.getDouble("clnteLttud"));
                item.setInstallmentNumber(obj.isNull(Keys.clientPositionKey) ? 0 : obj.getInt(Keys.clientPositionKey));

                item.setCollector(obj.isNull("prsnaDprtmntoNombre") ? "" : obj.getString("prsnaDprtmntoNombre"));
                item.setZone(obj.isNull("prsnaCdadNombre") ? "" : obj.getString("prsnaCdadNombre"));
                item.setCapitalInterest(obj.isNull("capitalInetereses") ? 0 : obj.getDouble("capitalInetereses"));

                item.setEmail(obj.isNull("prsnaDprtmnto") ? "" : obj.getString("prsnaDprtmnto"));
                item.setNeighborhood(obj.isNull("prsnaDrccion") ? "" : obj.getString("prsnaDrccion"));

                item.setCode(obj.isNull("prsnaNmbre") ? "" : obj.getString("prsnaNmbre"));
                item.setName(obj.isNull("prsnaNmroIdntfccion") ? "" : obj.getString("prsnaNmroIdntfccion"));
                item.setContactName(obj.isNull("prsnaOfcna") ? "" : obj.getString("prsnaOfcna"));
                item.setStatus(obj.isNull("prsnaTlfnoCllar") ? "" : obj.getString("prsnaTlfnoCllar"));
                item.setObservation(obj.isNull("prsnaTlfnoFjo") ? "" : obj.getString("prsnaTlfnoFjo"));
                item.setCapital(obj.isNull("saldoMora") ? 0 : obj.getDouble("saldoMora"));
                item.setInstallments(obj.isNull("tipoClnteEmprsaEmprsaId") ? -1 : obj.getInt("tipoClnteEmprsaEmprsaId"));
                item.setOverdueDays(obj.isNull("tipoClnteEmprsaTpoClnteId") ? 0 : obj.getInt("tipoClnteEmprsaTpoClnteId"));
                item.setFrequency(obj.isNull("tpoNmbre") ? "" : obj.getString("tpoNmbre"));
                item.setSequence(obj.isNull("vencidas") ? 0 : obj.getInt("vencidas"));
                item.setContactName(obj.isNull("prsnaOfcna") ? "" : obj.getString("prsnaOfcna"));
                item.setCreditType(obj.isNull("prsnaEmprsaTrbja") ? "" : obj.getString("prsnaEmprsaTrbja"));
                item.setRate(obj.isNull(Keys.interestForwardKey) ? 0 : obj.getInt(Keys.interestForwardKey));

                try {
                    item.setPaymentCount(obj.isNull("rtaId") ? null : obj.getInt("rtaId"));
                    item.setPaymentDate(obj.isNull("rtaNmbre") ? null : obj.getString("rtaNmbre"));
                } catch (Exception ex) {
                }

                item.setInterestDue(obj.isNull(Keys.balanceKey) ? 0 : obj.getInt(Keys.balanceKey));
                item.setInterest(obj.isNull(Keys.balanceKey) ? 0 : obj.getInt(Keys.balanceKey));
                item.setTotalDue(obj.isNull("capitalRestante") ? 0 : obj.getInt("capitalRestante"));
                // As in parseCliente, capital with interest and mora are read again as doubles.
                item.setCapitalInterest(obj.isNull("capitalInetereses") ? 0 : obj.getDouble("capitalInetereses"));
                item.setPenalty(obj.isNull("mora") ? 0 : obj.getDouble("mora"));
                item.setCapitalPaid(obj.isNull("capitalPagado") ? 0 : obj.getDouble("capitalPagado"));
                item.setLateFee(obj.isNull("proximaCuota") ? 0 : obj.getDouble("proximaCuota"));
                item.setInterestDue(obj.isNull(Keys.balanceKey) ? 0 : obj.getInt(Keys.balanceKey));
                item.setCapitalDue(obj.isNull(Keys.clientPositionKey) ? 0 : obj.getInt(Keys.clientPositionKey));

                //elimina el cliente por su identificador unico (no debe duplicarse)
                clienteDao.deleteClientePorPersona(String.valueOf(item.getDayCount()));
                clienteDao.insertCliente(item);
            } catch (Exception ex) {

                try {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return item;
    }

    /**
     * Obtiene los favoritos, los guarda en cache y en un mapa auxiliar
     *
     * @param responseWeb respuesta web
     */
    public void saveFavoritos(String responseWeb) {
        // The favorites table is emptied first, and Keys.flagsById is replaced with a new empty
        // map before parsing. An unreadable response therefore leaves both empty. The map is
        // assigned before the loop fills it, so a reader of Keys.flagsById gets the new map even
        // when the loop stops early.
        try {
            favoritoDao.deleteAll();
            try {
                Keys.flagsById = new HashMap<>();

                JSONObject jsonObject = new JSONObject(responseWeb.trim());
                JSONArray jsonArray = jsonObject.getJSONArray("favoritos");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    Favorite item = new Favorite();

                    item.setUserId(obj.getInt("clnteFvrtoUsrioId"));
                    item.setFavoriteId(obj.getInt("clnteFvrtoId"));
                    item.setClientId(obj.getInt("clnteFvrtoClnteId"));

                    // The map records only presence: a client id maps to true once it is a
                    // favorite. A client listed twice keeps a single map entry, while insert is
                    // called for both favorite rows.
                    Keys.flagsById.put(item.getClientId(), true);
                    favoritoDao.insert(item);
                }
            } catch (Exception cex) {
                cex.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves clientes into the cache with a delay
     *
     * @param responseWeb respuesta web
     */
    public void saveClientesAsync(final String responseWeb, final SessionManager session) {

        // Returns right after scheduling. The actual cache rewrite runs in a Runnable posted with
        // a 5000 ms delay, so the client cache has not changed yet when this method returns.
        try {

            Log.i(tag, "INICIA GUARDAR CLIENTES");

            // The branches compare minutesBetween(now, Keys.lastDate) with 3.0. Above it, the time
            // is refreshed; below it, the method only logs; a value of exactly 3.0 matches neither
            // branch; a null lastDate is set to now. Whichever branch runs, the Runnable below is
            // still posted, because these branches only record the time and log.
            if(Keys.lastDate!=null && Utilities.minutesBetween(new Date(System.currentTimeMillis()), Keys.lastDate) > 3.0F)
            {

                Keys.lastDate = new Date(System.currentTimeMillis());
                Log.i(tag, "SI PROCESA  EL GUARDAR CLIENTES");

            }
            else if(Keys.lastDate!=null && Utilities.minutesBetween(new Date(System.currentTimeMillis()), Keys.lastDate) < 3.0F)
            {
                Log.i(tag, "..NO PROCESA  EL GUARDAR CLIENTES");

            }
            else if(Keys.lastDate==null)
            {
                Keys.lastDate = new Date(System.currentTimeMillis());
                Log.i(tag, ".NULL GUARDAR CLIENTES");
            }

            // new Handler() binds to the calling thread's Looper. This method must therefore be
            // called from a thread that has one, such as the main thread. Otherwise the
            // constructor throws, the outer catch prints it, and no save is scheduled. The delayed
            // run, including its database writes, happens on that same thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The Runnable deletes every cached client once the "clientes" array has been
                    // found. If it is missing or the JSON is malformed, the cache and the session
                    // JSON are kept. If an entry fails partway, the entries
                    // before it stay inserted and the rest are dropped.
                    try {
                        Log.i(tag, ".EJECUTA Runnable GUARDAR CLIENTES");

                        try {
                            JSONObject jsonObject = new JSONObject(responseWeb.trim());
                            JSONArray jsonArray = jsonObject.getJSONArray("clientes");
                            //borrar clientes
                            clienteDao.deleteClientes();
                            // The session copy of the JSON is written after the array is found and
                            // the old clients are deleted, but before any entry is parsed. It is
                            // therefore saved even when some entries later fail and are missing
                            // from the cache.
                            session.saveClientesJson(responseWeb);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                CreditRecord item = new CreditRecord();

                                // As in parseCliente, "enmora" and "clntePrsnaId" must be present
                                // and non-null. A client missing either one ends the loop, and the
                                // clients before it stay inserted.
                                item.setActive(obj.getBoolean("enmora"));
                                item.setDayCount(obj.getInt("clntePrsnaId"));
                                item.setLastSync(new Timestamp(System.currentTimeMillis()));
                                item.setCustomerType(obj.isNull("css") ? "" : obj.getString("css"));

                                item.setComment(obj.isNull("emprsaNmbre") ? "" : obj.getString("emprsaNmbre"));
                                item.setPenalty(obj.isNull("mora") ? 0 : obj.getDouble("mora"));

                                item.setFirstName(obj.isNull("prsnaAplldo") ? "" : obj.getString("prsnaAplldo"));
                                item.setLastName(obj.isNull("prsnaAprtmnto") ? "" : obj.getString("prsnaAprtmnto"));
                                item.setDocumentNumber(obj.isNull("prsnaCdad") ? "" : obj.getString("prsnaCdad"));
                                item.setAddress(obj.isNull("prsnaCmpo1") ? "" : obj.getString("prsnaCmpo1"));
                                item.setPhone(obj.isNull("prsnaCrreoElctrnco") ? "" : obj.getString("prsnaCrreoElctrnco"));
                                item.setLongitude(obj.isNull("clnteLngtud") ? 0 : obj.getDouble("clnteLngtud"));
                                item.setLatitude(obj.isNull("clnteLttud") ? 0 : obj.getDouble("clnteLttud"));

                                item.setCollector(obj.isNull("prsnaDprtmntoNombre") ? "" : obj.getString("prsnaDprtmntoNombre"));
                                item.setZone(obj.isNull("prsnaCdadNombre") ? "" : obj.getString("prsnaCdadNombre"));

                                item.setEmail(obj.isNull("prsnaDprtmnto") ? "" : obj.getString("prsnaDprtmnto"));
                                item.setNeighborhood(obj.isNull("prsnaDrccion") ? "" : obj.getString("prsnaDrccion"));
                                item.setCode(obj.isNull("prsnaNmbre") ? "" : obj.getString("prsnaNmbre"));
                                item.setName(obj.isNull("prsnaNmroIdntfccion") ? "" : obj.getString("prsnaNmroIdntfccion"));
                                item.setContactName(obj.isNull("prsnaOfcna") ? "" : obj.getString("prsnaOfcna"));
                                item.setStatus(obj.isNull("prsnaTlfnoCllar") ? "" : obj.getString("prsnaTlfnoCllar"));
                                item.setObservation(obj.isNull("prsnaTlfnoFjo") ? "" : obj.getString("prsnaTlfnoFjo"));
                                item.setCapital(obj.isNull("saldoMora") ? 0 : obj.getDouble("saldoMora"));
                                item.setInstallments(obj.isNull("tipoClnteEmprsaEmprsaId") ? -1 : obj.getInt("tipoClnteEmprsaEmprsaId"));
                                item.setOverdueDays(obj.isNull("tipoClnteEmprsaTpoClnteId") ? 0 : obj.getInt("tipoClnteEmprsaTpoClnteId"));
                                item.setFrequency(obj.isNull("tpoNmbre") ? "" : obj.getString("tpoNmbre"));
                                item.setSequence(obj.isNull("vencidas") ? 0 : obj.getInt("vencidas"));
                                item.setContactName(obj.isNull("prsnaOfcna") ? "" : obj.getString("prsnaOfcna"));
                                item.setCreditType(obj.isNull("prsnaEmprsaTrbja") ? "" : obj.getString("prsnaEmprsaTrbja"));

                                // These four reads have no null guard. Each key must be present,
                                // or the loop stops at this client. The capital left set here is
                                // set again a few lines down.
                                item.setTotalDue(obj.getDouble("capitalRestante"));
                                item.setRegion(obj.getString("tpoNmbre"));
                                item.setCity(obj.getString("prsnaCmpo3"));
                                item.setRoute(obj.getString("tpoNmbre"));

                                try {
                                    item.setPaymentDate(obj.isNull("rtaNmbre") ? null : obj.getString("rtaNmbre"));
                                    item.setPaymentCount(obj.isNull("rtaId") ? null : obj.getInt("rtaId"));
                                } catch (Exception ex) {
                                }

                                // Interest keeps the Keys.balanceKey value as a double, while
                                // interestDue further down takes the same key through getInt. A
                                // balance of 1520.9 therefore gives interest 1520.9 and
                                // interestDue 1520.
                                item.setInterest(obj.isNull(Keys.balanceKey) ? 0 : obj.getDouble(Keys.balanceKey));
                                item.setTotalDue(obj.isNull("capitalRestante") ? 0 : obj.getDouble("capitalRestante"));
                                item.setCapitalInterest(obj.isNull("capitalInetereses") ? 0 : obj.getDouble("capitalInetereses"));
                                item.setPenalty(obj.isNull("mora") ? 0 : obj.getDouble("mora"));
                                item.setCapitalPaid(obj.isNull("capitalPagado") ? 0 : obj.getDouble("capitalPagado"));
                                item.setLateFee(obj.isNull("proximaCuota") ? 0 : obj.getDouble("proximaCuota"));
                                item.setInterestDue(obj.isNull(Keys.balanceKey) ? 0 : obj.getInt(Keys.balanceKey));
                                item.setCapitalDue(obj.isNull(Keys.clientPositionKey) ? 0 : obj.getInt(Keys.clientPositionKey));
                                // There is no per-client delete here, because the whole table was
                                // cleared above. insertCliente is called once for each occurrence,
                                // so a client listed twice in the array is passed to it twice.
                                clienteDao.insertCliente(item);

                            }

                            Log.i(tag, "TERMINA INSERTAR GUARDAR CLIENTES");

                        } catch (Exception ex) {

                            try {
                                ex.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 5000);

            // This line logs right after posting, about five seconds before the Runnable logs that
            // it started. The two log lines show the scheduling and the actual save as separate
            // events.
            Log.i(tag, "TERMINA GUARDAR CLIENTES");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Obtiene el listado de estados de los dias
     *
     * @param responseWeb respuesta web
     * @return lista de objetos IdTextoActivo
     */
    public List<IdTextoActivo> parseEstados(String responseWeb) {
        // Builds the day list only. The id, name and selected flag are all required, so a day
        // missing one ends the loop. The selected flag also accepts the strings "true" and
        // "false".
        List<IdTextoActivo> items = new ArrayList<>();
        try {

            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray(Keys.customerDaysKey);


            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                IdTextoActivo item = new IdTextoActivo();

                item.setId(obj.getInt(Keys.dayIdKey));
                item.setNombre(obj.getString(Keys.dayNameKey));
                item.setActivo(obj.getBoolean(Keys.selectedKey));

                items.add(item);
            }

        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return items;
    }

    /**
     * Convierte los clientes (si guardar = true, guarda el JSON en la sesion)
     *
     * @param responseWeb respuesta web
     */
    public List<CreditRecord> parseClientes(String responseWeb, SessionManager session, boolean guardar) {
        // Nothing is cached here. With guardar true, the raw response is stored in the session
        // once the "clientes" array is found, before any entry is parsed. Entries are built like
        // those in saveClientesAsync, but without coordinates, and with "capitalPrestado" in
        // balance and "clnteFchaCrdoTexto" as the due date.
        List<CreditRecord> items = new ArrayList<>();

        try {

            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray("clientes");
            if(guardar)
                session.saveClientesJson(responseWeb);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                CreditRecord item = new CreditRecord();

                item.setActive(obj.getBoolean("enmora"));
                item.setDayCount(obj.getInt("clntePrsnaId"));
                item.setLastSync(new Timestamp(System.currentTimeMillis()));
                item.setCustomerType(obj.isNull("css") ? "" : obj.getString("css"));

                item.setComment(obj.isNull("emprsaNmbre") ? "" : obj.getString("emprsaNmbre"));
                item.setPenalty(obj.isNull("mora") ? 0 : obj.getDouble("mora"));

                item.setFirstName(obj.isNull("prsnaAplldo") ? "" : obj.getString("prsnaAplldo"));
                item.setLastName(obj.isNull("prsnaAprtmnto") ? "" : obj.getString("prsnaAprtmnto"));
                item.setDocumentNumber(obj.isNull("prsnaCdad") ? "" : obj.getString("prsnaCdad"));
                item.setAddress(obj.isNull("prsnaCmpo1") ? "" : obj.getString("prsnaCmpo1"));
                item.setPhone(obj.isNull("prsnaCrreoElctrnco") ? "" : obj.getString("prsnaCrreoElctrnco"));

                item.setCollector(obj.isNull("prsnaDprtmntoNombre") ? "" : obj.getString("prsnaDprtmntoNombre"));
                item.setZone(obj.isNull("prsnaCdadNombre") ? "" : obj.getString("prsnaCdadNombre"));

                item.setEmail(obj.isNull("prsnaDprtmnto") ? "" : obj.getString("prsnaDprtmnto"));
                item.setNeighborhood(obj.isNull("prsnaDrccion") ? "" : obj.getString("prsnaDrccion"));
                item.setCode(obj.isNull("prsnaNmbre") ? "" : obj.getString("prsnaNmbre"));
                item.setName(obj.isNull("prsnaNmroIdntfccion") ? "" : obj.getString("prsnaNmroIdntfccion"));
                item.setContactName(obj.isNull("prsnaOfcna") ? "" : obj.getString("prsnaOfcna"));
                item.setStatus(obj.isNull("prsnaTlfnoCllar") ? "" : obj.getString("prsnaTlfnoCllar"));
                item.setObservation(obj.isNull("prsnaTlfnoFjo") ? "" : obj.getString("prsnaTlfnoFjo"));
                item.setCapital(obj.isNull("saldoMora") ? 0 : obj.getDouble("saldoMora"));
                item.setInstallments(obj.isNull("tipoClnteEmprsaEmprsaId") ? -1 : obj.getInt("tipoClnteEmprsaEmprsaId"));
                item.setOverdueDays(obj.isNull("tipoClnteEmprsaTpoClnteId") ? 0 : obj.getInt("tipoClnteEmprsaTpoClnteId"));
                item.setFrequency(obj.isNull("tpoNmbre") ? "" : obj.getString("tpoNmbre"));
                item.setSequence(obj.isNull("vencidas") ? 0 : obj.getInt("vencidas"));
                item.setContactName(obj.isNull("prsnaOfcna") ? "" : obj.getString("prsnaOfcna"));
                item.setCreditType(obj.isNull("prsnaEmprsaTrbja") ? "" : obj.getString("prsnaEmprsaTrbja"));
                // These three reads have no guard, so an entry lacking "tpoNmbre" or "prsnaCmpo3"
                // ends the loop here, and only the earlier clients are returned. "tpoNmbre" fills
                // both region and route.
                item.setRegion(obj.getString("tpoNmbre"));
                item.setCity(obj.getString("prsnaCmpo3"));
                item.setRoute(obj.getString("tpoNmbre"));

                try {
                    item.setPaymentDate(obj.isNull("rtaNmbre") ? null : obj.getString("rtaNmbre"));

                    item.setPaymentCount(obj.isNull("rtaId") ? null : obj.getInt("rtaId"));
                } catch (Exception ex) {
                }

                // These amounts are read as doubles, as parseClientesResumen reads the same keys.
                item.setInterest(obj.isNull(Keys.balanceKey) ? 0 : obj.getDouble(Keys.balanceKey));
                item.setTotalDue(obj.isNull("capitalRestante") ? 0 : obj.getDouble("capitalRestante"));
                item.setBalance(obj.isNull("capitalPrestado") ? 0 : obj.getDouble("capitalPrestado"));
                item.setCapitalInterest(obj.isNull("capitalInetereses") ? 0 : obj.getDouble("capitalInetereses"));
                item.setPenalty(obj.isNull("mora") ? 0 : obj.getDouble("mora"));
                item.setDueDate(obj.isNull("clnteFchaCrdoTexto") ? "" : obj.getString("clnteFchaCrdoTexto"));

                items.add(item);
            }

        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return items;

    }

    /**
     * Convierte el resumen de los clientes y guarda el JSON en la sesion
     *
     * @param responseWeb respuesta web
     */
    public List<CreditRecord> parseClientesResumen(String responseWeb, SessionManager session) {
        // Always saves the raw response to the session once the array is found, whereas
        // parseClientes saves it only when guardar is true. Each CreditRecord gets just seven
        // amount and count fields, all guarded, so missing keys become 0 instead of ending the
        // loop.
        List<CreditRecord> items = new ArrayList<>();

        try {

            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray("clientes");
            session.saveClientesJson(responseWeb);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                CreditRecord item = new CreditRecord();

                item.setInterest(obj.isNull(Keys.balanceKey) ? 0 : obj.getDouble(Keys.balanceKey));
                item.setTotalDue(obj.isNull("capitalRestante") ? 0 : obj.getDouble("capitalRestante"));
                item.setBalance(obj.isNull("capitalPrestado") ? 0 : obj.getDouble("capitalPrestado"));
                item.setCapitalInterest(obj.isNull("capitalInetereses") ? 0 : obj.getDouble("capitalInetereses"));
                item.setPenalty(obj.isNull("mora") ? 0 : obj.getDouble("mora"));
                item.setLateFee(obj.isNull("proximaCuota") ? 0 : obj.getDouble("proximaCuota"));
                item.setSequence(obj.isNull("vencidas") ? 0 : obj.getInt("vencidas"));

                items.add(item);
            }

        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return items;

    }

    /**
     * Salva los saldos de la solicitud
     *
     * @param responseWeb respuesta web
     */
    public Installment parseSaldos(String responseWeb) {
        // The cache is cleared before the try, so an exception from deleteAll reaches the caller,
        // and every response, even an unreadable one, empties the installment cache. The method
        // returns only the last installment parsed, or a blank Installment when none was parsed.
        Installment item = new Installment();
        saldoDao.deleteAll();

        try {

            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray("saldos");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                item = new Installment();
                // All five amounts are read with getInt, which drops fractions, so a
                // "ctaIntresCrrnte" of 33.33 stores 33. A failure on any of these keys ends the
                // loop. Only the due date may fail quietly.
                item.setId(obj.getInt("ctaId"));
                item.setCapital(obj.getInt("ctaCptal"));
                item.setCost(obj.getInt("ctaCsto"));
                item.setInterest(obj.getInt("ctaIntresCrrnte"));
                item.setTotalPaid(obj.getInt("ctaTtalPgar"));
                try {
                    Date fecha = DateParser.parseDate(obj.getString("ctaVncmnto"), "yyyy-MM-dd'T'HH:mm:ssS");
                    item.setDueDate(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(fecha.getTime())));
                } catch (Exception e) {
                    try {
                        Date fecha = DateParser.parseDate(obj.getString("ctaVncmnto"), "yyyy-MM-dd'T'HH:mm:SSSXXX");
                        item.setDueDate(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(fecha.getTime())));
                    } catch (Exception ex) {
                    }
                }

                // The insert runs for every entry that reaches it. An installment whose due date
                // matched neither pattern is still cached, just without a due date.
                saldoDao.insert(item);
            }

        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return item;
    }

    /**
     * Obtiene el listado de gastos a partir de una respuesta web
     *
     * @param responseWeb respuesta web
     * @return lista de Gasto
     */
    public List<ExpenseRecord> parseGastos(String responseWeb) {
        List<ExpenseRecord> items = new ArrayList<>();
        try {

            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray("gastos");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                ExpenseRecord item = new ExpenseRecord();

                try {
                    // The first two attempts parse "gstoFcha" with the same yyyy/MM/dd pattern, so
                    // for a given text they succeed or fail together. When they succeed, the
                    // second overwrites the first, and code holds the offset format. The third
                    // attempt reads date-time text and, if it succeeds, leaves day-first text. A
                    // date no pattern accepts leaves code unset, and the expense is still listed.
                    Date fecha = DateParser.parseDate(obj.getString("gstoFcha"), "yyyy/MM/dd");
                    item.setCode(Utilities.formatDate(new Date(fecha.getTime()), "yyyy-MM-dd'T'HH:mm:ssS"));
                } catch (Exception e) {
                }
                try {
                    Date fecha = DateParser.parseDate(obj.getString("gstoFcha"), "yyyy/MM/dd");
                    item.setCode(Utilities.formatDate(new Date(fecha.getTime()), "yyyy-MM-dd'T'HH:mm:SSSXXX"));
                } catch (Exception e) {
                }
                try {
                    Date fecha = DateParser.parseDate(obj.getString("gstoFcha"), "yyyy-MM-dd'T'HH:mm:ss");
                    item.setCode(Utilities.formatDate(new Date(fecha.getTime()), "dd-MM-yyyy HH:mm"));
                } catch (Exception e) {
                }

                // The remaining six keys are required. The expense type id goes into index and the
                // type's company id into rank, so a missing key ends the loop with the earlier
                // expenses returned.
                item.setNumber(obj.getInt("gstoId"));
                item.setDescription(obj.getString("gstoNmbre"));
                item.setIndex(obj.getInt("gstoTpoGstoId"));
                item.setAmount(obj.getDouble("gstoVlor"));
                item.setSubtitle(obj.getString("tpoGstoNmbre"));
                item.setRank(obj.getInt("tpoGstoEmprsaId"));

                items.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return items;
    }

    /**
     * Obtiene el listado de ganancias a partir de una respuesta web
     *
     * @param responseWeb respuesta web
     * @return listado de Ganancia
     */
    public List<Cuota> parseGanancias(String responseWeb) {
        List<Cuota> items = new ArrayList<>();
        try {

            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray("ganancias");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                Cuota item = new Cuota();

                // Each entry must carry all six keys. The profit goes into interes, the person
                // name into estado, the Keys.dateKey text into comentario unchanged, and
                // "slctudCrdtoVlor" into saldo.
                item.setNumero(obj.getInt(Keys.idKey));
                item.setIdentificador(obj.getInt("slctudCrdtoId"));
                item.setInteres(obj.getDouble("ganancia"));
                item.setEstado(obj.getString("prsnaNmbre"));
                item.setComentario(obj.getString(Keys.dateKey));
                item.setSaldo(obj.getDouble("slctudCrdtoVlor"));

                items.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return items;
    }

    /**
     * Obtiene el listado de pagos realizados de una solicitud
     *
     * @param responseWeb respuesta web
     * @return Lista de Pagos
     */
    public List<com.velvavio.movil.pago.Cobro> parsePagos(String responseWeb) {
        List<com.velvavio.movil.pago.Cobro> items = new ArrayList<>();
        try {

            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray("pagos");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                com.velvavio.movil.pago.Cobro item = new com.velvavio.movil.pago.Cobro();

                // The result uses the Cobro class from the pago package, not the pagos.Cobro
                // imported above. referencia takes "pgoCtaId" through getString, which turns a
                // numeric id such as 15 into "15".
                item.setReferencia(obj.getString("pgoCtaId"));
                item.setCuotas(obj.getInt("ctaSlctudCrdtoId"));

                // Each of the two dates tries two patterns, and the second is tried only if the
                // first throws. A date that neither pattern accepts leaves its field unset without
                // dropping the payment.
                try {
                    Date fecha = DateParser.parseDate(obj.getString("ctaVncmnto"), "yyyy-MM-dd'T'HH:mm:ssS");
                    item.setFechaDiasAtraso(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(fecha.getTime())));
                } catch (Exception e) {
                    try {
                        Date fecha = DateParser.parseDate(obj.getString("ctaVncmnto"), "yyyy-MM-dd'T'HH:mm:SSSXXX");
                        item.setFechaDiasAtraso(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(fecha.getTime())));
                    } catch (Exception ex) {
                    }
                }

                // These amounts are required and map by position, not by name: "pgoCtaTtalPgar"
                // fills mora, "pgoCtaCsto" fills cuota, and "pgoCtaCtaId" fills diasAtraso as an
                // int.
                item.setCapital(obj.getDouble("pgoCtaCptal"));
                item.setMora(obj.getDouble("pgoCtaTtalPgar"));
                item.setCuota(obj.getDouble("pgoCtaCsto"));
                item.setDiasAtraso(obj.getInt("pgoCtaCtaId"));

                try {
                    // The payment date is tried first with parseIsoDate and "yyyy-MM-dd HH:mm",
                    // then with parseDate and the offset pattern. Either way it is stored as
                    // yyyy/MM/dd.
                    Date fecha = DateParser.parseIsoDate(obj.getString("pgoCtaFchaPgo"), "yyyy-MM-dd HH:mm");
                    item.setFecha(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(fecha.getTime())));
                } catch (Exception e) {
                    try {
                        Date fecha = DateParser.parseDate(obj.getString("pgoCtaFchaPgo"), "yyyy-MM-dd'T'HH:mm:SSSXXX");
                        item.setFecha(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(fecha.getTime())));
                    } catch (Exception ex) {
                    }
                }

                item.setReferencia(obj.getString("pgoCtaId"));
                item.setInteres(obj.getDouble("pgoCtaIntres"));
                item.setDescuento(obj.getDouble("pgoCtaIntresMra"));
                item.setObservacion(obj.getString("prsnaNmroIdntfccion"));
                item.setNombre(obj.getString("prsnaNmbre"));
                item.setUsuario(obj.getString("usrioUsrio"));
                item.setSaldo(obj.getDouble("pgoCtaSldo"));

                try {
                    Date fecha = DateParser.parseDate(obj.getString("ctaVncmnto"), "yyyy-MM-dd'T'HH:mm:ssS");
                    item.setFechaDiasAtraso(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(fecha.getTime())));
                } catch (Exception e) {
                    try {
                        Date fecha = DateParser.parseDate(obj.getString("ctaVncmnto"), "yyyy-MM-dd'T'HH:mm:SSSXXX");
                        item.setFechaDiasAtraso(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(fecha.getTime())));
                    } catch (Exception ex) {
                    }
                }

                items.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return items;
    }

    /**
     * Obtiene el listado de opciones de pago
     *
     * @param responseWeb respuesta web
     * @return Lista de opciones de pago
     */
    public List<com.velvavio.movil.pago.Resumen> parseOpcionesPago(String responseWeb) {
        List<com.velvavio.movil.pago.Resumen> items = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray("listaOpcionesPago");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                com.velvavio.movil.pago.Resumen item = new com.velvavio.movil.pago.Resumen();

                // Each option needs Keys.idKey, Keys.nameKey and Keys.valueKey. The id is read
                // with getString, so a numeric id such as 3 arrives as the text "3" in codigo.
                item.setCodigo(obj.getString(Keys.idKey));
                item.setDescripcion(obj.getString(Keys.nameKey));
                item.setMonto(obj.getDouble(Keys.valueKey));

                items.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return items;
    }

    /**
     * Saves menus in the cache
     *
     * @param responseWeb JSON data
     */
    public void saveMenus(String responseWeb) {
        try {
            // The menu cache is cleared before parsing, so an unreadable response leaves no menus
            // cached. In each entry, "emprsaSlug", "mdloEmprsaAlias" and "mdloEmprsaEmprsaId" are
            // required. The rest fall back to "" or -1, and a null "mdloEmprsaMvil" makes the item
            // active.
            menuDao.deleteAll();
            try {
                JSONObject jsonObject = new JSONObject(responseWeb.trim());
                JSONArray jsonArray = jsonObject.getJSONArray("menus");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    MenuItem2 item = new MenuItem2();
                    item.setTitle(obj.getString("emprsaSlug"));

                    item.setAlias(obj.getString("mdloEmprsaAlias"));

                    // The keys land in fields whose names do not match them: the company id
                    // becomes position, "mdloMdloId" width, "mdloNmbre" url, "rolId" height and
                    // "rolNombre" color. Readers of MenuItem2 must use this mapping.
                    item.setPosition(obj.getInt("mdloEmprsaEmprsaId"));

                    item.setLogo(obj.isNull("mdloEmprsaLogo") ? "" : obj.getString("mdloEmprsaLogo"));

                    item.setModuleId(obj.isNull("mdloEmprsaMdloId") ? -1 : obj.getInt("mdloEmprsaMdloId"));

                    item.setActive(obj.isNull("mdloEmprsaMvil") ? true : obj.getBoolean("mdloEmprsaMvil"));

                    item.setWidth(obj.isNull("mdloMdloId") ? -1 : obj.getInt("mdloMdloId"));

                    item.setUrl(obj.isNull("mdloNmbre") ? "" : obj.getString("mdloNmbre"));

                    item.setOrder(obj.isNull("mdloOrden") ? -1 : obj.getInt("mdloOrden"));

                    item.setHeight(obj.isNull("rolId") ? -1 : obj.getInt("rolId"));

                    item.setColor(obj.isNull("rolNombre") ? "" : obj.getString("rolNombre"));


                    menuDao.insert(item);
                }
            } catch (Exception ce) {
                try {
                    ce.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Salva la informacion basica (modalidadpago)
     *
     * @param responseWeb respuesta web
     */
    public void saveModalidadesPago(String responseWeb) {
        try {
            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray("modalidadpagos");

            // As in saveValorizadores, a missing "modalidadpagos" array or an empty one leaves the
            // cached payment modes as they are. Only a non-empty array replaces them, inserted one
            // at a time, with all four keys required.
            if (jsonArray != null && jsonArray.length() > 0) {
                //si hay modalidades borra las que existen
                //y las actualiza
                modalidadPagoDao.deleteAll();
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                PaymentMode item = new PaymentMode();
                item.setDays(obj.getInt("mdldadPgoNmroDias"));
                item.setName(obj.getString("mdldadPgoNmbre"));
                item.setId(obj.getInt("mdldadPgoId"));
                item.setOrder(obj.getInt("mdldadPgoOrden"));
                modalidadPagoDao.insert(item);
            }
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Obtiene lista de notas de un cliente
     *
     * @param responseWeb JSON data
     * @return Lista de NotaItem
     */
    public List<NotaItem> parseNotasClientes(String responseWeb) {
        List<NotaItem> items = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray("notaClientes");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                NotaItem item = new NotaItem();

                // Only the active flag and "tpoNtaClnteCss" have defaults, false and "". The six
                // id, text and name keys below are required, so a note missing one ends the loop.
                item.setActivo(obj.isNull("ntaClnteActva") ? false : obj.getBoolean("ntaClnteActva"));

                try {
                    // "ntaClnteAgnda" is parsed with the same pattern here and again below, and
                    // the same dd-MM-yyyy HH:mm text goes into both fecha and nombre. Both are
                    // set, or both are left unset when the pattern does not match.
                    Date date = DateParser.parseDate(obj.getString("ntaClnteAgnda"), "yyyy-MM-dd'T'HH:mm:ss");
                    item.setFecha(Utilities.formatDate(new Date(date.getTime()), "dd-MM-yyyy HH:mm"));
                } catch (Exception e) {
                    //formato no reconocido, se ignora
                }

                item.setClienteId(obj.getInt("ntaClnteClnteId"));

                try {
                    Date date = DateParser.parseDate(obj.getString("ntaClnteAgnda"), "yyyy-MM-dd'T'HH:mm:ss");
                    item.setNombre(Utilities.formatDate(new Date(date.getTime()), "dd-MM-yyyy HH:mm"));
                } catch (Exception e) {
                    //formato no reconocido, se ignora
                }

                item.setId(obj.getInt("ntaClnteId"));
                item.setTexto(obj.getString("ntaClnteTxto"));
                item.setTipoId(obj.getInt("tpoNtaClnteId"));
                item.setClienteNombre(obj.getString("prsnaNmbre"));
                item.setTipoNombre(obj.getString("tpoNtaClnteDscrpcion"));
                item.setEstado(obj.isNull("tpoNtaClnteCss") ? "" : obj.getString("tpoNtaClnteCss"));

                items.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return items;
    }

    /**
     * Saves ordenadores list into the cache
     *
     * @param responseWeb JSON data
     */
    public void saveOrdenadores(String responseWeb) {
        //borra los ordenadores actuales y actualiza la lista
        try {
            // The delete precedes parsing, so a response without "ordenadorCliente" leaves the
            // sorter cache empty. Only "ordndorVlor" is optional and is stored as "" when null;
            // the category, description and id must be present.
            ordenadorDao.deleteAll();
            try {
                JSONObject jsonObject = new JSONObject(responseWeb.trim());
                JSONArray jsonArray = jsonObject.getJSONArray("ordenadorCliente");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    OrdenadorCliente item = new OrdenadorCliente();

                    item.setCategoria(obj.getInt("ordndorCtgria"));
                    item.setDescripcion(obj.getString("ordndorDscrpcion"));
                    item.setOrdenadorId(obj.getInt("ordndorId"));
                    item.setValor(obj.isNull("ordndorVlor") ? "" : obj.getString("ordndorVlor"));
                    ordenadorDao.insert(item);
                }
            } catch (Exception ce) {
                ce.printStackTrace();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Obtiene lista de origenes de una transaccion
     *
     * @param responseWeb respuesta web obtenida por consola
     * @return lista de FormaPago
     */
    public List<FormaPago> parseOrigenesTransaccion(String responseWeb) {
        List<FormaPago> items = new ArrayList<>();
        try {
            // The origin cache is cleared before parsing. Each origin is then inserted and listed,
            // with all five keys required, so a failing entry keeps the earlier origins in both
            // the cache and the list.
            origenDao.deleteAll();
            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray("origenTransaccion");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                FormaPago item = new FormaPago();
                item.setPaymentId(obj.getInt("orgenTrnsccionId"));
                item.setOrder(obj.getInt("orgenTrnsccionOrden"));
                item.setName(obj.getString("orgenTrnsccionNmbre"));
                item.setCssCode(obj.getString("orgenTrnsccionCss"));
                item.setCssLabel(obj.getString("orgenTrnsccionCssLtras"));
                origenDao.insert(item);

                items.add(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Parses productos list
     *
     * @param responseWeb respuesta web
     */
    public List<com.velvavio.movil.cuenta.Detalle> parseProductos(String responseWeb) {
        List<com.velvavio.movil.cuenta.Detalle> items = new ArrayList<>();
        try {
            // The result type is the Detalle from the cuenta package. Keys.productIdKey and
            // Keys.productReferenceKey are required, and the characteristics and the three
            // numbered references default to "". The values land in cantidad, nombre, direccion,
            // telefono, observacion and correo.
            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray("listaProductos");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                com.velvavio.movil.cuenta.Detalle item = new com.velvavio.movil.cuenta.Detalle();

                item.setCantidad(obj.getInt(Keys.productIdKey));
                item.setNombre(obj.isNull(Keys.productCharacteristicsKey) ? "" : obj.getString(Keys.productCharacteristicsKey));
                item.setDireccion(obj.getString(Keys.productReferenceKey));
                item.setTelefono(obj.isNull(Keys.productReference1Key) ? "" : obj.getString(Keys.productReference1Key));
                item.setObservacion(obj.isNull(Keys.productReference2Key) ? "" : obj.getString(Keys.productReference2Key));
                item.setCorreo(obj.isNull(Keys.productReference3Key) ? "" : obj.getString(Keys.productReference3Key));

                items.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return items;
    }

    /**
     * Carga la lista de recaudos por cobrador
     *
     * @param responseWeb respuesta web
     */
    public List<Recaudo> parseRecaudosCobrador(String responseWeb) {
        List<Recaudo> items = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(responseWeb.trim());
            JSONArray jsonArray = jsonObject.getJSONArray("recaudoCobrador");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each collector entry needs all four keys. The "cobrador" text goes into nombre,
                // the user id into cantidad, the company id into frecuencia, and "sum" into total
                // as a double.
                JSONObject obj = jsonArray.getJSONObject(i);
                Recaudo item = new Recaudo();

                item.setNombre(obj.getString("cobrador"));
                item.setCantidad(obj.getInt("pgoCtaUsrioId"));
                item.setFrecuencia(obj.getInt("slctudCrdtoEmprsaId"));
                item.setTotal(obj.getDouble("sum"));

                items.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return items;
    }
}
