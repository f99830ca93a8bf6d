/*
 * Shows one client's credit detail screen and lets the user call the client, delete a loan request
 * and record payments offline. onCreateView binds every view and dialog, then fills the screen
 * twice. It first fills it synchronously from the CreditRecord passed in the arguments. It then
 * fills it again from an asynchronous server response, which is also cached in preferences. Both
 * paths feed cargarSolicitudes, which turns the JSON "solicitudes" array into ClientRecord rows
 * for OfflineRequestAdapter. The static clienteId, clienteOffline and the view fields are shared
 * state, so onCreateView must finish binding views and choosing servicio before either loader
 * runs.
 */
package com.velvavio.movil.vista.offline;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velvavio.movil.R;
import com.velvavio.movil.datos.CreditRecord;
import com.velvavio.movil.datos.LabelEntry;
import com.velvavio.movil.datos.TipoNotaRepository;
import com.velvavio.movil.datos.TipoNotaSpinnerAdapter;
import com.velvavio.movil.pago.PagoOffline;
import com.velvavio.movil.pago.PagoOfflineDao;
import com.velvavio.movil.ruta.Ruta;
import com.velvavio.movil.ruta.RutaDao;
import com.velvavio.movil.listener.SelectionListener;
import com.velvavio.movil.geo.GeoMapFragment;
import com.velvavio.movil.notacliente.NotaClienteFragment;
import com.velvavio.movil.recaudo.PagosOfflineFragment;
import com.velvavio.movil.recaudo.SummaryFragment;
import com.velvavio.movil.utilidad.CircleTransformation;
import com.velvavio.movil.utilidad.DateParser;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.adapters.OfflineRequestAdapter;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.ClientRecord;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import androidx.core.view.ViewCompat;

