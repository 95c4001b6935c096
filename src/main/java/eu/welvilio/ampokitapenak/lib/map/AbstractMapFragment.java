package eu.welvilio.ampokitapenak.lib.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;

import eu.welvilio.ampokitapenak.R;

/**
 * Base for fragments that host a map in the child view R.id.mapView. Subclasses configure it in
 * setUpMap.
 */
public abstract class AbstractMapFragment extends Fragment {

    private FixMapFragment mapFragment;
    private GoogleMap mMap;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        // Reusing the child fragment that the child manager restored keeps a second map from being
        // added when the fragment is recreated.
        mapFragment = (FixMapFragment) fm.findFragmentById(R.id.mapView);
        if (mapFragment == null) {
            mapFragment = new FixMapFragment();
            fm.beginTransaction().replace(R.id.mapView, mapFragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpMapIfNeeded();
    }

    /**
     * Runs on every resume, so setUpMap may run many times. If getMap returns null, setup waits
     * for the next resume.
     */
    protected void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map
        if (mMap == null) {
            mMap = mapFragment.getMap();
            // Check if we were successful in obtaining the map
            if (mMap != null) {
                // The Map is verified. It is now safe to manipulate the map.
                setUpMap();
            }
        } else {
            // Map already obtained: set it up again
            setUpMap();
        }
    }

    protected abstract void setUpMap();

    protected GoogleMap getMap() {
        return mMap;
    }
}
