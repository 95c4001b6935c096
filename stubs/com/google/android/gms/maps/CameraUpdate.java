/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate, written for this project: keeps what the
 * camera move was made from (a center and zoom, or bounds and padding).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng mTarget;
    private final float mZoom;
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }

    /** The center, or null for a bounds update. */
    public LatLng getTarget() {
        return mTarget;
    }

    public float getZoom() {
        return mZoom;
    }

    /** The bounds, or null for a center and zoom update. */
    public LatLngBounds getBounds() {
        return mBounds;
    }

    public int getPadding() {
        return mPadding;
    }
}
