package dorbedor.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import dorbedor.myapplication.Bean.UserInfo;
import dorbedor.myapplication.services.RequestMesh;

/** Shared by the tests: one backend replacement per class loader, waiting for the main looper, screen look-ups. */
public final class TestSupport {
    private static BackendServer backend;
    private static int phones;

    private TestSupport() {
    }

    /** The backend replacement, started once and pointed at by the app's server settings. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start(0);
            System.setProperty("app.server", backend.url());
            System.setProperty("app.signing", backend.url());
        }
        return backend;
    }

    /** Runs the steps while the backend replacement is down, then starts it again (freshly seeded) at the same address. */
    public static synchronized void whileServerDown(Runnable steps) {
        int port = backend().port();
        backend.stop();
        try {
            steps.run();
        } finally {
            backend = BackendServer.start(port);
        }
    }

    /** Lets the main looper run until the condition holds (HTTP answers arrive from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in time; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Lets the clock pass by the given time, running what falls due. */
    public static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A phone number that no user has yet, matching the app's pattern [1][3-9]\d{9}. */
    public static synchronized String freshPhone() {
        String phone;
        do {
            phone = String.format("138%08d", ++phones);
        } while (backend().userByPhone(phone) != null);
        return phone;
    }

    /** Stores a login as LoginActivity does. */
    public static BackendServer.User login(String phone) {
        BackendServer.User user = backend().userByPhone(phone);
        UserInfo info = new UserInfo();
        info.username = phone;
        info.password = user.password;
        info.token = user.token;
        new RequestMesh().sendSharedPreferences(RuntimeEnvironment.getApplication(), info);
        return user;
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Every text shown below the view, joined by '|'. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
