/*
 * Tests the My trips screen XCYSActivity on orders written straight into the backend replacement.
 * user() makes a fresh logged-in user with one order per given state through trip(), whose ids
 * count up from a static seq, so the newest order's id is u.id + "0" + seq. openTrips() goes
 * through MainActivity's drawer and waits for the expandable list's adapter. rows() renders every
 * group and child through that adapter and joins their texts, so the assertions read rows as the
 * list would draw them. The tests cover each state's words and buttons, refunds and delete, a
 * boarded passenger, rating, the QR code and the back key.
 */
package dorbedor.myapplication;

import static dorbedor.myapplication.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import dorbedor.myapplication.activitis.ChooePayActivity;
import dorbedor.myapplication.activitis.EvaluateActivity;
import dorbedor.myapplication.activitis.TwoCodeActivity;
import dorbedor.myapplication.activitis.XCYSActivity;

@RunWith(RobolectricTestRunner.class)
public class XCYSActivityTest {
    /**
     * Shared by every test in the class, so order ids stay unique and the newest order's id can be
     * rebuilt from it.
     */
    private static int seq;

    /** A fresh user, logged in, with one trip order a state (ride ids: order id + index). */
    private static BackendServer.User user(String... states) {
        BackendServer.User u = backend().addUser(freshPhone(), "123456");
        login(u.phone);
        // State "2" gets two passengers, so one can be refunded alone; every other state gets one.
        for (String s : states) trip(u, s, s.equals("2") ? 2 : 1);
        return u;
    }

    private static BackendServer.Order trip(BackendServer.User u, String state, int people) {
        BackendServer.Order o = new BackendServer.Order();
        // The same string serves as id and number, e.g. user id "7" with seq becoming 3 gives
        // "703".
        o.id = o.number = u.id + "0" + ++seq;
        o.userId = u.id;
        o.base = "郑州";
        o.destination = "洛阳" + state;
        o.date = "2030-01-01";
        o.time = "08:00";
        o.state = state;
        // Only the unpaid state "1" has an empty payment; every other state has "0".
        o.payment = state.equals("1") ? "" : "0";
        for (int i = 0; i < people; i++) {
            BackendServer.Ride r = new BackendServer.Ride();
            // Ride ids append the index to the order id, e.g. "7030" and "7031".
            r.id = o.id + i;
            r.name = "乘客" + i;
            r.phone = "1390000000" + i;
            r.price = 45;
            o.rides.add(r);
        }
        // Every passenger costs 45, so a two-passenger order totals 90 and shows 90.00元.
        o.amount = o.price = o.paidMoney = 45 * people;
        // The put runs inside the backend's monitor, so it cannot interleave with other code
        // synchronised on that object.
        synchronized (backend()) {
            backend().orders.put(o.id, o);
        }
        return o;
    }

