package com.beltatra.beltatra;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beltatra.beltatra.base.GlobalVariable;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import newsportal.NewsPortalStub;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app against the stand-in news portal in stubs/, started once on a free port; the JVM's
 * proxy setting sends the app's unchanged URLs to it. Each test starts with empty post caches.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static NewsPortalStub stub;

    @Before
    public void startPortalAndClearCaches() throws Exception {
        if (stub == null) {
            stub = new NewsPortalStub(Paths.get("stubs"), 0).start();
        }
        useProxyPort(stub.port());
        for (Field f : GlobalVariable.class.getFields()) {
            if (f.getType() == ArrayList.class) f.set(null, new ArrayList<>());
        }
    }

    static void useProxyPort(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
