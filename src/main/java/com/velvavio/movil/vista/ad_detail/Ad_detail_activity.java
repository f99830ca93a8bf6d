/*
 * Shows one customer's detail screen, picked by the adId intent extra, with a floating action menu
 * of things to do for that customer. onCreate reads the extras (id, coordinates, phone) and adds
 * AdDetailFragment to frameContainer. It then builds the user, note, agenda and transfer dialogs
 * once and wires each floating button to a dialog, a fragment, an external intent or a server
 * call. The server calls all follow one pattern: show progress, URL-encode the session user,
 * password and company slug with the customer data, enqueue a RemoteApi call, and hide progress on
 * every callback path. Fields such as latitude, longitude, phone, noteTypeId and shareText are
 * written by setters, listeners and callbacks and read by later actions.
 */
package com.velvavio.movil.vista.ad_detail;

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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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

import com.google.android.gms.tasks.Task;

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
 * Implements Listeners.ProgressListener so the permission helper built in onCreate, which gets
 * this activity as its listener, can call back onCallAction with the request code it was given.
 */
public class Ad_detail_activity extends AppCompatActivity implements Listeners.ProgressListener {

    /**
     * Each layout holds one entry of the floating menu; expandFabMenu makes all of them visible
     * and slides them upward, collapseFabMenu slides them back to 0 and sets them to GONE.
     */
    LinearLayout layoutWhatsapp;
    LinearLayout layoutTransladar;
    LinearLayout layoutWhatsappBusiness;
    LinearLayout layoutGeolocalizar;
    LinearLayout layoutAgendar;
    LinearLayout layoutLlamar;
    LinearLayout layoutAgregarNota;
    LinearLayout layoutAdicionales;
    LinearLayout layoutVerNota;
    LinearLayout layoutVerMapa;
    LinearLayout layoutAgregarUsuario;

    /**
     * Both live inside dialogGestionarUsuario and are filled from the generateUser response, empty
     * when the JSON value is null or absent.
     */
    TextView textUsuario;
    TextView textClave;

    /**
     * Each input comes from its own dialog, all under the id editText3; the matching save method
     * reads the current text when it builds its parameters.
     */
    EditText editTextNota;
    EditText editTextAgenda;
    EditText editTextTranslado;

    /**
     * Found in dialogRegistrarNota; its selection listener, set in loadNoteTypes, keeps noteTypeId
     * matched to the row shown.
     */
    Spinner spinnerTipoNota;

    /**
     * fabMenu toggles the menu through menuExpanded and fabMicrofono starts speech input; onCreate
     * tints every one of these buttons with the session primary color.
     */
    FloatingActionButton fabMenu;
    FloatingActionButton fabMicrofono;
    FloatingActionButton fabGeolocalizar;
    FloatingActionButton fabVerMapa;
    FloatingActionButton fabAgregarNota;
    FloatingActionButton fabVerNota;
    FloatingActionButton fabWhatsapp;
    FloatingActionButton fabWhatsappBusiness;
    FloatingActionButton fabLlamar;
    FloatingActionButton fabAdicionales;
    FloatingActionButton fabAgendar;
    FloatingActionButton fabTransladar;
    FloatingActionButton fabAgregarUsuario;

    /**
     * Retrofit service created once in onCreate; every server request in this activity goes
     * through this instance.
     */
    RemoteApi apiService;
    /**
     * Holds the share text from the last generateUser response; the copy and share buttons read
     * whatever value it has at the moment they are tapped.
     */
    String shareText;

    /**
     * dialogLlamar is reused for both the location-update prompt and the call dialog, and each
     * open creates a new instance. dialogLlamarConfirm is set only by showCallDialog, and
     * callPhone does nothing while it is still null.
     */
    Dialog dialogLlamar;
    Dialog dialogLlamarConfirm;

    /**
     * Recreated on each geolocate tap and again on confirm, so the confirm reads a current fix
     * instead of the one from the first check.
     */
    GpsTracker locationTracker;
    /**
     * Built with this activity as both context and listener; the call dialog asks it for the call
     * permission using code 1.
     */
    Listeners permissionHelper;
    /**
     * Supplies the credentials, company slug, theme colors and settings strings; onResume replaces
     * it with a new instance.
     */
    SessionManager session;

    /**
     * Built once in onCreate and reused; the button handlers only restyle, rewire and show them,
     * so the views looked up from them stay valid for the activity's life.
     */
    Dialog dialogGestionarUsuario;
    Dialog dialogRegistrarNota;
    Dialog dialogRegistrarAgenda;
    Dialog dialogRegistrarTranslado;

    /**
     * Local source of the note types shown in spinnerTipoNota.
     */
    TipoNotaRepository noteTypeRepository;
    /**
     * String form of the chosen type's getCount value. loadNoteTypes fills it with the first
     * type's value when it is blank, and the spinner listener rewrites it on each selection;
     * saveNote sends it.
     */
    String noteTypeId;

    /**
     * Set through setHomeCallback; openSearch calls it only when the search list fragment is
     * already the one in frameContainer.
     */
    HomeActivity.SearchListener homeCallback;

    /**
     * Launching intent, kept so that later actions can reread adId and the other extras.
     */
    Intent adIntent;

    /**
     * Extra names that callPhone puts on the call intent, each with the value 0, to pick the first
     * SIM on dialers that read one of them.
     */
    private static final String[] SIM_SLOT_KEYS = {
            "extra_asus_dial_use_dualsim",
            "com.android.phone.extra.slot",
            "slot",
            "simslot",
            "sim_slot",
            "subscription",
            "Subscription",
            "phone",
            "com.android.phone.DialingMode",
            "simSlot",
            "slot_id",
            "simId",
            "simnum",
            "phone_type",
            "slotId",
            "slotIdx"
    };

