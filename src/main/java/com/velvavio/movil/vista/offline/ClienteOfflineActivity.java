/*
 * Shows one client's detail screen, reached from a launch intent, with one fragment container and
 * a floating action menu whose buttons call the client, open a messaging app or a map, update the
 * location, add notes, schedule agenda entries, create a client user and open extra charges. The
 * launch intent supplies the client id under "adId", the stored coordinates and the phone number.
 * All four remote requests send that id. Each request builds a query string from the session
 * credentials plus its own parameters, sends it through RemoteApi, and its callback parses the
 * JSON reply and hides the shared progress indicator. onCreate must run first: it creates the
 * session, the API service, the dialogs and the note-type spinner that the click handlers and
 * request methods reuse. Speech results come back through onActivityResult and are normalized
 * before they reach the client list search.
 */
package com.velvavio.movil.vista.offline;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velvavio.movil.R;
import com.velvavio.movil.datos.LabelEntry;
import com.velvavio.movil.datos.TipoNotaRepository;
import com.velvavio.movil.datos.TipoNotaSpinnerAdapter;
import com.velvavio.movil.clientes.lista.ClientListFragment;
import com.velvavio.movil.notacliente.NotaClienteFragment;
import com.velvavio.movil.recaudo.CobrosAdicionalesFragment;
import com.velvavio.movil.utilidad.AdManager;
import com.velvavio.movil.utilidad.GpsTracker;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.vista.principal.HomeActivity;

import java.io.IOException;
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

/**
 * onCallAction is the ProgressListener method this activity supplies. The action code 1 it checks
 * is the same value the call dialog passes to requestCallPhonePermission.
 */
public class ClienteOfflineActivity extends AppCompatActivity implements Listeners.ProgressListener {

    //Declaracion de las variables-Componentes a utilizar
    private String logTag = this.getClass().getSimpleName();
    /**
     * Lives inside dialogRegistrarNota, not in the activity layout. It is found once in onCreate
     * and filled by cargarTiposNota.
     */
    Spinner tipoNotaSpinner;
    /**
     * Text fields inside the note and agenda dialogs, found once in onCreate. The save callbacks
     * clear them after a successful HTTP reply, so the next opening of the dialog starts empty.
     */
    EditText notaTexto, agendaTexto;
    /**
     * Fields of the user-management dialog, filled from the user and password keys of the
     * consultarUsuario reply. A JSON null shows as an empty string.
     */
    TextView textUsuario, textClave;
    /**
     * dialogLlamar is reassigned by both the call dialog and the location confirmation, so it
     * refers to whichever was built last. activeCallDialog is set only by mostrarDialogoLlamar,
     * and llamarTelefono checks it before dialing.
     */
    Dialog dialogLlamar, activeCallDialog, dialogGestionarUsuario, dialogRegistrarNota, dialogRegistrarAgenda;
    /**
     * Wrappers around the secondary buttons. abrirMenuFab makes them visible and slides them
     * upward; cerrarMenuFab slides them back and hides them.
     */
    LinearLayout layoutWhatsapp, layoutGeolocalizar, layoutAgregarUsuario, layoutVerMapa, layoutAgregarNota, layoutVerNota, layoutLlamar, layoutAgendar, layoutAdicionales, layoutWhatsappBusiness;
    /**
     * telefono starts from the "prsnaTlfnoCllar" extra and can be replaced through setTelefono.
     * extractoTexto holds the text from the last user registration reply, for copy and share.
     * selectedTipoNotaId is the chosen note type's getCount() value kept as a string, because that
     * is the form sent to the server.
     */
    String telefono, extractoTexto, selectedTipoNotaId;
    /**
     * Cached in onCreate. Its "adId" extra identifies the client in every request and in the
     * fragment arguments.
     */
    Intent launchIntent;
    /**
     * Built in onCreate with this activity as its listener; the call button asks it for the call
     * permission.
     */
    Listeners permissionHelper;
    FloatingActionButton fabWhatsapp, fabWhatsappBusiness, fabGeolocalizar, fabVerMapa, fabLlamar, fabMenu, fabAgregarNota, fabVerNota, fabAgendar, fabAgregarUsuario, fabMicrofono, fabAdicionales;
    /**
     * Toggled only by abrirMenuFab and cerrarMenuFab. The main button reads it to decide which of
     * the two to run.
     */
    boolean fabMenuOpen = false;
    /**
     * Replaced by a new instance in onResume. Handlers that read this field at click time
     * therefore use the latest instance.
     */
    SessionManager sessionManager;
    RemoteApi apiService;
    /**
     * Recreated on each geolocation click and again on confirm, so coordinates are read when the
     * user agrees, not when the menu was opened.
     */
    GpsTracker locationHelper;
    /**
     * Set from outside through setSearchController. buscarTexto uses it only when the search list
     * fragment is already the one shown, so it has to be set before a repeat voice search.
     */
    HomeActivity.SearchListener searchController;
    /**
     * Zero means no known position: the geolocation confirm refuses to send when either value is
     * exactly 0. Both start from the launch extras and are overwritten by a fresh GPS fix or by
     * setUbicacion.
     */
    private double latitud = 0, longitud = 0;
    /**
     * Shared by every date picker opening. A picked date is written back here, so the next picker
     * opens on the last chosen day rather than on today.
     */
    private Calendar calendario = Calendar.getInstance();
    TipoNotaRepository tipoNotaRepository;

