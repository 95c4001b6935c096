package eu.welvilio.ampokitapenak.lib;

import android.content.ContentUris;
import android.content.ContentValues;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.Callable;

import backend.BackendStub;
import eu.welvilio.ampokitapenak.lib.content.MagicApp;
import eu.welvilio.ampokitapenak.lib.content.TripData;
import eu.welvilio.ampokitapenak.lib.preferences.Language;
import eu.welvilio.ampokitapenak.lib.preferences.MagicAppPreferenceManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared setup of the tests: the backend stand-in, a logged-in user, trips and bankrolls. */
public class TestSupport {

    /** Starts the backend stand-in on a free port and points the ampo.* settings at it. */
    public static BackendStub startBackend() throws Exception {
        BackendStub backend = BackendStub.start(0);
        System.setProperty("ampo.backend", backend.url());
        System.setProperty("ampo.places", backend.url() + "/webservices");
        System.setProperty("ampo.news", backend.url());
        System.setProperty("ampo.tracks", backend.url() + "/kml");
        return backend;
    }

    /** Idles the main looper until the condition holds (a Retrofit callback has run), for 10 s at most. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a user row and logs it in as LoginActivity does; the language is English. */
    public static long loginUser(String email, String wsId, String pin, String nan) {
        ContentValues values = new ContentValues();
        values.put("email", email);
        values.put("ws_id", wsId);
        values.put("pin", pin);
        values.put("nan", nan);
        values.put("uid", UUID.randomUUID().toString());
        values.put("timestamp", "1");
        long id = ContentUris.parseId(context().getContentResolver().insert(MagicApp.Users.CONTENT_URI, values));
        MagicAppPreferenceManager.setLanguage(context(), Language.ENGLISH);
        MagicAppPreferenceManager.setCurrentUser(context(), email);
        MagicAppPreferenceManager.setCurrentUserWsId(context(), wsId);
        MagicAppPreferenceManager.setCurrentUserLocalId(context(), String.valueOf(id));
        MagicAppPreferenceManager.setPin(context(), pin);
        MagicAppPreferenceManager.setVisa(context(), nan.length() > 0);
        MagicAppPreferenceManager.setNan(context(), nan);
        MagicAppPreferenceManager.setLogged(context(), true);
        return id;
    }

    /** Stores a trip of the user and returns it as the screens get it. */
    public static TripData addTrip(long userId, String title, String timestamp) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("country", "France");
        values.put("project", "P1");
        values.put("start_date", "2015-03-01");
        values.put("end_date", "2015-03-10");
        values.put("user_id", userId);
        values.put("type", "business_trip");
        values.put("uid", UUID.randomUUID().toString());
        values.put("timestamp", timestamp);
        values.put("deleted", 0);
        long id = ContentUris.parseId(context().getContentResolver().insert(MagicApp.Trips.CONTENT_URI, values));
        return new TripData((int) id, title, "France", "P1", "2015-03-01", "2015-03-10", "business_trip",
                values.getAsString("uid"), timestamp);
    }

    public static void addBankroll(int tripId, String currency, double amount) {
        ContentValues values = new ContentValues();
        values.put("currency", currency);
        values.put("amount", amount);
        values.put("trip_id", tripId);
        context().getContentResolver().insert(MagicApp.Bankrolls.CONTENT_URI, values);
    }

    /** The column of the first row that matches, or null. */
    public static String value(Uri uri, String column, String where, String... args) {
        Cursor c = context().getContentResolver().query(uri, new String[]{column}, where, args, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Presses a button of an alert dialog and runs what it posts. */
    public static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
