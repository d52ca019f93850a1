/*
 * Drives the trip-booking screens under Robolectric against the in-process backend. Main picks the
 * start and end through the city chooser, the route list opens a reservation, and the reservation
 * screen gathers passengers, points and the return option before handing an order to payment. Each
 * screen is built from the intent the previous one started (nextStarted), and results are handed
 * back with receiveResult. The backend() server is shared state: tests add users, passengers and
 * points to it under its lock, then read orders back to check that the shown totals match.
 */
package dorbedor.myapplication;

import static dorbedor.myapplication.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import backend.BackendServer;
import dorbedor.myapplication.Bean.Addresses;
import dorbedor.myapplication.activitis.AddresActivity;
import dorbedor.myapplication.activitis.ChooPerActivity;
import dorbedor.myapplication.activitis.ChooePayActivity;
import dorbedor.myapplication.activitis.LoginActivity;
import dorbedor.myapplication.activitis.ReserveActivity;
import dorbedor.myapplication.activitis.RouteActivity;
import dorbedor.myapplication.activitis.XCYSActivity;

@RunWith(RobolectricTestRunner.class)
public class BookTripTest {

    @Before
    public void setUp() {
        backend();
        // The chosen cities are static, so they outlive a test's activities; clearing them stops a
        // pick from an earlier test from showing on Main, where the end is expected to keep its
        // placeholder.
        Addresses.start_txt = null;
        Addresses.end_txt = null;
    }

