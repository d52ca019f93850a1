/*
 * Walks through the app's screens under Robolectric and prints what each shows, asserting nothing.
 * The LAUNCHER activity is resolved from the manifest, then up to three screens are built in turn.
 * After each, the clock moves a second at a time for up to ten rounds until a new activity start
 * is recorded. If none comes, the first Button found depth-first in the window is pressed, and any
 * start it records becomes the next screen.
 */
package dorbedor.myapplication;

import static dorbedor.myapplication.TestSupport.backend;
import static dorbedor.myapplication.TestSupport.pass;
import static dorbedor.myapplication.TestSupport.texts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * Starts the app under Robolectric, its host here, as a launcher would: the manifest's LAUNCHER
 * activity against the backend replacement, then each screen the app opens in turn, printing what
 * every screen shows. Not part of the test run: `mvn -B test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        // backend() also sets the system properties that point the app at the replacement, so it
        // has to run before any activity is built.
        System.out.println("backend replacement: " + backend().url());
        // setPackage limits the query to this app's activities.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        // The first match is used; with no LAUNCHER activity the list is empty and get(0) throws.
        intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        // Stops after three screens or at a screen that starts nothing, so a chain of starts
        // cannot run forever.
        for (int screen = 0; screen < 3 && intent != null; screen++) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Cleared so the wait below only sees starts made by this screen.
            intent = null;
            for (int second = 0; second < 10 && intent == null; second++) {
                // The clock step runs delayed posts such as a splash timer; the real sleep gives
                // HTTP threads time to answer.
                pass(Duration.ofSeconds(1));
                Thread.sleep(100);
                intent = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            System.out.println(activity.getClass().getSimpleName() + " shows: "
                    + texts(activity.getWindow().getDecorView()));
            if (intent == null) {
                // a screen that waits for the user, such as the guide: press its button
                Button button = firstButton(activity.getWindow().getDecorView());
                if (button != null) {
                    System.out.println("pressing " + button.getText());
                    button.performClick();
                    intent = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
            }
        }
    }

    /**
     * Depth-first in child order, returning the first Button or null; visibility is not checked,
     * so a hidden button can be chosen.
     */
    private static Button firstButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = firstButton(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}
