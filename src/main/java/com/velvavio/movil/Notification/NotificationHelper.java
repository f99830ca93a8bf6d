package com.velvavio.movil.Notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Picasso;
import com.velvavio.movil.R;
import com.velvavio.movil.vista.autenticacion.AutenticacionActivity;

import java.util.Date;

/**
 * Shows the push messages the messaging service receives as notifications on the default
 * channel; a tap opens the app. It also counts the messages received.
 */
public class NotificationHelper {

    private static final String TAG = NotificationHelper.class.getSimpleName();

    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /** Adds one to the count of push messages received, kept with the app's settings. */
    public void recordReceived() {
        SharedPreferences preferences = context.getSharedPreferences("com.velvavio.movil", Context.MODE_PRIVATE);
        preferences.edit().putInt("notificacionesRecibidas", preferences.getInt("notificacionesRecibidas", 0) + 1).apply();
    }

    /**
     * Posts the notification. With an image URL the picture is downloaded (the service calls
     * this off the main thread) and shown expanded; a failed download shows the text only.
     */
    public void show(String title, String message, Date date, String topicId, String timestamp, String read,
                     String type, String imageUrl, String topic) {
        Intent intent = new Intent(context, AutenticacionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("topic", topic);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        int notificationId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id))
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(date == null ? System.currentTimeMillis() : date.getTime())
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        if (!TextUtils.isEmpty(imageUrl)) {
            try {
                Bitmap picture = Picasso.get().load(imageUrl).get();
                builder.setLargeIcon(picture);
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(message));
            } catch (Exception e) {
                Log.w(TAG, "image not loaded: " + imageUrl, e);
            }
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(notificationId, builder.build());
        }
    }
}