    /** All starts listed, narrowed by typed text (typed fast: only the last text's cities), back in full when emptied; the pick shows on Main. */
    @Test
    public void choosesStartCity() throws InterruptedException {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.servch_start);
        // The chooser is built from the very intent Main started, so receiveResult can later route
        // its answer back to Main's request.
        Intent asked = nextStarted();
        AddresActivity cities = Robolectric.buildActivity(AddresActivity.class, asked).setup().get();
        ListView list = cities.findViewById(R.id.city_list);
        // texts() ends every item's text with "|", so six cities give six separators; filter
        // results are compared in the same form.
        String all = "郑州|洛阳|开封|新乡|许昌|南阳|";
        // The list fills asynchronously from the server, so it is polled until it holds every
        // start.
        waitFor(() -> all.equals(texts(list)));
        // "阳" occurs in two of the six names, so only those two rows stay.
        type(cities, R.id.edit_servch, "阳");
        waitFor(() -> "洛阳|南阳|".equals(texts(list)));
        // Texts typed back to back: the list must end up with only the last text's cities, even if
        // a lookup for an earlier text answers late.
        type(cities, R.id.edit_servch, "阳");
        type(cities, R.id.edit_servch, "洛阳");
        waitFor(() -> "洛阳|".equals(texts(list)));
        // Real time plus looper time give any lookup for the earlier text a chance to arrive; the
        // list must still hold only 洛阳.
        Thread.sleep(300);
        pass(Duration.ofMillis(100));
        assertEquals("洛阳|", texts(list));
        // An empty filter brings back the full list.
        type(cities, R.id.edit_servch, "");
        waitFor(() -> all.equals(texts(list)));
        // Row 0 is 郑州 in the full list; picking it finishes the chooser.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(cities.isFinishing());
        // Robolectric does not deliver results between activities, so the chooser's result intent
        // is passed to Main by hand.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        assertEquals("郑州", text(main, R.id.start_txt));
        assertEquals("目的地", text(main, R.id.end_txt));
    }

    /** Start and end required; routes listed with date, time, price, seats; a tap while logged out asks to log in. */
    @Test
    public void findsRoutes() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // With nothing chosen, the start is asked for first; the end is asked for only once a
        // start is set.
        click(main, R.id.button_serch);
        waitForToast("请选择出发地");
        click(main, R.id.servch_start);
        // Main reads the pick from the "address" extra, so a hand-built result is enough without
        // opening the chooser.
        shadowOf(main).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("address", "郑州"));
        click(main, R.id.button_serch);
        waitForToast("请选择目的地");
        click(main, R.id.servch_end);
        shadowOf(main).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("address", "洛阳"));
        click(main, R.id.button_serch);
        RouteActivity routes = Robolectric.buildActivity(RouteActivity.class, nextStarted()).setup().get();
        ListView list = routes.findViewById(R.id.list_route);
        // The backend holds two routes from 郑州 to 洛阳.
        waitFor(() -> list.getChildCount() == 2);
        BackendServer.Line line = backend().lines.get("101");
        // Date and seats come from backend line "101" rather than fixed text, so the row is
        // checked against whatever the server holds.
        assertEquals("郑州|→|洛阳|￥45.00元|" + line.date + "|08:00  出发|座位:|" + line.seats + "|", texts(list.getChildAt(0)));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Logged out, a tap on a route opens login instead of the reservation.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }


    /** Logs a fresh user in, lists the routes between two cities as Main asks for them and taps the first. */
    private static ReserveActivity reserve(BackendServer.User user, String from, String to) {
        login(user.phone);
        // The same extras Main puts on its search intent.
        Intent search = new Intent(app(), RouteActivity.class).putExtra("mStart_txt", from).putExtra("mEnd_txt", to);
        RouteActivity routes = Robolectric.buildActivity(RouteActivity.class, search).setup().get();
        ListView list = routes.findViewById(R.id.list_route);
        waitFor(() -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ReserveActivity reserve = Robolectric.buildActivity(ReserveActivity.class, nextStarted()).setup().get();
        // Every caller starts from this state: the reservation has loaded with one passenger
        // counted.
        waitFor(() -> text(reserve, R.id.txt_per_zong).equals("共计1人"));
        return reserve;
    }

    /** Two passengers, one on a half ticket, return trip: the shown totals are what the order costs on the server. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void booksTwoPassengersWithReturn() {
        BackendServer b = backend();
        BackendServer.User user = b.addUser(freshPhone(), "123456");
        BackendServer.Passenger other = new BackendServer.Passenger();
        // Deriving the id from the fresh phone keeps passengers from different runs apart.
        other.id = "p" + user.phone;
        other.userId = user.id;
        other.name = "赵六";
        other.phone = "13900000009";
        // Server maps are changed under b's lock so the change does not overlap the server's own
        // use of them.
        synchronized (b) {
            b.passengers.put(other.id, other);
        }
        ReserveActivity reserve = reserve(user, "郑州", "开封");
        click(reserve, R.id.add_person);
        Intent asked = nextStarted();
        ChooPerActivity choose = Robolectric.buildActivity(ChooPerActivity.class, asked).setup().get();
        ListView people = choose.findViewById(R.id.list_person);
        waitFor(() -> people.getChildCount() == 2);
        // Binding row 1 into row 0's view, as recycling does, must give the same texts as row 1,
        // so a reused row is fully rewritten.
        assertEquals(texts(people.getChildAt(1)), texts(people.getAdapter().getView(1, people.getChildAt(0), people)));
        // Row 1 is the added passenger.
        people.performItemClick(people.getChildAt(1), 1, 1);
        click(choose, R.id.button_subim);
        shadowOf(reserve).receiveResult(asked, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        pass(Duration.ofMillis(100));
        assertEquals("共计2人", text(reserve, R.id.txt_per_zong));
        assertEquals("￥40.0元", text(reserve, R.id.reserve_hjmoney));
        ListView rows = reserve.findViewById(R.id.reserve_person);
        // Row 1 is the added passenger, whose ride the order later marks as half.
        halfStaysAfterRebuild(rows, 1);
        click(reserve, R.id.fancheng);
        // With the return trip ticked, the total and the shown price agree.
        assertEquals("￥57.00元", text(reserve, R.id.reserve_hjmoney));
        assertEquals("￥57.00元", text(reserve, R.id.reserve_price));
        click(reserve, R.id.submit_pay);
        // Submitting goes through the server, so the payment screen starts only after the reply.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent pay = nextStarted();
        assertEquals(ChooePayActivity.class.getName(), pay.getComponent().getClassName());
        // The order is read back by the id handed to payment, so the server amount can be compared
        // with the screen.
        BackendServer.Order order = b.order(pay.getStringExtra("id"));
        assertEquals(57.0, order.amount, 0.001);
        assertTrue(order.returnTrip && order.rides.get(1).half && order.rides.get(1).passengerId.equals(other.id));
    }

    /** One passenger paying with enough points: paid at once, My trips opens, the points go down. */
    @Test
    public void paysWithPoints() {
        BackendServer b = backend();
        BackendServer.User user = b.addUser(freshPhone(), "123456");
        synchronized (b) {
            // 500 points; after paying for this route 320 remain, so the trip costs 180 points.
            user.points = 500;
        }
        ReserveActivity reserve = reserve(user, "郑州", "南阳");
        // The points row is touched rather than clicked; see tap.
        tap(reserve.findViewById(R.id.txt_jif));
        // Points cover the whole fare, leaving nothing to pay.
        assertEquals("￥0.00元", text(reserve, R.id.reserve_hjmoney));
        click(reserve, R.id.submit_pay);
        waitForToast("付款成功");
        assertEquals(XCYSActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(reserve.isFinishing());
        assertEquals(320.0, user.points, 0.001);
    }

    /** Too few points: the points row can't be ticked (a half ticket stays chosen when the row is rebuilt). Enough one way but not for the return: the return is refused and the totals still match the order. */
    @Test
    public void pointsAndReturnTrip() {
        BackendServer b = backend();
        // No points are added for this user, so the points box must stay unticked after the tap.
        ReserveActivity poor = reserve(b.addUser(freshPhone(), "123456"), "郑州", "开封");
        tap(poor.findViewById(R.id.txt_jif));
        assertFalse(((CheckBox) poor.findViewById(R.id.checkbox_btn)).isChecked());
        // The only passenger is row 0.
        halfStaysAfterRebuild(poor.findViewById(R.id.reserve_person), 0);

        BackendServer.User user = b.addUser(freshPhone(), "123456");
        synchronized (b) {
            // 50 points cover one way to 开封 but not the return.
            user.points = 50;
        }
        ReserveActivity reserve = reserve(user, "郑州", "开封");
        tap(reserve.findViewById(R.id.txt_jif));
        assertEquals("￥0.00元", text(reserve, R.id.reserve_hjmoney));
        click(reserve, R.id.fancheng);
        waitForToast("积分不足");
        assertFalse(((CheckBox) reserve.findViewById(R.id.checkbox_fan)).isChecked());
        // Unticking points lets the return be chosen, and the order must then cost 38.00 with all
        // 50 points untouched.
        tap(reserve.findViewById(R.id.txt_jif));
        click(reserve, R.id.fancheng);
        assertEquals("￥38.00元", text(reserve, R.id.reserve_hjmoney));
        click(reserve, R.id.submit_pay);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        BackendServer.Order order = b.order(nextStarted().getStringExtra("id"));
        assertEquals(38.0, order.amount, 0.001);
        assertEquals(50.0, user.points, 0.001);
    }

    /** With the route refused (a login made stale elsewhere) the screen says so; its buttons, and a chooser that hands back nothing, change nothing. */
    @Test
    public void routeNotLoaded() {
        BackendServer.User user = backend().addUser(freshPhone(), "123456");
        login(user.phone);
        // Changing the token on the server makes the token the app holds stale, so loading the
        // route is refused.
        user.token = "renewed";
        Intent intent = new Intent(app(), ReserveActivity.class).putExtra("route", "101");
        ReserveActivity reserve = Robolectric.buildActivity(ReserveActivity.class, intent).setup().get();
        waitForToast("请先登录");
        tap(reserve.findViewById(R.id.txt_jif));
        click(reserve, R.id.fancheng);
        click(reserve, R.id.submit_pay);
        click(reserve, R.id.add_person);
        // The chooser answers with no data at all.
        shadowOf(reserve).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        assertEquals(reserve.getString(R.string.money_zero), text(reserve, R.id.reserve_hjmoney));
        // Only one intent was started, the one taken above, so the other buttons opened nothing.
        assertNull(nextStarted());
    }

    /** Chooses the half ticket on passenger row i, rebuilds the rows as scrolling does, and checks the half ticket still shows as chosen. */
    private static void halfStaysAfterRebuild(ListView rows, int i) {
        // Choosing the half ticket leaves its control disabled, which is what the last line
        // checks.
        rows.getChildAt(i).findViewById(R.id.txt_zongjifeng).performClick();
        ((BaseAdapter) rows.getAdapter()).notifyDataSetChanged();
        pass(Duration.ofMillis(100));
        assertFalse(rows.getChildAt(i).findViewById(R.id.txt_zongjifeng).isEnabled());
    }

    /**
     * Sends a raw touch down and up, reaching handlers that work on touch events, which
     * performClick would not call; idling the looper then runs any work they posted.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
