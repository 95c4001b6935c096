/*
 * Stand-in for com.google.android.gms.maps.GoogleMap, written for this project. It draws nothing;
 * it keeps the last camera update and the lines it is given so they can be read back.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final UiSettings mUiSettings = new UiSettings();
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private CameraUpdate mCameraUpdate;

    public void moveCamera(CameraUpdate update) {
        mCameraUpdate = update;
    }

    public void animateCamera(CameraUpdate update) {
        mCameraUpdate = update;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        mPolylines.add(polyline);
        return polyline;
    }

    /** The last update given to moveCamera or animateCamera, or null. */
    public CameraUpdate getLastCameraUpdate() {
        return mCameraUpdate;
    }

    /** The lines added so far, in order. */
    public List<Polyline> getPolylines() {
        return mPolylines;
    }
}
