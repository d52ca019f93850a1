/*
 * Robolectric tests that drive MainActivity's drawer against the in-process BackendServer. Each
 * test seeds a fresh user with balance, points or log entries, logs that user in, opens the
 * drawer, follows one entry to its page, and checks what the page shows. The helpers read views
 * only after the server's answers are in: they wait for the HttpUtils threads to end and then idle
 * the main looper. Payment calls go through static hooks: PayTask.CASHIER is replaced and
 * restored, and WXAPIFactory.SENT is read to see the requests sent.
 */
package dorbedor.myapplication;

import static dorbedor.myapplication.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import dorbedor.myapplication.activitis.ChouActivity;
import dorbedor.myapplication.activitis.JiFengActivity;
import dorbedor.myapplication.activitis.PaySuccess;
import dorbedor.myapplication.activitis.RechargeActivity;
import dorbedor.myapplication.activitis.YueActivity;

/** The account figures and pages reached from MainActivity's drawer. */
@RunWith(RobolectricTestRunner.class)
public class AccountDrawerTest {
    /** A fresh logged-in user with the given balance and points. */
    private static BackendServer.User freshUser(double money, double points) {
        // Each call registers a new phone, so balances and logs from other tests never show up;
        // login then stores the session the app reads.
        BackendServer.User u = backend().addUser(freshPhone(), "123456");
        // Money and points are set directly on the server's record, so the app sees them only in
        // its next answer.
        u.money = money;
        u.points = points;
        login(u.phone);
        return u;
    }

    private static BackendServer.LogEntry entry(String remark, double amount, boolean credit) {
        BackendServer.LogEntry e = new BackendServer.LogEntry();
        // Every entry gets the same datetime, so the row order the tests expect (the last-added
        // entry first) does not come from the timestamps.
        e.datetime = "2026-12-01 10:00:00";
        e.remark = remark;
        e.amount = amount;
        // A credit is shown with "+" and a debit with "-", as balanceShowsHistoryWithSigns checks.
        e.credit = credit;
        return e;
    }

