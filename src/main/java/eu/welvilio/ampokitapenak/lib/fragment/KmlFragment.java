/*
 * Downloads a KML track in the background, parses it into a Track, and draws it on a map fragment
 * nested in this fragment's layout. onActivityCreated computes the camera padding from the screen
 * size, attaches a map fragment if none exists, and starts the download task. If the task finishes
 * while the fragment is still added, the track is stored and the map is set up. The camera jumps
 * to a fixed default point, the track is drawn as a polyline, and after the next layout pass the
 * camera animates to fit every track point. A failed download or parse shows a short toast
 * instead.
 */
package eu.welvilio.ampokitapenak.lib.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.map.FixMapFragment;
import eu.welvilio.ampokitapenak.lib.map.KmlParser;
import eu.welvilio.ampokitapenak.lib.map.Track;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class KmlFragment extends Fragment {

    /**
     * Pixel padding around the track bounds when the camera fits them. setupPadding replaces the
     * 32 before any use.
     */
    private int mMapViewPadding = 32;

    private static final String TAG = "KmlFragment";

    /**
     * Starting camera centre, shown at zoom 8 until the fit-to-track animation runs.
     */
    private final static double DEFAULT_LATITUDE = 42.992736;
    private final static double DEFAULT_LONGITUDE = -2.295914;

    private GoogleMap mMap;
    private FixMapFragment mapFragment;

    private Track mTrack;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupPadding();

        // Reuse an existing map fragment so none is added twice when the activity is recreated.
        FragmentManager fm = getChildFragmentManager();
        // The child fragment manager keeps the map fragment inside this fragment's own layout,
        // under R.id.mapView.
        mapFragment = (FixMapFragment) fm.findFragmentById(R.id.mapView);

        if (mapFragment == null) {
            mapFragment = new FixMapFragment();
            FragmentTransaction fragmentTransaction =
                    fm.beginTransaction();
            // commit is asynchronous, so the map fragment may not have its view yet. The map is
            // only touched later, from onPostExecute.
            fragmentTransaction.replace(R.id.mapView, mapFragment).commit();
        }

        // A new download task starts each time onActivityCreated runs.
        new KmlDownloadTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_kml, container, false);
    }

    private void setupPadding() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            // One tenth of the screen height on API 13 and later, so 1920 px gives 192 px. Older
            // versions use one tenth of the width instead.
            mMapViewPadding = size.y / 10;
        } else {
            mMapViewPadding = display.getWidth() / 10;
        }
    }

    private void setMapZoomAndCenterForTrack(Track track) {
        // Starting from the int extremes lets the first location replace all four values.
        double smallestLatitude = Integer.MAX_VALUE;
        double largestLatitude = Integer.MIN_VALUE;
        double smallestLongitude = Integer.MAX_VALUE;
        double largestLongitude = Integer.MIN_VALUE;

        for (Location location : track.getLocations()) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            largestLatitude = Math.max(latitude, largestLatitude);
            largestLongitude = Math.max(longitude, largestLongitude);
            smallestLatitude = Math.min(latitude, smallestLatitude);
            smallestLongitude = Math.min(longitude, smallestLongitude);
        }

        // These two opposite corners span the track's extent, and the builder yields the smallest
        // bounds that contain both.
        LatLng northWest = new LatLng(largestLatitude, smallestLongitude);
        LatLng southEast = new LatLng(smallestLatitude, largestLongitude);

        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(southEast)
                .include(northWest)
                .build();

        // newLatLngBounds with padding needs a map view that has been laid out, which is why this
        // runs from the layout listener registered in setUpMap.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, mMapViewPadding);
        mMap.animateCamera(cameraUpdate);
    }

    /**
     * mMap is cached after the first successful getMap. If getMap returns null, nothing is drawn
     * and this method does not retry.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the map fragment.
            mMap = mapFragment.getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        } else {
            setUpMap();
        }
    }

    private void setUpMap() {
        // setUpMap reads mTrack, so it must only run after onPostExecute has stored a track. The
        // instant move gives the map a starting view before the fit.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(DEFAULT_LATITUDE, DEFAULT_LONGITUDE), 8));
        mMap.getUiSettings().setZoomControlsEnabled(false);

        PolylineOptions polylineOptions = new PolylineOptions();
        for (Location location : mTrack.getLocations()) {
            polylineOptions.add(new LatLng(location.getLatitude(), location.getLongitude()));
        }

        // Semi-transparent line (alpha 180 of 255), 7 pixels wide.
        polylineOptions.color(Color.argb(180, 230, 114, 111)).width(7);
        mMap.addPolyline(polylineOptions);

        final View mapView = mapFragment.getView();
        if (mapView.getViewTreeObserver().isAlive()) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @SuppressLint("NewApi")
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first, so the fit runs only once, on the
                            // first layout pass after it is registered.
                            mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            setMapZoomAndCenterForTrack(mTrack);
                        }
                    });
        }
    }

    class KmlDownloadTask extends AsyncTask<Void, Void, Track> {

        @Override
        protected Track doInBackground(Void... params) {
            Track result = null;
            try {
                // The address comes from the system property "ampo.tracks" when that is set, and
                // otherwise from the built-in default.
                URL url = new URL(System.getProperty("ampo.tracks", "http://tracks.example/kml"));
                URLConnection connection = url.openConnection();
                // Places a 1 MiB buffer between the network stream and the SAX parser.
                BufferedInputStream reader = new BufferedInputStream(connection.getInputStream(), 1024 * 1024);
                result = getTrack(reader);
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception while connecting or reading leaves the result null, and getTrack also
            // returns null on a parse failure. onPostExecute reports either case with a toast.
            return result;
        }

        @Override
        protected void onPostExecute(Track track) {
            // Skips all UI work if the fragment was removed during the download, since getActivity
            // and the map would no longer be usable.
            if (!isAdded()) {
                return;
            }
            if (track == null) {
                Toast.makeText(getActivity(), "Error al descargar KML", Toast.LENGTH_SHORT).show();
            } else {
                mTrack = track;
                setUpMapIfNeeded();
            }
        }

        /**
         * KmlParser acts as the SAX handler and fills the given Track while parsing. On a
         * configuration, SAX or I/O error, the partly filled track is discarded and null is
         * returned.
         */
        private Track getTrack(InputStream inputStream) {
            SAXParserFactory fac = SAXParserFactory.newInstance();
            Track track = null;
            try {
                SAXParser parser = fac.newSAXParser();
                track = new Track();
                KmlParser kmlParser = new KmlParser(track);
                parser.parse(inputStream, kmlParser);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                track = null;
            } catch (SAXException e) {
                e.printStackTrace();
                track = null;
            } catch (IOException e) {
                e.printStackTrace();
                track = null;
            }
            return track;
        }
    }
}