    /**
     * Simple class name, used as the log tag and as a prefix on error toasts.
     */
    private String tag = this.getClass().getSimpleName();
    /**
     * Read by fabMenu's listener. expandFabMenu is the only place that sets it true, and
     * collapseFabMenu is the only place that sets it false.
     */
    boolean menuExpanded = false;
    /**
     * Comes from the prsnaTlfnoCllar extra or setPhone; read by both chat buttons, the call dialog
     * and callPhone.
     */
    String phone;
    /**
     * Customer coordinates. They start from the intent extras (0.0 when absent) and can be
     * replaced by setLocation or by a GPS fix. A value of 0.0 on either axis counts as no location
     * when updating.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Shared by showDatePicker: it seeds the picker and keeps the last date picked, so opening the
     * picker again starts from that date.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Sends the current longitude and latitude for this customer to actualizar_ubicacion_cliente.
     * The coordinates go in as plain double text with no URL encoding, so 4.6 becomes "4.6". The
     * credentials, slug and id are encoded. Failures are only logged, and a non-2xx response just
     * hides the progress without any message.
     */
    private void updateLocation() {
        try {
            // The progress shown here is hidden on every path: both callbacks, their catches, and
            // the outer catch if building the parameters throws.
            SessionManager.showProgress(this);
            Map<String, String> params = new HashMap<>();
            // URLEncoder with UTF-8 turns reserved characters into escapes before QueryBuilder
            // joins the map, for example a space becomes "+" and "&" becomes "%26".
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            params.put("clnteId", URLEncoder.encode(adIntent.getStringExtra("adId"), "UTF-8"));
            params.put("clnteLngtud", longitude + "");
            params.put("clnteLttud", latitude + "");
            String qs = QueryBuilder.build(params);
            // Headers are built from the base context; the encoded parameter string is the call's
            // first argument.
            Call<ResponseBody> call = apiService.actualizar_ubicacion_cliente(qs, ServiceFactory.buildHeaders(this.getBaseContext()));
            // enqueue returns at once and the callbacks arrive later, so this method finishes
            // before the server answers.
            call.enqueue(new Callback<ResponseBody>() {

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
                            // The body is read into a string once and used twice: parsed as a
                            // JSONObject for mensaje, and checked by ResponseParser.
                            String jsonString = response.body().string();
                            JSONObject json = new JSONObject(jsonString);
                            // Either result of parseFlagTwo toasts the server's mensaje. A body
                            // without mensaje throws JSONException and ends in the catch below
                            // without a toast.
                            if (!ResponseParser.parseFlagTwo(jsonString)) {
                                Toast.makeText(Ad_detail_activity.this.getBaseContext(), json.getString("mensaje"), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(Ad_detail_activity.this.getBaseContext(), json.getString("mensaje"), Toast.LENGTH_LONG).show();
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
                    SessionManager.hideProgress();
                }

            });


        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }


    /**
     * Opens a date picker seeded from the shared calendar and writes the choice into dateText as
     * yyyy/MM/dd.
     */
    private void showDatePicker(final EditText dateText) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Establecer el calendario a la fecha seleccionada.
                calendar.set(Calendar.YEAR, year);
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged. A pick
                // of month index 2, day 7 prints as .../03/07 because the format adds one to the
                // month.
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The default locale decides the digits and symbols used in the formatted text.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                // With a null target the calendar is still updated but nothing is written.
                if (dateText != null) dateText.setText(sdf.format(calendar.getTime()));
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Opens a 24-hour time picker that starts at the current time, not at the field's text. The
     * choice is written as HH:mm with two-digit padding, so hour 9 and minute 5 become "09:05".
     */
    private void showTimePicker(final EditText timeText) {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(
                this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Obtienes la hora y los minutos
                if (timeText != null) timeText.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
            }
        }, hour, minute, true);
        timePickerDialog.show();
    }


    /**
     * Shows results for a spoken search. When the fragment tagged FragmentCatSubNSearch is the one
     * in frameContainer, the text goes to homeCallback so that fragment refreshes. Otherwise a new
     * ClientListFragment with empty id, favorito true and title set to the text is pushed on the
     * back stack under that tag.
     */
    private void openSearch(String search) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragmentCategoria = fm.findFragmentByTag("FragmentCatSubNSearch");
            Fragment currentFragment = fm.findFragmentById(R.id.frameContainer);

