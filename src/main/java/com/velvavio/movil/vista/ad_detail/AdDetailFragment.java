/*
 * Client detail screen: it fetches one client record from the remote API, caches the raw JSON in
 * SessionManager under logTag plus the client id, and renders balances, loan requests and notes
 * from it. loadClient is the network path and showClient redraws from that cache. Both set the
 * shared details, latitude, longitude and phoneNumber fields before loadSolicitudes (which reads
 * details) and loadNotes fill their recycler views. Each other action (notes, favorite, deletions,
 * PDF download) builds the same user, password and company query, enqueues a Retrofit call, and
 * updates views or swaps fragments inside frameContainer in its callbacks.
 */
package com.velvavio.movil.vista.ad_detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velvavio.movil.R;
import com.velvavio.movil.datos.CreditRecord;
import com.velvavio.movil.datos.LabelEntry;
import com.velvavio.movil.datos.TipoNotaRepository;
import com.velvavio.movil.datos.TipoNotaSpinnerAdapter;
import com.velvavio.movil.loan.LoanDetails;
import com.velvavio.movil.ruta.Ruta;
import com.velvavio.movil.ruta.RutaDao;
import com.velvavio.movil.listener.SelectionListener;
import com.velvavio.movil.ficha.ReferenciasFragment;
import com.velvavio.movil.ficha.RegistrarPrestamoFragment;
import com.velvavio.movil.ficha.RegistroClienteFragment;
import com.velvavio.movil.geo.GeoMapFragment;
import com.velvavio.movil.notacliente.NotaClienteFragment;
import com.velvavio.movil.notacliente.NotaItem;
import com.velvavio.movil.recaudo.LoanDetailFragment;
import com.velvavio.movil.recaudo.LoanSummaryFragment;
import com.velvavio.movil.recaudo.PagoDetalleFragment;
import com.velvavio.movil.recaudo.SummaryFragment;
import com.velvavio.movil.utilidad.AdManager;
import com.velvavio.movil.utilidad.CircleTransformation;
import com.velvavio.movil.utilidad.DateParser;
import com.velvavio.movil.utilidad.FileDownloader;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.adapters.ClientNotesLiteAdapter;
import com.velvavio.movil.utilidad.adapters.DeletedSolicitudAdapter;
import com.velvavio.movil.utilidad.adapters.OptionSpinnerAdapter;
import com.velvavio.movil.utilidad.adapters.SolicitudAdapter;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.ClientRecord;
import com.velvavio.movil.utilidad.model.KeyValuePair;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlResImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the detail of a client: balances, loan requests and notes.
 */
public  class  AdDetailFragment extends Fragment  implements Serializable, Listeners.ProgressListener {
	/**
	 * logTag also prefixes the SessionManager cache key for the client JSON, so client "42" is
	 * cached under "FragmentClienteDetalle42". onCreateView copies it into Keys.cachedValue.
	 * Renaming it leaves earlier cached entries unreachable.
	 */
	private String logTag = "FragmentClienteDetalle";
	/**
	 * Static, so every instance of this fragment shares one current client id. loadClient,
	 * showClient and fetchDeletedSolicitudes overwrite it. Deletions, notes, favorites and the
	 * paginator key all read it.
	 */
	public static String clientId;
	public SessionManager settings;
	Listeners permissionHelper;
	private Activity activity;
	/**
	 * Parsed client record, set by loadClient and showClient. The call dialog, loan, reference,
	 * edit and share actions and loadSolicitudes read it, so several click handlers return early
	 * while it is still null.
	 */
	private CreditRecord details;
	private String phoneNumber;
	TextView nameText,addressText,overdueText,nextPaymentText,balanceText,gpsText,titleText;
	TextView messageText,callText,mapText,modifyText,refreshText,deleteText,notesText;
	HtmlTextView htmlText;
	RecyclerView ratingRecycler,notesRecycler,cuotasRecycler;
	private Spinner paginatorSpinner;
	RemoteApi api;
	/**
	 * activeDialog is reassigned by the license, call and both delete confirmation dialogs.
	 * deleteClient and deleteSolicitud dismiss whatever it holds when their response arrives.
	 * noteDialog and cuotasDialog are built once in onCreateView and reused for every note and
	 * deleted-request display.
	 */
	Dialog activeDialog,noteDialog,cuotasDialog;
	RutaDao rutaDao;
	List<Ruta> rutas;
	/**
	 * Static reference assigned in onCreateView and handed to AdManager.showRewardedAd. It points
	 * at the most recently created view of this fragment class.
	 */
	private static AdDetailFragment instance;
	TextView favoriteText;
	ImageView photoView;
	/**
	 * Filled from the "PERMITIR_ELIMINAR_SOLICITUDES" setting in onCreateView and exposed through
	 * canDeleteSolicitudes().
	 */
	private boolean canDeleteSolicitudes=false;
	private ArrayList<ClientRecord> solicitudes= new ArrayList<>();
	private ArrayList<ClientRecord> notes= new ArrayList<>();
	private ArrayList<ClientRecord> deletedSolicitudes= new ArrayList<>();
	/**
	 * Set to true only on the new instance built by reloadFragment. While true, the request
	 * parsers blank the cached "FragmentPrestamoDetalle"+id entry of every listed request.
	 * loadSolicitudes resets it to false after one pass.
	 */
	private boolean fromSummary=false;
	/**
	 * These stay 0 until a client record is parsed, so the map button opens coordinates 0,0 if
	 * pressed before loading finishes.
	 */
	private double latitude=0,longitude=0;
	/**
	 * Upper bound on rows added by loadSolicitudes. It is kept as a string because it is stored
	 * per client in settings and compared with spinner option keys.
	 */
	private String pageSize="100";
	EditText noteEdit;
	LinearLayout notesLayout;
	Dialog callDialog;
	TextView deletedRequestsText;
	TextView btnAddNote;
	ClientNotesLiteAdapter notesAdapter;
	SolicitudAdapter solicitudAdapter;
	/**
	 * ProgressListener callback. showCallDialog requests the call permission with code 1 through
	 * the Listeners helper built with this fragment. This handler ignores the code and places the
	 * call.
	 */
	@Override
	public void onCallAction(int requestCode) {
		callPhone();
	}
	TextView referenciasText,loanText,shareText,summaryText,reportText;
	/**
	 * Only an Activity context is kept. Every request, toast and dialog in this class goes through
	 * this field, so it stays null if the fragment is attached to something else.
	 */
	private void attachActivity(Context context) {
		if (context instanceof Activity){
			this.activity =(Activity) context;
		}
	}

