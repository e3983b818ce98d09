/*
 * Shared helpers for the Robolectric tests. startServer launches the stub content server as a
 * child JVM the first time it is called. It caches the server's base URL and sets the
 * qqxopera.server property, which the app reads as its server address. waitFor runs the main
 * looper in a polling loop so background replies get delivered, and reports fetches what the
 * server has logged.
 */
package apps.qinqinxiong.com.qqxopera;


import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Starts the content server of stubs/server once per test JVM on a free localhost port, points the
 * app's server setting at it, and runs the main looper while waiting for background work.
 */
public final class TestSupport {

    /**
     * Base URL of the running server; set once and shared by every test class in the JVM. It is
     * null until startServer succeeds.
     */
    private static String base;

    private TestSupport() {
    }

    public static synchronized String startServer() throws Exception {
        // Synchronized together with this null check, so there is at most one server per JVM
        // however many classes call in.
        if (base == null) {
            // Starts the server as a single-file source program with the current JVM, passing the
            // argument 0; stderr is merged in so a startup error shows up as the first line.
            Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "stubs/server/ContentServer.java", "0").redirectErrorStream(true).start();
            // Kills the child server when the test JVM exits, so no server process outlives the
            // run.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Blocks until the server prints its first line, which is expected to be the
            // ContentServer prefix followed by the base URL.
            String line = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8)).readLine();
            if (line == null || !line.startsWith("ContentServer ")) {
                throw new IllegalStateException("content server did not start: " + line);
            }
            base = line.substring("ContentServer ".length()).trim();
        }
        // Set on every call, not only the first, because a test such as RemoteConfigTest can point
        // the property elsewhere.
        System.setProperty("qqxopera.server", base);
        return base;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs everything due on the main looper before each check, so replies posted from
            // background threads are handled.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // Times out only after the deadline has passed and one more check has failed, so a
                // condition that holds at the last moment still passes.
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** What the server recorded so far, as its JSON text. */
    public static String reports() throws Exception {
        // Reads from base, so startServer must have run first; otherwise the URL starts with
        // "null".
        try (java.io.InputStream in = new URL(base + "query.php?act=reports").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
