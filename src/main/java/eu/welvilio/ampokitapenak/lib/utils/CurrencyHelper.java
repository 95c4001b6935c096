/*
 * Looks up entries of the currencies_array string resource by the three-character code that sits
 * just before each entry's last character. getCurrency returns the matching entry, and
 * getCurrencyPosition returns its index.
 */
package eu.welvilio.ampokitapenak.lib.utils;

import android.content.Context;

import eu.welvilio.ampokitapenak.R;

public class CurrencyHelper {

    public static String symbolFromShorthand(String shortHand) {
        return shortHand;
    }

    public static String shorthandFromOption(String option) {
        String shorthand = "";
        try {
            // Takes the three characters before the final one: an option "xx (ABC)" of length 8
            // gives substring(4, 7) = "ABC". Options shorter than four characters make the start
            // negative, so the empty string is returned.
            shorthand = option.substring(option.length() - 4, option.length() - 1);
        } catch (IndexOutOfBoundsException e) {
            // option too short to hold a shorthand
        }
        return shorthand;
    }

    public static String getCurrency(Context ctx, String shorthand) {
        String[] values = ctx.getResources().getStringArray(R.array.currencies_array);
        if (values != null) {
            for (String val : values) {
                String valShorthand = shorthandFromOption(val);
                // A null shorthand never equals a code, so the loop finds nothing and null is
                // returned.
                if (valShorthand.equals(shorthand))
                    return val;
            }
        }
        return null;
    }

    public static int getCurrencyPosition(Context ctx, String selected) {
        int position = 0;
        String[] values = ctx.getResources().getStringArray(R.array.currencies_array);
        if (values != null) {
            for (String val : values) {
                String valShorthand = shorthandFromOption(val);
                if (valShorthand.equals(selected))
                    return position;
                position++;
            }
        }
        // An unknown code returns 0, the same result as a match on the first entry.
        return 0;
    }


}