	/**
	 * Loads the client record from the server and fills the screen with it.
	 * @param cliente_id client id
	 * @param prevent true to skip the loading indicator
	 */
	private void  loadClient(final String cliente_id, final boolean prevent){
		this.clientId=cliente_id;
		try{
			// Without a network only a toast is shown. The request is still enqueued, and
			// onFailure then hides the indicator.
			if(! SessionManager.isNetworkAvailable(activity,"")){
				Toast.makeText(activity,activity.getString(R.string.revise_conexion_internet),Toast.LENGTH_LONG).show();
			}
			if(  settings.getUser().equals("USUARIO")){

				Log.i(logTag, "cierra_abrutamente");
			}
			// prevent is true when onCreateView finds a cached record, so the cached screen isn't
			// covered by the blocking progress indicator while it refreshes.
			if(!prevent){
				SessionManager.showProgress(activity);
			}


			// Every value is URL-encoded as UTF-8 before QueryBuilder joins the map, so spaces or
			// ampersands in the user, company or id can't split the query string.
			Map<String,String> queryMap=new HashMap<>();
			queryMap.put(Keys.userUserKey, URLEncoder.encode(settings.getUser(),"UTF-8"));
			queryMap.put(Keys.userPasswordKey, URLEncoder.encode(settings.getPassword(),"UTF-8"));
			queryMap.put(Keys.companySlugKey, URLEncoder.encode(settings.getCompanySlug(),"UTF-8"));
			queryMap.put("clienteid", URLEncoder.encode(cliente_id,"UTF-8"));


			String query= QueryBuilder.build(queryMap);
			api.cliente(query,
							ServiceFactory.buildHeaders(activity)
						).enqueue(new Callback<ResponseBody>() {
				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					if(!prevent)
						SessionManager.hideProgress();
				}

				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					String responseBody = null;

					try {
						// Nothing is parsed unless the HTTP status is successful and a host
						// activity was attached. The raw body is cached before parsing, so
						// showClient can later redraw from exactly this JSON.
						if (response.isSuccessful() && AdDetailFragment.this.activity!=null) {
								responseBody = response.body().string();
								settings.putString(logTag+cliente_id, responseBody);
								JSONObject root = new JSONObject(responseBody);
								JSONObject cliente = root.getJSONObject("cliente");
								// tiempoAds falls back to 120 when the field is JSON null and is
								// stored as text. For example, {"tiempoAds":45} stores "45".
								settings.putString("tiempoAds", String.valueOf(root.isNull("tiempoAds") ? 120:root.getInt("tiempoAds")));
								// Notes, payment modes, valorizadores and transaction origins all
								// come from this same body. The three ResponseParser save calls
								// persist that lookup data through the parser.
								loadNotes(responseBody);
								new ResponseParser(activity, null).saveModalidadesPago(responseBody);
								new ResponseParser(activity, null).saveValorizadores(responseBody);
								new ResponseParser(activity, null).parseOrigenesTransaccion(responseBody);
								details = new ResponseParser(activity, null).parseCliente(responseBody);
								// The host activity is asked to finish when parsing yields no
								// record or a record without a code.
								if (details == null || details.getCode() == null ) {
									activity.finish();
								}
								// The cast succeeds only when the host is Ad_detail_activity. Any
								// failure is ignored, so the fragment still renders under another
								// host.
								try {
									((Ad_detail_activity) activity).setPhone(details.getStatus());
									((Ad_detail_activity) activity).setLocation(details.getLatitude(), details.getLongitude());
								} catch (Exception ignore) {}
								latitude = details.getLatitude();
								longitude = details.getLongitude();
								// Must run after details is assigned, because loadSolicitudes
								// copies details.getStatus() into every request row.
								loadSolicitudes(responseBody);
								// The name is prsnaNmbre, a space, then the trimmed prsnaAplldo.
								// When that field is JSON null a blank is used instead, leaving
								// the name followed by two spaces.
								nameText.setText(cliente.getString("prsnaNmbre") + " " + (cliente.isNull("prsnaAplldo") ? " " : Utilities.trimToEmpty(cliente.getString("prsnaAplldo"))));
								addressText.setText(cliente.getString("prsnaDrccion"));
								// Shows the upper-cased vencidas label, a colon and the count. The
								// count part is empty when the field is JSON null.
								overdueText.setText(activity.getString(R.string.vencidas).toUpperCase()+": "+(cliente.isNull("vencidas") ? "" : cliente.getString("vencidas")));
								// proximaCuota and saldo arrive as JSON strings and are parsed to
								// double before Utilities.formatMoney formats them.
								nextPaymentText.setText(Utilities.formatMoney(Double.valueOf(Double.parseDouble(cliente.getString("proximaCuota")))));
								balanceText.setText(Utilities.formatMoney(Double.valueOf(Double.parseDouble(cliente.getString("saldo")))));
								phoneNumber=Utilities.trimToEmpty(cliente.getString("prsnaTlfnoCllar"));
								// The filled favorite icon is set only when Keys.flagsById has an
								// entry for clntePrsnaId. Only toggleFavorite switches it back to
								// the border icon.
								if(Keys.flagsById.get(cliente.getInt("clntePrsnaId"))!=null){
									favoriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorito_seleccionado,0,0,0);
								}
								AdDetailFragment.this.activity.setTitle(nameText.getText().toString());
								// These formatted amounts feed the HTML summary below. Remaining
								// interest comes from details.getCapitalInterest() rather than
								// from the JSON.
								String capitalRestante= Utilities.formatMoney(Double.parseDouble(cliente.getString("capitalRestante")));
                                String capitalPagado=Utilities.formatMoney(Double.parseDouble(cliente.getString("capitalPagado")));
                                String proximaCuota=Utilities.formatMoney(Double.parseDouble(cliente.getString("proximaCuota")));
                                String interesesRestantes=Utilities.formatMoney(details.getCapitalInterest());
                                String saldoTotal=Utilities.formatMoney(Double.parseDouble(cliente.getString("saldo")));
								String multa=Utilities.formatMoney(Double.parseDouble(cliente.getString("multa")));
								String mora=Utilities.formatMoney(Double.parseDouble(cliente.getString("mora")));
								String descuentoAppp=Utilities.formatMoney(cliente.getDouble("descuentoInteres")+cliente.getDouble("descuentoMora"));
								// HtmlTextView renders bold black labels in three lines. Line one
								// is the total balance; line two holds remaining capital and
								// interest; line three holds the next installment and paid
								// capital. HtmlResImageGetter resolves image tags from app
								// resources.
								htmlText.setHtml("<b><font color=\"black\"> "+activity.getString(R.string.saldo_total)+"</font></b> "+saldoTotal+
										"<br><b><font color=\"black\"> "+activity.getString(R.string.saldo_capital)+"</font></b> "+capitalRestante+"<b><font color=\"black\"> "+activity.getString(R.string.saldo_intereses)+"</font></b> "+interesesRestantes+
										"<br><b><font color=\"black\"> "+activity.getString(R.string.proxima_cuota)+"</b> "+proximaCuota+
										"<b><font color=\"black\"> "+activity.getString(R.string.pagado)+"</font></b> "+capitalPagado ,
										new HtmlResImageGetter(htmlText));
								titleText.setText(activity.getString(R.string.saldo_cliente));
								// client photo
								try {
									// Picasso loads the photo from the backend resource endpoint,
									// with details.getCity() as the file parameter.
									// CircleTransformation crops it to a circle, and the
									// placeholder drawable shows while loading and on error.
									// Failures are only logged.
									RequestCreator requestCreator = Picasso.get().load("https://backend.example/crm.api/recurso?archivo=" + details.getCity());
									requestCreator.transform(new CircleTransformation());
									requestCreator.placeholder(R.drawable.placeholder);
									requestCreator.error(R.drawable.placeholder);
									requestCreator.into(photoView);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								// Runs last, so the license check sees the whole response and can
								// hide the lists that were just filled.
								showLicenseDialog(responseBody);
							}


								// hideProgress is called on every exit path of this callback, so
								// it can run more than once for a single response.
								if(!prevent)
									SessionManager.hideProgress();

				} catch (JSONException sex) {
					if(!prevent)
						SessionManager.hideProgress();
					sex.printStackTrace();
				}catch (IOException ex) {
					if(!prevent)
						SessionManager.hideProgress();
					ex.printStackTrace();
				}
					 if(!prevent)
						 SessionManager.hideProgress();
				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Fills the screen with the client record cached by {@link #loadClient}.
	 */
	private void  showClient(String cliente_id){
		this.clientId=cliente_id;
		// Unlike loadClient, this path makes no network call. It does not save the lookup tables,
		// set the activity location or run the license dialog, and it always shows the indicator.
		// The paginator and deleteLoanRequest use it.
		try{
			 if(  settings.getUser().equals("USUARIO")){
				Log.i(logTag, "cierra_abrutamente");
				activity.finish();
				System.exit(0);
			}
			 SessionManager.showProgress(activity);
				String responseBody = null;

			try {
				if ( activity!=null) {
					// With nothing cached, the JSON parse throws and the catch below only hides
					// progress, so the views keep their previous content.
					responseBody = settings.getString(logTag+cliente_id);
					JSONObject root = new JSONObject(responseBody);
					JSONObject cliente = root.getJSONObject("cliente");

					details = new ResponseParser(activity, null).parseCliente(responseBody);
					if (details == null || details.getCode() == null ) {
						activity.finish();
					}
					try {
						((Ad_detail_activity) activity).setPhone(details.getStatus());

					} catch (Exception ignore) {}
					latitude = details.getLatitude();
					longitude = details.getLongitude();
					// The rows are rebuilt with the current pageSize, which is how a paginator
					// change takes effect without contacting the server. details has to be set
					// first, as in loadClient.
					loadSolicitudes(responseBody);
					loadNotes(responseBody);

					nameText.setText(cliente.getString("prsnaNmbre") + " " + (cliente.isNull("prsnaAplldo") ? " " : Utilities.trimToEmpty(cliente.getString("prsnaAplldo"))));
					addressText.setText(cliente.getString("prsnaDrccion"));
					overdueText.setText(activity.getString(R.string.vencidas).toUpperCase() + ": " + (cliente.isNull("vencidas") ? "" : cliente.getString("vencidas")));
					nextPaymentText.setText(Utilities.formatMoney(Double.valueOf(Double.parseDouble(cliente.getString("proximaCuota")))));
					balanceText.setText(Utilities.formatMoney(Double.valueOf(Double.parseDouble(cliente.getString("saldo")))));
					phoneNumber=Utilities.trimToEmpty(cliente.getString("prsnaTlfnoCllar"));
					if(Keys.flagsById.get(cliente.getInt("clntePrsnaId"))!=null){
						favoriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorito_seleccionado,0,0,0);
					}

					activity.setTitle(nameText.getText().toString());
					String capitalRestante= Utilities.formatMoney(Double.parseDouble(cliente.getString("capitalRestante")));
					String capitalPagado=Utilities.formatMoney(Double.parseDouble(cliente.getString("capitalPagado")));
					String proximaCuota=Utilities.formatMoney(Double.parseDouble(cliente.getString("proximaCuota")));
					String interesesRestantes=Utilities.formatMoney(details.getCapitalInterest());
					String saldoTotal=Utilities.formatMoney(Double.parseDouble(cliente.getString("saldo")));
					String multa=Utilities.formatMoney(Double.parseDouble(cliente.getString("multa")));
					String mora=Utilities.formatMoney(Double.parseDouble(cliente.getString("mora")));
					String descuentoAppp=Utilities.formatMoney(cliente.getDouble("descuentoInteres")+cliente.getDouble("descuentoMora"));
					htmlText.setHtml("<b><font color=\"black\"> "+activity.getString(R.string.saldo_total)+"</font></b> "+saldoTotal+
							"<br><b><font color=\"black\"> "+activity.getString(R.string.saldo_capital)+"</font></b> "+capitalRestante+"<b><font color=\"black\"> "+activity.getString(R.string.saldo_intereses)+"</font></b> "+interesesRestantes+
							"<br><b><font color=\"black\"> "+activity.getString(R.string.proxima_cuota)+"</b> "+proximaCuota+
							"<b><font color=\"black\"> "+activity.getString(R.string.pagado)+"</font></b> "+capitalPagado ,
							new HtmlResImageGetter(htmlText));
					titleText.setText(activity.getString(R.string.saldo_cliente));
					// client photo
					try {
						RequestCreator requestCreator = Picasso.get().load("https://backend.example/crm.api/recurso?archivo="+details.getCity());
						requestCreator.transform(new CircleTransformation());
						requestCreator.placeholder(R.drawable.placeholder);
						requestCreator.error(R.drawable.placeholder);
						requestCreator.into(photoView);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
					SessionManager.hideProgress();

			} catch (Exception ex) {
				SessionManager.hideProgress();
				ex.printStackTrace();
			}
					SessionManager.hideProgress();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void setupPaginator(){
		try{
			// The page size is stored per client under "PAGINADOR_"+clientId. The first visit
			// writes the default "100"; later visits adopt the stored value.
			String pageSizeStored = settings.getString("PAGINADOR_"+clientId);
			if(pageSizeStored==null || pageSizeStored==""){
				settings.putString("PAGINADOR_"+clientId,String.valueOf(pageSize));
			}else{
				pageSize=pageSizeStored;
			}

			// Seven fixed options: 1, 3, 4, 6, 10, 20 and 100. Each key is the count, and each
			// label is that count followed by the R.string.registros text.
			final ArrayList<KeyValuePair> options=new ArrayList<>();
			{
				KeyValuePair keyValuePair=new KeyValuePair();
				keyValuePair.setKey(String.valueOf(1));
				keyValuePair.setValue(String.valueOf(1)+" "+activity.getString(R.string.registros));
				options.add(keyValuePair);
			}
			{
				KeyValuePair keyValuePair=new KeyValuePair();
				keyValuePair.setKey(String.valueOf(3));
				keyValuePair.setValue(String.valueOf(3)+" "+activity.getString(R.string.registros));
				options.add(keyValuePair);
			}
			{
				KeyValuePair keyValuePair=new KeyValuePair();
				keyValuePair.setKey(String.valueOf(4));
				keyValuePair.setValue(String.valueOf(4)+" "+activity.getString(R.string.registros));
				options.add(keyValuePair);
			}
			{
				KeyValuePair keyValuePair=new KeyValuePair();
				keyValuePair.setKey(String.valueOf(6));
				keyValuePair.setValue(String.valueOf(6)+" "+activity.getString(R.string.registros));
				options.add(keyValuePair);
			}
			{
				KeyValuePair keyValuePair=new KeyValuePair();
				keyValuePair.setKey(String.valueOf(10));
				keyValuePair.setValue(String.valueOf(10)+" "+activity.getString(R.string.registros));
				options.add(keyValuePair);
			}
			{

				KeyValuePair keyValuePair=new KeyValuePair();
				keyValuePair.setKey(String.valueOf(20));
				keyValuePair.setValue(String.valueOf(20)+" "+activity.getString(R.string.registros));
				options.add(keyValuePair);
			}
			{
				KeyValuePair keyValuePair=new KeyValuePair();
				keyValuePair.setKey(String.valueOf(100));
				keyValuePair.setValue(String.valueOf(100)+" "+activity.getString(R.string.registros));
				options.add(keyValuePair);
			}
			OptionSpinnerAdapter paginatorAdapter=new OptionSpinnerAdapter(activity,options,true);
			paginatorSpinner.setAdapter(paginatorAdapter);
			// Picking an option stores its key for this client and redraws from the cached JSON
			// through showClient, not through a new request.
			paginatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					pageSize =String.valueOf( options.get(position).getKey());
					settings.putString("PAGINADOR_"+clientId,pageSize);
					showClient(clientId);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			// Selects the option whose key equals pageSize; a stored "20" selects index 5. The
			// listener is already attached, so this selection can reach onItemSelected and
			// showClient. A stored value that matches no option leaves the spinner on its default
			// while pageSize keeps that value.
			if(!Utilities.isNullOrBlank(pageSize)) {
				for (int i = 0; i < options.size(); i++) {
					if (String.valueOf(options.get(i).getKey()).equals(pageSize)) {
						paginatorSpinner.setSelection(i, true);
						Log.i(logTag, "SELECCIONA ===>"+ options.get(i).getKey());
					}
				}
			}

		}catch (Exception ex){
			// Any failure while building the paginator falls back to a page size of "100".
			ex.printStackTrace();
			pageSize ="100";
		}


	}

	/**
	 * noteTypeId is the selected note type id as text, blank meaning none. The spinner sets it,
	 * tapping a note sets it to that note's alias, and setupNoteTypeSpinner defaults it to the
	 * first type.
	 */
	String noteTypeId;
	Spinner noteTypeSpinner;
	TipoNotaRepository tipoNotaRepository;
	private void setupNoteTypeSpinner(){
		try{
			// Types come from the local TipoNotaRepository. LabelEntry.getCount() is used as the
			// type id throughout, both for the default and for matching.
			List<LabelEntry> tipos = tipoNotaRepository.listarTipos();

			// The first type becomes the default only when types exist and none is chosen yet. An
			// id restored from a tapped note is kept.
			if (!tipos.isEmpty() && Utilities.isNullOrBlank(noteTypeId)) {
				noteTypeId = String.valueOf(tipos.get(0).getCount());
			}
			TipoNotaSpinnerAdapter notaAdapter = new TipoNotaSpinnerAdapter(activity, tipos, 1);
			noteTypeSpinner.setAdapter(notaAdapter);

			noteTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					LabelEntry selected = (LabelEntry) parent.getAdapter().getItem(position);
					noteTypeId = String.valueOf(selected.getCount());

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			// Selects the first entry whose id matches and returns. With no match the spinner
			// keeps its default position while noteTypeId keeps its value.
			if(!Utilities.isNullOrBlank(noteTypeId)) {
				for (int i = 0; i < tipos.size(); i++) {
					if (String.valueOf(tipos.get(i).getCount()).equals(String.valueOf(noteTypeId))) {
						noteTypeSpinner.setSelection(i, true);
						return;
					}
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}


	 /**
	  * Parses notes with parseNotasClientes from the given body. It receives both the client
	  * response and the save and delete note responses, so all of them must carry notes in that
	  * same shape.
	  */
	 private void loadNotes(String response){
		try {
			// An empty adapter is installed first, so old notes disappear even if parsing below
			// fails.
			notes.clear();

			notesAdapter=new ClientNotesLiteAdapter(activity, notes, null);
			notesRecycler.setAdapter(notesAdapter);

			List<NotaItem> notas = new ResponseParser(getContext(), null).parseNotasClientes(response);
			if (notas.size() > 0) {
				for (int i = 0; i < notas.size(); i++) {
					NotaItem n = notas.get(i);
					// Each NotaItem is packed into ClientRecord slots that the adapter and the tap
					// handler read. Folio and middleName hold the text, bank the note id, alias
					// the type id and year the type name. Identifier and cardNumber hold the
					// client id, and website ends up holding the state.
					ClientRecord clientRecord=new ClientRecord();
					clientRecord.setFolio(n.getTexto());
					clientRecord.setIdentifier(n.getClienteId()+"");
					clientRecord.setMiddleName(n.getTexto());
					clientRecord.setYear(n.getTipoNombre());
					clientRecord.setWebsite(n.getClienteNombre());
					clientRecord.setDocument(n.getNombre());
					clientRecord.setWebsite(n.getEstado());
					clientRecord.setBank(n.getId()+"");
					clientRecord.setCardNumber(n.getClienteId()+"");
					clientRecord.setAlias(n.getTipoId()+"");
					notes.add(clientRecord);
				}
			}
			notesAdapter=new ClientNotesLiteAdapter(activity, notes, null);
			// The tap listener and visibility change apply only when there are notes. Otherwise
			// the empty adapter set above remains.
			if (notes.size() > 0 & notesRecycler != null) {
				notesRecycler.setVisibility(View.VISIBLE);
				notesRecycler.setAdapter(notesAdapter);
				notesAdapter.setListener(new SelectionListener() {
					@Override
					public void onSelected(ClientRecord cliente) {
						try {
							// The tapped note's id is captured, so the save and delete buttons act
							// on this note instead of creating a new one.
							final String noteId = cliente.getBank();
							noteEdit.setText(cliente.getMiddleName());
							// The note's alias is restored as noteTypeId before
							// setupNoteTypeSpinner runs, so the spinner selects this note's type.
							noteTypeId = cliente.getAlias();
							setupNoteTypeSpinner();
							noteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

							Button send_button = noteDialog.findViewById(R.id.send_button);
							Button cancel_button = noteDialog.findViewById(R.id.cancel_button);

							Button eliminar_button = noteDialog.findViewById(R.id.eliminar_button);
							eliminar_button.setVisibility(View.GONE);
							eliminar_button.setBackgroundColor(Color.parseColor(settings.getPrimaryColor()));
							eliminar_button.setText(getString(R.string.eliminar));
							// Delete shows only when the setting "rol" equals "1". The save button
							// copies that visibility, so other roles can open an existing note but
							// can neither change nor delete it.
							if(settings.getString("rol").equals("1")) {
								eliminar_button.setVisibility(View.VISIBLE);
							}else{
								eliminar_button.setVisibility(View.GONE);
							}

							send_button.setVisibility(eliminar_button.getVisibility());
							send_button.setBackgroundColor(Color.parseColor(settings.getPrimaryColor()));
							cancel_button.setBackgroundColor(Color.parseColor(settings.getPrimaryColor()));

							send_button.setText(getString(R.string.guardar));
							cancel_button.setText(getString(R.string.cancelar));

							send_button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Checks run in order: note type, then text, then client id.
									// The first failure shows a toast and leaves the dialog open.
									if (Utilities.isNullOrBlank(noteTypeId)) {
										Toast.makeText(activity, getString(R.string.tipo_nota_cliente) + " " + getString(R.string.campo_requerido), Toast.LENGTH_LONG).show();
									} else if (Utilities.isNullOrBlank(noteEdit.getText().toString())) {

										Toast.makeText(activity, getString(R.string.notas) + " " + getString(R.string.campo_requerido), Toast.LENGTH_LONG).show();
									} else {
										if (Utilities.isNullOrBlank(clientId)) {
											Toast.makeText(activity, getString(R.string.cliente) + " " + getString(R.string.campo_requerido), Toast.LENGTH_LONG).show();
										} else {
											noteDialog.dismiss();
											saveNote(noteId);
										}
									}
								}
							});
							cancel_button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									noteDialog.dismiss();
								}
							});

							eliminar_button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									// The dialog stays open here. deleteNote closes it only after
									// a successful response.
									deleteNote(noteId, clientId);
								}
							});

							noteDialog.show();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Rebuilds the loan request rows from the "solicitudes" array. It builds SolicitudAdapter with
	 * those rows, this fragment and the synced requests that parseSolicitudesSincronizadas reads
	 * from the same body.
	 */
	private void loadSolicitudes(String response){
		try{
			solicitudes.clear();

			ClientRecord client;
			try {
				// The body is trimmed before parsing, so surrounding whitespace in the response
				// doesn't break JSONObject.
				JSONObject root = new JSONObject(response.trim());
				JSONArray jsonArray = root.getJSONArray("solicitudes");

				List<LoanDetails> solicitudesLocales = new ResponseParser(activity, null).parseSolicitudesSincronizadas(settings.getCompanySlug(),response);
				if(jsonArray.length()>0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject soljsonObject = jsonArray.getJSONObject(i);
						client = new ClientRecord();
						client.setPhoto("");
						// Three date patterns are tried in turn on fecha. Each success overwrites
						// document with the request date and address with fechaUltimaCuota, so the
						// last pattern that parses decides the format. The first two give
						// yyyy/MM/dd and the third gives dd-MM-yyyy. Every failure is swallowed.
						try{

							Date date = DateParser.parseDate(soljsonObject.getString("fecha"),"yyyy-MM-dd'T'HH:mm:ssS");
							try {
								long millis = date.getTime();
								client.setDocument(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(millis)));
								// fechaUltimaCuota is parsed only after fecha parsed with the same
								// pattern. If it fails, address keeps any earlier value.
								Date date2 = DateParser.parseDate(soljsonObject.getString("fechaUltimaCuota"),"yyyy-MM-dd'T'HH:mm:ssS");
								try {
									long millis2 = date2.getTime();
									client.setAddress(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(millis2)));

								}catch (Exception ex){
								}
							}catch (Exception ex){

							}
						}catch (Exception ex){

						}
						try{

							Date date = DateParser.parseDate(soljsonObject.getString("fecha"),"yyyy-MM-dd'T'HH:mm:SSSXXX");
							try {
								long millis = date.getTime();
								client.setDocument(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(millis)));

								Date date2 = DateParser.parseDate(soljsonObject.getString("fechaUltimaCuota"),"yyyy-MM-dd'T'HH:mm:SSSXXX");
								try {
									long millis2 = date2.getTime();
									client.setAddress(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(millis2)));

								}catch (Exception ex){
								}

							}catch (Exception ex){

							}

						}catch (Exception ex){

						}
						try{

							Date date = DateParser.parseDate(soljsonObject.getString("fecha"),"yyyy-MM-dd'T'HH:mm:ss");
							try {
								long millis = date.getTime();
								client.setDocument(Utilities.formatDate(new Date(millis), "dd-MM-yyyy"));
								Date date2 = DateParser.parseDate(soljsonObject.getString("fechaUltimaCuota"),"yyyy-MM-dd'T'HH:mm:ss");
								try {
									long millis2 = date2.getTime();
									client.setAddress(Utilities.formatDate(new Date(millis2), "dd-MM-yyyy"));

								}catch (Exception ex){
								}

							}catch (Exception ex){

							}

						}catch (Exception ex){

						}
						// Both fields default to blank. The last payment is shown only above 0.09:
						// a value of 0.05 leaves both blank, while 1500 stores the formatted
						// amount in city and the date text in birthDate.
						client.setBirthDate("");
						client.setCity("");
						try {
							if (soljsonObject.getDouble(Keys.lastPaymentCreditValueKey) > 0.09) {
								client.setCity(Utilities.formatMoney(soljsonObject.getDouble(Keys.lastPaymentCreditValueKey)));
								client.setBirthDate((soljsonObject.getString(Keys.lastPaymentDateTextKey)));
							}
						}catch (Exception ex){}

						// Street carries details.getStatus(), the same value showCallDialog dials.
						// This is why details must be set before this method runs.
						client.setStreet(details.getStatus());
						client.setOrigin(Utilities.formatMoney(soljsonObject.getDouble("pagos")));
						client.setFirstName(Utilities.formatMoney(Double.parseDouble(soljsonObject.getString("proximaCuota"))));
						client.setSurname(Utilities.formatMoney(Double.parseDouble(soljsonObject.getString("valorSolicitud"))));
						client.setLastName(Utilities.formatMoney(Double.parseDouble(soljsonObject.getString("saldo"))));
						client.setToken(Utilities.formatMoney(soljsonObject.getDouble("multa")));
						client.setUser(Utilities.formatMoney(soljsonObject.getDouble("mora")));
						// Gender holds the prestamo_id label followed by the id, and the tap
						// handler removes "ID" from it to recover the request id. Name shows paid
						// over term: pagadas 3 and plazo 12 give the pagadas label followed by " 3
						// / 12".
						client.setGender(activity.getString(R.string.prestamo_id)+ soljsonObject.getString("id"));
						client.setName(activity.getString(R.string.pagadas) + " " + soljsonObject.getInt("pagadas") + " / " + soljsonObject.getInt("plazo"));
						client.setFolio(soljsonObject.getString(Keys.nameKey));
						client.setBank(soljsonObject.getString("clnteId"));
						client.setUrl(soljsonObject.isNull("vencidas") ? "" : activity.getString(R.string.vencidas)+": "+ soljsonObject.getString("vencidas"));
						// Version holds the raw overdue count, "0" when null. Url holds the
						// labelled text, or "" when null.
						client.setVersion(soljsonObject.isNull("vencidas") ? "0" : soljsonObject.getString("vencidas"));
						client.setHomePhone(soljsonObject.getString("saldo"));
						client.setIdentifier(soljsonObject.getString("id"));
						client.setLateAmountPaid(Utilities.formatMoney(soljsonObject.getDouble("slctudCrdtoAtrsoPgdo")));
						client.setGroupId(Utilities.formatMoney(soljsonObject.getDouble("slctudCrdtoAtrsoTtal")));
						client.setFax(Utilities.formatMoney(soljsonObject.getDouble("slctudCrdtoAtrsoBrto")));
						client.setEmpCode(soljsonObject.getInt("slctudCrdtoAtrsoDiasAtrsdos"));
						client.setHourTo(Utilities.formatMoney(soljsonObject.getDouble("slctudCrdtoValorDiaSnstroDcmal")));
						if(fromSummary)
						settings.putString("FragmentPrestamoDetalle"+client.getIdentifier(),"");
						// Description is modalidad, " al ", the formatted intereses and "%".
						// Latitude reuses the raw interest rate as a double.
						client.setDescription(soljsonObject.getString("modalidad")+" al "+Utilities.formatMoney(Double.parseDouble(soljsonObject.getString("intereses")))+"%");
						client.setStatus(soljsonObject.isNull("estdoSlctudCrdtoNmbre") ?  "" : soljsonObject.getString("estdoSlctudCrdtoNmbre"));
						client.setActive(soljsonObject.isNull("slctdCrdtoRnvo") ? false : soljsonObject.getBoolean("slctdCrdtoRnvo"));
						client.setLatitude(Double.parseDouble(soljsonObject.getString("intereses")));

						// stop at the page size chosen in the paginator
						try{
							// The limit is checked before the row is added. With pageSize "3" and
							// five requests, rows 0 to 2 are added and the loop breaks at i=3. A
							// non-numeric pageSize throws, is swallowed, and leaves no limit.
							Integer limit = Integer.parseInt(pageSize);
							if (i >= limit) {
								break;
							}
						}catch(Exception ex){}


						solicitudes.add(client);

					}

					// create an Object for Adapter
					solicitudAdapter=new SolicitudAdapter(activity, solicitudes, this, solicitudesLocales);
					// set the adapter object to the Recyclerview
					if (solicitudes.size() > 0 & ratingRecycler != null) {
						ratingRecycler.setAdapter(solicitudAdapter);
					}
					// Tapping a row opens LoanDetailFragment with the dialing value, the whole
					// details record and the request id. It passes a null tag to replaceFragment.
					solicitudAdapter.setListener(new SelectionListener() {
						@Override
						public void onSelected(ClientRecord cliente) {
							LoanDetailFragment fragment = new LoanDetailFragment();
							Bundle b = new Bundle();
							b.putSerializable("prsnaTlfnoCllar", details.getStatus());
							b.putString(Keys.creditRequestIdKey, String.valueOf(cliente.getGender().replaceAll("ID","")));
							b.putSerializable(Keys.customerPersonIdKey, details);
							fragment.setArguments(b);
							replaceFragment(fragment, null);
						}
					});


				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			// When the array is empty no adapter is built here, so any previous adapter is
			// notified to redraw after solicitudes was cleared.
			if (solicitudes.isEmpty()) {
				if (solicitudAdapter != null) solicitudAdapter.notifyDataSetChanged();
			}
			// fromSummary is cleared on both exits, so later showClient passes don't blank the
			// per-loan caches again.
			this.fromSummary=false;
		}catch (Exception ex){
			ex.printStackTrace();
			this.fromSummary=false;
		}
	}

	/**
	 * Same row mapping as loadSolicitudes, read from "solicitudesEliminadas". It sets no street
	 * and has no page limit, its description adds the term in parentheses, and it reads the status
	 * without a null check. An empty array only shows a toast.
	 */
	private void loadDeletedSolicitudes(String response){
		try{
			Log.i(logTag,response);
			deletedSolicitudes.clear();

			ClientRecord client;
			try {
				response=response.trim();

				JSONObject root = new JSONObject(response);
				JSONArray jsonArray = root.getJSONArray("solicitudesEliminadas");
				if(jsonArray.length()<=0){
					Toast.makeText(activity,activity.getString(R.string.no_eliminados),Toast.LENGTH_LONG).show();
					Log.i(logTag,"NO INGRESA reciclerViewSolicitudesEliminadas");
				}else{
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject soljsonObject = jsonArray.getJSONObject(i);
						client = new ClientRecord();
						client.setPhoto("");

						try{

							Date date = DateParser.parseDate(soljsonObject.getString("fecha"),"yyyy-MM-dd'T'HH:mm:ssS");
							try {
								long millis = date.getTime();
								client.setDocument(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(millis)));
								Date date2 = DateParser.parseDate(soljsonObject.getString("fechaUltimaCuota"),"yyyy-MM-dd'T'HH:mm:ssS");
								try {
									long millis2 = date2.getTime();
									client.setAddress(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(millis2)));

								}catch (Exception ex){
								}
							}catch (Exception ex){

							}
						}catch (Exception ex){

						}
						try{

							Date date = DateParser.parseDate(soljsonObject.getString("fecha"),"yyyy-MM-dd'T'HH:mm:SSSXXX");
							try {
								long millis = date.getTime();
								client.setDocument(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(millis)));

								Date date2 = DateParser.parseDate(soljsonObject.getString("fechaUltimaCuota"),"yyyy-MM-dd'T'HH:mm:SSSXXX");
								try {
									long millis2 = date2.getTime();
									client.setAddress(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(millis2)));

								}catch (Exception ex){
								}

							}catch (Exception ex){

							}

						}catch (Exception ex){

						}
						try{

							Date date = DateParser.parseDate(soljsonObject.getString("fecha"),"yyyy-MM-dd'T'HH:mm:ss");
							try {
								long millis = date.getTime();
								client.setDocument(Utilities.formatDate(new Date(millis), "dd-MM-yyyy"));
								Date date2 = DateParser.parseDate(soljsonObject.getString("fechaUltimaCuota"),"yyyy-MM-dd'T'HH:mm:ss");
								try {
									long millis2 = date2.getTime();
									client.setAddress(Utilities.formatDate(new Date(millis2), "dd-MM-yyyy"));

								}catch (Exception ex){
								}

							}catch (Exception ex){

							}

						}catch (Exception ex){

						}

						client.setBirthDate("");
						client.setCity("");
						try {
							if (soljsonObject.getDouble(Keys.lastPaymentCreditValueKey) > 0.09) {
								client.setCity(Utilities.formatMoney(soljsonObject.getDouble(Keys.lastPaymentCreditValueKey)));
								client.setBirthDate((soljsonObject.getString(Keys.lastPaymentDateTextKey)));
							}
						}catch (Exception ex){}
						client.setOrigin(Utilities.formatMoney(soljsonObject.getDouble("pagos")));
						client.setFirstName(Utilities.formatMoney(Double.parseDouble(soljsonObject.getString("proximaCuota"))));
						client.setSurname(Utilities.formatMoney(Double.parseDouble(soljsonObject.getString("valorSolicitud"))));
						client.setLastName(Utilities.formatMoney(Double.parseDouble(soljsonObject.getString("saldo"))));
						client.setToken(Utilities.formatMoney(soljsonObject.getDouble("multa")));
						client.setUser(Utilities.formatMoney(soljsonObject.getDouble("mora")));
						client.setGender(activity.getString(R.string.prestamo_id)+ soljsonObject.getString("id"));
						client.setName(activity.getString(R.string.pagadas) + " " + soljsonObject.getInt("pagadas") + " / " + soljsonObject.getInt("plazo"));
						client.setFolio(soljsonObject.getString(Keys.nameKey));
						client.setBank(soljsonObject.getString("clnteId"));
						client.setUrl(soljsonObject.isNull("vencidas") ? "" : activity.getString(R.string.vencidas)+": "+ soljsonObject.getString("vencidas"));
						client.setVersion(soljsonObject.isNull("vencidas") ? "0" : soljsonObject.getString("vencidas"));
						client.setHomePhone(soljsonObject.getString("saldo"));
						client.setIdentifier(soljsonObject.getString("id"));
						client.setLateAmountPaid(Utilities.formatMoney(soljsonObject.getDouble("slctudCrdtoAtrsoPgdo")));
						client.setGroupId(Utilities.formatMoney(soljsonObject.getDouble("slctudCrdtoAtrsoTtal")));
						client.setFax(Utilities.formatMoney(soljsonObject.getDouble("slctudCrdtoAtrsoBrto")));
						client.setEmpCode((soljsonObject.getInt("slctudCrdtoAtrsoDiasAtrsdos")));
						client.setHourTo(Utilities.formatMoney(soljsonObject.getDouble("slctudCrdtoValorDiaSnstroDcmal")));
						if(fromSummary)
						settings.putString("FragmentPrestamoDetalle"+client.getIdentifier(),"");
						// For modalidad "Mensual" with plazo 6, this gives "Mensual(6) al ", then
						// the formatted interest, then "%".
						client.setDescription(soljsonObject.getString("modalidad")+"("+soljsonObject.getInt("plazo")+") al "+Utilities.formatMoney(Double.parseDouble(soljsonObject.getString("intereses")))+"%");
						client.setStatus(soljsonObject.getString("estdoSlctudCrdtoNmbre"));
						client.setActive(soljsonObject.isNull("slctdCrdtoRnvo") ? false : soljsonObject.getBoolean("slctdCrdtoRnvo"));
						client.setLatitude(Double.parseDouble(soljsonObject.getString("intereses")));

						deletedSolicitudes.add(client);

					}


					// cuotasDialog opens only when rows exist and its recycler was found.
					deletedSolicitudAdapter=new DeletedSolicitudAdapter(activity, deletedSolicitudes, this);
					// set the adapter object to the Recyclerview of the dialog
					if (deletedSolicitudes.size() > 0 & cuotasRecycler != null) {
						cuotasRecycler.setAdapter(deletedSolicitudAdapter);
						this.showCuotasDialog();
						Log.i(logTag,"INGRESA reciclerViewSolicitudesEliminadas");

					}

				}

			} catch (JSONException ex) {
				ex.printStackTrace();
			}catch (Exception ex){
				ex.printStackTrace();
			}

		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	DeletedSolicitudAdapter deletedSolicitudAdapter;
	/**
	 * Loads the deleted loan requests of the client.
	 * @param cliente_id client id
	 * @param prevent true to skip the loading indicator
	 */
	private void  fetchDeletedSolicitudes(final String cliente_id, final boolean prevent){
		// Requests the deleted loan requests of the client and caches the body under
		// logTag+"_ELIMINADAS_"+id before rendering it.
		this.clientId=cliente_id;
		try{
			if(! SessionManager.isNetworkAvailable(activity,"")){
				Toast.makeText(activity,activity.getString(R.string.revise_conexion_internet),Toast.LENGTH_LONG).show();
			}
			if(  settings.getUser().equals("USUARIO")){

				Log.i(logTag, "cierra_abrutamente");
			}
			if(!prevent){
				SessionManager.showProgress(activity);
			}


			Map<String,String> queryMap=new HashMap<>();
			queryMap.put(Keys.userUserKey, URLEncoder.encode(settings.getUser(),"UTF-8"));
			queryMap.put(Keys.userPasswordKey, URLEncoder.encode(settings.getPassword(),"UTF-8"));
			queryMap.put(Keys.companySlugKey, URLEncoder.encode(settings.getCompanySlug(),"UTF-8"));
			queryMap.put("clnte_prsna_id",URLEncoder.encode(cliente_id,"UTF-8"));


			String query= QueryBuilder.build(queryMap);

			api.solicitudes_eliminadas(query,
					ServiceFactory.buildHeaders(activity)
			).enqueue(new Callback<ResponseBody>() {
				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					if(!prevent)
						SessionManager.hideProgress();
				}

				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					String responseBody = null;

					try {
						if (response.isSuccessful() && AdDetailFragment.this.activity!=null) {
							responseBody = response.body().string();
							settings.putString(logTag+"_ELIMINADAS_"+cliente_id, responseBody);

							// Depends on details from an earlier loadClient. If it is still
							// missing, the activity is finished before the rows are rendered.
							if (details == null || details.getCode() == null ) {
								activity.finish();
							}


							loadDeletedSolicitudes(responseBody);


						}


						if(!prevent)
							SessionManager.hideProgress();

					} catch (Exception ex) {
						if(!prevent)
							SessionManager.hideProgress();
						ex.printStackTrace();
					}
					if(!prevent)
						SessionManager.hideProgress();
				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Increments "contador_ads" on every full client load, treating an empty value as "0".
	 * Starting from "3", the count becomes 4, which is above 3, so the check continues; from "" it
	 * only becomes 1. Every exception is swallowed silently.
	 */
	private void showLicenseDialog(String response){
		try{
			String number = settings.getString("contador_ads");
			if(number == ""){
				number = "0";
			}
			Integer numero = Integer.parseInt(number);
			numero = numero + 1;
			settings.putString("contador_ads", String.valueOf(numero));
			if(numero>3){
				// showNotes(true) stores the current formatted stamp under
				// companyFreezePropagandaKey+"_"+clientId. While that stored stamp equals the
				// freshly formatted one, the dialog is skipped.
				if(!settings.getString(Keys.companyFreezePropagandaKey+"_"+clientId).equals(Utilities.formatDate(new Date(), "YYYYMMDDhhmm"))){
					// Whether to interrupt the screen is decided by ResponseParser.parseFlagOne
					// over the whole client response.
					boolean isRequestDelete=ResponseParser.parseFlagOne(response);
					if(isRequestDelete){

						// Both lists stay hidden until showNotes makes them visible again.
						this.notesRecycler.setVisibility(View.GONE);
						this.ratingRecycler.setVisibility(View.GONE);
						activeDialog = new Dialog(activity, R.style.customDialog);
						activeDialog.setCanceledOnTouchOutside(true);
						activeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

						activeDialog.setContentView(R.layout.dialog_reportes);
						activeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
						Button send_button = activeDialog.findViewById(R.id.send_button);
						send_button.setText(activity.getString(R.string.aceptar));
						Button cancel_button = activeDialog.findViewById(R.id.cancel_button);
						cancel_button.setText(R.string.cancelar);
						cancel_button.setVisibility(View.GONE);
						// Only the accept button is usable; the cancel button is styled but
						// hidden.
						send_button.setBackground(Utilities.createButtonDrawable(Color.parseColor(settings.getSecondaryColor()), Color.parseColor(settings.getPrimaryColor())));

						cancel_button.setBackgroundColor(Color.parseColor(settings.getPrimaryColor()));
						TextView message = activeDialog.findViewById(R.id.editText3);
						message.setText(activity.getString(R.string.licencia_vencida));
						send_button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								activeDialog.dismiss();
							}
						});
						cancel_button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								activeDialog.dismiss();
							}
						});

						activeDialog.show();

						// The rewarded ad is requested after the dialog is shown, with the static
						// instance passed as the fragment reference.
						AdManager.showRewardedAd(activity,instance);
					}

				}

			}
		}catch (Exception ex){
		}
	}

	/**
	 * Deletes the current client through eliminar_cliente. It expects activeDialog to hold the
	 * confirmation opened by showDeleteDialog, which stays open until the response arrives.
	 */
	private void deleteClient(){
		 
		 try{
			 SessionManager.showProgress(activity);
			 Map<String,String> queryMap=new HashMap<>();
			queryMap.put(Keys.userUserKey, URLEncoder.encode(settings.getUser(),"UTF-8"));
			queryMap.put(Keys.userPasswordKey, URLEncoder.encode(settings.getPassword(),"UTF-8"));
			queryMap.put(Keys.companySlugKey, URLEncoder.encode(settings.getCompanySlug(),"UTF-8"));
			queryMap.put("clnteId",URLEncoder.encode(clientId,"UTF-8"));

			 String query= QueryBuilder.build(queryMap);
			 api.eliminar_cliente(query,
					 ServiceFactory.buildHeaders(activity)
 				).enqueue(new Callback<ResponseBody>() {
					 @Override
					 public void onFailure(Call<ResponseBody> call, Throwable t) {
						 SessionManager.hideProgress();
					 }
					 @Override
					 public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						 try {
							 if (response.isSuccessful()) {

								 String responseBody = response.body().string();
								 JSONObject root = new JSONObject(responseBody);
								 boolean isRequestDelete=ResponseParser.parseFlagTwo(responseBody);
								 // A false parseFlagTwo is the success path: the dialog closes,
								 // the screen goes back, and the cached JSON is blanked so a later
								 // open shows the indicator and fetches again. Otherwise the
								 // server's mensaje is shown.
								 if(!isRequestDelete){
									 activeDialog.dismiss();
									 activity.onBackPressed();
									 settings.putString(logTag+clientId, "");

								 }else{
									 activeDialog.dismiss();
									 Toast.makeText(activity,root.getString("mensaje"),Toast.LENGTH_LONG).show();
									 SessionManager.hideProgress();
								 }
							 }
							 SessionManager.hideProgress();
						 } catch (JSONException sex) {
							 SessionManager.hideProgress();
							 sex.printStackTrace();
						 }
						 catch (IOException ex) {
							 SessionManager.hideProgress();
							 ex.printStackTrace();
						 }
						 SessionManager.hideProgress();
					 }
				 });
		 } catch (Exception ex) {
			 ex.printStackTrace();
			 SessionManager.hideProgress();
		 }
	}
	/**
	 * Deletes one note. On a false parseFlagTwo it shows mensaje, reloads notes from this response
	 * body and closes noteDialog. Otherwise it only shows mensaje.
	 */
	private void deleteNote(final String noteId,String clientId){
		 
		 try{
			 SessionManager.showProgress(activity);

			 Map<String,String> queryMap=new HashMap<>();
			queryMap.put(Keys.userUserKey, URLEncoder.encode(settings.getUser(),"UTF-8"));
			queryMap.put(Keys.userPasswordKey, URLEncoder.encode(settings.getPassword(),"UTF-8"));
			queryMap.put(Keys.companySlugKey, URLEncoder.encode(settings.getCompanySlug(),"UTF-8"));
			queryMap.put("ntaClnteClnteId",URLEncoder.encode(clientId,"UTF-8"));
			queryMap.put("ntaClnteId",noteId);
			 String query= QueryBuilder.build(queryMap);
			 api.eliminarNotaCliente(query,
					 ServiceFactory.buildHeaders(activity)
				).enqueue(new Callback<ResponseBody>() {
					 @Override
					 public void onFailure(Call<ResponseBody> call, Throwable t) {
						 SessionManager.hideProgress();
						 Log.d("info AdDetails error",t+"");
						 Log.d("info AdDetails error",t.getMessage()+t.getCause()+t.fillInStackTrace());
					 }
					 @Override
					 public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						 try {
							 if (response.isSuccessful()) {

								 String responseBody = response.body().string();
								 JSONObject root = new JSONObject(responseBody);
								 if(!ResponseParser.parseFlagTwo(responseBody)) {
									 Toast.makeText(activity,root.getString("mensaje"),Toast.LENGTH_LONG).show();
									 loadNotes(responseBody);
									 noteDialog.dismiss();

								 }else{
									 Toast.makeText(activity,root.getString("mensaje"),Toast.LENGTH_LONG).show();
								 }
							 }
							 SessionManager.hideProgress();
						 } catch (JSONException sex) {
							 SessionManager.hideProgress();
							 sex.printStackTrace();
						 } catch (IOException ex) {
							 SessionManager.hideProgress();
							 ex.printStackTrace();
						 }
						 SessionManager.hideProgress();
					 }
				 });
		 } catch (Exception ex) {
			 ex.printStackTrace();
			 SessionManager.hideProgress();
		 }
	}

	/**
	 * Deletes a loan request through eliminar. On success the progress indicator stays visible,
	 * because loadClient(clientId,false) shows it again and hides it in its own callback. Only
	 * non-success responses and exceptions hide it here.
	 */
	private void deleteSolicitud(String solicitudId){

		try{
			SessionManager.showProgress(activity);
			Map<String,String> queryMap=new HashMap<>();
			queryMap.put(Keys.userUserKey, URLEncoder.encode(settings.getUser(),"UTF-8"));
			queryMap.put(Keys.userPasswordKey, URLEncoder.encode(settings.getPassword(),"UTF-8"));
			queryMap.put(Keys.companySlugKey, URLEncoder.encode(settings.getCompanySlug(),"UTF-8"));
			queryMap.put(Keys.creditRequestIdKey,URLEncoder.encode(solicitudId,"UTF-8"));

			String query= QueryBuilder.build(queryMap);
			api.eliminar(query,
					ServiceFactory.buildHeaders(activity)
			).enqueue(new Callback<ResponseBody>() {
				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					SessionManager.hideProgress();
				}
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					try {
						if (response.isSuccessful()) {

							String responseBody = response.body().string();
							JSONObject root = new JSONObject(responseBody);
							Toast.makeText(activity,root.getString("mensaje"),Toast.LENGTH_LONG).show();
							activeDialog.dismiss();
							loadClient(clientId,false);
						} else {
							SessionManager.hideProgress();
						}
					} catch (JSONException sex) {
						SessionManager.hideProgress();
						sex.printStackTrace();
					}
					catch (IOException ex) {
						SessionManager.hideProgress();
						ex.printStackTrace();
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
			SessionManager.hideProgress();
		}

	}

	/**
	 * An empty id creates a note, as the add button does, while a note's id edits that note. The
	 * type and text are read from noteTypeId and noteEdit at call time, which is after the dialog
	 * was dismissed.
	 */
	private void saveNote(String id){

		try{
			SessionManager.showProgress(activity);


			Map<String,String> queryMap=new HashMap<>();
			queryMap.put(Keys.userUserKey, URLEncoder.encode(settings.getUser(),"UTF-8"));
			queryMap.put(Keys.userPasswordKey, URLEncoder.encode(settings.getPassword(),"UTF-8"));
			queryMap.put(Keys.companySlugKey, URLEncoder.encode(settings.getCompanySlug(),"UTF-8"));
			queryMap.put("ntaClnteId",URLEncoder.encode(id,"UTF-8"));
			queryMap.put("ntaClnteClnteId",URLEncoder.encode(clientId,"UTF-8"));
			queryMap.put("ntaClnteTpoNtaClnteId",URLEncoder.encode(noteTypeId,"UTF-8"));
			queryMap.put("ntaClnteTxto",URLEncoder.encode(noteEdit.getText().toString(),"UTF-8"));

			 String query= QueryBuilder.build(queryMap);

			 api.registroNotaCliente(query,
					 ServiceFactory.buildHeaders(activity)
 				).enqueue(new Callback<ResponseBody>() {
					 @Override
					 public void onFailure(Call<ResponseBody> call, Throwable t) {
						 SessionManager.hideProgress();
					 }
					 @Override
					 public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						 try {
							 if (response.isSuccessful()) {
								 String responseBody = response.body().string();
								 JSONObject root = new JSONObject(responseBody);
								 boolean isNoteSaved=ResponseParser.parseFlagTwo(responseBody);
								 // A false parseFlagTwo means saved: notes are reloaded from this
								 // response and mensaje is shown. Either way the dialog is
								 // dismissed and noteEdit is cleared.
								 if(!isNoteSaved) {
									 noteDialog.dismiss();
									 loadNotes(responseBody);
									 Toast.makeText(activity,root.getString("mensaje"),Toast.LENGTH_LONG).show();

								 }else{
									 noteDialog.dismiss();
								 }
								 noteEdit.setText("");
							 }
							 SessionManager.hideProgress();
						 } catch (JSONException sex) {
							 SessionManager.hideProgress();
							 sex.printStackTrace();
						 }
						 catch (IOException ex) {
							 SessionManager.hideProgress();
							 ex.printStackTrace();
						 }
						 SessionManager.hideProgress();
					 }
				 });
		 } catch (Exception ex) {
			 ex.printStackTrace();
			 SessionManager.hideProgress();
		 }
	}
	/**
	 * Shows the same photo source in a larger dialog, without the circle crop used on the main
	 * screen.
	 */
	private void showPhotoDialog() {
		try {
			String cerrar= activity.getString(R.string.cerrar);
			final Dialog dialog = new Dialog(activity, R.style.customDialog);
			dialog.setCanceledOnTouchOutside(true);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.setContentView(R.layout.dialog_foto);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

			Button send_button = dialog.findViewById(R.id.send_button);

			send_button.setBackgroundColor(Color.parseColor(settings.getPrimaryColor()));
			final ImageView image1 = dialog.findViewById(R.id.imagen_comprobante);
			try {
				RequestCreator requestCreator = Picasso.get().load("https://backend.example/crm.api/recurso?archivo="+details.getCity());
				requestCreator.placeholder(R.drawable.placeholder);
				requestCreator.error(R.drawable.placeholder);
				requestCreator.into(image1);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			send_button.setText(cerrar);
			send_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Acts only after showCallDialog has assigned callDialog, and it dials the phoneNumber that
	 * dialog set. ACTION_CALL depends on the permission requested by the dialog's call button.
	 */
	public void callPhone(){
		if(this.callDialog!=null) {
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));
			callDialog.dismiss();
		}
	}

	/**
	 * Sends the favorite request only when a network is available. A true parseFlagTwo shows the
	 * filled icon and false the border icon. The favorite list from the response is then stored
	 * with saveFavoritos.
	 */
	void toggleFavorite(){


		try{
			if(SessionManager.isNetworkAvailable(activity,logTag)){
				SessionManager.showProgress(activity);
				Map<String,String> queryMap=new HashMap<>();

				queryMap.put(Keys.userUserKey, URLEncoder.encode(settings.getUser(),"UTF-8"));
				queryMap.put(Keys.userPasswordKey, URLEncoder.encode(settings.getPassword(),"UTF-8"));
				queryMap.put(Keys.companySlugKey, URLEncoder.encode(settings.getCompanySlug(),"UTF-8"));
				queryMap.put("clienteid",URLEncoder.encode(clientId,"UTF-8"));

				String query= QueryBuilder.build(queryMap);
				api.registrar_cliente_favorito(query,
						ServiceFactory.buildHeaders(activity)
				).enqueue(new Callback<ResponseBody>() {
					@Override
					public void onFailure(Call<ResponseBody> call, Throwable t) {
						SessionManager.hideProgress();
					}
					@Override
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						try {
							if (response.isSuccessful()) {
								String responseBody = response.body().string();
								JSONObject root = new JSONObject(responseBody);
								boolean isAlreadyInFavorite=ResponseParser.parseFlagTwo(responseBody);
								if(isAlreadyInFavorite) {
									favoriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorito_seleccionado,0,0,0);
								}else{
									favoriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_border,0,0,0);
								}
								new ResponseParser(activity, null).saveFavoritos(responseBody);
								Toast.makeText(activity,root.get("mensaje").toString(),Toast.LENGTH_LONG).show();
							}
							SessionManager.hideProgress();
						} catch (JSONException sex) {
							SessionManager.hideProgress();
							sex.printStackTrace();
						} catch (IOException ex) {
							SessionManager.hideProgress();
							ex.printStackTrace();
						}
					}
				});
			}else{
				SessionManager.hideProgress();
				Toast.makeText(activity, "Internet error", Toast.LENGTH_SHORT).show();
			}

		}catch (Exception ex){
			ex.printStackTrace();
			SessionManager.hideProgress();
		}
	}
	/**
	 * Builds a new instance for the same client with fromSummary set and swaps it in without
	 * adding to the back stack, so Back doesn't return to the old copy.
	 */
	public void reloadFragment(boolean withNavigation){
		AdDetailFragment fragment = new AdDetailFragment();
		fragment.fromSummary=true;
		Bundle args = new Bundle();
		args.putString("id", clientId);
		fragment.setArguments(args);
		FragmentManager m=getFragmentManager();
		FragmentTransaction t=m.beginTransaction();
		t.setCustomAnimations(R.anim.right_enter, R.anim.left_out,
				R.anim.left_enter,R.anim.right_out);
		t.replace(R.id.frameContainer, fragment);
		t.commit();

	}

	/**
	 * Call confirmation dialog. phoneNumber is overwritten with details.getStatus(), so callers
	 * check details for null first. The verified label is always shown.
	 */
	void showCallDialog() {
		activeDialog = new Dialog(activity, R.style.customDialog);
		activeDialog.setCanceledOnTouchOutside(true);
		activeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		activeDialog.setContentView(R.layout.dialog_call);
		activeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		phoneNumber=details.getStatus();
		Log.d(logTag,phoneNumber);
		TextView tv = activeDialog.findViewById(R.id.textView2);
        TextView verifiedOrNotText = activeDialog.findViewById(R.id.verifiedOrNotText);
		tv.setText(phoneNumber);
		Button send_button = activeDialog.findViewById(R.id.send_button);
		Button cancel_button = activeDialog.findViewById(R.id.cancel_button);

        verifiedOrNotText.setVisibility(View.VISIBLE);
		verifiedOrNotText.setText(activity.getString(R.string.verificado));
        verifiedOrNotText.setBackgroundResource(R.drawable.ic_oncall_red_logo);
		send_button.setBackgroundColor(Color.parseColor(settings.getPrimaryColor()));
		cancel_button.setBackgroundColor(Color.parseColor(settings.getPrimaryColor()));

		send_button.setText(activity.getString(R.string.llamar));
		cancel_button.setText(activity.getString(R.string.cancelar));
		send_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests the call permission with code 1. Dialing happens later in onCallAction,
				// not in this click.
				permissionHelper.requestCallPhonePermission(1);
			}
		});
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activeDialog.dismiss();
			}
		});

		// callDialog keeps its own reference because activeDialog can be replaced by another
		// dialog before the permission result returns.
		this.callDialog = activeDialog;
		this.callDialog.show();
	}

	/**
	 * Background download of a PDF. The first argument is the URL and the second is the file name
	 * inside the COBROS folder.
	 */
	public class PdfDownloadTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... strings) {

			try {

				String url=strings[0].toString();
				String fileName=strings[1].toString();

				File file;
				File rootPath;
				// Below Android 11 (API R) the folder sits at the external storage root; from R on
				// it is created inside the public Documents directory. mkdir's result is ignored,
				// so an existing folder is reused.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
					rootPath = new File(Environment.getExternalStorageDirectory().toString(), "COBROS");
				} else {
					rootPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "COBROS");
				}
				rootPath.mkdir();
				file = new File(rootPath, fileName);

				try {
					// A failure to create the file is only logged, and the download is still
					// attempted.
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}



				// Download the PDF file and save it to the File object
				FileDownloader.downloadAndShare(url, file,activity);

			}catch (Exception ex){
				ex.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Requests storage permission without waiting for the result, then asks
	 * descargar_comprobante_cliente for the summary. The "comprobante" URL it returns is
	 * downloaded and shared through PdfDownloadTask.
	 */
	public void sendSummaryPdf(String clienteId,String asunto){
		try {
			permissionHelper.requestStoragePermissions(1);
			SessionManager.showProgress(activity);



			Map<String,String> queryMap=new HashMap<>();


			queryMap.put(Keys.userUserKey, URLEncoder.encode(settings.getUser(),"UTF-8"));
			queryMap.put(Keys.userPasswordKey, URLEncoder.encode(settings.getPassword(),"UTF-8"));
			queryMap.put(Keys.companySlugKey, URLEncoder.encode(settings.getCompanySlug(),"UTF-8"));
			queryMap.put(Keys.customerIdKey,URLEncoder.encode(clienteId,"UTF-8"));


			String query= QueryBuilder.build(queryMap);
			api.descargar_comprobante_cliente(query,
					ServiceFactory.buildHeaders(activity)
 			).enqueue(new Callback<ResponseBody>() {
				 @Override
				 public void onFailure(Call<ResponseBody> call, Throwable t) {
					 SessionManager.hideProgress();
					 Log.d("info AdDetails error",t+"");
					 Log.d("info AdDetails error",t.getMessage()+t.getCause()+t.fillInStackTrace());
				 }
				 @Override
				 public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					 try {
						 if (response.isSuccessful()) {
							 String docurlResponse = response.body().string();
							 Log.i(logTag, docurlResponse);
							 JSONObject rootComprobante = new JSONObject(docurlResponse);
							 String docurl = rootComprobante.getString("comprobante");
							 if (docurl != null && !docurl.trim().isEmpty()) {

								 // These storage checks only write log lines. The download starts
								 // whatever they find.
								 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

									 if (Environment.isExternalStorageManager()) {
										 Log.i(logTag, "Environment true --------->");
									 } else {
										 Log.i(logTag, "Environment false --------->");
									 }
								 } else {
									 ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
									 Log.i(logTag, "Environment false false --------->");
								 }
								 // A random UUID file name, such as a UUID string followed by
								 // ".pdf", keeps each download from overwriting an earlier one.
								 String uuid= UUID.randomUUID().toString();
								 String pdfName = uuid + ".pdf";

								 new PdfDownloadTask().execute(docurl, pdfName);
							 }
						 }
						 SessionManager.hideProgress();
					 } catch (Exception ex) {
						 SessionManager.hideProgress();
						 ex.printStackTrace();
					 }
					 SessionManager.hideProgress();
				 }
			 });
		} catch (Exception ex) {
			ex.printStackTrace();
			SessionManager.hideProgress();
		}
	}



	/**
	 * Confirmation for deleting the whole client. Accept calls deleteClient, which closes
	 * activeDialog only when the server answers.
	 */
	void showDeleteDialog(String textToShow) {
		activeDialog = new Dialog(activity, R.style.customDialog);
		activeDialog.setCanceledOnTouchOutside(true);
		activeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		activeDialog.setContentView(R.layout.dialog_reportes);
		activeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		Button send_button = activeDialog.findViewById(R.id.send_button);
		send_button.setText(activity.getString(R.string.aceptar));
		Button cancel_button = activeDialog.findViewById(R.id.cancel_button);
		cancel_button.setText(R.string.cancelar);

		send_button.setBackgroundColor(Color.parseColor(settings.getPrimaryColor()));
		cancel_button.setBackgroundColor(Color.parseColor(settings.getPrimaryColor()));
		TextView message = activeDialog.findViewById(R.id.editText3);
		message.setText(textToShow);
		send_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteClient();
			}
		});
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activeDialog.dismiss();
			}
		});

		activeDialog.show();
	}

	/**
	 * Confirmation for deleting one loan request. It stores itself in activeDialog, which
	 * deleteSolicitud dismisses on a successful response.
	 */
	public void showDeleteSolicitudDialog( String solicitudId) {
		activeDialog = new Dialog(activity, R.style.customDialog);
		activeDialog.setCanceledOnTouchOutside(true);
		activeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		activeDialog.setContentView(R.layout.dialog_reportes);
		activeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		Button send_button = activeDialog.findViewById(R.id.send_button);
		send_button.setText(activity.getString(R.string.aceptar));
		Button cancel_button = activeDialog.findViewById(R.id.cancel_button);
		cancel_button.setText(R.string.cancelar);

		send_button.setBackgroundColor(Color.parseColor(settings.getPrimaryColor()));
		cancel_button.setBackgroundColor(Color.parseColor(settings.getPrimaryColor()));
		TextView message = activeDialog.findViewById(R.id.editText3);
		message.setText(activity.getString(R.string.proceder_eliminar));
		send_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSolicitud(solicitudId);
			}
		});
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activeDialog.dismiss();
			}
		});

		activeDialog.show();
	}

	
	
		/**
		 * Both onAttach overloads store the host through attachActivity. The Activity overload
		 * serves platforms that still call the deprecated form.
		 */
		@Override
	@SuppressWarnings("deprecation")
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		attachActivity(activity);
	}
		
		@Override
		public void onAttach(Context activity) {
			super.onAttach(activity);
			attachActivity(activity);
		}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Order matters here: settings and clientId come first, then views, api and click handlers,
	 * then the shared dialogs and note spinner, then the paginator, and the client load comes
	 * last.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_cliente_detalle,
				container, false);
		settings=new SessionManager(activity);
		Keys.cachedValue =logTag;

		if (getArguments() != null) {
			// The client id comes from argument "id", defaulting to "0". Without arguments the
			// static clientId keeps the previous value.
			clientId = getArguments().getString("id", "0");
		}

 		AdView mAdView = new AdView(activity);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId(activity.getString(R.string.banner_id));
		// notesLayout and messageText are looked up in the host activity's layout, not in this
		// fragment's view.
		notesLayout=activity.findViewById(R.id.ll11);
 		permissionHelper=new Listeners(activity, this);
		notesLayout.setBackgroundColor(Color.parseColor(settings.getPrimaryColor()));
		tipoNotaRepository=new TipoNotaRepository(activity);
		messageText = activity.findViewById(R.id.message);
		callText = rootView.findViewById(R.id.call);
		favoriteText=rootView.findViewById(R.id.addfav);
		favoriteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFavorite();
			}
		});
		if (messageText != null) {
			messageText.setBackgroundColor(Color.parseColor(settings.getPrimaryColor()));
		}
		if (callText != null) {
			callText.setBackgroundColor(Color.parseColor(settings.getPrimaryColor()));
		}

		nameText = rootView.findViewById(R.id.text_view_name);

		addressText = rootView.findViewById(R.id.location);
		overdueText = rootView.findViewById(R.id.views);
		nextPaymentText = rootView.findViewById(R.id.prices);
		balanceText = rootView.findViewById(R.id.prices2);
		loanText = rootView.findViewById(R.id.prestamo);
		gpsText = rootView.findViewById(R.id.gps);
		try {

			((Ad_detail_activity) requireActivity()).getSupportActionBar().hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
		notesText = rootView.findViewById(R.id.notas);
 		mapText = rootView.findViewById(R.id.mapa); 
 		deleteText = rootView.findViewById(R.id.eliminar); 
 		refreshText = rootView.findViewById(R.id.actualizar);
 		modifyText = rootView.findViewById(R.id.modificar);
		referenciasText = rootView.findViewById(R.id.btnReferencia);
		deletedRequestsText = rootView.findViewById(R.id.btnSolicitudesEliminadas);
 		modifyText.setBackground(Utilities.createButtonDrawable(Color.parseColor(settings.getSecondaryColor()), Color.parseColor(settings.getPrimaryColor())));
		referenciasText.setBackground(Utilities.createSelectorDrawable(Color.parseColor(settings.getSecondaryColor()), Color.parseColor("#000000"), Color.parseColor("#000000"), activity.getResources()));
		deletedRequestsText.setBackground(Utilities.createSelectorDrawable(Color.parseColor(settings.getSecondaryColor()), Color.parseColor("#FFFFFF"), Color.parseColor("#000000"), activity.getResources()));
 		refreshText.setBackground(Utilities.createButtonDrawable(Color.parseColor(settings.getSecondaryColor()), Color.parseColor(settings.getPrimaryColor())));
		shareText = rootView.findViewById(R.id.compartir);
		summaryText = rootView.findViewById(R.id.resumen);
		reportText = rootView.findViewById(R.id.report);
		paginatorSpinner = rootView.findViewById(R.id.spinnerPaginador);

		htmlText=rootView.findViewById(R.id.html_text);
		rutaDao=new RutaDao(activity);
		rutas=rutaDao.findAll();



		photoView = rootView.findViewById(R.id.image_view);
		titleText=rootView.findViewById(R.id.text_view_title);
		CardView rv = rootView.findViewById(R.id.card_viewRating);
 		ratingRecycler = rootView.findViewById(R.id.ratingRecylerView);
		notesRecycler = rootView.findViewById(R.id.recyclerViewNotas);
		LinearLayoutManager rLayoutManager = new LinearLayoutManager(activity);
		rLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
 		ratingRecycler.setLayoutManager(rLayoutManager);
 		ViewCompat.setNestedScrollingEnabled(ratingRecycler, false);
		LinearLayoutManager dLayoutManager = new LinearLayoutManager(activity);
		dLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		notesRecycler.setLayoutManager(dLayoutManager);
		ViewCompat.setNestedScrollingEnabled(notesRecycler, false);
 		Spinner spinnerRutas =rootView.findViewById(R.id.spinnerRuta);


		btnAddNote = rootView.findViewById(R.id.btn_agregar_nota);
		btnAddNote.setBackground(Utilities.createButtonDrawable(Color.parseColor(settings.getSecondaryColor()), Color.parseColor(settings.getPrimaryColor())));

		instance=this;
		// In local mode the plain service is used; otherwise the service is built with the stored
		// user and password.
		api= settings.isLocal() ? ServiceFactory.createService(RemoteApi.class) :  ServiceFactory.createAuthenticatedService(RemoteApi.class,settings.getUser(),settings.getPassword(),activity);

		if (messageText != null) {
			messageText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}

		callText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (details == null) return;
				showCallDialog();
			}

		});
		summaryText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SummaryFragment fragment=new SummaryFragment();
				Bundle b=new Bundle();
				b.putString(Keys.customerPersonIdKey,clientId);
				fragment.setArguments(b);
				replaceFragment(fragment, "FragmentResumenCliente");
			}

		});

		reportText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				PagoDetalleFragment f = new PagoDetalleFragment() ;
				Bundle b = new Bundle();
				b.putString(Keys.creditRequestIdKey, "");
				b.putString(Keys.customerPersonIdKey, clientId);
				f.setArguments(b);
				replaceFragment(f, "FragmentPagoDetalle");
			}
		});
		// Boolean.valueOf is true only for "true" in any case, so a missing value or "1" hides the
		// delete button.
		canDeleteSolicitudes=Boolean.valueOf( settings.getString("PERMITIR_ELIMINAR_SOLICITUDES"));
		deleteText.setVisibility(  ( Boolean.valueOf(  settings.getString("PERMITIR_ELIMINAR_SOLICITUDES"))  )  ? View.VISIBLE :View.GONE);
		deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog(activity.getString(R.string.proceder_eliminar));
			}
		});
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotoDialog();
			}
		});
		shareText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (details == null) return;
				// Sharing uses details.getDayCount() as the customer id for the summary request
				// and subject.
				sendSummaryPdf(String.valueOf(details.getDayCount()), 	activity.getString(R.string.resumen_cliente)+" "+details.getDayCount());
			}
		});
		notesText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NotaClienteFragment fragment = new NotaClienteFragment();
				Bundle b = new Bundle();
				b.putString(Keys.customerPersonIdKey, clientId);
				fragment.setArguments(b);
				replaceFragment(fragment, "FragmentNotaClienteDetalle");
			}
		});
		modifyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegistroClienteFragment f = new RegistroClienteFragment();
				Bundle b = new Bundle();
				b.putSerializable(Keys.customerPersonIdKey, details);
				f.setArguments(b);
				replaceFragment(f, "RegistroClienteFragment");
			}
		});
		deletedRequestsText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fetchDeletedSolicitudes(clientId,false);
					}
		});
		referenciasText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReferenciasFragment f = new ReferenciasFragment();
				Bundle b = new Bundle();
				b.putSerializable(Keys.customerPersonIdKey, details);

				f.setArguments(b);
				replaceFragment(f, "RegistroReferenciasFragment");
			}
		});
		refreshText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadFragment(true);
			}
		});

		// Add-note dialog. It hides the delete button, clears the text and saves with an empty id,
		// which creates a new note.
		btnAddNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					noteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
					Button send_button = noteDialog.findViewById(R.id.send_button);
					Button cancel_button = noteDialog.findViewById(R.id.cancel_button);

					Button eliminar_button = noteDialog.findViewById(R.id.eliminar_button);
					eliminar_button.setVisibility(View.GONE);
					eliminar_button.setBackgroundColor(Color.parseColor(settings.getPrimaryColor()));
					eliminar_button.setText(getString(R.string.eliminar));
					send_button.setBackgroundColor(Color.parseColor(settings.getPrimaryColor()));
					cancel_button.setBackgroundColor(Color.parseColor(settings.getPrimaryColor()));

					send_button.setText(getString(R.string.guardar));
					cancel_button.setText(getString(R.string.cancelar));

					noteEdit.setText("");

					send_button.setVisibility(View.VISIBLE);
					send_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Blank text is replaced by "---" before validation, so only the note
							// type and client id can block saving here.
							if (Utilities.isNullOrBlank(noteEdit.getText().toString())) {
								noteEdit.setText("---");
							}
							if (Utilities.isNullOrBlank(noteTypeId)) {
								Toast.makeText(activity, getString(R.string.tipo_nota_cliente) + " " + getString(R.string.campo_requerido), Toast.LENGTH_LONG).show();
							} else {
									if (Utilities.isNullOrBlank(clientId)) {
										Toast.makeText(activity, getString(R.string.cliente) + " " + getString(R.string.campo_requerido), Toast.LENGTH_LONG).show();
									} else {
										noteDialog.dismiss();
										saveNote("");
									}
							}
						}
					});
					cancel_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							noteDialog.dismiss();
						}
					});




					noteDialog.show();
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}
 		});
 		mapText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a maps query with latitude and longitude plus the address in parentheses
				// as a label. It opens that query with ACTION_VIEW.
				String url = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude+ " (" + addressText.getText().toString() + ")";
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
 				activity.startActivity(i); 
			} 
		}); 
 		gpsText.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
				GeoMapFragment fragment =new GeoMapFragment();
				replaceFragment(fragment,"MapaFragment");
 			}
 		});
		
  		  
  		    
  		// noteDialog and cuotasDialog are built once per view, with their inner views found after
  		// setContentView. They must exist before setupNoteTypeSpinner runs and before any note or
  		// deleted-request handler fires.
  		noteDialog = new Dialog(activity, R.style.customDialog);
  		noteDialog.setCanceledOnTouchOutside(true);
  		noteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		noteDialog.setContentView(R.layout.dialog_registrar_nota);


		cuotasDialog = new Dialog(activity, R.style.customDialog);
		cuotasDialog.setCanceledOnTouchOutside(true);
		cuotasDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		cuotasDialog.setContentView(R.layout.dialog_cuotas);
		cuotasRecycler = cuotasDialog.findViewById(R.id.ratingRecylerView);
		LinearLayoutManager eLayoutManager = new LinearLayoutManager(activity);
		eLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		cuotasRecycler.setLayoutManager(eLayoutManager);
		ViewCompat.setNestedScrollingEnabled(cuotasRecycler, false);

		noteTypeSpinner = noteDialog.findViewById(R.id.spinner);
		noteEdit = (EditText) noteDialog
				.findViewById(R.id.editText3);
		setupNoteTypeSpinner();

		loanText.setOnClickListener(new View.OnClickListener(){
	
		 			@Override
		 			public void onClick(View v) {
		 				
			
		 				RegistrarPrestamoFragment	f = new RegistrarPrestamoFragment();
		 	    		Bundle b=new Bundle();
		 	    		// The null check comes after the fragment is created; with no record
		 	    		// loaded the click does nothing.
		 	    		if (details == null) return;
		 	    		// details.getDayCount() is passed as the customer person id, and the name
		 	    		// is the code plus the trimmed first name.
		 	    		b.putString(Keys.customerPersonIdKey, String.valueOf(details.getDayCount()));
		 	    		b.putBoolean("finalizar", true);	
		 	    		b.putString("prsnaNmbre", details.getCode()+" "+Utilities.trimToEmpty(details.getFirstName()));			
		 	    		f.setArguments(b);
						
						replaceFragment(f,"RegistroPrestamoFragment");
			
		 			} 	    		
 		});

		SwipeRefreshLayout s = rootView.findViewById(R.id.swipe_refresh_layout);

		s.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reloadFragment(true);
			}
		});

		// The paginator runs before the load, so pageSize is settled when request rows are first
		// built.
		setupPaginator();
		// without a cached record the loading indicator is shown
		if (settings.getString(logTag+clientId).isEmpty()) {

			loadClient(clientId, false);
		}else{
			// Both branches fetch from the network. A cached record only suppresses the blocking
			// indicator.
			loadClient(clientId,true);
		}

 		return rootView;
 	}
	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		try {
			// settings is rebuilt before super.onResume. An IllegalStateException there is only
			// logged.
			settings=new SessionManager(activity);
			super.onResume();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public boolean canDeleteSolicitudes(){
		return  this.canDeleteSolicitudes;
	}


	/**
	 * With true, the freeze stamp is saved and the ad counter reset to "0". showLicenseDialog then
	 * stays silent until the stamp differs and the counter passes 3 again. Both branches end with
	 * both lists visible.
	 */
	public void showNotes(boolean notes) {
		notesRecycler.setVisibility(notes?View.VISIBLE:View.GONE);
		ratingRecycler.setVisibility(notes?View.VISIBLE:View.GONE);
		if (notes) {
			Log.i(logTag,"settingsMain.getKey(Constante.emprsaFrzarPrpgnda+\"_\"+myId): "+settings.getString(Keys.companyFreezePropagandaKey+"_"+clientId)+" "+Utilities.formatDate(new Date(), "YYYYMMDDhhmm"));
			settings.putString(Keys.companyFreezePropagandaKey+"_"+clientId, Utilities.formatDate(new Date(), "YYYYMMDDhhmm"));
			settings.putString("contador_ads", "0");
		} else {
			notesRecycler.setVisibility(View.VISIBLE);
			ratingRecycler.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The close button is styled and wired, then hidden, so the dialog is closed by touching
	 * outside it or by Back.
	 */
	public void showCuotasDialog() {

		try
		{
			Button cancel_button = cuotasDialog.findViewById(R.id.cancel_button);
			cancel_button.setBackgroundColor(Color.parseColor(settings.getPrimaryColor()));
			cancel_button.setText(activity.getString(R.string.cerrar));
			cancel_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cuotasDialog.dismiss();
				}
			});
			cancel_button.setVisibility(View.GONE);


			cuotasDialog.show();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Opens the loan summary with the client id, the request id and the loan details serialized
	 * under Keys.idKey.
	 */
	public void openLoanSummary(String solicitudId, LoanDetails loan)
	{
		LoanSummaryFragment f = new LoanSummaryFragment();
		Bundle b=new Bundle();
		b.putString(Keys.customerPersonIdKey, clientId);
		b.putString(Keys.creditRequestIdKey, solicitudId);
		b.putSerializable(Keys.idKey, loan);
		f.setArguments(b);
		replaceFragment(f,"FragmentResumenPrestamo");
	}
	/**
	 * Strips "ID" from the id, as the row tap handler does, before opening LoanDetailFragment. An
	 * exception, such as details still null, is only logged.
	 */
	public void openPayments( String solicitudId) {

		try {
			LoanDetailFragment f=new LoanDetailFragment();
			Bundle b=new Bundle();

			b.putSerializable("prsnaTlfnoCllar",details.getStatus());
			b.putString(Keys.creditRequestIdKey,String.valueOf((solicitudId.replaceAll("ID",""))));
			b.putSerializable(Keys.customerPersonIdKey,details);
			f.setArguments(b);
			replaceFragment(f, null);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	

	/**
	 * Restores a deleted loan request through recuperar_credito. withLoading true skips the
	 * indicator.
	 */
	public void deleteLoanRequest(String id,boolean withLoading){
		try{
			if(! SessionManager.isNetworkAvailable(activity,"")){
				Toast.makeText(activity,activity.getString(R.string.revise_conexion_internet),Toast.LENGTH_LONG).show();
			}
			if(  settings.getUser().equals("USUARIO")){

				Log.i(logTag, "cierra_abrutamente");
			}
			if(!withLoading){
				SessionManager.showProgress(activity);
			}

			Map<String,String> queryMap=new HashMap<>();
			queryMap.put(Keys.userUserKey, URLEncoder.encode(settings.getUser(),"UTF-8"));
			queryMap.put(Keys.userPasswordKey, URLEncoder.encode(settings.getPassword(),"UTF-8"));
			queryMap.put(Keys.companySlugKey, URLEncoder.encode(settings.getCompanySlug(),"UTF-8"));
			queryMap.put("clnte_prsna_id", URLEncoder.encode(clientId,"UTF-8"));
			queryMap.put("slctud_crdto_id", URLEncoder.encode(id,"UTF-8"));

			String query= QueryBuilder.build(queryMap);
			api.recuperar_credito(query,
					ServiceFactory.buildHeaders(activity)
			).enqueue(new Callback<ResponseBody>() {
				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					if(!withLoading)
						SessionManager.hideProgress();
				}

				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					String responseBody = null;
					try {
						if (response.isSuccessful() && AdDetailFragment.this.activity!=null) {
							responseBody = response.body().string();
							boolean isRequestDelete=ResponseParser.parseFlagTwo(responseBody);
							if(!isRequestDelete) {
								// A false parseFlagTwo means the request was restored. The body
								// replaces the cached client JSON, so it must have the client
								// response shape, and showClient redraws from it. Then
								// cuotasDialog hides and the fragment reloads.
								settings.putString(logTag+clientId, responseBody);
								showClient(clientId);
								if (details == null || details.getCode() == null ) {
									activity.finish();
								}
								cuotasDialog.hide();
								reloadFragment(true);
							}
						}
						if(!withLoading)
							SessionManager.hideProgress();

					} catch (Exception ex) {
						if(!withLoading)
							SessionManager.hideProgress();
						ex.printStackTrace();
					}
					if(!withLoading)
						SessionManager.hideProgress();
				}

			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Does nothing when a fragment with the same tag already exists. Otherwise it replaces the
	 * content of frameContainer and adds the change to the back stack, so Back returns to this
	 * screen.
	 */
	public void replaceFragment(Fragment fragment, String tag){
		FragmentManager fm = getFragmentManager();
		Fragment f=fm.findFragmentByTag(tag);
		if(f==null) {
			FragmentTransaction tx = fm.beginTransaction();

			tx.replace(R.id.frameContainer, fragment, tag);
			tx.addToBackStack(null);


			tx.commit();
		}
	}

		
}
