/*
 * Follows the start screen through a first and a later run in one test. The app id registered
 * through WXAPIFactory is compared with Constants.APP_ID before any activity exists. The first
 * WelcomActivity finishes after its delay and starts LeadActivity, whose start button opens
 * MainActivity, while the second WelcomActivity goes straight to MainActivity.
 */
package dorbedor.myapplication;

import static dorbedor.myapplication.TestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import dorbedor.myapplication.Countes.Constants;

@RunWith(RobolectricTestRunner.class)
public class WelcomActivityTest {

    @Before
    public void setUp() {
        // The backend is shared and UpdateTest changes its version, so it is set to 4 before each
        // test to keep the update dialog away.
        backend().newest.versionCode = 4;
    }

    /** The application registers with WeChat; up to date, the first run opens the guide, which leads on to MainActivity; a later run opens MainActivity. */
    @Test
    public void firstRunShowsGuideThenLaterRunsOpenMain() {
        assertEquals(Constants.APP_ID, WXAPIFactory.registeredAppId);
        WelcomActivity first = Robolectric.setupActivity(WelcomActivity.class);
        pass(Duration.ofSeconds(1));
        // Each round moves the clock 3 seconds until the start screen finishes.
        waitFor(() -> { pass(Duration.ofSeconds(3)); return first.isFinishing(); });
        Intent guide = nextStarted();
        assertEquals(LeadActivity.class.getName(), guide.getComponent().getClassName());

        LeadActivity lead = Robolectric.buildActivity(LeadActivity.class, guide).setup().get();
        click(lead, R.id.lead_start);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Same test, so what the first run stored still holds and this run skips the guide.
        WelcomActivity later = Robolectric.setupActivity(WelcomActivity.class);
        waitFor(() -> { pass(Duration.ofSeconds(3)); return later.isFinishing(); });
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
