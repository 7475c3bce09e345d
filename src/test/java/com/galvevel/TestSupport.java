package com.galvevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galvevel.stub.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Shared steps of the Robolectric tests: the server stand-in, and running the main looper while background work goes on. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Must run before ServiceHelper loads (a @BeforeClass), since it reads the server's URL once. */
    public static void startServer() {
        StubServer.start();
    }

    /** Runs the main looper in 10 ms steps of its clock, with short real pauses, until cond holds. */
    public static void idleUntil(BooleanSupplier cond, long realMillis) {
        // The limit is wall-clock time, not looper time. A condition that never holds fails with
        // AssertionError.
        long end = System.currentTimeMillis() + realMillis;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            step();
        }
    }

    /** Runs the main looper for the given time of its clock. */
    public static void idleFor(long clockMillis) {
        // Runs in whole 10 ms steps, rounding up: 25 ms gives 3 steps, at 0, 10 and 20.
        for (long t = 0; t < clockMillis; t += 10) {
            step();
        }
    }

    private static void step() {
        // Advances the main looper's clock and runs the tasks that have come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            // The short real pause lets background threads, such as network and database work,
            // progress between steps.
            Thread.sleep(2);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /** Waits until the activity starts another one, and starts that one as the system would. */
    public static Activity next(Activity from) {
        // Peeking does not consume the intent, so the get that follows returns the same one.
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 20000);
        return start(shadowOf(from).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // The intent must name an explicit component; a null component throws
            // NullPointerException here.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A local server whose every file is 2000 bytes: it sends 1000, after 200 ms one more, then holds until finish. */
    public static HttpServer stalledServer(CountDownLatch finish) throws IOException {
        // Port 0 lets the system choose a free port. getAddress on the returned server tells which
        // one.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            // It declares 2000 bytes but sends 1001, so the client sees a transfer still running
            // until finish is counted down.
            ex.sendResponseHeaders(200, 2000);
            OutputStream out = ex.getResponseBody();
            try {
                out.write(new byte[1000]);
                out.flush();
                Thread.sleep(200);
                out.write(0);
                out.flush();
                // It waits at most 20 s. Exceptions are swallowed so the exchange is always
                // closed.
                finish.await(20, TimeUnit.SECONDS);
            } catch (Exception ignored) {
            }
            ex.close();
        });
        slow.start();
        return slow;
    }
}
