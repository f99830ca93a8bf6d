/*
 * Lets the user pick one installment of a loan from a spinner, see its current due date, choose a
 * new date and send the change to a remote service. The arguments carry one JSON string.
 * onCreateView parses it into a LoanDetails for the client id, and loadSaldos turns its "saldos"
 * array into the spinner entries. Choosing an entry fills selectedCtaId, the current-date label
 * and the new-date field; the modify button checks these before sendModification posts the
 * form-encoded request. The activity captured in onAttach is the context for the title, back
 * navigation, dialogs and the progress indicator.
 */
package com.velvavio.movil.recaudo;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.velvavio.movil.R;
import com.velvavio.movil.datos.cliente.Installment;
import com.velvavio.movil.loan.LoanDetails;
import com.velvavio.movil.utilidad.adapters.OptionSpinnerAdapter;
import com.velvavio.movil.utilidad.model.ClientRecord;
import com.velvavio.movil.utilidad.model.KeyValuePair;
import com.velvavio.movil.utilidad.DateParser;
import com.velvavio.movil.utilidad.DatePickerFragment;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.api.RemoteApi;

import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements Listeners.ProgressListener with an empty onCallAction, so progress callbacks
 * delivered here do nothing.
 */
public class ModificarFechaCuotaFragment
        extends Fragment
        implements Serializable, Listeners.ProgressListener {
    private Activity activity;
    private Activity hostActivity;
    Dialog dialog;
    private String tag = this.getClass().getSimpleName();
    SessionManager prefs;
    RemoteApi apiService;
    LinearLayout rootLayout;
    EditText etFechaNueva;
    TextView tvCuotaNumero;
    TextView tvFechaActual;
    TextView btnCancelar;
    TextView btnModificar;
    /**
     * Null until a spinner entry is selected; the modify button refuses to send while it is null.
     */
    String selectedCtaId;
    private Spinner spinnerFiltro;
    /**
     * Used only for the client id sent by sendModification.
     */
    private LoanDetails cuota;
    /**
     * Set from the new-date field's text each time that field is touched.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Both onAttach overloads go through captureActivity, so the activity field is filled
     * whichever one the framework calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        captureActivity((Context)activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach((Context)context);
        captureActivity(context);
    }

    /**
     * Only an Activity context is stored; any other Context leaves the field as it was, and
     * onCreateView dereferences it right away.
     */
    private void captureActivity(Context context) {
        Log.i(this.tag, "-onAttach------------> ");
        if (context instanceof Activity) {
            this.activity = (Activity)context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_modificar_fecha_cuota, container, false);
        this.prefs = new SessionManager(this.activity);
        Bundle bundle = this.getArguments();
        String jsonPackage = "";
        // Without arguments, jsonPackage stays empty and parsing it yields no spinner entries,
        // because loadSaldos catches the failure.
        if (bundle != null) {
            Installment installment = (Installment)bundle.getSerializable(Keys.ACCOUNT_ID);
            jsonPackage = bundle.getString(Keys.JSON);
        }
        // The parsed LoanDetails supplies the client id that sendModification sends.
        this.cuota = new ResponseParser((Context)this.activity, null).parseSolicitud(jsonPackage);
        this.activity.setTitle((CharSequence)this.getString(R.string.modificar_cuotas));
        // Looked up in the activity's view hierarchy, not in root, so this recolors a view the
        // host owns; if the host lacks it, the next line throws.
        this.rootLayout = this.activity.findViewById(R.id.ll11);
        // Colors are stored as strings, and Color.parseColor throws IllegalArgumentException on a
        // malformed one.
        this.rootLayout.setBackgroundColor(Color.parseColor((String)this.prefs.getSecondaryColor()));
        this.tvCuotaNumero = root.findViewById(R.id.textCuotaNumero);
        this.tvFechaActual = root.findViewById(R.id.textFechaActual);
        this.etFechaNueva = root.findViewById(R.id.textFechaNueva);
        this.btnCancelar = root.findViewById(R.id.btnCancelar);
        this.btnModificar = root.findViewById(R.id.btnModificar);
        this.spinnerFiltro = root.findViewById(R.id.spinnerFiltro);
        this.etFechaNueva.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Action 0 is MotionEvent.ACTION_DOWN, so the picker opens once per touch rather
                // than again on the move and up events.
                if (event.getAction() == 0) {
                    // The field is read as yyyy/MM/dd, the same pattern loadSaldos writes and the
                    // spinner selection copies into it.
                    ModificarFechaCuotaFragment.this.calendar.setTime((Date)Utilities.parseDate(String.valueOf(((Object)ModificarFechaCuotaFragment.this.etFechaNueva.getText())), "yyyy/MM/dd"));
                    DatePickerFragment fragment = new DatePickerFragment();
                    // The picker gets the EditText itself so it can write the chosen date straight
                    // into the field.
                    fragment.dateTextView = ModificarFechaCuotaFragment.this.etFechaNueva;
                    fragment.show(ModificarFechaCuotaFragment.this.activity.getFragmentManager(), "");
                }
                // Returning false lets the EditText also handle the touch normally.
                return false;
            }
        });
        this.btnCancelar.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                ModificarFechaCuotaFragment.this.activity.onBackPressed();
            }
        });
        this.btnModificar.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // With no installment selected, the number field is flagged and nothing is sent.
                if (ModificarFechaCuotaFragment.this.selectedCtaId == null) {
                    ModificarFechaCuotaFragment.this.tvCuotaNumero.setError((CharSequence)"!");
                    return;
                }
                // A non-blank date goes to the server; a blank one moves focus to the field and
                // marks it with an error.
                if (!Utilities.isNullOrBlank(String.valueOf(ModificarFechaCuotaFragment.this.etFechaNueva.getText()))) {
                    ModificarFechaCuotaFragment.this.sendModification();
                } else {
                    ModificarFechaCuotaFragment.this.etFechaNueva.requestFocus();
                    ModificarFechaCuotaFragment.this.etFechaNueva.setError((CharSequence)"!");
                }
            }
        });
        // The modify button is drawn in the primary and secondary colors, the cancel button in the
        // secondary color alone.
        this.btnModificar.setBackground(Utilities.createButtonDrawable(Color.parseColor((String)this.prefs.getPrimaryColor()), Color.parseColor((String)this.prefs.getSecondaryColor())));
        this.btnCancelar.setBackground(Utilities.createButtonDrawable(Color.parseColor((String)this.prefs.getSecondaryColor()), Color.parseColor((String)this.prefs.getSecondaryColor())));
        CardView cardViewRating = root.findViewById(R.id.card_viewRating);
        // Fills the spinner, and its initial selection sets selectedCtaId and both date views.
        this.loadSaldos(jsonPackage);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager((Context)this.activity);
        mLayoutManager.setOrientation(1);
        return root;
    }

    @Override
    public void onResume() {
        // An IllegalStateException from the superclass is only logged, so resuming does not crash
        // the screen.
        try {
            super.onResume();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCallAction(int action) {
    }

    /**
     * Shows progress before anything else. The outer catch hides it again if building the request
     * fails, for example when URLEncoder.encode gets a null credential and throws.
     */
    private void sendModification() {
        try {
            SessionManager.showProgress(this.activity);
            HashMap<String, String> params1 = new HashMap<String, String>();
            params1.put(Keys.USER_NAME, URLEncoder.encode(this.prefs.getUser(), "UTF-8"));
            params1.put(Keys.USER_PASSWORD, URLEncoder.encode(this.prefs.getPassword(), "UTF-8"));
            params1.put(Keys.COMPANY_ID, URLEncoder.encode(this.prefs.getCompanySlug(), "UTF-8"));
            // String concatenation turns the client id into text, whatever its type.
            params1.put(Keys.CLIENT_ID, URLEncoder.encode("" + this.cuota.getClientId(), "UTF-8"));
            params1.put("ctaId", URLEncoder.encode(this.selectedCtaId, "UTF-8"));
            // A yyyy/MM/dd value gets " 00:00" appended, and the encoder then turns each '/' into
            // %2F, the space into + and ':' into %3A.
            params1.put("ctaVncmnto", URLEncoder.encode(String.valueOf(((Object)this.etFechaNueva.getText())) + " 00:00", "UTF-8"));
            String params11 = QueryBuilder.build(params1);
            // A new service instance is created for every submission.
            this.apiService = (RemoteApi)ServiceFactory.createService(RemoteApi.class);
            // The request is queued asynchronously, so sendModification returns at once and the
            // result is handled in the callbacks below.
            this.apiService.actualizar_fecha_cuota(params11, ServiceFactory.buildHeaders(this.activity)).enqueue(new Callback<ResponseBody>(){

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d((String)"info AdDetails error", (String)String.valueOf(t));
                    Log.d((String)"info AdDetails error", (String)String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // A non-2xx HTTP status skips both the dialog and the toast; only the
                        // progress indicator is hidden.
                        if (response.isSuccessful()) {
                            // The body can be read only once, so the same string feeds both the
                            // JSONObject and the flag check.
                            String res = response.body().string();
                            JSONObject jsonObj = new JSONObject(res);
                            // When the flag check returns false, a success dialog opens with exit
                            // false, so the user stays on this screen; when it returns true, the
                            // server's "mensaje" is shown in a long toast (duration 1). A missing
                            // "mensaje" throws JSONException, which is caught below.
                            if (!ResponseParser.parseFlagTwo(res)) {
                                ModificarFechaCuotaFragment.this.showReportDialog(ModificarFechaCuotaFragment.this.activity.getString(R.string.proceso_ejecutado_extisamente), false);
                            } else {
                                Toast.makeText((Context)ModificarFechaCuotaFragment.this.activity, (CharSequence)jsonObj.get("mensaje").toString(), (int)1).show();
                            }
                        }
                        SessionManager.hideProgress();
                    }
                    catch (JSONException e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                    catch (IOException e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                    // Runs after the try on every path, including those where the progress
                    // indicator was already hidden.
                    SessionManager.hideProgress();
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Builds one KeyValuePair per entry of "saldos". Each pair is keyed by ctaId, labeled for
     * display and tagged with a ClientRecord that the selection listener reads back.
     */
    private void loadSaldos(String jsonObject) {
        JSONArray jsnObjSolicitud;
        final ArrayList<KeyValuePair> listKeysValues = new ArrayList();
        try {
            jsnObjSolicitud = new JSONObject(jsonObject.trim()).getJSONArray("saldos");
            // An empty array returns before an adapter is set, so the spinner has no entries and
            // selectedCtaId stays null.
            if (jsnObjSolicitud.length() <= 0) {
                return;
            }
            // Numbers the entries from 1 in array order; the number only labels the entry and is
            // never sent.
            int counter = 0;
            for (int i = 0; i < jsnObjSolicitud.length(); ++i) {
                JSONObject jsonObj = jsnObjSolicitud.getJSONObject(i);
                ClientRecord record = new ClientRecord();
                // ClientRecord fields are used as plain slots: document holds the formatted due
                // date, identifier the ctaId, gender "#" plus ctaId and key "#" plus the counter.
                record.setTerms(true);
                // the due date may come in any of these formats; the last one that parses wins
                try {
                    // If none of the three patterns parses, the document field keeps whatever
                    // value ClientRecord starts with.
                    Date fecha = DateParser.parseDate(jsonObj.getString("ctaVncmnto"), "yyyy-MM-dd'T'HH:mm:ssS");
                    record.setDocument(Utilities.formatDate(new Date(fecha.getTime()), "yyyy/MM/dd"));
                }
                catch (Exception e) {
                }
                try {
                    Date fecha = DateParser.parseDate(jsonObj.getString("ctaVncmnto"), "yyyy-MM-dd'T'HH:mm:SSSXXX");
                    record.setDocument(Utilities.formatDate(new Date(fecha.getTime()), "yyyy/MM/dd"));
                }
                catch (Exception e) {
                }
                try {
                    Date fecha = DateParser.parseDate(jsonObj.getString("ctaVncmnto"), "yyyy-MM-dd'T'HH:mm:ss");
                    record.setDocument(Utilities.formatDate(new Date(fecha.getTime()), "yyyy/MM/dd"));
                }
                catch (Exception e) {
                }
                // A missing ctaId ends the whole load with return, so no adapter is set, not even
                // for the entries already built.
                try {
                    record.setIdentifier(String.valueOf(jsonObj.getString("ctaId")));
                    record.setGender("#" + jsonObj.getString("ctaId"));
                    record.setKey("#" + String.valueOf(++counter));
                    KeyValuePair pair = new KeyValuePair();
                    pair.setKey(String.valueOf(jsonObj.getString("ctaId")));
                    // The third entry with a due date formatted as yyyy/MM/dd is labeled "#3...."
                    // followed by that date.
                    pair.setValue("#" + String.valueOf(counter) + "...." + record.getDocument());
                    pair.setTag(record);
                    listKeysValues.add(pair);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(this.activity, listKeysValues, true);
            this.spinnerFiltro.setAdapter(adapter);
            this.spinnerFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // The selected record's date goes to both the current-date label and the
                    // new-date field, so pressing modify without a change resends the same date.
                    ModificarFechaCuotaFragment.this.tvFechaActual.setText((CharSequence)((ClientRecord)((KeyValuePair)listKeysValues.get((int)position)).getTag()).getDocument());
                    ModificarFechaCuotaFragment.this.tvCuotaNumero.setText((CharSequence)((ClientRecord)((KeyValuePair)listKeysValues.get((int)position)).getTag()).getKey());
                    ModificarFechaCuotaFragment.this.selectedCtaId = ((ClientRecord)((KeyValuePair)listKeysValues.get((int)position)).getTag()).getIdentifier();
                    ModificarFechaCuotaFragment.this.etFechaNueva.setText((CharSequence)((ClientRecord)((KeyValuePair)listKeysValues.get((int)position)).getTag()).getDocument());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            // The list is non-empty at this point, so position 0 exists.
            this.spinnerFiltro.setSelection(0);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a one-button message dialog. When exit is true, dismissing it also navigates back; the
     * only call shown passes false.
     */
    void showReportDialog(String message, final boolean exit) {
        this.dialog = new Dialog((Context)this.activity, R.style.customDialog);
        this.dialog.setCanceledOnTouchOutside(true);
        // Feature 1 is Window.FEATURE_NO_TITLE, and it has to be requested before setContentView.
        this.dialog.requestWindowFeature(1);
        this.dialog.setContentView(R.layout.dialog_reportes);
        // A fully transparent window background lets the layout's own shape show through.
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor((String)"#00000000")));
        Button sendButton = this.dialog.findViewById(R.id.send_button);
        Button cancelButton = this.dialog.findViewById(R.id.cancel_button);
        sendButton.setBackgroundColor(Color.parseColor((String)this.prefs.getSecondaryColor()));
        cancelButton.setBackgroundColor(Color.parseColor((String)this.prefs.getSecondaryColor()));
        // Visibility 8 is View.GONE, so only the send button is shown, even though the cancel
        // listener is still attached.
        cancelButton.setVisibility(8);
        TextView messageTextView = this.dialog.findViewById(R.id.editText3);
        messageTextView.setText((CharSequence)message);
        sendButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                ModificarFechaCuotaFragment.this.dialog.dismiss();
                if (exit) {
                    ModificarFechaCuotaFragment.this.activity.onBackPressed();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                ModificarFechaCuotaFragment.this.dialog.dismiss();
                if (exit) {
                    ModificarFechaCuotaFragment.this.activity.onBackPressed();
                }
            }
        });
        this.dialog.show();
    }

}
