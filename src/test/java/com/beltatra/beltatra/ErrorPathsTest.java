package com.beltatra.beltatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** What a list screen does when the portal is down or answers badly. */
public class ErrorPathsTest extends AppTest {

    /** A server that answers every request with the same body. */
    private static HttpServer answering(String body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        return server;
    }

    private static boolean spinnerShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!(d instanceof AlertDialog) && d.isShowing()) return true;
        }
        return false;
    }

    private static String dialogAfterLoading() {
        GoldenEraActivity activity = Robolectric.buildActivity(GoldenEraActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(spinnerShowing());
        assertEquals(0, ((ListView) activity.findViewById(R.id.post_list)).getAdapter().getCount());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void failuresShowTheirDialogAndCloseTheSpinner() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        useProxyPort(closedPort);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error), dialogAfterLoading());
        ShadowAlertDialog.reset();
        ShadowDialog.reset();

        HttpServer server = answering("<html>Maintenance</html>");
        try {
            useProxyPort(server.getAddress().getPort());
            assertEquals("Server under maintenance", dialogAfterLoading());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anotherStatusLeavesTheListEmptyWithoutADialog() throws Exception {
        HttpServer server = answering("{\"status\":\"0\"}");
        try {
            useProxyPort(server.getAddress().getPort());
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
}
