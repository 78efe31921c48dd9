package com.app.pooligos;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The servers every test talks to: the stub backend (in-process) and the Firebase server (node), started once per JVM
 * on two free loopback ports. Call {@link #start()} first (static block or @BeforeClass), before any app class loads:
 * it sets pooligos.baseUrl, pooligos.geocodeUrl, pooligos.cabUrl and pooligos.firebaseUrl, which utils.API reads.
 */
public final class TestServers {

    private static final String SERVER = "pooligos.test.server";
    private static final String PORT = "pooligos.test.port";
    private static StubServer server;

    private TestServers() {
    }

    public static synchronized void start() {
        // The server is kept in the system properties, which all class loaders share. Each
        // Robolectric sandbox loads this class anew, with its own static field.
        Object running = System.getProperties().get(SERVER);
        // This class loader already started the server, so nothing more is needed.
        if (running != null && running == server) return;
        try {
            if (running == null) {
                int port, firebasePort;
                // Both sockets are open at once, so port 0 yields two different free ports. Both
                // close before the servers bind them.
                try (ServerSocket a = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                     ServerSocket b = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                    port = a.getLocalPort();
                    firebasePort = b.getLocalPort();
                }
                System.setProperty(PORT, "" + port);
                System.setProperty("pooligos.baseUrl", "http://127.0.0.1:" + port + "/pooligos/");
                System.setProperty("pooligos.geocodeUrl", "http://127.0.0.1:" + port);
                System.setProperty("pooligos.cabUrl", "http://127.0.0.1:" + port + "/cab/estimates/");
                System.setProperty("pooligos.firebaseUrl", "http://localhost:" + firebasePort);
                // Firebase starts only on the first start in the JVM. Later sandboxes reuse it and
                // the properties.
                startFirebase(firebasePort);
            } else {
                // Started from another Robolectric sandbox (another class loader): this one takes the port over.
                running.getClass().getMethod("stop").invoke(running);
            }
            // The other loader's server is a different StubServer class, so it is stopped by
            // reflection. It must stop before this server can bind the same port.
            server = StubServer.start(Integer.getInteger(PORT));
            // put stores the object itself, not a string, so another sandbox can find it and stop
            // it.
            System.getProperties().put(SERVER, server);
        } catch (Exception e) {
            // Any failure here, node included, fails the first test that needs the servers.
            throw new IllegalStateException("could not start the test servers", e);
        }
    }

    /** The stub backend, for a test's own calls such as {@code otpFor(email)}. */
    public static StubServer server() {
        // The servers start on first use, so a test need not call start() itself.
        start();
        return server;
    }

    /**
     * Runs the main looper (where Ion, Firebase and Snackbar callbacks run), its clock going on 10 ms a turn so that
     * animations and delayed messages run too, until the condition holds or the time is up.
     * Returns whether the condition held.
     */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // idleFor advances the looper clock by 10 ms and runs what falls due. The sleep gives
            // the real threads, the network and node, wall-clock time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The condition is checked before the deadline, so it still counts on the last turn. A
            // zero timeout runs exactly one turn.
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > deadline) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag lets the caller still see the interrupt.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** {@link #waitUntil(BooleanSupplier, long)} with a 10 s bound. */
    public static boolean waitUntil(BooleanSupplier condition) {
        return waitUntil(condition, 10_000);
    }

    private static void startFirebase(int port) throws IOException {
        // The script path is relative, so the tests must run from the module root. Merging stderr
        // puts node's errors into seen.
        ProcessBuilder builder = new ProcessBuilder("node", "stubs/firebase/start.js").redirectErrorStream(true);
        builder.environment().put("PORT", "" + port);
        Process node = builder.start();
        // The node process is stopped when the JVM exits, since nothing else stops it.
        Runtime.getRuntime().addShutdownHook(new Thread(node::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(node.getInputStream(), StandardCharsets.UTF_8));
        StringBuilder seen = new StringBuilder();
        String line;
        while ((line = out.readLine()) != null && !line.contains("listening")) seen.append(line).append('\n');
        if (line == null)
            throw new IOException("firebase-server did not start (is `npm ci` done in stubs/firebase?):\n" + seen);
        // Draining the output keeps node from blocking on a full pipe. As a daemon thread, it
        // never keeps the JVM alive.
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                }
            } catch (IOException ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
    }
}
