package com.velvavio.movil.utilidad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velvavio.movil.R;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit services on the backend base URL (the base_url setting) and the headers
 * their requests carry. Bodies are plain form strings, so the scalars converter sends them as
 * they are, and answers are read raw. Callbacks run on the main thread.
 */
public class ServiceFactory {

    private static String baseUrl;

    /** Reads the base URL setting; App calls it when the application starts. */
    public static void init(Context context) {
        baseUrl = context.getString(R.string.base_url);
    }

    public static <S> S createService(Class<S> serviceClass) {
        return build(serviceClass, new OkHttpClient());
    }

    /** A service whose requests also carry the user and password as basic credentials. */
    public static <S> S createAuthenticatedService(Class<S> serviceClass, String user, String password, Context context) {
        if (baseUrl == null) {
            init(context);
        }
        final String credentials = Credentials.basic(user, password);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request().newBuilder().header("Authorization", credentials).build();
            return chain.proceed(request);
        }).build();
        return build(serviceClass, client);
    }

    private static <S> S build(Class<S> serviceClass, OkHttpClient client) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .build()
                .create(serviceClass);
    }

    /** Headers of a form request. */
    public static Map<String, String> buildHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Accept", "application/json");
        return headers;
    }

    /** Headers of a multipart upload, whose content type Retrofit sets with the part boundary. */
    public static Map<String, String> getUploadHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        return headers;
    }
}
