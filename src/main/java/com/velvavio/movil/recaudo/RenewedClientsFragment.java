/*
 * Lets the user pick a date range, fetches the clients renewed in that range from a remote
 * service, and shows them in a two-column table above a one-row summary holding their count.
 * onCreateView wires the date fields to a shared date picker and builds the API service. It fills
 * the fields from the arguments or today's date, then starts the first load; the search button
 * repeats it. loadRenewedClients sends the session credentials and the range. On success,
 * parseRenewedClients refills the shared clients list and then setupTables rebuilds both tables
 * from it. The activity captured in onAttach supplies the context and screen metrics for the
 * tables.
 */
package com.velvavio.movil.recaudo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.R;
import com.velvavio.movil.datos.cliente.InstallmentDao;
import com.velvavio.movil.table.ClientTableModel;
import com.velvavio.movil.table.ClientesTableListener;
import com.velvavio.movil.table.DetailTableAdapter;
import com.velvavio.movil.table.SortableReportTableAdapter;
import com.velvavio.movil.table.TableDataProvider;
import com.velvavio.movil.cell.model.CellModel;
import com.velvavio.movil.cell.model.SimpleCellModel;
import com.velvavio.movil.cell.model.ContentCellModel;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.io.Serializable;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import okhttp3.ResponseBody;

public class RenewedClientsFragment extends Fragment implements Serializable, Listeners.ProgressListener {

    TextView shareButton;
    TextView searchButton;
    EditText startDateField;
    EditText endDateField;
    CardView ratingCard;

    RemoteApi apiService;

    public String startDate;
    public String endDate;

    RecyclerView ratingList;
    private ArrayList<ClientRecord> clients = new ArrayList<>();
    private ClientTableModel tableData;
    private Activity activity;
    private TableView mainTable;
    private TableDataProvider consolidatedData;
    private com.evrencoskun.tableview.adapter.AbstractTableAdapter tableAdapter;
    private TableView consolidatedTable;
    SessionManager session;
    private String tag = this.getClass().getSimpleName();
    private Calendar calendar = Calendar.getInstance();


