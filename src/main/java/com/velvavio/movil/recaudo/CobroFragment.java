/*
 * Edits an existing credit request: it loads the request's current values from a remote service
 * into a form and posts the edited values back. onAttach stores the host Activity. onCreateView
 * then builds the session, the local repositories and the view references, and reads the request
 * id from the arguments; after that it fills the request-type dropdown and starts the remote load.
 * Every network call, toast and dialog relies on the activity, sesion, tipoSolicitudId and view
 * fields, so they can only run after onAttach and onCreateView. The send button calls
 * guardarPrestamo("S"); when the server reports success, the app toasts and navigates back.
 */
package com.velvavio.movil.recaudo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.Listeners.ProgressListener;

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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import okhttp3.ResponseBody;

public class CobroFragment extends Fragment implements ProgressListener {
    EditText fechaSolicitud;
    com.velvavio.movil.loan.LoanDetails prestamo;
    TextView interes, valorAdicional, diasAdicional;
    String tipoSolicitudId;
    com.velvavio.movil.utilidad.SessionManager sesion;
    TextView botonEnviar, capitalRenovado, valorDiaAdicional;
    AutoCompleteTextView spinnerTipoSolicitud;
    Dialog dialogo;
    private Activity activity;
    /**
     * Log tag taken from the runtime class name in upper case; asignarActividad writes its attach
     * message under it.
     */
    private String tag = getClass().getSimpleName().toUpperCase();
    /**
     * Shared by every date-picker dialog, so each new picker opens on the last date picked, or on
     * the current date if none has been picked yet.
     */
    private Calendar calendario = Calendar.getInstance();
    /**
     * Cleared on every save response; mostrarDialogoReporte's buttons show botonEnviar only when
     * this list is not empty.
     */
    private ArrayList<com.velvavio.movil.utilidad.model.ClientRecord> listaItems = new ArrayList();

    com.velvavio.movil.paymentmode.PaymentModeDao prestamoRepo;

    com.velvavio.movil.creditrequesttype.CreditRequestTypeCache tipoSolicitudRepo;

