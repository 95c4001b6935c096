package eu.welvilio.ampokitapenak.lib.content;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class TripProviderUtils {

    /**
     * Returns the currency of every bankroll whose trip_id equals tripId, in descending order.
     * Duplicates are kept, and the list is empty when the trip has no bankrolls.
     */
    public static List<String> getTripCurrencies(Context context, String tripId) {
        List<String> currencies = new ArrayList<String>();
        Cursor cur = context.getContentResolver().query(
            MagicApp.Bankrolls.CONTENT_URI,
            new String[]{"currency"},
            "trip_id = ?",
            new String[]{tripId},
            "currency DESC");
        if (cur.moveToFirst()) {
            do {
                currencies.add(cur.getString(cur.getColumnIndex("currency")));
            } while (cur.moveToNext());
        }
        cur.close();

        return currencies;
    }
}
