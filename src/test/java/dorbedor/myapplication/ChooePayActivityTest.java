package dorbedor.myapplication;

import static dorbedor.myapplication.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.BackendServer;
import dorbedor.myapplication.activitis.ChooePayActivity;
import dorbedor.myapplication.activitis.XCYSActivity;

@RunWith(RobolectricTestRunner.class)
public class ChooePayActivityTest {

    /** A fresh logged-in user with the given balance and one unpaid order of the given amount. */
    private static BackendServer.Order order(boolean cargo, double money, double amount) {
        BackendServer b = backend();
        BackendServer.User user = b.addUser(freshPhone(), "123456");
        login(user.phone);
        BackendServer.Order o = new BackendServer.Order();
        o.id = "t" + user.phone;
        o.number = "N" + user.phone;
        o.userId = user.id;
        o.cargo = cargo;
        o.base = "郑州";
        o.destination = "洛阳";
        o.date = o.ordertime = "2026-12-20";
        o.time = "08:00";
        o.amount = o.price = amount;
        if (!cargo) {
            BackendServer.Ride ride = new BackendServer.Ride();
            ride.id = "r" + user.phone;
            ride.passengerId = user.passengerId;
            ride.name = ride.phone = user.phone;
            ride.price = amount;
            o.rides.add(ride);
        }
        synchronized (b) {
            user.money = money;
            b.orders.put(o.id, o);
        }
        return o;
    }

    private static ChooePayActivity open(String key) {
        Intent intent = new Intent(app(), ChooePayActivity.class).putExtra("id", key);
        ChooePayActivity pay = Robolectric.buildActivity(ChooePayActivity.class, intent).setup().get();
        waitFor(() -> text(pay, R.id.money).length() > 0);
        return pay;
    }

    /** An order opened by its id (Reserve, My trips) shows and is paid from the balance; My trips opens. */
    @Test
    public void balancePaysOrderOpenedById() {
        BackendServer.Order order = order(false, 100, 45);
        ChooePayActivity pay = open(order.id);
        assertEquals("郑州|洛阳|2026-12-20|08:00  出发|人数  1人|45.00元", text(pay, R.id.start_txt) + "|" + text(pay, R.id.end_txt)
                + "|" + text(pay, R.id.time) + "|" + text(pay, R.id.time_out) + "|" + text(pay, R.id.reserve_person) + "|" + text(pay, R.id.money));
        click(pay, R.id.llyue);
        click(pay, R.id.button_subim);
        waitForToast("付款成功");
        assertEquals(XCYSActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("2", order.state);
        assertEquals(55.0, backend().users.get(order.userId).money, 0.001);
    }

    /** A cargo order opened by its number (cargo 支付) shows; too small a balance gives the server's message and leaves it unpaid. */
    @Test
    public void balanceTooSmallForOrderOpenedByNumber() {
        BackendServer.Order order = order(true, 50, 80);
        ChooePayActivity pay = open(order.number);
        assertEquals("80.00元", text(pay, R.id.money));
        click(pay, R.id.llyue);
        click(pay, R.id.button_subim);
        waitForToast("余额不足，请充值或选择其他支付方式");
        assertEquals("1", order.state);
        assertEquals(50.0, backend().users.get(order.userId).money, 0.001);
    }

    /** Alipay signs the order and the cashier answers unpaid: "支付失败"; WeChat sends a PayReq built from the server's prepay. */
    @Test
    public void alipayFailsAndWeChatSendsPayReq() {
        BackendServer.Order order = order(false, 0, 45);
        ChooePayActivity pay = open(order.id);
        click(pay, R.id.llzhifubao);
        click(pay, R.id.button_subim);
        waitForToast("支付失败");
        WXAPIFactory.SENT.clear();
        click(pay, R.id.llweixin);
        click(pay, R.id.button_subim);
        waitFor(() -> WXAPIFactory.SENT.size() == 1);
        PayReq req = (PayReq) WXAPIFactory.SENT.get(0);
        assertEquals(backend().settings.get("wxappid") + "|" + backend().settings.get("wxpartnerid") + "|Sign=WXPay",
                req.appId + "|" + req.partnerId + "|" + req.packageValue);
        assertTrue(req.prepayId.startsWith("wx") && req.nonceStr.length() > 0 && req.timeStamp.length() > 0 && req.sign.length() == 64);
        assertEquals("1", order.state);
    }

    /** An order that can't be shown (a login made stale elsewhere): the screen says so, and Alipay then asks for nothing. */
    @Test
    public void alipayWaitsForTheOrder() {
        BackendServer.Order order = order(false, 0, 45);
        backend().users.get(order.userId).token = "renewed";
        Intent intent = new Intent(app(), ChooePayActivity.class).putExtra("id", order.id);
        ChooePayActivity pay = Robolectric.buildActivity(ChooePayActivity.class, intent).setup().get();
        waitForToast("请先登录");
        click(pay, R.id.llzhifubao);
        click(pay, R.id.button_subim);
        pass(Duration.ofSeconds(3));
        assertEquals("1", order.state);
    }
}
