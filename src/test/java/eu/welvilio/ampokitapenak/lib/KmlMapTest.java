/*
 * Checks the KML map fragment against a backend provided by the base class. A good track becomes
 * one polyline and the camera fits its bounds, a bad or missing file shows an error toast, and a
 * screen closed before the download ends stays silent. Each fragment is put into a bare
 * FragmentActivity, and its map is reached through the child SupportMapFragment. A small
 * AbstractMapFragment subclass also checks that setUpMap runs on each resume with the same map.
 */
package eu.welvilio.ampokitapenak.lib;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.fragment.KmlFragment;
import eu.welvilio.ampokitapenak.lib.map.AbstractMapFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KmlMapTest extends WithBackend {

    /**
     * The points the default track download must produce, in order, as latitude and longitude
     * pairs.
     */
    private static final double[][] TRACK = {{42.992736, -2.295914}, {42.995100, -2.301200},
            {42.998900, -2.308400}, {43.003200, -2.315700}, {43.006800, -2.322900}};


    /**
     * commitNow adds the fragment at once, so its view and child map fragment exist when this
     * returns.
     */
    private static ActivityController<FragmentActivity> host(Fragment fragment) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return controller;
    }

    /**
     * The map lives in a child SupportMapFragment with the id mapView, both in KmlFragment's view
     * and in the fragment_kml layout that TrackMap inflates.
     */
    private static GoogleMap mapOf(Fragment fragment) {
        return ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.mapView)).getMap();
    }

    @Test
    public void kmlTrackIsDrawnAndTheCameraFitsIt() throws Exception {
        final KmlFragment fragment = new KmlFragment();
        host(fragment);
        final GoogleMap map = mapOf(fragment);
        // The track arrives asynchronously, so this waits until exactly one polyline is on the
        // map.
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return map.getPolylines().size() == 1;
            }
        });
        List<LatLng> points = map.getPolylines().get(0).getPoints();
        assertEquals(TRACK.length, points.size());
        for (int i = 0; i < TRACK.length; i++) {
            assertEquals(TRACK[i][0], points.get(i).latitude, 1e-9);
            assertEquals(TRACK[i][1], points.get(i).longitude, 1e-9);
        }
        // A layout pass of the window fits the camera to the track.
        fragment.getView().requestLayout();
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return map.getLastCameraUpdate().getBounds() != null;
            }
        });
        CameraUpdate fit = map.getLastCameraUpdate();
        // The fit spans the track's extremes. Southwest takes the lowest latitude, 42.992736 from
        // the first point, and the lowest longitude, -2.322900 from the last; northeast takes
        // 43.006800 and -2.295914.
        assertEquals(42.992736, fit.getBounds().southwest.latitude, 1e-9);
        assertEquals(-2.322900, fit.getBounds().southwest.longitude, 1e-9);
        assertEquals(43.006800, fit.getBounds().northeast.latitude, 1e-9);
        assertEquals(-2.295914, fit.getBounds().northeast.longitude, 1e-9);
        // A good download shows no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void badOrMissingKmlShowsTheErrorToast() throws Exception {
        // /api_list serves content that is not a usable track and /missing.kml serves none; both
        // must end the same way.
        for (String path : new String[]{"/api_list", "/missing.kml"}) {
            // Toasts are reset each round, so the check below sees only this round's toast.
            ShadowToast.reset();
            // Sets the ampo.tracks property to this path on the backend before the fragment is
            // created.
            System.setProperty("ampo.tracks", backend.url() + path);
            final KmlFragment fragment = new KmlFragment();
            host(fragment);
            TestSupport.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.getLatestToast() != null;
                }
            });
            assertEquals("Error al descargar KML", ShadowToast.getTextOfLatestToast());
            assertEquals(0, mapOf(fragment).getPolylines().size());
        }
    }

    public static class TrackMap extends AbstractMapFragment {
        /**
         * Counts setUpMap calls and keeps the map handed over, for the resume test.
         */
        int setUps;
        GoogleMap map;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_kml, container, false);
        }

        @Override
        protected void setUpMap() {
            setUps++;
            map = getMap();
        }
    }

    @Test
    public void abstractMapFragmentHandsItsSubclassTheMapOnEveryResume() {
        TrackMap fragment = new TrackMap();
        ActivityController<FragmentActivity> controller = host(fragment);
        assertEquals(1, fragment.setUps);
        assertNotNull(fragment.map);
        assertSame(mapOf(fragment), fragment.map);
        // A pause and resume must call setUpMap again, with the very same map object.
        controller.pause().resume();
        assertEquals(2, fragment.setUps);
        assertSame(mapOf(fragment), fragment.map);
    }

    @Test
    public void leavingBeforeTheDownloadEndsIsQuiet() {
        // The download runs at once; its result waits on the main looper until the screen is gone.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (String path : new String[]{"/kml", "/missing.kml"}) {
            ShadowToast.reset();
            System.setProperty("ampo.tracks", backend.url() + path);
            // Pause, stop and destroy all happen before the looper idles, so the finished
            // download's result meets a screen that is gone; whether the track is found or
            // missing, no toast may follow.
            host(new KmlFragment()).pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowToast.getLatestToast());
        }
    }
}
