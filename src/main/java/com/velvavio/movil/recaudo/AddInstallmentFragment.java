/*
 * A fragment screen that adds an installment to a loan and lists the loan's installments that were
 * already added. onCreateView reads one loan JSON string from the fragment arguments, parses the
 * selected loan from it, wires the date picker and the two buttons, and then calls loadAccounts.
 * loadAccounts fills accountList from that same JSON, and setupTable binds the list to a TableView
 * whose listener receives this fragment. The add button validates the form and calls
 * submitInstallment, and the accept button of showConfirmDialog calls payInterest. Both requests
 * share the same progress and response handling. hostActivity must already be set by onAttach,
 * because every method reads it.
 */
package com.velvavio.movil.recaudo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.velvavio.movil.R;
import com.velvavio.movil.loan.LoanDetails;
import com.velvavio.movil.table.TableListener2;
import com.velvavio.movil.table.TableDataModel2;
import com.velvavio.movil.table.TableAdapter2;
import com.velvavio.movil.utilidad.DateParser;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.Listeners.ProgressListener;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ProgressListener, so it can be handed to code that expects that listener;
 * onCallAction does nothing.
 */
public class AddInstallmentFragment extends Fragment implements Serializable, ProgressListener {

    private String logTag = getClass().getSimpleName();
    private Activity hostActivity;
    LinearLayout headerLayout;
    EditText valueField, dateField;
    SessionManager sessionManager;
    TextView cancelButton, addButton;
    private TableView tableView;
    private TableDataModel2 tableData;
    private AbstractTableAdapter tableAdapter;
    /**
     * One Calendar is shared across picker openings: onDateSet writes the picked date into it, and
     * the next dialog opens on that date instead of today.
     */
    private Calendar calendar = Calendar.getInstance();
    private LoanDetails selectedAccount;
    /**
     * The fragment owns this list and passes the same instance to TableDataModel2 and
     * TableListener2, so loadAccounts clears and refills it in place rather than replacing it.
     */
    private ArrayList<ClientRecord> accountList = new ArrayList<>();
    RemoteApi apiService;
    Dialog dialog;

