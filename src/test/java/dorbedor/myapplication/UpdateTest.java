/*
 * Checks the start screen's version check and the update path against the backend replacement.
 * confirm() waits for an alert with a given message and presses its positive button. With the
 * server stopped, and again with no active network, WelcomActivity shows the connection dialog and
 * finishes once it is confirmed. With newest.versionCode 5 the update dialog starts
 * DownAPKService, which the test runs itself; the install intent must use the file provider, and
 * the saved file must match the served apk. The version goes back to 4, and Settings' check then
 * toasts 已经是最新版本.
 */
package dorbedor.myapplication;

import static dorbedor.myapplication.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import dorbedor.myapplication.activitis.SettingActivity;
import dorbedor.myapplication.services.DownAPKService;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /** Waits for the dialog with this message and presses its positive button. */
    private static void confirm(String message) {
        // The latest dialog is null until one is shown, and the message is compared so an
        // unrelated dialog is not taken.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A zero step runs what the click posted without moving the clock.
        pass(Duration.ZERO);
    }

    /** When the version check can't reach the server, or there is no network, the start screen asks to check the connection. */
    @Test
    public void noNetworkShowsDialog() {
        // whileServerDown restarts the replacement, freshly seeded at the same port, even if a
        // step fails.
        whileServerDown(() -> {
            WelcomActivity down = Robolectric.setupActivity(WelcomActivity.class);
            confirm("请检查您的网络连接是否正常!");
            assertTrue(down.isFinishing());
        });
        // Without the reset, confirm would find the earlier dialog with the same message and
        // return at once.
        ShadowAlertDialog.reset();
        // The server is up and 4 triggers no update dialog, so the dialog below can only come from
        // the missing network.
        backend().newest.versionCode = 4;
        // A null active network makes the device report no connection.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WelcomActivity welcome = Robolectric.setupActivity(WelcomActivity.class);
        confirm("请检查您的网络连接是否正常!");
        assertTrue(welcome.isFinishing());
    }

    /** A newer version is downloaded and handed to the installer; Settings says when there is none. */
    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // The backend is shared by every test in this class loader; the finally puts 4 back so
        // later tests are offered no update.
        try {
            backend().newest.versionCode = 5;
            Robolectric.setupActivity(WelcomActivity.class);
            confirm("确定要更新吗？");
            Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(DownAPKService.class.getName(), start.getComponent().getClassName());
            // Robolectric only records service starts, so the service is created and given one
            // start command (flags 0, start id 1) here.
            Robolectric.buildService(DownAPKService.class, start).create().startCommand(0, 1);
            // peek leaves the intent queued for nextStarted.
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent install = nextStarted();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("dorbedor.myapplication.fileprovider", install.getData().getAuthority());
            File apk = new File(app().getFilesDir(), DownAPKService.APK_NAME);
            // The file written under getFilesDir must hold the served bytes exactly.
            assertArrayEquals(backend().newest.apk, Files.readAllBytes(apk.toPath()));
        } finally {
            backend().newest.versionCode = 4;
        }
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        // The txt_title row runs the version check from Settings.
        click(setting, R.id.txt_title);
        waitForToast("已经是最新版本");
    }
}
