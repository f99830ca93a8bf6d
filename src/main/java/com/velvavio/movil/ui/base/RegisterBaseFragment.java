/*
 * A form to register a base from a date, a value and notes. The date field is prefilled with today
 * and opens a date picker when touched. Tapping send runs validateFields, and only if it passes
 * does submitBase post the credentials and the three fields to registrar_base. The reply's mensaje
 * text is shown through showMessageDialog, and parseFlagTwo decides whether the send control is
 * hidden afterwards. onCreateView must run first, since it sets session, service and every input
 * that submitBase reads.
 */
package com.velvavio.movil.ui.base;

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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.movil.R;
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
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterBaseFragment extends Fragment implements Serializable, Listeners.ProgressListener {
    private String tag = getClass().getSimpleName();
    EditText dateInput;
    SessionManager session;
    RemoteApi service;
    TextView valueInput;
    TextView notesInput;
    TextView sendView;
    Dialog dialog;
    RecyclerView ratingRecycler;
    /**
     * Created with the current time. Each date pick writes into it, so the next picker opens on
     * the date chosen last.
     */
    private Calendar calendar = Calendar.getInstance();

    private void captureActivity(Context context) {
        Log.i(tag, "-onAttach------------> ");
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    /**
     * Opens on the calendar's stored date. On confirm it stores the chosen year, month and day,
     * then writes the date as yyyy/MM/dd in the default locale. monthOfYear is zero-based like
     * Calendar.MONTH, so it is stored unchanged, and the formatter shows it one-based.
     */
    private void showDatePicker(EditText textView) {
        DatePickerDialog datePickerDialog = null;

        datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                if (textView != null)
                    textView.setText(sdf.format(calendar.getTime()));
            }
        },calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Sends the notes as bseNmbre, the value as bseVlor and the date as bseFcha, next to the
     * credentials. All are URL-encoded as UTF-8, so the slashes in a yyyy/MM/dd date go out as
     * %2F.
     */
    private void submitBase(){
        try {
            SessionManager.showProgress(getActivity());

            Map<String, String> queryMap = new HashMap<>();

            queryMap.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            queryMap.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            queryMap.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            queryMap.put("bseNmbre", URLEncoder.encode(notesInput.getText().toString(), "UTF-8"));
            queryMap.put("bseVlor", URLEncoder.encode(valueInput.getText().toString(), "UTF-8"));
            queryMap.put("bseFcha", URLEncoder.encode(dateInput.getText().toString(), "UTF-8"));

            String query = QueryBuilder.build(queryMap);
            Call<ResponseBody> call = service.registrar_base(query, ServiceFactory.buildHeaders(getActivity()));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String jsonResponse = response.body().string();
                            JSONObject json = new JSONObject(jsonResponse);
                            // Both branches show the server's mensaje. Only when parseFlagTwo
                            // returns false is the send control also hidden, which stops the same
                            // form from being sent again. A reply without mensaje makes getString
                            // throw, and the catch below handles it.
                            if (ResponseParser.parseFlagTwo(jsonResponse)) {
                               showMessageDialog(json.getString("mensaje"));
                            }else {
                                SessionManager.hideProgress();
                                sendView.setVisibility(View.GONE);
                                showMessageDialog(json.getString("mensaje"));
                            }
                        } else {
                            // A non-success status is shown as its code and reason phrase, for
                            // example 404 Not Found.
                            showMessageDialog(response.code() + " " + response.message());
                        }
                        SessionManager.hideProgress();
                    } catch (Exception e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                        // showMessageDialog needs an attached activity, so the error message is
                        // shown only while the fragment is still added.
                        if (isAdded()) showMessageDialog(String.valueOf(e.getMessage()));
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

        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Checks the value first, then the notes. Only the first empty field is marked with an error,
     * and the method then returns false. The date is not checked; onCreateView prefills it.
     */
    private boolean validateFields(){
        if (Utilities.isTextViewEmpty(valueInput)) {
            valueInput.setError("!");
            return false;
        } else if (Utilities.isTextViewEmpty(notesInput)) {
            notesInput.setError("!");
            return false;
        }
        return true;
    }

	/*
    ####################################### LIFE CYCLE
     */

    @Override
    public void onCallAction(int baseId) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        captureActivity(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        captureActivity(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_registrar_base, container, false);
        session = new SessionManager(getActivity());
        getActivity();


        getActivity().setTitle(getString(R.string.bases));
        dateInput = root.findViewById(R.id.textFechaBase);
        valueInput = root.findViewById(R.id.textValorBase);
        notesInput = root.findViewById(R.id.textObservacion);
        sendView = root.findViewById(R.id.textViewSend);
        // The send control's background is built from the session's accent and secondary colors,
        // and both must parse as valid color strings.
        sendView.setBackground(Utilities.createButtonDrawable(Color.parseColor(session.getAccentColor()), Color.parseColor(session.getSecondaryColor())));
        ratingRecycler = root.findViewById(R.id.ratingRecylerView);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        ratingRecycler.setLayoutManager(llm);
        ViewCompat.setNestedScrollingEnabled(ratingRecycler, false);

        // Local sessions get the plain service; all others get one authenticated with the session
        // user and password.
        service = session.isLocal() ? ServiceFactory.createService(RemoteApi.class) : ServiceFactory.createAuthenticatedService(RemoteApi.class, session.getUser(), session.getPassword(), getActivity());

        dateInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The picker opens on the press itself. Returning false lets the EditText still
                // handle the touch normally.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(dateInput);
                }
                return false;
            }
        });
        // Uses the same yyyy/MM/dd pattern as the picker, so typed, picked and default dates share
        // one format.
        dateInput.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));

        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // submitBase runs only when both required fields are filled.
                if (validateFields()) submitBase();
            }
        });


        return root;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog on every call and overwrites the field, and both buttons only dismiss
     * it. It relies on session being set and on an attached activity.
     */
    void showMessageDialog(String message) {

        dialog = new Dialog(getActivity(), R.style.customDialog);
        dialog.setCanceledOnTouchOutside(true);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reportes);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        Button accept = dialog.findViewById(R.id.send_button);
        Button cancel = dialog.findViewById(R.id.cancel_button);
        accept.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
        cancel.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));

        TextView text = dialog.findViewById(R.id.editText3);
        text.setText(message);


        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
