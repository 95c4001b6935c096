/*
 * Finds one usable device location and reports it once to a listener, within a timeout.
 * getLocation arms the timeout and then checks cached fixes; a cached fix under two minutes old is
 * reported at once. Otherwise updates are requested from each enabled GPS or network provider, and
 * the search ends when the best fix so far is under MIN_ACCURACY. If the timeout fires first,
 * updates stop and the newest cached fix of any age is reported, or onTimeout is called when there
 * is none.
 */
package eu.welvilio.ampokitapenak.lib.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;

public class MagicAppLocationManager implements LocationListener {

    public interface MagicAppLocationListener{
        public void onLocationFound(Location location);
        public void onTimeout();
        public void onProviderDisabled();
    }

    private LocationManager mLocationManager;
    private MagicAppLocationListener mListener;
    private Location mCurrentLocation;
    private Handler mTimeoutHandler;

    private static final String TAG = "MagicAppLocationManager";

    private Runnable mTimeoutRunnable;

    // the required location accuracy in meters.
    private static final int MIN_ACCURACY = 200;

    public MagicAppLocationManager (Context context, MagicAppLocationListener listener) {
        mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        mListener = listener;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one. The timeout is in milliseconds, and the runnable runs on that thread.
     */
    public void getLocation(int timeout) {
        mTimeoutHandler = new Handler();
        mTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                unregisterLocationListener();

                Location lastCachedLocation = getLastCachedLocation();
                if (lastCachedLocation != null){
                    if (mListener != null) {
                        mListener.onLocationFound(lastCachedLocation);
                    }
                } else {
                    if (mListener != null) {
                        mListener.onTimeout();
                    }
                }

            }
        };
        // The timeout is posted before registering because registerLocationListener may finish at
        // once, and locationFound then needs the runnable in place so it can cancel it.
        mTimeoutHandler.postDelayed(mTimeoutRunnable, timeout);
        registerLocationListener();
    }

    private void locationFound() {
        mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
        mListener.onLocationFound(mCurrentLocation);
    }

    private void registerLocationListener() {

        if (mLocationManager != null) {
            LocationProvider gpsProvider = null;
            LocationProvider networkProvider = null;

            // Leaves mCurrentLocation as a recent cached fix, a network fix of any age, or null.
            // That value is also the baseline that later fixes must beat.
            loadCachedLocation();

            // if good enough location

            if (LocationUtils.isGoodEnough(mCurrentLocation)){
                locationFound();
            } else {
                // if not good
                if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    gpsProvider = mLocationManager.getProvider(LocationManager.GPS_PROVIDER);
                }

                if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    networkProvider = mLocationManager.getProvider(LocationManager.NETWORK_PROVIDER);
                }

                // With neither provider enabled no fix can arrive, so the timeout is cancelled and
                // onProviderDisabled is sent instead.
                if (gpsProvider == null && networkProvider == null) {
                    mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
                    if (mListener != null) {
                        mListener.onProviderDisabled();
                    }
                } else {
                    if (gpsProvider != null) {
                        // Zero minimum time and distance ask for every fix the provider produces.
                        // Both providers feed the same onLocationChanged.
                        mLocationManager.requestLocationUpdates(gpsProvider.getName(),0,0,this);
                    }

                    if (networkProvider != null) {
                        mLocationManager.requestLocationUpdates(networkProvider.getName(),0,0,this);
                    }
                }

            }
        }
    }

    private void unregisterLocationListener() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    public boolean isLocationEnabled() {
        return mLocationManager != null &&
                (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                        mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * A GPS fix is kept only when it is under two minutes old. Otherwise a network fix replaces it
     * whatever its age, and with no network fix the result is null. Example: a GPS fix five
     * minutes old and a network fix ten minutes old give the network fix, which the caller's
     * isGoodEnough check then rejects.
     */
    private void loadCachedLocation() {
        if (mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
            mCurrentLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        if (!LocationUtils.isGoodEnough(mCurrentLocation) &&
                mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
            mCurrentLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } else if (!LocationUtils.isGoodEnough(mCurrentLocation)) { // no tiene ultimas localizaciones ni por gps ni por network

            mCurrentLocation = null;
        }
    }

    /**
     * Picks the more recent of the two last-known fixes by timestamp, with a tie going to GPS, and
     * applies no age limit.
     */
    private Location getLastCachedLocation() {

        Location resultLocation = null;
        Location gpsLocation = null;
        Location networkLocation = null;

        if (mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
            gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        if (mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
            networkLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        if (gpsLocation != null && networkLocation != null) {

            if (gpsLocation.getTime() >= networkLocation.getTime()) {
                resultLocation = gpsLocation;
            } else {
                resultLocation = networkLocation;
            }

        } else if (gpsLocation != null){
            resultLocation = gpsLocation;
        } else if (networkLocation != null) {
            resultLocation = networkLocation;
        }
        return resultLocation;
    }


    @Override
    public void onLocationChanged(Location location) {
        // isBetterLocation returns true when mCurrentLocation is null, so mCurrentLocation is
        // never null after this step.
        if (LocationUtils.isBetterLocation(location, mCurrentLocation)) {
            mCurrentLocation = location;
        }

        // Accuracy is a radius in meters: a 150 m fix ends the search, while a 250 m fix keeps
        // listening for a better fix or the timeout.
        if (mCurrentLocation.getAccuracy() < MIN_ACCURACY) {
            unregisterLocationListener();
            locationFound();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
