/*
 * Requests runtime permissions through Dexter for one activity and reports the outcome through a
 * callback. Each request method takes an action code and, once its permissions are granted, passes
 * that code unchanged to ProgressListener.onCallAction, so the caller decides what to run. When a
 * permission is permanently denied, it shows a dialog whose texts come from SessionManager and
 * whose positive button opens this app's system settings page. A denial that is not permanent
 * produces no callback or dialog.
 */
package com.velvavio.movil.utilidad;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.velvavio.movil.utilidad.model.DialogMessage;

import java.util.List;

public final class Listeners {

    public interface ProgressListener {


        /**
         * Receives the action code given to a request method, and only after all of that request's
         * permissions are granted.
         */
        void onCallAction(int action);
    }


    private ProgressListener callback;
    private Activity activity;


    public Listeners(Activity activity, ProgressListener progressListener) {
        this.activity = activity;
        this.callback = progressListener;
    }

    /**
     * Navigates user to app settings
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        // The user's return arrives in the activity's onActivityResult with request code 101;
        // nothing here checks the permissions again.
        activity.startActivityForResult(intent, 101);

    }



    /**
     * Any exception while building or showing the dialog, such as a null message from
     * SessionManager, is only printed, and no dialog appears.
     */
    private void showPermissionDialog(final Activity context) {

        try {

            DialogMessage message = SessionManager.getDialogMessage();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(message.getTitle())
                    .setMessage(message.getMessage())
                    .setPositiveButton(message.getPositiveButtonText(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The dialog is closed before the settings screen opens.
                            dialog.cancel();
                            openAppSettings();
                        }
                    })


                    .setNegativeButton(message.getNegativeButtonText(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void requestCallPhonePermission(final int action) {

        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.CALL_PHONE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        callback.onCallAction(action);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // A denial that can still be asked again does nothing, so the next request
                        // prompts the user once more.
                        if (response.isPermanentlyDenied()) {
                            showPermissionDialog(activity);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {

                        // Goes straight on to the system prompt without showing any rationale.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    public void requestStoragePermissions(final int action) {

        Dexter.withActivity(activity)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                ).withListener(new MultiplePermissionsListener() {
            @Override public void onPermissionsChecked(MultiplePermissionsReport report) {

                // At most one of these two branches runs: a permanent denial means not all
                // permissions were granted, so then only the dialog shows.
                if (report.areAllPermissionsGranted()) {
                    callback.onCallAction(action);
                }


                if (report.isAnyPermissionPermanentlyDenied()) {
                    // show alert dialog navigating to Settings
                    showPermissionDialog(activity);
                }



            }

            @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();
            }
        })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        // The application context comes from FacebookSdk rather than from
                        // activity.
                        Toast.makeText(FacebookSdk.getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check();
    }
}
