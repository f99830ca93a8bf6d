/*
 * Downloads a URL into a given local file, then opens the system share chooser for it through the
 * app's FileProvider. The three methods share the same download steps and differ only in the share
 * intent. The first always sends a PDF type, the second takes the MIME type from the URL's
 * extension, and the third also adds a message, recipient extras and an optional target package.
 * Each blocks the calling thread, and network and file errors are only logged, so no chooser opens
 * after a failed download.
 */
package com.velvavio.movil.utilidad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.velvavio.movil.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.FilenameUtils;

public class FileDownloader {


    /**
     * The Activity serves both to build the FileProvider URI and to start the chooser.
     */
    public static void downloadAndShare(String str, File downlaodedFile, Activity activity) {
        try {
            URL url = new URL(str);
            // Wrapped so Firebase Performance Monitoring records the request.
            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            try {
                urlConnection.connect();
                // HttpURLConnection throws here for error statuses. A 404 arrives as
                // FileNotFoundException, and other 4xx/5xx codes as IOException.
                // Truncates an existing file. It throws FileNotFoundException if the parent directory
                // is missing.
                try (InputStream inputStream = urlConnection.getInputStream();
                     FileOutputStream fileOutputStream = new FileOutputStream(downlaodedFile)) {
                    int totalSize = urlConnection.getContentLength();
                    // Each call allocates a 1 MiB buffer. read returns -1 at end of stream, which
                    // ends the loop, and only bufferLength bytes are written because the last read
                    // may fill just part of the buffer.
                    byte[] buffer = new byte[(1024 * 1024)];
                    int bufferLength = 0;
                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, bufferLength);
                    }
                    // The block closes the file before the URI is built, so the receiving app reads
                    // the complete file.
                }
            } finally {
                // Runs whether or not the copy succeeded, releasing the connection before any
                // exception reaches the catches below.
                urlConnection.disconnect();
            }

            // The authority must match the provider declared in the manifest, and the file must
            // lie under one of its configured paths; otherwise this throws
            // IllegalArgumentException, which none of the catches handle.
            Uri uri = FileProvider.getUriForFile(activity, "com.velvavio.movil.fileprovider", downlaodedFile);


