/*
 * Drives the cargo-order screen against the backend replacement for the seed account. A stored
 * login plus the drawer click start HWYSActivity, whose list is polled until three server rows
 * arrive and are compared with dates masked. The unpaid row's 支付 is then checked to start
 * ChooePayActivity with that order's number, and the call button is clicked until its popup shows
 * the service phone.
 */
package dorbedor.myapplication;

import static dorbedor.myapplication.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.BackendServer;
import dorbedor.myapplication.activitis.ChooePayActivity;
import dorbedor.myapplication.activitis.HWYSActivity;

@RunWith(RobolectricTestRunner.class)
public class HWYSActivityTest {

    /** The seed account's cargo orders are listed from the drawer's 货物运输; 支付 passes the order number; the call button shows the service phone. */
    @Test
    public void cargoOrdersListedAndCallShowsServicePhone() {
        // login writes the seed account's credentials where LoginActivity keeps them, so the
        // screens built next run as that account.
        BackendServer.User u = login("13800000000");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.yunshu);
        // The drawer click only records the started intent; building the activity from that intent
        // gives it the same extras the app passed.
        HWYSActivity h = Robolectric.buildActivity(HWYSActivity.class, nextStarted()).setup().get();
        ListView list = h.findViewById(R.id.lv_main);
        // Answers come from other threads, so each round moves the looper clock 100 ms and
        // rechecks; waitFor fails after 200 rounds.
        waitFor(() -> { pass(Duration.ofMillis(100)); return list.getChildCount() == 3; });
        // Dates become "D" so the expectation holds on any day; each row's visible texts appear in
        // layout order, each followed by '|'.
        assertEquals("洛阳|→|郑州|已完成|D   08:00   出发|120.00元|评价|删除|"
                + "郑州|→|开封|已支付|D   15:00   出发|60.00元|二维码|退款|"
                + "郑州|→|洛阳|未支付|D   09:30   出发|80.00元|支付|退款|", texts(list).replaceAll("\\d{4}-\\d\\d-\\d\\d", "D"));
        // Row 2's view is passed as convertView for row 0, so row 0 must overwrite every text it
        // recycles.
        View reused = list.getAdapter().getView(0, list.getAdapter().getView(2, null, list), list);
        assertEquals(texts(list.getChildAt(0)), texts(reused));

        // Row 2 is the unpaid order, whose judge view carries 支付.
        list.getChildAt(2).findViewById(R.id.tv_group_item_judge).performClick();
        Intent pay = nextStarted();
        assertEquals(ChooePayActivity.class.getName(), pay.getComponent().getClassName());
        // The id extra must equal the stored order's number and name the seed user's order to 洛阳.
        BackendServer.Order o = backend().order(pay.getStringExtra("id"));
        assertEquals(o.number, pay.getStringExtra("id"));
        assertEquals(u.id + "洛阳", o.userId + o.destination);

        // The click is repeated on each round until the latest popup is showing and holds the
        // service number.
        waitFor(() -> {
            click(h, R.id.login_in);
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p.isShowing() && "4000000000".equals(((TextView) p.getContentView().findViewById(R.id.phone)).getText().toString());
        });
    }
}
