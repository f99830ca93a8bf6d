/*
 * Shows one day's visits and lets the user filter them by date, by two spinner choices, by name
 * text, by a pending/visited radio choice and by an optional GPS position. Each search posts these
 * filters with the session credentials to the remote API, then fills a paged list and a
 * count/amount summary from the reply. Listener callbacks write the shared fields (routeId,
 * clientId, visitFilter, latitude, longitude, noteTypeId), and every request reads them when it is
 * built. Rows open a detail activity, a reusable dialog posts a note for a client, and the share
 * button requests a PDF that a background task downloads. onCreateView must create the session,
 * remoteApi and note dialog before the spinners are set up.
 */
package com.velvavio.movil.recaudo;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.R;
import com.velvavio.movil.datos.LabelEntry;
import com.velvavio.movil.datos.SummaryRecord;
import com.velvavio.movil.datos.TipoNotaRepository;
import com.velvavio.movil.datos.TipoNotaSpinnerAdapter;
import com.velvavio.movil.paymentmode.PaymentMode;
import com.velvavio.movil.paymentmode.PaymentModeDao;
import com.velvavio.movil.ruta.Ruta;
import com.velvavio.movil.ruta.RutaDao;
import com.velvavio.movil.listener.SelectionListener;
import com.velvavio.movil.utilidad.FileDownloader;
import com.velvavio.movil.utilidad.GpsTracker;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ScrollListener;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.adapters.OptionSpinnerAdapter;
import com.velvavio.movil.utilidad.adapters.RatingAdapter;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.KeyValuePair;
import com.velvavio.movil.utilidad.model.ClientRecord;
import com.velvavio.movil.vista.ad_detail.Ad_detail_activity;
import com.velvavio.movil.vista.principal.HomeActivity;

import java.io.File;
import java.io.IOException;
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
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passed as the callback target to Listeners and as the fourth argument to RatingAdapter, so those
 * helpers can call back into this fragment.
 */
public class VisitFragment extends Fragment implements Serializable, Listeners.ProgressListener {
    /**
     * Set only in attachContext; views, dialogs, toasts and requests all use it, so every method
     * assumes onAttach has already run with an Activity.
     */
    private Activity activity;

    /**Declaracion de variables*/
    private Spinner spinnerModalidad, spinnerRuta;
    /**
     * Sent with every visit and PDF request as plain decimal strings; 0,0 means no position and is
     * what the search button sends when GPS is off.
     */
    private double latitude = 0, longitude = 0;
    /**
     * Holds the last date picked, so the picker reopens on it; it starts at the current time.
     */
    private Calendar myCalendar = Calendar.getInstance();
    GpsTracker gpsTracker;
    private String logTag = getClass().getSimpleName();
    RecyclerView ratingRecycler;
    CheckBox checkBoxGPS;
    CardView ratingCard;
    TextView clientCountView, totalPaymentsView, clientsLabel, paymentsLabel, searchButton, clientNameView, shareButton;
    EditText dateFromInput;
    public SessionManager session;
    /**
     * Note type id that saveNote sends; onCreateView presets it to "2", and the note spinner
     * overwrites it on each selection.
     */
    String noteTypeId;
    RutaDao rutaDao;
    Spinner notaTipoClienteSpinner;
    EditText editTextNota;
    Dialog notaDialog;
    TipoNotaRepository tiposNotaRepository;
    PaymentModeDao modalidadDao;
    Listeners permissionHelper;
    RemoteApi remoteApi;
    RatingAdapter ratingAdapter;
    NestedScrollView scrollView;
    /**
     * routeId is the id chosen in spinnerModalidad and is sent under modalityKey; clientId is the
     * id chosen in spinnerRuta and is sent under routeCodeKey; "-1" stands for the "--"
     * placeholder row.
     */
    private String routeId, clientId = "-1";
    /**
     * "true" selects pending visits and their labels; any other radio tag selects the visited
     * labels.
     */
    private String visitFilter;
    /**
     * Backing list handed to each RatingAdapter; loadRatings clears and refills it on every call,
     * so it never holds more than limit rows.
     */
    private ArrayList<ClientRecord> ratings = new ArrayList<>();
    boolean isEndReached = true;
    /**
     * Page size for the list: loadRatings shows rows 0 to limit-1, and each bottom-of-scroll event
     * adds 16, so the page grows 16, 32, 48 and so on.
     */
    int limit = 16;


