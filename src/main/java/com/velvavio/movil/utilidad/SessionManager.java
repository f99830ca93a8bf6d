/*
 * Keeps two kinds of state. Static fields hold the one progress dialog and the last activity,
 * shared by every screen. Each instance reads and writes the SharedPreferences file named
 * com.velvavio.movil, where each getter and setter pair works on one key. Strings default to an
 * empty string, flags to false and theme colours to a fixed blue, so a missing key reads as that
 * default rather than null. The static helpers take their own Context or Activity and need no
 * instance.
 */
package com.velvavio.movil.utilidad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.model.DialogMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The session and settings kept on the phone (one SharedPreferences file), and the progress
 * dialog, network and image-file helpers the screens share.
 */
public class SessionManager {

    /**
     * Fallback for every theme colour read through getColorValue, used while that colour key has
     * not been stored.
     */
    private static final String defaultColor = "#3498db";

    /**
     * Last activity given to showProgress or setActivity; getDialogMessage reads its strings from
     * it, so one of those must have run first or that call throws a NullPointerException.
     */
    private static Activity activity;
    /**
     * The single dialog shown at a time; null whenever none is shown.
     */
    private static ProgressDialog progressDialog;

    private final Context context;
    private final SharedPreferences preferences;

    public SessionManager(Context context) {
        this.context = context;
        // MODE_PRIVATE keeps the file to this app; every instance opens the same file, so values
        // set through one are seen by all.
        this.preferences = context.getSharedPreferences("com.velvavio.movil", Context.MODE_PRIVATE);
    }

    // ---- progress, network and files ----

