/*
 * Turns each incoming push message into a system notification built from its data payload. The
 * title, text, button label and link come from data keys. The "image" URL, and the "bigimage" URL
 * when present, are downloaded as bitmaps before the notification is built, so the call waits on
 * the network. The content intent either reopens MainActivity or views the given link. It is
 * wrapped in one PendingIntent that serves both the tap and the single action button.
 */
package com.vellalor.app.ghori.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.vellalor.app.ghori.MainActivity;
import com.vellalor.app.ghori.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class MyFirebaseMessagingService extends FirebaseMessagingService {// Receiving message
    /**
     * Set from "bigimage" just before the big-picture branch reads it.
     */
    Bitmap bigPicture;
    /**
     * The device's default notification sound, set on both notification variants.
     */
    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    /**
     * One of the two link branches replaces this on every message, so it is never null when the
     * PendingIntent is made.
     */
    Intent contentIntent;
    Date createdAt = new Date();
    /**
     * Milliseconds at instance creation. Cast to int it keeps only the low 32 bits, and every
     * message this instance handles reuses it as both notification ID and request code.
     */
    long notificationId = createdAt.getTime();

    /**
     * Returns null on any failure, including a null or malformed URL. The stream and connection
     * are closed once the bitmap is read.
     */
    public Bitmap loadBitmapFromUrl(String url) {
        Bitmap bitmap = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // decodeStream yields null if the bytes are not an image, and that null is returned
            // without an exception.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    /**
     * Same steps as loadBitmapFromUrl. A missing "image" key passes null, which new URL rejects,
     * so the result is null.
     */
    public Bitmap downloadBitmap(String url) {

        Bitmap bitmap = null;

        try {

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

            connection.setDoInput(true);

            connection.connect();

            InputStream input = connection.getInputStream();



            bitmap = BitmapFactory. decodeStream(input);
            input.close();
            connection.disconnect();



        } catch (Exception e) {

            e.printStackTrace();

            // bitmap holds a decoded image only if the failure came after decoding, such as on
            // close; otherwise it is null.
            return bitmap;

        }



        return bitmap;

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FirebaseMessageService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("FirebaseMessageService", "Message data payload: " + remoteMessage.getData());

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("FirebaseMessageService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Missing keys come back null, and title, text and buttonText go into the builder as they
        // are.
        String title = remoteMessage.getData().get("title");
        String bigImage = remoteMessage.getData().get("bigimage");
        String text = remoteMessage.getData().get("text");
        String link = remoteMessage.getData().get("link");
        String buttonText = remoteMessage.getData().get("buttontext");
        String image = remoteMessage.getData().get("image");
        // Both downloads finish or fail before building, so the notification appears only after
        // them.
        Bitmap bitmap = downloadBitmap(image);
        if (bigImage != null) {
            bigPicture = loadBitmapFromUrl(bigImage);
        }
        // A missing or empty link opens the app.
        if (link == null || link.isEmpty()) {
            contentIntent = new Intent(this, MainActivity.class);
            // If MainActivity is already in the task, the activities above it are closed and it
            // comes to the front.
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Any other link opens an ACTION_VIEW of that URL.
        if (link != null && !link.isEmpty()) {
            contentIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }


        // The request code follows the notification ID, so FLAG_CANCEL_CURRENT cancels only the
        // pending intent of the notification that this one replaces.
        PendingIntent pIntent = PendingIntent.getActivity(this, (int) notificationId, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The branches differ only in the big-picture style, which uses bigPicture from "bigimage".
        if (bigImage != null) {
            Notification noti = new NotificationCompat.Builder(this)
                    .addAction(R.drawable.ic_get_app, buttonText, pIntent)
                    .setLargeIcon(bitmap)
                    .setSmallIcon(R.drawable.ic_shop)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setAutoCancel(true)
                    .setVibrate(new long[]{1000, 1000})
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bigPicture))
                    .setSound(soundUri)
                    .setShowWhen(true)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(pIntent).build();

            // setOnlyAlertOnce keeps a replacement from sounding or vibrating again while the
            // earlier one is still shown.
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify((int) notificationId, noti);
        } else {
            Notification noti = new NotificationCompat.Builder(this)
                    .addAction(R.drawable.ic_get_app, buttonText, pIntent)
                    .setLargeIcon(bitmap)
                    .setSmallIcon(R.drawable.ic_shop)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setAutoCancel(true)
                    .setVibrate(new long[]{1000, 1000})
                    .setSound(soundUri)
                    .setShowWhen(true)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(pIntent).build();
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify((int) notificationId, noti);
        }
    }
}