    // Consulta las visitas y actualiza la lista y los totales
    private void loadVisits() {
        try {
            SessionManager.showProgress(this.activity);
            // Credential, company and name fields are URL-encoded because QueryBuilder.build joins
            // them into one form body.
            Map<String, String> data = new HashMap<>();
            data.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            data.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            data.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            data.put(Keys.nameKey, URLEncoder.encode(clientNameView.getText().toString(), "UTF-8"));
            // The single picked day is turned into a range by appending " 00:00" and " 23:59", so
            // the query covers the whole day in the field's yyyy/MM/dd text.
            data.put(Keys.dateFromKey, URLEncoder.encode(dateFromInput.getText().toString() + " 00:00", "UTF-8"));
            data.put(Keys.dateToKey, URLEncoder.encode(dateFromInput.getText().toString() + " 23:59", "UTF-8"));
            // Coordinates and the three ids go unencoded; they hold only digits, signs, dots or
            // "true"-style text.
            data.put("clnteLttud", String.valueOf(latitude));
            data.put("clnteLngtud", String.valueOf(longitude));
            data.put(Keys.modalityKey, routeId);
            data.put(Keys.routeCodeKey,clientId);
            data.put("porvisitar", visitFilter);
            String post_data = QueryBuilder.build(data);
            // The call is enqueued asynchronously; Retrofit on Android runs the callback on the
            // main thread, so the views can be updated directly inside it.
            Call<ResponseBody> call = remoteApi.visitas_modalidad(post_data, ServiceFactory.buildHeaders(activity));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        double ppal = 0.00;
                        double mainValue = 0.00;
                        if (response.isSuccessful()) {
                            // The body can be read only once, so the string is kept and reused: it
                            // goes to session.saveResponse, to loadRatings and to the parser
                            // below.
                            String responseString = response.body().string();
                            session.saveResponse(responseString);
                            //Parse response
                            ratingCard.setVisibility(View.VISIBLE);
                            // loadRatings parses the same string again to build the visible rows,
                            // while the loop below only totals it.
                            loadRatings(responseString);
                            ResponseParser dataParser = new ResponseParser(activity, null);
                            List<SummaryRecord> tableDataResponses = dataParser.parseVisitas(responseString);
                            // Sums over every parsed record, not just the visible page; e.g.
                            // records with total 100 and 50 and principal 80 and 40 give ppal 150
                            // and mainValue 120.
                            if (tableDataResponses.size() > 0) {
                                for (int index = 0; index < tableDataResponses.size(); index++) {
                                    SummaryRecord tableResponse = tableDataResponses.get(index);
                                    ppal += tableResponse.getTotal();
                                    mainValue += tableResponse.getPrincipal();
                                }
                            }
                            int count = tableDataResponses.size();
                            String money = Utilities.formatMoney(ppal);
                            String mainvalue2 = Utilities.formatMoney(mainValue);
                            // Pending visits show the principal sum under "por cobrar"; visited
                            // ones show the total sum under "pagos". With the numbers above, that
                            // is 120 or 150, formatted as money.
                            if (visitFilter.equals("true")) {
                                clientsLabel.setText(activity.getString(R.string.clientes_por_visitar));
                                clientCountView.setText(count + "");
                                paymentsLabel.setText(activity.getString(R.string.por_cobrar));
                                // The amount shows only when the stored setting is exactly
                                // "false"; any other value shows "0" while the client count still
                                // shows.
                                if (session.getString(Keys.hideCollectionReportKey).equals("false")) {
                                    totalPaymentsView.setText(mainvalue2);
                                } else {
                                    totalPaymentsView.setText("0");
                                }
                            } else {
                                clientsLabel.setText(activity.getString(R.string.clientes_visitados));
                                clientCountView.setText(count + "");
                                paymentsLabel.setText(activity.getString(R.string.pagos));
                                if (session.getString(Keys.hideCollectionReportKey).equals("false")) {
                                    totalPaymentsView.setText(money);
                                } else {
                                    totalPaymentsView.setText("0");
                                }
                            }

                        }
                        // Progress is hidden after both successful and unsuccessful HTTP statuses;
                        // on an error status the card and totals keep their previous values.
                        SessionManager.hideProgress();
                    } catch (IOException e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                    SessionManager.hideProgress();
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network failures only log; the list and the totals stay as they were before
                    // the search.
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", t.getMessage() + t.getCause() + t.fillInStackTrace());
                }
            });
        } catch (Exception ex) {
            // Reached when encoding or building the call fails before enqueue, so the spinner
            // opened above must be closed here.
            ex.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /*Fragment - Metodo para mostrar selector de la fecha*/

    private void showDatePicker(final EditText editTextView) {
        // Writes the chosen day into myCalendar and the field as yyyy/MM/dd. It does not start a
        // search; the new date is used by the next search, checkbox click or route selection.
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "yyyy/MM/dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
                if (editTextView != null) {
                    editTextView.setText(sdf.format(myCalendar.getTime()));
                }
            }
        };

        // Opens on myCalendar's day, which is today until the user picks a date.
        new DatePickerDialog(this.activity,
                dateSetListener,
                myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void setupRouteSpinner() {
        try {
            // LLenar el spinner desde la base de datos.
            final List<PaymentMode> cities = modalidadDao.findAll();
            ArrayList<KeyValuePair> items = new ArrayList<>();

            // The placeholder at position 0 shifts every real entry by one, so adapter position n
            // maps to cities.get(n - 1), and position 0 maps to "-1".
            KeyValuePair keyValuePair = new KeyValuePair();
            keyValuePair.setKey("-1");
            keyValuePair.setValue("--");
            items.add(keyValuePair);

            for (int index = 0; index < cities.size(); index++) {
                // routeId is defaulted to the first payment mode's id only when nothing was chosen
                // before, so a value kept in the field survives a view rebuild.
                if (index == 0 && routeId == null) {
                    routeId = String.valueOf(cities.get(index).getId());
                }

                KeyValuePair keyValuePair2 = new KeyValuePair();
                keyValuePair2.setKey(String.valueOf(cities.get(index).getId()));
                keyValuePair2.setValue(cities.get(index).getName());
                items.add(keyValuePair2);
            }

            OptionSpinnerAdapter dataAdapter = new OptionSpinnerAdapter(activity, items, true);
            spinnerModalidad.setAdapter(dataAdapter);
            // Each selection reloads visits at once, e.g. position 2 sets routeId to
            // cities.get(1)'s id and posts the search; this is why remoteApi must exist before
            // this method runs.
            spinnerModalidad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // On selecting a spinner item
                    routeId = position > 0 ? String.valueOf(cities.get(position - 1).getId()) : "-1";
                    loadVisits();
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the second filter spinner from rutaDao with the same "-1"/"--" placeholder and n - 1
     * mapping. Unlike the other spinner, a selection only stores clientId and waits for the search
     * button. No try/catch here, so a DAO failure propagates to onCreateView.
     */
    private void setupClientSpinner() {
        // LLenar el spinner desde la base de datos.
        final List<Ruta> routes = rutaDao.findAll();
        ArrayList<KeyValuePair> items = new ArrayList<>();

        KeyValuePair keyValuePair = new KeyValuePair();
        keyValuePair.setKey("-1");
        keyValuePair.setValue("--");
        items.add(keyValuePair);

        for (int index = 0; index < routes.size(); index++) {

            KeyValuePair keyValuePair2 = new KeyValuePair();
            keyValuePair2.setKey(String.valueOf(routes.get(index).getRutaId()));
            keyValuePair2.setValue(routes.get(index).getNombreRuta());
            items.add(keyValuePair2);
        }

        OptionSpinnerAdapter dataAdapter = new OptionSpinnerAdapter(activity, items, true);
        spinnerRuta.setAdapter(dataAdapter);
        spinnerRuta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Position 0 sets "-1"; position 3, for example, stores routes.get(2)'s id.
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // On selecting a spinner item
                clientId = position > 0 ? String.valueOf(routes.get(position - 1).getRutaId()) : "-1";
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }


    /**
     * Fills the note-type spinner inside the note dialog and keeps noteTypeId in step with it,
     * then moves the selection to the entry whose id matches the current noteTypeId.
     */
    private void setupNoteTypeSpinner() {
        try {
            List<LabelEntry> tiposNotaList = tiposNotaRepository.listarTipos();

            // Falls back to the first entry's id only when no id is set; with the "2" preset from
            // onCreateView this applies only if that preset was cleared.
            if (!tiposNotaList.isEmpty() && Utilities.isNullOrBlank(noteTypeId)) {
                noteTypeId = String.valueOf(tiposNotaList.get(0).getCount());
            }
            TipoNotaSpinnerAdapter dataAdapter = new TipoNotaSpinnerAdapter(this.activity, tiposNotaList, 1);
            notaTipoClienteSpinner.setAdapter(dataAdapter);
            notaTipoClienteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // On selecting a spinner item
                    LabelEntry tn = (LabelEntry) parent.getAdapter().getItem(position);
                    // The id sent to the server is read from the entry's getCount value, not from
                    // the adapter position.
                    noteTypeId = String.valueOf(tn.getCount());
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Comparison is done on strings, so a preset of "2" matches an entry whose count is 2;
            // if no entry matches, the spinner stays on its first row while noteTypeId keeps the
            // preset.
            if (!Utilities.isNullOrBlank(noteTypeId)) {
                for (int index = 0; index < tiposNotaList.size(); index++) {
                    if (String.valueOf(tiposNotaList.get(index).getCount()).equals(String.valueOf(noteTypeId))) {
                        notaTipoClienteSpinner.setSelection(index, true);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the parsed visit records into ClientRecord rows for the adapter, showing only the
     * first limit records. It is called with a fresh reply after a search and with
     * session.getCachedRatings() when the scroll reaches the bottom.
     */
    private void loadRatings(String reponseString) {
        try {
            // The list is emptied and an empty adapter is set first, so that a reply with no
            // records, or a parse failure, leaves a blank list rather than the previous search's
            // rows.
            ratings.clear();
            ratingAdapter = new RatingAdapter(activity, ratings, this, visitFilter.equals("true"));
            ratingRecycler.setAdapter(ratingAdapter);
            ResponseParser dataParser1 = new ResponseParser(activity, null);
            List<SummaryRecord> tableDataResponses = dataParser1.parseVisitas(reponseString);
            if (tableDataResponses.size() > 0) {
                for (int index = 0; index < tableDataResponses.size(); index++) {
                    SummaryRecord tableResponse = tableDataResponses.get(index);
                    ClientRecord table = new ClientRecord();
                    // ClientRecord fields are reused as carriers: principal goes in firstName,
                    // label in folio, record count in identifier, paid in phone and total in
                    // origin, and the adapter reads them back from there.
                    table.setFirstName(tableResponse.getPrincipal() + "");
                    table.setFolio(tableResponse.getLabel());
                    // identifier later becomes the "adId" extra for the detail screen, so it must
                    // stay the record's count value.
                    table.setIdentifier(tableResponse.getCount() + "");
                    table.setPhone(tableResponse.getPaid() + "");
                    table.setOrigin(tableResponse.getTotal() + "");
                    table.setLatitude(tableResponse.getLatitude());
                    table.setLongitude(tableResponse.getLongitude());
                    // A positive balance is shown as a money-formatted number with " km" appended;
                    // zero or negative leaves the field empty.
                    if (tableResponse.getBalance() > 0) {
                        table.setApartment(Utilities.formatMoney(tableResponse.getBalance()) + " km");
                    }else {
                        table.setApartment("");
                    }

                    // Solo se muestran hasta "limit" elementos; crece al llegar al final del scroll
                    if (index < limit) {
                        ratings.add(table);
                    } else {
                        // Stops at the page size, e.g. with 40 records and limit 32 only indexes 0
                        // to 31 are added; with limit 48 all 40 are.
                        break;
                    }
                }
            }
            // A second adapter is built over the filled list; it replaces the empty one only when
            // there is at least one row.
            ratingAdapter = new RatingAdapter(activity, ratings, this, visitFilter.equals("true"));
            if (ratings.size() > 0 & ratingRecycler != null ) {
                ratingRecycler.setAdapter(ratingAdapter);
                // Tapping a row opens the detail activity with the row's identifier and the
                // client's coordinates as extras.
                ratingAdapter.setSelectionListener(new SelectionListener() {
                    @Override
                    public void onSelected(ClientRecord notaActual) {
                        Intent adDetailIntent = new Intent(activity, Ad_detail_activity.class);
                        adDetailIntent.putExtra("adId", notaActual.getIdentifier());
                        adDetailIntent.putExtra("clnteLttud", notaActual.getLatitude());
                        adDetailIntent.putExtra("clnteLngtud", notaActual.getLongitude());
                        activity.startActivity(adDetailIntent);
                    }
                });
            }
        } catch (Exception ex) {
            // Any parse or view error is only printed, leaving whichever adapter was set last on
            // screen.
            ex.printStackTrace();
        }
    }

    /**
     * Hands the host activity to HomeActivity.attachActivity when the host is a HomeActivity;
     * onResume calls it each time the fragment comes back.
     */
    private void notifyHomeActivity() {
        try {
            if (this.activity instanceof HomeActivity) {
                HomeActivity hostActivity = (HomeActivity) this.activity;
                hostActivity.attachActivity(this.activity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the shared note dialog for the given client id, restyling its buttons and rebinding
     * their listeners on every call, so each open replaces the previous clientOperator captured by
     * the save button.
     */
    public void showNoteDialog(final String clientOperator) {
        try {
            // A fully transparent window background lets the layout's own shape show instead of
            // the default dialog frame.
            notaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

            Button yesbutton = notaDialog.findViewById(R.id.send_button);
            Button cancelButto = notaDialog.findViewById(R.id.cancel_button);
            Button deleteButton = notaDialog.findViewById(R.id.eliminar_button);
            // The delete action is hidden in this flow, so only save and cancel are offered.
            deleteButton.setVisibility(View.GONE);
            deleteButton.setBackgroundColor(Color.parseColor(session.getAccentColor()));
            deleteButton.setText(activity.getString(R.string.eliminar));
            yesbutton.setBackgroundColor(Color.parseColor(session.getAccentColor()));

            cancelButto.setBackgroundColor(Color.parseColor(session.getAccentColor()));
            yesbutton.setText(activity.getString(R.string.guardar));
            cancelButto.setText(activity.getString(R.string.cancelar));

            yesbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty note is filled with the no_paga text before validation, so a note
                    // is always sent with some text.
                    if (Utilities.isNullOrBlank(editTextNota.getText().toString())) {
                        editTextNota.setText(activity.getString(R.string.no_paga));
                    }
                    // The note type is checked before the client id; the dialog stays open with a
                    // toast until both are present.
                    if (Utilities.isNullOrBlank(noteTypeId)) {
                        Toast.makeText(activity, activity.getString(R.string.tipo_nota_cliente) + " " + activity.getString(R.string.campo_requerido), Toast.LENGTH_LONG).show();
                    } else if (!Utilities.isNullOrBlank(clientOperator)) {
                        // The dialog is closed before the request starts, so the progress
                        // indicator shown by saveNote is not covered by it.
                        notaDialog.dismiss();
                        saveNote(clientOperator);
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.cliente) + " " + activity.getString(R.string.campo_requerido), Toast.LENGTH_LONG).show();
                    }
                }
            });

            cancelButto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notaDialog.dismiss();
                }
            });
            notaDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts the note text and type for the given client, then shows the server's "mensaje" text.
     * Only a false parseFlagTwo result also reloads the visit list.
     */
    private void saveNote(final String clientOperator) {
        try {
            SessionManager.showProgress(this.activity);
            Map<String, String> data = new HashMap<>();
            data.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            data.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            data.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            // The client id is sent as given, while the note type and text are URL-encoded.
            data.put("ntaClnteClnteId", clientOperator);
            data.put("ntaClnteTpoNtaClnteId", URLEncoder.encode(noteTypeId, "UTF-8"));
            data.put("ntaClnteTxto",URLEncoder.encode(editTextNota.getText().toString(), "UTF-8"));
            String post_data = QueryBuilder.build(data);
            Call<ResponseBody> call = remoteApi.registroNotaCliente(post_data, ServiceFactory.buildHeaders(activity));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String responseString = response.body().string();
                            // The body is parsed as JSON here only to read "mensaje"; parseFlagTwo
                            // reads the flag from the same string.
                            final JSONObject jsonObject = new JSONObject(responseString);
                            boolean noteAdded = ResponseParser.parseFlagTwo(responseString);
                            if (noteAdded == false) {
                                // A false flag triggers a new visit search with the current
                                // filters, so the list and totals are refreshed with the saved
                                // note taken into account.
                                loadVisits();
                                notaDialog.dismiss();
                                Toast.makeText(activity,
                                        jsonObject.getString("mensaje"),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                notaDialog.dismiss();
                                Toast.makeText(activity,
                                        jsonObject.getString("mensaje"),
                                        Toast.LENGTH_LONG).show();
                            }
                            // The note text is cleared only on a successful HTTP status, so after
                            // a failed save the dialog reopens with the text still in it.
                            editTextNota.setText("");
                        }
                        SessionManager.hideProgress();
                    } catch (JSONException e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    } catch (IOException e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                    SessionManager.hideProgress();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On network failure the error is only logged; the dialog is already closed
                    // and the typed text is kept.
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", t.getMessage() + t.getCause() + t.fillInStackTrace());
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Background task that prepares a target file and downloads the PDF into it, so the file work
     * stays off the main thread. Its parameters are the download URL then the file name.
     */
    public class PdfDownloadTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                String fileUrl = params[0].toString();
                String fileName = params[1].toString();
                File pdfFile = null;
                // From SDK 30 the folder lives under the public Documents directory; on older
                // versions it is placed directly under the external storage root.
                if (Build.VERSION.SDK_INT >= 30) {
                    pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "LADIARIA");
                } else {
                    String root = Environment.getExternalStorageDirectory().toString();
                    pdfFile = new File(root, "LADIARIA");
                }

                // mkdir creates only the last folder level and does nothing if it already exists.
                pdfFile.mkdir();
                File file = new File(pdfFile, fileName);
                // An empty file is created up front; if that fails, the error is only printed and
                // the download is still attempted.
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The activity is passed so FileDownloader can start the share step once the file
                // is written.
                FileDownloader.downloadAndShare(fileUrl, file, activity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Required by Listeners.ProgressListener; progress values are not used by this screen.
     */
    @Override
    public void onCallAction(int progressValue) {
    }

    /**
     * Asks the server for a PDF of the same visit query that loadVisits sends, then hands the
     * returned download path to PdfDownloadTask.
     */
    private void startPdfDownload() {
        try {
            // The permission request is asynchronous, so the first tap can reach the write check
            // below before the user has answered.
            permissionHelper.requestStoragePermissions(1);
            SessionManager.showProgress(this.activity);
            // The form is built exactly like loadVisits, so the PDF covers the same day, filters
            // and GPS position as the list on screen.
            Map<String, String> data = new HashMap<>();
            data.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            data.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            data.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            data.put(Keys.nameKey, URLEncoder.encode(clientNameView.getText().toString(), "UTF-8"));
            data.put(Keys.dateFromKey, URLEncoder.encode(dateFromInput.getText().toString() + " 00:00", "UTF-8"));
            data.put(Keys.dateToKey, URLEncoder.encode(dateFromInput.getText().toString() + " 23:59", "UTF-8"));
            data.put("clnteLttud", String.valueOf(latitude));
            data.put("clnteLngtud", String.valueOf(longitude));
            data.put(Keys.modalityKey, routeId);
            data.put(Keys.routeCodeKey,clientId);
            data.put("porvisitar", visitFilter);
            String post_data = QueryBuilder.build(data);
            Call<ResponseBody> call = remoteApi.descargar_visitas(post_data, ServiceFactory.buildHeaders(activity));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String responseString = response.body().string();
                            ratingCard.setVisibility(View.VISIBLE);
                            JSONObject jsonObject = new JSONObject(responseString);
                            // The reply must carry a "comprobante" path; getString throws when the
                            // key is missing, and the catch below only hides the progress.
                            String downloadPath = jsonObject.getString("comprobante");
                            if (downloadPath != null && !downloadPath.trim().isEmpty()) {
                                // canWrite starts true, and only versions below Android 11 set it
                                // from the WRITE_EXTERNAL_STORAGE grant.
                                boolean canWrite = true;
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    // Android 11 o superior
                                    Environment.isExternalStorageManager();
                                }else{
                                    // Android 10 o inferior
                                    canWrite = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                                }
                                // A random UUID name means each download gets its own file instead
                                // of overwriting an earlier report.
                                String fileName = UUID.randomUUID().toString() + ".pdf";

                                if (canWrite) {
                                    // The download runs on the AsyncTask's worker thread; this
                                    // callback returns right away and hides the progress before
                                    // the file is done.
                                    new PdfDownloadTask().execute(downloadPath, fileName);
                                }
                            }
                        }
                        SessionManager.hideProgress();
                    } catch (Exception ex) {
                        SessionManager.hideProgress();
                        ex.printStackTrace();
                    }
                    SessionManager.hideProgress();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", t.getMessage() + t.getCause() + t.fillInStackTrace());
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Opens a map for the given point, or, when there is no usable position, tells the user to
     * register the client's GPS location.
     */
    public void openLocation(double latitude, double longitude) {
        try {
            // Both values must be non-zero; a point with exactly zero latitude or longitude is
            // treated as missing.
            if (latitude != 0.0 && longitude != 0.0) {
                String geoUri = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                activity.startActivity(intent);
            } else {
                // The dialog is built fresh on each call from the reports layout, reusing its text
                // view for the message.
                final Dialog confirmDialog = new Dialog(activity, R.style.customDialog);
                confirmDialog.setCanceledOnTouchOutside(true);
                confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                confirmDialog.setContentView(R.layout.dialog_reportes);
                confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                Button yesbutton = confirmDialog.findViewById(R.id.send_button);
                Button cancelButto = confirmDialog.findViewById(R.id.cancel_button);
                TextView descriptTextView = confirmDialog.findViewById(R.id.editText3);
                descriptTextView.setText(this.activity.getString(R.string.registre_ubicacion_gps));
                yesbutton.setBackgroundColor(Color.parseColor(session.getAccentColor()));
                cancelButto.setBackgroundColor(Color.parseColor(session.getAccentColor()));
                yesbutton.setText(this.activity.getString(R.string.ok));
                cancelButto.setText(this.activity.getString(R.string.no));
                // Only the OK button is shown, so the dialog works as a single-button notice that
                // also closes on an outside tap.
                cancelButto.setVisibility(View.GONE);

                yesbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            confirmDialog.dismiss();
                    }
                });

                cancelButto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fragments are recreated by the framework through this no-argument constructor, so state must
     * come from fields set in the lifecycle methods.
     */
    public VisitFragment() {
        // Required empty public constructor
    }

    /**
     * Both onAttach overloads forward to attachContext, so the activity field is set whichever one
     * the platform calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachContext(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachContext(context);
    }

    /**
     * Stores the context only when it is an Activity; any other context leaves activity unchanged.
     */
    private void attachContext(Context context) {
        Log.i(logTag, "-onAttach------------> ");
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * Builds the screen in a fixed order: session first (its colors style the buttons), then the
     * list and scroll paging, the filters and GPS, remoteApi, the note dialog, and last the three
     * spinners, whose setup can trigger a search.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View root = inflater.inflate(R.layout.fragment_visita, container, false);
        session = new SessionManager(activity);
        activity.setTitle(activity.getString(R.string.visitas));
        rutaDao = new RutaDao(getContext());
        permissionHelper = new Listeners(this.activity, this);
        // Starts in pending mode, matching the "clientes por visitar" and "por cobrar" labels set
        // below.
        visitFilter = "true";
        ratingCard = root.findViewById(R.id.card_viewRating);
        ratingRecycler = root.findViewById(R.id.ratingRecylerView);
        LinearLayoutManager rvLayoutManager = new LinearLayoutManager(activity);
        rvLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ratingRecycler.setLayoutManager(rvLayoutManager);
        // Nested scrolling is turned off so the outer NestedScrollView scrolls the whole page, and
        // its bottom-reached event drives the paging.
        androidx.core.view.ViewCompat.setNestedScrollingEnabled(ratingRecycler, false);
        isEndReached = true;
        scrollView = root.findViewById(R.id.scrollView);
        scrollView.setOnScrollChangeListener(new ScrollListener() {
            @Override
            public void onBottomReached() {
                // Each bottom reach adds 16 rows and re-runs loadRatings on the cached reply
                // instead of calling the server, e.g. limit 16 becomes 32.
                if (isEndReached) {
                    limit += 16;
                    loadRatings(session.getCachedRatings());
                }
            }
        });

        shareButton = root.findViewById(R.id.btnCompartir);
        shareButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(session.getPrimaryColor()), Color.parseColor(session.getSecondaryColor())));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPdfDownload();
            }
        });

        try {
            // Hiding the action bar requires a HomeActivity host; with any other host the cast
            // fails and the error is only printed.
            HomeActivity mainActivity = (HomeActivity) requireActivity();
            mainActivity.getSupportActionBar().hide();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        TextView printTextView = root.findViewById(R.id.textViewImprimir);
        searchButton = root.findViewById(R.id.btnBuscar);
        searchButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(session.getPrimaryColor()), Color.parseColor(session.getSecondaryColor())));
        clientCountView = root.findViewById(R.id.numero_clientes);
        clientCountView.setBackgroundColor(Color.parseColor(session.getAccentColor()));
        totalPaymentsView = root.findViewById(R.id.totalPagos);
        totalPaymentsView.setBackgroundColor(Color.parseColor(session.getAccentColor()));
        clientNameView = root.findViewById(R.id.nombre_clientes);

        getArguments();
        dateFromInput = root.findViewById(R.id.textFechaDesde);
        // The date field starts at today in the same yyyy/MM/dd form the picker writes.
        dateFromInput.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
        dateFromInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN opens the picker, so one touch gives one dialog; returning
                // false lets the field handle the event as usual.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(dateFromInput);
                }
                return false;
            }
        });
        TextView clientNameLabel = root.findViewById(R.id.nombre_cliente);
        clientsLabel = root.findViewById(R.id.lblClientes);
        paymentsLabel = root.findViewById(R.id.lblPagos);
        clientsLabel.setText(this.activity.getString(R.string.clientes_por_visitar));
        clientCountView.setText("0");
        paymentsLabel.setText(this.activity.getString(R.string.por_cobrar));
        totalPaymentsView.setText("0");

        checkBoxGPS = root.findViewById(R.id.checkbox_gps);
        checkBoxGPS.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Checking the box resets the position and reads a fresh GPS fix; if both values
                // are still zero, the no_gps toast warns that the search runs without a position.
                if (checkBoxGPS.isChecked()) {
                    try{
                    latitude = 0;
                    longitude = 0;
                        gpsTracker = new GpsTracker(activity);
                        if (gpsTracker.canGetLocation()) {
                            latitude = gpsTracker.getLatitude();
                            longitude = gpsTracker.getLongitude();
                        }
                        if (latitude == 0 && longitude == 0) {
                            Toast.makeText(activity, activity.getString(R.string.no_gps), Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                // The search runs on every click; unchecking keeps the last coordinates until the
                // search button resets them to zero.
                loadVisits();
            }
        });



        // Built before the spinners are set up because their permissionHelper can query right away.
        remoteApi = session.isLocal() ?
                ServiceFactory.createService(RemoteApi.class) :
                ServiceFactory.createAuthenticatedService(RemoteApi.class,
                        session.getBaseUrl(),
                        session.getPassword(),
                        this.activity);
        // The radio buttons' tags carry the visitFilter value, so each button's tag must hold
        // "true" for pending or another value for visited.
        final RadioGroup menuRadioGroup = root.findViewById(R.id.radioVisita);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get selected radio button from radioGroup
                int selectedId = menuRadioGroup.getCheckedRadioButtonId();
                // The summary is zeroed before the request, so a failed search leaves "0" instead
                // of the previous totals.
                clientCountView.setText("0");
                totalPaymentsView.setText("0");
                // find the radio button by returned id
                RadioButton selectedRadioButton = root.findViewById(selectedId);
                visitFilter = selectedRadioButton.getTag().toString();
                ratings.clear();
                try {
                    // Coordinates are read again at search time from the tracker the checkbox
                    // created; with the box unchecked the search is sent with 0,0.
                    if (checkBoxGPS.isChecked() && gpsTracker.canGetLocation()) {
                        latitude = gpsTracker.getLatitude();
                        longitude = gpsTracker.getLongitude();
                    } else {
                        latitude = 0;
                        longitude = 0;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                loadVisits();
            }
        });

        TableView content_container = root.findViewById(R.id.content_container);
        spinnerModalidad = root.findViewById(R.id.spinnerModalidad);
        spinnerRuta = root.findViewById(R.id.spinnerRuta);
        // The note dialog is created once per view and reused by showNoteDialog, so its spinner
        // and text field can be bound here before any note is opened.
        notaDialog = new Dialog(this.activity, R.style.customDialog);
        notaDialog.setCanceledOnTouchOutside(true);
        notaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        notaDialog.setContentView(R.layout.dialog_registrar_nota);
        notaTipoClienteSpinner = notaDialog.findViewById(R.id.spinner);
        editTextNota = notaDialog.findViewById(R.id.editText3);
        // Preset before setupNoteTypeSpinner so the spinner opens on the entry whose id is 2, if
        // one exists.
        noteTypeId = "2";
        tiposNotaRepository = new TipoNotaRepository(activity);
        modalidadDao = new PaymentModeDao(this.activity);
        // The route setup runs last because its selection listener calls loadVisits, which needs
        // session, remoteApi and the views above.
        setupNoteTypeSpinner();
        setupClientSpinner();
        setupRouteSpinner();

        return root;
    }

    @Override
    public void onDetach() {
        // Nothing to release here; the activity field keeps its last value after detach.
        super.onDetach();
    }

    @Override
    public void onResume() {
        try {
            Log.i(logTag, "RESUME " + logTag);
            // The session is rebuilt on each resume, so values saved elsewhere while the screen
            // was hidden are picked up.
            session = new SessionManager(activity);
            notifyHomeActivity();
            // super.onResume is inside the try, so an IllegalStateException from the HomeActivity
            // call or from the framework is printed instead of crashing the screen.
            super.onResume();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

}
