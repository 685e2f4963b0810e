/*
 * Shared JUnit base for the Robolectric tests. One StandInServer per test class is loaded from
 * stubs/standin-data.json, and before every test the server is reset and the AppSession and
 * ApiRequest statics and the Firebase apps are cleared, so no state leaks between tests. The
 * helpers then walk the app as a user would: openLogin launches Splash and follows it to Login,
 * submit fills in and clicks the form, and next and awaitNext follow started intents.
 */
package com.solranor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.google.firebase.FirebaseApp;
import com.prima.AngloMedio.R;
import com.solranor.sophia.menu.ApiRequest;
import com.solranor.sophia.menu.AppSession;
import com.solranor.sophiaPadrao.View.Login;
import com.solranor.sophiaPadrao.View.Splash;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Base of the app's tests: the stand-in server on the port the app's settings name, a fresh
 * session for each test, and helpers that run the main looper the way the device would.
 */
public abstract class AppTest {

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once per test class, before any @Before method, on StandInServer.PORT.
        server = new StandInServer(Paths.get("stubs/standin-data.json"));
        server.start(StandInServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshApp() throws Exception {
        server.reset();
        // Nulling these static fields drops the previous test's session and request queue. The
        // names must match the declared fields, or getDeclaredField throws.
        setStatic(AppSession.class, "instance", null);
        setStatic(ApiRequest.class, "queue", null);
        // Without this, Splash would find the previous test's Firebase app and skip its
        // initialization.
        FirebaseApp.clearInstancesForTest();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper (and the time it waits for) until the condition holds. */
    protected static void idleUntil(BooleanSupplier condition) {
        // Runs at most 500 rounds with 20 ms sleeps, about ten seconds of real time. Volley's
        // network replies come from its own threads and are posted to the main looper, so the
        // looper must be idled repeatedly to deliver them.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Counts, from now on, the app's requests to URLs ending so that reach the Volley event. */
    protected static AtomicInteger requests(String urlEnd, int event) throws Exception {
        // Reads the live queue, so it must run after ApiRequest has created one, and the listener
        // counts only requests made from then on. event is one of Volley's
        // RequestQueue.RequestEvent constants, and each matching request adds one.
        Field field = ApiRequest.class.getDeclaredField("queue");
        field.setAccessible(true);
        AtomicInteger count = new AtomicInteger();
        ((RequestQueue) field.get(null)).addRequestEventListener((request, reached) -> {
            if (reached == event && request.getUrl().endsWith(urlEnd)) {
                count.incrementAndGet();
            }
        });
        return count;
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup runs create, start, postCreate, resume and visible, so the returned activity is
        // already on screen.
        return controller.setup().get();
    }

    /** Launches the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent, so each started activity can be followed only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // Comparing class names makes the error report which activity was actually started.
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return launch(expected, intent);
    }

    /** Waits until the activity starts another one, and launches it. */
    protected static <T extends Activity> T awaitNext(Activity from, Class<T> expected) {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, expected);
    }

    /** The launcher activity, and the Login it opens. */
    protected static Login openLogin() {
        Splash splash = launch(Splash.class, null);
        // 1600 ms covers Splash's 1500 ms delay before it starts Login.
        idleFor(1600);
        return next(splash, Login.class);
    }

    /** Login's form filled and sent. */
    protected static Login signIn(String login, String senha) {
        return submit(openLogin(), login, senha);
    }

    protected static Login submit(Login form, String login, String senha) {
        ((EditText) form.findViewById(R.id.et_login)).setText(login);
        ((EditText) form.findViewById(R.id.et_senha)).setText(senha);
        form.findViewById(R.id.bt_entrar).performClick();
        return form;
    }
}
