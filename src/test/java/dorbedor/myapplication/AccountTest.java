/*
 * Robolectric tests that walk login, registration, password reset and change, profile editing and
 * logout through the app's screens. The backend's records are read and altered directly to seed
 * users, pick up issued codes and check results. When a screen starts another one, the test takes
 * the started Intent, builds that activity from it, and hands its result back with returnTo.
 * Stored login state is checked in the "UserInfo" preferences file, under the keys RequestMesh
 * uses.
 */
package dorbedor.myapplication;

import static dorbedor.myapplication.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import backend.BackendServer.User;
import dorbedor.myapplication.activitis.ChangePasWordActivity;
import dorbedor.myapplication.activitis.GeRenActivity;
import dorbedor.myapplication.activitis.LoginActivity;
import dorbedor.myapplication.activitis.RegisterActivity;
import dorbedor.myapplication.activitis.SettingActivity;
import dorbedor.myapplication.activitis.VerifyActivity;
import dorbedor.myapplication.activitis.XGMMActivity;
import dorbedor.myapplication.activitis.ZHAQActivity;

/** Login, register, passwords, profile and logout, through the app's own screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static SharedPreferences stored() {
        // Mode 0 is MODE_PRIVATE, the same file and mode that RequestMesh uses.
        return app().getSharedPreferences("UserInfo", 0);
    }

    /** Starts the screen the intent names, as the system would. */
    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        // The Intent's target is checked before the activity is built, so a wrong navigation fails
        // here rather than later.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the child to finish and hands its result to the parent that started it. */
    private static void returnTo(Activity parent, Intent started, Activity child) {
        // The child must have finished before its result code and data are final.
        waitFor(child::isFinishing);
        // The result goes to the parent's onActivityResult with the child's result code and data,
        // as it would between real screens.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Presses the button until the screen has the code it asked for, i.e. shows no toast. */
    private static void pressWhenReady(Activity a, int button) {
        // The code request is asynchronous, and until the code has arrived the screen answers a
        // press with a toast. The toast is therefore reset and the press repeated until a press
        // leaves no toast.
        waitFor(() -> { ShadowToast.reset(); click(a, button); return ShadowToast.getLatestToast() == null; });
    }

    /** Logs in with a password from a fresh LoginActivity and waits until it is done. */
    private static LoginActivity passwordLogin(String phone, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.logn_phone_ext, phone);
        type(login, R.id.logn_passwod_ext, password);
        click(login, R.id.long_inof);
        // Finishing marks a successful login, while a refused login keeps the screen open.
        waitFor(login::isFinishing);
        return login;
    }

    /** The drawer icon opens LoginActivity; the password login is stored and the drawer shows the server's values. */
    @Test
    public void passwordLoginShowsAccountInDrawer() {
        String phone = freshPhone();
        User user = backend().addUser(phone, "abc123");
        user.money = 88;
        user.points = 12;
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.back_out);
        Intent started = nextStarted();
        LoginActivity login = open(started, LoginActivity.class);
        type(login, R.id.logn_phone_ext, phone);
        type(login, R.id.logn_passwod_ext, "abc124");
        click(login, R.id.long_inof);
        waitForToast("密码错误");
        // A wrong password only toasts "密码错误"; the screen stays open for another try.
        assertFalse(login.isFinishing());
        type(login, R.id.logn_passwod_ext, "abc123");
        click(login, R.id.long_inof);
        // The result goes back to MainActivity, which started the login.
        returnTo(main, started, login);
        assertEquals(phone, stored().getString("username", ""));
        assertEquals("abc123", stored().getString("password", ""));
        assertEquals(user.token, stored().getString("Token", ""));

        // With a token now stored, the same icon opens the drawer, which fills in the server's
        // money and points with two decimals.
        click(main, R.id.back_out);
        waitFor(() -> text(main, R.id.txt_yue).equals("88.00") && text(main, R.id.txt_jif).equals("12.00"));
        assertEquals(phone, text(main, R.id.zhanghu));
    }

    /** An SMS code logs in; a wrong one is refused. */
    @Test
    public void smsCodeLogsIn() {
        String phone = freshPhone();
        User user = backend().addUser(phone, "123456");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.login_dtdl);
        type(login, R.id.logn_phone_dtext, phone);
        click(login, R.id.login_dtyanzheng);
        type(login, R.id.logn_passwod_dtext, "x");
        // The code request may still be running, so the press is repeated until the refusal toast
        // for "x" appears.
        waitFor(() -> { click(login, R.id.login_into); return "验证码不正确".equals(ShadowToast.getTextOfLatestToast()); });
        // Uses the code the backend issued for this phone.
        type(login, R.id.logn_passwod_dtext, backend().codes.get(phone));
        click(login, R.id.login_into);
        waitFor(login::isFinishing);
        assertEquals(user.token, stored().getString("Token", ""));
        assertEquals(phone, stored().getString("username", ""));
    }

    /** A new phone (of a 17x range) registers through Register and Verify and ends logged in; the same phone again is refused. */
    @Test
    public void registerLogsIn() {
        // Replaces the first two digits with "17" to get a phone in that range while keeping the
        // rest unique.
        String phone = "17" + freshPhone().substring(2);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.login_in);
        Intent toRegister = nextStarted();
        RegisterActivity register = open(toRegister, RegisterActivity.class);
        type(register, R.id.logn_phone_ext, phone);
        type(register, R.id.logn_passwod_ext, "pass1234");
        type(register, R.id.logn_passwod_qrext, "pass1234");
        click(register, R.id.login_into);
        Intent toVerify = nextStarted();
        VerifyActivity verify = open(toVerify, VerifyActivity.class);
        click(verify, R.id.login_dtyanzheng);
        waitFor(() -> backend().codes.containsKey(phone));
        type(verify, R.id.logn_passwod_dtext, backend().codes.get(phone));
        pressWhenReady(verify, R.id.login_into);
        // Results flow back in order, first from Verify to Register and then from Register to
        // Login, each through returnTo.
        returnTo(register, toVerify, verify);
        returnTo(login, toRegister, register);
        waitFor(login::isFinishing);
        User user = backend().userByPhone(phone);
        assertEquals("pass1234", user.password);
        assertEquals(user.token, stored().getString("Token", ""));

        // Reopening Verify with the same Intent retries the same phone, and asking for a code is
        // now refused with "该手机号已注册".
        VerifyActivity again = open(toVerify, VerifyActivity.class);
        click(again, R.id.login_dtyanzheng);
        waitForToast("该手机号已注册");
    }

    /** RegisterActivity's own register call stores the login and hands back succeed, as Verify's does. */
    @Test
    public void registerActivityRegisters() {
        String phone = freshPhone();
        backend().codes.put(phone, "1234");
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        // Calls the register method directly, without the Verify screen, with a code already
        // planted for the phone.
        register.setregister(phone, "pass1234");
        waitFor(register::isFinishing);
        // The result Intent carries the string "succeed" under the extra "succeed".
        assertEquals("succeed", shadowOf(register).getResultIntent().getStringExtra("succeed"));
        assertEquals(backend().userByPhone(phone).token, stored().getString("Token", ""));
    }

    /** A forgotten password is reset with a code, and the new password then logs in. */
    @Test
    public void forgottenPasswordIsReset() {
        String phone = freshPhone();
        backend().addUser(phone, "old123");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.login_wjmm);
        Intent started = nextStarted();
        ChangePasWordActivity reset = open(started, ChangePasWordActivity.class);
        type(reset, R.id.logn_phone_ext, phone);
        click(reset, R.id.login_dtyanzheng);
        waitFor(() -> backend().codes.containsKey(phone));
        type(reset, R.id.logn_passwod_ext, "new123");
        type(reset, R.id.logn_passwod_qrext, "new123");
        type(reset, R.id.logn_passwod_dtext, backend().codes.get(phone));
        pressWhenReady(reset, R.id.login_in);
        returnTo(login, started, reset);
        waitFor(login::isFinishing);
        assertEquals("new123", stored().getString("password", ""));

        // Wiping the stored login means only the new password can produce the token checked below.
        stored().edit().clear().commit();
        passwordLogin(phone, "new123");
        assertEquals(backend().userByPhone(phone).token, stored().getString("Token", ""));
    }

    /** The old password must match; the change clears the stored login, opens Main, and the new password logs in. */
    @Test
    public void passwordIsChanged() {
        String phone = freshPhone();
        backend().addUser(phone, "old123");
        login(phone);
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        click(setting, R.id.txt_jif);
        ZHAQActivity zhaq = open(nextStarted(), ZHAQActivity.class);
        click(zhaq, R.id.txt_yue);
        Intent started = nextStarted();
        XGMMActivity xgmm = open(started, XGMMActivity.class);
        // On this screen logn_phone_ext takes the old password.
        type(xgmm, R.id.logn_phone_ext, "wrong1");
        type(xgmm, R.id.logn_passwod_ext, "new123");
        type(xgmm, R.id.logn_passwod_qrext, "new123");
        click(xgmm, R.id.login_in);
        // Read without waiting: the wrong old password is refused before any request is made.
        assertEquals("原密码输入不正确", ShadowToast.getTextOfLatestToast());
        type(xgmm, R.id.logn_phone_ext, "old123");
        click(xgmm, R.id.login_in);
        returnTo(zhaq, started, xgmm);
        // Success empties the stored token, starts MainActivity and finishes the security screen.
        assertEquals("", stored().getString("Token", ""));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(zhaq.isFinishing());

        passwordLogin(phone, "new123");
        assertEquals(backend().userByPhone(phone).token, stored().getString("Token", ""));
    }

    /** The profile shows the current values as hints and saves changed ones, which GetUser then returns. */
    @Test
    public void profileIsEdited() {
        String phone = freshPhone();
        backend().addUser(phone, "123456").nickname = "老王";
        login(phone);
        ZHAQActivity zhaq = Robolectric.setupActivity(ZHAQActivity.class);
        click(zhaq, R.id.txt_jif);
        Intent started = nextStarted();
        GeRenActivity geren = open(started, GeRenActivity.class);
        // The profile's current values arrive as hints once the server answers, hence the wait.
        waitFor(() -> "老王".equals(hint(geren, R.id.logn_name_ext)));
        assertEquals(phone, hint(geren, R.id.logn_phone_ext));
        type(geren, R.id.logn_name_ext, "小李");
        // Choosing nv saves the sex as "1" on the server, as checked below.
        click(geren, R.id.nv);
        click(geren, R.id.login_in);
        waitForToast("修改成功");
        assertTrue(geren.isFinishing());

        GeRenActivity reopened = open(started, GeRenActivity.class);
        waitFor(() -> "小李".equals(hint(reopened, R.id.logn_name_ext)));
        assertEquals("1", backend().userByPhone(phone).sex);
        assertEquals(phone, backend().userByPhone(phone).phone);

        // Changing the token on the server makes the stored one stale, so reopening the profile
        // gets "请先登录".
        backend().userByPhone(phone).token = "renewed";
        open(started, GeRenActivity.class);
        waitForToast("请先登录");
    }

    /** 退出 clears the stored login and the drawer icon leads to LoginActivity again. */
    @Test
    public void logoutClearsLogin() {
        String phone = freshPhone();
        backend().addUser(phone, "123456");
        login(phone);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(phone, text(main, R.id.zhanghu));
        // 退出 acts at once: the stored token and the shown account are cleared without waiting.
        click(main, R.id.back);
        assertEquals("", stored().getString("Token", ""));
        assertEquals("", text(main, R.id.zhanghu));
        click(main, R.id.back_out);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The checks the screens run before any request: empty fields, phone pattern, 6-20 char passwords, passwords that differ, codes. */
    @Test
    public void inputChecks() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Each case holds a phone, a password and the expected toast. "12800000000" fails the
        // phone check, while "19800000000" passes it and then fails on the 5-character password.
        String[][] cases = {{"", "123456", "用户名或者密码不能为空"}, {"13800000000", "", "用户名或者密码不能为空"},
                {"12800000000", "123456", "手机号不正确"}, {"13800000000", "12345", "密码请输入6-20位数字、字母和符号"},
                {"19800000000", "12345", "密码请输入6-20位数字、字母和符号"}};
        for (String[] c : cases) {
            type(login, R.id.logn_phone_ext, c[0]);
            type(login, R.id.logn_passwod_ext, c[1]);
            assertEquals(c[2], toast(login, R.id.long_inof));
        }
        click(login, R.id.login_dtdl);
        // Ten digits fail the phone check both when asking for a code and when logging in with
        // one.
        type(login, R.id.logn_phone_dtext, "1380000000");
        assertEquals("手机号不正确", toast(login, R.id.login_dtyanzheng));
        type(login, R.id.logn_passwod_dtext, "123456");
        assertEquals("手机号不正确", toast(login, R.id.login_into));
        type(login, R.id.logn_phone_dtext, "13800000000");
        // A valid phone with no code requested gets "请获取动态密码".
        assertEquals("请获取动态密码", toast(login, R.id.login_into));

        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        assertEquals("用户名或者密码不能为空", toast(register, R.id.login_into));
        type(register, R.id.logn_phone_ext, "13800000000");
        type(register, R.id.logn_passwod_ext, "123456");
        type(register, R.id.logn_passwod_qrext, "1234567");
        assertEquals("两次密码输入不正确", toast(register, R.id.login_into));
        type(register, R.id.logn_passwod_ext, "12345");
        type(register, R.id.logn_passwod_qrext, "12345");
        assertEquals("密码请输入6-20位数字、字母和符号", toast(register, R.id.login_into));

        ChangePasWordActivity reset = Robolectric.setupActivity(ChangePasWordActivity.class);
        // With every field empty, the reset screen gives the single toast "都不能为空".
        assertEquals("都不能为空", toast(reset, R.id.login_in));
        type(reset, R.id.logn_phone_ext, "16600000000");
        type(reset, R.id.logn_passwod_ext, "123456");
        type(reset, R.id.logn_passwod_qrext, "654321");
        type(reset, R.id.logn_passwod_dtext, "1");
        assertEquals("两次密码输入不正确", toast(reset, R.id.login_in));
        type(reset, R.id.logn_passwod_qrext, "123456");
        // Once the passwords match, the code "1" is refused at once with "验证码错误".
        assertEquals("验证码错误", toast(reset, R.id.login_in));

        // A stored login lets XGMMActivity open; a new password that differs from its confirmation
        // is refused before any request.
        login("13800000000");
        XGMMActivity xgmm = Robolectric.setupActivity(XGMMActivity.class);
        type(xgmm, R.id.logn_passwod_ext, "654321");
        type(xgmm, R.id.logn_passwod_qrext, "654320");
        assertEquals("新密码和确认密码不一样", toast(xgmm, R.id.login_in));
    }

    private static String hint(Activity a, int id) {
        // getHint may be null, and String.valueOf then gives "null" instead of throwing.
        return String.valueOf(((EditText) a.findViewById(id)).getHint());
    }

    private static String toast(Activity a, int button) {
        // Resetting first means a null result shows that the press raised no toast.
        ShadowToast.reset();
        click(a, button);
        return ShadowToast.getTextOfLatestToast();
    }
}
