package eu.welvilio.ampokitapenak.lib.map;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map fragment placed in R.id.mapView.
 */
public class FixMapFragment extends SupportMapFragment {
}
