package eu.welvilio.ampokitapenak.lib.utils;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.widget.TextView;

import eu.welvilio.ampokitapenak.R;

public class ErrorBoxHelper {

    // display error
    public static void displayError(Activity ctx, TextView v, String text) {
        int colorResId;
        // The error text color comes from blackColor up to GINGERBREAD_MR1 and from whiteColor on
        // later levels.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            colorResId = R.string.blackColor;
        } else {
            colorResId = R.string.whiteColor;
        }
        v.setError(Html.fromHtml("<font color='" + ctx.getString(colorResId) + "'>" + text + "</font>"));
    }

    // clear error
    public static void clearError(TextView v) {
        v.setError(null);
    }

    // true if the text is a number, false if it is empty or such as a lone "."
    public static boolean isDecimal(TextView v) {
        try {
            Double.parseDouble(v.getText().toString());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
