/*
 * Shows a report of new clients for a date range and its record count. onCreateView fills the two
 * date fields from the arguments or with today's date, wires the date pickers and search button,
 * then calls loadClientes. loadClientes sends the session credentials, the company slug and the
 * date range to the server. On a successful reply, onResponse calls fillRows and then setupTables,
 * in that order, because setupTables reads the clientes list and clienteRows that fillRows has
 * just refilled. The activity captured in onAttach supplies the screen width and the context for
 * the summary table.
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.R;
import com.velvavio.movil.datos.cliente.InstallmentDao;
import com.velvavio.movil.datos.CreditRecord;
import com.velvavio.movil.table.ClientTableModel;
import com.velvavio.movil.table.ClientesTableListener;
import com.velvavio.movil.table.DetailTableAdapter;
import com.velvavio.movil.table.SortableReportTableAdapter;
import com.velvavio.movil.table.TableDataProvider;
import com.velvavio.movil.cell.model.CellModel;
import com.velvavio.movil.cell.model.SimpleCellModel;
import com.velvavio.movil.cell.model.ContentCellModel;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.Listeners.ProgressListener;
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
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClienteNuevosFragment extends Fragment implements Serializable, ProgressListener {

  /**
   * Taken from the runtime class's simple name and used as the tag for every Log.i call here.
   */
  private final String TAG = (getClass().getSimpleName());
  SessionManager sesion;
  private Activity activity;
  CardView ratingCard;
  RecyclerView ratingRecycler;
  private ClientTableModel clientesTableModel;
  private TableDataProvider consolidadoTableModel;
  private com.evrencoskun.tableview.adapter.AbstractTableAdapter clientesAdapter;
  private TableView clientesTable,consolidatedTable;
  /**
   * Stays null until fillRows receives a parsed list; setupTables reads its size for the summary
   * row.
   */
  private List<CreditRecord> clientes = null;
  /**
   * Shared by both date pickers, so each dialog opens on the date last picked in either field, or
   * on today before any pick.
   */
  private Calendar myCalendar = Calendar.getInstance();
  TextView callButton, compartirButton, buscarButton;
  EditText startDateInput, endDateInput;
  RemoteApi apiService;
  /**
   * A single list instance that fillRows clears and refills; the same instance goes to
   * ClientTableModel and ClientesTableListener, so both see the rows of the latest reply.
   */
  private ArrayList<ClientRecord> clienteRows = new ArrayList<>();

  /**
   * Set in onCreateView for the initial field text; loadClientes reads the text fields instead, so
   * a date picked later does not update these.
   */
  public String startDate;
  public String endDate;
  /**
   * Builds new adapters on each call, so a repeated search replaces both tables instead of adding
   * to them.
   */
  private void setupTables() {
    clientesTableModel = new ClientTableModel(getContext(), clienteRows);
    clientesAdapter = new SortableReportTableAdapter(getContext(), clientesTableModel);
    clientesTable.setHasFixedWidth(false);
    clientesTable.setVerticalScrollBarEnabled(false);
    clientesTable.setAdapter(clientesAdapter);
    clientesTable.setRowHeaderWidth(0);
    clientesTable.setTableViewListener(new ClientesTableListener(clientesTable, clienteRows));
    clientesAdapter.setAllItems(clientesTableModel.getColumnHeaders(), clientesTableModel.getRowHeaders(), clientesTableModel.getCells());
    DisplayMetrics displaymetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    int width = displaymetrics.widthPixels;
    // The two columns split the screen evenly, for example 540 pixels each on a 1080-pixel-wide
    // display.
    clientesTable.setColumnWidth(0, width / 2);
    clientesTable.setColumnWidth(1, width / 2);
    clientesTable.requestLayout();
    try {
      // The summary is one row whose place field holds the record count, for example "12" when the
      // parser returned 12 records; a null clientes throws here and is caught below.
      if (!clientes.isEmpty()) {
        ClientRecord cr = new ClientRecord();

        cr.setPlace(String.valueOf(clientes.size()));
        ArrayList<ClientRecord> clienteConso = new ArrayList<>();
        clienteConso.add(cr);
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        consolidadoTableModel = new TableDataProvider(activity, clienteConso);
        com.evrencoskun.tableview.adapter.AbstractTableAdapter<SimpleCellModel, ContentCellModel, CellModel> categoriesAdapt = new DetailTableAdapter(activity, consolidadoTableModel);
        // The adapter's row header width is set to the full screen width, while the view's own row
        // header width is set to zero.
        categoriesAdapt.setRowHeaderWidth(width);
        consolidatedTable.setRowHeaderWidth(0);
        consolidatedTable.setHasFixedWidth(false);
        consolidatedTable.setVerticalScrollBarEnabled(false);
        consolidatedTable.setAdapter(categoriesAdapt);
        categoriesAdapt.setAllItems(consolidadoTableModel.getColumnHeaders(), consolidadoTableModel.getRowHeaders(), consolidadoTableModel.getCells());
        Log.i(TAG, "width :" + width);
        consolidatedTable.setColumnWidth(0, width);
        consolidatedTable.requestLayout();
      } else {

        ArrayList<ClientRecord> clienteConso = new ArrayList<>();
        consolidadoTableModel = new TableDataProvider(activity, clienteConso);
        com.evrencoskun.tableview.adapter.AbstractTableAdapter<SimpleCellModel, ContentCellModel, CellModel> categoriesAdapt = new DetailTableAdapter(activity, consolidadoTableModel);
        consolidatedTable.setAdapter(categoriesAdapt);
        categoriesAdapt.setAllItems(consolidadoTableModel.getColumnHeaders(), consolidadoTableModel.getRowHeaders(), consolidadoTableModel.getCells());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Stores the context only when it is an Activity; otherwise the field keeps its earlier value,
   * which is null before any attach.
   */
  private void attachActivity(Context context) {
    Log.i(TAG, "-onAttach------------> ");
    if (context instanceof Activity) {
      this.activity = (Activity) context;
    }
  }

  /**
   * Both attach overloads pass through attachActivity, so activity is captured whichever one the
   * framework calls.
   */
  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);
    attachActivity(activity);
  }

  @Override
  public void onAttach(final Context context) {
    super.onAttach(context);
    attachActivity(context);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View rootView = inflater.inflate(R.layout.fragment_cliente_nuevos, container, false);
    sesion = new SessionManager(getActivity());
    new InstallmentDao(getContext());
    getActivity().setTitle(getString(R.string.clientes_nuevos));
    getActivity();
    startDateInput = rootView.findViewById(R.id.textFechaDesde);
    endDateInput = rootView.findViewById(R.id.textFechaHasta);
    // Returning false lets the EditText still handle the touch; acting only on ACTION_DOWN opens
    // one dialog per tap instead of one per move or release event.
    startDateInput.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          showDatePicker(startDateInput);
        }
        return false;
      }
    });
    endDateInput.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          showDatePicker(endDateInput);
        }
        return false;
      }
    });
    // Looked up in the host activity's layout, not in rootView, so it is null when that layout has
    // no such view, which the check allows for.
    callButton = ((TextView) getActivity().findViewById(R.id.call));
    if (callButton != null) {
      callButton.setBackgroundColor(Color.parseColor(sesion.getAccentColor()));
    }
    TextView customerName = rootView.findViewById(R.id.nombre_cliente);
    compartirButton = rootView.findViewById(R.id.btnCompartir);
    // Color.parseColor throws IllegalArgumentException if a session colour string is not a valid
    // colour.
    compartirButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(sesion.getPrimaryColor()),
      Color.parseColor(sesion.getSecondaryColor())));
    compartirButton.setVisibility(View.GONE);
    buscarButton = rootView.findViewById(R.id.btnBuscar);

    buscarButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(sesion.getPrimaryColor()),
      Color.parseColor(sesion.getSecondaryColor())));
    TextView report = rootView.findViewById(R.id.report);
    ratingCard = rootView.findViewById(R.id.card_viewRating);
    ratingRecycler = rootView.findViewById(R.id.ratingRecylerView);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    ratingRecycler.setLayoutManager(layoutManager);
    androidx.core.view.ViewCompat.setNestedScrollingEnabled(ratingRecycler, false);
    // Each tap re-sends the request with whatever the two date fields currently hold.
    buscarButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        loadClientes();

      }
    });
    // A local session uses a service without credentials; otherwise the service is built with the
    // stored user and password.
    apiService = sesion.isLocal() ? ServiceFactory.createService(RemoteApi.class)
      : ServiceFactory.createAuthenticatedService(RemoteApi.class, sesion.getUser(), sesion.getPassword(),
      getActivity());
    Bundle arguments = getArguments();
    if (arguments != null) {
      // A missing key falls back to today's date in yyyy/MM/dd, the same shape the date picker
      // writes.
      startDate = arguments.getString(Keys.dateFromKey,
        Utilities.formatDate(new Date(), "yyyy/MM/dd"));
      endDate = arguments.getString(Keys.dateToKey, Utilities.formatDate(new Date(), "yyyy/MM/dd"));
      endDateInput.setText(endDate);
      startDateInput.setText(startDate);
    } else {
      startDate = Utilities.formatDate(new Date(), "yyyy/MM/dd");
      endDate = Utilities.formatDate(new Date(), "yyyy/MM/dd");
      endDateInput.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
      startDateInput.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
    }
    // Both tables must be found before loadClientes, because the reply callback's setupTables uses
    // them.
    clientesTable = rootView.findViewById(R.id.content_container);
    consolidatedTable = rootView.findViewById(R.id.content_container_consolidado);
    consolidatedTable.setRowHeaderWidth(0);
    loadClientes();

    return rootView;
  }

  /**
   * Shows the progress indicator, then hides it on every path: failure, any reply, or an exception
   * while building the request.
   */
  private void loadClientes() {
    try {
      SessionManager.showProgress(getActivity());
      Map<String, String> assignedQueries = new HashMap<String, String>();
      // URLEncoder.encode with a charset name declares UnsupportedEncodingException, which the
      // outer catch handles by hiding the progress indicator.
      assignedQueries.put(Keys.userUserKey, URLEncoder.encode(sesion.getUser(), "UTF-8"));
      assignedQueries.put(Keys.userPasswordKey, URLEncoder.encode(sesion.getPassword(), "UTF-8"));
      assignedQueries.put(Keys.companySlugKey, URLEncoder.encode(sesion.getCompanySlug(), "UTF-8"));
      // Appending " 00:00" to the start and " 23:59" to the end makes the range cover both whole
      // days, including when the two fields hold the same date.
      assignedQueries.put(Keys.dateFromKey,
        URLEncoder.encode(startDateInput.getText().toString() + " 00:00", "UTF-8"));
      assignedQueries.put(Keys.dateToKey,
        URLEncoder.encode(endDateInput.getText().toString() + " 23:59", "UTF-8"));
      String querySampleString = QueryBuilder.build(assignedQueries);

      Call<ResponseBody> serviceCall = apiService.clientes_nuevos(querySampleString,
        ServiceFactory.buildHeaders(getActivity()));
      serviceCall.enqueue(new Callback<ResponseBody>() {

        @Override
        public void onFailure(Call<ResponseBody> arg0, Throwable arg1) {
          SessionManager.hideProgress();
          Log.d("info AdDetails error", String.valueOf(arg1));
          Log.d("info AdDetails error", String.valueOf(arg1.getMessage() + arg1.getCause() + arg1.fillInStackTrace()));

        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
          try {
            // For a non-successful reply, the card and tables are left as they were and only the
            // progress indicator is hidden.
            if (response.isSuccessful()) {
              ResponseBody ad = response.body();
              // The body is read in full into a string before parsing; a null body throws here and
              // reaches the catch.
              String adStr = ad.string();
              ratingCard.setVisibility(View.VISIBLE);
              fillRows(adStr);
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
   * Writes the chosen date into the given field only; the request is sent when the search button
   * is tapped.
   */
  private void showDatePicker(final EditText editTextViewID) {

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

      @Override
      public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, like Calendar.MONTH, so it is stored without
        // adjustment.
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // Uses the same yyyy/MM/dd pattern as the defaults, so loadClientes always appends the
        // time to text of one shape.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        if (editTextViewID != null) {
          editTextViewID.setText(sdf.format(myCalendar.getTime()));
        }
      }

    };

    new DatePickerDialog(getContext(), date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
      myCalendar.get(Calendar.DAY_OF_MONTH)).show();
  }

  @Override
  public void onResume() {
    // An IllegalStateException from the superclass is printed and swallowed, so the fragment keeps
    // running.
    try {
      super.onResume();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
  }

  /**
   * Turns the reply into clienteRows, with one ClientRecord per parsed record in parser order.
   */
  private void fillRows(String response) {

    try {
      // Clearing first means a failed parse leaves an empty table, not the previous results.
      clienteRows.clear();
      try {
        ResponseParser responseParser = new ResponseParser(getContext(), null);
        clientes = responseParser.parseClientes(response, sesion, false);
        if (!clientes.isEmpty()) {
          for (int i = 0; i < clientes.size(); i++) {
            final ClientRecord row = new ClientRecord();
            // Name and folio both take the record's code, document takes the due date, and bank
            // takes the day count as text, for example 30 becomes "30".
            row.setName(clientes.get(i).getCode());
            row.setFolio(clientes.get(i).getCode());
            row.setDocument(clientes.get(i).getDueDate());
            row.setBank(String.valueOf(clientes.get(i).getDayCount()));
            clienteRows.add(row);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (clienteRows.isEmpty()) {

      } else {

      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  /**
   * Part of ProgressListener; the total passed in is ignored here.
   */
  @Override
  public void onCallAction(int total) {
  }
}