    public static void showProgress(Activity activity) {
        // Closing any previous dialog first keeps at most one on screen and keeps its reference
        // from being lost.
        hideProgress();
        SessionManager.activity = activity;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.espere_por_favor));
        // Not cancelable: the user cannot dismiss it with back, so every path that shows it must
        // call hideProgress.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgress() {
        // dismiss can throw when the dialog's window already went away with its activity; the
        // error is logged and ignored.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.w("SessionManager", e);
        }
        // Cleared in every case, so a later hideProgress does nothing.
        progressDialog = null;
    }

    public static void setActivity(Activity activity) {
        SessionManager.activity = activity;
    }

    public static boolean isNetworkAvailable(Context context, String tag) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        // Each check logs its result under the caller's tag.
        Log.i(tag, "network available: " + connected);
        return connected;
    }

    /** Texts of the dialog that sends the user to the app settings after a denied permission. */
    public static DialogMessage getDialogMessage() {
        return new DialogMessage(activity.getString(R.string.alerta), activity.getString(R.string.permisos_necesarios),
                activity.getString(R.string.configuracion), activity.getString(R.string.cancelar));
    }

    /** Reloads the fragment shown under the tag, so that it reads its data again. */
    public static void restoreFragment(Activity activity, String tag) {
        // The activity must be a FragmentActivity or the cast throws.
        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null) {
            // Detaching and reattaching destroys and rebuilds the fragment's view, so its view
            // setup runs again; commit schedules the change instead of running it at once.
            manager.beginTransaction().detach(fragment).attach(fragment).commit();
        }
    }

    /** Writes the bitmap to a JPEG file in the cache folder and returns its content Uri, whose type the resolver knows. */
    public static Uri getImageUri(Context context, Bitmap bitmap) {
        // The time in milliseconds gives calls made at different moments different names.
        File file = new File(context.getCacheDir(), "imagen_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 of 100; if writing fails the error is only logged, and the Uri of
            // the possibly empty file is still returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Log.w("SessionManager", e);
        }
        // The authority must match a FileProvider declared in the manifest with a path that covers
        // the cache folder, or getUriForFile throws.
        return FileProvider.getUriForFile(context, "com.velvavio.movil.fileprovider", file);
    }

    /** The file path behind the Uri; content the media store has no path for is copied to the cache folder. */
    public static String getRealPath(Context context, Uri uri) {
        // file: Uris already carry the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Asks the media store for its DATA column; a null cursor, no row, a null value or a query
        // error all fall through to copying.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.w("SessionManager", e);
        }
        // Copy target named by the time, with no extension.
        File file = new File(context.getCacheDir(), "archivo_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB blocks until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Log.w("SessionManager", e);
        }
        // Returned even when the copy failed, in which case the file may be empty or partial.
        return file.getPath();
    }

    // ---- plain values ----

    public String getString(String key) {
        // A missing key reads as an empty string.
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply returns at once; later reads see the value right away, and it is written to disk
        // afterwards.
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    private boolean getFlag(String key) {
        // Missing flags read as false, so a fresh install is logged out and not remembered.
        return preferences.getBoolean(key, false);
    }

    private void putFlag(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    // ---- login and the values every request sends ----

    public String getUser() { return getString("user"); }

    /**
     * Writes the key getUser reads; setUserName below writes the display name instead.
     */
    public void setUsername(String user) { putString("user", user); }

    /** The password as the requests send it (encrypted by AesCrypto). */
    public String getPassword() { return getString("password"); }

    public void setPassword(String password) { putString("password", password); }

    public String getCompanySlug() { return getString("company"); }

    public void setCompanySlug(String companySlug) { putString("company", companySlug); }

    /**
     * Read from the string resources, not from the preferences file.
     */
    public String getBaseUrl() { return context.getString(R.string.base_url); }

    /** True sends the requests through the plain service, without the session credentials. */
    public boolean isLocal() { return getFlag("local"); }

    public boolean isLoggedIn() { return getFlag("loggedIn"); }

    public void setLoggedIn(boolean loggedIn) { putFlag("loggedIn", loggedIn); }

    public boolean isRemembered() { return getFlag("remembered"); }

    public void setRemembered(boolean remembered) { putFlag("remembered", remembered); }

    public String getFirebaseToken() { return getString("firebaseToken"); }

    /**
     * Stored under the key getFirebaseToken reads.
     */
    public void saveFcmToken(String token) { putString("firebaseToken", token); }

    /**
     * Unlike the other strings, a missing topic reads as "0".
     */
    public String getFirebaseTopic() { return preferences.getString("firebaseTopic", "0"); }

    public String getRouteCode() { return getString("routeCode"); }

    public void setRouteCode(String routeCode) { putString("routeCode", routeCode); }

    // ---- profile ----

    public String getDisplayName() { return getString("displayName"); }

    /**
     * Writes displayName, read back by getDisplayName; the login user is set with setUsername.
     */
    public void setUserName(String displayName) { putString("displayName", displayName); }

    public String getAvatarUrl() { return getString("avatarUrl"); }

    public void setAvatarUrl(String url) { putString("avatarUrl", url); }

    public void setFullImage(String url) { putString("fullImage", url); }

    // ---- stored answers ----

    public String getJsonLogin() { return getString("userJson"); }

    public void saveUserJson(String json) { putString("userJson", json); }

    public String getClientesJson() { return getString("clientesJson"); }

    public void saveClientesJson(String json) { putString("clientesJson", json); }

    public String getBusquedaJson() { return getString("busquedaJson"); }

    public void setBusquedaJson(String json) { putString("busquedaJson", json); }

    /**
     * Reads the response key that saveResponse writes.
     */
    public String getCachedRatings() { return getString("response"); }

    public void saveResponse(String json) { putString("response", json); }

    public String getNotesJson() { return getString("notesJson"); }

    public void setNotesJson(String json) { putString("notesJson", json); }

    public String getAgendaResponse() { return getString("agendaResponse"); }

    public void saveAgendaResponse(String json) { putString("agendaResponse", json); }

    public String getCachedResponse() { return getString("cachedResponse"); }

    public void setCachedResponse(String json) { putString("cachedResponse", json); }

    public String getSavedProducts() { return getString("products"); }

    public void saveProducts(String json) { putString("products", json); }

    public String getPendingUploads() { return getString("pendingUploads"); }

    /**
     * Deletes the key, after which getPendingUploads returns an empty string.
     */
    public void flushPendingUploads() { remove("pendingUploads"); }

    // ---- ads and analytics ----

    public String getAnalyticsId() { return getString("analyticsId"); }

    public void setAnalyticsId(String id) { putString("analyticsId", id); }

    public String getBannerAdUnitId() { return getString("bannerId"); }

    public void setBannerId(String id) { putString("bannerId", id); }

    public void setInterstitialId(String id) { putString("interstitialId", id); }

    public void setRewardedAdId(String id) { putString("rewardedId", id); }

    public String getAppOpenAdUnitId() { return getString("appOpenId"); }

    // ---- settings ----

    public String getPrinterName() { return getString("printer"); }

    /**
     * Stores the value under the key getPrinterName reads.
     */
    public void setPrinterAddress(String printer) { putString("printer", printer); }

    public String getShowOverdue() { return getString("showOverdue"); }

    public void setShowOverdue(String value) { putString("showOverdue", value); }

    public String getLoansPerScreen() { return getString("loansPerScreen"); }

    public void setLoansPerScreen(String value) { putString("loansPerScreen", value); }

    public String getHideClients() { return getString("hideClients"); }

    public void setHideClients(String value) { putString("hideClients", value); }

    /** "true" shows a loan's arrears panel (its "cobrar atraso" button): the settings' "mostrar atrasos" check. */
    public String getCobroEnabled() { return getShowOverdue(); }

    /** Forgets the list filters (show all, sort order) chosen on the client list. */
    public void resetSettings() {
        // Keys holds the names of these two filter keys; only they are removed, and the rest of
        // the session stays.
        remove(Keys.showAllKey);
        remove(Keys.sorterKey);
    }

    public void setScreen(String screen) { putString("screen", screen); }

    public boolean isLocationEnabled() {
        // Same test as GpsTracker.canGetLocation: either GPS or the network provider being on
        // counts as enabled.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public boolean isLocationSupported() {
        // Whether the device has location hardware at all, whether or not it is switched on.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }

    public String getConfirmButtonText() { return context.getString(R.string.si); }

    // ---- theme colours, from the company's colours at login ----

    private String getColorValue(String key) { return preferences.getString(key, defaultColor); }

    /**
     * Each colour getter reads its numbered key and falls back to defaultColor; e.g. with nothing
     * stored, getPrimaryColor returns #3498db.
     */
    public String getPrimaryColor() { return getColorValue("color1"); }

    /**
     * Setters store the text as given and the getters do no parsing, so keeping the colour format
     * is up to the caller.
     */
    public void setColor1(String color) { putString("color1", color); }

    public String getSecondaryColor() { return getColorValue("color2"); }

    public void setColor2(String color) { putString("color2", color); }

    public String getAccentColor() { return getColorValue("color3"); }

    public void setColor3(String color) { putString("color3", color); }

    public String getButtonColor() { return getColorValue("color4"); }

    public void setColor4(String color) { putString("color4", color); }

    public String getCancelPrimaryColor() { return getColorValue("color5"); }

    public void setColor5(String color) { putString("color5", color); }
}
