/*
 * Gathers static helpers for an Android client: a login routine that sends credentials with device
 * and push-token data and, on success, stores the server's catalog data and user profile in the
 * session. It also holds date formatting and parsing, amount parsing and formatting,
 * bitmap-to-Base64 encoding, rounded and pressed-state drawables, and null-tolerant string and
 * TextView checks. The helpers share no state besides the log tag. Login works through a
 * SessionManager the caller passes in and writes into it from an asynchronous Retrofit callback,
 * so its results appear only after login has returned.
 */
package com.velvavio.movil.utilidad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velvavio.movil.R;
import com.velvavio.movil.user.User;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.vista.principal.HomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Declares only static members, each called through the class name.
 */
public class Utilities {

    /**
     * Runs a login without blocking: it checks connectivity, builds the request parameters and
     * enqueues the authentication call, then returns, and all outcome handling happens in the
     * callback. With silencioso true it shows no progress, toasts or navigation, so it can refresh
     * the session quietly. Any exception thrown while preparing the request, such as from
     * encoding, lands in the outer catch and is only printed.
     */
    public static void login(String usr, String pwd, String companySlug, final Activity activity, final boolean silencioso, final SessionManager sessionManager, String word)
    {

        try{

            // Without network no request is made, and only a non-silent call tells the user.
            if (SessionManager.isNetworkAvailable(activity, logTag)) {


                if (!silencioso)
                    SessionManager.showProgress(activity);

                //obtenemos el ordenador guardado
                final String ordenador = sessionManager.getString(Keys.sorterKey);

                try {
                    // Requests the current push token. The listener runs later and stores the
                    // token in the session when the task succeeds, while a failed task only logs a
                    // warning. Errors thrown while starting the request are logged and do not stop
                    // the login.
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                            new OnCompleteListener<String>() {
                                @Override
                                public void onComplete(Task<String> task) {
                                    if (!task.isSuccessful()) {
                                        Log.w(logTag, "Fetching FCM registration token failed", task.getException());
                                        return;
                                    }

                                    // Get new FCM registration token
                                    String token = task.getResult();

                                    //guardamos el token
                                    sessionManager.saveFcmToken(token);

                                }
                            });
                }
                catch (Exception e)
                {
                    Log.i(logTag, e.getMessage());
                }

                Log.i(logTag, "token..............");

                //obtenemso el token guardado
                final String tokenRegistration = sessionManager.getFirebaseToken();

                String queryString = "";
                final Map<String, String> params = new HashMap<String, String>();

                // Each caller-supplied value is URL-encoded as UTF-8 before QueryBuilder turns the
                // map into the query string. The stored push token and the empty in-app messaging
                // token are added as they are.
                params.put(Keys.userUserKey, URLEncoder.encode(usr,"UTF-8"));
                params.put(Keys.userPasswordKey, URLEncoder.encode(pwd,"UTF-8"));
                params.put(Keys.companySlugKey, URLEncoder.encode(companySlug,"UTF-8"));
                params.put(Keys.languageKey, URLEncoder.encode(word,"UTF-8"));
                params.put(Keys.versionKey, "1.8.8");
                params.put(Keys.androidIdKey, URLEncoder.encode(getDeviceId(activity),"UTF-8"));
                params.put("_usrio_token_firebase",tokenRegistration);
                params.put("_usrio_token_inapp_messaging","");
                // The sorter value saved in the session goes in under the ordenar key.
                params.put("ordenar", URLEncoder.encode(ordenador,"UTF-8"));

                queryString = QueryBuilder.build(params);


                RemoteApi api = ServiceFactory.createService(RemoteApi.class);

                // The query string built above is the request argument, sent with headers built
                // for this activity.
                Call<ResponseBody> call = api.autenticacion(queryString,ServiceFactory.buildHeaders(activity));

                // Retrofit on Android delivers these callbacks on the main thread, which the
                // toasts and startActivity below rely on.
                call.enqueue(new Callback<ResponseBody>()
                {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                    {

                        try
                        {
                            Log.i(logTag, "DESCARGA");

                            // A non-2xx response falls through to hiding the progress, with no
                            // message and no session change.
                            if (response.isSuccessful())
                            {

                                // The body can be read only once, so its text is kept in content
                                // and reused for the stored copy, the JSONObject and every parser
                                // below.
                                String content = response.body().string();
                                sessionManager.putString("DATOS_BASICOS", content);



                                final JSONObject objetc = new JSONObject(content);

                                // parseFlagTwo returning false is the success path. Returning true
                                // clears the stored user JSON and marks the session logged out.
                                if (!ResponseParser.parseFlagTwo(content))
                                {
                                    // The company id comes from the top-level id field and is
                                    // required: a missing key throws JSONException into the catch
                                    // below.
                                    int idEmpresa = objetc.getInt("id");

                                    if (!silencioso)
                                        Toast.makeText(activity, objetc.getString("mensaje"), Toast.LENGTH_LONG).show();

                                    // Records this as a non-social login in the app's private
                                    // shared preferences file, under isSocial.
                                    String condicion = "false";
                                    SharedPreferences prefcondicion = activity.getSharedPreferences("com.velvavio.movil", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editcondicion = prefcondicion.edit();
                                    editcondicion.putString("isSocial", condicion);
                                    editcondicion.apply();


                                    // Each call uses a fresh ResponseParser bound to the company
                                    // id, and each stores one catalog from the same content. The
                                    // clients are saved asynchronously through the session
                                    // manager.
                                    new ResponseParser(activity, idEmpresa).saveMenus(content);
                                    new ResponseParser(activity, idEmpresa).saveClientesAsync(content, sessionManager);
                                    new ResponseParser(activity, idEmpresa).saveTiposClientes(content);
                                    new ResponseParser(activity, idEmpresa).saveOrdenadores(content);
                                    new ResponseParser(activity, idEmpresa).saveModalidadesPago(content);
                                    new ResponseParser(activity, idEmpresa).saveValorizadores(content);
                                    new ResponseParser(activity, idEmpresa).saveFavoritos(content);
                                    new ResponseParser(activity, idEmpresa).saveTiposSolicitud(content);
                                    new ResponseParser(activity, idEmpresa).parseRutas(content);
                                    new ResponseParser(activity, idEmpresa).parseTiposGasto(content);
                                    new ResponseParser(activity, idEmpresa).parseTiposNota(content);
                                    new ResponseParser(activity, idEmpresa).parseTiposAdicionales(content);
                                    new ResponseParser(activity, idEmpresa).parseOrigenesTransaccion(content);


                                    // The whole response is stored as the user JSON before the
                                    // User is parsed from it.
                                    sessionManager.saveUserJson(content);

                                    User user = new ResponseParser(activity, idEmpresa).parseUsuario(content,true);

                                    sessionManager.setUserName(user.getPersonName() + " " + user.getPersonLastName() );
                                    sessionManager.setLoggedIn(true);
                                    sessionManager.setAvatarUrl("https://backend.example/crm.api/recurso?archivo="+user.getPersonField3());
                                    sessionManager.setUsername(user.getUserUsername());
                                    // Numeric ids and settings are stored as strings.
                                    sessionManager.putString("rol",""+user.getUserRoleId());
                                    sessionManager.putString("prsnaEmprsaId",""+user.getPersonCompanyId());
                                    sessionManager.putString("usrioId",""+user.getUserId());
                                    sessionManager.putString("tiempoAds", String.valueOf(user.getAdsTime()));
                                    sessionManager.putString(Keys.companyHideChargeKey, String.valueOf(user.getEnabled()));
                                    sessionManager.setPassword(pwd);
                                    sessionManager.setCompanySlug(user.getCompanySlug());
                                    // Each theme color gets a leading # added, or the fallback
                                    // #3498db when the key is missing or null in the JSON. For
                                    // example, color ff8800 becomes #ff8800.
                                    sessionManager.setColor1(objetc.isNull("color") ? "#3498db" : "#"+ objetc.getString("color") );
                                    sessionManager.setColor2(objetc.isNull("color2") ? "#3498db" : "#"+ objetc.getString("color2") );
                                    sessionManager.setColor3(objetc.isNull("color3") ? "#3498db" : "#"+ objetc.getString("color3") );
                                    sessionManager.setColor4(objetc.isNull("color4") ? "#3498db" : "#"+ objetc.getString("color4") );
                                    sessionManager.setColor5(objetc.isNull("color5") ? "#3498db" : "#"+ objetc.getString("color5") );


                                    // Only a non-silent login opens HomeActivity, passing the flag
                                    // to skip the customer query.
                                    if (!silencioso)
                                    {

                                        Intent i = new Intent(activity, HomeActivity.class);
                                        i.putExtra(Keys.skipCustomerQueryKey, true);
                                        activity.startActivity(i);
                                    }
                                }
                                else
                                {

                                    sessionManager.saveUserJson("");
                                    sessionManager.setLoggedIn(false);

                                    // Shows the server's mensaje, or the incorrect-information
                                    // string when that key is missing or null.
                                    if (!silencioso)
                                        Toast.makeText(activity, objetc.isNull("mensaje") ? activity.getString(R.string.informacion_incorrecta) : objetc.getString("mensaje"), Toast.LENGTH_SHORT).show();
                                }
                            }


                            // Reached for both flag outcomes and for unsuccessful responses.
                            if (!silencioso)
                                SessionManager.hideProgress();

                        }
                        catch (JSONException e)
                        {

                            // A malformed body or a read error still hides the progress and is
                            // only printed. Anything stored before the failure, such as
                            // DATOS_BASICOS, stays stored.
                            if (!silencioso)
                                SessionManager.hideProgress();

                            e.printStackTrace();
                        }
                        catch (IOException e)
                        {

                            if (!silencioso)
                                SessionManager.hideProgress();

                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t)
                    {
                        // A network failure leaves the session untouched and shows no message,
                        // even when the call is not silent.
                        if (!silencioso)
                            SessionManager.hideProgress();
                        Log.d("info LoginPost error", String.valueOf(t));
                        Log.d("info LoginPost error", String.valueOf(t.getMessage()+t.getCause()+t.fillInStackTrace()));
                    }
                });



            }
            else
            {
                if (!silencioso)
                    Toast.makeText(activity, activity.getString(R.string.revise_conexion_internet), Toast.LENGTH_SHORT).show();
            }


        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Build formatted date string.
     *
     * @param year  the year
     * @param month the month
     * @param day   the day
     * @return the string
     */
//generador de fecha con formato yyyy/MM/dd
    public static String buildFormattedDate( int year, int month, int day,  int hourOfDay, int minute, int second ) {

        // Sets each field on the current time, with month zero-based as Calendar expects (0 is
        // January), then formats only the date part as yyyy/MM/dd. Hour, minute and second are set
        // but do not appear in the result. Out-of-range values roll over because the default
        // Calendar is lenient, so day 32 of month 0 gives the first of February.
        String date;

        try
        {

            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, day);
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, second);

            java.sql.Timestamp timestamp = new java.sql.Timestamp(cal.getTimeInMillis());
            date = formatTimestamp("yyyy/MM/dd", timestamp);



        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure yields an empty string, never null.
            date = "";
        }

        return date;
    }

    public static String formatTimestamp(String format, java.sql.Timestamp timestamp)
    {

        // The pattern is compiled outside the try, so an invalid pattern throws
        // IllegalArgumentException to the caller, and only formatting errors give the empty
        // string. The default locale decides month names and digits.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        String date = "";

        try
        {
            date = simpleDateFormat.format(timestamp);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        return date;

    }


    //generador de fecha con el formato indicado
    public static String formatDate( Date date, String formatString ) {

        // Unlike formatTimestamp, failure here returns null. A bad pattern is also caught, because
        // the formatter is built inside the try.
        String dateString = null;

        try
        {
            DateFormat format = new SimpleDateFormat(formatString);
            dateString = format.format(date);

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return dateString;
    }

    public static Date parseDate(String date, String formatString ) {


        // Defaults to the current time, which is what callers get back when the text does not
        // match the pattern or parsing throws.
        Date dateObj = new Date();

        try
        {
            DateFormat format = new SimpleDateFormat(formatString);
            dateObj = format.parse(date);

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return dateObj;
    }



    public static String bitmapToBase64(Bitmap bitmap)
    {

        try
        {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Always encodes as JPEG at quality 100, so any transparency is dropped. encodeBase64
            // produces a single unchunked line.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            return new String(org.apache.commons.codec.binary.Base64.encodeBase64(imageBytes));

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Returns an empty string on any failure.
        return "";
    }


    public static double parseAmount(String amount)
    {
        // Strips commas only, so 1,234.50 becomes 1234.5. Non-numeric or empty text makes
        // parseDouble throw NumberFormatException, which is not caught here.
        return Double.parseDouble(amount.replaceAll("\\,", ""));
    }


    public static String formatMoney(Double amount)
    {
        // US symbols give comma grouping and a dot decimal, with at most two fraction digits and
        // none forced. So 1234.567 formats as 1,234.57 and 5.0 as 5, and parseAmount can read
        // these strings back.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.setMaximumFractionDigits(2);
        return formatter.format(amount);
    }


    //obterner id del aparato
    public static final String getDeviceId(Activity activity)
    {

        // The random UUID is returned only when the settings lookup throws; otherwise the
        // ANDROID_ID value is returned.
        String deviceId = UUID.randomUUID().toString();
        try
        {
            deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return deviceId;
    }


    public static LayerDrawable createBorderedDrawable(int insideColor, int borderColor, Resources res)
    {

        // Eight radii, x and y for each of the four corners, all 7 pixels.
        float[] outerR = new float[]{7, 7, 7, 7, 7, 7, 7, 7};

        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable draw = new ShapeDrawable(rr);
        draw.getPaint().setColor(borderColor);
        draw.getPaint().setStyle(Paint.Style.STROKE);
        // Stroke and padding scale with density. At density 2.0 the stroke is (int)(2+2)=4 and the
        // padding (int)(4.1)=4; at 1.5 they are 3 and 3.
        draw.getPaint().setStrokeWidth((int) (res.getDisplayMetrics().density + 2.0f));
        int padding = (int) ((res.getDisplayMetrics().density * 2.0f) + 0.1f);
        draw.setPadding(padding, padding, padding, padding);

        ShapeDrawable d = new ShapeDrawable(rr);
        d.setPadding(1, 0, 1, 0);
        d.getPaint().setColor(insideColor);

        // The border layer is drawn first and the fill over it. LayerDrawable by default insets
        // later layers by the earlier layers' padding, so the fill sits inside the stroke.
        Drawable[] layers = new Drawable[2];

        layers[0] = draw;
        layers[1] = d;
        return new LayerDrawable(layers);
    }

    public static ShapeDrawable createRoundedShape(int color)
    {
        // Uses the same 7-pixel corners as the bordered version, filled with the color and padded
        // one pixel left and right.
        float[] outerR = new float[]{7, 7, 7, 7, 7, 7, 7, 7};
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable d = new ShapeDrawable(rr);
        d.setPadding(1, 0, 1, 0);
        d.getPaint().setColor(color);

        return d;
    }


    /**
     * Tag for this class's log calls; as a static field it is set when the class loads, before
     * login can use it.
     */
    private static String logTag = "Utilidad";


    /**
     * Is null or blank boolean.
     *
     * @param value the value
     * @return the boolean
     */
    public static boolean isNullOrBlank(String value)
    {
        // The literal text null counts as blank, as do empty and whitespace-only strings.
        if (value == null) return true;
        if (value.equals("null")) return true;
        if (value.trim().isEmpty()) return true;
        return false;
    }

    /** Whether the text reads as a number, as an amount field's "." alone does not. */
    public static boolean isValidAmount(String text) {
        // parseDouble ignores surrounding whitespace and accepts forms such as 1e3 and NaN, so
        // those pass, while 1,000 fails on the comma. A null argument throws NullPointerException,
        // which is not caught.
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Is empty or zero boolean: null, blank, "null" or "0".
     *
     * @param value the value
     * @return the boolean
     */
    public static boolean isEmptyOrZero(String value)
    {
        if (isNullOrBlank(value)) return true;
        // Only the exact text 0 after trimming counts as zero; 0.0 and 00 do not.
        if (value.trim().equals("0")) return true;
        return false;
    }

    public static StateListDrawable createButtonDrawable(int colorDown, int colorUp)
    {
        // The pressed state must be added before the empty state set, because the empty set
        // matches every state and StateListDrawable uses the first matching entry.
        StateListDrawable drawable = new StateListDrawable();
        // The pressed look fades out over 400 ms on release.
        drawable.setExitFadeDuration(400);

        //press
        drawable.addState(new int[]{android.R.attr.state_pressed}, createRoundedShape(colorDown));

        //no press
        drawable.addState(new int[] {}, createRoundedShape(colorUp));

        return drawable;
    }


    public static StateListDrawable createSelectorDrawable(int pressColor, int normalColor, int borderColor, Resources res)
    {
        // A press shows a plain rounded fill, and any other state shows the bordered drawable,
        // with the same first-match ordering as createButtonDrawable.
        StateListDrawable drawable = new StateListDrawable();
        drawable.setExitFadeDuration(400);


        //press
        drawable.addState(new int[]{android.R.attr.state_pressed}, createRoundedShape(pressColor));

        //no press
        drawable.addState(new int[] {}, createBorderedDrawable(normalColor, borderColor, res));


        return drawable;
    }

    public static StateListDrawable createSelectorDrawableWithFade(int pressColor, int normalColor, int borderColor, Resources res, int fade)
    {
        StateListDrawable drawable = new StateListDrawable();
        // Builds the same drawable as createSelectorDrawable, with the exit fade length in
        // milliseconds supplied by the caller.
        drawable.setExitFadeDuration(fade);


        //press
        drawable.addState(new int[]{android.R.attr.state_pressed}, createRoundedShape(pressColor));

        //no press
        drawable.addState(new int[] {}, createBorderedDrawable(normalColor, borderColor, res));


        return drawable;
    }



    /**
     * Add days date.
     *
     * @param date the date
     * @param days the days
     * @return the date
     */
    public static Date addDays(Date date, int days)
    {
        // Adding to DAY_OF_YEAR carries into month and year, and negative days move backwards. The
        // input Date is not modified.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_YEAR, days);

        return c.getTime();
    }


    /**
     * Time between two dates: seconds when under a minute, minutes otherwise.
     *
     * @param startDate the start date
     * @param endDate   the end date
     * @return the float
     */
    public static float minutesBetween(Date startDate, Date endDate)
    {
        // Each time is cut to whole seconds before subtracting, in long arithmetic. Under 60 the
        // seconds themselves are returned, otherwise minutes, so the unit depends on the size: 45
        // s returns 45.0 while 90 s returns 1.5. Negative gaps are below 60 and come back as
        // seconds.
        float seconds = endDate.getTime() / 1000L - startDate.getTime() / 1000L;
        if (seconds < 60.0f)
        {
            return seconds;
        }
        return seconds / 60.0f;
    }


    public static String nullSafeString(Integer value)
    {
        // Null becomes empty; any other value becomes its decimal text.
        if(value == null)
        {
            return "";
        }

        return String.valueOf(value);
    }


    public static String trimToEmpty(String value)
    {
        if(value == null)
        {
            return "";
        }
        // Only the exact text null is blanked. The check runs before trimming, so ' null ' comes
        // back as null.
        if (value.equals("null"))
        {
            return "";
        }

        return value.trim();
    }

    public static boolean isTextViewEmpty(TextView textView)
    {
        // A missing view counts as empty, as does whitespace-only text.
        if(textView == null)
        {
            return true;
        }

        if(textView.getText().toString().trim().isEmpty())
            return true;
        else
            return false;
    }


    public static String getTextOrEmpty(TextView textView)
    {
        if(textView == null)
        {
            return "";
        }

        // Whitespace-only text gives an empty string, but non-blank text is returned untrimmed.
        if(textView.getText().toString().trim().isEmpty())
            return "";


        return textView.getText().toString();
    }

}