    /**
     * Rebuilds both tables from the current clients list, so it must run after parseRenewedClients
     * has refilled that list. New adapters are created on every call, which replaces whatever an
     * earlier search displayed.
     */
    private void setupTables() {
        tableData = new ClientTableModel(getContext(), clients);
        TableView tableView;
        tableAdapter = new SortableReportTableAdapter(getContext(), tableData);
        mainTable.setHasFixedWidth(false);
        mainTable.setVerticalScrollBarEnabled(false);
        mainTable.setAdapter(tableAdapter);
        mainTable.setRowHeaderWidth(0);

        // The listener gets the same list the table model was built from, so row events refer to
        // the records that are on screen.
        mainTable.setTableViewListener(new ClientesTableListener(mainTable, clients));
        tableAdapter.setAllItems(tableData.getColumnHeaders(), tableData.getRowHeaders(), tableData.getCells());

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The full screen width in pixels drives both tables; for example, 1080 gives each main
        // column 540, and an odd 1081 also gives 540 each through integer division.
        int width = metrics.widthPixels;
        // Each of the two columns takes half of the screen
        mainTable.setColumnWidth(0, width / 2 );
        mainTable.setColumnWidth(1, width / 2 );
        mainTable.requestLayout();

        // Only the summary table is inside this try; if it throws, the stack trace is printed and
        // the main table stays as already set up.
        try {

            // With records, the summary is a single synthetic record whose place field carries the
            // count; for example, 12 clients produce the text "12".
            if (!clients.isEmpty()) {
                ClientRecord navData = new ClientRecord();
                navData.setPlace("" + clients.size());

                ArrayList<ClientRecord> consolidated = new ArrayList<>();
                consolidated.add(navData);
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                consolidatedData = new TableDataProvider(activity, consolidated);

                com.evrencoskun.tableview.adapter.AbstractTableAdapter<SimpleCellModel, ContentCellModel, CellModel> consolidatedTableAdapter = new DetailTableAdapter(activity, consolidatedData);
                // The single summary column spans the whole screen width, unlike the halved
                // columns above.
                consolidatedTableAdapter.setRowHeaderWidth(width);

                tableView = this.consolidatedTable;
                tableView.setRowHeaderWidth(0);
                tableView.setHasFixedWidth(false);
                this.consolidatedTable.setVerticalScrollBarEnabled(false);

                this.consolidatedTable.setAdapter(consolidatedTableAdapter);
                consolidatedTableAdapter.setAllItems(consolidatedData.getColumnHeaders(), consolidatedData.getRowHeaders(), consolidatedData.getCells());
                Log.i(tag, "width :" + width);
                this.consolidatedTable.setColumnWidth(0, width );
                this.consolidatedTable.requestLayout();
            } else {
                // With no records, an adapter over an empty list still replaces the old summary,
                // so a search with no results clears the previous count.
                consolidatedData = new TableDataProvider(activity, new ArrayList<ClientRecord>());
                com.evrencoskun.tableview.adapter.AbstractTableAdapter<SimpleCellModel, ContentCellModel, CellModel> adapter = new DetailTableAdapter(activity, consolidatedData);

                consolidatedTable.setAdapter(adapter);
                adapter.setAllItems(consolidatedData.getColumnHeaders(), consolidatedData.getRowHeaders(), consolidatedData.getCells());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Called from both onAttach overloads; the activity is kept only when the context really is an
     * Activity, and setupTables depends on it for metrics and adapters.
     */
    private void attachActivity(Context context) {
        Log.i(tag, "-onAttach------------> ");
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * Sends the search as a query string of URL-encoded values: user, password, company slug and
     * the two dates from the fields. The progress indicator shown first is hidden on every outcome
     * below.
     */
    private void loadRenewedClients(){
        try {

            SessionManager.showProgress(getActivity());

            Map<String, String> params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            // The time suffixes widen the range to whole days: the start field's text gets "
            // 00:00" and the end field's " 23:59".
            params.put(Keys.dateFromKey, URLEncoder.encode(startDateField.getText().toString() + " 00:00", "UTF-8"));
            params.put(Keys.dateToKey, URLEncoder.encode(endDateField.getText().toString() + " 23:59", "UTF-8"));

            String queryString = QueryBuilder.build(params);
            Call<ResponseBody> call = apiService.renovados(queryString, ServiceFactory.buildHeaders(getActivity()));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> arg0, Throwable arg1) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(arg1));
                    Log.d("info AdDetails error", String.valueOf(arg1.getMessage() + arg1.getCause() + arg1.fillInStackTrace()));
                }

                @Override
                public void onResponse(Call<ResponseBody> arg0, Response<ResponseBody> arg1) {
                    try {
                        // A non-successful HTTP status falls through to hiding the progress,
                        // leaving the card visibility and tables unchanged.
                        if (arg1.isSuccessful()) {
                            String response = arg1.body().string();
                            ratingCard.setVisibility(View.VISIBLE);
                            // Parsing must precede setupTables because the tables are built from
                            // the clients list it fills.
                            parseRenewedClients(response);
                            setupTables();
                        }
                        SessionManager.hideProgress();
                    } catch (Exception e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                    SessionManager.hideProgress();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Both date fields share one calendar field, so the dialog opens on the last date picked in
     * either field, or on the current date at first use.
     */
    private void showDatePicker(final EditText date) {
        DatePickerDialog.OnDateSetListener datePickerDialog = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                // DatePicker and Calendar both count months from zero, so the value is stored
                // unchanged.
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Same yyyy/MM/dd pattern as the defaults set in onCreateView, so the request text
                // keeps one format whichever way the field was filled.
                String dateFormat = "yyyy/MM/dd";
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());

                if (date != null) {
                    date.setText(sdf.format(calendar.getTime()));
                }
            }
        };

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        new DatePickerDialog(getContext(), datePickerDialog, year, month, day).show();
    }

    /**
     * Expects a JSON object with a "renovado" array. JSON null values become empty strings, or
     * null for the id. Name and folio both come from prsnaNmbre, the document from rnvdoFcha, and
     * the bank from the integer clnteId as text.
     */
    private void parseRenewedClients(String in) {
        try {
            // Clearing first keeps repeated searches from piling up. If parsing throws midway, the
            // list keeps only the records added before the failure.
            clients.clear();
            JSONObject jsonResponse = new JSONObject(in.trim());
            JSONArray clientsResponse = jsonResponse.getJSONArray("renovado");
            for (int i = 0; i < clientsResponse.length(); i++) {
                JSONObject cliente = clientsResponse.getJSONObject(i);
                ClientRecord record = new ClientRecord();

                record.setName(cliente.isNull("prsnaNmbre") ? "" : cliente.getString("prsnaNmbre"));
                record.setFolio(cliente.isNull("prsnaNmbre") ? "" : cliente.getString("prsnaNmbre"));
                record.setDocument(cliente.isNull("rnvdoFcha") ? "" : cliente.getString("rnvdoFcha"));

                record.setBank(cliente.isNull("clnteId") ? null : cliente.getInt("clnteId") + "");

                clients.add(record);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                try {
                    e2.printStackTrace();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCallAction(int action) {

    }

    /**
     * This overload and the Context one below both record the activity through attachActivity.
     */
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

    /**
     * Inflates the layout, sets up the date fields, colors, list and API service, fills the date
     * range, finds both tables and then runs the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View frg =  inflater.inflate(R.layout.fragment_cliente_renovados, container, false);

        session = new SessionManager(getActivity());
        InstallmentDao installmentDao = new InstallmentDao(getContext());

        getActivity().setTitle(getString(R.string.clientes_renovados));

        this.startDateField = frg.findViewById(R.id.textFechaDesde);
        this.endDateField = frg.findViewById(R.id.textFechaHasta);

        startDateField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Opening the picker on ACTION_DOWN only yields one dialog per touch. Returning
                // false leaves the event to the EditText's own handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(startDateField);
                }
                return false;
            }
        });
        endDateField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(endDateField);
                }
                return false;
            }
        });

        // The call button is looked up in the activity's view hierarchy, not in this fragment's
        // layout, and is recolored only when present.
        TextView callButton = getActivity().findViewById(R.id.call);

        if (null != callButton) {
            callButton.setBackgroundColor(Color.parseColor(session.getAccentColor()));
        }


        TextView customerName = frg.findViewById(R.id.nombre_cliente);

        this.shareButton = frg.findViewById(R.id.btnCompartir);
        shareButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(session.getPrimaryColor()), Color.parseColor(session.getSecondaryColor())));
        // The share button is styled like the search button but stays hidden here.
        shareButton.setVisibility(View.GONE);

        this.searchButton = frg.findViewById(R.id.btnBuscar);
        searchButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(session.getPrimaryColor()), Color.parseColor(session.getSecondaryColor())));

        TextView report = frg.findViewById(R.id.report);

        this.ratingCard = frg.findViewById(R.id.card_viewRating);
        this.ratingList = frg.findViewById(R.id.ratingRecylerView);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        ratingList.setLayoutManager(llm);
        ViewCompat.setNestedScrollingEnabled(ratingList,false);

        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadRenewedClients();
            }
        });

        // A local session uses the plain service; otherwise the service is built with the session
        // user and password.
        apiService = (RemoteApi) ((session.isLocal()) ? ServiceFactory.createService(RemoteApi.class) :
                ServiceFactory.createAuthenticatedService(RemoteApi.class, session.getUser(), session.getPassword(), getActivity()));

        Bundle args = getArguments();

        if (args != null) {
            // When arguments exist but a key is missing, that field falls back to today's date in
            // the same pattern.
            startDate = args.getString(Keys.dateFromKey, Utilities.formatDate(new Date(), "yyyy/MM/dd"));
            endDate = args.getString(Keys.dateToKey, Utilities.formatDate(new Date(), "yyyy/MM/dd"));
            endDateField.setText(endDate);
            startDateField.setText(startDate);
        } else {
            startDate = Utilities.formatDate(new Date(), "yyyy/MM/dd");
            endDate = Utilities.formatDate(new Date(), "yyyy/MM/dd");
            endDateField.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
            startDateField.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
        }

        // Both tables are looked up before the initial load below, so the response callback finds
        // them set.
        mainTable = frg.findViewById(R.id.content_container);
        consolidatedTable = frg.findViewById(R.id.content_container_consolidado);
        consolidatedTable.setRowHeaderWidth(0);

        // The first load runs with the range just filled in, which is today to today when no
        // arguments were given.
        loadRenewedClients();

        return frg;
    }

    /**
     * An IllegalStateException from the superclass resume is caught and printed instead of
     * propagating.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
