/*
 * Turns each incoming push data message into one system notification. onMessageReceived reads the
 * "content", "url" and "image" data keys and downloads the image into the image field before
 * anything is shown. It then makes sure the notification channel exists on Android O and later,
 * and posts the notification. The channel id created in createNotificationChannel2 must stay equal
 * to the one passed to setChannelId in showNotification, so that the notification uses the channel
 * carrying the custom sound.
 */
package norvirio.apps.rtvonline;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mcc.RTV.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService  extends FirebaseMessagingService {

    /**
     * Holds the bitmap from the latest download, and is null when the download or decoding failed.
     * A null large icon simply leaves the notification without one.
     */
    Bitmap image;

    /**
     * On API 26 and later this registers a high-importance channel whose sound is the app's raw
     * notification resource. Below API 26 it does nothing, and the sound comes from setSound in
     * showNotification instead. It runs for every message, and registering an existing id again
     * only updates the channel's name and description.
     */
    private void createNotificationChannel2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The android.resource URI is built from the package name and the raw resource id, so
            // it points at the sound file packaged in this app.
            Uri uri = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.notification);
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            NotificationChannel channel;

            CharSequence name = "My_chanel";    // The user-visible name of the channel.
            String description = "New Description";  // The user-visible description of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;

            channel = new NotificationChannel("rtvonline-9a7ea", name, importance);

            channel.setDescription(description);
            channel.setSound(uri,attributes);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

        }
    }

    private void showNotification(String content,String url,Bitmap image) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("content", content);
        // Request code 0 with FLAG_ONE_SHOT means this pending intent can be sent only once;
        // tapping opens SplashActivity with the message text in the "content" extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Uri uri = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.notification);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setLargeIcon(image);
        notificationBuilder.setSmallIcon(R.drawable.rtvheadlogo);
        notificationBuilder.setContentText(content);
        notificationBuilder.setChannelId("rtvonline-9a7ea");
        notificationBuilder.setContentTitle("Rtv");
        // The per-notification sound matters only below Android O; on O and later the channel's
        // sound is used.
        notificationBuilder.setSound(uri);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);


        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The notification id is fixed at 0, so each new message replaces the notification already
        // showing instead of adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String content=remoteMessage.getData().get("content");
        String url=remoteMessage.getData().get("url");
        // The download finishes or fails before the notification is built. A missing "image" key
        // gives a null URL, which ends in the catch of downloadBitmap and yields a null bitmap.
        image=downloadBitmap(remoteMessage.getData().get("image"));
        createNotificationChannel2();
        showNotification(content,url,image);

    }
    /**
     * Opens an HTTP connection, reads the body and decodes it with BitmapFactory, which returns
     * null for data that is not an image. Any exception is caught and printed, and the method
     * returns null.
     */
    public Bitmap downloadBitmap(String imageUrl) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            // Create a new URL object
            URL url = new URL(imageUrl);

            // Open a connection to the URL
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();

            // Read the data from the input stream
            input = connection.getInputStream();

            // Create a bitmap from the input stream
            bitmap = BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            // Handle any exceptions that might occur
            e.printStackTrace();
        } finally {
            // The finally block closes the stream and disconnects whether decoding succeeded or
            // threw, and it skips whichever was never opened.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }
}
