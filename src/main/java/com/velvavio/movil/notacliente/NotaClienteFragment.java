/*
 * Shows a customer-notes screen: a search form filters notes by customer text or id and a date
 * range, and the matching notes appear as a list that grows ten at a time as the scroll view
 * reaches its bottom. buscarNotas fetches the note JSON, caches it in the session and hands it to
 * cargarNotas, which maps it into list rows. Tapping a row fills a reusable dialog with that
 * note's text, type and ids, and its buttons call guardarNota or eliminarNota. Each server reply
 * to those calls is cached and re-rendered the same way. The id fields are shared state between
 * the list, the dialog and the requests.
 */
package com.velvavio.movil.notacliente;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.movil.R;
import com.velvavio.movil.datos.TipoNotaSpinnerAdapter;
import com.velvavio.movil.datos.TipoNotaRepository;
import com.velvavio.movil.datos.ClienteRepository;
import com.velvavio.movil.datos.ClienteSpinnerAdapter;
import com.velvavio.movil.datos.LabelEntry;
import com.velvavio.movil.datos.CreditRecord;
import com.velvavio.movil.listener.SelectionListener;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.ScrollListener;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.adapters.ClientNotesAdapter;
import com.velvavio.movil.utilidad.model.ClientRecord;

import androidx.core.view.ViewCompat;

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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotaClienteFragment extends Fragment implements Serializable, Listeners.ProgressListener {

    private String tag = getClass().getSimpleName();
    CardView cardRating;
    RecyclerView recyclerRating;
    ClientNotesAdapter adapterRating;
    SessionManager sesion;
    ClienteRepository notaRepository;
    TipoNotaRepository tipoNotaRepository;
    Spinner spinner;
    AutoCompleteTextView spinnerTexto;
    TextView btnBuscar;
    Dialog dialogo;
    /**
     * clienteId is the customer of the note open in the dialog and is cleared after save, delete
     * or cancel. clienteBusquedaId is the customer used as the search filter, so clearing
     * clienteId does not drop the filter. notaId and tipoNotaId come from the tapped row or the
     * type spinner.
     */
    String tipoNotaId, clienteId, notaId, clienteBusquedaId;
    EditText nota;
    NestedScrollView scrollView;
    EditText fechaDesde, fechaHasta;
    /**
     * One calendar serves both date fields, so either picker opens on the last date picked in
     * either field rather than on the field's current text.
     */
    private Calendar calendario = Calendar.getInstance();

    RemoteApi api;
    /**
     * limiteNotas is how many parsed notes cargarNotas shows; each bottom-of-scroll event adds
     * ten, so a third page shows up to 30.
     */
    boolean hayMasNotas = true;
    int limiteNotas = 10;
    /**
     * Backs the list adapter; cargarNotas clears and refills it on every render.
     */
    private ArrayList<ClientRecord> notas= new ArrayList<>();

    /**
     * Opens a date picker on the shared calendar; on confirm it stores the picked day in that
     * calendar and writes it into the given field as text.
     */
    private void mostrarSelectorFecha(final EditText edittext) {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker reports the month zero-based, as Calendar.MONTH expects, so it is
                // stored unchanged.
                calendario.set(Calendar.YEAR, year);
                calendario.set(Calendar.MONTH, month);
                calendario.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Same yyyy/MM/dd pattern as the defaults set in onCreateView; buscarNotas appends
                // a time to this text before sending it.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                if (edittext != null)
                    edittext.setText(sdf.format(calendario.getTime()));
            }
        };

        new DatePickerDialog(getContext(), listener,
                calendario.get(Calendar.YEAR),
                calendario.get(Calendar.MONTH),
                calendario.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Fills the customer autocomplete from the local customer repository and records the chosen
     * item's id as both the editing customer and the search filter.
     */
    private void cargarClientes(){
        List<CreditRecord> listaClientes = notaRepository.listarClientes();
        if (!listaClientes.isEmpty()){
            Utilities.isNullOrBlank(clienteId);
        }
        ClienteSpinnerAdapter adapter = new ClienteSpinnerAdapter(getActivity(), listaClientes, 1);
        spinnerTexto.setAdapter(adapter);
        spinnerTexto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item id is taken as the customer id, so the search and the dialog
                // use whatever id ClienteSpinnerAdapter reports.
                clienteId = String.valueOf(id);
                clienteBusquedaId = clienteId;
                ocultarTeclado();
            }
        });
        // Muestra el cliente recibido si es el primero de la lista
        if (!Utilities.isNullOrBlank(clienteId) && listaClientes.size() > 0){
            // Both sides are turned into strings before comparing, so a numeric id from the list
            // matches the string id from the arguments. Only the first entry is checked; a match
            // further down leaves the field empty.
            if (String.valueOf(listaClientes.get(0).getDayCount()).equals(String.valueOf(clienteId))){
                spinnerTexto.setText(listaClientes.get(0).getCode());
            }
        }
    }

    /**
     * Loads note types into the dialog spinner and selects the one whose id equals tipoNotaId,
     * defaulting to the first type when none is set. Any failure is printed and the spinner stays
     * as it was.
     */
    private void cargarTiposNota(){
        try {
            List<LabelEntry> listaTiposNota = tipoNotaRepository.listarTipos();
            // With no type chosen yet, the first type's getCount value becomes the default id, so
            // saving has a type even if the user never touches the spinner.
            if (!listaTiposNota.isEmpty() && Utilities.isNullOrBlank(tipoNotaId)){
                tipoNotaId = String.valueOf(listaTiposNota.get(0).getCount());
            }
            TipoNotaSpinnerAdapter adapter = new TipoNotaSpinnerAdapter(getActivity(), listaTiposNota, 1);
            spinner.setAdapter(adapter);
            // Keeps tipoNotaId in step with the user's choice; this is the value guardarNota
            // sends.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    LabelEntry product = (LabelEntry)parent.getAdapter().getItem(position);
                    tipoNotaId = String.valueOf(product.getCount());
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
            if (!Utilities.isNullOrBlank(tipoNotaId)) {
                // Linear search by string-compared id; when nothing matches, the spinner keeps its
                // adapter's default position while tipoNotaId keeps its old value.
                for (int i=0; i<listaTiposNota.size(); i++) {
                    if (String.valueOf(listaTiposNota.get(i).getCount()).equals(String.valueOf(tipoNotaId))) {
                        spinner.setSelection(i,true);
                        break;
                    }
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Renders at most limiteNotas notes from a notes JSON string and wires row taps to the edit
     * dialog. It always starts from an empty list, so each call, including paging, rebuilds the
     * rows from the first note.
     */
    private void cargarNotas(final String jsonString){
        try {
            // Setting an adapter over the emptied list first clears old rows even when parsing
            // fails or finds no notes.
            notas.clear();
            adapterRating = new ClientNotesAdapter( getActivity(), notas, this);
            recyclerRating.setAdapter(adapterRating);
            List<NotaItem> list = new ResponseParser(getContext(), null).parseNotasClientes(jsonString);
            if (list.size()>0){
                for (int i = 0; i<list.size(); i++) {
                    NotaItem cls = list.get(i);
                    ClientRecord item = new ClientRecord();
                    // ClientRecord is reused as a row model: folio carries the note text, bank the
                    // note id, cardNumber the customer id and alias the type id; the tap handler
                    // below reads those same fields back.
                    item.setFolio(cls.getTexto());
                    item.setIdentifier(cls.getClienteId()+"");
                    item.setMiddleName(cls.getFecha());
                    item.setYear(cls.getTipoNombre());
                    item.setWebsite(cls.getClienteNombre());
                    item.setDocument(cls.getNombre());
                    item.setWebsite(cls.getEstado());
                    item.setBank(String.valueOf(cls.getId()));
                    item.setCardNumber(String.valueOf(cls.getClienteId()));
                    item.setAlias(String.valueOf(cls.getTipoId()));
                    // With 25 parsed notes and limiteNotas 20, indices 0 to 19 are added and the
                    // loop stops at 20.
                    if (i< limiteNotas ) {
                        notas.add( item);
                    } else {
                        break;
                    }

                }

            }
            adapterRating = new ClientNotesAdapter( getActivity(), notas, this);
            if (notas.size()>0 & recyclerRating !=null){
                recyclerRating.setAdapter(adapterRating);
                // Opening a row turns the shared dialog into an editor for that note. The ids it
                // copies into fields are what guardarNota and eliminarNota send.
                adapterRating.setListener(new SelectionListener() {
                    @Override
                    public void onSelected(ClientRecord client) {
                        try {
                            clienteId = client.getCardNumber();
                            notaId = client.getBank();
                            nota.setText(client.getFolio());
                            tipoNotaId = client.getAlias();
                            // Reloading the types makes the spinner select the tapped note's type,
                            // since tipoNotaId was just set from the row.
                            cargarTiposNota();
                            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                            Button sendButton = dialogo.findViewById(R.id.send_button);
                            Button cancelButton = dialogo.findViewById(R.id.cancel_button);
                            Button btnEliminar = dialogo.findViewById(R.id.eliminar_button);
                            // The delete button starts hidden so that only the role check below
                            // can show it.
                            btnEliminar.setVisibility(View.GONE);
                            btnEliminar.setBackgroundColor(Color.parseColor(sesion.getButtonColor()));
                            btnEliminar.setText(getString(R.string.eliminar) );
                            // Solo el rol 1 puede guardar o eliminar notas
                            int visibilidad = View.GONE;
                            // Role "1" makes both save and delete visible; any other role leaves
                            // only cancel, so the dialog is read-only.
                            if (sesion.getString("rol").equals("1")){
                                visibilidad = View.VISIBLE;
                                (btnEliminar).setVisibility(visibilidad);
                            } else {
                                (btnEliminar).setVisibility(View.GONE);
                            }
                            sendButton.setVisibility(visibilidad);
                            sendButton.setBackgroundColor(Color.parseColor(sesion.getButtonColor()));
                            cancelButton.setBackgroundColor(Color.parseColor(sesion.getButtonColor()));
                            sendButton.setText(getString(R.string.guardar) );
                            cancelButton.setText(getString(R.string.cancelar) );

                            sendButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Checks run in the order type, text, customer, and only the
                                    // first missing field is reported in a toast.
                                    if (!Utilities.isNullOrBlank(tipoNotaId)) {
                                        if (!Utilities.isNullOrBlank(nota.getText().toString())) {
                                            if (!Utilities.isNullOrBlank(clienteId)) {
                                                // The dialog closes before the request starts;
                                                // guardarNota reads the dialog's text field
                                                // synchronously, so its content is already captured.
                                                dialogo.dismiss();
                                                guardarNota();
                                            } else {
                                                Toast.makeText(getActivity(), getString(R.string.cliente) + " " + getString(R.string.campo_requerido), Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Toast.makeText(getActivity(), getString(R.string.notas) + " " + getString(R.string.campo_requerido), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.tipo_nota_cliente) + " " + getString(R.string.campo_requerido), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogo.dismiss();
                                    // Clearing the customer on cancel stops a later save from
                                    // reusing the previous note's customer.
                                    clienteId = "";
                                }
                            });
                            btnEliminar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // eliminarNota builds its request from clienteId
                                    // synchronously, so clearing the id right after the call does
                                    // not affect the delete being sent.
                                    eliminarNota();
                                    clienteId = "";
                                }
                            });

                            dialogo.show();
                        }catch (Exception ex){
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
     * Sends a delete request for the note in notaId of customer clienteId. On a reply the server
     * reports as error-free, it shows the server's message, caches the returned JSON and
     * re-renders the list from it.
     */
    private void eliminarNota(){
        try {
            SessionManager.showProgress( getActivity());
            Map<String, String> dict = new HashMap<>();
            // Each value is URL-encoded as UTF-8 before QueryBuilder joins the map; an encoding
            // failure lands in the outer catch, which hides the progress indicator.
            dict.put( Keys.userUserKey, URLEncoder.encode(sesion.getUser(), "UTF-8"));
            dict.put(Keys.userPasswordKey, URLEncoder.encode(sesion.getPassword(), "UTF-8"));
            dict.put(Keys.companySlugKey,  URLEncoder.encode(sesion.getCompanySlug(), "UTF-8"));
            dict.put("ntaClnteClnteId", URLEncoder.encode(clienteId, "UTF-8"));
            dict.put("ntaClnteId",  URLEncoder.encode(notaId, "UTF-8"));

            String query = QueryBuilder.build( dict);
            Call<ResponseBody> call = api.eliminarNotaCliente( query, ServiceFactory.buildHeaders( getActivity()));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // A non-2xx reply shows no message; only the progress indicator is hidden.
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            String jsonString = body.string();
                            JSONObject json = new JSONObject(jsonString);
                            // parseFlagTwo decides success; both branches show the server's
                            // "mensaje" text, so a reply without that key raises a JSONException
                            // and nothing is shown.
                            boolean hayError = ResponseParser.parseFlagTwo(jsonString);
                            if (!hayError){
                                Toast.makeText(getActivity(), json.getString("mensaje"), Toast.LENGTH_LONG).show();
                                // The cached JSON is what bottom-of-scroll paging renders, so
                                // after a delete, further pages come from this reply rather than
                                // the last search.
                                sesion.setNotesJson(jsonString);
                                cargarNotas(jsonString);
                                dialogo.dismiss();
                                clienteId = "";
                            } else {
                                Toast.makeText(getActivity(), json.getString("mensaje"), Toast.LENGTH_LONG).show();

                            }

                        }
                        SessionManager.hideProgress( );
                    } catch (JSONException ex) {
                        SessionManager.hideProgress( );
                        ex.printStackTrace();
                    } catch (IOException e) {
                        SessionManager.hideProgress( );
                        e.printStackTrace();
                    }
                    // Reached on every path of onResponse, so the indicator is hidden even after a
                    // caught exception.
                    SessionManager.hideProgress( );
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress( );
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }
            });
        } catch (Exception ex){
            ex.printStackTrace();
            SessionManager.hideProgress( );
        }
    }

    /**
     * Sends the note text, type, customer and note id from the dialog to the register endpoint. On
     * an error-free reply it caches and renders the returned notes, closes the dialog and shows
     * the server message.
     */
    private void guardarNota(){
        try {
            SessionManager.showProgress( getActivity());
            Map<String, String> dict = new HashMap<>();
            dict.put( Keys.userUserKey, URLEncoder.encode(sesion.getUser(), "UTF-8"));
            dict.put(Keys.userPasswordKey, URLEncoder.encode(sesion.getPassword(), "UTF-8"));
            dict.put(Keys.companySlugKey,  URLEncoder.encode(sesion.getCompanySlug(), "UTF-8"));
            dict.put("ntaClnteClnteId", URLEncoder.encode(clienteId, "UTF-8"));
            dict.put("ntaClnteId",  URLEncoder.encode(notaId, "UTF-8"));
            // The type and text come from the spinner selection and the dialog's field as they
            // stand when the request is built.
            dict.put("ntaClnteTpoNtaClnteId",  URLEncoder.encode(tipoNotaId, "UTF-8"));
            dict.put("ntaClnteTxto",  URLEncoder.encode(nota.getText().toString(), "UTF-8"));

            String query = QueryBuilder.build( dict);
            Call<ResponseBody> call = api.registroNotaCliente( query, ServiceFactory.buildHeaders( getActivity()));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            String jsonString = body.string();
                            JSONObject json = new JSONObject(jsonString);
                            boolean hayError = ResponseParser.parseFlagTwo(jsonString);
                            if (!hayError){
                                sesion.setNotesJson(jsonString);
                                cargarNotas(jsonString);
                                // The dialog was already dismissed by the save button; this repeat
                                // call has no further effect.
                                dialogo.dismiss();
                                Toast.makeText(getActivity(), json.getString("mensaje"), Toast.LENGTH_LONG).show();
                                clienteId = "";
                            } else {
                                Toast.makeText(getActivity(), json.getString("mensaje"), Toast.LENGTH_LONG).show();

                            }

                        }
                        SessionManager.hideProgress( );
                    } catch (JSONException ex) {
                        SessionManager.hideProgress( );
                        ex.printStackTrace();
                    } catch (IOException e) {
                        SessionManager.hideProgress( );
                        e.printStackTrace();
                    }
                    SessionManager.hideProgress( );
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress( );
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }
            });
        } catch (Exception ex){
            ex.printStackTrace();
            SessionManager.hideProgress( );
        }
    }

    /**
     * Logs the attach event; with androidx, onAttach(Context) calls onAttach(Activity) when the
     * host is an Activity, so this may log twice for one attach.
     */
    private void registrarAdjunto(Context activity) {
        Log.i(tag, "-onAttach------------> ");
        if (activity instanceof Activity){
            Activity actividad = (Activity) activity;
        }
    }

    /**
     * The notes adapter receives this fragment as its ProgressListener; the count it reports is
     * not used here.
     */
    @Override
    public void onCallAction(int totalNotas) {

    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        registrarAdjunto(activity);
    }

    @Override
    public void onAttach(Context activity){
        super.onAttach(activity);
        registrarAdjunto(activity);
    }

    /**
     * Searches notes on the server by the autocomplete text, the search customer id and the date
     * range, then caches and renders the result. It runs once when the view is created and again
     * on each press of the search button.
     */
    private void buscarNotas(){
        try {
            SessionManager.showProgress( getActivity());
            Map<String, String> dict = new HashMap<>();
            dict.put( Keys.userUserKey, URLEncoder.encode(sesion.getUser(), "UTF-8"));
            dict.put(Keys.userPasswordKey, URLEncoder.encode(sesion.getPassword(), "UTF-8"));
            dict.put(Keys.companySlugKey,  URLEncoder.encode(sesion.getCompanySlug(), "UTF-8"));
            dict.put("ntaClnteTxto", URLEncoder.encode(spinnerTexto.getText().toString(), "UTF-8"));
            // Unlike the other values, the customer id is put in the map as it is, without URL
            // encoding.
            dict.put("ntaClnteClnteId", clienteBusquedaId);
            // The start time 00:00 and end time 23:59 make both picked days count in full.
            dict.put( Keys.dateFromKey, URLEncoder.encode(fechaDesde.getText().toString()+" 00:00", "UTF-8"));
            dict.put( Keys.dateToKey, URLEncoder.encode(fechaHasta.getText().toString()+" 23:59", "UTF-8"));
            String query = QueryBuilder.build( dict);

            Call<ResponseBody> call = api.nota_clientes( query,  ServiceFactory.buildHeaders( getActivity())) ;
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            String jsonString = body.string();
                            // The cached copy lets scroll paging re-render without another
                            // request.
                            sesion.setNotesJson(  jsonString);
                            // The results card is shown only after a successful reply, so a failed
                            // first search leaves it in its layout default state.
                            cardRating.setVisibility(View.VISIBLE);
                            cargarNotas(jsonString);
                        }
                        SessionManager.hideProgress();
                    } catch (IOException ex) {
                        SessionManager.hideProgress();
                        ex.printStackTrace();
                    }
                    SessionManager.hideProgress();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }
            });
        } catch (Exception ex){
            ex.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Hides the soft keyboard for whichever view holds focus and does nothing when no view is
     * focused.
     */
    public void ocultarTeclado(){
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Builds the screen in an order the later steps depend on: the session exists before colours
     * and repositories are read, the dialog's spinner exists before note types load, the fragment
     * arguments are read before customers load, and the service exists before the first search.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista = inflater.inflate(R.layout.fragment_nota_cliente, container, false);
        sesion = new SessionManager( getActivity());
        getActivity().setTitle( getString(R.string.notas) );
        notaRepository = new ClienteRepository( getContext());
        tipoNotaRepository = new TipoNotaRepository( getContext());

        cardRating = vista.findViewById(R.id.card_viewRating);
        recyclerRating = vista.findViewById(R.id.ratingRecylerView);
        LinearLayoutManager linearLayoutManagerRatings = new LinearLayoutManager(getActivity());
        linearLayoutManagerRatings.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerRating.setLayoutManager(linearLayoutManagerRatings);
        // The list sits inside a NestedScrollView; with its own nested scrolling off, the outer
        // view does the scrolling and its listener drives paging.
        ViewCompat.setNestedScrollingEnabled(recyclerRating, false);

        spinnerTexto = vista.findViewById(R.id.spinnerTexto);
        hayMasNotas = true;
        scrollView = vista.findViewById( R.id.scrollView);
        scrollView.setOnScrollChangeListener( new ScrollListener() {

            @Override
            public void onBottomReached() {
                // hayMasNotas is set to true just above and is the only guard; each bottom event
                // raises the limit and re-renders from the cached JSON.
                if(hayMasNotas){
                    limiteNotas = limiteNotas+10;
                    cargarNotas(sesion.getNotesJson());
                }
            }

        });

        TextView btnCompartir = vista.findViewById(R.id.btnCompartir);
        TextView textViewImprimir = vista.findViewById(R.id.textViewImprimir);
        btnBuscar = vista.findViewById(R.id.btnBuscar);
        btnBuscar.setBackground(Utilities.createButtonDrawable( Color.parseColor(sesion.getPrimaryColor()) , Color.parseColor(sesion.getSecondaryColor())));
        // A customer id passed in the arguments becomes both the search filter and the value
        // cargarClientes tries to show; without one both stay null.
        Bundle bundle = getArguments();
        if(bundle != null ){
            clienteId = bundle.getString(Keys.customerPersonIdKey, "");
            clienteBusquedaId = clienteId;
        }

        fechaDesde = vista.findViewById(R.id.textFechaDesde);
        // The default range runs from 365 days before today to today.
        fechaDesde.setText( Utilities.formatDate( Utilities.addDays(new Date(), -365), "yyyy/MM/dd" ) );
        fechaDesde.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the field still handle the touch; the picker opens on the
                // press only, not again on release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mostrarSelectorFecha(fechaDesde);
                }
                return false;
            }
        });
        fechaHasta = vista.findViewById(R.id.textFechaHasta);
        fechaHasta.setText( Utilities.formatDate(new  Date(), "yyyy/MM/dd" ) );
        fechaHasta.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mostrarSelectorFecha(fechaHasta);
                }
                return false;
            }
        });
        final TextView sendTextView = vista.findViewById(R.id.nombre_cliente);


        // One dialog is built here and reused for every tapped note; the row handler only refills
        // its fields and rewires its buttons.
        dialogo = new Dialog( getActivity(),R.style.customDialog);
        dialogo.setCanceledOnTouchOutside(true);
        dialogo.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialogo.setContentView( R.layout.dialog_registrar_nota);
        spinner = dialogo.findViewById(R.id.spinner);
        nota = dialogo.findViewById(R.id.editText3);
        // Must follow the spinner lookup above, since cargarTiposNota sets the spinner's adapter.
        cargarTiposNota();

        // Servicio remoto según la configuración de la sesión
        if (sesion.isLocal() ){
            api = ServiceFactory.createService(RemoteApi.class);
        } else {
            // The non-local service is given the session's user and password in addition to the
            // per-request values.
            api =  ServiceFactory.createAuthenticatedService(RemoteApi.class, sesion.getUser(), sesion.getPassword(), getActivity());
        }

        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buscarNotas();
            }

        });
        // Customers load after the arguments are read, so the preselection check in cargarClientes
        // sees the passed id.
        cargarClientes();
        buscarNotas();
        return vista;
    }

    /**
     * An IllegalStateException from the superclass's onResume is printed and swallowed, so the
     * fragment keeps running.
     */
    @Override
        public void onResume(){
        try {
            super.onResume();
        } catch (IllegalStateException ex){
            ex.printStackTrace();
        }
    }
}
