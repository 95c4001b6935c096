/*
 * Maps each trip kind to an index, a string resource and a database name. A static map, built once
 * when the enum class initialises, resolves names back to constants.
 */
package eu.welvilio.ampokitapenak.lib.utils;

import eu.welvilio.ampokitapenak.R;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum TripType {
    /**
     * Each index here equals the constant's declaration position, 0 to 4.
     */
    NOT_SET(0, R.string.not_set, "not_set"),
    TECH_SUPPORT(1, R.string.tech_support, "tech_support"),
    QUALITY_ISSUES(2, R.string.quality_issues, "quality_issues"),
    PENALTY_SERVICE(3, R.string.penalty_service, "penalty_service"),
    BUSINESS_TRIP(4, R.string.business_trip, "business_trip");

    private final int index;
    private final int resId;
    private final String dbName;

    TripType(int index, int resId, String dbName) {
        this.index = index;
        this.resId = resId;
        this.dbName = dbName;
    }

    public int getIndex() {
        return index;
    }

    public int getResId() {
        return resId;
    }

    public String getDbName() {
        return dbName;
    }

    private static final Map<String, TripType> lookup = new HashMap<String, TripType>();

    static {
        for (TripType s : EnumSet.allOf(TripType.class))
            lookup.put(s.getDbName(), s);
    }

    /**
     * Any name not in the map, null included, yields NOT_SET; for example, get("unknown") returns
     * NOT_SET.
     */
    public static TripType get(String dbName) {
        TripType item = lookup.get(dbName);
        if (item == null)
            item = NOT_SET;
        return item;
    }
}
