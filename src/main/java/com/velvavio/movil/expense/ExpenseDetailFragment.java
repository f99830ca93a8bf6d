/*
 * Shows a table of expenses for a date range and lets the user register or delete one through the
 * server. loadAdDetails, searchExpenses and deleteExpense each post the session credentials,
 * company slug and the two date fields as a form to a different RemoteApi call. A successful reply
 * body goes to populateExpenses, which refills the shared expenses list and the total, and
 * setupTable then rebuilds the TableView from that list. One calendar is shared by both date
 * pickers, and hostActivity, captured on attach, is read whenever the table is built.
 */
package com.velvavio.movil.expense;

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
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.R;
import com.velvavio.movil.location.Municipality;
import com.velvavio.movil.expensetype.ExpenseRecord;
import com.velvavio.movil.expensetype.ExpenseType;
import com.velvavio.movil.expensetype.ExpenseTypeDao;
import com.velvavio.movil.table.ClientTableAdapter;
import com.velvavio.movil.table.ClientTableData2;
import com.velvavio.movil.table.ExpenseTableListener;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.adapters.ExpenseTypeAdapter;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.ClientRecord;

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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passes itself to ExpenseTableListener when the table is built; the ProgressListener method
 * onCallAction does nothing here.
 */
public class ExpenseDetailFragment extends Fragment implements Serializable, Listeners.ProgressListener{
    private String logTag = getClass().getSimpleName();
    EditText fromDateInput,toDateInput;
    TextView amountInput,mapsButton,searchButton,totalField;
    AutoCompleteTextView categoryInput;
    SessionManager session;
    RemoteApi apiService;
    /**
     * One Calendar serves both date fields, so each picker opens on the last date chosen in either
     * field, starting from the current date.
     */
    private Calendar calendar =Calendar.getInstance();
    private ExpenseTypeDao expenseDao;
    private ClientTableData2 tableModel;
    private TableView tableView;
    /**
     * Holds the rows currently shown; populateExpenses clears and refills it in place, and
     * setupTable and the table listener read this same list object.
     */
    private ArrayList<ClientRecord> expenses = new ArrayList<>();
    private com.evrencoskun.tableview.adapter.AbstractTableAdapter tableAdapter;
    CardView resultCard;
    /**
     * Set from the attach callbacks and needed by setupTable, which calls getWindowManager on it.
     */
    private Activity hostActivity;

    public ExpenseDetailFragment() {
    }

