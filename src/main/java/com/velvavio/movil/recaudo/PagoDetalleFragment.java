/*
 * Shows a list of loan payments filtered by loan, client, status and date range. The list comes
 * from a remote API and is rendered into a RecyclerView with a total. onCreateView wires the date
 * fields and the search button, chooses the API service and runs a first consultarPagos. Each
 * successful response is cached in the session and rendered by mostrarPagos; reaching the bottom
 * of the scroll view re-renders that cached response with a larger row limit, without another
 * request. The last loan, client and dates live in static fields that consultarPagos writes and
 * cancelarPago reads. obtenerComprobante fetches a receipt image and ticket and hands them to
 * mostrarComprobante, which offers sharing and Bluetooth printing.
 */
package com.velvavio.movil.recaudo;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.movil.R;
import com.velvavio.movil.listener.SelectionListener;
import com.velvavio.movil.pago.Cobro;
import com.velvavio.movil.utilidad.BluetoothPrinter2;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.Listeners.ProgressListener;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ScrollListener;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.adapters.PaymentsAdapter;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.ClientRecord;
import com.velvavio.movil.datos.cliente.InstallmentDao;

import java.io.Serializable;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ProgressListener so the Listeners helper built in onCreateView can call back into
 * this instance, which is also the one handed to every PaymentsAdapter it creates.
 */
public class PagoDetalleFragment extends Fragment implements Serializable, ProgressListener {
    TextView botonLlamar, btnBuscar, totalAbonos, tituloPagos;
    RemoteApi pagosApi;
    PaymentsAdapter pagosAdapter;
    SessionManager sesion;
    Listeners permissionHelper;
    private Calendar calendario = Calendar.getInstance();
    /**
     * Static, so every instance of this fragment shares one filter. consultarPagos overwrites the
     * loan, client and dates on each query, and cancelarPago reuses whatever was stored last.
     */
    public static String idCliente, idPrestamo, fechaDesde, fechaHasta, estado = "";
    /**
     * The simple class name serves both as the log tag and as the session key under which the last
     * payments response is cached.
     */
    private String tag = getClass().getSimpleName();
    EditText campoFechaDesde, campoFechaHasta;
    CardView cardRating;
    RecyclerView pagosRecyclerView;
    /**
     * Backing list for PaymentsAdapter; mostrarPagos clears and refills it on every render,
     * whether the data comes from the network or from the cache.
     */
    private ArrayList<ClientRecord> array = new ArrayList<>();
    NestedScrollView scrollView;
    /**
     * Gates the load-more step in the scroll listener; it starts true.
     */
    boolean hayMasPagos = true;
    /**
     * Row limit for mostrarPagos, which stops once its counter exceeds this value. Starting at 10,
     * the first render shows 11 rows; one bottom-of-scroll adds 10, so the next render shows 21.
     */
    int contador = 10;

