/*
 * Runs the app end to end under Robolectric with native graphics. The splash activity is built
 * from the launch intent the package manager returns, and the looper is advanced so its delayed
 * hand-off records the home intent. That intent is then built into MainActivity, and the test
 * waits until the news list shows rows. The window is then laid out at a fixed 1080 by 1920, its
 * visible texts are printed depth-first, and its pixels are drawn into a bitmap saved as a PNG.
 */
package norvirio.apps.rtvonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mcc.RTV.R;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README: mvn -B test -Dtest=AppStart): does the host's part, launches the manifest's
 * launcher activity, lets the feeds load, prints the texts the home screen shows and writes a PNG
 * of it to target/home.png. Surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHost.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Two seconds of looper time covers the splash screen's delayed start, so the next-started
        // intent is there to read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = home.findViewById(R.id.my_recycler_view);
        // Rows appear only after the background feed results reach the main looper and the adapter
        // is set.
        AppHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);

        View screen = home.getWindow().getDecorView();
        // The decor view gets an exact phone-sized measure and layout, because drawing needs sizes
        // and no real screen supplies them.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        printTexts(screen);
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/home.png");
    }

    /**
     * Walks the view tree depth-first. A view that is not VISIBLE is skipped together with its
     * whole subtree, and empty texts are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