    /**
     * Fetches the expenses between the two dates through the gastos call and redraws the table; it
     * runs at start-up and from the search button.
     */
    private void loadAdDetails(){
        try {
            SessionManager.showProgress(getActivity());
            Map<String, String> params = new HashMap<>();
            params.put(Keys.USERNAME, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.PASSWORD, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            // The from date gets 00:00 and the to date 23:59 appended so both whole days are
            // included; with both fields left at today, the range runs from today 00:00 to today
            // 23:59.
            params.put(Keys.DATE_FROM, URLEncoder.encode(fromDateInput.getText().toString()+" 00:00", "UTF-8"));
            params.put(Keys.DATE_TO, URLEncoder.encode(toDateInput.getText().toString()+" 23:59", "UTF-8"));
            String body = QueryBuilder.build(params);
            apiService.gastos(body, ServiceFactory.buildHeaders(getActivity())).enqueue(new Callback<ResponseBody>() {
                // A network failure only hides the dialog and logs, so the table keeps its
                // previous rows.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage()+t.getCause()+t.fillInStackTrace()));


                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Only a successful reply replaces the rows and shows the result card;
                        // otherwise the table is redrawn from the rows already held.
                        if (response.isSuccessful()) {
                            String res =response.body().string();
                            populateExpenses(res);
                            resultCard.setVisibility(View.VISIBLE);
                        }
                        // Retrofit on Android delivers this callback on the main thread after
                        // onCreateView has returned, so tableView is assigned by the time this
                        // runs.
                        setupTable();
                        SessionManager.hideProgress();
                    } catch (Exception e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                    SessionManager.hideProgress();
                }
            });
        } catch (Exception e){
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Suggestions come only from locally stored expense types; choosing one writes its name into
     * the field, and that text is what searchExpenses sends as the category.
     */
    private void setupCategories(){

        List<ExpenseType> categories= expenseDao.findAll();
        ExpenseTypeAdapter adapter = new ExpenseTypeAdapter(getActivity(),categories,1);
        categoryInput.setAdapter(adapter);
        categoryInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                    long id) {
                ExpenseType selectedPoi = (ExpenseType) parent.getAdapter().getItem(position);
                categoryInput.setText(selectedPoi.getName());
            }
        });
    }

    /**
     * Builds a fresh model and adapter from the current expenses list on every call, so it must
     * follow populateExpenses to show new data; the listener receives this fragment and the same
     * list.
     */
    private void setupTable() {
        tableModel = new ClientTableData2(getContext(), expenses);
        tableAdapter = new ClientTableAdapter(getContext(), tableModel);
        tableView.setHasFixedWidth(false);
        tableView.setVerticalScrollBarEnabled(false);
        tableView.setAdapter(tableAdapter);
        tableView.setTableViewListener(new ExpenseTableListener(tableView, expenses, this));
        tableAdapter.setAllItems(tableModel.getColumnHeaders(), tableModel.getRowHeaders(), tableModel.getCells());

        tableAdapter.setAllItems(tableModel.getColumnHeaders(), tableModel.getRowHeaders(), tableModel.getCells());
        DisplayMetrics displaymetrics = new DisplayMetrics();
        hostActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    }

    /**
     * Converts a server reply into table rows and a money total. On a parse error the exception is
     * logged, the list keeps whatever rows were added before it and the total stays blank.
     */
    private void populateExpenses(String response) {
        try {
            double total=0;
            // The total is blanked and the list emptied first, so a reply with no expenses leaves
            // an empty table and an empty total.
            totalField.setText("");
            expenses.clear();
            try {
                ResponseParser parser = new ResponseParser(getContext(), null);
                List<ExpenseRecord> adsList = parser.parseGastos(response);
                if (!adsList.isEmpty()) {
                    ClientRecord record;
                    for (int i = 0; i < adsList.size(); i++) {
                        record = new ClientRecord();
                        // Each expense maps onto ClientRecord fields the table model reads: its
                        // number as identifier and as an ID-prefixed label, the formatted amount,
                        // the description and the code.
                        record.setIdentifier(String.valueOf(adsList.get(i).getNumber()));
                        record.setGender("ID" + adsList.get(i).getNumber());
                        record.setFirstName(Utilities.formatMoney(adsList.get(i).getAmount()));
                        record.setName(adsList.get(i).getDescription());
                        record.setDocument(adsList.get(i).getCode());
                        // The total sums the raw amounts and is formatted once after the loop;
                        // amounts of 1500 and 2500 give a total of 4000 before formatting.
                        total=total+adsList.get(i).getAmount();

                        expenses.add(record);
                    }
                    totalField.setText(Utilities.formatMoney(total));
                    expenses.size();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a new expense with the typed category and amount through registrar_gasto, together
     * with the current date range; the reply body is then parsed as the updated expense list.
     */
    private void searchExpenses(){
        try {
            SessionManager.showProgress(getActivity());
            Map<String, String> params = new HashMap<>();
            params.put(Keys.USERNAME, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.PASSWORD, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            params.put("gstoNmbre", URLEncoder.encode(categoryInput.getText().toString(), "UTF-8"));
            params.put("gstoVlor", URLEncoder.encode(amountInput.getText().toString(), "UTF-8"));
            params.put(Keys.DATE_FROM, URLEncoder.encode(fromDateInput.getText().toString()+" 00:00", "UTF-8"));
            params.put(Keys.DATE_TO, URLEncoder.encode(toDateInput.getText().toString()+" 23:59", "UTF-8"));
            String body = QueryBuilder.build(params);
            apiService.registrar_gasto(body, ServiceFactory.buildHeaders(getActivity())).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage()+t.getCause()+t.fillInStackTrace()));


                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String res =response.body().string();
                            // Inputs are cleared only after a successful reply, so a failed
                            // request leaves them in place for another attempt.
                            categoryInput.setText("");
                            amountInput.setText("");
                            populateExpenses(res);
                            resultCard.setVisibility(View.VISIBLE);
                            setupTable();
                        }
                        SessionManager.hideProgress();
                    } catch (Exception e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                    SessionManager.hideProgress();
                }
            });
        } catch (Exception e){
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Checks the category first and stops at the first empty field, so only that field is marked.
     */
    private boolean validateInputs(){
        if (Utilities.isTextViewEmpty(categoryInput)){
            categoryInput.setError("!");
            return false;
        }
        if (Utilities.isTextViewEmpty(amountInput)){
            amountInput.setError("!");
            return false;
        }
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        logAttach(activity);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        logAttach(context);
    }

    /**
     * Both onAttach overloads land here; with androidx the Context overload can also call the
     * Activity one, which sets hostActivity again to the same activity.
     */
    private void logAttach(Context context) {
        Log.i(logTag, "-onAttach------------> ");
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            hostActivity = activity;
        }
    }

    @Override
    public void onCallAction(int position) {

    }

    /**
     * Opens a date dialog preset from the shared calendar and writes the picked date into the
     * given field as yyyy/MM/dd, the text the request methods append times to.
     */
    private void showDatePicker(final EditText dateInput) {

        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Updating the shared calendar is what makes the next dialog open on this date.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                if (dateInput != null) {
                    dateInput.setText(sdf.format(calendar.getTime()));
                }

            }
        },calendar.get( Calendar.YEAR ), calendar.get( Calendar.MONTH ),
                calendar.get( Calendar.DAY_OF_MONTH )).show();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gasto_detalle, container, false);
        session = new SessionManager(getActivity());
        Context ctx=getActivity();
        getActivity().setTitle(getString(R.string.gastos));
        expenseDao=new ExpenseTypeDao(getContext());
        amountInput = rootView.findViewById(R.id.valor_gasto);

        categoryInput = rootView.findViewById(R.id.spinnerClasificacion);
        fromDateInput = rootView.findViewById(R.id.textFechaDesde);
        toDateInput = rootView.findViewById(R.id.textFechaHasta);
        totalField=rootView.findViewById(R.id.totalGastos);
        mapsButton = rootView.findViewById(R.id.btnMaps);
        searchButton = rootView.findViewById(R.id.btnBuscar);
        // Color.parseColor throws on text that is not a colour, so the session colours must be
        // valid before this view is created.
        mapsButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(session.getPrimaryColor()), Color.parseColor(session.getSecondaryColor())));
        searchButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(session.getPrimaryColor()), Color.parseColor(session.getSecondaryColor())));
        resultCard = rootView.findViewById(R.id.card_viewRating);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Local sessions get a plain service; otherwise the service is built with the stored user
        // and password.
        if (session.isLocal()) {
            apiService = ServiceFactory.createService(RemoteApi.class);
        } else {
            apiService =  ServiceFactory.createAuthenticatedService(RemoteApi.class,session.getUser(), session.getPassword(), getActivity());
        }

        // The picker opens on ACTION_DOWN only, so one touch shows one dialog; returning false
        // lets the field handle the touch normally as well.
        fromDateInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(fromDateInput);
                }
                return false;
            }
        });
        toDateInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(toDateInput);
                }
                return false;
            }
        });

        // Both dates start at today, so the first load covers only the current day.
        toDateInput.setText(Utilities.formatDate(new Date(),"yyyy/MM/dd"));
        fromDateInput.setText(Utilities.formatDate(new Date(),"yyyy/MM/dd"));

        // This button registers an expense, and only when validateInputs passes.
        mapsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (validateInputs()){
                  searchExpenses();
              }
            }
        });
        // This button reloads the list for the current dates without any validation.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAdDetails();
            }
        });
        setupCategories();
        // The request starts before tableView is looked up; its callback runs later, after this
        // method has assigned it.
        loadAdDetails();
        
        tableView = (TableView)rootView. findViewById(R.id.content_container);
        tableView.setRowHeaderWidth( 0 );
        // Builds the table from the still-empty list so it exists before any reply arrives.
        setupTable();

        return rootView;
    }

    @Override
    public void onResume() {
        // An IllegalStateException from the framework's resume is logged and swallowed so the
        // fragment keeps running.
        try {
            super.onResume();
        } catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    /**
     * Deletes the expense with the given code through eliminar_gasto. The reply must carry a
     * mensaje field, which is shown as a toast, and the same body is parsed as the refreshed
     * expense list for the current dates.
     */
    public void deleteExpense(String code) {
        try {
            SessionManager.showProgress(getActivity());
            Map<String, String> params = new HashMap<>();
            params.put(Keys.USERNAME, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.PASSWORD, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            params.put("gstoId", URLEncoder.encode(code, "UTF-8"));
            params.put(Keys.DATE_FROM, URLEncoder.encode(fromDateInput.getText().toString()+" 00:00", "UTF-8"));
            params.put(Keys.DATE_TO, URLEncoder.encode(toDateInput.getText().toString()+" 23:59", "UTF-8"));
            String body = QueryBuilder.build(params);
            apiService.eliminar_gasto(body, ServiceFactory.buildHeaders(getActivity())).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage()+t.getCause()+t.fillInStackTrace()));


                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String res =response.body().string();
                            JSONObject json = new JSONObject( res );
                            // A reply without mensaje throws here, so the table is not refreshed
                            // and only the dialog is hidden.
                            Toast.makeText(getActivity(), json.getString("mensaje"), Toast.LENGTH_LONG).show();
                            populateExpenses(res);
                            resultCard.setVisibility(View.VISIBLE);
                            setupTable();
                        }
                        SessionManager.hideProgress();
                    } catch (Exception e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                    SessionManager.hideProgress();
                }
            });
        } catch (Exception e){
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }
}