    /**
     * Builds a URL-encoded form from the session user, password and company, the given installment
     * id, the loan id and the current amount text, then enqueues apiService.eliminar_cuota
     * asynchronously. Progress is shown first and hidden on every callback path and in the outer
     * catch, for example when a session value or the id is null.
     */
    private void payInterest(String id) {
        try {
            SessionManager.showProgress(hostActivity);
            Map<String, String> params = new HashMap<>();
            params.put(Keys.USER_ID, URLEncoder.encode(sessionManager.getUser(), "UTF-8"));
            params.put(Keys.AUTH_TOKEN, URLEncoder.encode(sessionManager.getPassword(), "UTF-8"));
            params.put(Keys.COMPANY_ID, URLEncoder.encode(sessionManager.getCompanySlug(), "UTF-8"));
            params.put(Keys.INSTALLMENT_ID, URLEncoder.encode(id, "UTF-8"));
            // The loan id is the client id of selectedAccount, turned into a string by the
            // empty-string concatenation.
            params.put(Keys.LOAN_ID, URLEncoder.encode("" + selectedAccount.getClientId(), "UTF-8"));

            params.put("ctaIntresCrrnte", URLEncoder.encode(valueField.getText().toString(), "UTF-8"));

            Callback<ResponseBody> callback = new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        // A non-2xx status shows no message; only the progress indicator is
                        // hidden.
                        if (response.isSuccessful()) {
                            String resposeResult = response.body().string();
                            JSONObject jsonObject = new JSONObject(resposeResult);
                            // A false flag from parseFlagTwo counts as success here: a success
                            // toast is shown and the fragment is left through onBackPressed. A
                            // true flag shows the server's "mensaje" text instead.
                            boolean flag = ResponseParser.parseFlagTwo(resposeResult);


                            if (!flag) {
                                Toast.makeText(hostActivity, hostActivity.getString(R.string.proceso_ejecutado_extisamente), Toast.LENGTH_LONG).show();
                                hostActivity.onBackPressed();
                            } else {
                                // get throws JSONException when "mensaje" is absent, and the catch
                                // below handles it.
                                Toast.makeText(hostActivity, jsonObject.get("mensaje").toString(), Toast.LENGTH_LONG).show();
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

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();

                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }
            };
            // A new service instance is created for each request.
            apiService = ServiceFactory.createService(RemoteApi.class);

            Call<ResponseBody> call = apiService.eliminar_cuota(QueryBuilder.build(params), ServiceFactory.buildHeaders(hostActivity));
            call.enqueue(callback);

        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Rebuilds the model and adapter from accountList each time it is called. The row header width
     * is set to 0, and the three columns share the screen width by integer division. For example,
     * 1080 px gives 360 each, while 1000 px gives 333 each and leaves 1 px unused.
     */
    private void setupTable() {
        tableData = new TableDataModel2(hostActivity, accountList);
        tableAdapter = new TableAdapter2(hostActivity, tableData);
        tableView.setAdapter(tableAdapter);
        tableView.setTableViewListener(new TableListener2(tableView, accountList, this));
        tableView.setRowHeaderWidth(0);
        tableAdapter.setAllItems(tableData.getColumnHeaderList(), tableData.getRowHeaderList(), tableData.getCellList());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        hostActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        tableView.setColumnWidth(0, width / 3);
        tableView.setColumnWidth(1, width / 3);
        tableView.setColumnWidth(2, width / 3);
    }

    /**
     * Stores the context only when it is an Activity; otherwise hostActivity keeps its previous
     * value.
     */
    private void attachActivity(Context context) {
        Log.i(logTag, "-onAttach------------> ");
        if (context instanceof Activity) {
            hostActivity = (Activity) context;
        }
    }

    /**
     * Opens a date picker on the calendar's current date and writes the picked date into the given
     * field. The month index from the picker and Calendar.MONTH are both zero-based, so it is
     * stored without adjustment.
     */
    private void showDatePicker(final EditText field) {
        new DatePickerDialog(hostActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                hideKeyboard();
                // The text gets a four-digit year, then a two-digit month and day, separated by
                // slashes, in the format that submitInstallment sends.
                String myFormat = "yyyy/MM/dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());

                if (field != null)
                    field.setText(sdf.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Same request flow as payInterest, but without an installment id and with a due date, sent
     * through apiService.agregar_cuota. The same flag rule decides between the success toast with
     * back navigation and the server message.
     */
    private void submitInstallment() {
        try {
            SessionManager.showProgress(hostActivity);
            Map<String, String> params = new HashMap<>();
            params.put(Keys.USER_ID, URLEncoder.encode(sessionManager.getUser(), "UTF-8"));
            params.put(Keys.AUTH_TOKEN, URLEncoder.encode(sessionManager.getPassword(), "UTF-8"));
            params.put(Keys.COMPANY_ID, URLEncoder.encode(sessionManager.getCompanySlug(), "UTF-8"));
            params.put(Keys.LOAN_ID, URLEncoder.encode("" + selectedAccount.getClientId(), "UTF-8"));

            params.put("ctaIntresCrrnte", URLEncoder.encode(valueField.getText().toString(), "UTF-8"));
            // " 00:00" is appended, so the server receives the picked day at midnight in the form
            // yyyy/MM/dd 00:00.
            params.put("ctaVncmnto", URLEncoder.encode(dateField.getText().toString() + " 00:00", "UTF-8"));

            Callback<ResponseBody> callback = new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        if (response.isSuccessful()) {
                            String resposeResult = response.body().string();
                            JSONObject jsonObject = new JSONObject(resposeResult);
                            boolean flag = ResponseParser.parseFlagTwo(resposeResult);


                            if (!flag) {
                                Toast.makeText(hostActivity, hostActivity.getString(R.string.proceso_ejecutado_extisamente), Toast.LENGTH_LONG).show();
                                hostActivity.onBackPressed();
                            } else {
                                Toast.makeText(hostActivity, jsonObject.get("mensaje").toString(), Toast.LENGTH_LONG).show();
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

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();

                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }
            };
            apiService = ServiceFactory.createService(RemoteApi.class);

            Call<ResponseBody> call = apiService.agregar_cuota(QueryBuilder.build(params), ServiceFactory.buildHeaders(hostActivity));
            call.enqueue(callback);

        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Turns each element of the "saldos" array into a ClientRecord and keeps only the elements
     * whose ctaAgrgda is true, then rebuilds the table. If "saldos" is missing, getJSONArray
     * throws and the table is not set up. A null json fails at trim and is caught by the outer
     * catch.
     */
    private void loadAccounts(String json) {
        try {
            // The list is cleared first, so calling this again does not duplicate rows.
            accountList.clear();
            try {
                String jsonData = json.trim();

                JSONObject jsonObject = new JSONObject(jsonData);
                JSONArray jsonArray = jsonObject.getJSONArray("saldos");

                ResponseParser parser = new ResponseParser(hostActivity, null);
                parser.parseSaldos(json);

                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject saldos = jsonArray.getJSONObject(i);

                        ClientRecord clientRecord = new ClientRecord();
                        clientRecord.setTerms(true);
                        // setPhoto receives ctaCptal as formatted money; a non-numeric value
                        // throws and ends the whole load.
                        clientRecord.setPhoto(Utilities.formatMoney(Double.parseDouble(saldos.getString("ctaCptal"))));
                        // Three parse patterns are tried in order, and each one that succeeds
                        // overwrites the document value. The last pattern that matches wins, and
                        // the output is always dd-MM-yyyy. If none match, the document stays
                        // unset.
                        try {
                            clientRecord.setDocument(Utilities.formatDate(new Date(DateParser.parseDate(saldos.getString("ctaVncmnto"), "yyyy-MM-dd'T'HH:mm:ssS").getTime()), "dd-MM-yyyy"));
                        } catch (Exception ignored) {
                        }

                        try {
                            clientRecord.setDocument(Utilities.formatDate(new Date(DateParser.parseDate(saldos.getString("ctaVncmnto"), "yyyy-MM-dd'T'HH:mm:SSSXXX").getTime()), "dd-MM-yyyy"));
                        } catch (Exception ignored) {
                        }

                        try {
                            clientRecord.setDocument(Utilities.formatDate(new Date(DateParser.parseDate(saldos.getString("ctaVncmnto"), "yyyy-MM-dd'T'HH:mm:ss").getTime()), "dd-MM-yyyy"));
                        } catch (Exception ignored) {
                        }

                        clientRecord.setOrigin(saldos.getString("pgoCtaTtalPgar"));
                        // Uses interesOriginal unless it is JSON null, and falls back to
                        // ctaIntresCrrnte in that case.
                        clientRecord.setLastName(Utilities.formatMoney(saldos.isNull("interesOriginal") ? Double.parseDouble(saldos.getString("ctaIntresCrrnte")) : Double.parseDouble(saldos.getString("interesOriginal"))));

                        // Identifier and gender both carry ctaId.
                        clientRecord.setIdentifier(String.valueOf(saldos.getString("ctaId")));
                        clientRecord.setGender(saldos.getString("ctaId"));

                        // A missing or null ctaAgrgda counts as false, so that element is left out
                        // of the table.
                        final Boolean valida = saldos.isNull("ctaAgrgda") ? false : saldos.getBoolean("ctaAgrgda");

                        if (valida)
                            accountList.add(clientRecord);
                    }
                }

                // Runs even when no element qualifies, so the table is rebound to an empty list.
                setupTable();

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a confirmation dialog whose accept button dismisses it and calls payInterest with the
     * given id. The dialog is shown only when previous is below 0.09; otherwise a toast is shown
     * and no request is sent. For example, 0.0 shows the dialog and 0.09 shows the toast. previous
     * is unboxed for the comparison, so it must be non-null.
     */
    public void showConfirmDialog(final String id, Double previous) {
        String message = hostActivity.getString(R.string.proceder_eliminar);
        // The dialog is kept in a field because the click listeners dismiss it through that field.
        dialog = new Dialog(hostActivity, R.style.customDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reportes);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        Button send = dialog.findViewById(R.id.send_button);
        send.setText(hostActivity.getString(R.string.aceptar));
        Button cancel = dialog.findViewById(R.id.cancel_button);
        cancel.setText(R.string.cancelar);


        // The primary color string from the session is parsed by Color.parseColor, which throws
        // IllegalArgumentException on an unrecognised format.
        send.setBackgroundColor(Color.parseColor(sessionManager.getPrimaryColor()));
        cancel.setBackgroundColor(Color.parseColor(sessionManager.getPrimaryColor()));

        TextView mensaje = dialog.findViewById(R.id.editText3);
        mensaje.setText(message);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                payInterest(id);
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        if (previous < 0.09) {
            dialog.show();
        } else {
            Toast.makeText(hostActivity, hostActivity.getString(R.string.presenta_pagos), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hides the soft keyboard only when some view in the activity has focus.
     */
    public void hideKeyboard() {
        View view = hostActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(hostActivity.getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * Both attach overloads go through attachActivity, so hostActivity is set whichever one the
     * framework calls; assigning the same activity twice has no further effect.
     */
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
     * Order matters: sessionManager needs hostActivity, and tableView must be assigned before
     * loadAccounts, because setupTable uses it. json stays "" when there are no arguments, but
     * getString can still return null when the key is absent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agregar_cuota, container, false);

        sessionManager = new SessionManager(hostActivity);

        Bundle bundle = getArguments();
        String json = "";
        if (bundle != null) {
            json = bundle.getString(Keys.LOAN_JSON);
        }

        ResponseParser parser = new ResponseParser(hostActivity, null);
        // selectedAccount comes from the same JSON as the table rows and supplies the loan id for
        // both requests.
        selectedAccount = parser.parseSolicitud(json);

        hostActivity.setTitle(getString(R.string.agregar_cuota));

        // The header is looked up in the activity's layout, not in this fragment's view, and
        // recoloured with the session's primary color.
        headerLayout = hostActivity.findViewById(R.id.ll11);

        headerLayout.setBackgroundColor(Color.parseColor(sessionManager.getPrimaryColor()));

        valueField = view.findViewById(R.id.textValor);
        dateField = view.findViewById(R.id.textFecha);
        cancelButton = view.findViewById(R.id.btnCancelar);
        addButton = view.findViewById(R.id.btnAgregar);

        // Returning false lets the EditText still handle the touch; the picker opens on each
        // ACTION_DOWN.
        dateField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent miEvento) {
                if (miEvento.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(dateField);
                }
                return false;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hostActivity.onBackPressed();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date must be non-blank, and the amount must be non-blank, accepted by
                // isValidAmount and greater than zero. Because of short-circuiting, parseDouble
                // runs only after isValidAmount accepts the text. For example, "0" is marked with
                // an error, while "150" is submitted if isValidAmount accepts it.
                if (Utilities.isNullOrBlank(dateField.getText().toString())) {
                    dateField.requestFocus();
                    dateField.setError("!");
                } else if (Utilities.isNullOrBlank(valueField.getText().toString()) || (!Utilities.isNullOrBlank(valueField.getText().toString()) && (!Utilities.isValidAmount(valueField.getText().toString()) || Double.parseDouble(valueField.getText().toString()) <= 0))) {
                    valueField.requestFocus();
                    valueField.setError("!");
                } else {
                    submitInstallment();
                }
            }
        });

        // Each button gets a drawable built from the same color for both arguments: the primary
        // color for the add button and the secondary color for the cancel button.
        addButton.setBackground(
                Utilities.createButtonDrawable(
                        Color.parseColor(sessionManager.getPrimaryColor()),
                        Color.parseColor(sessionManager.getPrimaryColor())
                )
        );

        // Asignación al segundo TextView
        cancelButton.setBackground(
                Utilities.createButtonDrawable(
                        Color.parseColor(sessionManager.getSecondaryColor()),
                        Color.parseColor(sessionManager.getSecondaryColor())
                )
        );

        CardView rating = view.findViewById(R.id.card_viewRating);

        tableView = view.findViewById(R.id.content_container);
        loadAccounts(json);

        LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        return view;
    }

    /**
     * An IllegalStateException from the superclass resume is caught and printed instead of being
     * propagated.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCallAction(int total) {

    }
}
