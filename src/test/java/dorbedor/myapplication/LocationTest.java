/*
 * Feeds AMap location results straight into MainActivity's listener and checks the screen. With
 * coarse location granted, startup requests no permission. A fix with error code 0 sets the title
 * to the city and leaves one marker at its coordinates. After the permission is denied, a failed
 * fix makes the activity request it, and the start field still holds the city without 市.
 */
package dorbedor.myapplication;

import static dorbedor.myapplication.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /** A fix sets the title city, the start city without 市 and a marker at the device's place; a failed fix asks for the location permission. */
    @Test
    public void fixMarksPlaceAndFailedFixAsksPermission() {
        // Called only for its effect: the replacement starts and the server properties are set
        // before MainActivity is created.
        backend();
        // Granted before setup, so a null last request proves startup asked for nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertNull(shadowOf(main).getLastRequestedPermission());

        AMapLocation fix = new AMapLocation("test");
        fix.setLatitude(34.62);
        fix.setLongitude(112.45);
        fix.setCity("洛阳市");
        // 0 marks success; the later callback uses a nonzero code to take the failure path.
        fix.setErrorCode(0);
        main.onLocationChanged(fix);
        assertEquals("洛阳市", text(main, R.id.title));
        List<Marker> markers = ((MapView) main.findViewById(R.id.map)).getMap().getMapScreenMarkers();
        assertEquals(1, markers.size());
        // The 1e-6 degree tolerance absorbs floating-point conversion of the coordinates.
        assertEquals(34.62, markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(112.45, markers.get(0).getPosition().longitude, 1e-6);

        // Denied now, so the failure path's request shows up in getLastRequestedPermission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        AMapLocation failed = new AMapLocation("test");
        failed.setErrorCode(12);
        main.onLocationChanged(failed);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Read after the failure, so the failed fix leaves the start text as the earlier fix set
        // it, "洛阳市" shown as "洛阳".
        assertEquals("洛阳", text(main, R.id.start_txt));
    }
}
