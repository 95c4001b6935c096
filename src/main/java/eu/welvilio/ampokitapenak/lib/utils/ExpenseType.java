/*
 * Maps each expense kind to an index, a string resource and the name stored in the database. A
 * static map, filled once when the class loads, resolves database names back to constants.
 */
package eu.welvilio.ampokitapenak.lib.utils;

import eu.welvilio.ampokitapenak.R;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ExpenseType {
    /**
     * Index values do not follow declaration order: FOOD is 2 while PARKING is 0, so getIndex and
     * ordinal() differ.
     */
    FOOD(2, R.string.food, "food"),
    PARKING(0, R.string.parking, "parking"),
    ACCOMMODATION(1, R.string.accommodation, "accommodation"),
    TAXI(3, R.string.taxi, "taxi"),
    TOLL(4, R.string.toll, "toll"),
    GAS(5, R.string.gas, "gas"),
    LOST_THEFT(6, R.string.lost_theft, "lost_theft"),
    MILEAGE(7, R.string.mileage, "mileage"),
    OTHER(8, R.string.other, "other");

    private final int index;
    private final int resId;
    private final String dbName;

    ExpenseType(int index, int resId, String dbName) {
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

    private static final Map<String, ExpenseType> lookup = new HashMap<String, ExpenseType>();

    static {
        for (ExpenseType s : EnumSet.allOf(ExpenseType.class))
            lookup.put(s.getDbName(), s);
    }

    /**
     * Unknown names fall back to OTHER. HashMap accepts a null key, so get(null) also returns
     * OTHER.
     */
    public static ExpenseType get(String dbName) {
        ExpenseType item = lookup.get(dbName);
        if (item == null)
            item = OTHER;
        return item;
    }
}