            // Fixed, whatever the file's content or the URL's extension.
            String type = "application/pdf";
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(type);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            activity.startActivity(Intent.createChooser(share, activity.getString(R.string.resumen_cliente)));


        } catch (final FileNotFoundException e) {
            e.printStackTrace();
            Log.e("FileDownloader", "downloadFile() error" + e.getMessage());
            Log.e("FileDownloader", "downloadFile() error" + e.getStackTrace());
        } catch (final MalformedURLException e) {
            e.printStackTrace();
            Log.e("FileDownloader", "downloadFile() error" + e.getMessage());
            Log.e("FileDownloader", "downloadFile() error" + e.getStackTrace());
        } catch (final IOException e) {
            e.printStackTrace();
            Log.e("FileDownloader", "downloadFile() error" + e.getMessage());
            Log.e("FileDownloader", "downloadFile() error" + e.getStackTrace());
        }
    }

    /**
     * Same download as downloadAndShare; only the share intent differs.
     */
    public static void downloadAndShareTyped(String str, File downlaodedFile, Activity activity) {
        try {
            URL url = new URL(str);
            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            try {
                urlConnection.connect();
                try (InputStream inputStream = urlConnection.getInputStream();
                     FileOutputStream fileOutputStream = new FileOutputStream(downlaodedFile)) {
                    int totalSize = urlConnection.getContentLength();
                    byte[] buffer = new byte[(1024 * 1024)];
                    int bufferLength = 0;
                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, bufferLength);
                    }
                }
            } finally {
                urlConnection.disconnect();
            }

            Uri uri = FileProvider.getUriForFile(activity, "com.velvavio.movil.fileprovider", downlaodedFile);
            // The extension comes from the URL text, not the saved file. For example, a URL ending
            // in resumen.pdf gives pdf and so application/pdf. One ending in .pdf?v=2 gives the
            // extension pdf?v=2, for which MimeTypeMap returns null.
            String extension = FilenameUtils.getExtension(str);

            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            Intent share = new Intent(Intent.ACTION_SEND);

            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setType(mimeType);
            // Sets both data and type, overwriting the type set just above with the same value;
            // the URI also stays in EXTRA_STREAM.
            share.setDataAndType(uri, mimeType);

            activity.startActivity(Intent.createChooser(share, activity.getString(R.string.resumen_cliente)));



        } catch (final FileNotFoundException e) {
            e.printStackTrace();
            Log.e("FileDownloader", "downloadFile() error" + e.getMessage());
            Log.e("FileDownloader", "downloadFile() error" + e.getStackTrace());
        } catch (final MalformedURLException e) {
            e.printStackTrace();
            Log.e("FileDownloader", "downloadFile() error" + e.getMessage());
            Log.e("FileDownloader", "downloadFile() error" + e.getStackTrace());
        } catch (final IOException e) {
            e.printStackTrace();
            Log.e("FileDownloader", "downloadFile() error" + e.getMessage());
            Log.e("FileDownloader", "downloadFile() error" + e.getStackTrace());
        }
    }


    /**
     * numero, mensaje and nombreApp are optional: a blank numero adds no recipient extras, and an
     * empty nombreApp leaves every matching app in the chooser.
     */
    public static void downloadAndShareToApp(String str, File downlaodedFile, Activity activity, String numero, String mensaje, String nombreApp) {
        try {
            URL url = new URL(str);
            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            try {
                urlConnection.connect();
                try (InputStream inputStream = urlConnection.getInputStream();
                     FileOutputStream fileOutputStream = new FileOutputStream(downlaodedFile)) {
                    int totalSize = urlConnection.getContentLength();
                    byte[] buffer = new byte[(1024 * 1024)];
                    int bufferLength = 0;
                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, bufferLength);
                    }
                }
            } finally {
                urlConnection.disconnect();
            }

            Uri uri = FileProvider.getUriForFile(activity, "com.velvavio.movil.fileprovider", downlaodedFile);

            Log.v("FileDownloader","numerotelefono: " + numero);
            String extension = FilenameUtils.getExtension(str);

            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            Intent share = new Intent(Intent.ACTION_SEND);

            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setType(mimeType);
            share.putExtra(Intent.EXTRA_TEXT, mensaje);

            // Recipient hints for WhatsApp-style targets, digits only
            if(numero != null && !numero.trim().isEmpty()){
                // Every non-digit is stripped: "+12 (34) 56-78" becomes 12345678, which is used as
                // address and, with the fixed suffix, as jid.
                share.putExtra("jid", numero.replaceAll("[\\D]", "") + "@s.whatsapp.net");
                share.putExtra("address", numero.replaceAll("[\\D]", ""));
            }

            if(nombreApp != null && !nombreApp.isEmpty()){
                // Restricts the intent to that one package, so the chooser offers no other app.
                share.setPackage(nombreApp);
            }

            share.setDataAndType(uri, mimeType);




            activity.startActivity(Intent.createChooser(share, activity.getString(R.string.resumen_cliente)));



        } catch (final FileNotFoundException e) {
            e.printStackTrace();
            Log.e("FileDownloader", "downloadFile() error" + e.getMessage());
            Log.e("FileDownloader", "downloadFile() error" + e.getStackTrace());
        } catch (final MalformedURLException e) {
            e.printStackTrace();
            Log.e("FileDownloader", "downloadFile() error" + e.getMessage());
            Log.e("FileDownloader", "downloadFile() error" + e.getStackTrace());
        } catch (final IOException e) {
            e.printStackTrace();
            Log.e("FileDownloader", "downloadFile() error" + e.getMessage());
            Log.e("FileDownloader", "downloadFile() error" + e.getStackTrace());
        }
    }

}
