package com.midelix.tutu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.bean.User;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.PushServer;
import standin.WebService;

/** Test helper: the web-service stand-in in-process on a free port, users on it, and waiting for the app's threads. */
public class StandIns {

    /**
     * Lives as long as the class loader, so every test in one run shares one server and all the
     * data it has accumulated.
     */
    private static WebService service;
    /**
     * Counter that keeps generated nicknames distinct within a run.
     */
    private static int users;

    /** Starts the stand-in once per class loader and points the app's addresses at it. */
    public static void start() throws Exception {
        if (service == null) {
            // Port 0 asks for any free port, and the chosen port is read back through getPort.
            service = WebService.start(0);
            System.setProperty("tutu.server", "http://127.0.0.1:" + service.getPort());
        }
    }

    /** Registers a new user (password "secret1") through the app's own client and logs in as it. */
    public static User newUser() throws Exception {
        start();
        // The counter and the last five digits of nanoTime together give names such as
        // user3_41827. The same nick also forms the email and the device id below.
        String nick = "user" + (++users) + "_" + System.nanoTime() % 100000;
        WSUser.userRegister(nick, "secret1", nick + "@example.com", 274, 275);
        return WSUser.login(nick, "secret1", "dev-" + nick);
    }

    /** Logs the app in as a new user, as LoginActivity leaves it. */
    public static User loggedIn() throws Exception {
        User user = newUser();
        TutuApplication app = (TutuApplication) RuntimeEnvironment.getApplication();
        // Sets both the application's user and the static Tutu.user, so code reading either one
        // sees this login.
        app.setUser(user);
        Tutu.user = user;
        return user;
    }

    /** Runs the main looper and lets background threads work until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs any callbacks that background threads have posted, so the
            // condition sees their effect.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that becomes true on
            // the last pass still passes. fail throws AssertionError, which ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // Sleeping yields to the app's worker threads between passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start, resume and visible, so views are laid out and clickable when
        // this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the given one started last, as its intent's class. */
    public static Intent next(Activity from) {
        // This consumes the recorded intent, so a second call with no new start in between returns
        // null.
        return shadowOf(from).getNextStartedActivity();
    }

    private static PushServer push;

    /** Starts the push stand-in beside the web service once and points the app's push agent at it. */
    public static PushServer startPush() throws Exception {
        start();
        if (push == null) {
            push = PushServer.start(0, service);
            System.setProperty("tutu.push", "127.0.0.1:" + push.getPort());
        }
        return push;
    }

    /** A test class's rule: the app's files on this machine (/sdcard/tutu) are left as each test found them. */
    public static TestRule keepAppFiles() {
        Path root = new File("/sdcard").toPath();
        // Maps every path found before the test to its bytes, with null marking directories.
        Map<Path, byte[]> found = new HashMap<>();
        return new ExternalResource() {
            @Override
            protected void before() throws IOException {
                for (Path p : tree(root)) {
                    found.put(p, Files.isDirectory(p) ? null : Files.readAllBytes(p));
                }
            }

            @Override
            protected void after() {
                try {
                    // Paths come deepest first, so new files are deleted before the new
                    // directories holding them, which must be empty to delete.
                    for (Path p : tree(root)) {
                        if (!found.containsKey(p)) {
                            Files.delete(p);
                        }
                    }
                    // Every recorded file is rewritten with its old bytes, which undoes edits;
                    // directories, marked by null, need no content.
                    for (Map.Entry<Path, byte[]> file : found.entrySet()) {
                        if (file.getValue() != null) {
                            Files.write(file.getKey(), file.getValue());
                        }
                    }
                } catch (IOException e) {
                    // after() cannot throw checked exceptions, so the error is wrapped and a
                    // failed restore still fails the test.
                    throw new UncheckedIOException(e);
                }
            }
        };
    }

    /** The paths under root, root too, deepest first; none when it does not exist. */
    private static List<Path> tree(Path root) throws IOException {
        // A missing root gives an empty list. If a test then creates /sdcard, the root is absent
        // from the snapshot and is removed afterwards.
        if (!Files.exists(root)) {
            return List.of();
        }
        try (Stream<Path> paths = Files.walk(root)) {
            // Reverse lexical order puts a child such as /sdcard/tutu/a before its parent
            // /sdcard/tutu, giving deepest first. try-with-resources closes the walk's directory
            // handles.
            return paths.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
        }
    }
}
