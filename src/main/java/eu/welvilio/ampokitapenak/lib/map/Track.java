package eu.welvilio.ampokitapenak.lib.map;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of a track, in the order they were read.
 */
public class Track {

    private List<Location> mLocations = new ArrayList<Location>();

    public void addLocation(Location location) {
        mLocations.add(location);
    }

    public List<Location> getLocations() {
        return mLocations;
    }
}
