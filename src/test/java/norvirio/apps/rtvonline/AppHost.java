package norvirio.apps.rtvonline;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;

import feedserver.FeedServer;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Does the host's part for the tests and the start: what Android and the network do for the app. */
final class AppHost {
    private AppHost() {
    }

    /**
     * Starts the feed stand-in (serving every feed) and, as Android does at start for the
     * provider that the manifest declares, lets FirebaseInitProvider set up FirebaseApp. An
     * earlier test's background work runs on in this JVM: it is let end first, with every feed
     * served.
     */
    static void start() throws Exception {
        if (System.getenv("APPLOG") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        FeedServer.start();
        FeedServer.hide();
        waitFor(AppHost::idle);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.mcc.RTV.firebaseinitprovider");
    }

    /** Whether the app's background work has ended and its results have reached the main looper. */
    static boolean idle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /**
     * Runs the main looper, as the app's background work comes back to it, until done holds; the
     * looper's clock moves on as the wait goes, so frames and delayed work run too.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
