/*
 * Receives Firebase Cloud Messaging pushes and turns data payloads into local notifications.
 * onMessageReceived ignores messages whose data map is empty and passes the rest to
 * handleDataMessage. That method reads title, message and an optional image from the payload,
 * records the receipt, stores the full-size image URL in the session, and then shows either a
 * plain or an image notification through NotificationHelper. Exceptions from parsing or display
 * are caught and logged rather than propagated out of the service.
 */
package com.velvavio.movil.Notification;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velvavio.movil.utilidad.SessionManager;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    private NotificationHelper notificationHelper;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Log.e(TAG, "From: " + remoteMessage.getFrom());
            if (remoteMessage == null) {
                return;
            }
            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

                try {
                    // Only messages carrying data key/value pairs reach this call; a message with
                    // a notification block alone is skipped.
                    handleDataMessage(remoteMessage);
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The refreshed registration token is only logged here and is not stored or sent anywhere.
        Log.e("NEW_TOKEN", token);
    }

    private void handleDataMessage(RemoteMessage remoteMessage) {
        try {
            SessionManager sessionManager = new SessionManager(getApplicationContext());
            Log.i(TAG, remoteMessage.toString());
            // Wrapping the data map in a JSONObject makes getString throw when title or message is
            // missing, which abandons the notification through the catch below.
            JSONObject data = new JSONObject(remoteMessage.getData());
            Log.i(TAG, data.toString());
            String title  = data.getString("title");
            String message  = data.getString("message");
            String imageUrl = "";

            // isNull is true both for an absent key and for a JSON null, so imageUrl stays empty
            // in either case.
            if(!data.isNull("image"))
                imageUrl = data.getString("image");

            NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
            notificationHelper.recordReceived();

            Date date = Calendar.getInstance().getTime();
            // An empty image URL selects the plain notification and clears the stored full image;
            // otherwise the image branch is taken.
            if (TextUtils.isEmpty(imageUrl)) {
                sessionManager.setFullImage("");

                // topic_id is read straight from the map and can be null; topic falls back to an
                // empty string when the key is absent or null.
                showNotification(getApplicationContext(), title, message, date, remoteMessage.getData().get("topic_id"), imageUrl, "1", "",
                        imageUrl, data.isNull("topic") ? "" : data.getString("topic"));
            } else {
                // In the image branch image_full must be present, or getString throws and no
                // notification is shown at all.
                sessionManager.setFullImage(data.getString("image_full"));
                // Unlike the plain branch, topic here comes from the raw map, so it is null rather
                // than empty when the key is missing.
                showImageNotification(getApplicationContext(), title, message, date, remoteMessage.getData().get("topic_id"), "", "1", "",
                        imageUrl, remoteMessage.getData().get("topic"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e.getMessage());
        }
    }

    private void showNotification(Context context, String title, String message, Date date, String topicId, String timestamp, String read, String type, String imageUrl, String topic) {
        Log.i(TAG, message);
        notificationHelper = new NotificationHelper(context);
        notificationHelper.show(title, message, date, topicId, timestamp, read, type, imageUrl, topic);
    }

    private void showImageNotification(Context context, String title, String message, Date date, String topicId, String timestamp, String read, String type, String imageUrl, String topic) {
        notificationHelper = new NotificationHelper(context);

        notificationHelper.show(title, message, date, topicId, timestamp, read, type, imageUrl, topic);
    }
}
