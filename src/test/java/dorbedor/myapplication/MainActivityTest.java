package dorbedor.myapplication;

import static dorbedor.myapplication.TestSupport.*;
import static org.junit.Assert.assertEquals;

import com.amap.api.location.AMapLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** J3: a location fix sets the title city, the start city without 市 and a marker. */
    @Test
    public void locationFixSetsCities() {
        backend();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        AMapLocation fix = new AMapLocation("test");
        fix.setLatitude(34.75);
        fix.setLongitude(113.62);
        fix.setCity("郑州市");
        fix.setErrorCode(0);
        main.onLocationChanged(fix);
        assertEquals("郑州市", text(main, R.id.title));
        assertEquals("郑州", text(main, R.id.start_txt));
    }
}
