package eu.welvilio.ampokitapenak.lib.location;

import android.location.Location;

/**
 * Freshness and ranking checks for Location fixes. All ages and windows are in milliseconds of
 * wall-clock time.
 */
public class LocationUtils {

    private static final String TAG = "LocationUtils";

    /**
     * 120000 ms.
     */
    private static final int DEFAULT_MAX_AGE = 1000 * 60 * 2; // two minutes

    /**
     * Performs a sequence of checks on the location to assess its quality.
     *
     * @param location A location object.
     * @return A boolean indicating the result
     */
    public static boolean isGoodEnough(Location location) {
        return isGoodEnough(location, DEFAULT_MAX_AGE);
    }

    /**
     * True only for a non-null fix younger than maxAge. With 120000 ms, a fix from 119 s ago
     * passes, while one from exactly 120 s ago fails.
     */
    public static boolean isGoodEnough(Location location, int maxAge) {
        boolean result = false;
        if (location != null) {
            long age = System.currentTimeMillis() - location.getTime();
            if (age < maxAge){
                result = true;
            }
        }
        return result;
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location            The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one.
     * @return The boolean indicating if the new location is better
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        return isBetterLocation(location, currentBestLocation, DEFAULT_MAX_AGE);
    }

    /**
     * location must be non-null whenever currentBestLocation is set. Example: a fix 60 s newer,
     * from the same provider, with accuracy 80 m against 30 m. It is newer and less accurate, but
     * the gap of 50 m is not more than 200 m, so it wins.
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation, int maxAge) {
        boolean result;
        if (currentBestLocation == null) {
            // A new location is always better than no location
            result = true;
        } else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > maxAge;
            boolean isSignificantlyOlder = timeDelta < -maxAge;
            boolean isNewer = timeDelta > 0;

            // If it's been more than maxAge since the current location, use the new location
            // because the user has likely moved
            if (isSignificantlyNewer) {
                result = true;
            } else if (isSignificantlyOlder) {

                // If the new location is more than maxAge older, it must be worse
                result = false;
            } else {

                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(location.getProvider(),
                        currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    result = true;
                } else if (isNewer && !isLessAccurate) {
                    result = true;
                } else result = isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
            }
        }
        return result;
    }

    /**
     * Checks whether two providers are the same
     */
    public static boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
