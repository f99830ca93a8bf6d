/*
 * Shows overdue loans for a date range and, optionally, one client or loan. The view is built and
 * a first request goes out at once; the JSON reply is cached in the session and parsed into a card
 * list plus a one-row totals table. Scrolling to the bottom widens the page and parses the cached
 * reply again without a new request. Tapping a card opens LoanDetailFragment in the shared
 * container. The filter values live in static fields, so they are shared by every instance of the
 * fragment.
 */
package com.velvavio.movil.recaudo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.R;
import com.velvavio.movil.datos.cliente.InstallmentDao;
import com.velvavio.movil.listener.SelectionListener;
import com.velvavio.movil.table.BalanceTableModel;
import com.velvavio.movil.table.LoanTableAdapter;
import com.velvavio.movil.table.LoanTableListener;
import com.velvavio.movil.utilidad.DateParser;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ScrollListener;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.adapters.LoanListAdapter;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.io.Serializable;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ProgressListener so it can be passed as the listener to the list adapter and the
 * table listener.
 */
public class VencidosDetalleFragment extends Fragment implements Serializable, Listeners.ProgressListener {

	public String tag = getClass().getSimpleName();
	public SessionManager session;
	RemoteApi apiService;
	private Activity activity;
	LoanListAdapter loanAdapter;
	RecyclerView ratingRecycler;
	NestedScrollView scrollView;
	TextView searchButton;
	EditText startDateInput, endDateInput;
	CardView cardRating;
	/**
	 * Gates paging on scroll. It is reset to true each time the view is created.
	 */
	boolean hasMore = true;
	/**
	 * Number of loans turned into cards. It starts at 10 and grows by 10 on each bottom-reached
	 * event.
	 */
	int pageSize = 10;
	/**
	 * One calendar is shared by both date pickers, so each picker opens on the date last chosen in
	 * either field.
	 */
	private Calendar calendar = Calendar.getInstance();
	TextView callView;
	/**
	 * These are static, so they outlive the view. The values written by fetchLoans are read back
	 * when the fragment is rebuilt without arguments.
	 */
	public static String clientId, loanId, endDate, startDate;
	/**
	 * Holds only the records whose index in the reply is below pageSize. It is cleared and rebuilt
	 * on every parse.
	 */
	private ArrayList<ClientRecord> visibleLoans = new ArrayList<>();
	/**
	 * Holds a single totals record after a successful parse. It is the only row source for the
	 * table.
	 */
	private ArrayList<ClientRecord> allLoans = new ArrayList<>();
	private BalanceTableModel tableData;
	private TableView tableView;
	private com.evrencoskun.tableview.adapter.AbstractTableAdapter tableAdapter;

