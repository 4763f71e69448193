package net.drarilin.babytika;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Test helpers: starts the web API stand-in (stubs/server) when it is not running, and waits for
 * the app's background tasks, running the main looper while it waits.
 */
public final class TestSupport {

    static final int PORT = 8090;
    private static Process server;

    private TestSupport() {
    }

    public static synchronized void startApi() throws Exception {
        if (isUp()) {
            return;
        }
        server = new ProcessBuilder("python3", "stubs/server/api_server.py").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
        for (int i = 0; i < 100 && !isUp(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean isUp() {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** A GET on the stand-in, outside the app: for reading what a test's steps left there. */
    public static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection();
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