    /**
     * Sends the current latitud/longitud as the client's position. Credentials and the client id
     * are URL-encoded before QueryBuilder joins them. A null "adId" extra makes URLEncoder.encode
     * throw, and the outer catch then hides the progress indicator without making any call.
     */
    private void enviarUbicacion() {
        try {
            SessionManager.showProgress(ClienteOfflineActivity.this);
            Map<String, String> userParams = new HashMap<>();
            userParams.put(Keys.userUserKey, URLEncoder.encode(sessionManager.getUser(), "UTF-8"));
            userParams.put(Keys.userPasswordKey, URLEncoder.encode(sessionManager.getPassword(), "UTF-8"));
            userParams.put(Keys.companySlugKey, URLEncoder.encode(sessionManager.getCompanySlug(), "UTF-8"));
            userParams.put("clnteId", URLEncoder.encode(launchIntent.getStringExtra("adId"), "UTF-8"));
            // The doubles are appended through string concatenation, so a value such as -74.5 goes
            // out as "-74.5" with no encoding step.
            userParams.put("clnteLngtud", longitud + "");
            userParams.put("clnteLttud", latitud + "");
            String queryString = QueryBuilder.build(userParams);
            Call<ResponseBody> call = apiService.actualizar_ubicacion_cliente(queryString, ServiceFactory.buildHeaders(getBaseContext()));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // A non-2xx reply skips parsing entirely. The hideProgress calls after
                        // this block still dismiss the indicator.
                        if (response.isSuccessful()) {
                            String rawResponse = response.body().string();
                            JSONObject json = new JSONObject(rawResponse);
                            // Both outcomes of the parsed flag show the server's "mensaje" the
                            // same way; the flag does not change what the user sees here.
                            boolean flag = ResponseParser.parseFlagTwo(rawResponse);
                            if (!flag) {
                                Toast.makeText(getBaseContext(), json.getString("mensaje"), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getBaseContext(), json.getString("mensaje"), Toast.LENGTH_LONG).show();
                            }
                            SessionManager.hideProgress();
                        }
                        SessionManager.hideProgress();
                    } catch (JSONException e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    } catch (IOException e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                    // Reached after normal completion and after either catch, so the indicator is
                    // dismissed whatever happened while parsing.
                    SessionManager.hideProgress();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(throwable));
                    Log.d("info AdDetails error", String.valueOf(throwable.getMessage() + throwable.getCause() + throwable.fillInStackTrace()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Opens on the date stored in calendario and writes the chosen day back into it before
     * formatting. The picker's zero-based monthOfYear matches Calendar.MONTH, so it is stored
     * unchanged. The yyyy/MM/dd pattern prints the month one-based with two digits, which is the
     * same pattern the agenda dialog uses for its default date.
     */
    private void showDatePicker(final EditText dateText) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendario.set(Calendar.YEAR, year);
                calendario.set(Calendar.MONTH, monthOfYear);
                calendario.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String format = "yyyy/MM/dd";
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());

                if (dateText != null) {
                    dateText.setText(sdf.format(calendario.getTime()));
                }
            }
        }, calendario.get(Calendar.YEAR), calendario.get(Calendar.MONTH), calendario.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Unlike the date picker, this always opens on the current clock time and keeps no memory of
     * earlier choices. Locale.US forces ASCII digits, so 9 and 5 are written as "09:05" in 24-hour
     * form.
     */
    private void showTimePicker(final EditText timeText) {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                if (timeText != null) {
                    timeText.setText(String.format(Locale.US, "%02d:%02d", hour, minute));
                }
            }
        }, hour, minute, true);//Yes 24 hour time
        mTimePicker.show();
    }

    /**
     * Compares fragment references, not tags. If no fragment carries the search tag,
     * findFragmentByTag gives null, which differs from the current fragment whenever the container
     * holds one, so a fresh ClientListFragment is pushed. Only when the tagged list is already
     * shown does the text go to searchController instead. Any exception is reported in a toast.
     */
    private void buscarTexto(String textoBuscar) {

        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment searchResultFragment = fragmentManager.findFragmentByTag("FragmentCatSubNSearch");
            Fragment currentFragment = fragmentManager.findFragmentById(R.id.frameContainer);

            ClientListFragment clientListFragment = new ClientListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", "");
            bundle.putBoolean("favorito", true);
            bundle.putString("title", textoBuscar);
            Log.i(logTag, textoBuscar);
            clientListFragment.setArguments(bundle);

            if (searchResultFragment != currentFragment) {
                reemplazarFragment(clientListFragment, "FragmentCatSubNSearch");
            } else {
                searchController.onSearch(textoBuscar);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), logTag + " " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the note types, picks a default, binds the spinner and restores the current selection.
     * With an empty list no default is set, so selectedTipoNotaId stays blank and the note save
     * button later shows the required-field message instead of sending.
     */
    private void cargarTiposNota() {
        try {
            List<LabelEntry> items = tipoNotaRepository.listarTipos();
            // The first item becomes the default only when nothing was chosen before, so reloading
            // keeps an earlier choice.
            if (!items.isEmpty() && Utilities.isNullOrBlank(selectedTipoNotaId)) {
                selectedTipoNotaId = String.valueOf(items.get(0).getCount());
            }
            TipoNotaSpinnerAdapter adapter = new TipoNotaSpinnerAdapter(this, items, 1);
            tipoNotaSpinner.setAdapter(adapter);
            tipoNotaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    LabelEntry selected = (LabelEntry) parent.getAdapter().getItem(position);
                    // Keeps the id in string form, matching the form used by the restore loop
                    // below and by guardarNota.
                    selectedTipoNotaId = String.valueOf(selected.getCount());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            // Looks for the item whose getCount() string equals the stored id. setSelection(i,
            // true) then fires onItemSelected, which writes back the same id. If no item matches,
            // the spinner stays on its first entry while the stored id is left as it was.
            if (!Utilities.isNullOrBlank(selectedTipoNotaId)) {
                for (int i = 0; i < items.size(); i++) {
                    if (String.valueOf(items.get(i).getCount()).equals(String.valueOf(selectedTipoNotaId))) {
                        tipoNotaSpinner.setSelection(i, true);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the menu back to its closed state. rotation(0) is absolute, so the main button returns
     * to upright whatever angle it reached. Each layout's translation goes back to 0 before it is
     * hidden, so the next opening starts from the resting position.
     */
    private void cerrarMenuFab() {
        fabMenuOpen = false;
        fabMenu.animate().rotation(0);
        layoutGeolocalizar.animate().translationY(0);
        layoutVerMapa.animate().translationY(0);
        layoutWhatsapp.animate().translationY(0);
        layoutWhatsappBusiness.animate().translationY(0);
        layoutAgregarUsuario.animate().translationY(0);
        layoutAgregarNota.animate().translationY(0);
        layoutVerNota.animate().translationY(0);
        layoutLlamar.animate().translationY(0);
        layoutAdicionales.animate().translationY(0);
        layoutAgendar.animate().translationY(0);

        layoutWhatsapp.setVisibility(View.GONE);
        layoutWhatsappBusiness.setVisibility(View.GONE);
        layoutAgregarUsuario.setVisibility(View.GONE);
        layoutAgregarNota.setVisibility(View.GONE);
        layoutVerNota.setVisibility(View.GONE);
        layoutVerMapa.setVisibility(View.GONE);
        layoutGeolocalizar.setVisibility(View.GONE);
        layoutLlamar.setVisibility(View.GONE);
        layoutAdicionales.setVisibility(View.GONE);
        layoutAgendar.setVisibility(View.GONE);
    }

    /**
     * scheduledDate arrives as "yyyy/MM/dd HH:mm", built from the two agenda fields. The same
     * encoded value fills the schedule date and both ends of the from/to range, so the entry
     * covers a single moment. The note text is read from agendaTexto at call time, after any "---"
     * placeholder has been set.
     */
    private void guardarAgenda(String scheduledDate) {
        try {
            SessionManager.showProgress(ClienteOfflineActivity.this);

            Map<String, String> userParams = new HashMap<>();
            userParams.put(Keys.userUserKey, URLEncoder.encode(sessionManager.getUser(), "UTF-8"));
            userParams.put(Keys.userPasswordKey, URLEncoder.encode(sessionManager.getPassword(), "UTF-8"));
            userParams.put(Keys.companySlugKey, URLEncoder.encode(sessionManager.getCompanySlug(), "UTF-8"));
            userParams.put(Keys.agendaCustomerIdKey, launchIntent.getStringExtra("adId"));
            userParams.put(Keys.agendaScheduleDateKey, URLEncoder.encode(scheduledDate, "UTF-8"));
            userParams.put(Keys.dateFromKey, URLEncoder.encode(scheduledDate, "UTF-8"));
            userParams.put(Keys.dateToKey, URLEncoder.encode(scheduledDate, "UTF-8"));
            userParams.put(Keys.agendaNoteKey, URLEncoder.encode(agendaTexto.getText().toString(), "UTF-8"));
            String queryString = QueryBuilder.build(userParams);
            Call<ResponseBody> call = apiService.registrar_agenda(queryString, ServiceFactory.buildHeaders(this));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String rawResponse = response.body().string();
                            JSONObject json = new JSONObject(rawResponse);
                            boolean flag = ResponseParser.parseFlagTwo(rawResponse);
                            // The dialog is dismissed and "mensaje" shown only when the parsed
                            // flag is false. Either way, any successful HTTP reply clears the
                            // agenda text below.
                            if (!flag) {
                                dialogRegistrarAgenda.dismiss();
                                Toast.makeText(ClienteOfflineActivity.this, json.getString("mensaje"), Toast.LENGTH_LONG).show();
                            }
                            agendaTexto.setText("");
                        }
                        SessionManager.hideProgress();
                    } catch (JSONException e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    } catch (IOException e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                    SessionManager.hideProgress();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(throwable));
                    Log.d("info AdDetails error", String.valueOf(throwable.getMessage() + throwable.getCause() + throwable.fillInStackTrace()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Sends the client id, the selected note type and the note text. Callers must ensure
     * selectedTipoNotaId is non-blank, because a null value makes URLEncoder.encode throw and the
     * outer catch silently ends the attempt.
     */
    private void guardarNota() {
        try {
            SessionManager.showProgress(ClienteOfflineActivity.this);

            Map<String, String> userParams = new HashMap<>();
            userParams.put(Keys.userUserKey, URLEncoder.encode(sessionManager.getUser(), "UTF-8"));
            userParams.put(Keys.userPasswordKey, URLEncoder.encode(sessionManager.getPassword(), "UTF-8"));
            userParams.put(Keys.companySlugKey, URLEncoder.encode(sessionManager.getCompanySlug(), "UTF-8"));
            userParams.put("ntaClnteClnteId", launchIntent.getStringExtra("adId"));
            userParams.put("ntaClnteTpoNtaClnteId", URLEncoder.encode(selectedTipoNotaId, "UTF-8"));
            userParams.put("ntaClnteTxto", URLEncoder.encode(notaTexto.getText().toString(), "UTF-8"));
            String queryString = QueryBuilder.build(userParams);
            Call<ResponseBody> call = apiService.registroNotaCliente(queryString, ServiceFactory.buildHeaders(this));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String rawResponse = response.body().string();
                            JSONObject json = new JSONObject(rawResponse);
                            boolean flag = ResponseParser.parseFlagTwo(rawResponse);
                            // Both branches dismiss the note dialog; only the false-flag branch
                            // also shows the server's message.
                            if (!flag) {
                                dialogRegistrarNota.dismiss();
                                Toast.makeText(ClienteOfflineActivity.this, json.getString("mensaje"), Toast.LENGTH_LONG).show();
                            } else {
                                dialogRegistrarNota.dismiss();
                            }
                            notaTexto.setText("");
                        }
                        SessionManager.hideProgress();
                    } catch (JSONException e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    } catch (IOException e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                    SessionManager.hideProgress();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(throwable));
                    Log.d("info AdDetails error", String.valueOf(throwable.getMessage() + throwable.getCause() + throwable.fillInStackTrace()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Asks the server to register a login for this client. The client id is sent under the person
     * key and is also reused as the user value and as the alternate password value. The reply
     * fills the user-management dialog.
     */
    private void consultarUsuario() {
        try {
            SessionManager.showProgress(ClienteOfflineActivity.this);

            Map<String, String> userParams = new HashMap<>();
            userParams.put(Keys.userUserKey, URLEncoder.encode(sessionManager.getUser(), "UTF-8"));
            userParams.put(Keys.userPasswordKey, URLEncoder.encode(sessionManager.getPassword(), "UTF-8"));
            userParams.put(Keys.companySlugKey, URLEncoder.encode(sessionManager.getCompanySlug(), "UTF-8"));
            userParams.put(Keys.customerPersonIdKey, URLEncoder.encode(launchIntent.getStringExtra("adId"), "UTF-8"));
            userParams.put(Keys.userKey, URLEncoder.encode(launchIntent.getStringExtra("adId"), "UTF-8"));
            userParams.put(Keys.userPasswordAltKey, URLEncoder.encode(launchIntent.getStringExtra("adId"), "UTF-8"));

            String queryString = QueryBuilder.build(userParams);
            Call<ResponseBody> call = apiService.registrar_usuario_cliente(queryString, ServiceFactory.buildHeaders(getBaseContext()));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String rawResponse = response.body().string();
                            JSONObject json = new JSONObject(rawResponse);
                            boolean flag = ResponseParser.parseFlagTwo(rawResponse);
                            if (!flag) {
                                Toast.makeText(getBaseContext(), json.getString("mensaje"), Toast.LENGTH_LONG).show();
                                SessionManager.hideProgress();
                            } else {
                                Toast.makeText(getBaseContext(), getString(R.string.proceso_ejecutado_extisamente), Toast.LENGTH_LONG).show();
                            }
                            // The dialog is shown on any successful HTTP reply, whatever the flag.
                            // getString on the text key throws JSONException when that key is
                            // absent, and the catch then leaves extractoTexto unchanged while the
                            // dialog is already visible.
                            dialogGestionarUsuario.show();
                            textUsuario.setText(json.isNull(Keys.registerUserKey) ? "" : json.getString(Keys.registerUserKey));
                            textClave.setText(json.isNull(Keys.registerPasswordKey) ? "" : json.getString(Keys.registerPasswordKey));
                            extractoTexto = json.getString(Keys.registerTextKey);
                        }
                        SessionManager.hideProgress();
                    } catch (JSONException e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    } catch (IOException e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                    SessionManager.hideProgress();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(throwable));
                    Log.d("info AdDetails error", String.valueOf(throwable.getMessage() + throwable.getCause() + throwable.fillInStackTrace()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Makes each layout visible before animating it, so the views can be seen while they slide.
     * The ten layouts are lifted by ten successively larger dimension resources into a stack:
     * location nearest the main button, then map, add note, view note, call, extras, agenda, add
     * user, messaging and business messaging at the top. rotationBy(180) is relative, but
     * cerrarMenuFab resets to 0, so an open-close cycle ends upright.
     */
    private void abrirMenuFab() {
        fabMenuOpen = true;
        layoutWhatsappBusiness.setVisibility(View.VISIBLE);
        layoutWhatsapp.setVisibility(View.VISIBLE);
        layoutAgregarUsuario.setVisibility(View.VISIBLE);
        layoutGeolocalizar.setVisibility(View.VISIBLE);
        layoutVerMapa.setVisibility(View.VISIBLE);
        layoutAgregarNota.setVisibility(View.VISIBLE);
        layoutVerNota.setVisibility(View.VISIBLE);
        layoutAdicionales.setVisibility(View.VISIBLE);
        layoutLlamar.setVisibility(View.VISIBLE);
        layoutAgendar.setVisibility(View.VISIBLE);
        fabMenu.animate().rotationBy(180);
        layoutGeolocalizar.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        layoutVerMapa.animate().translationY(-getResources().getDimension(R.dimen.standard_100));
        layoutAgregarNota.animate().translationY(-getResources().getDimension(R.dimen.standard_145));
        layoutVerNota.animate().translationY(-getResources().getDimension(R.dimen.standard_190));
        layoutLlamar.animate().translationY(-getResources().getDimension(R.dimen.standard_235));
        layoutAdicionales.animate().translationY(-getResources().getDimension(R.dimen.standard_280));
        layoutAgendar.animate().translationY(-getResources().getDimension(R.dimen.standard_325));
        layoutAgregarUsuario.animate().translationY(-getResources().getDimension(R.dimen.standard_370));
        layoutWhatsapp.animate().translationY(-getResources().getDimension(R.dimen.standard_415));
        layoutWhatsappBusiness.animate().translationY(-getResources().getDimension(R.dimen.standard_460));
    }

    /**
     * Public setter for the coordinates used by the map button and by enviarUbicacion.
     */
    public void setUbicacion(double latitude, double longitud) {
        this.latitud = latitude;
        this.longitud = longitud;
    }

    /**
     * Dials directly with ACTION_CALL, which needs the call-phone permission to be granted at
     * runtime. It runs only after mostrarDialogoLlamar has shown a dialog, and it closes that
     * dialog once the call intent is started.
     */
    public void llamarTelefono() {
        if (activeCallDialog != null) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telefono)));
            activeCallDialog.dismiss();
        }
    }

    /**
     * Builds a new dialog on each call, showing telefono and tinting both buttons with the
     * session's primary color; Color.parseColor throws if that stored string is not a valid color.
     * The call button does not dial itself: it asks permissionHelper with code 1, and the dial
     * happens in onCallAction.
     */
    void mostrarDialogoLlamar() {
        dialogLlamar = new Dialog(this, R.style.customDialog);
        dialogLlamar.setCanceledOnTouchOutside(true);
        dialogLlamar.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLlamar.setContentView(R.layout.dialog_call);
        dialogLlamar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        TextView textView = dialogLlamar.findViewById(R.id.textView2);
        TextView verifiedOrNotText = dialogLlamar.findViewById(R.id.verifiedOrNotText);
        textView.setText(telefono);
        Button sendButton = dialogLlamar.findViewById(R.id.send_button);
        Button cancelButton = dialogLlamar.findViewById(R.id.cancel_button);
        verifiedOrNotText.setVisibility(View.VISIBLE);
        verifiedOrNotText.setText(getString(R.string.verificado));
        verifiedOrNotText.setBackgroundResource(R.drawable.ic_oncall_red_logo);
        sendButton.setBackgroundColor(Color.parseColor(sessionManager.getPrimaryColor()));
        cancelButton.setBackgroundColor(Color.parseColor(sessionManager.getPrimaryColor()));
        sendButton.setText(getString(R.string.llamar));
        cancelButton.setText(getString(R.string.cancelar));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionHelper.requestCallPhonePermission(1);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogLlamar.dismiss();
            }
        });
        activeCallDialog = dialogLlamar;
        activeCallDialog.show();
    }

    /**
     * Replaces the container's content and records the transaction on the back stack under the
     * same tag, so Back restores the previous fragment.
     */
    public void reemplazarFragment(Fragment fragment, String tag) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.findFragmentByTag(tag);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameContainer, fragment, tag);

        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();
    }

    /**
     * Skips the transaction when a fragment with this tag already exists, so repeated taps do not
     * stack copies of the same screen.
     */
    public void mostrarFragmentSiNoExiste(Fragment fragment, String tag) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragmentExistente = fragmentManager.findFragmentByTag(tag);

        if (fragmentExistente == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frameContainer, fragment, tag);
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commit();
        }
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    /**
     * Adds without a back-stack entry, so Back from the initial fragment leaves the activity
     * instead of emptying the container. The tag check stops a second copy when the
     * FragmentManager has already restored the fragment after recreation.
     */
    public void agregarFragmentInicial(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragmentExistente = fragmentManager.findFragmentByTag(tag);

        if (fragmentExistente == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.frameContainer, fragment, tag);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onCallAction(int action) {
        if (action == 1) {
            llamarTelefono();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // The first entry is the recognizer's top candidate. An empty or missing list
                // throws here, and the catch reports it in a toast.
                String textoBuscar = result.get(0);
                if (textoBuscar != null) {
                    textoBuscar = textoBuscar.trim();
                    // Upper-casing uses the default locale and comes before the accent
                    // replacement, so only the five upper-case accented vowels need mapping. For
                    // example, "canción" becomes "CANCION". Other letters such as Ñ are left as
                    // they are.
                    textoBuscar = textoBuscar.toUpperCase();

                    textoBuscar = textoBuscar.replace("\u00c1", "A");
                    textoBuscar = textoBuscar.replace("\u00c9", "E");
                    textoBuscar = textoBuscar.replace("\u00cd", "I");
                    textoBuscar = textoBuscar.replace("\u00d3", "O");
                    textoBuscar = textoBuscar.replace("\u00da", "U");
                    textoBuscar = textoBuscar.trim();

                    buscarTexto(textoBuscar);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), logTag + " " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.i(logTag, "ADFASDFASDFASDFASDFASDFASDFASDFASFD");

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ad_detail_activity);

        sessionManager = new SessionManager(this);
        launchIntent = getIntent();

        // The status bar color needs API 21 or later; older devices keep the theme's color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(sessionManager.getPrimaryColor()));
        }

        tipoNotaRepository = new TipoNotaRepository(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        permissionHelper = new Listeners(this, ClienteOfflineActivity.this);
        apiService = ServiceFactory.createService(RemoteApi.class);

        fabMenu = findViewById(R.id.fab);
        fabMenu.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(sessionManager.getPrimaryColor())));
        // One button both opens and closes the menu, choosing from fabMenuOpen.
        fabMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!fabMenuOpen)
                    abrirMenuFab();
                else
                    cerrarMenuFab();
            }

        });

        fabMicrofono = findViewById(R.id.microfono);
        fabMicrofono.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(sessionManager.getPrimaryColor())));
        fabMicrofono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    try {
                        // No speech recognizer installed raises ActivityNotFoundException, which
                        // gets its own message instead of the generic error toast.
                        startActivityForResult(intent, 9);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_soporta_reconocimiento_voz), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), logTag + " " + e.getMessage(), Toast.LENGTH_LONG).show();

                }
            }
        });

        layoutWhatsapp = findViewById(R.id.fabLayoutWhatsapp);
        layoutGeolocalizar = findViewById(R.id.fabLayoutGeolocalizar);
        layoutAgregarUsuario = findViewById(R.id.fabLayoutAgregarUsuario);
        layoutVerMapa = findViewById(R.id.fabLayoutVerMapa);
        layoutAgregarNota = findViewById(R.id.fabLayoutAgregarNota);
        layoutVerNota = findViewById(R.id.fabLayoutVerNota);
        layoutLlamar = findViewById(R.id.fabLayoutLlamar);
        layoutAdicionales = findViewById(R.id.fabLayoutAdicionales);
        layoutAgendar = findViewById(R.id.fabLayoutAgendar);
        layoutWhatsappBusiness = findViewById(R.id.fabLayoutWhatsappBusiness);

        ClienteDetalleOfflineFragment clientDetailFragment = new ClienteDetalleOfflineFragment();
        Bundle bundle = new Bundle();
        // The detail fragment gets the client id plus the serialized customer data passed straight
        // through from the launch intent.
        bundle.putString("id", launchIntent.getStringExtra("adId"));
        bundle.putSerializable(Keys.customersKey, launchIntent.getSerializableExtra(Keys.customersKey));

        //Location Captured/////
        latitud = launchIntent.getDoubleExtra("clnteLttud", 0);
        // getDoubleExtra returns the 0 default when the extra is missing, which later counts as
        // "no position".
        longitud = launchIntent.getDoubleExtra("clnteLngtud", 0);
        telefono = launchIntent.getStringExtra("prsnaTlfnoCllar");
        clientDetailFragment.setArguments(bundle);

        agregarFragmentInicial(clientDetailFragment, "FragmentClienteDetalleOffline");

        fabGeolocalizar = findViewById(R.id.fabGeolocalizar);
        // Chooses between two paths from canGetLocation: a yes/no confirmation dialog when a
        // location can be obtained, or the tracker's settings alert otherwise. On confirm, a new
        // tracker is queried. If it cannot give a fix at that moment, the coordinates from the
        // launch intent stay in place and are sent when both are non-zero.
        fabGeolocalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationHelper = new GpsTracker(ClienteOfflineActivity.this);
                dialogLlamar = new Dialog(ClienteOfflineActivity.this, R.style.customDialog);
                if (locationHelper.canGetLocation()) {
                    dialogLlamar.setCanceledOnTouchOutside(true);
                    dialogLlamar.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogLlamar.setContentView(R.layout.dialog_reportes);
                    dialogLlamar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                    final Button sendButton = dialogLlamar.findViewById(R.id.send_button);
                    final Button cancelButton = dialogLlamar.findViewById(R.id.cancel_button);
                    TextView tituloTextView = dialogLlamar.findViewById(R.id.editText3);
                    tituloTextView.setText(getString(R.string.desea_actualizar_ubicacion));
                    sendButton.setBackgroundColor(Color.parseColor(sessionManager.getPrimaryColor()));
                    cancelButton.setBackgroundColor(Color.parseColor(sessionManager.getPrimaryColor()));
                    sendButton.setText(getString(R.string.si));
                    cancelButton.setText(getString(R.string.no));
                    sendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            locationHelper = new GpsTracker(ClienteOfflineActivity.this);
                            if (locationHelper.canGetLocation()) {
                                latitud = locationHelper.getLatitude();
                                longitud = locationHelper.getLongitude();
                            }

                            if (latitud != 0 && longitud != 0) {
                                enviarUbicacion();
                            } else {
                                Toast.makeText(ClienteOfflineActivity.this, getString(R.string.no_gps), Toast.LENGTH_LONG).show();
                            }
                            dialogLlamar.dismiss();
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogLlamar.dismiss();
                        }
                    });
                    dialogLlamar.show();
                } else {
                    locationHelper.showSettingsAlert();
                    dialogLlamar.dismiss();
                }
            }
        });

        // Opens the extra-charges screen for this client on the back stack, then folds the menu.
        fabAdicionales = findViewById(R.id.fabAdicionales);
        fabAdicionales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CobrosAdicionalesFragment cobrosAdicionalesFragment = new CobrosAdicionalesFragment();
                Bundle bundle = new Bundle();
                bundle.putString(Keys.customerPersonIdKey, launchIntent.getStringExtra("adId"));
                cobrosAdicionalesFragment.setArguments(bundle);
                reemplazarFragment(cobrosAdicionalesFragment, "FragmentAdicionalCliente");
                cerrarMenuFab();
            }
        });

        fabWhatsapp = findViewById(R.id.fabWhatsapp);
        // The intent is restricted to one package and is started only if resolveActivity finds a
        // handler; with the app absent the tap does nothing. telefono must be non-null here
        // because trim() is called on it.
        fabWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setPackage("com.whatsapp");
                intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + telefono.trim() + "&text="));
                if (intent.resolveActivity(getBaseContext().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });

        fabWhatsappBusiness = findViewById(R.id.fabWhatsappBusiness);
        // Same flow as the previous button, but aimed at the business variant's package.
        fabWhatsappBusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setPackage("com.whatsapp.w4b");
                intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + telefono.trim() + "&text="));
                if (intent.resolveActivity(getBaseContext().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });

        fabVerMapa = findViewById(R.id.fabVerMapa);
        // Puts the current latitud/longitud into a map query and lets the system pick a handler.
        // Coordinates of 0,0 are sent as they are, with no check.
        fabVerMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = "http://maps.google.com/maps?q=loc:" + latitud + "," + longitud + " (--)";
                Intent intentoAbrirMapa = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intentoAbrirMapa);
                cerrarMenuFab();
            }
        });

        fabLlamar = findViewById(R.id.fabLLamar);
        fabLlamar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarDialogoLlamar();
                cerrarMenuFab();
            }
        });

        // The user-management dialog is built once and reused. Its copy and share buttons are
        // captured as final locals so the add-user handler can bind them later.
        dialogGestionarUsuario = new Dialog(this, R.style.customDialog);
        dialogGestionarUsuario.setCanceledOnTouchOutside(true);
        dialogGestionarUsuario.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogGestionarUsuario.setContentView(R.layout.dialog_gestionar_usuario);
        textUsuario = dialogGestionarUsuario.findViewById(R.id.textUsuario);
        textClave = dialogGestionarUsuario.findViewById(R.id.textClave);

        final Button copiarButton = dialogGestionarUsuario.findViewById(R.id.copiar_button);
        copiarButton.setBackgroundColor(Color.parseColor(sessionManager.getPrimaryColor()));
        final Button compartirButton = dialogGestionarUsuario.findViewById(R.id.compartir_button);
        compartirButton.setBackgroundColor(Color.parseColor(sessionManager.getPrimaryColor()));

        // The note and agenda dialogs are also built once. Their text fields keep content between
        // openings until a successful save clears them.
        dialogRegistrarNota = new Dialog(this, R.style.customDialog);
        dialogRegistrarNota.setCanceledOnTouchOutside(true);
        dialogRegistrarNota.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRegistrarNota.setContentView(R.layout.dialog_registrar_nota);

        tipoNotaSpinner = dialogRegistrarNota.findViewById(R.id.spinner);
        notaTexto = dialogRegistrarNota.findViewById(R.id.editText3);

        dialogRegistrarAgenda = new Dialog(this, R.style.customDialog);
        dialogRegistrarAgenda.setCanceledOnTouchOutside(true);
        dialogRegistrarAgenda.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRegistrarAgenda.setContentView(R.layout.dialog_registrar_agenda);

        agendaTexto = dialogRegistrarAgenda.findViewById(R.id.editText3);

        // Must come after the spinner lookup above, because it binds the adapter to that spinner.
        cargarTiposNota();

        fabAgregarNota = findViewById(R.id.fabAgregarNota);
        fabAgregarNota.setOnClickListener(new View.OnClickListener() {
            // Buttons are rebound on each opening; setOnClickListener replaces the earlier
            // listener, so handlers do not pile up. The delete button is hidden because this
            // dialog only creates notes.
            @Override
            public void onClick(View v) {
                try {
                    cerrarMenuFab();
                    dialogRegistrarNota.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                    final Button sendButton = dialogRegistrarNota.findViewById(R.id.send_button);
                    final Button cancelButton = dialogRegistrarNota.findViewById(R.id.cancel_button);
                    final Button deleteButton = dialogRegistrarNota.findViewById(R.id.eliminar_button);
                    deleteButton.setVisibility(View.GONE);
                    deleteButton.setBackgroundColor(Color.parseColor(sessionManager.getPrimaryColor()));
                    deleteButton.setText(getString(R.string.eliminar));
                    sendButton.setBackgroundColor(Color.parseColor(sessionManager.getPrimaryColor()));
                    cancelButton.setBackgroundColor(Color.parseColor(sessionManager.getPrimaryColor()));
                    sendButton.setText(getString(R.string.guardar));
                    cancelButton.setText(getString(R.string.cancelar));
                    sendButton.setVisibility(View.VISIBLE);
                    sendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Blank text is replaced by "---", so a note can be saved with only
                            // its type. The type is checked before the client id, so a missing
                            // type is reported first.
                            if (Utilities.isNullOrBlank(notaTexto.getText().toString())) {
                                notaTexto.setText("---");
                            }
                            if (Utilities.isNullOrBlank(selectedTipoNotaId)) {
                                Toast.makeText(ClienteOfflineActivity.this, new StringBuilder().append(getString(R.string.tipo_nota_cliente)).append(" ").append(getString(R.string.campo_requerido)).toString(), Toast.LENGTH_LONG).show();
                            } else if (!Utilities.isNullOrBlank(launchIntent.getStringExtra("adId"))) {
                                dialogRegistrarNota.dismiss();
                                guardarNota();
                            } else {
                                Toast.makeText(ClienteOfflineActivity.this, new StringBuilder().append(getString(R.string.cliente)).append(" ").append(getString(R.string.campo_requerido)).toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogRegistrarNota.dismiss();
                        }
                    });
                    dialogRegistrarNota.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        fabAgregarUsuario = findViewById(R.id.fabAgregarUsuario);
        fabAgregarUsuario.setOnClickListener(new View.OnClickListener() {
            // consultarUsuario runs asynchronously and its callback shows the dialog. The button
            // labels and handlers set here are ready before that reply arrives.
            @Override
            public void onClick(View v) {
                try {
                    consultarUsuario();

                    copiarButton.setText(getString(R.string.copiar));
                    compartirButton.setText(getString(R.string.compartir));
                    copiarButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // extractoTexto is read at click time, so the copied text comes
                                // from the latest registration reply.
                                ClipData clip = ClipData.newPlainText("Intent", extractoTexto);
                                getBaseContext();
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(getBaseContext(), getString(R.string.copiado), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    compartirButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                // These checks only write log lines; sharing continues whatever
                                // they report.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    if (Environment.isExternalStorageManager()) {
                                        Log.i(logTag, "Environment true --------->");
                                    } else {
                                        Log.i(logTag, "Environment false --------->");
                                    }
                                } else {
                                    ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    Log.i(logTag, "Environment false false --------->");
                                }

                                // Sends extractoTexto as plain text through a system chooser,
                                // letting the user pick any app that accepts ACTION_SEND.
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, extractoTexto);
                                startActivity(Intent.createChooser(shareIntent, getString(R.string.compartir_extracto_prestamo)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        fabAgendar = findViewById(R.id.fabAgendar);
        fabAgendar.setOnClickListener(new View.OnClickListener() {
            // Each opening pre-fills the date and time with the current moment in the formats
            // guardarAgenda expects, joined later by one space.
            @Override
            public void onClick(View v) {
                try {
                    cerrarMenuFab();
                    dialogRegistrarAgenda.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                    final Button sendButton = dialogRegistrarAgenda.findViewById(R.id.send_button);
                    final Button cancelButton = dialogRegistrarAgenda.findViewById(R.id.cancel_button);
                    final Button deleteButton = dialogRegistrarAgenda.findViewById(R.id.eliminar_button);
                    final EditText fechaField = dialogRegistrarAgenda.findViewById(R.id.textFecha);

                    String currentDate = Utilities.formatDate(new Date(), "yyyy/MM/dd");
                    fechaField.setText(currentDate);

                    fechaField.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent motionEvent) {
                            // Opens the picker on finger-down and returns false, so the field
                            // still receives its normal touch handling.
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                showDatePicker(fechaField);
                            }
                            return false;
                        }
                    });

                    final EditText horaField = dialogRegistrarAgenda.findViewById(R.id.textHora);
                    String currentTime = Utilities.formatDate(new Date(), "HH:mm");
                    horaField.setText(currentTime);

                    horaField.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                showTimePicker(horaField);
                            }
                            return false;
                        }
                    });

                    deleteButton.setVisibility(View.GONE);
                    deleteButton.setBackgroundColor(Color.parseColor(sessionManager.getPrimaryColor()));
                    deleteButton.setText(getString(R.string.eliminar));
                    sendButton.setBackgroundColor(Color.parseColor(sessionManager.getPrimaryColor()));
                    cancelButton.setBackgroundColor(Color.parseColor(sessionManager.getPrimaryColor()));
                    sendButton.setText(getString(R.string.guardar));
                    cancelButton.setText(getString(R.string.cancelar));
                    sendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A blank note becomes "---", so an agenda entry can be saved with
                            // only its date and time.
                            if (Utilities.isNullOrBlank(agendaTexto.getText().toString())) {
                                agendaTexto.setText("---");
                            }

                            dialogRegistrarAgenda.dismiss();
                            guardarAgenda(fechaField.getText().toString() + " " + horaField.getText().toString());
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogRegistrarAgenda.dismiss();
                        }
                    });
                    dialogRegistrarAgenda.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Boton ver nota: muestra las notas registradas del cliente
        fabVerNota = findViewById(R.id.fabVerNota);
        fabVerNota.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cerrarMenuFab();
                NotaClienteFragment notaClienteFragment = new NotaClienteFragment();
                Bundle bundle = new Bundle();
                bundle.putString(Keys.customerPersonIdKey, launchIntent.getStringExtra("adId"));
                notaClienteFragment.setArguments(bundle);
                // Opening the notes screen again while it is already on the stack does nothing.
                mostrarFragmentSiNoExiste(notaClienteFragment, "FragmentNotaClienteDetalle");
            }
        });

        // Runs after every button has been found above; moving it earlier would hit buttons that
        // are still null.
        fabWhatsappBusiness.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(sessionManager.getPrimaryColor())));
        fabWhatsapp.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(sessionManager.getPrimaryColor())));
        fabGeolocalizar.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(sessionManager.getPrimaryColor())));
        fabVerMapa.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(sessionManager.getPrimaryColor())));
        fabAgregarNota.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(sessionManager.getPrimaryColor())));
        fabVerNota.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(sessionManager.getPrimaryColor())));
        fabLlamar.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(sessionManager.getPrimaryColor())));
        fabAdicionales.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(sessionManager.getPrimaryColor())));
        fabAgendar.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(sessionManager.getPrimaryColor())));
        fabAgregarUsuario.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(sessionManager.getPrimaryColor())));
        toolbar.setBackgroundColor(Color.parseColor(sessionManager.getPrimaryColor()));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        LinearLayout layout = findViewById(R.id.AdDetailsAdmob);
        // The banner goes into the layout with this id; the ad loading itself is handled by
        // AdManager.
        AdManager.loadBanner(this, layout);

        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // A failed token fetch is only logged; the previously saved token, if any, is
                    // left in place.
                    if (!task.isSuccessful()) {
                        Log.w(logTag, "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    String token = task.getResult();

                    sessionManager.saveFcmToken(token);
                }
            });
        } catch (Exception e) {
            Log.i(logTag, e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            sessionManager = new SessionManager(this);

            Log.i(logTag, "ONRESUME ====> " + logTag);
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {

        onBackPressed();
        return true;
    }

    /**
     * Gives buscarTexto the listener it needs for searches while the client list is already shown.
     */
    public void setSearchController(HomeActivity.SearchListener controller) {
        this.searchController = controller;
    }
}
