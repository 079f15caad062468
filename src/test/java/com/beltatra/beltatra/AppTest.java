/*
 * Base class for Robolectric tests that drive the app's screens end to end over HTTP. Before each
 * test it starts the portal stub once per JVM, points the JVM proxy at it, and replaces every
 * static ArrayList in GlobalVariable, so no posts carry over between tests. The static helpers let
 * a test pump the main looper until a condition holds, follow the activity a screen started, read
 * text, tap list items and open ViewPager pages.
 */
package com.beltatra.beltatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.beltatra.beltatra.base.GlobalVariable;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import newsportal.NewsPortalStub;

import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app against the stand-in news portal in stubs/, started once on a free port; the JVM's
 * proxy setting sends the app's unchanged URLs to it. Each test starts with empty post caches.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so one server serves every test in the JVM; it starts with the first test and is
     * never stopped here.
     */
    static NewsPortalStub stub;

    @Before
    public void startPortalAndClearCaches() throws Exception {
        if (stub == null) {
            // Port 0 lets the stub take any free port, which port() then reports.
            stub = new NewsPortalStub(Paths.get("stubs"), 0).start();
        }
        // Set again before each test because ErrorPathsTest moves the proxy to its own servers.
        useProxyPort(stub.port());
        for (Field f : GlobalVariable.class.getFields()) {
            // Each matching field gets a new empty list instead of being cleared, so a list still
            // held by an old adapter keeps its contents.
            if (f.getType() == ArrayList.class) f.set(null, new ArrayList<>());
        }
    }

    static void useProxyPort(int port) {
        // HttpURLConnection follows these JVM properties for plain http URLs, so requests to the
        // app's fixed host reach the given local port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // Each pass runs the tasks queued on the main looper, where Volley delivers its
            // responses, before the condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            try {
                // The short sleep lets network threads make progress between passes instead of
                // spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity that `from` started last, after checking that it is of that class. */
    static <T extends Activity> T opened(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Assert.assertNotNull("nothing was started", intent);
        // Class names are compared because the intent names its target only through its component.
        Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so any requests the new screen sends in onCreate
        // are already on their way.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps a row or grid cell the way a finger does: through the item click listener. */
    static void tap(AdapterView<?> list, int position) {
        // A fresh view is built for the row, and the position is also passed as the id, matching
        // the adapters' getItemId.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Shows page `position` of the activity's ViewPager `viewpager` and returns its view. */
    static View page(AppCompatActivity activity, int position) {
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(position);
        // FragmentPagerAdapter tags each page in this form, so the fragment can be found once the
        // pager has attached it.
        String tag = "android:switcher:" + R.id.viewpager + ":" + position;
        waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            // The test also waits for the view, because the fragment can be added before its
            // onCreateView has run.
            return f != null && f.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }
}
