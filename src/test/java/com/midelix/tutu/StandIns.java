package com.midelix.tutu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.bean.User;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.PushServer;
import standin.WebService;

/** Test helper: the web-service stand-in in-process on a free port, users on it, and waiting for the app's threads. */
public class StandIns {

    private static WebService service;
    private static int users;

    /** Starts the stand-in once per class loader and points the app's addresses at it. */
    public static void start() throws Exception {
        if (service == null) {
            service = WebService.start(0);
            System.setProperty("tutu.server", "http://127.0.0.1:" + service.getPort());
        }
    }

    /** Registers a new user (password "secret1") through the app's own client and logs in as it. */
    public static User newUser() throws Exception {
        start();
        String nick = "user" + (++users) + "_" + System.nanoTime() % 100000;
        WSUser.userRegister(nick, "secret1", nick + "@example.com", 274, 275);
        return WSUser.login(nick, "secret1", "dev-" + nick);
    }

    /** Logs the app in as a new user, as LoginActivity leaves it. */
    public static User loggedIn() throws Exception {
        User user = newUser();
        TutuApplication app = (TutuApplication) RuntimeEnvironment.getApplication();
        app.setUser(user);
        Tutu.user = user;
        return user;
    }

    /** Runs the main looper and lets background threads work until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the given one started last, as its intent's class. */
    public static Intent next(Activity from) {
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
}
