/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment, written for this project: a support
 * Fragment with an empty view and a stand-in GoogleMap, which exists once the view is made (until
 * then getMap() gives null, as with a map that is not ready).
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mMap == null) {
            mMap = new GoogleMap();
        }
        return new FrameLayout(inflater.getContext());
    }

    public final GoogleMap getMap() {
        return mMap;
    }
}