    /** My trips, opened from the drawer's 我的行程 as MainActivity opens it, once the list has come. */
    private static ActivityController<XCYSActivity> openTrips() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.xingcheng);
        ActivityController<XCYSActivity> c = Robolectric.buildActivity(XCYSActivity.class, nextStarted()).setup();
        // The adapter stays null until the list has arrived from the server.
        waitFor(() -> adapter(c.get()) != null);
        return c;
    }

    private static ExpandableListAdapter adapter(XCYSActivity a) {
        return ((ExpandableListView) a.findViewById(R.id.lv_main)).getExpandableListAdapter();
    }

    /** A row of the list as the list builds it: group g, or its child c when c >= 0. */
    private static View row(XCYSActivity a, int g, int c) {
        ExpandableListView list = a.findViewById(R.id.lv_main);
        ExpandableListAdapter ad = adapter(a);
        // A null convertView makes each call inflate a fresh row; a negative c selects the group
        // row.
        return c < 0 ? ad.getGroupView(g, false, null, list) : ad.getChildView(g, c, false, null, list);
    }

    /** Every order's texts and then its passengers' texts, one order a line, newest first. */
    private static String rows(XCYSActivity a) {
        StringBuilder s = new StringBuilder();
        for (int g = 0; g < adapter(a).getGroupCount(); g++) {
            s.append(texts(row(a, g, -1)));
            // Each child's texts follow its group's on the same line, separated by a space.
            for (int c = 0; c < adapter(a).getChildrenCount(g); c++) s.append(" ").append(texts(row(a, g, c)));
            s.append('\n');
        }
        return s.toString();
    }

    private static Intent tap(XCYSActivity a, int g, int c, int id) {
        row(a, g, c).findViewById(id).performClick();
        // The intent the click started, or null if it started nothing.
        return nextStarted();
    }

    /** Each state's words and buttons and the passengers; 支付 opens the payment with the order's id. */
    @Test
    public void tripsShowStatesButtonsAndPassengers() {
        BackendServer.User u = user("1", "2", "3", "4", "5", "6", "7", "8", "9");
        // The marked "8" order is made last, so it is newest and leads the list, differing from
        // the unmarked "8" by its 删除.
        trip(u, "8", 1).marked = true;
        XCYSActivity a = openTrips().get();
        assertEquals("我的行程", text(a, R.id.txt_title));
        // The login_in button is hidden on this screen.
        assertEquals(View.GONE, a.findViewById(R.id.login_in).getVisibility());
        String t = "2030-01-01   08:00   出发|";
        assertEquals(""
                + "郑州|→|洛阳8|运送中|" + t + "45.00元|删除| 乘客0|13900000000|未上车|退款|\n"
                + "郑州|→|洛阳9|部分退款|" + t + "45.00元|评价|删除| 乘客0|13900000000|未上车|退款|\n"
                + "郑州|→|洛阳8|运送中|" + t + "45.00元| 乘客0|13900000000|未上车|退款|\n"
                + "郑州|→|洛阳7|申请部分退款|" + t + "45.00元|二维码|删除| 乘客0|13900000000|未上车|退款|\n"
                + "郑州|→|洛阳6|申请退款|" + t + "45.00元| 乘客0|13900000000|未上车|退款|\n"
                + "郑州|→|洛阳5|已退款|" + t + "45.00元|删除| 乘客0|13900000000|未上车|退款|\n"
                + "郑州|→|洛阳4|已取消|" + t + "45.00元|删除| 乘客0|13900000000|未上车|退款|\n"
                + "郑州|→|洛阳3|已完成|" + t + "45.00元|评价|删除| 乘客0|13900000000|未上车|退款|\n"
                + "郑州|→|洛阳2|已支付|" + t + "90.00元|二维码|退款| 乘客0|13900000000|未上车|退款| 乘客1|13900000001|未上车|退款|\n"
                + "郑州|→|洛阳1|未支付|" + t + "45.00元|支付| 乘客0|13900000000|未上车|退款|\n", rows(a));

        // Group 9 is the oldest, the unpaid order, whose delete view carries 支付; ten orders were
        // made after seq - 10, it first, so its id ends in seq - 9.
        Intent pay = tap(a, 9, -1, R.id.tv_group_item_delete);
        assertEquals(ChooePayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(u.id + "0" + (seq - 9), pay.getStringExtra("id"));
    }

    /** Refunding one passenger, then the whole of another order, then deleting one change the list. */
    @Test
    public void refundsAndDeleteChangeTheList() {
        // Shown newest first: groups 0 and 1 are the two paid orders, group 2 the cancelled one;
        // group 0's id ends in seq.
        BackendServer.User u = user("4", "2", "2");
        XCYSActivity a = openTrips().get();
        // Child 1 of group 0 is 乘客1; refunding only that passenger turns the order into 部分退款.
        tap(a, 0, 1, R.id.tv_child_item_drawback);
        waitFor(() -> rows(a).startsWith("郑州|→|洛阳2|部分退款|"));
        assertEquals("退款成功", ShadowToast.getTextOfLatestToast());
        assertTrue(backend().order(u.id + "0" + seq).rides.get(1).refunded);

        // Group 1's delete view on a paid order is 退款, refunding the whole order to 已退款.
        tap(a, 1, -1, R.id.tv_group_item_delete);
        waitFor(() -> rows(a).split("\n")[1].startsWith("郑州|→|洛阳2|已退款|"));
        // Group 2 is the cancelled order; its 删除 removes it, leaving two groups.
        tap(a, 2, -1, R.id.tv_group_item_delete);
        waitFor(() -> adapter(a).getGroupCount() == 2);
        // 135 is 45 for the single refunded passenger plus 90 for the whole two-passenger order.
        assertEquals(135, u.money, 0);
    }

    /** A passenger on board: 已上车 with no refund of its own, and a whole refund gives the server's refusal. */
    @Test
    public void boardedPassengerBlocksRefunds() {
        BackendServer.User u = user("2");
        // An isride of "0" shows passenger 0 as 已上车, as the next assertion checks.
        backend().order(u.id + "0" + seq).rides.get(0).isride = "0";
        XCYSActivity a = openTrips().get();
        assertTrue(rows(a), rows(a).contains(" 乘客0|13900000000|已上车|退款| 乘客1|13900000001|未上车|退款|"));
        tap(a, 0, 0, R.id.tv_child_item_drawback);
        // The whole-order refund is refused, and the order stays in state "2".
        tap(a, 0, -1, R.id.tv_group_item_delete);
        waitForToast("已有乘客上车，不能整单退款");
        assertEquals("2", backend().order(u.id + "0" + seq).state);
    }

    /** No stars, then no comment, give the code's toasts; stars and a comment are saved and 评价 is gone. */
    @Test
    public void evaluateSavesMarkAndRemovesTheButton() {
        BackendServer.User u = user("3");
        ActivityController<XCYSActivity> c = openTrips();
        // On a finished order group 0's judge view is 评价 and starts EvaluateActivity.
        Intent i = tap(c.get(), 0, -1, R.id.tv_group_item_judge);
        // The list is paused and stopped so it can be restarted and resumed later, as when coming
        // back from the rating screen.
        c.pause().stop();
        EvaluateActivity e = Robolectric.buildActivity(EvaluateActivity.class, i).setup().get();
        click(e, R.id.login_in);
        waitForToast("请评价分数");
        // Pressing ima3 leads to a stored mark of 4, as asserted below.
        click(e, R.id.ima3);
        click(e, R.id.login_in);
        waitForToast("请输入评价");
        type(e, R.id.pinglun, "准时干净");
        click(e, R.id.login_in);
        waitFor(e::isFinishing);
        BackendServer.Order o = backend().order(u.id + "0" + seq);
        assertEquals(4, o.mark);
        assertEquals("准时干净", o.comment);
        // Restarting and resuming reloads the list; the finished order now shows 删除 but no 评价.
        c.restart().resume();
        waitFor(() -> rows(c.get()).startsWith("郑州|→|洛阳3|已完成|2030-01-01   08:00   出发|45.00元|删除|"));
    }

    /** The QR code shown decodes to the order it was opened for. */
    @Test
    public void qrCodeShowsTheOrder() throws Exception {
        BackendServer.User u = user("2");
        // On a paid order the judge view is 二维码 and starts TwoCodeActivity.
        Intent i = tap(openTrips().get(), 0, -1, R.id.tv_group_item_judge);
        TwoCodeActivity q = Robolectric.buildActivity(TwoCodeActivity.class, i).setup().get();
        Bitmap b = ((BitmapDrawable) ((ImageView) q.findViewById(R.id.two_code)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // The pixels become luminance, are binarised and decoded as a QR code.
        BinaryBitmap bb = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)));
        assertEquals(u.id + "0" + seq, new QRCodeReader().decode(bb).getText());
    }

    /** Back from My trips opens Main and closes the list; other keys are left to the system. */
    @Test
    public void backOpensMainAndCloses() {
        user("1");
        XCYSActivity a = openTrips().get();
        // onKeyDown returns false for a key it does not handle, leaving it to the system.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