	/**
	 * Both onAttach overloads end here. If the context is not an Activity, activity stays unset,
	 * and onCreateView uses it right away.
	 */
	private void attachActivity(Context context) {
		Log.i(tag, "-onAttach------------> ");
		if (context instanceof Activity) {
			activity = (Activity) context;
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View itemView = inflater.inflate(R.layout.fragment_vencidos_detalle, container, false);
		session = new SessionManager(activity);

		activity.setTitle(getString(R.string.prestamos_vencidos));
		new InstallmentDao(getContext());

		hasMore = true;
		scrollView = itemView.findViewById(R.id.scrollView);
		// Paging works on the cached JSON. Raising pageSize from 10 to 20 makes the next parse
		// keep records 0 to 19 while the totals still cover every record.
		scrollView.setOnScrollChangeListener(new ScrollListener() {
			@Override
			public void onBottomReached() {
				if (hasMore) {
					pageSize += 10;
					parseLoans(session.getCachedResponse());
				}
			}
		});
		startDateInput = itemView.findViewById(R.id.textFechaDesde);
		endDateInput = itemView.findViewById(R.id.textFechaHasta);

		// The picker opens on ACTION_DOWN. Returning false leaves the touch unconsumed, so the
		// EditText still handles it.
		startDateInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
					showDatePicker(startDateInput);
				}
				return false;
			}
		});

		endDateInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
					showDatePicker(endDateInput);
				}
				return false;
			}
		});

		callView = activity.findViewById(R.id.call);
		if (callView != null) {
			callView.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
		}

		TextView customerNameTextView = itemView.findViewById(R.id.nombre_cliente);
		TextView capitalView = itemView.findViewById(R.id.capital);
		TextView loanIdTextView = itemView.findViewById(R.id.idprestamo);
		TextView accountBalanceTextView = itemView.findViewById(R.id.totalAbonos);
		TextView dateView = itemView.findViewById(R.id.fecha);
		TextView loanIdView = itemView.findViewById(R.id.prestamo);
		TextView modifyButton = itemView.findViewById(R.id.modificar);
		searchButton = itemView.findViewById(R.id.btnBuscar);
		TextView reportButton = itemView.findViewById(R.id.report);
		TextView seenButton = itemView.findViewById(R.id.verified);
		TextView itemName = itemView.findViewById(R.id.text_viewName);
		TextView itemReason = itemView.findViewById(R.id.text_view_title);

		cardRating = itemView.findViewById(R.id.card_viewRating);
		ratingRecycler = itemView.findViewById(R.id.ratingRecylerView);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		ratingRecycler.setLayoutManager(mLayoutManager);
		// Nested scrolling is turned off so the outer NestedScrollView does the scrolling and its
		// bottom-reached callback fires.
		androidx.core.view.ViewCompat.setNestedScrollingEnabled(ratingRecycler, false);


		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears both id filters so a manual search runs on the date range alone. The
				// added times stretch the range from the start of the first day to the last minute
				// of the last day.
				loanId = clientId = "";
				fetchLoans(clientId, loanId, !Utilities.isTextViewEmpty(startDateInput) ? startDateInput.getText().toString() + " 00:00" : "", !Utilities.isTextViewEmpty(endDateInput) ? endDateInput.getText().toString() + " 23:59" : "");
			}
		});


		// Local sessions get a plain service. Other sessions get one built from the stored base
		// URL and password.
		if (session.isLocal()) {
			apiService = ServiceFactory.createService(RemoteApi.class);
		} else {
			apiService = ServiceFactory.createAuthenticatedService(RemoteApi.class, session.getBaseUrl(), session.getPassword(), activity);
		}

		Bundle args = getArguments();

		if (args != null) {
			// Each id falls back to "0" when its key is missing from the arguments.
			clientId = args.getString(Keys.customerPersonIdKey, "0");
			loanId = args.getString(Keys.LOAN_ID, "0");

			// Today's date goes into both fields only when both ids are null or blank.
			if (Utilities.isNullOrBlank(loanId) && Utilities.isNullOrBlank(clientId)) {
				endDateInput.setText(Utilities.formatDate(new java.util.Date(), "yyyy/MM/dd"));
				startDateInput.setText(Utilities.formatDate(new java.util.Date(), "yyyy/MM/dd"));
			}

		} else {
			if (endDate != null && startDate != null) {
				endDateInput.setText(endDate);
				startDateInput.setText(startDate);
			}
		}

		// This runs after both branches above, so the fields always end as one year ago through
		// today. Whatever the branches wrote is overwritten.
		startDateInput.setText(Utilities.formatDate(Utilities.addDays(new java.util.Date(), -(365)), "yyyy/MM/dd"));
		endDateInput.setText(Utilities.formatDate(new java.util.Date(), "yyyy/MM/dd"));
		// The table view must be found before the first fetch, because a reply parsed later calls
		// setupTable, which uses it.
		tableView = itemView.findViewById(R.id.content_container);
		fetchLoans(clientId, loanId, !Utilities.isTextViewEmpty(startDateInput) ? startDateInput.getText().toString() + " 00:00" : "", !Utilities.isTextViewEmpty(endDateInput) ? endDateInput.getText().toString() + " 23:59" : "");

		return itemView;
	}


	/**
	 * An IllegalStateException from super.onResume is printed instead of ending the app.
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
	 * The first date argument is stored in endDate and the second in startDate. Each is then sent
	 * under the other key, so the first argument reaches the server as START_DATE.
	 */
	private void fetchLoans(String idClientId, String idLoanId, String idEndDate, String idStartDate) {
		clientId = idClientId;
		loanId = idLoanId;
		endDate = idEndDate;
		startDate = idStartDate;
		try {
			// The progress indicator is shown here and hidden on success, on a failed response, on
			// network failure and on any exception.
			SessionManager.showProgress(activity);

			Map<String, String> options = new HashMap<String, String>();
			// Every value is URL-encoded as UTF-8 before QueryBuilder joins them. A null value
			// makes URLEncoder.encode throw, and the outer catch hides the progress indicator.
			options.put(Keys.COMPANY_ID, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
			options.put(Keys.AUTH_TOKEN, URLEncoder.encode(session.getPassword(), "UTF-8"));
			options.put(Keys.USER_ID, URLEncoder.encode(session.getUser(), "UTF-8"));
			options.put(Keys.customerPersonIdKey, URLEncoder.encode(clientId, "UTF-8"));
			options.put(Keys.LOAN_ID, URLEncoder.encode(loanId, "UTF-8"));
			options.put(Keys.START_DATE, URLEncoder.encode(endDate, "UTF-8"));
			options.put(Keys.END_DATE, URLEncoder.encode(startDate, "UTF-8"));

			String query = QueryBuilder.build(options);
			apiService.vencidos(query, ServiceFactory.buildHeaders(activity))
					.enqueue(new Callback<ResponseBody>() {

						@Override
						public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

							try {
								// Only a successful reply is shown. The body is read once as a
								// string, parsed, and then cached so that scroll paging can parse
								// it again without the network.
								if (response.isSuccessful()) {
									String jsonResponse = response.body().string();
									cardRating.setVisibility(View.VISIBLE);
									parseLoans(jsonResponse);
									session.setCachedResponse(jsonResponse);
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
							// On network failure only the progress indicator is hidden and the
							// error is logged; the list on screen stays as it was.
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
	 * Writes the picked day into the given field as yyyy/MM/dd. The query then adds the time of
	 * day.
	 */
	private void showDatePicker(final EditText dateEditText) {

		new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				SimpleDateFormat myFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
				if (dateEditText != null) {
					dateEditText.setText(myFormat.format(calendar.getTime()));
				}

			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();

	}

	/**
	 * Reads the "solicitudes" array. It builds one ClientRecord per loan plus one totals record,
	 * then swaps in a new adapter and rebuilds the table. A JSON error is printed, and whatever
	 * was added before it stays.
	 */
	private void parseLoans(String jsonResponse) {
		try {
			visibleLoans.clear();
			if (loanAdapter != null) {
				loanAdapter.notifyDataSetChanged();
			}
			allLoans.clear();
			jsonResponse = jsonResponse.trim();
			JSONObject object = new JSONObject(jsonResponse);

			JSONArray stockArrayObj = object.getJSONArray("solicitudes");
			ClientRecord myItem = null;
			double totalBalance = 0, totalQuota = 0, totalPayment = 0, totalPrevious = 0, totalFine = 0, totalInstallment = 0;
			myItem = new ClientRecord();

			// An empty array returns after the lists are cleared. The cards and the table are left
			// as they were, because neither is rebuilt here.
			if (stockArrayObj.length() <= 0) {
				return;
			}
			for (int i = 0; i < stockArrayObj.length(); i++) {
				JSONObject stock_ = stockArrayObj.getJSONObject(i);
				// ClientRecord fields are reused for loan values. firstName holds the next
				// installment, token the fine, origin the arrears, homePhone the balance, name the
				// paid count over the term, and email the modality with the interest rate.
				ClientRecord loan = new ClientRecord();
				loan.setPhoto("");

				// each date format is tried in turn; one that does not match is skipped
				try {
					java.util.Date changeDateInGmt = DateParser.parseDate(stock_.getString("fecha"), "yyyy-MM-dd'T'HH:mm:ssS");
					loan.setDocument(Utilities.formatTimestamp("yyyy/MM/dd", new java.sql.Timestamp(changeDateInGmt.getTime())));
				} catch (Exception e) {

				}

				try {
					java.util.Date changeDateInGmt = DateParser.parseDate(stock_.getString("fecha"), "yyyy-MM-dd'T'HH:mm:SSSXXX");
					loan.setDocument(Utilities.formatTimestamp("yyyy/MM/dd", new java.sql.Timestamp(changeDateInGmt.getTime())));
				} catch (Exception e) {

				}

				// When more than one pattern parses, the result of the later pattern is the one
				// kept.
				try {
					java.util.Date changeDateInGmt = DateParser.parseDate(stock_.getString("fecha"), "yyyy-MM-dd'T'HH:mm:ss");
					loan.setDocument(Utilities.formatDate(changeDateInGmt, "yyyy/MM/dd"));
				} catch (Exception e) {

				}

				loan.setFirstName(Utilities.formatMoney(Double.parseDouble(stock_.getString("proximaCuota"))));
				totalQuota += stock_.getDouble("proximaCuota");

				stock_.optInt("vencidas");

				totalPayment += stock_.getDouble("pagos");
				totalPrevious += stock_.getDouble("capitalInetereses");

				totalInstallment += stock_.getDouble("capitalRestante");

				loan.setToken(Utilities.formatMoney(stock_.getDouble("multa")));
				totalFine += stock_.getDouble("multa");

				loan.setOrigin(Utilities.formatMoney(stock_.getDouble("mora")));
				loan.setGender(getString(R.string.prestamo_id) + stock_.getString("id"));
				loan.setName(getString(R.string.pagadas) + " " + stock_.getInt("pagadas") + " / " + stock_.getInt("plazo"));
				loan.setFolio(stock_.getString(Keys.FOLIO));

				double lastBalance = stock_.getDouble("saldo");
				loan.setHomePhone(Utilities.formatMoney(lastBalance));

				// Totals add up every record, including those past pageSize that get no card.
				totalBalance += stock_.getDouble("saldo");

				loan.setIdentifier(stock_.getString("id"));
				loan.setEmail(stock_.getString("modalidad") + " al " + Utilities.formatMoney(Double.parseDouble(stock_.getString("intereses"))) + "%");
				loan.setExtra(stock_.isNull("estdoSlctudCrdtoNmbre") ? "" : stock_.getString("estdoSlctudCrdtoNmbre"));
				loan.setActive(stock_.isNull("slctdCrdtoRnvo") ? false : stock_.getBoolean("slctdCrdtoRnvo"));
				loan.setComment(Utilities.formatMoney(Double.parseDouble(stock_.getString("intereses"))));


				loan.setUrl(stock_.isNull("vencidas") ? "" : (getString(R.string.vencidas) + ": " + stock_.getString("vencidas")));

				// With pageSize 20 and 35 records, cards 0 to 19 are shown and the other 15 count
				// only toward the totals.
				if (i < pageSize) {
					visibleLoans.add(loan);
				}
			}

			// The totals record reuses the same fields. lastName holds capital plus interest,
			// photo the remaining capital, and place the number of loans.
			myItem.setLastName(Utilities.formatMoney(totalPrevious));
			myItem.setPhoto(Utilities.formatMoney(totalInstallment));
			myItem.setHomePhone(Utilities.formatMoney(totalBalance));
			myItem.setFirstName(Utilities.formatMoney(totalQuota));
			myItem.setOrigin(Utilities.formatMoney(totalPayment));
			myItem.setToken(Utilities.formatMoney(totalFine));
			myItem.setPlace("" + stockArrayObj.length());

			allLoans.add(myItem);

			// A fresh adapter is made on each parse, so the selection listener set below belongs
			// to this adapter alone.
			loanAdapter = new LoanListAdapter(activity, visibleLoans, this);

			// The table and the list adapter are attached only when at least one card exists.
			if (ratingRecycler != null & visibleLoans.size() > 0) {
				setupTable();
				ratingRecycler.setAdapter(loanAdapter);
			}

			loanAdapter.setSelectionListener(new SelectionListener() {
				@Override
				public void onSelected(ClientRecord loan) {

					Fragment fragment = new LoanDetailFragment();
					Bundle bundle = new Bundle();
					// Every "ID" substring is removed from the label built from the prestamo_id
					// string and the loan id. What remains is passed as the loan id to the detail
					// screen.
					bundle.putString(Keys.KEY_LOAN_ID, String.valueOf(loan.getGender().replaceAll("ID", "")));
					bundle.putString("prsnaTlfnoCllar", Utilities.trimToEmpty(loan.getStreet()));
					fragment.setArguments(bundle);
					replaceFragment(fragment, null);

				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the table model from allLoans, which holds only the totals record. The data is loaded
	 * before the fixed widths of columns 0 to 7 are set.
	 */
	private void setupTable() {
		tableData = new BalanceTableModel(getContext(), allLoans);

		tableAdapter = new LoanTableAdapter(getContext(), tableData);
		tableView.setAdapter(tableAdapter);
		tableView.setTableViewListener(new LoanTableListener(tableView, allLoans, this));

		tableAdapter.setAllItems(tableData.getColumnHeaders(), tableData.getRowHeaders(), tableData.getCells());

		tableView.setColumnWidth(0, 500);
		tableView.setColumnWidth(1, 300);
		tableView.setColumnWidth(2, 400);
		tableView.setColumnWidth(3, 400);
		tableView.setColumnWidth(4, 300);
		tableView.setColumnWidth(5, 300);

		tableView.setColumnWidth(6, 200);
		tableView.setColumnWidth(7, 200);

	}


	@Override
	public void onCallAction(int position) {
	}

	/**
	 * The content of frameContainer is replaced, and the change goes on the back stack so Back
	 * returns here. Any exception, such as having no fragment manager, is only printed.
	 */
	public void replaceFragment(Fragment fragment, String tag) {
		try {
			androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out);
			transaction.replace(R.id.frameContainer, fragment, tag);
			transaction.addToBackStack(null);
			transaction.commit();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