    /**
     * Fills the request-type dropdown from the local cache, so tipoSolicitudRepo,
     * spinnerTipoSolicitud and activity must be set first. A pick writes the type's name as the
     * field text and its id, as a String, into the view tag; guardarPrestamo sends the text, not
     * the tag.
     */
    private void cargarTiposSolicitud() {
        List<com.velvavio.movil.creditrequesttype.CreditRequestType> lista = tipoSolicitudRepo.getAllCreditRequestTypes();
        com.velvavio.movil.creditrequesttype.CreditRequestTypeAdapter adaptador = new com.velvavio.movil.creditrequesttype.CreditRequestTypeAdapter(activity, lista, 1);
        spinnerTipoSolicitud.setAdapter(adaptador);
        spinnerTipoSolicitud.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                com.velvavio.movil.creditrequesttype.CreditRequestType tipoSolicitud = (com.velvavio.movil.creditrequesttype.CreditRequestType) adapterView.getAdapter().getItem(i);
                spinnerTipoSolicitud.setText(tipoSolicitud.getName());
                spinnerTipoSolicitud.setTag(String.valueOf(tipoSolicitud.getRequestTypeId()));
                ocultarTeclado();
            }
        });
    }

    /**
     * Sends the form to the update endpoint as a URL-encoded body built by QueryBuilder. The
     * guardar flag goes through unchanged and also picks the success path: "S" toasts and leaves
     * the screen, any other value opens the report dialog. Any exception raised while the body is
     * built, such as URLEncoder.encode throwing NullPointerException on a null session value,
     * lands in the outer catch, which only logs and hides the progress indicator.
     */
    private void guardarPrestamo(final String guardar) {
        try {
            SessionManager.showProgress(activity);
            Map<String, String> parametros = new HashMap();
            parametros.put(com.velvavio.movil.utilidad.Keys.userUserKey, URLEncoder.encode(sesion.getUser(), "UTF-8"));
            parametros.put(com.velvavio.movil.utilidad.Keys.userPasswordKey, URLEncoder.encode(sesion.getPassword(), "UTF-8"));
            parametros.put(com.velvavio.movil.utilidad.Keys.companySlugKey, URLEncoder.encode(sesion.getCompanySlug(), "UTF-8"));
            // The request id is put in as it is, without URL encoding, unlike the other values.
            parametros.put(com.velvavio.movil.utilidad.Keys.creditRequestIdKey, tipoSolicitudId);
            parametros.put(com.velvavio.movil.utilidad.Keys.creditRequestLateValueKey, URLEncoder.encode(Utilities.getTextOrEmpty(interes), "UTF-8"));
            // valorDiaAdicional is bound to the same view id as valorAdicional
            // (textValorAdicional), so this sends that field's text.
            parametros.put("slctud_crdto_valor_dia_snstro", URLEncoder.encode(Utilities.getTextOrEmpty(valorDiaAdicional), "UTF-8"));
            parametros.put("slctud_crdto_dias_snstro", URLEncoder.encode(Utilities.getTextOrEmpty(diasAdicional), "UTF-8"));
            parametros.put(com.velvavio.movil.utilidad.Keys.typeKey, URLEncoder.encode(spinnerTipoSolicitud.getText().toString(), "UTF-8"));
            parametros.put("slctdCrdtoRnvcionCptal", URLEncoder.encode(Utilities.getTextOrEmpty(capitalRenovado), "UTF-8"));
            parametros.put("guardar", guardar);
            String cuerpo = QueryBuilder.build(parametros);
            com.velvavio.movil.utilidad.api.RemoteApi remoto = com.velvavio.movil.utilidad.ServiceFactory.createService(com.velvavio.movil.utilidad.api.RemoteApi.class);
            Call<ResponseBody> llamada = remoto.actualizar_solicitud_credito(cuerpo, com.velvavio.movil.utilidad.ServiceFactory.buildHeaders(activity));
            llamada.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            // body() can be null in Retrofit even on a successful response; a
                            // NullPointerException here is not caught by either handler below.
                            String resultado = response.body().string();
                            // Parsing the body into a JSONObject first makes a body that is not
                            // JSON fall into the JSONException handler, which toasts failure
                            // before any success path runs.
                            JSONObject objetoJson = new JSONObject(resultado);
                            listaItems.clear();
                            // A true result from parseFlagTwo is treated as a server-side failure.
                            // The progress indicator is still hidden by the unconditional call
                            // after the if/else.
                            if (com.velvavio.movil.utilidad.ResponseParser.parseFlagTwo(resultado)) {
                                Toast.makeText(activity, activity.getString(R.string.proceso_ejecutado_fallido), Toast.LENGTH_LONG).show();
                            } else {
                                SessionManager.hideProgress();
                                if (guardar.equals("S")) {
                                    Toast.makeText(activity, activity.getString(R.string.proceso_ejecutado_extisamente), Toast.LENGTH_LONG).show();
                                    // Leaves the fragment by triggering the activity's back
                                    // handling once the save is confirmed.
                                    activity.onBackPressed();
                                } else {
                                    mostrarDialogoReporte(activity.getString(R.string.proceso_ejecutado_extisamente));
                                }
                            }
                        } else {
                            SessionManager.hideProgress();
                        }
                        // Runs on every path that throws no exception, so the indicator is hidden
                        // even when the failure branch above does not hide it.
                        SessionManager.hideProgress();
                    } catch (JSONException e) {
                        com.velvavio.movil.utilidad.SessionManager.hideProgress();
                        e.printStackTrace();
                        Toast.makeText(activity, activity.getString(R.string.proceso_ejecutado_fallido), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        com.velvavio.movil.utilidad.SessionManager.hideProgress();
                        e.printStackTrace();
                        Toast.makeText(activity, activity.getString(R.string.proceso_ejecutado_fallido), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    com.velvavio.movil.utilidad.SessionManager.hideProgress();
                    Log.d("info LoginPost error", String.valueOf(t));
                    Log.d("info LoginPost error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Shows a three-option chooser for capturing an image, picking one or cancelling. It is
     * reached through onCallAction from the ProgressListener interface.
     */
    private void mostrarOpcionesImagen() {
        final CharSequence[] opciones = {getString(R.string.cliente_capturar_imagen), getString(R.string.cliente_seleccionar_imagen), getString(R.string.cancelar)};
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle(getString(R.string.cliente));
            builder.setItems(opciones, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (item == 0) {
                    } else if (item == 1) {
                    } else if (item == 3) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shared by both onAttach overloads; activity stays unchanged when the Context is not an
     * Activity.
     */
    private void asignarActividad(Context contexto) {
        Log.i(tag, "-onAttach------------> ");
        if (contexto instanceof Activity) {
            activity = (Activity) contexto;
        }
    }

    /**
     * Opens a date picker that starts on calendario's date and writes the chosen date into campo
     * as yyyy/MM/dd. DatePicker and Calendar both count months from 0, so mes is stored directly;
     * for example, mes 0 becomes January and prints as "01".
     */
    private void mostrarSelectorFecha(final EditText campo) {
        DatePickerDialog magic_dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int año, int mes, int dia) {
                calendario.set(Calendar.YEAR, año);
                calendario.set(Calendar.MONTH, mes);
                calendario.set(Calendar.DAY_OF_MONTH, dia);
                // Built with the device locale, so the digits follow that locale even though the
                // pattern is fixed.
                SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                if (campo != null)
                    campo.setText(formatoFecha.format(calendario.getTime()));
            }
        }, calendario.get(Calendar.YEAR), calendario.get(Calendar.MONTH), calendario.get(Calendar.DAY_OF_MONTH));
        magic_dialog.show();
    }

    /**
     * Reads every payment mode from the local DAO and wraps each one as a key/value pair, with the
     * id as the key and the name as the value.
     */
    private void cargarListaPrestamos() {
        List<com.velvavio.movil.paymentmode.PaymentMode> datos = prestamoRepo.findAll();
        ArrayList items = new ArrayList();
        for (int i = 0; i < datos.size(); i++) {
            if (i == 0)
                String.valueOf(datos.get(i).getId());
            com.velvavio.movil.utilidad.model.KeyValuePair parItem = new com.velvavio.movil.utilidad.model.KeyValuePair();
            parItem.setKey(String.valueOf(datos.get(i).getId()));
            parItem.setValue(datos.get(i).getName());
            items.add(parItem);
        }
    }

    /**
     * Fetches the request named by tipoSolicitudId and copies its values into the form on the main
     * thread through Retrofit's callback. It must run after onCreateView has bound the views, and
     * a null id makes URLEncoder.encode throw, which the outer catch handles.
     */
    private void cargarDetallePrestamo() {
        try {
            SessionManager.showProgress(activity);
            Map<String, String> parametros = new HashMap();
            parametros.put(com.velvavio.movil.utilidad.Keys.userUserKey, URLEncoder.encode(sesion.getUser(), "UTF-8"));
            parametros.put(com.velvavio.movil.utilidad.Keys.userPasswordKey, URLEncoder.encode(sesion.getPassword(), "UTF-8"));
            parametros.put(com.velvavio.movil.utilidad.Keys.companySlugKey, URLEncoder.encode(sesion.getCompanySlug(), "UTF-8"));
            parametros.put(com.velvavio.movil.utilidad.Keys.creditRequestIdKey, URLEncoder.encode(tipoSolicitudId, "UTF-8"));
            String cuerpo = QueryBuilder.build(parametros);
            com.velvavio.movil.utilidad.api.RemoteApi remoto = com.velvavio.movil.utilidad.ServiceFactory.createService(com.velvavio.movil.utilidad.api.RemoteApi.class);
            Call<ResponseBody> llamada = remoto.solicitud(cuerpo, com.velvavio.movil.utilidad.ServiceFactory.buildHeaders(activity));
            llamada.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String jsonResponse = response.body().string();
                            JSONObject jsonRootObject = new JSONObject(jsonResponse);
                            prestamo = new com.velvavio.movil.utilidad.ResponseParser(getContext(), null).parseSolicitud(jsonResponse);
                            // This replaces the current date that onCreateView put in the field.
                            fechaSolicitud.setText(prestamo.getCode());
                            interes.setText(String.valueOf(prestamo.getCommission()));
                            valorAdicional.setText(Utilities.trimToEmpty(String.valueOf(prestamo.getInterestAmount())));
                            diasAdicional.setText(Utilities.trimToEmpty(String.valueOf(prestamo.getTermDays())));
                            // Each numeric value goes through String.valueOf before trimming, so
                            // the field holds its text form.
                            capitalRenovado.setText(Utilities.trimToEmpty(String.valueOf(prestamo.getTotalAmount())));
                        }
                        com.velvavio.movil.utilidad.SessionManager.hideProgress();
                    } catch (JSONException e) {
                        com.velvavio.movil.utilidad.SessionManager.hideProgress();
                        e.printStackTrace();
                    } catch (IOException e) {
                        com.velvavio.movil.utilidad.SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                    // Runs after every branch, including the catch blocks, so the indicator is
                    // always cleared once a response arrives.
                    com.velvavio.movil.utilidad.SessionManager.hideProgress();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    com.velvavio.movil.utilidad.SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * getCurrentFocus is checked first because hideSoftInputFromWindow needs the window token of a
     * focused view; when nothing has focus, the call does nothing.
     */
    public void ocultarTeclado() {
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Shows the custom report dialog with the given message; either button closes it. The dialog
     * is kept in the dialogo field so the click listeners can dismiss it, and a later call
     * replaces the field's reference.
     */
    void mostrarDialogoReporte(String reporte) {
        dialogo = new Dialog(activity, R.style.customDialog);
        dialogo.setCanceledOnTouchOutside(true);
        dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogo.setContentView(R.layout.dialog_reportes);
        dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        Button enviar = dialogo.findViewById(R.id.send_button);
        Button cancelar = dialogo.findViewById(R.id.cancel_button);
        // sesion.getButtonColor must return a string Color.parseColor accepts, or this throws
        // IllegalArgumentException before the dialog is shown.
        enviar.setBackgroundColor(Color.parseColor(sesion.getButtonColor()));
        cancelar.setBackgroundColor(Color.parseColor(sesion.getButtonColor()));
        TextView valor = dialogo.findViewById(R.id.editText3);
        valor.setText(reporte);
        enviar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!listaItems.isEmpty())
                    botonEnviar.setVisibility(View.VISIBLE);
                dialogo.dismiss();
            }
        });
        cancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogo.dismiss();
                if (!listaItems.isEmpty())
                    botonEnviar.setVisibility(View.VISIBLE);
            }
        });
        dialogo.show();
    }

    @Override
    public void onCallAction(int position) {
        mostrarOpcionesImagen();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        asignarActividad(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        asignarActividad(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container, because the fragment manager adds the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_modificar_prestamo, container, false);
        // The session is built from the activity stored at attach time, so this must run after
        // onAttach.
        sesion = new com.velvavio.movil.utilidad.SessionManager(this.activity);
        com.velvavio.movil.valuator.ValuatorDao valuatorDao = new com.velvavio.movil.valuator.ValuatorDao(getContext());
        prestamoRepo = new com.velvavio.movil.paymentmode.PaymentModeDao(getContext());
        com.velvavio.movil.user.UserDao userDao = new com.velvavio.movil.user.UserDao(getContext());
        com.velvavio.movil.datos.ClienteRepository clienteRepository = new com.velvavio.movil.datos.ClienteRepository(getContext());

        tipoSolicitudRepo = new com.velvavio.movil.creditrequesttype.CreditRequestTypeCache(getContext());

        // Sets the host activity's title, not a toolbar inside this fragment.
        this.activity.setTitle(getString(R.string.modificar));
        valorDiaAdicional = rootView.findViewById(R.id.textValorAdicional);

        Bundle extras = getArguments();
        // Without arguments, tipoSolicitudId stays null. With arguments but no id key, it becomes
        // an empty string, which is then sent as the id.
        if (extras != null) {
            tipoSolicitudId = extras.getString(com.velvavio.movil.utilidad.Keys.creditRequestIdKey, "");
        }
        TextView titulo = rootView.findViewById(R.id.seccionTituloCuotas);
        botonEnviar = rootView.findViewById(R.id.textViewSend);
        // The primary and secondary colors from the session give the send button's background
        // drawable; both must parse as colors.
        botonEnviar.setBackground(Utilities.createButtonDrawable(Color.parseColor(sesion.getPrimaryColor()), Color.parseColor(sesion.getSecondaryColor())));
        spinnerTipoSolicitud = rootView.findViewById(R.id.spinnerTipoSolicitud);
        TextView valorCuota = rootView.findViewById(R.id.numero_cuotas);
        TextView totalAbonos = rootView.findViewById(R.id.totalAbonos);
        capitalRenovado = rootView.findViewById(R.id.textCapitalRenovado);
        interes = rootView.findViewById(R.id.textInteres);
        TextView otro = rootView.findViewById(R.id.textOtro);
        TextView valorSolicitado = rootView.findViewById(R.id.textValorSolicitud);
        TextView cuotas = rootView.findViewById(R.id.textNumeroCuotas);
        valorAdicional = rootView.findViewById(R.id.textValorAdicional);
        diasAdicional = rootView.findViewById(R.id.textDiasAdicional);
        new AutocompleteFilter.Builder().setTypeFilter(2);
        fechaSolicitud = rootView.findViewById(R.id.textFechaSolicitud);
        // Returning false lets the EditText keep its normal touch handling; the picker opens on
        // ACTION_DOWN only, so a tap opens one dialog.
        fechaSolicitud.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motion) {
                if (motion.getAction() == MotionEvent.ACTION_DOWN) {
                    mostrarSelectorFecha(fechaSolicitud);
                }
                return false;
            }
        });
        // Shows today's date until cargarDetallePrestamo's response overwrites the field with the
        // request's code.
        fechaSolicitud.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
        botonEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarPrestamo("S");
            }

        });
        // Looked up in the activity's view tree rather than this fragment's, and disabled only if
        // present, so hosts without that layout still work.
        SwipeRefreshLayout swipeRefreshLayout = this.activity.findViewById(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
        // Runs last because these loaders use the repositories, the bound views and
        // tipoSolicitudId set above; the remote load finishes asynchronously after the view is
        // returned.
        cargarListaPrestamos();
        cargarTiposSolicitud();
        cargarDetallePrestamo();

        return rootView;
    }

    @Override
    public void onResume() {
        // An IllegalStateException from the framework's resume is caught and printed, so the
        // fragment keeps running instead of crashing.
        try {
            super.onResume();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
