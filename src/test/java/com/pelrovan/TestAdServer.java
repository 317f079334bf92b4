/*
 * Copies the example folder to a temporary directory and starts a separate JVM that serves it on
 * port 8765. A daemon thread collects the server's merged output lines. start() blocks until the
 * port accepts connections and returns the served folder. It is idempotent, so every helper calls
 * it first. put and restore edit the served copy, awaitLine and seen poll the printed lines,
 * holdServer and release keep the server busy, and idleUntil pumps the main looper while waiting.
 */
package com.pelrovan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Starts the ad server stand-in (stubs/adserver/AdServer.java) once for the test JVM on the port the
 * app's ad_server_host names, serving a copy of its example folder; keeps the lines it prints.
 */
public final class TestAdServer {
    /** Noti_Click_Handler keeps the served sample.apk in the app's files, named after the URL's last segment plus ".apk". */
    public static File downloadedApk() {
        // For a URL ending in sample.apk, the stored name is "sample.apk.apk".
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "sample.apk.apk");
    }

    /**
     * Size of the source file, read relative to the working directory. A finished download must
     * match it.
     */
    public static final long SERVED_APK = new File("stubs/adserver/example/files/sample.apk").length();
    /**
     * Null until start() succeeds, so it doubles as the started flag.
     */
    private static Path folder;
    /**
     * Synchronized because the reader thread appends while tests read. Iteration still has to hold
     * the list's lock, as awaitLine does.
     */
    private static final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized Path start() throws Exception {
        // Later calls reuse the running server and folder.
        if (folder != null) return folder;
        folder = Files.createTempDirectory("adserver");
        Path example = Paths.get("stubs/adserver/example");
        try (Stream<Path> files = Files.walk(example)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = folder.resolve(example.relativize(p).toString());
                // Files.walk visits a directory before its contents, so each directory exists
                // before its files are copied.
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target);
            }
        }
        // Uses the java binary of the running JVM to launch the server script as a single source
        // file.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "stubs/adserver/AdServer.java", folder.toString(), "8765")
                .redirectErrorStream(true).start();
        // Stops the server when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
            }
        });
        // A daemon thread, so it cannot keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        // Tries to connect every 200 ms. The first successful connection means the server is up.
        // The loop gives up after 60 s or as soon as the process has exited.
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
            try (Socket ignored = new Socket("localhost", 8765)) {
                return folder;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end || !process.isAlive())
                    throw new IllegalStateException("ad server did not start: " + lines);
            }
        }
    }

    /** Writes a file of the served folder, e.g. put("ads/visibility", "101"). */
    public static void put(String path, String content) throws Exception {
        Path file = start().resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }

    /** Waits for a printed request line holding every part, or returns null after the timeout. */
    public static String awaitLine(long millis, String... parts) throws InterruptedException {
        // Rescans all lines every 50 ms. A line matches only if it contains every part, so with no
        // parts the first line matches.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Holds the list's lock while iterating, so an append from the reader thread cannot
            // interfere.
            synchronized (lines) {
                for (String line : lines) {
                    boolean all = true;
                    for (String part : parts) all &= line.contains(part);
                    if (all) return line;
                }
            }
        }
        return null;
    }

    /** Whether a printed request line holds every part, waiting at most 50 ms: for idleUntil's conditions. */
    public static boolean seen(String... parts) {
        try {
            // A single short wait, so conditions in an idleUntil loop stay quick.
            return awaitLine(50, parts) != null;
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Puts the example folder's version of a served file back. */
    public static void restore(String path) throws Exception {
        Files.copy(Paths.get("stubs/adserver/example", path), start().resolve(path), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Keeps the single-threaded ad server busy on an unfinished request, so a download waits. */
    public static Socket holdServer() throws Exception {
        Socket hold = new Socket("localhost", 8765);
        // The header promises a one-byte body and sends none, so the server stays blocked reading
        // this request.
        hold.getOutputStream().write("POST /ads/hold/ HTTP/1.1\r\nHost: localhost\r\nContent-Length: 1\r\n\r\n"
                .getBytes(StandardCharsets.US_ASCII));
        // Gives the server time to accept the connection and start reading before the caller goes
        // on.
        Thread.sleep(300);
        return hold;
    }

    public static void release(Socket hold) throws Exception {
        OutputStream out = hold.getOutputStream();
        // The missing byte completes the request. Reading one byte then waits for the server's
        // reply before the socket closes.
        out.write('x');
        hold.getInputStream().read();
        hold.close();
    }

    public static void clearLines() {
        lines.clear();
    }

    /** How many executor threads (pool-N-thread-M) are alive that were not in before. */
    public static long newPoolThreads(Set<Thread> before) {
        // Counts live threads named with the "pool-" prefix that were not in the given snapshot.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("pool-") && !before.contains(t)).count();
    }

    /** Runs the main looper and waits until the condition holds; false after the timeout. */
    public static boolean idleUntil(long millis, BooleanSupplier condition) throws InterruptedException {
        // Idles the looper before every check, so callbacks that background threads posted run
        // before the condition is tested. Checks every 50 ms until the time runs out.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }
}
