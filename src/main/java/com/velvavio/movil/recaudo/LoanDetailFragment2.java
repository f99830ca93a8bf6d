/*
 * Loads a client's loans from a remote service for a date range and shows them in two tables: one
 * row per loan, plus a one-row table with capital and interest totals. It can also ask the service
 * for a PDF of the same filter, then download and share it. onCreateView wires the date fields and
 * buttons, chooses the API service and seeds the filter from the arguments or from the last
 * search. Then fetchLoans enqueues the request, and its callback runs loadLoans, which parses the
 * JSON and calls setupTables. The four static filter fields are shared by every instance, and
 * downloadReceipt reuses the loan id stored by the last fetch.
 */
package com.velvavio.movil.recaudo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.velvavio.movil.R;
import com.velvavio.movil.database.DatabaseHelper;
import com.velvavio.movil.loan.LoanDetails;
import com.velvavio.movil.listener.SelectionListener;
import com.velvavio.movil.table.ConsolidadoTableAdapter;
import com.velvavio.movil.table.ConsolidadoTableModel;
import com.velvavio.movil.table.HiddenCornerTableAdapter;
import com.velvavio.movil.table.LoanTableListener2;
import com.velvavio.movil.table.LoanTableModel2;
import com.velvavio.movil.cell.model.CellModel;
import com.velvavio.movil.cell.model.ContentCellModel;
import com.velvavio.movil.cell.model.SimpleCellModel;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.DateParser;
import com.velvavio.movil.utilidad.FileDownloader;
import com.velvavio.movil.utilidad.adapters.SolicitudAdapter;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import okhttp3.ResponseBody;

/**
 * Fragment holding the loan list and totals tables; it implements the progress-listener callback
 * only as a no-op.
 */
public class LoanDetailFragment2 extends Fragment implements Serializable, Listeners.ProgressListener {
	/**
	 * Log tag built from the runtime class name; attachActivity logs with it.
	 */
	public String tag = getClass().getSimpleName();
	Listeners permissionHelper;
	private RecyclerView ratingRecycler;
	SolicitudAdapter listAdapter;
	private TextView callButton;
    private TextView emptyText;
	private Activity activity;
    private TableView mainTable;
    private TableView consolidadoTable;
    private AbstractTableAdapter tableAdapter;
    private LoanTableModel2 tableModel;
    private ConsolidadoTableModel consolidadoModel;
	/**
	 * The last "solicitudes" array parsed by loadLoans, kept so setupTables can sum its capital
	 * and interest. It stays null until a response has been parsed.
	 */
	private JSONArray solicitudesJson = null;
	/**
	 * Rows for the main table, cleared at the start of every loadLoans; only entries whose "saldo"
	 * is not JSON null are added.
	 */
	private ArrayList<ClientRecord> prestamos = new ArrayList<>();
	TextView textTotalAbonos,btnCompartir,btnBuscar;
	RemoteApi apiService;
	/**
	 * The filter fields are static, so they outlive the view. When the fragment is rebuilt without
	 * arguments, the date fields are refilled from fechaDesde and fechaHasta.
	 */
	public static String prestamoId;
	public static String estado;
	public static String fechaDesde;
	public static String fechaHasta;
	SessionManager session;
	CardView cardRating;
	EditText inputFechaDesde,inputFechaHasta;
	/**
	 * A single calendar serves both date fields, so each picker opens on whichever date was picked
	 * last in either field.
	 */
	private Calendar calendar = Calendar.getInstance();

