package com.tortalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * What the host does for the runs: the stand-in server behind the http proxy, the data folder
 * Android makes at install, and waiting for the apps' background work.
 */
public final class Host {
    /**
     * The history database lives under this folder; freshHistory creates the folder and deletes
     * only this file.
     */
    private static final File DATA = new File("/data/data/com.tortalin.TaxTapPassenger");
    private static final File HISTORY = new File(DATA, "databases/history.db");
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static BackendServer server;
    private static HttpServer slow;

    private Host() {
    }

    /** A new, empty stand-in server behind the http proxy (the previous one is stopped). */
    public static BackendServer freshServer() {
        // Any slow server from slowNetwork is also shut down and forgotten, so no earlier test's
        // slow replies outlive this call.
        if (server != null) {
            server.stop();
        }
        if (slow != null) {
            slow.stop(0);
            slow = null;
        }
        // Port 0 lets the system pick a free port, so runs never fight over a fixed one.
        server = new BackendServer(0);
        server.start();
        server.useAsProxy();
        return server;
    }

    /**
     * Puts a slow network behind the http proxy: every request waits until the returned latch
     * opens (ten seconds at most) and is then answered with a one-pixel PNG.
     */
    public static CountDownLatch slowNetwork() throws IOException {
        CountDownLatch open = new CountDownLatch(1);
        slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request blocks on the latch, so every request needs its own thread. With the
        // default executor, a second request would queue behind the first wait of up to ten
        // seconds.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.createContext("/", ex -> {
            try {
                // The timeout result is ignored, so a test that never opens the latch still gets
                // its replies after ten seconds.
                open.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the reply below is still sent.
                Thread.currentThread().interrupt();
            }
            ex.sendResponseHeaders(200, PNG.length);
            ex.getResponseBody().write(PNG);
            ex.close();
        });
        slow.start();
        // Only the proxy port is switched and the host set earlier stays, so call this after
        // freshServer.
        System.setProperty("http.proxyPort", String.valueOf(slow.getAddress().getPort()));
        return open;
    }

    public static BackendServer server() {
        return server;
    }

    /** Rows the app posted to /app/name.php. */
    public static List<Map<String, String>> posted(String name) {
        return server.table(name);
    }

    /**
     * Makes the data folder, as Android does at install, and removes the history file, so that the
     * next app start copies a fresh one.
     */
    public static void freshHistory() {
        // Both calls do nothing when the folder already exists or the file is absent, so this can
        // run before and after every test.
        DATA.mkdirs();
        HISTORY.delete();
    }

    /** Runs the main looper until the condition holds (ten seconds at most). */
    public static void await(BooleanSupplier condition) {
        // Wall-clock deadline of 10000 ms. At 20 ms a round, that is roughly 500 rounds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs queued main-thread work before each check, so a condition that is
            // already met returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The pause gives background threads time to finish their work and post results
                // back.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started, once it has started one. */
    public static Intent nextActivity() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // peek leaves the intent queued and get then removes it, so each call consumes exactly one
        // started activity.
        await(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup drives the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
