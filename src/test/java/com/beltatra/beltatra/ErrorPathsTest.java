/*
 * Checks how the screens behave when the portal fails, answers with bad or empty data, or answers
 * after the screen has closed. Each test points the proxy at its own HttpServer from answering,
 * which counts requests received and answered in static counters. A latch can hold the answers
 * back until the test releases it. The tests wait on those counters, pump the main looper long
 * enough for Volley to deliver, and then check dialogs, the spinner and list contents through
 * Robolectric shadows.
 */
package com.beltatra.beltatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** What a list screen does when the portal is down or answers badly. */
public class ErrorPathsTest extends AppTest {

    /**
     * Atomic because the server's handler threads write these counters while the test thread reads
     * them; each answering call resets both.
     */
    private static final AtomicInteger received = new AtomicInteger();
    private static final AtomicInteger answered = new AtomicInteger();

    /** A server that answers every request with the same status and body once `release` opens; counts both. */
    private static HttpServer answering(int status, String body, CountDownLatch release) throws Exception {
        received.set(0);
        answered.set(0);
        // Port 0 picks a free port, and useProxyPort below points the app at it.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pooled executor lets several requests wait on the latch at the same time; a single
        // thread would hold the others back.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            received.incrementAndGet();
            try {
                // Blocks until the test releases the latch; a latch with a count of 0 answers at
                // once.
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A positive length gives a fixed Content-Length, and every body used here is
            // non-empty.
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
            // Counted only after the exchange is closed, so a count means the whole answer has
            // been sent to the app.
            answered.incrementAndGet();
        });
        server.start();
        useProxyPort(server.getAddress().getPort());
        return server;
    }

    /** Waits for `count` answers, then runs the main looper for half a second so that the app handles them. */
    private static void handleAnswers(int count) {
        waitFor(() -> answered.get() == count);
        // The fixed 500 ms pump covers Volley's hand-off from its network thread to the main
        // looper, which the counter cannot observe.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static boolean spinnerShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Any shown dialog that is not an AlertDialog is taken to be DialogView's spinner.
            if (!(d instanceof AlertDialog) && d.isShowing()) return true;
        }
        return false;
    }

    private static String dialogAfterLoading() {
        GoldenEraActivity activity = Robolectric.buildActivity(GoldenEraActivity.class).setup().get();
        // Both failure paths show an alert, so its appearance means the answer has been handled.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(spinnerShowing());
        assertEquals(0, ((ListView) activity.findViewById(R.id.post_list)).getAdapter().getCount());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void failuresShowTheirDialogAndCloseTheSpinner() throws Exception {
        int closedPort;
        // Binds a free port and closes it again, leaving a port where nothing listens, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        useProxyPort(closedPort);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error), dialogAfterLoading());
        // Clears the shadows' records of shown dialogs, so the second check sees only its own
        // alert and spinner.
        ShadowAlertDialog.reset();
        ShadowDialog.reset();

        // Status 200 with an HTML body reaches the response listener and fails JSON parsing there,
        // which leads to the maintenance message.
        HttpServer server = answering(200, "<html>Maintenance</html>", new CountDownLatch(0));
        try {
            assertEquals("Server under maintenance", dialogAfterLoading());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anotherStatusLeavesTheListEmptyWithoutADialog() throws Exception {
        // Valid JSON with status "0" adds no posts and shows no dialog.
        HttpServer server = answering(200, "{\"status\":\"0\"}", new CountDownLatch(0));
        try {
            GoldenEraActivity activity = Robolectric.buildActivity(GoldenEraActivity.class).setup().get();
            // The spinner shows from onCreate on, so once it is gone the answer has been handled.
            assertFalse(ShadowDialog.getShownDialogs().isEmpty());
            waitFor(() -> !spinnerShowing());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(0, ((ListView) activity.findViewById(R.id.post_list)).getAdapter().getCount());
        } finally {
            server.stop(0);
        }
    }

    /** Home languages, and the requests the stand-in has received once each tab of them has shown, counted on. */
    private static final String[] LANGUAGES = {"1", "2", "3"};
    /**
     * The counts follow ViewPager keeping one page on each side of the current one: showing
     * English tab 0 creates pages 0 and 1, giving 2 requests, and each later tab creates one more
     * page, 3, 4 and 5, until the last tab adds none and the count stays 5. The counters run on
     * across languages, so Telugu reaches 6 to 9 and Urdu's single page reaches 10.
     */
    private static final int[][] SENT_AFTER_TAB = {{2, 3, 4, 5, 5}, {6, 7, 8, 9, 9}, {10}};

    /** Home tabs of each language, with feeds that answer status "1" and no posts: headers that open nothing. */
    @Test
    public void emptyFeedsLeaveHeadersThatOpenNothing() throws Exception {
        HttpServer server = answering(200, "{\"status\":\"1\",\"point_blank\":[],\"media\":[],\"golden_era\":[],\"posts\":[]}",
                new CountDownLatch(0));
        try {
            for (int l = 0; l < LANGUAGES.length; l++) {
                HomeActivity home = HomeFeedsTest.homeScreen(LANGUAGES[l]).get();
                for (int i = 0; i < SENT_AFTER_TAB[l].length; i++) {
                    // rel1 is looked up on each page and clicked only where that page has it.
                    View header = page(home, i).findViewById(R.id.rel1);
                    if (header != null) {
                        header.performClick();
                    }
                    int sent = SENT_AFTER_TAB[l][i];
                    // Waiting for the exact count after each tab confirms that tab's requests were
                    // sent before the next tab is shown.
                    waitFor(() -> received.get() == sent);
                }
                // The last entry of this language's row is the number of answers expected so far.
                handleAnswers(SENT_AFTER_TAB[l][SENT_AFTER_TAB[l].length - 1]);
                // null here means neither the header clicks nor the empty feeds started any
                // screen.
                assertNull(shadowOf(home).getNextStartedActivity());
            }
        } finally {
            server.stop(0);
        }
    }

    /** The home screen of each language is left while its feeds are loading; their failures come after. */
    @Test
    public void feedsFailingAfterTheHomeScreenClosedShowNothing() throws Exception {
        // Count 1 holds every answer back until all three home screens are destroyed.
        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = answering(500, "error", release);
        try {
            for (int l = 0; l < LANGUAGES.length; l++) {
                ActivityController<HomeActivity> home = HomeFeedsTest.homeScreen(LANGUAGES[l]);
                for (int i = 0; i < SENT_AFTER_TAB[l].length; i++) {
                    page(home.get(), i);
                    int sent = SENT_AFTER_TAB[l][i];
                    waitFor(() -> received.get() == sent);
                }
                // Destroyed while the server is still holding every request of this screen.
                home.pause().stop().destroy();
            }
            release.countDown();
            // 10 is the total for all three languages, the last entry of SENT_AFTER_TAB.
            handleAnswers(10);
            // The 500 answers reach the server's counters, yet no alert may appear for screens
            // that are already closed.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            // Released again in finally, so a failed assertion does not leave handler threads
            // blocked when the server stops.
            release.countDown();
            server.stop(0);
        }
    }
}