	/**
	 * Both onAttach overloads route to attachActivity, which can run more than once; assigning the
	 * same activity again changes nothing.
	 */
	@Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        attachActivity(activity);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        attachActivity(context);
    }

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_prestamos_detalle, container, false);
		session = new SessionManager(activity);
		this.activity.setTitle(getString(R.string.prestamos));

		new DatabaseHelper(activity);
		// Kept so downloadReceipt can request storage permissions with this fragment as the
		// listener.
		permissionHelper = new Listeners(activity, this);

		inputFechaDesde = view.findViewById(R.id.textFechaDesde);
		inputFechaHasta = view.findViewById(R.id.textFechaHasta);
		// Returning false leaves the touch unconsumed, so the EditText still handles it normally.
		// The picker opens only on ACTION_DOWN, so one tap opens one dialog rather than one per
		// move or up event.
		inputFechaDesde.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					showDatePicker(inputFechaDesde);
				}
				return false;
			}
		});
		inputFechaHasta.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					showDatePicker(inputFechaHasta);
				}
				return false;
			}
		});

		// The call button belongs to the activity layout, not this fragment's view, and may be
		// absent, hence the null check before colouring it.
		callButton = this.activity.findViewById(R.id.call);
		if(callButton!=null) callButton.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));

		TextView nombreCliente = view.findViewById(R.id.nombre_cliente);
		TextView capital = view.findViewById(R.id.capital);
		TextView idprestamo = view.findViewById(R.id.idprestamo);
		textTotalAbonos = view.findViewById(R.id.totalAbonos);
		textTotalAbonos.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
		TextView fecha = view.findViewById(R.id.fecha);
		TextView prestamo = view.findViewById(R.id.prestamo);
		btnCompartir = view.findViewById(R.id.btnCompartir);
		// Each button gets its own drawable instance, since a Drawable keeps its bounds and
		// callback for the single view it is drawn in.
		Drawable shape = Utilities.createButtonDrawable(Color.parseColor(session.getPrimaryColor()), Color.parseColor(session.getSecondaryColor()));
		btnCompartir.setBackground(shape);
		btnBuscar = view.findViewById(R.id.btnBuscar);
		Drawable shape2 = Utilities.createButtonDrawable(Color.parseColor(session.getPrimaryColor()), Color.parseColor(session.getSecondaryColor()));
		btnBuscar.setBackground(shape2);

		TextView report = view.findViewById(R.id.report);
		TextView verified = view.findViewById(R.id.verified);
		TextView tvname = view.findViewById(R.id.text_viewName);
		HtmlTextView tvHtml = view.findViewById(R.id.html_text);
		TextView title = view.findViewById(R.id.text_view_title);
		// The title view doubles as the empty-state label that loadLoans sets and shows.
		emptyText = title;
		cardRating = view.findViewById(R.id.card_viewRating);
		ratingRecycler = view.findViewById(R.id.ratingRecylerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		ratingRecycler.setLayoutManager(layoutManager);
		ViewCompat.setNestedScrollingEnabled(ratingRecycler, false);

		// Searching clears the loan and client ids, so only the dates filter. The start date gets
		// " 00:00" and the end date " 23:59" so both whole days are covered; an empty field is
		// sent as "".
		btnBuscar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				prestamoId = "";
				estado = "";
				fetchLoans(prestamoId, estado, Utilities.isTextViewEmpty(inputFechaDesde) == false ? inputFechaDesde.getText().toString() + " 00:00" : "", Utilities.isTextViewEmpty(inputFechaHasta) == false ? inputFechaHasta.getText().toString() + " 23:59" : "");
			}
		});

		// Sharing sends the current estado and the date range; the loan id comes from the static
		// prestamoId left by the last fetch.
		btnCompartir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				downloadReceipt(estado, Utilities.isTextViewEmpty(inputFechaDesde) == false ? inputFechaDesde.getText().toString() + " 00:00" : "", Utilities.isTextViewEmpty(inputFechaHasta) == false ? inputFechaHasta.getText().toString() + " 23:59" : "");
			}
		});

		// A local session uses the plain service; otherwise the service is built with the
		// session's base URL and password. It must be set before the first fetchLoans below.
		this.apiService = (session.isLocal()
				? ServiceFactory.createService(RemoteApi.class)
				: ServiceFactory.createAuthenticatedService(RemoteApi.class,
						session.getBaseUrl(),
						session.getPassword(),
						activity));

		// A missing key yields "0", so today's date is filled in only when both ids were passed as
		// empty or blank strings.
		Bundle bundle = getArguments();
		if(bundle!=null){
			prestamoId = bundle.getString(Keys.LOAN_ID, "0");
			estado = bundle.getString(Keys.CLIENT_ID, "0");
			if(Utilities.isNullOrBlank(estado) && Utilities.isNullOrBlank(prestamoId)){
				inputFechaHasta.setText(Utilities.formatDate(new Date(),"yyyy/MM/dd"));
				inputFechaDesde.setText(Utilities.formatDate(new Date(),"yyyy/MM/dd"));
			}

		} else {
			// Without arguments, the previous search is restored by stripping the time suffixes
			// that the search click added, for example "yyyy/MM/dd 23:59" back to "yyyy/MM/dd". If
			// there was no previous search, both fields get today.
			if(fechaDesde!=null && fechaHasta!=null){
				inputFechaHasta.setText(fechaHasta.replace(" 23:59", ""));
				inputFechaDesde.setText(fechaDesde.replace(" 00:00", ""));
			}else{
				inputFechaHasta.setText(Utilities.formatDate(new Date(),"yyyy/MM/dd"));
				inputFechaDesde.setText(Utilities.formatDate(new Date(),"yyyy/MM/dd"));
			}
		}

		// Both tables are looked up before the initial fetch because the response callback calls
		// setupTables, which uses them.
		this.mainTable = view.findViewById(R.id.content_container);
		this.consolidadoTable = view.findViewById(R.id.content_container_consolidado);
		this.consolidadoTable.setRowHeaderWidth(0);

		//Consumir servicio
		fetchLoans(prestamoId, estado, Utilities.isTextViewEmpty(inputFechaDesde) == false ? inputFechaDesde.getText().toString() + " 00:00" : "", Utilities.isTextViewEmpty(inputFechaHasta) == false ? inputFechaHasta.getText().toString() + " 23:59" : "");

        return view;
	}

	/**
	 * Normalises null ids to "" and stores all four filter values in the static fields before
	 * building the query. Every value, including the session user, password and company, is
	 * URL-encoded and joined by QueryBuilder. The call is enqueued, so the result arrives later in
	 * the callback; the progress indicator is shown first and hidden on failure, on response and
	 * on an exception while building.
	 */
	private void fetchLoans(String idPrestamo, String status, String fDesde, String fHasta) {
		this.prestamoId = idPrestamo == null ? "" : idPrestamo;
		this.estado = status == null ? "" : status;
		this.fechaDesde = fDesde;
		this.fechaHasta = fHasta;
		try
		{
			SessionManager.showProgress(activity);
			Map<String, String> params = new HashMap<>();
			params.put(Keys.USERNAME, URLEncoder.encode(this.session.getUser(),"UTF-8"));
			params.put(Keys.PASSWORD, URLEncoder.encode(this.session.getPassword(),"UTF-8"));
			params.put(Keys.COMPANY, URLEncoder.encode(this.session.getCompanySlug(),"UTF-8"));
			params.put(Keys.LOAN_ID, URLEncoder.encode(this.prestamoId,"UTF-8"));
			params.put(Keys.CLIENT_ID, URLEncoder.encode(this.estado,"UTF-8"));
			params.put(Keys.DATE_FROM, URLEncoder.encode(this.fechaDesde,"UTF-8"));
			params.put(Keys.DATE_TO, URLEncoder.encode(this.fechaHasta,"UTF-8"));
			String encodedUrl = QueryBuilder.build(params);

			Call<ResponseBody> requestAuth = this.apiService.solicitudes(encodedUrl, ServiceFactory.buildHeaders(activity));
			requestAuth.enqueue(new Callback<ResponseBody>() {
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
							// The body can be read only once, so the whole string is taken here
							// and handed to loadLoans.
							String rawJson = response.body().string();
							cardRating.setVisibility(View.VISIBLE);
							loadLoans(rawJson);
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
	 * Parses the response twice. ResponseParser builds the LoanDetails list given to the list
	 * adapter, and the raw JSON is walked here to build ClientRecord rows. The total label is
	 * reset to zero first, so any exception before the loop ends leaves it at zero.
	 */
	private void loadLoans(String response) {
		try {
			this.prestamos.clear();
			ResponseParser solicitudParser = new ResponseParser(this.activity, null);
			List<LoanDetails> solicitudResponse = solicitudParser.parseSolicitudesSincronizadas(this.session.getCompanySlug(), response);

			this.textTotalAbonos.setText(Utilities.formatMoney(0.0));

			try {
				String jsonCadena = response.trim();
				JSONObject jsonObject = new JSONObject(jsonCadena);
				solicitudesJson = jsonObject.getJSONArray("solicitudes");

				if (solicitudesJson.length() > 0) {
					// saldo sums "valorSolicitud" over every element, including ones later kept
					// out of the list; for two elements of 100 and 250 the label shows the
					// formatted 350. Any exception other than JSONException, such as a bad number
					// in parseDouble, skips straight to the outer catch, so the total and
					// empty-state steps below are not reached.
					double saldo = 0;
					for (int i = 0; i < solicitudesJson.length(); i++) {
						JSONObject solicitudObj = solicitudesJson.getJSONObject(i);

						saldo += solicitudObj.getDouble("valorSolicitud");

						ClientRecord solicitud = new ClientRecord();
						solicitud.setCapital("");

						solicitud.setReference(solicitudObj.isNull(Keys.REFERENCE) ? "" : solicitudObj.getString(Keys.REFERENCE));

						// Tries the first timestamp pattern and, if either field fails, retries
						// both with the second pattern; if that fails too, nothing is set. The
						// later parseIsoDate step sets the date again, so what this block
						// contributes is the last-installment date.
						try {
							Date originalDate = DateParser.parseDate(solicitudObj.getString("fecha"), "yyyy-MM-dd'T'HH:mm:ssS");
							long fechaMillis = originalDate.getTime();
							Timestamp ts = new Timestamp(fechaMillis);
							String fechaFormateada = Utilities.formatTimestamp("yyyy/MM/dd", ts);
							solicitud.setDate(fechaFormateada);

							Date originalDate2 = DateParser.parseDate(solicitudObj.getString("fechaUltimaCuota"), "yyyy-MM-dd'T'HH:mm:ssS");
							long fechaMillis2 = originalDate2.getTime();
							Timestamp ts2 = new Timestamp(fechaMillis2);
							String fechaFormateada2 = Utilities.formatTimestamp("yyyy/MM/dd", ts2);
							solicitud.setLastInstallmentDate(fechaFormateada2);
						} catch (Exception ex) {
							try {
								Date originalDate = DateParser.parseDate(solicitudObj.getString("fecha"), "yyyy-MM-dd'T'HH:mm:SSSXXX");
								long fechaMillis = originalDate.getTime();
								Timestamp ts = new Timestamp(fechaMillis);
								String fechaFormateada = Utilities.formatTimestamp("yyyy/MM/dd", ts);
								solicitud.setDate(fechaFormateada);

								Date originalDate2 = DateParser.parseDate(solicitudObj.getString("fechaUltimaCuota"), "yyyy-MM-dd'T'HH:mm:SSSXXX");
								long fechaMillis2 = originalDate2.getTime();
								Timestamp ts2 = new Timestamp(fechaMillis2);
								String fechaFormateada2 = Utilities.formatTimestamp("yyyy/MM/dd", ts2);
								solicitud.setLastInstallmentDate(fechaFormateada2);
							} catch (Exception ex2) {
							}
						}

						// The formatted "vencidas" value set here is replaced further down by the
						// raw string, or "" when it is JSON null.
						solicitud.setOverdue(Utilities.formatMoney(solicitudObj.getDouble("vencidas")));
						solicitud.setIdentifier(solicitudObj.getString("id"));
						Date originalDate = DateParser.parseIsoDate(solicitudObj.getString("fecha"), "yyyy-MM-dd HH:mm");
						long fechaMillis = originalDate.getTime();
						Timestamp ts = new Timestamp(fechaMillis);
						String fechaFormateada = Utilities.formatTimestamp("yyyy/MM/dd", ts);
						solicitud.setDate(fechaFormateada);
						// These fields are read with getString and then parsed, so both numeric
						// strings and JSON numbers are accepted; non-numeric text throws
						// NumberFormatException.
						solicitud.setCapital(Utilities.formatMoney(Double.parseDouble(solicitudObj.getString("capitalOriginal"))));
						solicitud.setNextInstallment(Utilities.formatMoney(Double.parseDouble(solicitudObj.getString("proximaCuota"))));
						solicitud.setInterest(Utilities.formatMoney(Double.parseDouble(solicitudObj.getString("interes"))));
						solicitud.setFine(Utilities.formatMoney(solicitudObj.getDouble("multa")));
						solicitud.setLoanLabel(getString(R.string.prestamo_id) + solicitudObj.getString("id"));
						solicitud.setPayments(Utilities.formatMoney(solicitudObj.getDouble("pagos")));
						solicitud.setArrears(Utilities.formatMoney(solicitudObj.getDouble("mora")));
						solicitud.setName(solicitudObj.getString("nombre"));
						solicitud.setBalance(Utilities.formatMoney(solicitudObj.getDouble("saldo")));
						solicitud.setOverdue(solicitudObj.isNull("vencidas") ? "" : solicitudObj.getString("vencidas"));
						// Term label layout: "plazo modalidad >" followed by the formatted
						// "intereses" and "%".
						solicitud.setTerm(solicitudObj.getString("plazo") + " " + solicitudObj.getString("modalidad") + " >" + Utilities.formatMoney(Double.parseDouble(solicitudObj.getString("intereses"))) + "%");

						if(!solicitudObj.isNull("saldo")) this.prestamos.add(solicitud);
					}

					this.textTotalAbonos.setText(Utilities.formatMoney(saldo));
					// The adapter gets both the filtered rows and the parsed LoanDetails list.
					// Tables are built only when at least one row was kept.
					listAdapter = new SolicitudAdapter(this.activity, this.prestamos, null, solicitudResponse);
					if(this.prestamos.size() > 0 & ratingRecycler!=null) {
						setupTables();
						emptyText.setText(getString(R.string.prestamos));
						emptyText.setVisibility(View.VISIBLE);
					}

					// Selecting a record opens LoanDetailFragment for that loan. The id is taken
					// from the label with "ID" removed, and the name and phone are trimmed to
					// empty when missing.
					listAdapter.setListener(new SelectionListener() {
						@Override
						public void onSelected(ClientRecord solicitud) {
							LoanDetailFragment loan = new LoanDetailFragment();
							Bundle data = new Bundle();
							data.putString(Keys.LOAN_ID, String.valueOf(solicitud.getLoanLabel().replaceAll("ID", "")));
							data.putString("prsnaNmbre", Utilities.trimToEmpty(solicitud.getName()));
							data.putString("prsnaTlfnoCllar", Utilities.trimToEmpty(solicitud.getPhone()));
							loan.setArguments(data);

							replaceFragment(loan, "FragmentPrestamoDetalle");
						}
					});

				} else {
					// An empty array still builds the tables, giving an empty main table and zero
					// totals.
					setupTables();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Also covers a JSONException above, such as a missing "solicitudes" key, since the
			// list was cleared first.
			if (this.prestamos.isEmpty()) {
				emptyText.setText(getString(R.string.prestamos));
				emptyText.setVisibility(View.VISIBLE);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds the main table from prestamos with no row headers, and attaches LoanTableListener2
	 * with the same list and this fragment. Columns 0 to 7 get fixed pixel widths after the items
	 * are set. Then it builds the one-row totals table from solicitudesJson.
	 */
	private void setupTables(){
		this.tableModel = new LoanTableModel2(this.activity, this.prestamos);
		this.tableAdapter = new HiddenCornerTableAdapter(this.activity, this.tableModel);
		this.mainTable.setVerticalScrollBarEnabled(false);
		this.mainTable.setHasFixedWidth(false);
		this.mainTable.setAdapter(tableAdapter);
		this.mainTable.setTableViewListener(new LoanTableListener2(this.mainTable, this.prestamos, this));
		this.mainTable.setRowHeaderWidth(0);
		this.tableAdapter.setAllItems(this.tableModel.getColumnHeaders(), (List) null, this.tableModel.getCells());

		this.mainTable.setColumnWidth(0, 500);
		this.mainTable.setColumnWidth(1, 400);
		this.mainTable.setColumnWidth(2, 400);
		this.mainTable.setColumnWidth(3, 400);
		this.mainTable.setColumnWidth(4, 300);
		this.mainTable.setColumnWidth(5, 400);
		this.mainTable.setColumnWidth(6, 300);
		this.mainTable.setColumnWidth(7, 300);

		this.mainTable.requestLayout();

		// Totals run over every element of solicitudesJson, not only the rows kept in prestamos;
		// capitalOriginal of 1000 and 500 gives a capital total of 1500. Any failure here is
		// logged and leaves the totals table as it was, without touching the main table.
		try {
			double totalCapital = 0;
			double totalInteres = 0;
			if(solicitudesJson.length() > 0) {
				// Totales de capital e interés
				for (int i = 0; i < solicitudesJson.length(); i++) {
					JSONObject solicitudObj = solicitudesJson.getJSONObject(i);
					totalCapital += solicitudObj.getDouble("capitalOriginal");
					totalInteres += solicitudObj.getDouble("interes");
				}
			}
			ClientRecord solicitud = new ClientRecord();
			solicitud.setCapital(Utilities.formatMoney(totalCapital));
			solicitud.setInterest(Utilities.formatMoney(totalInteres));

			List<ClientRecord> loans = new ArrayList<ClientRecord>();
			loans.add(solicitud);

			// The totals table is split evenly across the screen's pixel width; for 1081 pixels,
			// integer division gives each column 540.
			DisplayMetrics displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int width = displayMetrics.widthPixels;

			this.consolidadoModel = new ConsolidadoTableModel(this.activity, loans);
			AbstractTableAdapter<SimpleCellModel, ContentCellModel, CellModel> tableViewAdapter = new ConsolidadoTableAdapter(this.activity, this.consolidadoModel);
			// The adapter's row-header width is the full screen width while the table's own
			// row-header width stays zero.
			tableViewAdapter.setRowHeaderWidth(width);
			this.consolidadoTable.setRowHeaderWidth(0);
			this.consolidadoTable.setHasFixedWidth(false);
			this.consolidadoTable.setVerticalScrollBarEnabled(false);
			this.consolidadoTable.setAdapter(tableViewAdapter);

			tableViewAdapter.setAllItems(this.consolidadoModel.getColumnHeaders(), (List) this.consolidadoModel.getRowHeaders(), (List) this.consolidadoModel.getCells());

			Log.i(tag, "width :" + width);
			this.consolidadoTable.setColumnWidth(0, width / 2);
			this.consolidadoTable.setColumnWidth(1, width / 2);
			this.consolidadoTable.requestLayout();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


    /**
     * Progress updates from Listeners are ignored.
     */
    @Override
    public void onCallAction(int progress) {
    }
	
	/**
	 * An IllegalStateException from the superclass is logged rather than allowed to crash the
	 * host.
	 */
	@Override
    public void onResume() {
		try {
            super.onResume();
        } catch (IllegalStateException e)
		{
            e.printStackTrace();
        }
    }


	// Método para mostrar el DatePickerDialog
	private void showDatePicker(final EditText campo) {
		// Opens on the shared calendar's current date. The picker's zero-based month goes straight
		// into Calendar, which also counts months from zero. The yyyy/MM/dd output matches what
		// the search appends times to and what the restore step strips.
		DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// Establecer la fecha en el calendario
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				// Formatear la fecha y mostrarla en el TextView o EditText
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
				if(campo!=null) campo.setText(sdf.format(calendar.getTime()));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		// Mostrar el DatePickerDialog
		datePickerDialog.show();
	}

	/**
	 * Replaces the content of frameContainer with the given fragment and adds the transaction to
	 * the back stack, so Back returns here and onCreateView runs again. Any exception during the
	 * transaction is logged.
	 */
	public void replaceFragment(Fragment fragment, String tagFragmentName) {
		try{
			FragmentTransaction ft = this.getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out);
			ft.replace(R.id.frameContainer, fragment, tagFragmentName);
			ft.addToBackStack(null);
			ft.commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the host only when the context is an Activity; otherwise activity is left as it was.
	 */
	private void attachActivity(Context context) {
		Log.i(this.tag, "-onAttach------------> ");
		if (context instanceof Activity) {
			this.activity = (Activity) context;
		}
	}


	/**
	 * Stores estado and the dates in the static fields, but uses the prestamoId left by the last
	 * fetch. It asks for storage permissions with request code 1, then calls the download endpoint
	 * with the same encoded parameter set as fetchLoans.
	 */
	private void downloadReceipt(String status, String fDesde, String fHasta){
		this.estado = status;
		this.fechaDesde = fDesde;
		this.fechaHasta = fHasta;

		try {
			this.permissionHelper.requestStoragePermissions(1);
			SessionManager.showProgress(activity);
			Map<String, String> params = new HashMap<>();
			params.put(Keys.USERNAME, URLEncoder.encode(this.session.getUser(),"UTF-8"));
			params.put(Keys.PASSWORD, URLEncoder.encode(this.session.getPassword(),"UTF-8"));
			params.put(Keys.COMPANY, URLEncoder.encode(this.session.getCompanySlug(),"UTF-8"));
			params.put(Keys.LOAN_ID, URLEncoder.encode(this.prestamoId,"UTF-8"));
			params.put(Keys.CLIENT_ID, URLEncoder.encode(this.estado,"UTF-8"));
			params.put(Keys.DATE_FROM, URLEncoder.encode(this.fechaDesde,"UTF-8"));
			params.put(Keys.DATE_TO, URLEncoder.encode(this.fechaHasta,"UTF-8"));
			String encodedUrl = QueryBuilder.build(params);

			Call<ResponseBody> requestAuth = this.apiService.descargar_solicitudes(encodedUrl, ServiceFactory.buildHeaders(activity));
			requestAuth.enqueue(new Callback<ResponseBody>() {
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
							String rawJson = response.body().string();
							JSONObject jsonObject = new JSONObject(rawJson);
							// getString throws if "comprobante" is absent; the catch below logs it
							// and hides the progress.
							String urlFile = jsonObject.getString("comprobante");

							if (urlFile != null && !urlFile.trim().isEmpty()) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
									Environment.isExternalStorageManager();
								}else {
									ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
								}

								// A random UUID name keeps each download from overwriting an
								// earlier file.
								String fileName = UUID.randomUUID().toString() + ".pdf";

								// The download runs in an AsyncTask so the network and file work
								// stay off the main thread that delivers this callback.
								PdfDownloadTask pdfDownloadTask = new PdfDownloadTask();
								pdfDownloadTask.execute(urlFile, fileName);

							}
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
	 * Inner, non-static task: it holds the enclosing fragment and reads its activity when sharing.
	 * It expects the URL as the first parameter and the file name as the second.
	 */
	public class PdfDownloadTask extends AsyncTask<String, Void, Void> {
		/**
		 * Builds the target under a "LADIARIA" folder: in the public Documents directory from
		 * Android R on, and in the external storage root before that. mkdir creates only that last
		 * folder and does nothing if it already exists. A failed createNewFile is only logged, and
		 * the download is still attempted. It returns null, so nothing runs on the main thread
		 * afterwards.
		 */
		@Override
		protected Void doInBackground(String... params) {
			try {
				String url = params[0].toString();
				String fileName = params[1].toString();

				File file;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					File publicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
					File directory = new File(publicDirectory, "LADIARIA");
					directory.mkdir();
					file = new File(directory, fileName);
				} else {
					File directory = new File(Environment.getExternalStorageDirectory().toString(), "LADIARIA");
					directory.mkdir();
					file = new File(directory, fileName);
				}

				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}

				FileDownloader.downloadAndShare(url, file, activity);
			} catch (Exception e){
				e.printStackTrace();
			}

			return null;
		}
	}

}
