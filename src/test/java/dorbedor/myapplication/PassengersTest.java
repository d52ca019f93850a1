/*
 * Exercises the frequent-passenger list CYCCRActivity against the backend replacement, each test
 * with a fresh user so the list starts with only that user's own record. add() opens GeRenActivity
 * from the menu, submits a phone starting 12 to see it refused, then a valid one, waits for the
 * form to finish and passes its result to the list with receiveResult, since the form was built
 * separately. The first test then deletes with nothing selected, with everything selected, and
 * with only the own record; the second checks the buttons before any list has loaded.
 */
package dorbedor.myapplication;

import static dorbedor.myapplication.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;
import dorbedor.myapplication.activitis.CYCCRActivity;
import dorbedor.myapplication.activitis.GeRenActivity;
import dorbedor.myapplication.activitis.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class PassengersTest {

    /**
     * Each visible text in the list, followed by '|'.
     */
    private static String listed(CYCCRActivity list) {
        return texts(list.findViewById(R.id.list_person));
    }

    /** Adds a passenger through the menu's 添加乘车人 and hands GeRenActivity's result back. */
    private static void add(CYCCRActivity list, String name, String phone) {
        // login_in opens the menu whose tianjia item starts the form.
        click(list, R.id.login_in);
        click(list, R.id.tianjia);
        Intent intent = nextStarted();
        assertEquals("添加乘车人", intent.getStringExtra("title"));
        GeRenActivity form = Robolectric.buildActivity(GeRenActivity.class, intent).setup().get();
        type(form, R.id.logn_name_ext, name);
        // The first two digits become 12, e.g. 13700000006 to 12700000006, which fails the
        // [1][3-9]\d{9} pattern, so the form toasts and stays open.
        type(form, R.id.logn_phone_ext, "12" + phone.substring(2));
        click(form, R.id.login_in);
        assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast());
        type(form, R.id.logn_phone_ext, phone);
        click(form, R.id.login_in);
        // Each round moves the clock a second so work posted after saving runs, until the form
        // finishes.
        waitFor(() -> { pass(Duration.ofSeconds(1)); return form.isFinishing(); });
        shadowOf(list).receiveResult(intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // The list reloads asynchronously; the new name shows once it has.
        waitFor(() -> listed(list).contains(name));
    }

    /** Passengers listed, two added (a wrong phone refused), then select-all deletes them; the user's own record stays, and deleting it alone reports no success. */
    @Test
    public void addListAndDeletePassengers() {
        String phone = freshPhone();
        backend().addUser(phone, "123456");
        BackendServer.User user = login(phone);

        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        click(setting, R.id.txt_yue);
        CYCCRActivity list = Robolectric.buildActivity(CYCCRActivity.class, nextStarted()).setup().get();
        // The own record shows the phone as both name and number, e.g. "13800000001|13800000001|".
        waitFor(() -> listed(list).equals(phone + "|" + phone + "|"));

        add(list, "赵六", "13700000006");
        add(list, "钱七", "15800000007");
        // One own record plus two added passengers gives 3.
        assertEquals(3, ((ListView) list.findViewById(R.id.list_person)).getCount());

        click(list, R.id.login_in);
        click(list, R.id.guanli);
        click(list, R.id.txt_shan);
        assertEquals("请选择要删除的常用乘车人", ShadowToast.getTextOfLatestToast());
        click(list, R.id.txt_quan);
        click(list, R.id.txt_shan);
        // Select-all includes the own record, so both toasts come from one delete; showedToast
        // looks through all toasts, not just the latest.
        waitFor(() -> ShadowToast.showedToast("不能删除本人") && ShadowToast.showedToast("删除成功"));
        waitFor(() -> listed(list).equals(phone + "|" + phone + "|"));
        // Exactly one stored passenger, the own record, remains for this user.
        assertEquals(1, backend().passengers.values().stream().filter(p -> p.userId.equals(user.id)).count());

        // Clears recorded toasts so assertFalse below only sees this round's.
        ShadowToast.reset();
        click(list, R.id.login_in);
        click(list, R.id.guanli);
        ListView rows = list.findViewById(R.id.list_person);
        // Selects row 0, the own record, alone.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        click(list, R.id.txt_shan);
        waitForToast("不能删除本人");
        assertFalse(ShadowToast.showedToast("删除成功"));
    }

    /** Select-all and manage before the list has come (here: refused for a login made stale elsewhere) do nothing. */
    @Test
    public void listButtonsWaitForTheList() {
        String phone = freshPhone();
        backend().addUser(phone, "123456");
        // The backend's token changes after the app stored the old one, so the app's login is
        // stale and the list request is refused with 请先登录.
        login(phone).token = "renewed";
        CYCCRActivity list = Robolectric.setupActivity(CYCCRActivity.class);
        waitForToast("请先登录");
        // With no list loaded these clicks must leave the list empty.
        click(list, R.id.txt_quan);
        click(list, R.id.guanli);
        assertEquals("", listed(list));
    }
}