    /** Lets every HTTP answer in flight reach the main thread. */
    private static void settle() {
        // First waits until no thread named "HttpUtils" is alive, then idles the main looper so
        // the queued callbacks run; doing it the other way round would idle the looper before the
        // answers were posted.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("HttpUtils")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new MainActivity with its drawer opened by the drawer icon, the server's answers in. */
    private static MainActivity drawer() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // With a stored login, the drawer icon opens the drawer instead of starting LoginActivity.
        click(main, R.id.back_out);
        // Time is moved on and computeScroll is called, so the drawer's slide has settled before
        // the open check below.
        pass(Duration.ofSeconds(1));
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        drawer.computeScroll();
        settle();
        // This fails early if the drawer did not open, e.g. when no login was stored.
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.main_left)));
        return main;
    }

    private static String rows(AdapterView<?> list) {
        // The adapters are set only when answers arrive, so this waits for one. Each row view is
        // then built fresh (convertView null), and its texts are joined into strings like
        // "a|b|c|".
        waitFor(() -> list.getAdapter() != null);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    /** The drawer's balance opens YueActivity: the balance and its history, credits with +, debits with -. */
    @Test
    public void balanceShowsHistoryWithSigns() {
        BackendServer.User u = freshUser(70, 0);
        u.moneyLog.add(entry("余额充值", 100, true));
        u.moneyLog.add(entry("订单支付", 30, false));
        MainActivity main = drawer();
        click(main, R.id.list_yue);
        Intent yue = nextStarted();
        assertEquals(YueActivity.class.getName(), yue.getComponent().getClassName());

        YueActivity page = Robolectric.buildActivity(YueActivity.class, yue).setup().get();
        assertEquals("70.00元", text(page, R.id.money));
        // Rows are listed last-added first, each as remark|datetime|signed two-decimal amount; the
        // 30 debit comes before the 100 credit.
        assertEquals("订单支付|2026-12-01 10:00:00|-30.00|余额充值|2026-12-01 10:00:00|+100.00|",
                rows(page.findViewById(R.id.lv_persencenters_blance)));
    }

    /** The recharge page as the app opens it: drawer balance, then YueActivity's 充值. */
    private static RechargeActivity recharge() {
        // This follows the app's own path rather than starting RechargeActivity directly, so the
        // Intent carries whatever YueActivity puts into it.
        click(drawer(), R.id.list_yue);
        YueActivity yue = Robolectric.buildActivity(YueActivity.class, nextStarted()).setup().get();
        click(yue, R.id.add_person);
        Intent intent = nextStarted();
        assertEquals(RechargeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
    }

    private static void pick(RechargeActivity page, int position) {
        GridView grid = page.findViewById(R.id.taocan);
        // Fires the grid's item listener as a tap would; the grid must already have children, so
        // it is called only after rows has waited for the adapter.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Packages listed; Alipay for the picked package: unpaid "支付失败", paid (set here) opens PaySuccess. */
    @Test
    public void rechargeByAlipay() {
        freshUser(20, 0);
        RechargeActivity page = recharge();
        assertEquals("20.00元", text(page, R.id.txt_yue));
        // Four packages, each shown as the amount with 元 followed by its remark, as TaoCanAdapter
        // builds them.
        assertEquals("50.00元|充50元|100.00元|充100元|200.00元|充200元|500.00元|充500元|", rows(page.findViewById(R.id.taocan)));
        pick(page, 1);
        assertEquals("100.00元", text(page, R.id.chong));
        click(page, R.id.zhifubao);
        click(page, R.id.login_in);
        // With the cashier as it comes, the payment is not treated as paid, so the page toasts
        // "支付失败".
        waitForToast("支付失败");

        // The hook is saved and then restored in finally, so later tests get the original cashier
        // even if an assertion here fails.
        PayTask.Cashier unpaid = PayTask.CASHIER;
        List<String> orders = new ArrayList<>();
        PayTask.CASHIER = order -> {
            orders.add(order);
            Map<String, String> result = new HashMap<>();
            // The stub records each order string it receives and answers with a resultStatus of
            // 9000.
            result.put("resultStatus", "9000");
            result.put("result", "");
            return result;
        };
        try {
            click(page, R.id.login_in);
            waitForToast("支付成功");
        } finally {
            PayTask.CASHIER = unpaid;
        }
        // The order string is URL-encoded JSON, where %22 is a quote and %3A a colon, so this
        // matches total_amount":"100.00" for the package picked at position 1.
        assertTrue(orders.get(0).contains("total_amount%22%3A%22100.00"));
        Intent success = nextStarted();
        assertEquals(PaySuccess.class.getName(), success.getComponent().getClassName());
        PaySuccess done = Robolectric.buildActivity(PaySuccess.class, success).setup().get();
        // Either button of PaySuccess finishes it; the submit button is the one used here.
        click(done, R.id.button_subim);
        assertTrue(done.isFinishing());
    }

    /** No package picked gives "请选择套餐"; WeChat sends a PayReq built from the server's answer. */
    @Test
    public void rechargeNeedsPackageAndWeChatSendsPayReq() {
        freshUser(0, 0);
        RechargeActivity page = recharge();
        // This waits for the packages to load, so that pick can later find a grid child.
        rows(page.findViewById(R.id.taocan));
        click(page, R.id.weixin);
        click(page, R.id.login_in);
        // Read without waiting: the missing-package check toasts before any request is made.
        assertEquals("请选择套餐", ShadowToast.getTextOfLatestToast());

        // SENT is static and keeps entries from earlier tests, so only the entries added after
        // this count are looked at.
        int sent = WXAPIFactory.SENT.size();
        pick(page, 0);
        click(page, R.id.login_in);
        waitFor(() -> WXAPIFactory.SENT.size() > sent);
        PayReq req = (PayReq) WXAPIFactory.SENT.get(sent);
        assertEquals(backend().settings.get("wxappid"), req.appId);
        assertEquals(backend().settings.get("wxpartnerid"), req.partnerId);
        // "Sign=WXPay" and the "wx" prefix are fixed expectations; the nonce, timestamp and sign
        // only need to be non-empty.
        assertEquals("Sign=WXPay", req.packageValue);
        assertTrue(req.prepayId.startsWith("wx") && !req.nonceStr.isEmpty() && !req.timeStamp.isEmpty() && !req.sign.isEmpty());
    }

    /** The drawer's points open JiFengActivity: the points and their history. */
    @Test
    public void pointsShowHistory() {
        BackendServer.User u = freshUser(0, 12);
        u.pointsLog.add(entry("每日签到", 5, true));
        u.pointsLog.add(entry("积分抵扣", 3, false));
        MainActivity main = drawer();
        click(main, R.id.list_jifeng);
        Intent jif = nextStarted();
        assertEquals(JiFengActivity.class.getName(), jif.getComponent().getClassName());

        JiFengActivity page = Robolectric.buildActivity(JiFengActivity.class, jif).setup().get();
        // Points are shown with two decimals but without the 元 suffix that the balance has.
        assertEquals("12.00", text(page, R.id.money));
        assertEquals("积分抵扣|2026-12-01 10:00:00|-3.00|每日签到|2026-12-01 10:00:00|+5.00|",
                rows(page.findViewById(R.id.lv_persencenters_blance)));
    }

    /** Signing in adds the day's points and disables the button; the server refuses a second one the same day. */
    @Test
    public void signInAddsPointsOncePerDay() {
        BackendServer.User u = freshUser(0, 10);
        // Both screens load before any sign-in, so the second one is left stale with its button
        // still enabled.
        MainActivity first = drawer();
        MainActivity second = drawer();
        assertTrue(first.findViewById(R.id.button_qiandao).isEnabled());
        assertTrue(second.findViewById(R.id.button_qiandao).isEnabled());
        click(first, R.id.button_qiandao);
        waitForToast("签到成功");
        // The 10 points set above plus this sign-in's 5 give 15.
        assertEquals(15.0, Double.parseDouble(text(first, R.id.txt_jif)), 0.001);
        assertFalse(first.findViewById(R.id.button_qiandao).isEnabled());

        // The second screen still offers it: the server refuses, the button goes off, no points come.
        click(second, R.id.button_qiandao);
        waitFor(() -> !second.findViewById(R.id.button_qiandao).isEnabled());
        // The stale screen keeps "10.00" and the server record stays at 15, so the refused second
        // sign-in added nothing.
        assertEquals("10.00", text(second, R.id.txt_jif));
        assertEquals(15.0, u.points, 0.001);

        // Opening the drawer again asks the server (GetSign), which knows today's sign-in.
        MainActivity later = drawer();
        assertFalse(later.findViewById(R.id.button_qiandao).isEnabled());
    }

    /** The drawer's lottery entry opens ChouActivity, which shows the server's current event. */
    @Test
    public void lotteryShowsCurrentEvent() {
        BackendServer.User u = freshUser(0, 0);
        MainActivity main = drawer();
        click(main, R.id.choujiang);
        Intent chou = nextStarted();
        assertEquals(ChouActivity.class.getName(), chou.getComponent().getClassName());

        ChouActivity page = Robolectric.buildActivity(ChouActivity.class, chou).setup().get();
        BackendServer.Event event = backend().event;
        // The page loads the event asynchronously, so the title is polled; the content only has to
        // start with the event text, because the date range is appended after it.
        waitFor(() -> text(page, R.id.chou_title).equals(event.title));
        assertTrue(text(page, R.id.chou_content).startsWith(event.content));
    }
}
