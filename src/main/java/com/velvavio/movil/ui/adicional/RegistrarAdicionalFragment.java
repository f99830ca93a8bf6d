/*
 * Shows a form for registering an additional entry for a client: a date, a value, an observation,
 * and a client picked from a spinner filled from the local client repository. onAttach stores the
 * host activity. onCreateView then uses it to build preferences, the API service and the views,
 * and finishes by calling loadClients, which fixes the starting client id. Tapping the send view
 * runs validateForm and, if it passes, sendAdditional posts the form as an encoded query and shows
 * the server's message in a dialog. selectedClientId is shared state: the arguments, loadClients
 * and the spinner listener write it, and sending reads it.
 */
package com.velvavio.movil.ui.adicional;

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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.movil.R;
import com.velvavio.movil.datos.ClienteRepository;
import com.velvavio.movil.datos.ClienteSpinnerAdapter;
import com.velvavio.movil.datos.CreditRecord;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.api.RemoteApi;

import java.io.Serializable;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrarAdicionalFragment extends Fragment implements Serializable, Listeners.ProgressListener
{
    private final String TAG = getClass().getSimpleName();

    /**
     * Host activity captured in onAttach; onCreateView, the dialogs and the keyboard helper all
     * need it set before they run.
     */
    Activity activity;
    SessionManager preferences;
    RecyclerView ratingRecycler;
    TextView baseValueText;
    TextView observationText;
    TextView sendButton;
    Dialog dialog;
    EditText dateField;
    Spinner clientSpinner;

    RemoteApi apiService;
    /**
     * Client id sent as adcnalClnteId. It starts from the arguments, falls back to the first
     * listed client in loadClients, and follows every spinner selection after that.
     */
    String selectedClientId;
    ClienteRepository clientCatalog;

    /**
     * Shared across picker openings: it starts at the current time and keeps the last date chosen,
     * so the next picker opens on that date.
     */
    private Calendar calendar = Calendar.getInstance();


    /**
     * Required by ProgressListener; this fragment takes no action on it.
     */
    @Override
    public void onCallAction(int currentPage)
    {

    }

    /**
     * Both onAttach overloads go through captureActivity, so activity is set whichever one the
     * framework calls.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        captureActivity(activity);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        captureActivity(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_registrar_adicional, container, false);
        // preferences and clientCatalog are created here, so every method below relies on
        // onCreateView having run first.
        preferences = new SessionManager(activity);
        activity.setTitle(getString(R.string.adicional));
        clientCatalog = new ClienteRepository(getContext());

        dateField = view.findViewById(R.id.textFechaBase);
        baseValueText = view.findViewById(R.id.textValorBase);
        observationText = view.findViewById(R.id.textObservacion);

        Bundle bundleArgs = getArguments();

        if(null != bundleArgs)
        {
            // A missing key yields an empty string, which loadClients treats as no client chosen.
            selectedClientId = bundleArgs.getString(Keys.customerPersonIdKey, "");
        }

        sendButton = view.findViewById(R.id.textViewSend);
        // The send view's drawable comes from the session's primary and secondary color strings;
        // Color.parseColor throws IllegalArgumentException if either is not a valid color.
        sendButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(preferences.getPrimaryColor()),
                Color.parseColor(preferences.getSecondaryColor())));

        CardView ratingCardView = view.findViewById(R.id.card_viewRating);
        ratingRecycler = view.findViewById(R.id.ratingRecylerView);
        LinearLayoutManager ll = new LinearLayoutManager(activity);
        ll.setOrientation(LinearLayoutManager.VERTICAL);
        ratingRecycler.setLayoutManager(ll);
        ViewCompat.setNestedScrollingEnabled(ratingRecycler, false);

        clientSpinner = view.findViewById(R.id.spinnerCliente);

        // Local sessions use a plain service; otherwise the service is built with the stored user
        // and password.
        if(preferences.isLocal())
        {
            apiService = ServiceFactory.createService(RemoteApi.class);
        }
        else
        {
            apiService = ServiceFactory.createAuthenticatedService(RemoteApi.class,
                    preferences.getUser(),
                    preferences.getPassword(), activity);
        }

        dateField.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only ACTION_DOWN opens the picker, so one tap opens one dialog; returning false
                // leaves the event to the field's own handling.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        showDatePicker(dateField);
                }

                return false;
            }
        });

        // Pre-filled with today in the same yyyy/MM/dd pattern the picker writes, so an untouched
        // field still sends a date in the expected form.
        dateField.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));

        sendButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Nothing is sent unless validateForm passes; its errors are shown on the fields
                // themselves.
                if (validateForm())
                {
                    sendAdditional();
                }
            }
        });


        // Runs after the spinner is found and selectedClientId is read from the arguments, because
        // loadClients fills the spinner and may replace an empty id.
        loadClients();

        return view;
    }


    @Override
    public void onResume()
    {
        try
        {
            // An IllegalStateException from super.onResume is printed and swallowed, so resuming
            // does not crash the fragment.
            super.onResume();
        }
        catch(IllegalStateException isEx)
        {
            isEx.printStackTrace();
        }
    }

    /**
     * Builds the request from the form and session, shows the progress indicator, and sends it
     * asynchronously; the callback hides the indicator on every path, including parse errors and
     * network failure.
     */
    private void sendAdditional()
    {
        try
        {
            SessionManager.showProgress(activity);
            Map<String, String> paramsMap = new HashMap<String, String>();

            // Each value is URL-encoded as UTF-8 before QueryBuilder joins them; the client id is
            // added without encoding.
            paramsMap.put(Keys.userUserKey, URLEncoder.encode(preferences.getUser(), "UTF-8"));
            paramsMap.put(Keys.userPasswordKey, URLEncoder.encode(preferences.getPassword(), "UTF-8"));
            paramsMap.put(Keys.companySlugKey, URLEncoder.encode(preferences.getCompanySlug(), "UTF-8"));

            paramsMap.put("adcnalObsrvcion", URLEncoder.encode(observationText.getText().toString(), "UTF-8"));
            paramsMap.put("adcnalVlor", URLEncoder.encode(baseValueText.getText().toString(), "UTF-8"));
            paramsMap.put("adcnalFcha", URLEncoder.encode(dateField.getText().toString(), "UTF-8"));
            paramsMap.put("adcnalClnteId", selectedClientId);

            String httpQuery = QueryBuilder.build(paramsMap);

            Call<ResponseBody> call = apiService.registrar_adicional(httpQuery, ServiceFactory.buildHeaders(activity));

            call.enqueue(new Callback<ResponseBody>()
            {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                    try
                    {
                        // A non-2xx response skips to hiding the progress indicator, with no
                        // message shown.
                        if(response.isSuccessful())
                        {
                            String resultsString = response.body().string();

                            JSONObject resutJobj = new JSONObject(resultsString);

                            // Both branches show the server's mensaje; only when parseFlagTwo
                            // returns false is the send view hidden, so the entry cannot be
                            // submitted again from this screen.
                            if(ResponseParser.parseFlagTwo(resultsString))
                            {
                                showResponseDialog(resutJobj.getString("mensaje"));
                            }
                            else
                            {
                                SessionManager.hideProgress();
                                sendButton.setVisibility(View.GONE);
                                showResponseDialog(resutJobj.getString("mensaje"));
                            }
                        }

                        // hideProgress runs after the branch, in the catch and after the try, so
                        // the indicator clears even when the body or the mensaje key fails to
                        // parse.
                        SessionManager.hideProgress();
                    }
                    catch(Exception ex)
                    {
                        SessionManager.hideProgress();
                        ex.printStackTrace();
                    }

                    SessionManager.hideProgress();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    // Network or conversion failures only hide the indicator and log; the user
                    // sees no message.
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", t.getMessage() + t.getCause() + t.fillInStackTrace());
                }
            });
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Checks the value first, then the observation, and stops at the first empty one, marking it
     * with "!"; the date and client are not checked.
     */
    private boolean validateForm()
    {
        if(Utilities.isTextViewEmpty(baseValueText))
        {
            baseValueText.setError("!");
            return false;
        }

        if(Utilities.isTextViewEmpty(observationText))
        {
            observationText.setError("!");
            return false;
        }

        return true;
    }

    private void captureActivity(Context context)
    {
        // Contexts that are not an Activity are ignored, leaving activity unchanged.
        if (context instanceof Activity)
        {
            activity = (Activity) context;
        }
    }

    private void showDatePicker(final EditText field)
    {
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored without
                // adjustment.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String dateFormat = "yyyy/MM/dd";
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());

                if (field != null)
                {
                    field.setText(sdf.format(calendar.getTime()));
                }
            }
        };

        // Opens on the date held in calendar, so after one choice the next picker starts there.
        new DatePickerDialog(getContext(), date, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void loadClients()
    {
        try
        {
            List<CreditRecord> items = clientCatalog.listarClientes();

            // With no client from the arguments, the first item's getDayCount value becomes the
            // default; with an empty list the id stays blank.
            if(!items.isEmpty() && Utilities.isNullOrBlank(selectedClientId))
            {
                selectedClientId = String.valueOf(items.get(0).getDayCount());
            }


            ClienteSpinnerAdapter bAdapter = new ClienteSpinnerAdapter(activity, items, 1);

            clientSpinner.setAdapter(bAdapter);

            clientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                           int position, long id)
                {
                    CreditRecord bd = (CreditRecord)parentView.getAdapter().getItem(position);

                    // Each selection replaces selectedClientId with the item's getDayCount value,
                    // the same value the matching loop below compares, then hides the keyboard.
                    selectedClientId = String.valueOf(bd.getDayCount());

                    hideKeyboard();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView)
                {
                }
            });

            if(!Utilities.isNullOrBlank(selectedClientId))
            {
                // Selects the first item whose getDayCount string equals the chosen id; e.g. with
                // id "7" and items 3, 7, 9 the spinner moves to position 1. If nothing matches,
                // the spinner keeps its current position.
                for(int i = 0; i < items.size(); i++)
                {
                    String clientId = String.valueOf(items.get(i).getDayCount());

                    if(clientId.equals(String.valueOf(selectedClientId)))
                    {
                        clientSpinner.setSelection(i, true);
                        break;
                    }
                }
            }
        }
        catch(Exception ex)
        {
            // Any failure while loading or binding clients is printed, and the spinner is left as
            // it was.
            ex.printStackTrace();
        }
    }

    public void hideKeyboard()
    {
        // Only hide the keyboard when a view has focus
        View view = activity.getCurrentFocus();

        // With no focused view there is no window token to pass, so nothing is done.
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    void showResponseDialog(String mensaje)
    {
        // A fresh dialog is built on each call and stored in dialog, which the button listeners
        // dismiss.
        dialog = new Dialog(activity, R.style.customDialog);

        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reportes);
        // A fully transparent window background, so only the dialog layout's own content is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        // This local sendButton is the dialog's button and shadows the fragment's field of the
        // same name.
        Button sendButton = dialog.findViewById(R.id.send_button);
        Button cancelButton = dialog.findViewById(R.id.cancel_button);
        sendButton.setBackgroundColor(Color.parseColor(preferences.getAccentColor()));
        cancelButton.setBackgroundColor(Color.parseColor(preferences.getAccentColor()));

        TextView message = dialog.findViewById(R.id.editText3);
        message.setText(mensaje);

        // Both buttons only dismiss the dialog; neither starts another request.
        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
