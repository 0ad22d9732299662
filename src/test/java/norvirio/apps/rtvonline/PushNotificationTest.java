/*
 * Tests the app's push-message handling under Robolectric by handing a data message to the
 * messaging service the manifest registers, then reading what the NotificationManager shadow
 * holds. start brings up the app host and keeps the application and its NotificationManager for
 * receive and the tests. receive posts one message and checks that exactly one notification is
 * showing afterwards, which is how a second message is shown to replace the first. The other tests
 * follow a tap through SplashActivity to MainActivity, drop the image, or count topic
 * subscriptions that the library queues on disk when MainActivity starts without network.
 */
package norvirio.apps.rtvonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mcc.RTV.R;

import feedserver.FeedServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * Base URL for message images; the tests append "1.png" and up. The image test hides
     * "newsportal.example/images", which this prefix contains.
     */
    private static final String IMAGE = "https://newsportal.example/images/";
    private Application app;
    private NotificationManager notifications;

    @Before
    public void start() throws Exception {
        AppHost.start();
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
    }

    @After
    public void serveAll() {
        FeedServer.hide();
    }

    /** Hands a data message to the service that the manifest names for MESSAGING_EVENT, as the library does. */
    private Notification receive(String content, String image) throws Exception {
        // setPackage limits the query to this app's own services, so only the manifest's
        // MESSAGING_EVENT handler can match.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(event, 0);
        assertEquals(1, found.size());
        // The service is built from the class name the query found, so the test follows whichever
        // service the manifest declares; create() runs its onCreate before the message arrives.
        FirebaseMessagingService service = Robolectric.buildService(
                Class.forName(found.get(0).serviceInfo.name).asSubclass(FirebaseMessagingService.class), event)
                .create().get();
        // The destination is the sender id from resources followed by the FCM host, and the text
        // and link travel as data entries rather than as a notification payload.
        RemoteMessage.Builder message = new RemoteMessage.Builder(
                app.getString(R.string.gcm_defaultSenderId) + "@fcm.googleapis.com")
                .addData("content", content).addData("url", "https://www.rtvonline.com/");
        // A null image leaves the key out entirely, which the no-picture case relies on.
        if (image != null) {
            message.addData("image", image);
        }
        service.onMessageReceived(message.build());
        // One notification after every call, even the second call in a test, means the new
        // notification took the old one's place instead of being added beside it.
        assertEquals(1, shadowOf(notifications).size());
        return shadowOf(notifications).getNotification(0);
    }

    @Test
    public void aMessageHandedToTheServicePostsItsNotificationAndTheNextReplacesIt() throws Exception {
        assertNotNull(FirebaseApp.getInstance().get(FirebaseMessaging.class));
        Notification first = receive("Breaking: first", IMAGE + "1.png");

        assertEquals("Rtv", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Breaking: first", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(first.getLargeIcon());
        assertEquals("rtvonline-9a7ea", first.getChannelId());
        assertEquals(Uri.parse("android.resource://com.mcc.RTV/" + R.raw.notification),
                notifications.getNotificationChannel("rtvonline-9a7ea").getSound());
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                notifications.getNotificationChannel("rtvonline-9a7ea").getImportance());
        // The tap target is an activity PendingIntent for SplashActivity that carries the message
        // text as "content".
        assertTrue(shadowOf(first.contentIntent).isActivityIntent());
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Breaking: first", tap.getStringExtra("content"));

        Notification second = receive("Breaking: second", IMAGE + "2.png");
        assertEquals("Breaking: second", second.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void tappingTheNotificationOpensSplashWhichLeadsToMain() throws Exception {
        Notification posted = receive("Breaking: tap", IMAGE + "3.png");
        posted.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, opened).setup();
        // The splash screen hands over to MainActivity only after a delay; idling the main looper
        // for 1500 ms covers that delay, after which the splash screen is finishing.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void aMessageWhoseImageCannotBeFetchedStillPostsItsNotification() throws Exception {
        assertNull(receive("No picture", null).getLargeIcon());
        // With the image path hidden, the fetch for 4.png fails, and the notification must still
        // be posted with its text and no icon.
        FeedServer.hide("newsportal.example/images");
        Notification posted = receive("Picture gone", IMAGE + "4.png");
        assertEquals("Picture gone", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(posted.getLargeIcon());
    }

    @Test
    public void theTopicSubscriptionRunsAtStartWithoutNetwork() throws Exception {
        FeedServer.hide("");
        // With no active network the subscription cannot reach the push server, so the library
        // keeps it queued; the test waits until MainActivity's start adds one queued entry.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        int before = queuedSubscriptions();
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.waitFor(() -> queuedSubscriptions() > before);
    }

    /**
     * Subscriptions that the library keeps queued until it can reach the push server, counted in
     * the file where it stores them for the context FirebaseApp was set up with (FirebaseApp
     * outlives a test in this JVM). The file is read as text: a SharedPreferences of the test's own
     * on it would reload it while the library's writer replaces it, put the writer's backup back
     * and keep the old queue from then on. A file that is being replaced counts as none.
     */
    private static int queuedSubscriptions() {
        Path stored = FirebaseApp.getInstance().getApplicationContext().getDataDir().toPath()
                .resolve("shared_prefs/com.google.android.gms.appid.xml");
        try {
            // Splitting with limit -1 keeps trailing empty parts, so the number of marker
            // occurrences is the number of parts minus one: "xS!allyS!all" gives "x", "y" and "",
            // which is 2.
            return new String(Files.readAllBytes(stored), StandardCharsets.UTF_8).split("S!all", -1).length - 1;
        } catch (IOException replaced) {
            // The read fails while the library's writer is replacing the file; that counts as
            // zero, and waitFor checks again.
            return 0;
        }
    }
}
