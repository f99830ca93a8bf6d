/*
 * A fragment that shows a table of payment-origin totals for a date range, and from a chosen
 * origin opens a per-client collections screen. When its view is created it wires four date fields
 * to one shared picker, builds the API client, sets default dates and requests today's data.
 * loadFormasPago sends the range, session credentials and company slug as an encoded query on an
 * asynchronous call, and a successful body goes to populateTable, which parses it into
 * ClientRecord rows and rebuilds the table. The activity bound in onAttach must be set before
 * onCreateView runs, since nearly every method uses it.
 */
package com.velvavio.movil.recaudo;

import android.annotation.SuppressLint;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.R;
import com.velvavio.movil.table.FormaPagoTableAdapter;
import com.velvavio.movil.table.FormaPagoTableModel;
import com.velvavio.movil.table.TableClickHandler;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners.ProgressListener;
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

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RowSelectionListener extends Fragment implements Serializable, ProgressListener
{
    /**
     * Log tag taken from the runtime class name, so a subclass logs under its own name.
     */
    private String tag = this.getClass().getSimpleName();

    EditText textFechaDesde, textFechaHasta, textFechaDesdeResumen, textFechaHastaResumen;
    /**
     * Static, so the last range passed to loadFormasPago stays readable from other classes without
     * a reference to this fragment; the values include the time suffix, such as "yyyy/MM/dd
     * 00:00".
     */
    public static String fechaDesde, fechaHasta;
    TextView btnBuscar;

    private TableView tablaFormaPago;
    private FormaPagoTableModel tableData;

    SessionManager sesion;
    private Activity activity;
    private com.evrencoskun.tableview.adapter.AbstractTableAdapter tableAdapter;
    private Calendar calendario = Calendar.getInstance();
    TextView tvCall;

    RemoteApi pagosApi;
    /**
     * Cleared at the start of each load.
     */
    private ArrayList<ClientRecord> listaFormaPago = new ArrayList<>();

    // // CONSTRUCTOR SIN PARAMETROS
    public RowSelectionListener()
    {
    }//end of constructor

    /**
     * Keeps the host only when the context really is an Activity; otherwise the field keeps its
     * earlier value, possibly null.
     */
    private void bindActivity(Context context)
    {
        Log.i(tag, "-onAttach------------> ");

        if (context instanceof Activity)
        {
            activity = (Activity) context;
        }
    }//end of bindActivity()

    /**
     * In androidx, onAttach(Context) itself calls this older overload, so bindActivity can run
     * twice on one attach, with the same activity both times.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        bindActivity(activity);
    }//end of onAttach()

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        bindActivity(context);
    }//end of onAttach()

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_medio_de_pago, container, false);
        sesion = new SessionManager(activity);

        activity.setTitle(getString(R.string.forma_pago));

        textFechaDesde = view.findViewById(R.id.textFechaDesde);
        textFechaHasta = view.findViewById(R.id.textFechaHasta);

        // Each of the four date fields opens the picker on ACTION_DOWN only, so one touch gives
        // one dialog rather than one per move or up event.
        textFechaDesde.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    showDatePicker(textFechaDesde);
                }
                // Returning false lets the EditText still handle the touch itself, for focus and
                // cursor.
                return false;
            }
        });


        textFechaHasta.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    showDatePicker(textFechaHasta);
                }
                return false;
            }
        });


        textFechaDesdeResumen = view.findViewById(R.id.textFechaDesdeResumen);
        textFechaHastaResumen = view.findViewById(R.id.textFechaHastaResumen);
        textFechaDesdeResumen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    showDatePicker(textFechaDesdeResumen);
                }
                return false;
            }
        });

        textFechaHastaResumen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    showDatePicker(textFechaHastaResumen);
                }
                return false;
            }
        });

        final Spinner spinner = view.findViewById(R.id.spinnerFiltro);
        // Looked up in the activity's layout, not the fragment's view, and it may be absent there,
        // hence the null check before colouring it.
        tvCall = this.activity.findViewById(R.id.call);
        if(tvCall != null)
        {
            tvCall.setBackgroundColor(Color.parseColor(sesion.getPrimaryColor()));
        }

        TextView textView = view.findViewById(R.id.nombre_cliente);
        btnBuscar = view.findViewById(R.id.btnBuscar);
        btnBuscar.setBackground(Utilities.createButtonDrawable(
                Color.parseColor(sesion.getPrimaryColor()),
                Color.parseColor(sesion.getSecondaryColor())));

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        btnBuscar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A filled field becomes its date plus a start- or end-of-day time, so
                // "yyyy/MM/dd" gives "yyyy/MM/dd 00:00" to "yyyy/MM/dd 23:59" and covers whole
                // days; an empty field sends an empty string.
                String fechaInicial = !Utilities.isTextViewEmpty(textFechaDesde) ? (textFechaDesde.getText().toString()+" 00:00") : "";
                String fechaFinal = !Utilities.isTextViewEmpty(textFechaHasta) ? (textFechaHasta.getText().toString()+" 23:59") : "";

                loadFormasPago(fechaInicial, fechaFinal);
            }
        });

        // A local session gets the plain service; otherwise the client is built against the
        // session's base URL and password.
        pagosApi = sesion.isLocal() ?
                ServiceFactory.createService(RemoteApi.class) :
                ServiceFactory.createAuthenticatedService(RemoteApi.class, sesion.getBaseUrl(), sesion.getPassword(), activity);

        // Both query fields default to today, while the summary pair defaults to the last 30 days
        // ending today.
        textFechaHasta.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
        textFechaDesde.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
        textFechaHastaResumen.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
        textFechaDesdeResumen.setText(Utilities.formatDate(Utilities.addDays(new Date(), -30), "yyyy/MM/dd"));

        tablaFormaPago = view.findViewById(R.id.tableFormaPago);
        // With an empty string the JSON parse throws before any table setup, so the catch runs and
        // the empty-input check keeps the error toast from showing.
        populateTable("");

        // The same range rule as the search button, so the first load shows today's data.
        String fechaInicial = !Utilities.isTextViewEmpty(textFechaDesde) ? (textFechaDesde.getText().toString()+" 00:00") : "";
        String fechaFinal = !Utilities.isTextViewEmpty(textFechaHasta) ? (textFechaHasta.getText().toString()+" 23:59") : "";

        loadFormasPago(fechaInicial, fechaFinal);

        // Dismisses any keyboard opened by focusing a date field during setup.
        hideKeyboard();

        return view;
    }//end of onCreateView()

    private void showDatePicker(final EditText targetEditText)
    {
        // The picker opens on whatever date is in the shared calendar, which starts as now and
        // afterwards holds the last date picked in any of the four fields.
        int year = calendario.get(Calendar.YEAR);
        int mes = calendario.get(Calendar.MONTH);
        int dia = calendario.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth)
            {
                calendario.set(Calendar.YEAR, year);
                calendario.set(Calendar.MONTH, month);
                calendario.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Uses the same yyyy/MM/dd pattern as the defaults, so picked dates still take the
                // time suffixes appended before a query.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

                if (targetEditText != null)
                {
                    targetEditText.setText(sdf.format(calendario.getTime()));
                }
            }
        }, year, mes, dia);

        datePickerDialog.show();
    }//end of showDatePicker()

    private void loadFormasPago(final String fechaDesde, String fechaHasta)
    {
        this.fechaDesde = fechaDesde;
        this.fechaHasta = fechaHasta;

        listaFormaPago.clear();

        // The outer try covers URL encoding and building the call; if either throws, the progress
        // indicator is hidden here because no callback will run.
        try
        {
            SessionManager.showProgress(activity);
            Map<String, String> queries = new HashMap<>();
            // Every value is URL-encoded as UTF-8 before QueryBuilder.build joins the map into one
            // query string.
            queries.put(Keys.userUserKey, URLEncoder.encode(sesion.getUser(), "UTF-8"));
            queries.put(Keys.userPasswordKey, URLEncoder.encode(sesion.getPassword(), "UTF-8"));
            queries.put(Keys.companySlugKey, URLEncoder.encode(sesion.getCompanySlug(), "UTF-8"));
            queries.put(Keys.dateFromKey, URLEncoder.encode(fechaDesde, "UTF-8"));
            queries.put(Keys.dateToKey, URLEncoder.encode(fechaHasta, "UTF-8"));

            String queryString = QueryBuilder.build(queries);

            // Enqueued, so the response is handled later on a callback and this method returns at
            // once.
            Call<ResponseBody> call = pagosApi.origen_transaccion(queryString, ServiceFactory.buildHeaders(activity));
            call.enqueue(new Callback<ResponseBody>()
            {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                    try
                    {
                        // A non-success status leaves the current table untouched and only hides
                        // the keyboard and the progress indicator.
                        if (response.isSuccessful())
                        {
                            // The body can be read only once, so the string is kept and passed on
                            // rather than read again.
                            String responseBodyString = response.body().string();

                            // Parsing here rejects a body that is not valid JSON
                            JSONObject jObject = new JSONObject(responseBodyString);

                            populateTable(responseBodyString);
                        }

                        hideKeyboard();
                        SessionManager.hideProgress();
                    }
                    catch (Exception e)
                    {
                        // Parse and table errors land here and are reported by one toast, since
                        // populateTable has its own catch and only body reading or the JSON check
                        // reach it.
                        SessionManager.hideProgress();
                        e.printStackTrace();
                        Toast.makeText(activity, "Error al cargar las formas de pago", Toast.LENGTH_LONG).show();
                    }

                    SessionManager.hideProgress();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    // Network-level failures, such as no connection or timeout, come here rather
                    // than to onResponse.
                    SessionManager.hideProgress();
                    Toast.makeText(activity, "Error al cargar las formas de pago", Toast.LENGTH_LONG).show();
                    Log.d("info AdDetails error", String.valueOf(t));

                    Log.d("info AdDetails error", String.valueOf(t.getMessage()+t.getCause()+t.fillInStackTrace()));
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }//end of loadFormasPago()

    /**
     * Rebuilds the table from scratch on every call, so an empty result array replaces the old
     * rows with none.
     */
    private void populateTable(String responseBodyString)
    {
        try
        {
            JSONObject response = new JSONObject(responseBodyString);
            final ArrayList<ClientRecord> formapago = new ArrayList<>();
            // A body lacking the origenTransaccionPago array throws here and ends in the catch,
            // which shows the toast because the body is not empty.
            JSONArray pagos = response.getJSONArray("origenTransaccionPago");
            Log.i(tag, "formapago.length():  "+pagos.length());

            if(pagos.length() > 0)
            {
                for (int h = 0; h < pagos.length(); h++)
                {
                    JSONObject obj = pagos.getJSONObject(h);

                    ClientRecord obCx = new ClientRecord();
                    // The numeric id is stored as text, and the amount is formatted as money
                    // before storing, so the table shows ready-made strings.
                    obCx.setIdentifier(""+obj.getInt("orgenTrnsccionId"));
                    obCx.setName(obj.getString("orgenTrnsccionNmbre"));
                    obCx.setOrigin(Utilities.formatMoney(obj.getDouble("pgoCtaTtalPgar")));
                    // Two more string fields from the response go into website and xpos on the
                    // record.
                    obCx.setWebsite(obj.getString("orgenTrnsccionCss"));
                    obCx.setXpos(obj.getString("orgenTrnsccionCssLtras"));

                    formapago.add(obCx);
                    Log.i(tag, obCx.getName() + " " + obCx.getOrigin());
                }//end for
            }//end if

            // A new model and adapter are made for each response rather than updating the old
            // ones.
            tableData = new FormaPagoTableModel(activity, formapago);
            tableAdapter = new FormaPagoTableAdapter(activity, tableData);
            tablaFormaPago.setHasFixedWidth(false);
            tablaFormaPago.setVerticalScrollBarEnabled(false);
            tablaFormaPago.setAdapter(tableAdapter);
            tablaFormaPago.setRowHeaderWidth(0);
            // The click handler gets the same list used to build the rows, plus this fragment.
            tablaFormaPago.setTableViewListener(new TableClickHandler(tablaFormaPago, formapago, this));
            tableAdapter.setAllItems(tableData.getColumnHeaders(), tableData.getRowHeaders(), tableData.getCellItems());
            // Measures the full display width, not the table's own width, to size the columns.
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;

            // The display width is split evenly over columns 0 to 2, e.g. 1080 px gives 360 px
            // each; integer division drops any remainder.
            tablaFormaPago.setColumnWidth(0, width / 3);
            tablaFormaPago.setColumnWidth(1, width / 3);
            tablaFormaPago.setColumnWidth(2, width / 3);
            tablaFormaPago.requestLayout();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (!responseBodyString.isEmpty())
            {
                Toast.makeText(activity, "Error al cargar las formas de pago", Toast.LENGTH_LONG).show();
            }
        }
    }//end of populateTable()

    /**
     * Passes the range fields' raw text, without the time suffixes that loadFormasPago adds, plus
     * the selected origin in the new fragment's arguments.
     */
    public void openRecaudoCliente(String transactionOrigin)
    {
        try
        {
            Fragment fragment = new RecaudoClienteFragment();
            Bundle data = new Bundle();//Use bundle to pass data
            data.putString(Keys.dateFromKey, textFechaDesde.getText().toString());
            data.putString(Keys.dateToKey, textFechaHasta.getText().toString());
            data.putString(Keys.transactionOriginKey, transactionOrigin);

            fragment.setArguments(data);

            String fragmentName = "FragmentRecaudoCliente";

            replaceFragment(fragment, fragmentName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }//end of openRecaudoCliente()

    /**
     * HELPER TO MANAGE FRAGMENTS
     */
    public void replaceFragment(Fragment fragment, String tag)
    {
        try
        {
              /* Begin the transaction */
            androidx.fragment.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // The four animations are, in order, enter, exit, pop-enter and pop-exit, so going
            // back plays the reverse slide.
            fragmentTransaction.setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out);
            fragmentTransaction.replace(R.id.frameContainer, fragment, tag);
            // Putting it on the back stack under the same tag means the back button returns to
            // this table.
            fragmentTransaction.addToBackStack(tag);
              /* Once configuration is complete, commit() can be called.
                 This triggers the transfer to the Fragment manager  */
            fragmentTransaction.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }//end of replaceFragment


    /**
     * Required by ProgressListener, but this fragment does nothing for any action type.
     */
    @Override
    public void onCallAction(int typeAction)
    {
    }//end of onCallAction()


    @Override
    public void onResume()
    {
        // An IllegalStateException from the superclass is logged and swallowed, so the fragment
        // still resumes.
        try
        {
            super.onResume();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
    }//end of onResume()

    public void hideKeyboard()
    {
        // With nothing focused there is no window token to use, so the keyboard is left alone.
        if (this.activity.getCurrentFocus() != null)
        {
            InputMethodManager inputManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.activity.getCurrentFocus().getWindowToken(), 0);
        }
    }//end of hideKeyboard()

}//end of RowSelectionListener
