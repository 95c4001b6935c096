/*
 * Drives MagicAppLocationManager and LocationUtils against Robolectric's ShadowLocationManager,
 * which each test seeds with cached locations, simulated updates or disabled providers. search
 * starts a 30000 ms request whose listener appends every callback to results: a Location for
 * onLocationFound, or the strings "timeout" and "disabled". Tests then check which callback came
 * and that only one came, with idlePastTimeout running the looper past the timeout to show nothing
 * follows, and getLocationUpdateListeners showing the manager unregisters once it reports.
 */
package eu.welvilio.ampokitapenak.lib;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import eu.welvilio.ampokitapenak.lib.location.LocationUtils;
import eu.welvilio.ampokitapenak.lib.location.MagicAppLocationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private static final String GPS = LocationManager.GPS_PROVIDER;
    private static final String NET = LocationManager.NETWORK_PROVIDER;

    private ShadowLocationManager shadow;
    /**
     * Holds callbacks in arrival order; JUnit makes a new instance for each test method, so each
     * test starts with an empty list.
     */
    private final List<Object> results = new ArrayList<Object>();

    @Before
    public void setUp() {
        shadow = shadowOf((LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE));
        shadow.setProviderEnabled(GPS, true);
        shadow.setProviderEnabled(NET, true);
    }

    /**
     * The time is set ageMs before now, so ageMs 0 means current; accuracy is in metres, as
     * Location defines it.
     */
    private static Location fix(String provider, long ageMs, float accuracy) {
        Location location = new Location(provider);
        location.setTime(System.currentTimeMillis() - ageMs);
        location.setAccuracy(accuracy);
        return location;
    }

    private void search() {
        new MagicAppLocationManager(TestSupport.context(), new MagicAppLocationManager.MagicAppLocationListener() {
            public void onLocationFound(Location location) {
                results.add(location);
            }

            public void onTimeout() {
                results.add("timeout");
            }

            public void onProviderDisabled() {
                results.add("disabled");
            }
        }).getLocation(30000);
    }

    private void idlePastTimeout() {
        // 31 s of looper time is one second beyond the 30000 ms timeout, so any posted timeout
        // callback has run by the time this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
    }

    @Test
    public void freshCachedFixIsFoundAtOnce() {
        Location cached = fix(NET, 10000, 500);
        shadow.setLastKnownLocation(GPS, fix(GPS, 600000, 5));
        shadow.setLastKnownLocation(NET, cached);
        // The 10 s old network location at 500 m is reported at once, although the 10 min old GPS
        // one is 5 m, and no update listener is left registered.
        search();
        assertEquals(1, results.size());
        assertSame(cached, results.get(0));
        assertTrue(shadow.getLocationUpdateListeners().isEmpty());
        idlePastTimeout();
        assertEquals(1, results.size());
    }

    @Test
    public void updateUnder200mEndsTheSearch() {
        search();
        // After idle() delivers it, the 500 m update leaves results empty, while the later 50 m
        // update ends the search.
        shadow.simulateLocation(fix(GPS, 0, 500));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        shadow.simulateLocation(fix(NET, 0, 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(50, ((Location) results.get(0)).getAccuracy(), 0);
        assertTrue(shadow.getLocationUpdateListeners().isEmpty());
        idlePastTimeout();
        assertEquals(1, results.size());
    }

    @Test
    public void timeoutFallsBackToTheNewerCachedFix() {
        Location newer = fix(NET, 300000, 800);
        shadow.setLastKnownLocation(GPS, fix(GPS, 600000, 5));
        shadow.setLastKnownLocation(NET, newer);
        search();
        // Exactly one result arrives at the timeout: the network location, 5 min old at 800 m,
        // rather than the GPS one, 10 min old at 5 m.
        idlePastTimeout();
        assertEquals(1, results.size());
        assertSame(newer, results.get(0));
        assertTrue(shadow.getLocationUpdateListeners().isEmpty());

        // Without any cached fix the timeout is reported.
        results.clear();
        shadow.setLastKnownLocation(GPS, null);
        shadow.setLastKnownLocation(NET, null);
        search();
        idlePastTimeout();
        assertEquals("[timeout]", results.toString());
    }

    @Test
    public void providersOffCallOnProviderDisabledOnly() {
        // With both providers off, only onProviderDisabled is called, and no timeout is reported
        // later.
        shadow.setProviderEnabled(GPS, false);
        shadow.setProviderEnabled(NET, false);
        search();
        assertEquals("[disabled]", results.toString());
        idlePastTimeout();
        assertEquals("[disabled]", results.toString());
    }

    @Test
    public void isBetterLocationRules() {
        Location current = fix(GPS, 150000, 30);
        assertTrue(LocationUtils.isBetterLocation(current, null));
        // More than two minutes newer or older decides alone.
        assertTrue(LocationUtils.isBetterLocation(fix(NET, 0, 900), current));
        assertFalse(LocationUtils.isBetterLocation(fix(GPS, 300000, 1), current));
        // Within the window: accuracy, then newness and provider.
        assertTrue(LocationUtils.isBetterLocation(fix(NET, 200000, 10), current));
        assertTrue(LocationUtils.isBetterLocation(fix(NET, 90000, 30), current));
        // At 60 s newer and 50 m less accurate, the same provider passes and a different one
        // fails, while 270 m less accurate fails even from GPS.
        assertTrue(LocationUtils.isBetterLocation(fix(GPS, 90000, 80), current));
        assertFalse(LocationUtils.isBetterLocation(fix(NET, 90000, 80), current));
        assertFalse(LocationUtils.isBetterLocation(fix(GPS, 90000, 300), current));
        assertFalse(LocationUtils.isBetterLocation(fix(GPS, 200000, 80), current));
    }

    @Test
    public void isGoodEnoughRules() {
        assertFalse(LocationUtils.isGoodEnough(null));
        // With no bound, the allowed age lies between 119 s and 121 s; with a 10000 ms bound, 5 s
        // passes and 15 s fails, and accuracy stays 5 m throughout, so only age decides.
        assertTrue(LocationUtils.isGoodEnough(fix(GPS, 119000, 5)));
        assertFalse(LocationUtils.isGoodEnough(fix(GPS, 121000, 5)));
        assertTrue(LocationUtils.isGoodEnough(fix(GPS, 5000, 5), 10000));
        assertFalse(LocationUtils.isGoodEnough(fix(GPS, 15000, 5), 10000));
    }
}