    @Override
    public void onResume() {
        // Any IllegalStateException raised by super.onResume is printed rather than rethrown.
        try {
            super.onResume();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachActivity(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachActivity(context);
    }

    @Override
    public void onCallAction(int PERMISSION_CALL_PHONE) {

    }

    /**
     * Both onAttach overloads land here; the method only logs and checks the context type, so
     * attaching has no further side effect.
     */
    private void attachActivity(Context context) {
        Log.i(tag, "-onAttach------------> ");
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pagos_detalle, container, false);
        sesion = new SessionManager(getActivity());
        new InstallmentDao(getContext());
        permissionHelper = new Listeners(getActivity(), this);
        getActivity().setTitle(getString(R.string.pagos));
        campoFechaDesde = view.findViewById(R.id.textFechaDesde);
        campoFechaHasta = view.findViewById(R.id.textFechaHasta);

        // ACTION_DOWN opens the date picker at once; returning false leaves the touch to the
        // EditText's normal handling.
        campoFechaDesde.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mostrarSelectorFecha(campoFechaDesde);
                }
                return false;
            }
        });

        campoFechaHasta.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mostrarSelectorFecha(campoFechaHasta);
                }
                return false;
            }
        });

        // Looked up in the host activity's layout, not in this fragment's view, so it can be
        // absent; the null check skips the styling in that case.
        botonLlamar = getActivity().findViewById(R.id.call);
        if (botonLlamar != null) {
            botonLlamar.setBackgroundColor(Color.parseColor(sesion.getPrimaryColor()));
        }

        TextView nombreCliente = view.findViewById(R.id.nombre_cliente);
        TextView capital = view.findViewById(R.id.capital);
        TextView textIdPrestamo = view.findViewById(R.id.idprestamo);
        totalAbonos = view.findViewById(R.id.totalAbonos);
        // Color.parseColor throws IllegalArgumentException if the session colour string is not a
        // valid colour, which would abort onCreateView.
        totalAbonos.setBackgroundColor(Color.parseColor(sesion.getPrimaryColor()));
        TextView fecha = view.findViewById(R.id.fecha);
        TextView prestamo = view.findViewById(R.id.prestamo);
        TextView modificar = view.findViewById(R.id.modificar);
        btnBuscar = view.findViewById(R.id.btnBuscar);

        btnBuscar.setBackground(Utilities.createButtonDrawable(Color.parseColor(sesion.getButtonColor()),
                Color.parseColor(sesion.getButtonColor())));

        TextView report = view.findViewById(R.id.report);
        TextView verified = view.findViewById(R.id.verified);
        TextView textViewName = view.findViewById(R.id.text_viewName);
        HtmlTextView htmlTexView = view.findViewById(R.id.html_text);
        TextView textViewTitle = view.findViewById(R.id.text_view_title);
        // Kept as a field because mostrarPagos sets its text and shows it only once a render
        // produces rows.
        tituloPagos = textViewTitle;
        cardRating = view.findViewById(R.id.card_viewRating);

        pagosRecyclerView = view.findViewById(R.id.ratingRecylerView);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
        layoutManager1.setOrientation(RecyclerView.VERTICAL);
        pagosRecyclerView.setLayoutManager(layoutManager1);
        // With nested scrolling off, the outer NestedScrollView does the scrolling, and that
        // scroll view's listener drives paging below.
        ViewCompat.setNestedScrollingEnabled(pagosRecyclerView, false);

        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the loan and client turns the search into a query over all loans and
                // clients, limited only by the date range and the status from the arguments.
                idCliente = "";
                idPrestamo = "";
                // Each date is typed as yyyy/MM/dd; the start gets " 00:00" and the end " 23:59",
                // so both end days are fully included. An empty field sends an empty string, with
                // no time.
                consultarPagos(idPrestamo, idCliente,
                        !Utilities.isTextViewEmpty(campoFechaDesde) ? campoFechaDesde.getText().toString() + " 00:00" : "",
                        !Utilities.isTextViewEmpty(campoFechaHasta) ? campoFechaHasta.getText().toString() + " 23:59" : "", estado);
            }
        });

        // Local sessions get a plain service; otherwise the service is built with the session's
        // base URL and password.
        pagosApi = sesion.isLocal() ? ServiceFactory.createService(RemoteApi.class) :
                ServiceFactory.createAuthenticatedService(RemoteApi.class,
                        sesion.getBaseUrl(), sesion.getPassword(), getActivity());

        Bundle bundle = getArguments();

        if (bundle != null) {
            // Missing keys default to "0" for the loan and client and to "" for the status.
            idPrestamo = bundle.getString(Keys.LOAN_ID, "0");
            idCliente = bundle.getString(Keys.CLIENT_ID, "0");
            estado = bundle.getString(Keys.STATUS, "");

            // Dates are prefilled with today only when neither id has content, so an opened loan
            // or client is queried over all dates.
            if (Utilities.isNullOrBlank(idCliente) && Utilities.isNullOrBlank(idPrestamo)) {
                campoFechaHasta.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
                campoFechaDesde.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
            }
        } else {
            // Without arguments the ids keep their previous static values, and the date range
            // defaults to today.
            campoFechaHasta.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
            campoFechaDesde.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
        }

        // The first query runs while the view is being built; its callback fills the list later.
        consultarPagos(idPrestamo, idCliente,
                !Utilities.isTextViewEmpty(campoFechaDesde) ? campoFechaDesde.getText().toString() + " 00:00" : "",
                !Utilities.isTextViewEmpty(campoFechaHasta) ? campoFechaHasta.getText().toString() + " 23:59" : "", estado);

        scrollView = view.findViewById(R.id.scrollView);
        // Paging is local: each time the bottom is reached, the limit grows by 10 and the cached
        // response is re-rendered.
        scrollView.setOnScrollChangeListener(new ScrollListener() {
            @Override
            public void onBottomReached() {
                // cargarDesdeCache runs synchronously, so re-enabling right after it is enough; if
                // hayMasPagos is false, the view stays disabled.
                scrollView.setEnabled(false);
                if (hayMasPagos) {
                    contador += 10;
                    cargarDesdeCache();
                    scrollView.setEnabled(true); // Permite volver a cargar
                }
            }
        });

        return view;
    }

    private void consultarPagos(String idPrestamo, String idCliente, String fechaDesde, String fechaHasta, String estado) {
        // These assignments go to the static fields, because the parameters shadow them.
        // fechaDesde and fechaHasta are stored with their time suffix, for example "yyyy/MM/dd
        // 00:00".
        this.idPrestamo = idPrestamo;
        this.idCliente = idCliente;
        this.fechaDesde = fechaDesde;
        this.fechaHasta = fechaHasta;

        try {
            SessionManager.showProgress(getActivity());
            Map<String, String> params = new HashMap<String, String>();
            // Every value except the status is URL-encoded as UTF-8 before QueryBuilder joins
            // them.
            params.put(Keys.USER_ID, URLEncoder.encode(sesion.getUser(),
                    "UTF-8"));
            params.put(Keys.TOKEN,
                    URLEncoder.encode(sesion.getPassword(),
                            "UTF-8"));
            params.put(Keys.COMPANY_ID,
                    URLEncoder.encode(sesion.getCompanySlug(),
                            "UTF-8"));
            params.put(Keys.LOAN_ID,
                    URLEncoder.encode(idPrestamo,
                            "UTF-8"));
            params.put(Keys.CLIENT_ID,
                    URLEncoder.encode(idCliente,
                            "UTF-8"));
            // The status is the one parameter put into the map without URL encoding.
            params.put(Keys.STATUS, estado);
            params.put(Keys.DATE_FROM,
                    URLEncoder.encode(fechaDesde,
                            "UTF-8"));
            params.put(Keys.DATE_TO,
                    URLEncoder.encode(fechaHasta,
                            "UTF-8"));

            String queryString = QueryBuilder.build(params);

            // Retrofit's enqueue runs the request off the main thread and delivers the callback on
            // the main thread on Android, so the views can be touched inside it.
            pagosApi.lista_pagos(queryString, ServiceFactory.buildHeaders(getActivity()))
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                if (response.isSuccessful()) {
                                    String responseString = response.body().string();
                                    // The raw body is cached before rendering, so scroll paging
                                    // can re-render it without a request.
                                    sesion.putString(tag, responseString);
                                    cardRating.setVisibility(View.VISIBLE);
                                    mostrarPagos(responseString);
                                }
                                // The progress indicator is hidden on each path through this
                                // callback, including non-successful responses and parse errors.
                                SessionManager.hideProgress();
                            } catch (Exception e) {
                                SessionManager.hideProgress();
                                e.printStackTrace();
                            }
                            SessionManager.hideProgress();
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // On a network failure the list and total keep whatever they last
                            // showed; only logging happens.
                            SessionManager.hideProgress();
                            Log.d("info AdDetails error", String.valueOf(t));
                            Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Re-renders the last cached response. With nothing cached, or only blank text, the list is
     * left as it was.
     */
    private void cargarDesdeCache() {
        try {
            String cached = sesion.getString(tag);
            if (cached != null && !cached.trim().isEmpty()) {
                mostrarPagos(cached);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void mostrarPagos(String responseString) {
        try {
            // The list, total and adapter are reset first, so a failed parse leaves an empty list
            // with a zero total instead of stale rows.
            array.clear();
            totalAbonos.setText(Utilities.formatMoney(0.0));
            pagosAdapter = new PaymentsAdapter(getActivity(), array, PagoDetalleFragment.this);

            pagosRecyclerView.setAdapter(pagosAdapter);
            // ResponseParser turns the raw response text into Cobro objects; any exception it
            // throws is caught below.
            ResponseParser parser = new ResponseParser(getContext(), null);
            List<Cobro> pagos = parser.parsePagos(responseString);

            int counter = 0;
            double totalGastos = 0.0;

            // With no parsed payments, the list stays empty, the total stays zero and the title is
            // not changed.
            if (pagos.size() > 0) {

                for (int i = 0; i < pagos.size(); i++) {

                    // The total sums getMora over every parsed payment, not only the rows shown.
                    // For example, values 100 and 50 give 150 when HIDE_TOTALS is "false"; any
                    // other setting keeps it at 0.
                    if (sesion.getString(Keys.HIDE_TOTALS).equals("false")) {
                        totalGastos += pagos.get(i).getMora();
                    } else {
                        totalGastos = 0;
                    }
                }

                // Only the first "contador" + 1 payments are shown; scrolling raises the limit
                for (int i = 0; i < pagos.size(); i++) {
                    // Cobro values are stored in ClientRecord setters whose names differ from the
                    // data. For example, the instalment amount goes into setFirstName, the date
                    // into setDocument and the user into setMobile. Amounts are formatted as money
                    // here, before they reach the adapter.
                    ClientRecord data = new ClientRecord();
                    data.setRegion(String.valueOf(pagos.get(i).getFechaDiasAtraso()));
                    data.setGender(getString(R.string.prestamo_id) + pagos.get(i).getCuotas());
                    data.setFirstName(Utilities.formatMoney(pagos.get(i).getCuota()));
                    data.setName(pagos.get(i).getNombre());
                    data.setIdentifier(pagos.get(i).getReferencia());
                    data.setToken(Utilities.formatMoney(pagos.get(i).getMora()));
                    data.setPhoto(Utilities.formatMoney(pagos.get(i).getCapital()));
                    data.setMiddleName(Utilities.formatMoney(pagos.get(i).getSaldo()));
                    data.setDocument(pagos.get(i).getFecha());
                    data.setMobile(pagos.get(i).getUsuario());
                    data.setLastName(Utilities.formatMoney(pagos.get(i).getInteres()));

                    array.add(data);
                    counter += 1;

                    // The row is added before the check, which is why one row more than contador
                    // appears.
                    if (counter > contador) {
                        break;
                    }
                }
                totalAbonos.setText(Utilities.formatMoney(totalGastos));
                // A new adapter over the same list replaces the empty one set at the start of this
                // render.
                pagosAdapter = new PaymentsAdapter(getActivity(), array, PagoDetalleFragment.this);

                // The title, adapter and selection listener are set only when at least one row was
                // built.
                if ((array.size() > 0) & (pagosRecyclerView != null)) {
                    tituloPagos.setText(getString(R.string.pagos_recibidos));
                    tituloPagos.setVisibility(View.VISIBLE);
                    pagosRecyclerView.setAdapter(pagosAdapter);
                    pagosAdapter.setListener(new SelectionListener() {
                        @Override
                        public void onSelected(ClientRecord data) {
                            // Selecting a row only calls sesion.isLocal(); nothing else happens on
                            // selection.
                            sesion.isLocal();
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the receipt in a dialog. Share sends the bitmap through the media store with the text
     * in botonNegocio; Print sends the ticket text to the session's Bluetooth printer.
     */
    private void mostrarComprobante(Bitmap bitmap, String botonNegocio, String ticket) {
        Dialog customDialog = null;
        customDialog = new Dialog(getActivity(), R.style.customDialog);
        customDialog.setCanceledOnTouchOutside(true);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        customDialog.setContentView(R.layout.dialog_compartir_comprobante);
        // A fully transparent window background, so only the layout's own shapes are visible.
        customDialog
                .getWindow()
                .setBackgroundDrawable(
                        new ColorDrawable(Color.parseColor("#00000000")));

        Button botonEnviarMensaje;
        botonEnviarMensaje = customDialog.findViewById(R.id.send_button);
        Button botonImprimirMensaje;
        botonImprimirMensaje = customDialog.findViewById(R.id.btnImprimir);
        botonEnviarMensaje.setBackgroundColor(Color.parseColor(sesion.getPrimaryColor()));
        ImageView comprobanteImagen = customDialog.findViewById(R.id.imagen_comprobante);
        comprobanteImagen.setImageBitmap(bitmap);
        // Final copy for use inside the click listener.
        final Bitmap myBitmap = bitmap;

        botonEnviarMensaje.setText(getString(R.string.compartir));
        botonEnviarMensaje.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                // insertImage stores the bitmap in the device's image collection and returns its
                // content URI as a string, or null on failure; in that case sharing stops
                // silently.
                String ruta = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),
                        myBitmap, getString(R.string.compartir_comprobante), null);
                if (ruta == null) {
                    return;
                }
                Uri uri = Uri.parse(ruta);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.compartir_comprobante) + " " + botonNegocio);
                // A chooser lets the user pick the target app for the image and text.
                startActivity(Intent.createChooser(share, getString(R.string.compartir_comprobante)));
            }
        });

        botonImprimirMensaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BluetoothPrinter2 bp = new BluetoothPrinter2(getActivity());
                // The ticket text from the receipt response is sent to the printer whose name is
                // stored in the session.
                bp.print(ticket, sesion.getPrinterName());
            }
        });

        customDialog.show();
    }

    private void mostrarSelectorFecha(EditText campo) {
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The one shared Calendar keeps the last picked date, so either picker next opens
                // on it rather than on today.
                calendario.set(Calendar.YEAR, year);
                calendario.set(Calendar.MONTH, month);
                calendario.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "yyyy/MM/dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());

                if (campo != null) {
                    // Written as yyyy/MM/dd, the same pattern onCreateView uses when it prefills
                    // today's date.
                    campo.setText(sdf.format(calendario.getTime()));
                }
            }
        }, calendario.get(Calendar.YEAR), calendario.get(Calendar.MONTH), calendario.get(Calendar.DAY_OF_MONTH)).show();

    }

    /**
     * Fetches the receipt for one payment account id, then shows it through mostrarComprobante.
     * Storage permission is requested first with request code 1, before the progress indicator
     * appears.
     */
    public void obtenerComprobante(String idCuenta, String botonNegocio) {

        try {
            permissionHelper.requestStoragePermissions(1);
            SessionManager.showProgress(getActivity());
            Map<String, String> params = new HashMap<String, String>();
            params.put(Keys.USER_ID, URLEncoder.encode(sesion.getUser(), "UTF-8"));
            params.put(Keys.TOKEN, URLEncoder.encode(sesion.getPassword(), "UTF-8"));
            params.put(Keys.COMPANY_ID, URLEncoder.encode(sesion.getCompanySlug(), "UTF-8"));
            // The payment account id is sent under its literal key "pgoCtaId", not under a Keys
            // constant.
            params.put("pgoCtaId", URLEncoder.encode(idCuenta, "UTF-8"));
            String queryString = QueryBuilder.build(params);

            pagosApi.comprobante(queryString, ServiceFactory.buildHeaders(getActivity())).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String jsonResponse = response.body().string();
                            JSONObject jsonObject = new JSONObject(jsonResponse);
                            // JSONObject.getString throws if "comprobante" or "impresion" is
                            // missing; the catch then hides progress and no dialog is shown.
                            String image = jsonObject.getString("comprobante");
                            String ticket = jsonObject.getString("impresion");

                            // An empty or blank image means no dialog is shown, even when a ticket
                            // is present.
                            if (image != null && !image.trim().isEmpty()) {
                                // The image arrives as Base64 text; it is decoded to bytes and
                                // then to a Bitmap.
                                byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
                                Bitmap picture = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                mostrarComprobante(picture, botonNegocio, ticket);
                            }
                        }
                        SessionManager.hideProgress();
                    } catch (Exception e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                    SessionManager.hideProgress();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Asks the server to remove one payment, then reloads the list. The loan, client and dates
     * come from the static fields that the last consultarPagos stored.
     */
    public void cancelarPago(String cuentaPago) {
        try {
            SessionManager.showProgress(getActivity());
            Map<String, String> params = new HashMap<String, String>();
            params.put(Keys.USER_ID, URLEncoder.encode(sesion.getUser(), "UTF-8"));
            params.put(Keys.TOKEN, URLEncoder.encode(sesion.getPassword(), "UTF-8"));
            params.put(Keys.COMPANY_ID, URLEncoder.encode(sesion.getCompanySlug(), "UTF-8"));
            params.put(Keys.LOAN_ID, URLEncoder.encode(idPrestamo, "UTF-8"));
            params.put(Keys.CLIENT_ID, URLEncoder.encode(idCliente, "UTF-8"));
            // These dates already carry their " 00:00" or " 23:59" suffix, because consultarPagos
            // stored them that way. The status is not sent in this request.
            params.put(Keys.DATE_FROM, URLEncoder.encode(fechaDesde, "UTF-8"));
            params.put(Keys.DATE_TO, URLEncoder.encode(fechaHasta, "UTF-8"));
            params.put("pgoCtaId", URLEncoder.encode(cuentaPago, "UTF-8"));
            String queryString = QueryBuilder.build(params);

            pagosApi.eliminar_pago(queryString, ServiceFactory.buildHeaders(getActivity())).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String jsonResponse = response.body().string();
                            JSONObject jsonObject = new JSONObject(jsonResponse);
                            // The server's "mensaje" text is shown as a long toast.
                            Toast.makeText(getActivity(), jsonObject.getString("mensaje"), Toast.LENGTH_LONG).show();
                            SessionManager.hideProgress();
                            // The refresh rebuilds its dates from the current field text, not from
                            // the stored fechaDesde and fechaHasta. If the fields were edited
                            // without searching, the reload can use a different range from the one
                            // the cancellation sent.
                            consultarPagos(idPrestamo, idCliente,
                                    !Utilities.isTextViewEmpty(campoFechaDesde) ? campoFechaDesde.getText().toString() + " 00:00" : "",
                                    !Utilities.isTextViewEmpty(campoFechaHasta) ? campoFechaHasta.getText().toString() + " 23:59" : "", estado);
                            cardRating.setVisibility(View.VISIBLE);
                            // Returns early because progress was already hidden before the refresh
                            // started its own progress indicator.
                            return;
                        }
                    } catch (Exception e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                    SessionManager.hideProgress();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }
}
