/*
 * Checks the phone popups: tapping a contact view opens a PopupWindow showing a number from the
 * backend's settings, and its call control asks for CALL_PHONE before starting an ACTION_CALL
 * intent. The popup is found through Robolectric's latest-popup record. Permission answers are
 * delivered by calling onRequestPermissionsResult directly. Numbers are read from
 * backend().settings, so the checks follow whatever the server holds.
 */
package dorbedor.myapplication;

import static dorbedor.myapplication.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import dorbedor.myapplication.activitis.HWYSActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    /** Taps the view until the popup shows the phone that has come from the server; returns the popup. */
    private static PopupWindow popup(Activity activity, int id, String phone) {
        // The click is repeated inside the poll because the popup can show before the number has
        // arrived from the server.
        waitFor(() -> {
            click(activity, id);
            PopupWindow now = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return now != null && now.isShowing() && texts(now.getContentView()).contains(phone);
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void assertCalls(String phone) {
        // Takes the next started intent, which must dial exactly "tel:" plus the number.
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + phone, call.getDataString());
    }

    /** Main's 联系我们 shows the service phone and asks CALL_PHONE (refused: a toast, no call; granted: the call); the call icon shows jphone. */
    @Test
    public void mainPopupAsksPermissionThenCalls() {
        String kf = backend().settings.get("kfphone");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        PopupWindow pop = popup(main, R.id.lianxi, kf);
        // The first press only asks for CALL_PHONE; no call yet.
        pop.getContentView().findViewById(R.id.dianhua).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Cleared so that only what the permission answer causes is seen afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A refusal gives this toast and starts no call.
        assertEquals("请手动设置权限", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        // The permission is granted to the application as well as reported in the answer, as after
        // a real grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertCalls(kf);

        // Dismissed so the latest popup found next is the icon's own.
        pop.dismiss();
        String jphone = backend().settings.get("jphone");
        // CALL_PHONE is already granted here, so the press calls at once.
        PopupWindow icon = popup(main, R.id.ima_dianh, jphone);
        icon.getContentView().findViewById(R.id.dianhua).performClick();
        assertCalls(jphone);
    }

    /** The cargo screen's call button (its own listener) asks CALL_PHONE, and calls the service phone once it is granted. */
    @Test
    public void cargoCallButtonCalls() {
        String phone = freshPhone();
        backend().addUser(phone, "123456");
        login(phone);
        HWYSActivity cargo = Robolectric.setupActivity(HWYSActivity.class);
        PopupWindow pop = popup(cargo, R.id.login_in, backend().settings.get("kfphone"));
        pop.getContentView().findViewById(R.id.dianhua).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(cargo).getLastRequestedPermission().requestedPermissions[0]);
        // Anything started before the grant is discarded.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With the permission held, a second press of the same control calls the service phone.
        pop.getContentView().findViewById(R.id.dianhua).performClick();
        assertCalls(backend().settings.get("kfphone"));
    }
}
