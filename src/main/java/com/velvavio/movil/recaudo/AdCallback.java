/*
 * Lists the clients the server returns for the session's route and a chosen weekday, and shows
 * them in a table. After onAttach stores the host activity, onCreateView builds the session, the
 * API service, the date fields and the weekday spinner, preselecting today. The search button then
 * calls search, which sends the user's credentials, the selected day and the route to the client
 * list endpoint. A successful reply is saved in the background, turned into ClientRecord rows by
 * populateClients and handed to setupTable, after which the spinner is rebuilt on the searched
 * day. The activity, session, selectedDay and items fields are shared across these steps, so
 * onAttach and onCreateView must run before search.
 */
package com.velvavio.movil.recaudo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.R;
import com.velvavio.movil.datos.cliente.InstallmentDao;
import com.velvavio.movil.table.AdClickListener;
import com.velvavio.movil.table.ClientTableData3;
import com.velvavio.movil.table.TableViewAdapter;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.adapters.OptionSpinnerAdapter;
import com.velvavio.movil.utilidad.model.ClientRecord;
import com.velvavio.movil.utilidad.model.KeyValuePair;

import java.io.IOException;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.widget.Toast.LENGTH_LONG;
import static android.widget.Toast.LENGTH_SHORT;
import static com.velvavio.movil.utilidad.Keys.companySlugKey;
import static com.velvavio.movil.utilidad.Keys.creditRequestIdKey;
import static com.velvavio.movil.utilidad.Keys.customerPersonIdKey;
import static com.velvavio.movil.utilidad.Keys.dayIdKey;
import static com.velvavio.movil.utilidad.Keys.routeIdKey;
import static com.velvavio.movil.utilidad.Keys.userPasswordKey;
import static com.velvavio.movil.utilidad.Keys.userUserKey;
import static com.velvavio.movil.utilidad.QueryBuilder.build;
import static com.velvavio.movil.utilidad.ServiceFactory.buildHeaders;
import static com.velvavio.movil.utilidad.ServiceFactory.createAuthenticatedService;
import static com.velvavio.movil.utilidad.SessionManager.isNetworkAvailable;
import static com.velvavio.movil.utilidad.Utilities.createButtonDrawable;
import static com.velvavio.movil.utilidad.Utilities.formatDate;
import static com.velvavio.movil.utilidad.Utilities.formatMoney;
import static com.velvavio.movil.utilidad.Utilities.isNullOrBlank;
import static com.velvavio.movil.utilidad.Utilities.trimToEmpty;

public class AdCallback extends Fragment  implements Serializable, com.velvavio.movil.utilidad.Listeners.ProgressListener {

	/**
	 * clientId and requestId are static, so the last fragment to read its arguments sets them for
	 * every instance.
	 */
	public static String clientId;

	public static String requestId;


	private Activity activity;
	/**
	 * Used only in onCreateView to find today's weekday.
	 */
	private Calendar calendar = Calendar.getInstance();

	CardView ratingCard;

	String routeId;

	RemoteApi apiService;

	/**
	 * Log tag, also passed to the network check in search.
	 */
	private String tag = getClass().getSimpleName();

	Spinner daySpinner;

	TextView searchButton;
	RecyclerView ratingRecycler;

	SessionManager session;
	TextView callView;
	private TableView tableView;

	private TableViewAdapter tableAdapter;

	EditText dateToInput;
	EditText dateFromInput;

	private ClientTableData3 tableData;

	/**
	 * Rows of the last search; populateClients clears and refills this same list in place, and
	 * setupTable hands it to both the table data and the click listener.
	 */
	private ArrayList<ClientRecord> items = new ArrayList<>();

	/**
	 * Key "0" to "6" of the weekday sent with the search; written by setupDays and by the spinner
	 * listener.
	 */
	private String selectedDay;

	@Override
	public void onCallAction(int id) {
	}

	/**
	 * Builds a new table model and adapter from items on each call instead of updating the old
	 * adapter; AdClickListener gets the table, the items and this fragment.
	 */
	private void setupTable() {
		tableData = new ClientTableData3(getContext(),items);

		tableAdapter = new TableViewAdapter(getContext(), tableData);

		tableView.setHasFixedWidth(false);

		tableView.setVerticalScrollBarEnabled(false);
		tableView.setAdapter(tableAdapter);

		tableView.setTableViewListener(new AdClickListener(tableView,items,this));
		tableAdapter.setAllItems(tableData.getColumnHeaders(), tableData.getRowHeaders(), tableData.getCellData());
	}