            ClientListFragment fragmentCatSubCat = new ClientListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", "");
            bundle.putBoolean("favorito", true);
            bundle.putString("title", search);
            Log.i(tag, search);
            fragmentCatSubCat.setArguments(bundle);
            // Compares references: it is true only when the tagged fragment is the one in the
            // container. Both lookups returning null also compare equal and take the homeCallback
            // path.
            if (fragmentCategoria == currentFragment) {
                homeCallback.onSearch(search);
            } else {
                showFragment(fragmentCatSubCat, "FragmentCatSubNSearch");
            }


        } catch (Exception e) {
            // Any failure here, including a call on an unset homeCallback, is reported as a toast
            // prefixed with the tag.
            e.printStackTrace();
            Toast.makeText(this.getApplicationContext(), tag + " " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Fills the note type spinner from the repository and keeps noteTypeId and the selected row in
     * step. A blank noteTypeId takes the first type's getCount value; an existing one selects the
     * row whose value matches. An empty list leaves noteTypeId as it was, and any exception is
     * only printed.
     */
    private void loadNoteTypes() {
        try {
            List<LabelEntry> tipos = noteTypeRepository.listarTipos();
            // It defaults only when there is a type to take and nothing is chosen yet, so an
            // earlier choice survives a reload.
            if (!tipos.isEmpty() && Utilities.isNullOrBlank(noteTypeId)) {
                noteTypeId = String.valueOf(tipos.get(0).getCount());
            }
            TipoNotaSpinnerAdapter adapterTipoNota = new TipoNotaSpinnerAdapter(this, tipos, 1);
            spinnerTipoNota.setAdapter(adapterTipoNota);
            // Every selection the spinner reports, made by the user or by code, rewrites
            // noteTypeId from that row's getCount.
            spinnerTipoNota.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                    LabelEntry selected = (LabelEntry) parent.getAdapter().getItem(position);
                    noteTypeId = String.valueOf(selected.getCount());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            if (!Utilities.isNullOrBlank(noteTypeId)) {
                for (int i = 0; i < tipos.size(); i++) {
                    // Both sides are compared as text, so a type whose getCount is 3 matches the
                    // noteTypeId "3".
                    if (String.valueOf(tipos.get(i).getCount()).equals(String.valueOf(noteTypeId))) {
                        // The loop stops at the first match; with no match the spinner keeps the
                        // row it shows by default.
                        spinnerTipoNota.setSelection(i, true);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the menu. It clears menuExpanded first so the next fabMenu tap expands again, then
     * animates each entry layout back to translationY 0. All eleven layouts are set to GONE in the
     * same pass, without waiting for the animations to end.
     */
    private void collapseFabMenu() {
        menuExpanded = false;
        // rotation(0) sets an absolute angle, while expandFabMenu adds 180 with rotationBy. One
        // expand followed by one collapse goes from 0 to 180 and back to 0.
        fabMenu.animate().rotation(0);
        layoutGeolocalizar.animate().translationY(0);
        layoutVerMapa.animate().translationY(0);
        layoutWhatsapp.animate().translationY(0);
        layoutWhatsappBusiness.animate().translationY(0);
        layoutTransladar.animate().translationY(0);
        layoutAgregarUsuario.animate().translationY(0);
        layoutLlamar.animate().translationY(0);
        layoutVerNota.animate().translationY(0);

        layoutAgregarNota.animate().translationY(0);
        layoutAdicionales.animate().translationY(0);

        layoutAgendar.animate().translationY(0);


        layoutWhatsapp.setVisibility(View.GONE);
        layoutWhatsappBusiness.setVisibility(View.GONE);
        layoutTransladar.setVisibility(View.GONE);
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
     * Registers an agenda entry for this customer through registrar_agenda. The date-time string
     * built by the agenda send button, "yyyy/MM/dd HH:mm", is encoded and sent under the schedule
     * date key and under both range keys. When parseFlagTwo returns false, the agenda dialog is
     * dismissed and mensaje is toasted. A failure shows a toast with the tag and the error
     * message.
     */
    private void saveAppointment(String date) {

        try {
            SessionManager.showProgress(this);

            Map<String, String> params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            // The customer id goes in without URL encoding, unlike the other values in this map.
            params.put(Keys.agendaCustomerIdKey, adIntent.getStringExtra("adId"));
            params.put(Keys.agendaScheduleDateKey, URLEncoder.encode(date, "UTF-8"));
            params.put(Keys.dateFromKey, URLEncoder.encode(date, "UTF-8"));
            params.put(Keys.dateToKey, URLEncoder.encode(date, "UTF-8"));
            // The note text is read now; the send button has already replaced blank text with
            // "---".
            params.put(Keys.agendaNoteKey, URLEncoder.encode(editTextAgenda.getText().toString(), "UTF-8"));
            String qs = QueryBuilder.build(params);


            Call<ResponseBody> call = apiService.registrar_agenda(qs, ServiceFactory.buildHeaders(this));

            call.enqueue(new Callback<ResponseBody>() {


                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Toast.makeText(Ad_detail_activity.this, tag + " " + t.getMessage(), Toast.LENGTH_LONG).show();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String jsonString = response.body().string();
                            JSONObject json = new JSONObject(jsonString);
                            if (!ResponseParser.parseFlagTwo(jsonString)) {
                                Ad_detail_activity.this.dialogRegistrarAgenda.dismiss();
                                Toast.makeText(Ad_detail_activity.this, json.getString("mensaje"), Toast.LENGTH_LONG).show();
                            }
                            // Runs for any successful HTTP response whatever parseFlagTwo
                            // returned, so the note field starts empty next time.
                            editTextAgenda.setText("");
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

            });

        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Registers a note for this customer through registroNotaCliente with the selected noteTypeId
     * and the note text. The send button checks that noteTypeId is not blank before it calls this
     * method. Whatever parseFlagTwo returns, the note dialog is dismissed, but mensaje is toasted
     * only when it returns false.
     */
    private void saveNote() {

        try {
            SessionManager.showProgress(this);

            Map<String, String> params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            params.put("ntaClnteClnteId", adIntent.getStringExtra("adId"));
            // Encoding a null noteTypeId would throw and end in the outer catch, which only hides
            // the progress.
            params.put("ntaClnteTpoNtaClnteId", URLEncoder.encode(noteTypeId, "UTF-8"));
            params.put("ntaClnteTxto", URLEncoder.encode(editTextNota.getText().toString(), "UTF-8"));
            String qs = QueryBuilder.build(params);


            Call<ResponseBody> call = apiService.registroNotaCliente(qs, ServiceFactory.buildHeaders(this));

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Toast.makeText(Ad_detail_activity.this, tag + " " + t.getMessage(), Toast.LENGTH_LONG).show();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String jsonString = response.body().string();
                            JSONObject json = new JSONObject(jsonString);
                            if (!ResponseParser.parseFlagTwo(jsonString)) {
                                Ad_detail_activity.this.dialogRegistrarNota.dismiss();
                                Toast.makeText(Ad_detail_activity.this, json.getString("mensaje"), Toast.LENGTH_LONG).show();
                            } else {
                                Ad_detail_activity.this.dialogRegistrarNota.dismiss();
                            }
                            // Cleared after any successful HTTP response, so the next note starts
                            // empty; on a failed call the typed text stays.
                            editTextNota.setText("");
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

            });

        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Moves this customer with the code typed or pasted into the transfer field, through
     * mover_cliente. The code is sent untrimmed, even though the send button checks its trimmed
     * length. Failures and non-2xx responses are only logged or ignored, and the dialog stays open
     * with its text.
     */
    private void saveTransfer() {

        try {
            SessionManager.showProgress(this);

            Map<String, String> params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            params.put(Keys.customerPersonIdKey, adIntent.getStringExtra("adId"));
            params.put(Keys.codeKey, URLEncoder.encode(editTextTranslado.getText().toString(), "UTF-8"));

            String qs = QueryBuilder.build(params);

            Call<ResponseBody> call = apiService.mover_cliente(qs, ServiceFactory.buildHeaders(this));

            call.enqueue(new Callback<ResponseBody>() {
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
                            String jsonString = response.body().string();
                            JSONObject json = new JSONObject(jsonString);
                            // Only when parseFlagTwo returns false does the dialog close, the
                            // screen go back and mensaje appear; otherwise nothing visible
                            // happens.
                            if (!ResponseParser.parseFlagTwo(jsonString)) {
                                Ad_detail_activity.this.dialogRegistrarTranslado.dismiss();
                                // onBackPressed pops the top back-stack entry, or finishes this
                                // activity when no entry is left.
                                Ad_detail_activity.this.onBackPressed();
                                Toast.makeText(Ad_detail_activity.this, json.getString("mensaje"), Toast.LENGTH_LONG).show();
                            }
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

            });

        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Asks registrar_usuario_cliente to create a login for this customer. The adId value is sent
     * under the person id, user and alternate password keys alike. Any successful HTTP response
     * opens dialogGestionarUsuario, fills the user and password fields and stores shareText. The
     * toast shows mensaje when parseFlagTwo returns false and a fixed success string otherwise.
     */
    private void generateUser() {

        try {
            SessionManager.showProgress(this);

            Map<String, String> params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            params.put(Keys.customerPersonIdKey, URLEncoder.encode(adIntent.getStringExtra("adId"), "UTF-8"));
            params.put(Keys.userKey, URLEncoder.encode(adIntent.getStringExtra("adId"), "UTF-8"));
            params.put(Keys.userPasswordAltKey, URLEncoder.encode(adIntent.getStringExtra("adId"), "UTF-8"));


            String qs = QueryBuilder.build(params);

            Call<ResponseBody> call = apiService.registrar_usuario_cliente(qs, ServiceFactory.buildHeaders(this.getBaseContext()));
            call.enqueue(new Callback<ResponseBody>() {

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
                            String jsonString = response.body().string();
                            JSONObject json = new JSONObject(jsonString);
                            if (!ResponseParser.parseFlagTwo(jsonString)) {
                                Toast.makeText(Ad_detail_activity.this.getBaseContext(), json.getString("mensaje"), Toast.LENGTH_LONG).show();
                                SessionManager.hideProgress();
                            } else {
                                Toast.makeText(Ad_detail_activity.this.getBaseContext(), getString(R.string.proceso_ejecutado_extisamente), Toast.LENGTH_LONG).show();
                            }

                            Ad_detail_activity.this.dialogGestionarUsuario.show();
                            // isNull is true both for a JSON null and for a missing key, so either
                            // case shows an empty field instead of throwing.
                            Ad_detail_activity.this.textUsuario.setText(json.isNull(Keys.registerUserKey) ? "" : json.getString(Keys.registerUserKey));
                            Ad_detail_activity.this.textClave.setText(!json.isNull(Keys.registerPasswordKey) ? json.getString(Keys.registerPasswordKey) : "");
                            // getString throws when this key is missing. The catch then runs with
                            // the dialog already shown and its fields filled, and shareText keeps
                            // its previous value.
                            shareText = json.getString(Keys.registerTextKey);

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

            });


        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Opens the menu. It sets menuExpanded first, makes all eleven entry layouts visible and
     * slides each one up by its own dimension so they stack above fabMenu.
     */
    private void expandFabMenu() {

        menuExpanded = true;
        layoutWhatsapp.setVisibility(View.VISIBLE);
        layoutWhatsappBusiness.setVisibility(View.VISIBLE);
        layoutTransladar.setVisibility(View.VISIBLE);
        layoutAgregarUsuario.setVisibility(View.VISIBLE);
        layoutGeolocalizar.setVisibility(View.VISIBLE);
        layoutVerMapa.setVisibility(View.VISIBLE);
        layoutAgregarNota.setVisibility(View.VISIBLE);
        layoutVerNota.setVisibility(View.VISIBLE);
        layoutAdicionales.setVisibility(View.VISIBLE);
        layoutLlamar.setVisibility(View.VISIBLE);
        layoutAgendar.setVisibility(View.VISIBLE);

        // rotationBy adds 180 to the current angle; collapseFabMenu later returns it to an
        // absolute 0.
        fabMenu.animate().rotationBy(180);

        // Negative translationY moves up. The dimen names step by 45, from standard_55 for
        // geolocate through standard_100 and standard_145 up to standard_505 for transfer, which
        // sets the stacking order; the real sizes come from resources.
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
        layoutTransladar.animate().translationY(-getResources().getDimension(R.dimen.standard_505));

    }

    /**
     * Replaces the coordinates that the map button and the next location update read; it does not
     * contact the server.
     */
    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Callback from the permission helper. Code 1 is the code the call dialog requests with and
     * dials through callPhone; other codes are ignored.
     */
    @Override
    public void onCallAction(int requestCode) {
        switch (requestCode) {
            case 1:
                callPhone();
                break;
        }
    }

    /**
     * Handles only request 9, the speech recognizer started by fabMicrofono, and only with
     * RESULT_OK and data present. The first phrase is trimmed, upper-cased and stripped of the
     * acute accent on the five upper-case vowels, so " José " becomes "JOSE", and is then passed
     * to openSearch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 9:
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        // Obtenemos el texto del listado
                        ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        // An empty result list throws here; the catch below reports it as a toast.
                        String search = result.get(0);
                        if (search != null) {
                            openSearch(search
                                    .trim()
                                    .toUpperCase()
                                    .replace("\u00c1", "A")
                                    .replace("\u00c9", "E")
                                    .replace("\u00cd", "I")
                                    .replace("\u00d3", "O")
                                    .replace("\u00da", "U").trim());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this.getApplicationContext(), tag + " " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
                break;
        }
    }

    /**
     * Also reached from the toolbar up arrow through onSupportNavigateUp, and from a transfer
     * whose response passes the check in saveTransfer.
     */
    @Override
    public void onBackPressed() {
        Log.i(tag, "ADFASDFASDFASDFASDFASDFASDFASDFASFD");
        super.onBackPressed();
    }

    /**
     * Builds the screen in a fixed order. The session is created before any color lookup, and the
     * extras are read before the detail fragment is added. The note dialog is built before
     * loadNoteTypes because that method needs spinnerTipoNota.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_detail_activity);

        session = new SessionManager(this);
        adIntent = getIntent();

        // color the status bar with the primary color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color.parseColor throws IllegalArgumentException on a color string it cannot read,
            // which would stop onCreate here; the same holds for every later primary color lookup.
            window.setStatusBarColor(Color.parseColor(session.getPrimaryColor())); //calling method to set color
        }

        noteTypeRepository = new TipoNotaRepository(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The activity is both the context and the ProgressListener, which is how onCallAction
        // gets called.
        permissionHelper = new Listeners(this, this);
        apiService = ServiceFactory.createService(RemoteApi.class);

        fabMenu = findViewById(R.id.fab);
        fabMenu.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(session.getPrimaryColor())));
        fabMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles on menuExpanded, which only the expand and collapse methods change.
                if (!menuExpanded) {
                    expandFabMenu();
                } else {
                    collapseFabMenu();
                }
            }
        });

        fabMicrofono = findViewById(R.id.microfono);
        fabMicrofono.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(session.getPrimaryColor())));

        fabMicrofono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The result arrives in onActivityResult under request code 9; devices with no
                    // recognizer get a toast instead.
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    try {
                        startActivityForResult(intent, 9);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(Ad_detail_activity.this.getApplicationContext(),
                                Ad_detail_activity.this.getString(R.string.no_soporta_reconocimiento_voz), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Ad_detail_activity.this.getApplicationContext(), tag + " " + e.getMessage(), Toast.LENGTH_LONG).show();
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
        layoutTransladar = findViewById(R.id.fabLayoutTransladar);

        // The detail fragment receives the customer id as "id". addFragment skips it when a
        // fragment with the FragmentAdDetail tag is already registered, as after the activity is
        // recreated with its fragments restored.
        Fragment details = new AdDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", adIntent.getStringExtra("adId"));
        // The extras default to 0.0 when absent, which the geolocate confirm treats as no
        // location.
        latitude = adIntent.getDoubleExtra("clnteLttud", 0.0);
        longitude = adIntent.getDoubleExtra("clnteLngtud", 0.0);
        phone = adIntent.getStringExtra("prsnaTlfnoCllar");
        details.setArguments(bundle);
        this.addFragment(details, "FragmentAdDetail");


        fabGeolocalizar = findViewById(R.id.fabGeolocalizar);
        fabGeolocalizar.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {

                // A fresh tracker checks whether location can be read. If it cannot, its settings
                // alert is shown instead of the prompt.
                locationTracker = new GpsTracker(Ad_detail_activity.this);
                dialogLlamar = new Dialog(Ad_detail_activity.this, R.style.customDialog);
                if (locationTracker.canGetLocation()) {
                    // Set Dialog contents
                    dialogLlamar.setCanceledOnTouchOutside(true);
                    dialogLlamar.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    dialogLlamar.setContentView(R.layout.dialog_reportes);
                    dialogLlamar.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.parseColor("#00000000")));

                    Button send = dialogLlamar.findViewById(R.id.send_button);
                    Button cancel = dialogLlamar.findViewById(R.id.cancel_button);

                    TextView textField = dialogLlamar.findViewById(R.id.editText3);

                    textField.setText(getString(R.string.desea_actualizar_ubicacion));
                    send.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
                    cancel.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
                    send.setText(getString(R.string.si));
                    cancel.setText(getString(R.string.no));

                    send.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Recreated on confirm to read a current fix. Without one, the
                            // previous coordinates, from the intent or an earlier fix, are kept.
                            locationTracker = new GpsTracker(Ad_detail_activity.this);
                            if (locationTracker.canGetLocation()) {
                                latitude = locationTracker.getLatitude();
                                longitude = locationTracker.getLongitude();
                            }
                            // Either coordinate being exactly 0.0 blocks the update and shows the
                            // no-GPS toast. Latitude 4.6 with longitude 0.0 is not sent.
                            if (latitude == 0.0 || longitude == 0.0) {
                                Toast.makeText(Ad_detail_activity.this, getString(R.string.no_gps), Toast.LENGTH_LONG).show();
                            } else {
                                updateLocation();


                            }
                            // Dismissed on both outcomes; updateLocation reports its own result
                            // through toasts.
                            dialogLlamar.dismiss();

                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialogLlamar.dismiss();
                        }
                    });
                    dialogLlamar.show();
                } else {
                    locationTracker.showSettingsAlert();
                    dialogLlamar.dismiss();
                }
            }
        });

        fabAdicionales = findViewById(R.id.fabAdicionales);
        fabAdicionales.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {

                // Additional charges screen for this customer, keyed by the person id.
                // showFragment replaces the container and pushes a back-stack entry each time,
                // even when a fragment with that tag already exists.
                Fragment fragmentAdicionalCliente = new CobrosAdicionalesFragment();
                Bundle bundleAdicionales = new Bundle();
                bundleAdicionales.putString(Keys.customerPersonIdKey, adIntent.getStringExtra("adId"));
                fragmentAdicionalCliente.setArguments(bundleAdicionales);
                showFragment(fragmentAdicionalCliente, "FragmentAdicionalCliente");
                collapseFabMenu();
            }
        });

        fabWhatsapp = findViewById(R.id.fabWhatsapp);
        fabWhatsapp.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // open whatsapp chat
                Intent sendIntent = new Intent("android.intent.action.MAIN");
                // The MAIN action given to the constructor is overwritten here. setPackage limits
                // resolution to that single app.
                sendIntent.setAction(Intent.ACTION_VIEW);
                sendIntent.setPackage("com.whatsapp");
                // The phone is put into the link as stored, only trimmed and not encoded, with an
                // empty text parameter. A null phone throws here.
                String phonenumberWith57 = "https://api.whatsapp.com/send?phone=" + phone.trim() + "&text=";
                sendIntent.setData(Uri.parse(phonenumberWith57));

                // When the target app is not installed, resolveActivity returns null and the tap
                // does nothing.
                if (sendIntent.resolveActivity(Ad_detail_activity.this.getBaseContext().getPackageManager()) != null) {
                    Ad_detail_activity.this.startActivity(sendIntent);
                }

            }
        });
        fabWhatsappBusiness = findViewById(R.id.fabWhatsappBusiness);
        fabWhatsappBusiness.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // open whatsapp business chat
                Intent sendIntent = new Intent("android.intent.action.MAIN");
                sendIntent.setAction(Intent.ACTION_VIEW);
                sendIntent.setPackage("com.whatsapp.w4b");
                // Same link as the plain chat button, but resolved only against the business app
                // package.
                String phonenumberWith57 = "https://api.whatsapp.com/send?phone=" + phone.trim() + "&text=";
                sendIntent.setData(Uri.parse(phonenumberWith57));

                if (sendIntent.resolveActivity(Ad_detail_activity.this.getBaseContext().getPackageManager()) != null) {
                    Ad_detail_activity.this.startActivity(sendIntent);
                }

            }
        });
        fabVerMapa = findViewById(R.id.fabVerMapa);
        fabVerMapa.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Builds a maps query from the current coordinates; 4.6 and -74.1 give
                // "q=loc:4.6,-74.1 (--)", with a fixed "--" label.
                String geoUri = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude + " (" + "" + "--" + ")";
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri));
                startActivity(intent);
                collapseFabMenu();
            }
        });
        fabLlamar = findViewById(R.id.fabLLamar);
        fabLlamar.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The call dialog stores itself in dialogLlamarConfirm, which callPhone needs
                // before it will dial.
                showCallDialog();
                collapseFabMenu();
            }
        });

        // Built once. generateUser's callback fills and shows it, and each fabAgregarUsuario tap
        // rewires its copy and share buttons.
        dialogGestionarUsuario = new Dialog(this, R.style.customDialog);
        dialogGestionarUsuario.setCanceledOnTouchOutside(true);
        dialogGestionarUsuario.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogGestionarUsuario.setContentView(R.layout.dialog_gestionar_usuario);
        textUsuario = dialogGestionarUsuario.findViewById(R.id.textUsuario);
        textClave = dialogGestionarUsuario.findViewById(R.id.textClave);
        final Button copyButton = dialogGestionarUsuario.findViewById(R.id.copiar_button);
        copyButton.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
        final Button shareButton = dialogGestionarUsuario.findViewById(R.id.compartir_button);
        shareButton.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));

        // spinnerTipoNota and editTextNota are looked up here so that loadNoteTypes below can fill
        // the spinner.
        dialogRegistrarNota = new Dialog(this, R.style.customDialog);
        dialogRegistrarNota.setCanceledOnTouchOutside(true);
        dialogRegistrarNota.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRegistrarNota.setContentView(R.layout.dialog_registrar_nota);
        spinnerTipoNota = dialogRegistrarNota.findViewById(R.id.spinner);
        editTextNota = dialogRegistrarNota.findViewById(R.id.editText3);


        dialogRegistrarAgenda = new Dialog(this, R.style.customDialog);
        dialogRegistrarAgenda.setCanceledOnTouchOutside(true);
        dialogRegistrarAgenda.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRegistrarAgenda.setContentView(R.layout.dialog_registrar_agenda);
        editTextAgenda = dialogRegistrarAgenda.findViewById(R.id.editText3);

        dialogRegistrarTranslado = new Dialog(this, R.style.customDialog);
        dialogRegistrarTranslado.setCanceledOnTouchOutside(true);
        dialogRegistrarTranslado.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRegistrarTranslado.setContentView(R.layout.dialog_registrar_translado);
        editTextTranslado = dialogRegistrarTranslado.findViewById(R.id.editText3);


        // Runs only after the note dialog exists, because it fills the spinner found inside it.
        loadNoteTypes();


        fabAgregarNota = findViewById(R.id.fabAgregarNota);
        fabAgregarNota.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                try {
                    collapseFabMenu();
                    // A color whose alpha is 00 is fully transparent, so only the dialog layout
                    // itself is drawn.
                    dialogRegistrarNota.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.parseColor("#00000000")));

                    final Button send = dialogRegistrarNota.findViewById(R.id.send_button);
                    Button cancel = dialogRegistrarNota.findViewById(R.id.cancel_button);
                    // The delete button is hidden when adding a note, although it is still styled
                    // and labeled.
                    Button delete = dialogRegistrarNota.findViewById(R.id.eliminar_button);
                    delete.setVisibility(View.GONE);
                    delete.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
                    delete.setText(getString(R.string.eliminar));

                    send.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
                    cancel.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
                    send.setText(getString(R.string.guardar));
                    cancel.setText(getString(R.string.cancelar));
                    send.setVisibility(View.VISIBLE);
                    send.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Blank note text is replaced by "---" before saveNote reads the
                            // field, so the request never carries empty text.
                            if (Utilities.isNullOrBlank(editTextNota.getText().toString())) {
                                editTextNota.setText("---");
                            }
                            // A blank noteTypeId or a blank customer id each stop with a
                            // required-field toast and keep the dialog open. Otherwise the dialog
                            // closes before saveNote starts.
                            if (Utilities.isNullOrBlank(noteTypeId)) {
                                Toast.makeText(Ad_detail_activity.this, Ad_detail_activity.this.getString(R.string.tipo_nota_cliente) + " " + Ad_detail_activity.this.getString(R.string.campo_requerido), Toast.LENGTH_LONG).show();
                            } else if (!Utilities.isNullOrBlank(adIntent.getStringExtra("adId"))) {
                                dialogRegistrarNota.dismiss();
                                saveNote();
                            } else {
                                Toast.makeText(Ad_detail_activity.this, Ad_detail_activity.this.getString(R.string.cliente) + " " + Ad_detail_activity.this.getString(R.string.campo_requerido), Toast.LENGTH_LONG).show();
                            }

                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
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
        fabAgregarUsuario.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                try {

                    // generateUser only enqueues the request. The buttons are rewired now, but the
                    // dialog holding them is shown only by the response callback, so they read the
                    // shareText that callback set.
                    generateUser();
                    copyButton.setText(getString(R.string.copiar));
                    shareButton.setText(getString(R.string.compartir));
                    copyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Puts shareText on the clipboard as plain text under the label
                                // "Intent".
                                ClipData textData = ClipData.newPlainText("Intent", shareText);
                                getBaseContext();
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setPrimaryClip(textData);
                                Toast.makeText(Ad_detail_activity.this.getBaseContext(), getString(R.string.copiado), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // These storage checks only write logs; the share below runs
                                // whatever they report.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    if (android.os.Environment.isExternalStorageManager()) {
                                        Log.i(tag, "Environment true --------->");
                                    } else {
                                        Log.i(tag, "Environment false --------->");
                                    }
                                } else {

                                    androidx.core.content.ContextCompat.checkSelfPermission(Ad_detail_activity.this.getBaseContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    Log.i(tag, "Environment false false --------->");
                                }
                                // Offers shareText to any app that accepts plain text, through the
                                // system chooser.
                                Intent textData = new Intent(Intent.ACTION_SEND);
                                textData.setType("text/plain");
                                textData.putExtra(Intent.EXTRA_TEXT, shareText);
                                startActivity(Intent.createChooser(textData, getString(R.string.compartir_extracto_prestamo)));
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
        fabAgendar.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                try {

                    // Collapses the menu and opens the agenda dialog with its date and time fields
                    // preset to now; tapping either field opens its picker.
                    collapseFabMenu();
                    dialogRegistrarAgenda.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.parseColor("#00000000")));
                    final Button send = dialogRegistrarAgenda.findViewById(R.id.send_button);
                    Button cancel = dialogRegistrarAgenda.findViewById(R.id.cancel_button);
                    Button delete = dialogRegistrarAgenda.findViewById(R.id.eliminar_button);


                    final EditText dateText = dialogRegistrarAgenda.findViewById(R.id.textFecha);
                    // Preset in the same yyyy/MM/dd and HH:mm shapes the pickers write, so
                    // saveAppointment always receives "yyyy/MM/dd HH:mm".
                    dateText.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
                    dateText.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                showDatePicker(dateText);
                            }
                            // Returning false leaves the touch unconsumed, so the field still
                            // handles it after the picker opens on ACTION_DOWN.
                            return false;
                        }
                    });
                    final EditText timeText = dialogRegistrarAgenda.findViewById(R.id.textHora);
                    timeText.setText(Utilities.formatDate(new Date(), "HH:mm"));
                    timeText.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                showTimePicker(timeText);
                            }
                            return false;
                        }
                    });


                    delete.setVisibility(View.GONE);
                    delete.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
                    delete.setText(getString(R.string.eliminar));

                    send.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
                    cancel.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
                    send.setText(getString(R.string.guardar));
                    cancel.setText(getString(R.string.cancelar));

                    send.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (Utilities.isNullOrBlank(editTextAgenda.getText().toString())) {
                                editTextAgenda.setText("---");
                            }
                            dialogRegistrarAgenda.dismiss();
                            // The dialog closes before the request starts; only a successful
                            // response clears the agenda note field.
                            saveAppointment(dateText.getText().toString() + " " + timeText.getText().toString());

                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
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

        fabTransladar = findViewById(R.id.fabTransladar);
        fabTransladar.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                try {

                    collapseFabMenu();
                    dialogRegistrarTranslado.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.parseColor("#00000000")));
                    final Button send = dialogRegistrarTranslado.findViewById(R.id.send_button);
                    Button cancel = dialogRegistrarTranslado.findViewById(R.id.cancel_button);
                    TextView pastCode = dialogRegistrarTranslado.findViewById(R.id.textPegarCodigo);
                    // The paste control is styled from both session colors through
                    // Utilities.createButtonDrawable.
                    pastCode.setBackground(Utilities.createButtonDrawable(
                            Color.parseColor(session.getPrimaryColor()),
                            Color.parseColor(session.getSecondaryColor())));

                    send.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
                    cancel.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
                    send.setText(getString(R.string.transladar));
                    cancel.setText(getString(R.string.cancelar));

                    send.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // Only codes longer than five characters after trimming are sent:
                            // "ABC123" (6) goes, while "ABC12" (5) is ignored without any message.
                            if (editTextTranslado.getText().toString().trim().length() > 5) {

                                saveTransfer();
                            }


                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialogRegistrarTranslado.dismiss();
                        }
                    });

                    // paste the transfer code from the clipboard
                    pastCode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // A missing clip, or an item with no text, throws and is caught,
                                // which leaves the field unchanged.
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                ClipData clipData = clipboard.getPrimaryClip();
                                ClipData.Item item = clipData.getItemAt(0);

                                String code = item.getText().toString();
                                editTextTranslado.setText(code);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // The dialog opens only when the session string PERMITIR_ELIMINAR_SOLICITUDES
                    // parses as true. Boolean.parseBoolean gives false for any other value,
                    // including null, so the menu just collapses.
                    if (Boolean.parseBoolean(session.getString("PERMITIR_ELIMINAR_SOLICITUDES"))) {
                        dialogRegistrarTranslado.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        fabVerNota = findViewById(R.id.fabVerNota);
        fabVerNota.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                collapseFabMenu();
                Fragment fragmentListadoNotaCliente = new NotaClienteFragment();
                Bundle bundleNotasCliente = new Bundle();
                bundleNotasCliente.putString(Keys.customerPersonIdKey, adIntent.getStringExtra("adId"));
                fragmentListadoNotaCliente.setArguments(bundleNotasCliente);
                // showFragmentOnce skips the push while a fragment tagged
                // FragmentNotaClienteDetalle is still registered, so repeated taps do not stack
                // copies.
                showFragmentOnce(fragmentListadoNotaCliente, "FragmentNotaClienteDetalle");
            }
        });


        fabWhatsappBusiness.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(session.getPrimaryColor())));
        fabWhatsapp.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(session.getPrimaryColor())));
        fabGeolocalizar.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(session.getPrimaryColor())));
        fabVerMapa.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(session.getPrimaryColor())));
        fabAgregarNota.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(session.getPrimaryColor())));
        fabVerNota.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(session.getPrimaryColor())));
        fabLlamar.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(session.getPrimaryColor())));
        fabAdicionales.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(session.getPrimaryColor())));
        fabAgendar.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(session.getPrimaryColor())));
        fabTransladar.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(session.getPrimaryColor())));
        fabAgregarUsuario.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(session.getPrimaryColor())));
        toolbar.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        AdManager.loadBanner(this, findViewById(R.id.AdDetailsAdmob));

        // Obtener el token FCM y guardarlo en la sesion

        try {

            // Fetches the messaging token asynchronously and saves it in the session when the task
            // succeeds; a failed task is only logged as a warning.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<String>() {
                        @Override
                        public void onComplete(com.google.android.gms.tasks.Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w(tag, "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();
                            Log.i(tag, token);
                            session.saveFcmToken(token);
                        }
                    });
        } catch (Exception e) {
            Log.i(tag, e.getMessage());
        }
    }


    /**
     * Dials the customer directly with ACTION_CALL, but only after showCallDialog has stored
     * dialogLlamarConfirm, which is dismissed once the call starts. Uri.encode escapes the number,
     * so "+1 555" becomes "tel:%2B1%20555".
     */
    public void callPhone() {
        if (dialogLlamarConfirm != null) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // force the first SIM slot on dual-SIM devices
            for (String key : SIM_SLOT_KEYS) {
                // Every key in SIM_SLOT_KEYS gets the value 0, so sixteen extras ride on the
                // intent.
                callIntent.putExtra(key, 0);
            }
            String uri = "tel:" + Uri.encode(phone);
            callIntent.setData(Uri.parse(uri));
            startActivity(callIntent);
            dialogLlamarConfirm.dismiss();
        }
    }

    /**
     * Builds a new call dialog on each open that shows the phone with a fixed verified label. The
     * call button asks permissionHelper for the call permission with code 1, and the dial itself
     * happens later in onCallAction.
     */
    void showCallDialog() {
        dialogLlamar = new Dialog(this, R.style.customDialog);
        // Set Dialog contents
        dialogLlamar.setCanceledOnTouchOutside(true);
        dialogLlamar.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogLlamar.setContentView(R.layout.dialog_call);
        dialogLlamar.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#00000000")));

        TextView editText = dialogLlamar.findViewById(R.id.textView2);
        TextView isVerified = dialogLlamar.findViewById(R.id.verifiedOrNotText);

        editText.setText(phone);

        Button send = dialogLlamar.findViewById(R.id.send_button);
        Button cancel = dialogLlamar.findViewById(R.id.cancel_button);
        isVerified.setVisibility(View.VISIBLE);
        isVerified.setText(getString(R.string.verificado));
        isVerified.setBackgroundResource(R.drawable.ic_oncall_red_logo);
        send.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
        cancel.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
        send.setText(getString(R.string.llamar));
        cancel.setText(getString(R.string.cancelar));

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionHelper.requestCallPhonePermission((byte) 1);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogLlamar.dismiss();
            }
        });
        // Stored before show so callPhone can dismiss this same instance after it starts the call.
        dialogLlamarConfirm = dialogLlamar;
        dialogLlamar.show();
    }


    /**
     * Replaces whatever fills frameContainer and records the change on the back stack under the
     * tag, so Back brings the previous fragment back.
     */
    public void showFragment(Fragment fragmentToShow, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment exitsFragment = fm.findFragmentByTag(tag);

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frameContainer, fragmentToShow, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * Same transaction as showFragment, but it does nothing while a fragment with the tag is
     * already registered.
     */
    public void showFragmentOnce(Fragment fragmentToShow, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(tag) == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.frameContainer, fragmentToShow, tag);
            transaction.addToBackStack(tag);
            transaction.commit();
        }
    }

    /**
     * Changes the number used by later chat links, the call dialog and callPhone; an open call
     * dialog keeps the number it already shows.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Adds the fragment without a back-stack entry, so Back with nothing else stacked finishes the
     * activity; it is skipped when the tag already exists.
     */
    public void addFragment(Fragment fragmentToShow, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(tag) == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.frameContainer, fragmentToShow, tag);
            transaction.commit();
        }
    }

    /**
     * Creates a new SessionManager on each resume, so later reads go through a fresh instance. An
     * IllegalStateException from that is only printed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            session = new SessionManager(this);
            Log.i(tag, "ONRESUME ====> " + tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The toolbar up arrow behaves like Back; returning true marks the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        this.onBackPressed();
        return true;
    }


    /**
     * Needed before a voice search takes openSearch's homeCallback path. Without it that call
     * throws and openSearch's catch shows a toast.
     */
    public void setHomeCallback(HomeActivity.SearchListener callback) {
        this.homeCallback = callback;
    }
}
