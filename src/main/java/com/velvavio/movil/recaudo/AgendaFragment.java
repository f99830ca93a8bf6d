/*
 * Shows a date-filtered agenda of client entries fetched from a remote service, with a count and a
 * money total, lazy paging and deletion. onCreateView wires the views, picks the API client and
 * calls refreshData. refreshData caches the raw response in the session and hands it to
 * loadAgenda, which maps parsed entries into ClientRecord rows up to itemLimit. Scrolling to the
 * bottom raises itemLimit and re-renders from the cached response without a new request.
 * showDeleteDialog leads to deleteAgenda, whose response body replaces the cache and the list. The
 * items list, itemLimit, the shared calendar and the attached activity are state shared by all
 * these paths.
 */
package com.velvavio.movil.recaudo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.R;
import com.velvavio.movil.datos.cliente.InstallmentDao;
import com.velvavio.movil.datos.TipoNotaRepository;
import com.velvavio.movil.listener.SelectionListener;
import com.velvavio.movil.model.Base;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ScrollListener;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.adapters.AgendaAdapter;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.ClientRecord;
import com.velvavio.movil.vista.ad_detail.Ad_detail_activity;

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

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AgendaFragment extends Fragment implements Serializable,
        Listeners.ProgressListener {
    /**
     * Used as the tag for the attach log in handleAttach.
     */
    private String logTag = getClass().getSimpleName();
    /**
     * Only initialised here and never reassigned below, so refreshData sends "0.0" for both
     * coordinates.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    TextView searchButton;
    CardView cardRating;
    RecyclerView ratingList;

    TextView clientCount;
    TextView totalPayments;
    TextView clientName;
    TextView paymentsLabel;
    EditText dateFrom, dateTo;

    /**
     * Shared by both date fields, so a picker opens at whichever date was last chosen in either
     * field.
     */
    private Calendar calendar = Calendar.getInstance();

    SessionManager session;

    NestedScrollView scrollView;
    AgendaAdapter adapter;
    /**
     * Backs the adapter; loadAgenda clears it and refills it on every render, so it never holds
     * more than itemLimit rows.
     */
    private ArrayList<ClientRecord> items = new ArrayList<>();
    /**
     * Set to true in onCreateView and never set to false here, so every bottom reach grows the
     * limit.
     */
    boolean hasMore = true;
    /**
     * Starts at 12, grows by 12 on each bottom reach and is reset to 12 by a new search.
     */
    int itemLimit = 12;

    /**
     * Set in handleAttach and used as the Context everywhere; it stays null until the fragment is
     * attached to an Activity.
     */
    private Activity activity;

    RemoteApi agendaApi;

    /**
     * Opens the platform date dialog at the shared calendar's date and, on confirm, writes the
     * date into the field as yyyy/MM/dd, the same format the fields start with and that
     * refreshData extends with a time.
     */
    private void showDatePicker(final EditText dateTextField) {
        DatePickerDialog dateDialog = new DatePickerDialog(this.activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                // The picker's month is zero-based like Calendar.MONTH, so monthOfYear 2 is
                // formatted as "03".
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                if (dateTextField != null) {
                    dateTextField.setText(sdf.format(calendar.getTime()));
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dateDialog.show();
    }

    /**
     * Rebuilds the visible list from a raw agenda response; any exception is printed and whatever
     * was rendered so far stays on screen.
     */
    private void loadAgenda(String response) {
        try {
            items.clear();
            // Installing an empty adapter first clears the list; when the response has no entries
            // the later setAdapter is skipped, so this empty adapter is what remains.
            adapter = new AgendaAdapter(activity, items, this, true);
            ratingList.setAdapter(adapter);

            ResponseParser parser = new ResponseParser(activity, null);
            List<Base> agendaList = parser.parseAgenda(response);
            if (agendaList.size() > 0) {
                for (int i = 0; i < agendaList.size(); i++) {
                    Base c = agendaList.get(i);
                    // Base fields are carried in unrelated ClientRecord slots: value becomes the
                    // first name, date the document and id the bank, which the click handler later
                    // sends as the ad id.
                    ClientRecord cc = new ClientRecord();


                    // Concatenating with "" turns the numeric count into a String.
                    cc.setIdentifier(c.getCount() + "");
                    cc.setFirstName(c.getValue() + "");
                    cc.setFolio(c.getDescription());
                    cc.setIdentifier(c.getCount() + "");
                    cc.setPhone(c.getObservation());
                    cc.setDocument(c.getDate());
                    cc.setBank(c.getId() + "");
                    cc.setReference(c.getName());
                    // only the first itemLimit entries are shown
                    if (i < itemLimit) {
                        items.add(cc);
                    } else {
                        break;
                    }
                }
            }

            adapter = new AgendaAdapter(activity, items, this, true);
            if (items.size() > 0 & ratingList != null) {
                ratingList.setAdapter(adapter);

                // The click listener is attached only when rows exist; a tap opens the detail
                // screen for that entry.
                adapter.setListener(new SelectionListener() {
                    @Override
                    public void onSelected(ClientRecord item) {
                        Intent intent = new Intent(activity, Ad_detail_activity.class);
                        // getBank holds the Base id copied in the mapping above.
                        intent.putExtra("adId", item.getBank());
                        intent.putExtra("clnteLttud", item.getLatitude());
                        intent.putExtra("clnteLngtud", item.getLongitude());
                        activity.startActivity(intent);
                    }
                });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one agenda entry and reloads the list from the reply. The current date range goes
     * with the request, and the reply body is read both as a JSON object with a mensaje field and
     * as agenda data for loadAgenda. On a failed or unsuccessful call the delete dialog stays
     * open.
     */
    private void deleteAgenda(String id) {
        try {
            SessionManager.showProgress(activity);

            Map<String, String> params = new HashMap<>();

            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            params.put(Keys.agendaIdKey, URLEncoder.encode(id, "UTF-8"));
            // Appending 00:00 and 23:59 makes the range cover both whole days; for example, one
            // day in both fields covers that entire day.
            params.put(Keys.dateFromKey, URLEncoder.encode(dateFrom.getText().toString() + " 00:00", "UTF-8"));
            params.put(Keys.dateToKey, URLEncoder.encode(dateTo.getText().toString() + " 23:59", "UTF-8"));

            String credentialsQuery = QueryBuilder.build(params);

            Call<ResponseBody> request = agendaApi.eliminar_agenda(credentialsQuery, ServiceFactory.buildHeaders(activity));
            request.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            // The body can be read only once, so the single string feeds the
                            // toast, the cache and the re-render.
                            String responseData = response.body().string();

                            JSONObject jsonObject = new JSONObject(responseData);

                            Toast.makeText(activity, jsonObject.getString("mensaje"), Toast.LENGTH_LONG).show();
                            // reportDialog is the dialog built by the latest showDeleteDialog
                            // call, whose accept button is what calls this method.
                            reportDialog.dismiss();
                            // Replacing the cache keeps later scroll paging in step with the list
                            // after the delete.
                            session.saveAgendaResponse(responseData);
                            loadAgenda(responseData);

                            SessionManager.hideProgress();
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


        } catch (Exception ex) {
            ex.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    @Override
    public void onAttach(Activity actividad) {
        super.onAttach(actividad);
        handleAttach(actividad);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleAttach(context);
    }
    /**
     * Both onAttach overloads route here, and androidx can invoke both for one attach; each call
     * just stores the same Activity reference.
     */
    private void handleAttach(Context context) {
        Log.i(logTag, "-onAttach------------> ");
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_agenda, container, false);
        session = new SessionManager(activity);
        activity.setTitle(activity.getString(R.string.agendados));

        InstallmentDao dao = new InstallmentDao(activity);

        cardRating = rootView.findViewById(R.id.card_viewRating);
        ratingList = rootView.findViewById(R.id.ratingRecylerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        ratingList.setLayoutManager(layoutManager);
        // With nested scrolling off, the outer NestedScrollView does the scrolling, so its
        // listener is what sees the bottom of the list.
        ViewCompat.setNestedScrollingEnabled(ratingList, false);


        hasMore = true;

        scrollView = rootView.findViewById(R.id.scrollView);
        // show 12 more entries each time the end of the list is reached
        scrollView.setOnScrollChangeListener(new ScrollListener() {
            @Override
            public void onBottomReached() {
                if (hasMore) {
                    itemLimit = itemLimit + 12;
                    // Re-renders from the cached response instead of calling the server, so paging
                    // only reveals more of already-fetched data.
                    loadAgenda(session.getAgendaResponse());
                }
            }
        });

        TextView shareButton = rootView.findViewById(R.id.btnCompartir);
        TextView printButton = rootView.findViewById(R.id.textViewImprimir);
        searchButton = rootView.findViewById(R.id.btnBuscar);
        // Color.parseColor throws IllegalArgumentException if the session colour strings are not
        // valid colours.
        searchButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(session.getPrimaryColor()), Color.parseColor(session.getSecondaryColor())));

        clientCount = rootView.findViewById(R.id.numero_clientes);
        clientCount.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));

        totalPayments = rootView.findViewById(R.id.totalPagos);
        clientName = rootView.findViewById(R.id.nombre_clientes);

        Bundle bundle = this.getArguments();

        dateFrom = rootView.findViewById(R.id.textFechaDesde);
        // Both fields default to today in the same yyyy/MM/dd format the picker writes.
        dateFrom.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
        dateFrom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Reacting only to ACTION_DOWN opens one dialog per tap; returning false lets the
                // EditText still handle the touch.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(dateFrom);
                }
                return false;
            }
        });

        dateTo = rootView.findViewById(R.id.textFechaHasta);
        dateTo.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
        dateTo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(dateTo);
                }
                return false;
            }
        });


        TextView clientFilter = rootView.findViewById(R.id.nombre_cliente);


        TextView clientsLabel = rootView.findViewById(R.id.lblClientes);
        paymentsLabel = rootView.findViewById(R.id.lblPagos);
        clientCount.setText("0");
        paymentsLabel.setText(activity.getString(R.string.por_cobrar));
        totalPayments.setText("0");

        // Local sessions use the plain service; otherwise the client is built with the session
        // user and password.
        agendaApi = session.isLocal() ? ServiceFactory.createService(RemoteApi.class) : ServiceFactory.createAuthenticatedService(RemoteApi.class, session.getUser(), session.getPassword(), activity);

        RadioGroup radioGroup = rootView.findViewById(R.id.radioVisita);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                // find the radiobutton by returned id
                clientCount.setText("0");
                totalPayments.setText("0");
                RadioButton radioButton = rootView.findViewById(selectedId);

                // Clearing rows and resetting the limit makes a new search start again from the
                // first 12 entries.
                items.clear();
                itemLimit = 12;
                refreshData();

            }
        });

        TableView content_container = rootView.findViewById(R.id.content_container);
    
        noteDialog = new Dialog(activity, R.style.customDialog);
        noteDialog.setCanceledOnTouchOutside(true);
        noteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noteDialog.setContentView(R.layout.dialog_registrar_nota);
        Spinner tipoNota = noteDialog.findViewById(R.id.spinner);
        EditText textNota = noteDialog.findViewById(R.id.editText3);
        TipoNotaRepository repository = new TipoNotaRepository(activity);

       
        refreshData();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCallAction(int count) {
    }

    /**
     * An IllegalStateException from the superclass resume is printed and not rethrown.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the agenda for the name filter and date range, caches it, renders it, then parses it
     * a second time to fill the counters. The count and total cover every parsed entry, not only
     * the rows within itemLimit. For example, entries valued 10, 20 and 5.5 give a count of 3 and
     * a total of 35.5 even while fewer rows are shown.
     */
    private void refreshData() {
        try {
            SessionManager.showProgress(activity);

            Map<String, String> params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            params.put(Keys.nameKey, URLEncoder.encode(clientName.getText().toString(), "UTF-8"));
            params.put(Keys.dateFromKey, URLEncoder.encode(dateFrom.getText().toString() + " 00:00", "UTF-8"));
            params.put(Keys.dateToKey, URLEncoder.encode(dateTo.getText().toString() + " 23:59", "UTF-8"));

            // Unlike the other parameters, the coordinates are not URL-encoded.
            params.put("clnteLttud", String.valueOf(latitude));
            params.put("clnteLngtud", String.valueOf(longitude));

            String credentialsQuery = QueryBuilder.build(params);

            Call<ResponseBody> request = agendaApi.agendas(credentialsQuery, ServiceFactory.buildHeaders(activity));
            request.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String responseData = response.body().string();

                            session.saveAgendaResponse(responseData);
                            // The card holding the list is made visible only after a successful
                            // response.
                            cardRating.setVisibility(View.VISIBLE);
                            loadAgenda(responseData);

                            ResponseParser parser = new ResponseParser(activity, null);
                            List<Base> agendaList = parser.parseAgenda(responseData);
                            double totalDetails = 0.0;

                            if (agendaList.size() > 0) {
                                for (int i = 0; i < agendaList.size(); i++) {
                                    totalDetails = totalDetails + agendaList.get(i).getValue();
                                }
                            }
                            int totalClients = agendaList.size();
                            String formatAmount = Utilities.formatMoney(totalDetails);

                            clientCount.setText("" + totalClients);
                            paymentsLabel.setText(activity.getString(R.string.por_cobrar));
                            // The formatted total is shown only when the company flag string
                            // equals "false"; any other value shows "0".
                            totalPayments.setText(session.getString(Keys.companyHideChargeKey).equals("false") ? formatAmount : "0");
                        }
                        SessionManager.hideProgress();
                    } catch (IOException e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                    SessionManager.hideProgress();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    Dialog reportDialog;
    Dialog noteDialog;

    /**
     * Builds a new confirmation dialog on each call, replacing reportDialog. Accept starts
     * deleteAgenda, which dismisses the dialog only after a successful reply; cancel just
     * dismisses it.
     */
    public void showDeleteDialog(final String id) {

        reportDialog = new Dialog(activity, R.style.customDialog);
        reportDialog.setCanceledOnTouchOutside(true);
        reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reportDialog.setContentView(R.layout.dialog_reportes);
        reportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
     
        Button acept = reportDialog.findViewById(R.id.send_button);
        acept.setText(activity.getString(R.string.aceptar));
        Button cancel = reportDialog.findViewById(R.id.cancel_button);
        cancel.setText(R.string.cancelar);

        // Both buttons take the session's primary colour, like the search button.
        acept.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
        cancel.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));

        TextView text = reportDialog.findViewById(R.id.editText3);
        text.setText(activity.getString(R.string.proceder_eliminar));

        acept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAgenda(id);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportDialog.dismiss();
            }
        }); 
     
        reportDialog.show();
    }
}