import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClienteDetalleOfflineFragment extends Fragment implements Serializable, Listeners.ProgressListener {

    /**
     * Simple class name, used as the log tag and as the prefix of the preference key that caches
     * each client's server response; onCreateView also publishes it to Keys.cachedValue.
     */
    private String tag = getClass().getSimpleName();
    /**
     * Static, so every instance shares it. onCreateView, cargarCliente and mostrarClienteOffline
     * write it. The network callbacks, cargarSolicitudes' row filter, the summary and notes
     * buttons and recargarConAnimacion read it, so opening another instance changes the id all of
     * them see.
     */
    public static String clienteId;
    /**
     * Assigned only in onAttach through asignarActividad; dialogs, strings, toasts and the host
     * casts all go through it, so those methods need the fragment attached first.
     */
    private Activity actividad;
    /**
     * Starts as the record passed in the arguments and is replaced by the parsed server response
     * in cargarCliente; cargarSolicitudes and the call dialog read its status value.
     */
    private CreditRecord clienteOffline;
    /**
     * Number dialed by llamar; set from the response's cell phone field, from the record's status,
     * or again when the call dialog opens.
     */
    private String telefono;
    private PagoOfflineDao pagoRepo;
    public SessionManager preferencias;
    TipoNotaRepository rutaRepo;
    /**
     * Parsed with Boolean.parseBoolean from a stored preference string, so only "true" in any
     * letter case enables it; a missing or other value leaves it false.
     */
    private boolean permitirEliminar = false;
    /**
     * Rows shown in recyclerRating; cleared and refilled on every cargarSolicitudes call, and each
     * new adapter receives this same list object.
     */
    private ArrayList<ClientRecord> solicitudes = new ArrayList<>();
    /**
     * Set to true only on the replacement instance built by recargarConAnimacion. While true,
     * cargarSolicitudes blanks each loan's "FragmentPrestamoDetalle" preference, and it is reset
     * to false when that method ends.
     */
    private boolean esSubvista = false;
    /**
     * Copied from the record in both loaders and read when the map button builds its location
     * query.
     */
    private double latitud;
    private double longitud;

    /**
     * Builds a query from the URL-encoded user, password, company slug and client id, then
     * enqueues the client request so the response arrives on a callback. When ocultarDialogo is
     * true, no progress dialog is shown or hidden; onCreateView uses that for a silent refresh,
     * while a delete reload passes false. A missing connection only shows a toast, and the request
     * is still sent.
     */
    private void cargarCliente(final String clienteId, final boolean ocultarDialogo) {
        // Written before the request so that cargarSolicitudes, which keeps only rows whose
        // clnteId equals this static id, matches the client being loaded.
        ClienteDetalleOfflineFragment.clienteId = clienteId;
        try {
            if (!SessionManager.isNetworkAvailable(actividad, "")) {
                Toast.makeText(actividad, actividad.getString(com.velvavio.movil.R.string.revise_conexion_internet), Toast.LENGTH_LONG).show();
            }
            if (preferencias.getUser().equals("USUARIO")) {
                Log.i(tag, "cierra_abrutamente");
            }
            if (!ocultarDialogo) {
                SessionManager.showProgress(actividad);
            }
            Map<String, String> pares = new HashMap<String, String>();
            // Each value is encoded as UTF-8 before QueryBuilder joins them; an encoding exception
            // would land in the outer catch.
            pares.put(Keys.PARAM_USUARIO, URLEncoder.encode(preferencias.getUser(), "UTF-8"));
            pares.put(Keys.PARAM_CLAVE, URLEncoder.encode(preferencias.getPassword(), "UTF-8"));
            pares.put(Keys.PARAM_EMPRESA, URLEncoder.encode(preferencias.getCompanySlug(), "UTF-8"));
            pares.put("clienteid", URLEncoder.encode(clienteId, "UTF-8"));
            String cadena = QueryBuilder.build(pares);
            Call<ResponseBody> call = servicio.cliente(cadena, ServiceFactory.buildHeaders(actividad));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Only a successful status with an activity reference reaches parsing; any
                        // other status skips straight to hiding the progress dialog.
                        if (response.isSuccessful() && actividad != null) {
                            // The body is read once into datos and reused for caching, for the
                            // JSON object and for the parser, because an OkHttp body cannot be
                            // read twice.
                            final String datos = response.body().string();
                            // Key is the tag plus the id; for client 42 it is
                            // "ClienteDetalleOfflineFragment42".
                            preferencias.putString(tag + clienteId, datos);
                            JSONObject cliente = new JSONObject(datos).getJSONObject("cliente");
                            clienteOffline = new ResponseParser(actividad, null).parseCliente(datos);
                            // A response that yields no record, or a record without a code, closes
                            // the host activity and stops before any view is touched.
                            if (clienteOffline == null || clienteOffline.getCode() == null) {
                                actividad.finish();
                                if (!ocultarDialogo) {
                                    SessionManager.hideProgress();
                                }
                                return;
                            }
                            // The host is cast to ClienteOfflineActivity; with any other host the
                            // cast throws, the exception is ignored and the screen still fills.
                            try {
                                ((ClienteOfflineActivity) actividad).setTelefono(clienteOffline.getStatus());
                                ((ClienteOfflineActivity) actividad).setUbicacion(clienteOffline.getLatitude(), clienteOffline.getLongitude());
                            } catch (Exception ignored) {
                            }
                            latitud = clienteOffline.getLatitude();
                            longitud = clienteOffline.getLongitude();
                            // Runs after clienteOffline is replaced because every row it builds
                            // reads the record's status.
                            cargarSolicitudes(datos);
                            // A null surname appends a single space, so "Ana" with no surname
                            // shows "Ana" followed by two spaces.
                            txtNombre.setText(cliente.getString("prsnaNmbre") + " " + (!cliente.isNull("prsnaAplldo") ? Utilities.trimToEmpty(cliente.getString("prsnaAplldo")) : " "));
                            txtUbicacion.setText(cliente.getString("prsnaDrccion"));
                            // The label is upper-cased, and a null overdue count leaves only the
                            // label and colon.
                            txtVencidas.setText(actividad.getString(com.velvavio.movil.R.string.vencidas).toUpperCase() + ": " + (cliente.isNull("vencidas") ? "" : cliente.getString("vencidas")));
                            txtProximaCuota.setText(Utilities.formatMoney(Double.valueOf(cliente.getString("proximaCuota"))));
                            txtSaldo.setText(Utilities.formatMoney(Double.valueOf(cliente.getString("saldo"))));
                            telefono = Utilities.trimToEmpty(cliente.getString("prsnaTlfnoCllar"));
                            // A non-null entry for the person id in Keys.flagsById switches the
                            // favorite button to its selected icon; otherwise the icon is left as
                            // it is.
                            if (Keys.flagsById.get(cliente.getInt("clntePrsnaId")) != null) {
                                btnFavorito.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorito_seleccionado, 0, 0, 0);
                            }
                            // The activity title mirrors the name just written to txtNombre.
                            actividad.setTitle(txtNombre.getText().toString());
                            String capital = Utilities.formatMoney(Double.parseDouble(cliente.getString("capitalRestante")));
                            String pagados = Utilities.formatMoney(Double.parseDouble(cliente.getString("capitalPagado")));
                            String cuota = Utilities.formatMoney(Double.parseDouble(cliente.getString("proximaCuota")));
                            String total = Utilities.formatMoney(clienteOffline.getCapitalInterest());
                            String saldo = Utilities.formatMoney(Double.parseDouble(cliente.getString("saldo")));
                            Utilities.formatMoney(Double.parseDouble(cliente.getString("multa")));
                            Utilities.formatMoney(Double.parseDouble(cliente.getString("mora")));
                            Utilities.formatMoney(cliente.getDouble("descuentoInteres") + cliente.getDouble("descuentoMora"));
                            // Summary of label and amount pairs rendered by HtmlTextView, with the
                            // resource image getter resolving any image tags.
                            String html = "<b><font color=\"black\"> " + actividad.getString(com.velvavio.movil.R.string.saldo_total) + "</font></b> " + saldo + "<br>" + "<b><font color=\"black\"> " + actividad.getString(com.velvavio.movil.R.string.saldo_capital) + "</font></b> " + capital + "<b><font color=\"black\"> " + actividad.getString(com.velvavio.movil.R.string.saldo_intereses) + "</font></b> " + total + "<br>" + "<b><font color=\"black\"> " + actividad.getString(com.velvavio.movil.R.string.proxima_cuota) + "</b> " + cuota
                                    + "<b><font color=\"black\"> " + actividad.getString(com.velvavio.movil.R.string.pagado) + "</font></b> " + pagados;
                            htmlDetalle.setHtml(html, new org.sufficientlysecure.htmltextview.HtmlResImageGetter(htmlDetalle));
                            txtTitulo.setText(actividad.getString(com.velvavio.movil.R.string.saldo_cliente));
                            try {
                                // Picasso loads the image named by the record's city value into a
                                // circle crop; the placeholder shows while loading and on error,
                                // and load exceptions are only printed.
                                RequestCreator picasso = Picasso.get().load("https://api.example/crm.api/recurso?archivo=" + clienteOffline.getCity());
                                picasso.transform(new CircleTransformation());
                                picasso.placeholder(R.drawable.placeholder);
                                picasso.error(R.drawable.placeholder);
                                picasso.into(imgComprobante);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (!ocultarDialogo) {
                            SessionManager.hideProgress();
                        }
                    } catch (JSONException e) {
                        if (!ocultarDialogo) {
                            SessionManager.hideProgress();
                        }
                        e.printStackTrace();
                    } catch (IOException e) {
                        if (!ocultarDialogo) {
                            SessionManager.hideProgress();
                        }
                        e.printStackTrace();
                    }
                    // Also reached after the catches, so every path that returns normally or
                    // catches a JSON or IO error hides the progress dialog when it was shown.
                    if (!ocultarDialogo) {
                        SessionManager.hideProgress();
                    }
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (!ocultarDialogo) {
                        SessionManager.hideProgress();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the same views synchronously from clienteOffline without the network. When the record
     * is null, nothing is written and the progress dialog is only shown and hidden again.
     */
    private void mostrarClienteOffline(final String clienteId) {
        ClienteDetalleOfflineFragment.clienteId = clienteId;
        try {
            // When the stored user is the literal "USUARIO", this finishes the activity and ends
            // the process.
            if (preferencias.getUser().equals("USUARIO")) {
                Log.i(tag, "cierra_abrutamente");
                actividad.finish();
                System.exit(0);
            }
            SessionManager.showProgress(actividad);
            try {
                if (clienteOffline != null) {
                    Log.i(tag, "--------+++++++++---------->");
                    // A record without a code finishes the activity, but the rest of this block
                    // still runs against it.
                    if (clienteOffline == null || clienteOffline.getCode() == null) {
                        actividad.finish();
                    }
                    try {
                        ((ClienteOfflineActivity) actividad).setTelefono(clienteOffline.getStatus());
                    } catch (Exception ignored) {
                    }
                    latitud = clienteOffline.getLatitude();
                    longitud = clienteOffline.getLongitude();
                    // Loan rows come from the cached ratings string in preferences, which must
                    // have the same "solicitudes" JSON shape as the server response.
                    cargarSolicitudes(preferencias.getCachedRatings());
                    // Getter mapping differs from the online path: the name comes from getCode,
                    // the location from getNeighborhood, the overdue count from getSequence, the
                    // next installment from getLateFee and the balance from getInterestDue.
                    txtNombre.setText(clienteOffline.getCode());
                    txtUbicacion.setText(clienteOffline.getNeighborhood());
                    txtVencidas.setText(actividad.getString(com.velvavio.movil.R.string.vencidas).toUpperCase() + ": " + clienteOffline.getSequence());
                    txtProximaCuota.setText(Utilities.formatMoney(Double.valueOf(clienteOffline.getLateFee())));
                    txtSaldo.setText(Utilities.formatMoney(Double.valueOf(clienteOffline.getInterestDue())));
                    telefono = Utilities.trimToEmpty(clienteOffline.getStatus());
                    // Favorite lookup is keyed by getDayCount here instead of the person id used
                    // by the online path.
                    if (Keys.flagsById.get(clienteOffline.getDayCount()) != null) {
                        btnFavorito.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorito_seleccionado, 0, 0, 0);
                    }
                    actividad.setTitle(txtNombre.getText().toString());
                    String capital = Utilities.formatMoney(clienteOffline.getTotalDue());
                    String pagados = Utilities.formatMoney(clienteOffline.getCapitalPaid());
                    String cuota = Utilities.formatMoney(clienteOffline.getLateFee());
                    String total = Utilities.formatMoney(clienteOffline.getCapitalInterest());
                    String saldo = Utilities.formatMoney(clienteOffline.getInterestDue());
                    String html = "<b><font color=\"black\"> " + actividad.getString(com.velvavio.movil.R.string.saldo_total) + "</font></b> " + saldo + "<br>" + "<b><font color=\"black\"> " + actividad.getString(com.velvavio.movil.R.string.saldo_capital) + "</font></b> " + capital + "<b><font color=\"black\"> " + actividad.getString(com.velvavio.movil.R.string.saldo_intereses) + "</font></b> " + total + "<br>" + "<b><font color=\"black\"> " + actividad.getString(com.velvavio.movil.R.string.proxima_cuota) + "</b> " + cuota
                            + "<b><font color=\"black\"> " + actividad.getString(com.velvavio.movil.R.string.pagado) + "</font></b> " + pagados;
                    htmlDetalle.setHtml(html, new org.sufficientlysecure.htmltextview.HtmlResImageGetter(htmlDetalle));
                    txtTitulo.setText(actividad.getString(com.velvavio.movil.R.string.saldo_cliente));
                    try {
                        RequestCreator picasso = Picasso.get().load("https://api.example/crm.api/recurso?archivo=" + clienteOffline.getCity());
                        picasso.transform(new CircleTransformation());
                        picasso.placeholder(R.drawable.placeholder);
                        picasso.error(R.drawable.placeholder);
                        picasso.into(imgComprobante);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                SessionManager.hideProgress();
            } catch (Exception e) {
                SessionManager.hideProgress();
                e.printStackTrace();
            }
            SessionManager.hideProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaced each time cargarSolicitudes parses a non-empty array.
     */
    OfflineRequestAdapter adapterSolicitud;
    /**
     * Fills the note dialog's spinner from rutaRepo.listarTipos and keeps rutaSeleccionada as the
     * string form of the chosen entry's count. When nothing was chosen before, the first entry
     * becomes the default.
     */
    private void cargarRutas() {
        try {
            final List<LabelEntry> catalogos = rutaRepo.listarTipos();
            // For entries with counts 3 and 7 and no prior choice, rutaSeleccionada becomes "3".
            if (!catalogos.isEmpty() && Utilities.isNullOrBlank(rutaSeleccionada)) {
                rutaSeleccionada = String.valueOf(catalogos.get(0).getCount());
            }
            TipoNotaSpinnerAdapter adapter = new TipoNotaSpinnerAdapter(actividad, catalogos,1);
            spinnerRuta.setAdapter(adapter);
            spinnerRuta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    LabelEntry ruta = (LabelEntry) parent.getAdapter().getItem(position);
                    rutaSeleccionada = String.valueOf(ruta.getCount());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Restores the saved choice by comparing strings; with counts 3 and 7 and a saved "7",
            // position 1 is selected. No match leaves the spinner at its default.
            if (!Utilities.isNullOrBlank(rutaSeleccionada)) {
                for (int i = 0; i < catalogos.size(); i++) {
                    if (String.valueOf(catalogos.get(i).getCount()).equals(String.valueOf(rutaSeleccionada))) {
                        spinnerRuta.setSelection(i, true);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses a JSON string with a "solicitudes" array and keeps only the items for the current
     * static clienteId. Each item becomes a ClientRecord holding preformatted strings, and only
     * rows whose saldo is above 0.09 are kept. A fresh adapter is attached when any rows remain. A
     * JSON error leaves the list empty because it was cleared first.
     */
    private void cargarSolicitudes(final String adicional) {
        try {
            solicitudes.clear();
            try {
                JSONObject obj = new JSONObject(adicional.trim());
                JSONArray arrSolicitudes = obj.getJSONArray("solicitudes");
                if (arrSolicitudes.length() > 0) {
                    JSONObject item;
                    ClientRecord cliente;
                    for (int i = 0; i < arrSolicitudes.length(); i++) {
                        // Integer.parseInt on the static id throws for a non-numeric id, and the
                        // outer catch then leaves no rows; the argument default "0" matches only
                        // items with clnteId 0.
                        if ((item = arrSolicitudes.getJSONObject(i)).getInt("clnteId") != Integer.parseInt(clienteId)) {
                            continue;
                        }
                        cliente = new ClientRecord();
                        cliente.setPhoto("");
                        // Three date patterns are tried in turn, and each one that parses
                        // overwrites the earlier result. The last pattern writes dd-MM-yyyy while
                        // the first two write yyyy/MM/dd. If "fecha" parses but "fechaUltimaCuota"
                        // fails under a pattern, only the document date is updated by that
                        // attempt.
                        try {
                            long date = DateParser.parseDate(item.getString("fecha"), "yyyy-MM-dd'T'HH:mm:ssS").getTime();
                            cliente.setDocument(Utilities.formatTimestamp("yyyy/MM/dd", new java.sql.Timestamp(date)));
                            date = DateParser.parseDate(item.getString("fechaUltimaCuota"), "yyyy-MM-dd'T'HH:mm:ssS").getTime();
                            cliente.setAddress(Utilities.formatTimestamp("yyyy/MM/dd", new java.sql.Timestamp(date)));
                        } catch (Exception e) {
                        }
                        try {
                            long date = DateParser.parseDate(item.getString("fecha"), "yyyy-MM-dd'T'HH:mm:SSSXXX").getTime();
                            cliente.setDocument(Utilities.formatTimestamp("yyyy/MM/dd", new java.sql.Timestamp(date)));
                            date = DateParser.parseDate(item.getString("fechaUltimaCuota"), "yyyy-MM-dd'T'HH:mm:SSSXXX").getTime();
                            cliente.setAddress(Utilities.formatTimestamp("yyyy/MM/dd", new java.sql.Timestamp(date)));
                        } catch (Exception exe) {
                        }
                        try {
                            long date = DateParser.parseDate(item.getString("fecha"), "yyyy-MM-dd'T'HH:mm:ss").getTime();
                            cliente.setDocument(Utilities.formatDate(new java.util.Date(date), "dd-MM-yyyy"));
                            date = DateParser.parseDate(item.getString("fechaUltimaCuota"), "yyyy-MM-dd'T'HH:mm:ss").getTime();
                            cliente.setAddress(Utilities.formatDate(new java.util.Date(date), "dd-MM-yyyy"));
                        } catch (Exception e) {
                        }
                        // ClientRecord setters are used as plain slots: the street holds the
                        // record's status value, the same value used as the phone number
                        // elsewhere.
                        cliente.setStreet(clienteOffline.getStatus());
                        // The next setters store formatted money strings: origin for payments,
                        // first name for next installment, last name for balance, token for fine
                        // and user for late interest.
                        cliente.setOrigin(Utilities.formatMoney(item.getDouble("pagos")));
                        cliente.setFirstName(Utilities.formatMoney(Double.parseDouble(item.getString("proximaCuota"))));
                        cliente.setLastName(Utilities.formatMoney(Double.parseDouble(item.getString("saldo"))));
                        cliente.setToken(Utilities.formatMoney(item.getDouble("multa")));
                        cliente.setUser(Utilities.formatMoney(item.getDouble("mora")));
                        cliente.setGender(actividad.getString(com.velvavio.movil.R.string.prestamo_id) + item.getString("id"));
                        // Shows paid over term, for example the label followed by "3 / 12" when 3
                        // of 12 installments are paid.
                        cliente.setName(actividad.getString(com.velvavio.movil.R.string.pagadas) + " " + item.getInt("pagadas") + " / " + item.getInt("plazo"));
                        cliente.setFolio(item.getString(Keys.CAMPO_FOLIO));
                        cliente.setBank(item.getString("clnteId"));
                        // URL holds the labelled overdue count, or "" when null, while version
                        // keeps the raw count with "0" for null.
                        cliente.setUrl(item.isNull("vencidas") ? "" : actividad.getString(com.velvavio.movil.R.string.vencidas) + ": " + item.getString("vencidas"));
                        cliente.setVersion(item.isNull("vencidas") ? "0" : item.getString("vencidas"));
                        // Home phone keeps the unformatted saldo string and identifier keeps the
                        // raw loan id.
                        cliente.setHomePhone(item.getString("saldo"));
                        cliente.setIdentifier(item.getString("id"));
                        cliente.setGroupId(Utilities.formatMoney(item.getDouble("slctudCrdtoAtrsoPgdo")));
                        cliente.setFax(Utilities.formatMoney(item.getDouble("slctudCrdtoAtrsoTtal")));
                        cliente.setLateGrossAmount(Utilities.formatMoney(item.getDouble("slctudCrdtoAtrsoBrto")));
                        cliente.setEmpCode(item.getInt("slctudCrdtoAtrsoDiasAtrsdos"));
                        cliente.setHourTo(Utilities.formatMoney(item.getDouble("slctudCrdtoValorDiaSnstroDcmal")));
                        cliente.setBirthDate("");
                        cliente.setCity("");
                        try {
                            // Additional value and detail are filled only when the value is above
                            // 0.09; otherwise, or when the key is missing, both stay "".
                            if (item.getDouble(Keys.CAMPO_VALOR_ADICIONAL) > 0.09) {
                                cliente.setCity(Utilities.formatMoney(item.getDouble(Keys.CAMPO_VALOR_ADICIONAL)));
                                cliente.setBirthDate(item.getString(Keys.CAMPO_DETALLE_ADICIONAL));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On a refreshed instance this blanks the stored "FragmentPrestamoDetalle"
                        // entry for each kept loan id.
                        if (esSubvista) {
                            preferencias.putString("FragmentPrestamoDetalle" + cliente.getIdentifier(), "");
                        }
                        // Joins the mode with " al ", the formatted rate and "%"; mode "Diario"
                        // with rate "20" gives "Diario al " plus formatMoney(20.0) plus "%".
                        cliente.setEmail(item.getString("modalidad") + " al " + Utilities.formatMoney(Double.parseDouble(item.getString("intereses"))) + "%");
                        cliente.setExtra(item.isNull("estdoSlctudCrdtoNmbre") ? "" : item.getString("estdoSlctudCrdtoNmbre"));
                        cliente.setActive(item.isNull("slctdCrdtoRnvo") ? false : item.getBoolean("slctdCrdtoRnvo"));
                        // Latitude is reused to carry the numeric interest rate.
                        cliente.setLatitude(Double.parseDouble(item.getString("intereses")));
                        // Balance "0.05" drops the row and "0.10" keeps it.
                        if (Double.parseDouble(item.getString("saldo")) > 0.09) {
                            solicitudes.add(cliente);
                        }
                    }
                    // The adapter receives this fragment as its third argument.
                    adapterSolicitud = new OfflineRequestAdapter(actividad, solicitudes, ClienteDetalleOfflineFragment.this);
                    // Both operands are evaluated, and the recycler gets the new adapter only when
                    // rows exist and the recycler is bound; with no rows the recycler's adapter is
                    // not replaced.
                    if (solicitudes.size() > 0 & recyclerRating != null) {
                        recyclerRating.setAdapter(adapterSolicitud);
                    }
                    adapterSolicitud.setListener(new SelectionListener() {
                        @Override
                        public void onSelected(ClientRecord cliente) {
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (solicitudes.isEmpty()) {
            }
        } catch (Exception e) {
            e.printStackTrace();
            esSubvista = false;
        }
        // Reset on every path that gets this far, so the preference blanking happens at most on
        // one load per instance.
        esSubvista = false;
    }

    /**
     * Sends a delete for one loan request with the same credential parameters as cargarCliente. On
     * success it shows the server's "mensaje", closes the confirmation dialog and reloads the
     * client with progress shown. An unsuccessful status or a parse error only hides the progress
     * dialog.
     */
    private void eliminarSolicitud(final String id) {
        try {
            SessionManager.showProgress(actividad);
            Map<String, String> pares = new HashMap<String, String>();
            pares.put(Keys.PARAM_USUARIO, URLEncoder.encode(preferencias.getUser(), "UTF-8"));
            pares.put(Keys.PARAM_CLAVE, URLEncoder.encode(preferencias.getPassword(), "UTF-8"));
            pares.put(Keys.PARAM_EMPRESA, URLEncoder.encode(preferencias.getCompanySlug(), "UTF-8"));
            pares.put(Keys.PARAM_SOLICITUD_ID, URLEncoder.encode(id, "UTF-8"));
            String cadena = QueryBuilder.build(pares);
            Call<ResponseBody> call = servicio.eliminar(cadena, ServiceFactory.buildHeaders(actividad));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String json = response.body().string();
                            JSONObject obj = new JSONObject(json);
                            Toast.makeText(actividad, obj.getString("mensaje"), Toast.LENGTH_LONG).show();
                            // dialogoActual is whichever dialog was built last; it is the
                            // confirmation here as long as no call dialog replaced it in between.
                            dialogoActual.dismiss();
                            // The progress dialog shown above stays up until this reload shows its
                            // own and then hides it.
                            cargarCliente(clienteId, false);
                        } else {
                            SessionManager.hideProgress();
                        }
                    } catch (JSONException e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    } catch (IOException e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Only an Activity context is stored; any other context leaves the field as it was.
     */
    private void asignarActividad(Context context) {
        if (context instanceof Activity) {
            this.actividad = (Activity) context;
        }
    }

    /**
     * Dials only after the call dialog has been built; ACTION_CALL places the call directly and
     * needs the CALL_PHONE permission granted first.
     */
    public void llamar() {
        if (dialogoLlamada != null) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telefono)));
            dialogoLlamada.dismiss();
        }
    }

    /**
     * Replaces this fragment in frameContainer with a new instance for the same static id, flagged
     * as a refresh and animated in from the right. No back-stack entry is added, so Back does not
     * return to the old instance. The new arguments carry no record, so its offline pass writes
     * nothing and only the server response fills it.
     */
    public void recargarConAnimacion(boolean ocultarProgreso) {
        ClienteDetalleOfflineFragment fragmentClienteDetalle = new ClienteDetalleOfflineFragment();
        fragmentClienteDetalle.esSubvista = true;
        Bundle datos = new Bundle();
        datos.putString("id", clienteId);
        fragmentClienteDetalle.setArguments(datos);
        FragmentTransaction fm = getFragmentManager().beginTransaction();
        fm.setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out);
        fm.replace(R.id.frameContainer, fragmentClienteDetalle);
        fm.commit();
    }

    /**
     * Created in onCreateView with this fragment as its listener; the call button's permission
     * request ends up in onCallAction.
     */
    Listeners permissionHelper;
    LinearLayout layoutContenedor;
    Dialog dialogoLlamada;
    /**
     * Shared by the call and delete dialogs; each builder overwrites it with a new Dialog.
     */
    Dialog dialogoActual;
    /**
     * Built once in onCreateView with the payment layout and reused by each mostrarDialogoPago
     * call.
     */
    Dialog dialogoPago;
    Dialog dialogoNota;
    Dialog dialogoCuotas;
    Spinner spinnerRuta;
    TextView txtGps;
    TextView txtNombre;
    TextView txtSaldo;
    TextView txtUbicacion;
    TextView txtVencidas;
    TextView txtProximaCuota;
    HtmlTextView htmlDetalle;
    TextView btnNotas;
    TextView btnMapa;
    TextView btnResumen;
    /**
     * Chosen in onCreateView before any loader runs, so cargarCliente and eliminarSolicitud need
     * onCreateView to have completed.
     */
    RemoteApi servicio;
    String rutaSeleccionada;
    List<Ruta> catalogos;
    RutaDao catalogo;
    RecyclerView recyclerNotas;

    /**
     * Builds a new call confirmation showing the record's status value as the phone number, so
     * clienteOffline must be non-null. Accepting only requests the permission, and cancel
     * dismisses the dialog.
     */
    void mostrarDialogoLlamada() {
        this.dialogoActual = new Dialog(actividad, R.style.customDialog);
        dialogoActual.setCanceledOnTouchOutside(true);
        dialogoActual.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogoActual.setContentView(R.layout.dialog_call);
        dialogoActual.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        telefono = clienteOffline.getStatus();
        Log.d(tag, telefono);
        final TextView textView2 = dialogoActual.findViewById(R.id.textView2);
        TextView verify = dialogoActual.findViewById(com.velvavio.movil.R.id.verifiedOrNotText);
        textView2.setText(telefono);
        Button sendButton = dialogoActual.findViewById(com.velvavio.movil.R.id.send_button);
        Button cancelButton = dialogoActual.findViewById(R.id.cancel_button);
        verify.setVisibility(View.VISIBLE);
        verify.setText(actividad.getString(R.string.verificado));
        verify.setBackgroundResource(R.drawable.ic_oncall_red_logo);
        // Both buttons use the stored primary color; Color.parseColor throws for a malformed color
        // string.
        sendButton.setBackgroundColor(Color.parseColor(preferencias.getPrimaryColor()));
        cancelButton.setBackgroundColor(Color.parseColor(preferencias.getPrimaryColor()));
        sendButton.setText(actividad.getString(R.string.llamar));
        cancelButton.setText(actividad.getString(R.string.cancelar));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only asks for the permission check. The dial itself happens in llamar,
                // which onCallAction invokes.
                permissionHelper.requestCallPhonePermission(1);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogoActual.dismiss();
            }
        });
        // Aliased only after setup, so llamar finds a fully built dialog to dismiss after dialing.
        dialogoLlamada = dialogoActual;
        dialogoLlamada.show();
    }

    TextView btnMensaje;
    TextView btnLlamar;
    TextView btnFavorito;
    TextView txtTitulo;
    RecyclerView recyclerRating;
    ImageView imgComprobante;

    public boolean isPermitirEliminar() {
        return permitirEliminar;
    }

    /**
     * Builds a fresh confirmation whose accept button starts eliminarSolicitud. The dialog stays
     * open until the delete succeeds, so repeated taps send repeated requests.
     */
    public void confirmarEliminar(final String id) {
        this.dialogoActual = new Dialog(actividad, R.style.customDialog);
        dialogoActual.setCanceledOnTouchOutside(true);
        dialogoActual.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogoActual.setContentView(R.layout.dialog_reportes);
        dialogoActual.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        Button sendButton = dialogoActual.findViewById(com.velvavio.movil.R.id.send_button);
        sendButton.setText(actividad.getString(com.velvavio.movil.R.string.aceptar));
        Button cancelButton = dialogoActual.findViewById(R.id.cancel_button);
        // This overload takes a string resource id, which the TextView resolves itself.
        cancelButton.setText(com.velvavio.movil.R.string.cancelar);
        sendButton.setBackgroundColor(Color.parseColor(preferencias.getPrimaryColor()));
        cancelButton.setBackgroundColor(Color.parseColor(preferencias.getPrimaryColor()));
        final TextView textView2 = dialogoActual.findViewById(R.id.editText3);
        textView2.setText(actividad.getString(com.velvavio.movil.R.string.proceder_eliminar));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eliminarSolicitud(id);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogoActual.dismiss();
            }
        });
        dialogoActual.show();
    }

    /**
     * Reuses the prebuilt payment dialog and resets its client name, balance, amount and send
     * button on every call. setOnClickListener replaces the listener from the previous call, so
     * only the latest saldo and creditoId are used. A valid amount is stored locally as a
     * PagoOffline and is not sent anywhere here.
     */
    public void mostrarDialogoPago(final String clienteId, final double saldo, final String nombre, final Integer creditoId) {
        try {
            final TextView enviar = dialogoPago.findViewById(R.id.textViewSend);
            enviar.setVisibility(View.VISIBLE);
            final TextView textViewCliente = dialogoPago.findViewById(R.id.textCliente);
            textViewCliente.setText(nombre);
            final TextView textViewSaldo = dialogoPago.findViewById(R.id.textSaldo);
            textViewSaldo.setText(Utilities.formatMoney(Double.valueOf(saldo)));
            final EditText valor = dialogoPago.findViewById(R.id.textValorAbono);
            valor.setText("");
            final TextView textViewResultado = dialogoPago.findViewById(R.id.textViewResultado);
            textViewResultado.setText(getString(com.velvavio.movil.R.string.pago_registrado_offline));
            final TextView viewById = dialogoPago.findViewById(R.id.textViewMostrarPagosTemporales);
            viewById.setBackground(Utilities.createButtonDrawable(Color.parseColor(preferencias.getPrimaryColor()), Color.parseColor(preferencias.getSecondaryColor())));
            viewById.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss detaches the window but keeps the dialog object so it can be shown again later.
                    dialogoPago.dismiss();
                    PagosOfflineFragment fragmentPagosOffline = new PagosOfflineFragment();
                    mostrarFragmento(fragmentPagosOffline, "FragmentPagosOffline");
                }
            });
            enviar.setBackground(Utilities.createButtonDrawable(Color.parseColor(preferencias.getSecondaryColor()), Color.parseColor(preferencias.getPrimaryColor())));
            enviar.setText(actividad.getString(R.string.registrar));
            enviar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: blank, then invalid format, then above balance. With
                    // saldo 100, "150" shows the over-balance toast and "80" is saved.
                    if (Utilities.isNullOrBlank(valor.getText().toString())) {
                        valor.requestFocus();
                        valor.setError("!");
                    } else if (!Utilities.isValidAmount(valor.getText().toString())) {
                        valor.requestFocus();
                        valor.setError("!");
                    } else if (Double.parseDouble(valor.getText().toString()) > saldo) {
                        Toast.makeText(getActivity(), actividad.getString(R.string.supera_saldo), Toast.LENGTH_LONG).show();
                    } else {
                        // The send button is hidden after a save, so the open dialog cannot insert
                        // twice; the next mostrarDialogoPago call shows it again.
                        enviar.setVisibility(View.GONE);
                        PagoOffline pago = new PagoOffline();
                        pago.setUsuario(preferencias.getUser());
                        pago.setNombrePersona(nombre);
                        pago.setTotalPagar(Double.parseDouble(valor.getText().toString()));
                        // Payment date is today formatted as yyyy/MM/dd.
                        pago.setFechaPago(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
                        pago.setObservacion(Keys.OBSERVACION_PAGO);
                        // Throws for a non-numeric clienteId argument, and the exception escapes
                        // this click handler rather than reaching the outer catch.
                        pago.setClienteId(Integer.parseInt(clienteId));
                        pago.setCreditoId(creditoId);
                        // A random UUID gives each stored payment its own reference.
                        String referencia = UUID.randomUUID().toString();
                        pago.setReferencia(referencia);
                        pagoRepo.insert(pago);
                        textViewResultado.setVisibility(View.VISIBLE);
                        textViewResultado.setText(getString(R.string.pago_registrado));
                    }
                }
            });
            dialogoPago.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the fragment only when none with that tag exists, so double taps do not stack copies.
     * It replaces frameContainer and adds a back-stack entry, so Back returns to this screen.
     */
    public void mostrarFragmento(Fragment fragment, String tag) {
        Fragment fragmentoActual = getFragmentManager().findFragmentByTag(tag);
        if (fragmentoActual == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.frameContainer, fragment, tag);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void onCallAction(int option) {
        llamar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens a new dialog with the same image as the header but without the circle crop; the close
     * button only dismisses it.
     */
    private void mostrarFotoComprobante() {
        try {
            String cerrar = actividad.getString(R.string.cerrar);
            final Dialog dialog = new Dialog(actividad, R.style.customDialog);
            dialog.setCanceledOnTouchOutside(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_foto);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            Button sendButton = dialog.findViewById(R.id.send_button);
            sendButton.setBackgroundColor(Color.parseColor(preferencias.getPrimaryColor()));
            ImageView imagen = dialog.findViewById(R.id.imagen_comprobante);
            try {
                RequestCreator picasso = Picasso.get().load("https://api.example/crm.api/recurso?archivo=" + clienteOffline.getCity());
                picasso.placeholder(R.drawable.placeholder);
                picasso.error(R.drawable.placeholder);
                picasso.into(imagen);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendButton.setText(cerrar);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both attach overloads store the host through asignarActividad.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        asignarActividad(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        asignarActividad(context);
    }

    /**
     * Binds views, dialogs and repositories, then loads data, and this order matters. preferencias
     * must exist before colors and the service are read, and spinnerRuta must be bound before
     * cargarRutas. Both loaders run last because they write into the bound views and use servicio.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cliente_detalle_offline, container, false);
        preferencias = new SessionManager(actividad);
        // Publishes this class's simple name to the shared Keys.cachedValue.
        Keys.cachedValue = tag;
        Bundle datos = getArguments();
        if (datos != null) {
            // A missing id becomes "0", and the record may be null when the arguments lack it.
            clienteId = datos.getString("id", "0");
            clienteOffline = (CreditRecord) datos.getSerializable(Keys.ARG_CLIENTE);
        }
        AdView adView = new AdView(actividad);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(actividad.getString(R.string.banner_id));
        // The container and message button are looked up in the activity's hierarchy, not the
        // inflated view. The message button may be absent and is null-checked, while
        // layoutContenedor is used directly.
        this.layoutContenedor = actividad.findViewById(R.id.ll11);
        this.permissionHelper = new Listeners(actividad, this);
        layoutContenedor.setBackgroundColor(Color.parseColor(preferencias.getPrimaryColor()));
        this.pagoRepo = new PagoOfflineDao(actividad);
        this.rutaRepo = new TipoNotaRepository(actividad);
        this.btnMensaje = actividad.findViewById(R.id.message);
        this.btnLlamar = view.findViewById(R.id.call);
        this.btnFavorito = view.findViewById(R.id.addfav);
        btnFavorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        if (this.btnMensaje != null) {
            this.btnMensaje.setBackgroundColor(Color.parseColor(preferencias.getPrimaryColor()));
        }
        if (this.btnLlamar != null) {
            this.btnLlamar.setBackgroundColor(Color.parseColor(preferencias.getPrimaryColor()));
        }
        this.txtNombre = view.findViewById(R.id.text_view_name);
        this.txtUbicacion = view.findViewById(R.id.location);
        this.txtVencidas = view.findViewById(R.id.views);
        this.txtProximaCuota = view.findViewById(R.id.prices);
        this.txtSaldo = view.findViewById(R.id.prices2);
        TextView txtAddress = view.findViewById(R.id.loginTime);
        this.txtGps = view.findViewById(R.id.gps);
        TextView btnRegistrarNota = view.findViewById(R.id.registrar_nota);
        this.btnNotas = view.findViewById(R.id.notas);
        this.btnMapa = view.findViewById(R.id.mapa);
        this.btnResumen = view.findViewById(R.id.resumen);
        TextView txtVerified = view.findViewById(R.id.verified);
        TextView txtNotas = view.findViewById(R.id.text_viewName);
        this.htmlDetalle = view.findViewById(R.id.html_text);
        catalogo = new RutaDao(actividad);
        catalogos = catalogo.findAll();
        imgComprobante = view.findViewById(R.id.image_view);
        this.txtTitulo = view.findViewById(R.id.text_view_title);
        final CardView cardRating = view.findViewById(R.id.card_viewRating);
        this.recyclerRating = view.findViewById(R.id.ratingRecylerView);
        this.recyclerNotas = view.findViewById(R.id.recyclerViewNotas);
        LinearLayoutManager managerListaSolicitudes = new LinearLayoutManager(actividad);
        managerListaSolicitudes.setOrientation(RecyclerView.VERTICAL);
        recyclerRating.setLayoutManager(managerListaSolicitudes);
        ViewCompat.setNestedScrollingEnabled(recyclerRating, false);
        LinearLayoutManager managerListaNotas = new LinearLayoutManager(actividad);
        managerListaNotas.setOrientation(RecyclerView.VERTICAL);
        recyclerNotas.setLayoutManager(managerListaNotas);
        ViewCompat.setNestedScrollingEnabled(recyclerNotas, false);
        Spinner spinnerRutaVista = view.findViewById(R.id.spinnerRuta);
        // The payment dialog is built here so mostrarDialogoPago can reuse it.
        this.dialogoPago = new Dialog(getActivity(), R.style.customDialog);
        dialogoPago.setCanceledOnTouchOutside(true);
        dialogoPago.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogoPago.setContentView(R.layout.dialog_registrar_pago);
        EditText editTextPago = dialogoPago.findViewById(R.id.editText3);
        // A local session uses the plain service; otherwise an authenticated service is built from
        // the stored base URL and password.
        servicio = preferencias.isLocal() ? ServiceFactory.createService(RemoteApi.class) : ServiceFactory.createAuthenticatedService(RemoteApi.class, preferencias.getBaseUrl(), preferencias.getPassword(), actividad);
        /*
         * Eventos
         * */
        if (this.btnMensaje != null) {
            this.btnMensaje.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        this.btnLlamar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostrarDialogoLlamada();
            }
        });
        this.btnResumen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new SummaryFragment();
                Bundle datos = new Bundle();
                datos.putString(Keys.ARG_CLIENTE_ID, clienteId);
                fragment.setArguments(datos);
                mostrarFragmento(fragment, "FragmentResumenCliente");
            }
        });
        // Read once per view creation, so a preference change shows only after the view is
        // recreated.
        permitirEliminar = Boolean.parseBoolean(preferencias.getString("PERMITIR_ELIMINAR_SOLICITUDES"));
        imgComprobante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarFotoComprobante();
            }
        });
        this.btnNotas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new NotaClienteFragment();
                Bundle datos = new Bundle();
                datos.putString(Keys.ARG_CLIENTE_ID, clienteId);
                fragment.setArguments(datos);
                mostrarFragmento(fragment, "FragmentNotaClienteDetalle");
            }
        });
        this.btnMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a map query from the stored coordinates with the location text as a
                // label, and lets any app that handles ACTION_VIEW open it.
                String uri = "http://maps.google.com/maps?q=loc:" + latitud + "," + longitud + " (" + txtUbicacion.getText().toString() + ")";
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                actividad.startActivity(intent);
            }
        });
        this.txtGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GeoMapFragment fragment = new GeoMapFragment();
                mostrarFragmento(fragment, "MapaFragment");
            }
        });
        // The note and installment dialogs are prepared once here; the route spinner lives inside
        // the note dialog.
        this.dialogoNota = new Dialog(actividad, R.style.customDialog);
        dialogoNota.setCanceledOnTouchOutside(true);
        dialogoNota.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogoNota.setContentView(R.layout.dialog_registrar_nota);
        this.dialogoCuotas = new Dialog(actividad, R.style.customDialog);
        dialogoCuotas.setCanceledOnTouchOutside(true);
        dialogoCuotas.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogoCuotas.setContentView(R.layout.dialog_cuotas);
        // cargarRutas fills this dialog spinner, not the spinnerRutaVista found in the layout.
        spinnerRuta = dialogoNota.findViewById(R.id.spinner);
        EditText editTextNota = dialogoNota.findViewById(R.id.editText3);
        cargarRutas();
        final SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh replaces the whole fragment instead of reloading in place.
                recargarConAnimacion(true);
            }
        });
        Log.i(tag, "myId: " + clienteId);
        // The cached record is shown at once; the network load follows silently and overwrites the
        // views when it answers.
        mostrarClienteOffline(clienteId);
        cargarCliente(clienteId, true);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Recreates the SessionManager before super.onResume, and an IllegalStateException from either
     * call is only printed.
     */
    @Override
    public void onResume() {
        try {
            preferencias = new SessionManager(actividad);
            super.onResume();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