	/**
	 * Both onAttach overloads end here; activity stays null when the context is not an Activity,
	 * and the session, title, toasts and views later all read this field.
	 */
	private void attachActivity(Context context) {
		Log.i(tag, "-onAttach------------> ");
		if (context instanceof Activity) {
			//Obtenemos una referencia a la actividad
			this.activity = (Activity) context;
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

	/**
	 * This is where you fetch data to display on the table
	 */
	private void search(){
		// The request is sent only when the network is reachable. Any exception thrown while
		// building it, such as encoding a null session value, is printed and reported to the user.
		try{
			boolean reachable = isNetworkAvailable(activity,tag);

			if (reachable) {

				Map<String, String> data2 = new HashMap<String, String>();
				data2.put(userUserKey, URLEncoder.encode(session.getUser(),"UTF-8"));
				data2.put(userPasswordKey, URLEncoder.encode(session.getPassword(),"UTF-8"));
				data2.put(companySlugKey, URLEncoder.encode(session.getCompanySlug(),"UTF-8"));


				// selectedDay and routeId are encoded the same way as the session values, so a
				// null day or route also ends in the outer catch.
				data2.put(dayIdKey, URLEncoder.encode(selectedDay,"UTF-8"));
				data2.put("rtaId", URLEncoder.encode(routeId, "UTF-8"));

				data2.put("texto", "");
				data2.put("pagina", "300");
				// Fixed values: an empty text filter, pagina 300, and a sort clause sent as
				// written, client position ascending then vencidas descending.
				data2.put("ordenar","v.clntePosicion asc, v.vencidas desc");
				// 	Send a request asynchronously using a Callback
				String js = build(data2);
				// Progress is shown only once the request is about to go out; each path through
				// the callback hides it.
				SessionManager.showProgress(activity);

				apiService.lista_clientes(js,buildHeaders(activity)).enqueue(new Callback<ResponseBody>() {

					@Override
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						try {

							if (response.isSuccessful()) {

								// The body can be read only once, so the string is kept and used
								// for both the background save and the parse below.
								final String jsonDataReference = response.body().string();
								JSONObject jsonObject = new JSONObject(jsonDataReference);

								ResponseParser afterResponse = new ResponseParser(getContext(), null);
								afterResponse.saveClientesAsync(jsonDataReference, session);
								// A reply without a "clientes" array throws JSONException here,
								// after the background save has already started.
								populateClients(jsonObject.getJSONArray("clientes"));

								// Rebuilding the spinner with the searched day keeps it on that
								// day; setupDays resets the field to "0" before reselecting.
								setupDays(selectedDay);

							}
							SessionManager.hideProgress();
						} catch (JSONException e) {

							SessionManager.hideProgress();
							e.printStackTrace();
							Toast.makeText(activity, activity.getString(R.string.error_procesando_registro) + " +573000000000 ", LENGTH_LONG).show();

						} catch (IOException e) {
							Toast.makeText(activity, activity.getString(R.string.error_procesando_registro) + " +573000000000 ", LENGTH_LONG).show();
							SessionManager.hideProgress();
							e.printStackTrace();
						}

						SessionManager.hideProgress();

					}

					@Override
					public void onFailure(Call<ResponseBody> call, Throwable t) {

						// TimeoutException, SocketTimeoutException and NullPointerException show
						// the session's internetMessage text; a NullPointerException is also
						// logged by the branch below, and every branch hides the progress
						// indicator.
						if(t instanceof TimeoutException){
							Toast.makeText(activity, session.getString("internetMessage"), LENGTH_SHORT).show();
							SessionManager.hideProgress();
						}

						if(t instanceof SocketTimeoutException || t instanceof NullPointerException) {
							Toast.makeText(activity, session.getString("internetMessage"), LENGTH_SHORT).show();
							SessionManager.hideProgress();
						}
						if(t instanceof NullPointerException || t instanceof UnknownError || t instanceof NumberFormatException){
							Log.d("info MenuSearch ", "NullPointert Exception" + t.getLocalizedMessage());
							SessionManager.hideProgress();
						}else {
							SessionManager.hideProgress();
							Log.d("info MenuSearch err", String.valueOf(t));
							Log.d("info MenuSearch err", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
						}

					}
				});


			}else{
				SessionManager.hideProgress();
				Toast.makeText(activity,getString(R.string.revise_conexion_internet), LENGTH_LONG).show();
			}
		}catch (Exception e){
			e.printStackTrace();
			SessionManager.hideProgress();
			Toast.makeText(activity, getString(R.string.error_procesando_registro), LENGTH_LONG).show();
		}
	}

	/**
	 * Builds seven entries keyed "0" to "6" in Sunday-first order, matching the key computed in
	 * onCreateView. The parameter shadows the field: it only picks which entry to select, and a
	 * blank value leaves the spinner on its first entry. After the reset to "0", the field changes
	 * only through the listener, which stores the position; since keys equal positions, position 3
	 * yields "3" (MIERCOLES).
	 */
	private void setupDays(String selectedDay){
		String[] dayNames = {"DOMINGO", "LUNES","MARTES","MIERCOLES","JUEVES","VIERNES","SABADO"};
		ArrayList<KeyValuePair> simpleList = new ArrayList<>();

		for (int i=0;i<7;i++) {

			if(i==0){
				this.selectedDay = String.valueOf(i);
			}

			KeyValuePair keyValuePair = new KeyValuePair();
			keyValuePair.setKey(String.valueOf(i));
			keyValuePair.setValue(dayNames[i]);
			simpleList.add(keyValuePair);
		}
		OptionSpinnerAdapter simpleAdapter = new OptionSpinnerAdapter(activity, simpleList,true);
		daySpinner.setAdapter(simpleAdapter);

		daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				AdCallback.this.selectedDay = String.valueOf(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		if (!Utilities.isNullOrBlank(selectedDay)) {
			for (int i = 0; i < simpleList.size(); i++) {
				if (simpleList.get(i).getKey().equals(String.valueOf(selectedDay))) {
					daySpinner.setSelection(i);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_cartera_dia, container, false);
		// activity must already be set by onAttach; the session built from it supplies the
		// colours, route, credentials and server address used below.
		session = new SessionManager(activity);
		new InstallmentDao(getContext());

		activity.setTitle(getString(R.string.clasificacion_dia));

		dateFromInput = v.findViewById(R.id.textFechaDesde);
		dateToInput = v.findViewById(R.id.textFechaHasta);
		daySpinner = v.findViewById(R.id.spinnerDias);

		// The call view is looked up in the activity's layout, not the fragment's, so it may be
		// missing; it is coloured only when found.
		callView = activity.findViewById(R.id.call);

		if (callView !=null){
			callView.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
		}
		TextView name = v.findViewById(R.id.nombre_cliente);
		TextView capital = v.findViewById(R.id.capital);
		TextView textView3 = v.findViewById(R.id.idprestamo);
		TextView totalAbonos = v.findViewById(R.id.totalAbonos);
		TextView fecha = v.findViewById(R.id.fecha);
		TextView prestamo = v.findViewById(R.id.prestamo);
		TextView modify = v.findViewById(R.id.modificar);
		searchButton = v.findViewById(R.id.btnBuscar);
		searchButton.setBackground(createButtonDrawable(Color.parseColor(session.getPrimaryColor()),Color.parseColor(session.getSecondaryColor())));

		TextView report = v.findViewById(R.id.report);
		TextView verified = v.findViewById(R.id.verified);

		TextView ratingTitle = v.findViewById(R.id.text_viewName);
		HtmlTextView htmlText = v.findViewById(R.id.html_text);
		TextView cardTitle = v.findViewById(R.id.text_view_title);

		ratingCard = v.findViewById(R.id.card_viewRating);

		ratingRecycler = v.findViewById(R.id.ratingRecylerView);

		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		layoutManager.setOrientation(RecyclerView.VERTICAL);

		ratingRecycler.setLayoutManager(layoutManager);

		androidx.core.view.ViewCompat.setNestedScrollingEnabled(ratingRecycler,false);

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});

		routeId = session.getString(routeIdKey);
		// Local sessions use the plain service; otherwise the service is built for the session's
		// base URL with the stored password.
		apiService = session.isLocal() ? ServiceFactory.createService(RemoteApi.class) : createAuthenticatedService(RemoteApi.class, session.getBaseUrl(), session.getPassword(),activity);

		Bundle bundle = this.getArguments();
		if (bundle!=null){
			// getString with a default returns "0" when the key is missing or holds null, so the
			// blank check below passes only when both arguments were stored as empty strings; then
			// both date fields start at today, as they do when there are no arguments.
			requestId = bundle.getString(creditRequestIdKey, "0");
			clientId = bundle.getString(customerPersonIdKey, "0");


			if (isNullOrBlank(clientId) && isNullOrBlank(requestId)){
				dateToInput.setText(formatDate(new Date(), "yyyy/MM/dd"));
				dateFromInput.setText(formatDate(new Date(), "yyyy/MM/dd"));
			}
		}else{
			dateToInput.setText(formatDate(new Date(), "yyyy/MM/dd"));
			dateFromInput.setText(formatDate(new Date(), "yyyy/MM/dd"));
		}

		tableView = v.findViewById(R.id.content_container);

		// DAY_OF_WEEK gives 1 for Sunday up to 7 for Saturday; less one it is the key to select
		// (0 = DOMINGO). On a Wednesday it is 3.
		Timestamp tsNow = new Timestamp(System.currentTimeMillis());
		calendar.setTime(tsNow);
		setupDays(String.valueOf(calendar.get(Calendar.DAY_OF_WEEK) - 1));

		return v;
	}

	@Override
	public void onResume() {
		// An IllegalStateException from the framework's onResume is printed and swallowed instead
		// of ending the fragment.
		try {
			super.onResume();
		} catch (IllegalStateException e){
			e.printStackTrace();
		}
	}

	/**
	 * Replaces items with one ClientRecord per array entry, then rebuilds the table. The record's
	 * setters carry other data: first name holds proximaCuota, home phone saldo, url vencidas,
	 * photo capitalRestante, last name capitalInetereses, token multa, and notes rtaNmbre.
	 */
	void populateClients(JSONArray jsonArray){

		items.clear();

		try {

			if (jsonArray.length() > 0) {

				for(int i=0; i<jsonArray.length() ;i++) {

					ClientRecord item = new ClientRecord();
					JSONObject creditRequestObject = jsonArray.getJSONObject(i);

					item.setIdentifier(creditRequestObject.getString("clntePrsnaId"));
					// A null surname becomes a single space, so "Ana" with prsnaAplldo null gives
					// "Ana" followed by two spaces.
					item.setName(creditRequestObject.getString("prsnaNmbre") + " " + ((creditRequestObject.isNull("prsnaAplldo")) ? " " : trimToEmpty(creditRequestObject.getString("prsnaAplldo"))));
					// Money fields arrive as strings and pass through Double.parseDouble before
					// formatting; a value that is not a number throws NumberFormatException, which
					// is caught below.
					item.setFirstName(formatMoney(Double.parseDouble(creditRequestObject.getString("proximaCuota"))));
					item.setHomePhone(formatMoney(Double.parseDouble(creditRequestObject.getString("saldo"))));
					item.setUrl(creditRequestObject.getString("vencidas"));
					item.setPhoto(formatMoney(Double.parseDouble(creditRequestObject.getString("capitalRestante"))));
					item.setLastName(formatMoney(Double.parseDouble(creditRequestObject.getString("capitalInetereses"))));
					item.setToken(formatMoney(Double.parseDouble(creditRequestObject.getString("multa"))));
					item.setNotes((creditRequestObject.isNull("rtaNmbre"))?"":creditRequestObject.getString("rtaNmbre"));
					items.add(item);

				}

				// The card is shown only when the array has entries and is never hidden here, so
				// it stays visible after a later empty search.
				ratingCard.setVisibility(View.VISIBLE);

			}

			// Runs for an empty array too, so the table is rebuilt from the now empty list.
			setupTable();

		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();

		}

	}


}
