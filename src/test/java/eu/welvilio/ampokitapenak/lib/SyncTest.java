/*
 * Runs AmpoSyncAdapter's onPerformSync directly against the test backend and the app's content
 * provider, and checks both directions. Local trips go up with their expenses, bankrolls,
 * transfers, exchanges and receipt images, and the server's trip for ws id 101 comes down with its
 * children. setUp binds the sync service the way the system would, through the manifest's sync
 * adapter action, and keeps the adapter it creates. Conflicts are decided by the trips' timestamp
 * column. Replies arrive through the main looper, so each test waits with TestSupport.idleUntil,
 * which fails after ten seconds.
 */
package eu.welvilio.ampokitapenak.lib;

import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.content.MagicApp;
import eu.welvilio.ampokitapenak.lib.content.TripData;
import eu.welvilio.ampokitapenak.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ampokitapenak.lib.sync.AmpoSyncAdapter;
import eu.welvilio.ampokitapenak.lib.sync.AmpoSyncService;
import eu.welvilio.ampokitapenak.lib.sync.GenericAmpoAccountService;

import static eu.welvilio.ampokitapenak.lib.TestSupport.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends WithBackend {

    /**
     * Uid of the trip the backend holds for ws id 101. Once downloaded, it is stored under this
     * uid with title Bruselak and timestamp 1430000000.
     */
    private static final String SRV_TRIP = "srv-trip-101-1";

    private AmpoSyncAdapter adapter;

    @Before
    public void setUp() throws Exception {
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(TestSupport.context().getPackageName());
        // The first service answering the sync adapter action in this package must be
        // AmpoSyncService; taking index 0 fails if none is declared.
        ResolveInfo info = TestSupport.context().getPackageManager().queryIntentServices(bind, 0).get(0);
        assertEquals(AmpoSyncService.class.getName(), info.serviceInfo.name);
        // A new process: the service makes its one adapter, which reads the backend URL.
        Field field = AmpoSyncService.class.getDeclaredField("sSyncAdapter");
        field.setAccessible(true);
        // Clearing the static field makes onBind create a new adapter instead of reusing one from
        // an earlier test.
        field.set(null, null);
        IBinder binder = Robolectric.buildService(AmpoSyncService.class, bind).create().get().onBind(bind);
        adapter = (AmpoSyncAdapter) field.get(null);
        // Reading the field back gives the adapter behind the returned binder, checked by
        // identity, so the tests drive the same object the system would bind.
        assertSame(adapter.getSyncAdapterBinder(), binder);
    }

    @Test
    public void syncUploadsLocalTripsDownloadsServerTripsAndUploadsImages() throws Exception {
        // The account service must hand out a binder for the generic account that sync() uses.
        assertNotNull(Robolectric.buildService(GenericAmpoAccountService.class).create().get().onBind(new Intent()));
        // Two users are created: ane with ws id 101 and no NAN, then jon with 102 and a NAN. jon
        // is the logged-in user afterwards, yet ane's server trip is still downloaded.
        long ane = TestSupport.loginUser("AMPO\\ane", "101", "1111", "");
        long jon = TestSupport.loginUser("AMPO\\jon", "102", "2222", "12345678Z");
        TripData trip = TestSupport.addTrip(jon, "Paris", "1");
        assertEquals("Paris", value(ContentUris.withAppendedId(MagicApp.Trips.CONTENT_URI, trip.id), "title", null));
        TestSupport.addBankroll(trip.id, "EUR", 50);
        // A five-byte file serves as the receipt image, and its bytes must reach the backend
        // unchanged.
        File image = File.createTempFile("receipt", ".jpg");
        image.deleteOnExit();
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(image.toPath(), bytes);
        // image_uploaded "0" marks the image as still to be sent; after the sync it must read "1".
        insert(MagicApp.Expenses.CONTENT_URI, trip.id, "exp-1", "title", "Taxi", "type", "taxi", "other_type", "",
                "source", "Cash", "date", "2015-03-02", "amount", "12.5", "km_amount", "0", "currency", "EUR",
                "image_local_url", image.toURI().toString(), "image_uploaded", "0");
        insert(MagicApp.Transfers.CONTENT_URI, trip.id, "tra-1", "source", "cash", "currency", "EUR", "amount", "62.5");
        insert(MagicApp.Exchanges.CONTENT_URI, trip.id, "exc-1", "input_currency", "EUR", "input_amount", "10",
                "output_currency", "USD", "output_amount", "11");

        sync();
        // The wait covers four effects because the trip upload, the image upload and the download
        // each finish separately.
        TestSupport.idleUntil(() -> backend.getTrip("102", trip.uid) != null && backend.getImage("exp-1") != null
                && "1".equals(value(MagicApp.Expenses.CONTENT_URI, "image_uploaded", "uid = ?", "exp-1"))
                && "1430000000".equals(value(MagicApp.Trips.CONTENT_URI, "timestamp", "uid = ?", SRV_TRIP)));

        // The uploaded trip is one JSON object, with the trip under Trip and each child table as
        // an array under Expense, Bankroll, Transfer and Exchange.
        JsonObject up = backend.getTrip("102", trip.uid);
        assertEquals("Paris", up.getAsJsonObject("Trip").get("title").getAsString());
        assertEquals("exp-1", up.getAsJsonArray("Expense").get(0).getAsJsonObject().get("uid").getAsString());
        assertEquals("12.5", up.getAsJsonArray("Expense").get(0).getAsJsonObject().get("amount").getAsString());
        assertEquals("EUR", up.getAsJsonArray("Bankroll").get(0).getAsJsonObject().get("currency").getAsString());
        assertEquals("tra-1", up.getAsJsonArray("Transfer").get(0).getAsJsonObject().get("uid").getAsString());
        assertEquals("USD", up.getAsJsonArray("Exchange").get(0).getAsJsonObject().get("output_currency").getAsString());
        assertArrayEquals(bytes, backend.getImage("exp-1"));

        assertEquals("Bruselak", value(MagicApp.Trips.CONTENT_URI, "title", "uid = ?", SRV_TRIP));
        // The downloaded trip is owned by ane's local row id, matched through ws id 101.
        assertEquals(String.valueOf(ane), value(MagicApp.Trips.CONTENT_URI, "user_id", "uid = ?", SRV_TRIP));
        String tripId = value(MagicApp.Trips.CONTENT_URI, "_id", "uid = ?", SRV_TRIP);
        // Children of the downloaded trip are looked up by uid or currency within its new local
        // _id.
        assertEquals("25.5", value(MagicApp.Expenses.CONTENT_URI, "amount", "uid = ? AND trip_id = ?", "srv-exp-101-1", tripId));
        assertEquals("74.5", value(MagicApp.Bankrolls.CONTENT_URI, "amount", "currency = ? AND trip_id = ?", "EUR", tripId));
        assertEquals("100", value(MagicApp.Transfers.CONTENT_URI, "amount", "uid = ? AND trip_id = ?", "srv-tra-101-1", tripId));
    }

    @Test
    public void newerTimestampWinsAndEqualMovesNothing() throws Exception {
        long ane = TestSupport.loginUser("AMPO\\ane", "101", "1111", "");
        // The local trip gets SRV_TRIP's uid and the same timestamp as the server copy, so both
        // sides hold one trip with equal timestamps.
        TripData local = TestSupport.addTrip(ane, "Local", "1430000000");
        ContentValues values = new ContentValues();
        values.put("uid", SRV_TRIP);
        TestSupport.context().getContentResolver().update(MagicApp.Trips.CONTENT_URI, values, "_id = ?", new String[]{"" + local.id});

        // -1 is never a real count, so a change away from it shows the sync has finished. A count
        // of 0 means nothing moved either way, leaving Local here and Bruselak on the server.
        MagicAppPreferenceManager.setSyncedCount(TestSupport.context(), -1);
        sync();
        TestSupport.idleUntil(() -> MagicAppPreferenceManager.getSyncedCount(TestSupport.context()) != -1);
        assertEquals(0, MagicAppPreferenceManager.getSyncedCount(TestSupport.context()));
        assertEquals("Local", value(MagicApp.Trips.CONTENT_URI, "title", "uid = ?", SRV_TRIP));
        assertEquals("Bruselak", serverTitle());

        // With the local timestamp older, the server copy wins and overwrites both the title and
        // the timestamp.
        setTrip("Local", "1420000000");
        sync();
        TestSupport.idleUntil(() -> "Bruselak".equals(value(MagicApp.Trips.CONTENT_URI, "title", "uid = ?", SRV_TRIP)));
        assertEquals("1430000000", value(MagicApp.Trips.CONTENT_URI, "timestamp", "uid = ?", SRV_TRIP));

        // Saving through the editor must leave a local timestamp that beats the server's. The sync
        // then uploads the new title, and both timestamps end up equal.
        EditTripActivity edit = Robolectric.buildActivity(EditTripActivity.class, new Intent(TestSupport.context(),
                EditTripActivity.class).putExtra("trip", local)).setup().get();
        ((EditText) edit.findViewById(R.id.editTripName)).setText("Mine");
        shadowOf(edit).clickMenuItem(R.id.confirm_trip);
        sync();
        TestSupport.idleUntil(() -> "Mine".equals(serverTitle()));
        assertEquals(value(MagicApp.Trips.CONTENT_URI, "timestamp", "uid = ?", SRV_TRIP),
                backend.getTrip("101", SRV_TRIP).getAsJsonObject("Trip").get("timestamp").getAsString());
    }

    @Test
    public void imageReplyForARemovedExpenseIsOnlyLogged() throws Exception {
        TripData trip = TestSupport.addTrip(TestSupport.loginUser("AMPO\\ane", "101", "1111", ""), "Paris", "1");
        File image = File.createTempFile("receipt", ".jpg");
        image.deleteOnExit();
        insert(MagicApp.Expenses.CONTENT_URI, trip.id, "exp-2", "image_local_url", image.toURI().toString(), "image_uploaded", "0");
        // sync() starts the image upload, and its reply is handled only when the main looper
        // idles. Deleting the expense right afterwards makes the reply find no row, and the
        // adapter must only log "Error updating expense".
        sync();
        TestSupport.context().getContentResolver().delete(MagicApp.Expenses.CONTENT_URI, "uid = ?", new String[]{"exp-2"});
        TestSupport.idleUntil(() -> ShadowLog.getLogsForTag("AmpoSyncAdapter").stream()
                .anyMatch(item -> "Error updating expense".equals(item.msg)));
    }

    /**
     * Calls onPerformSync on the test thread with the generic account, empty extras and a fresh
     * SyncResult, without going through the system's sync scheduling.
     */
    private void sync() {
        ContentProviderClient client = TestSupport.context().getContentResolver().acquireContentProviderClient(MagicApp.AUTHORITY);
        adapter.onPerformSync(GenericAmpoAccountService.GetAccount(), new Bundle(), MagicApp.AUTHORITY, client, new SyncResult());
    }

    private String serverTitle() {
        return backend.getTrip("101", SRV_TRIP).getAsJsonObject("Trip").get("title").getAsString();
    }

    /**
     * Updates the downloaded trip by its uid; used to make the local copy older than the server's.
     */
    private static void setTrip(String title, String timestamp) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("timestamp", timestamp);
        TestSupport.context().getContentResolver().update(MagicApp.Trips.CONTENT_URI, values, "uid = ?", new String[]{SRV_TRIP});
    }

    /**
     * pairs alternates column and value, so ("title", "Taxi", "amount", "12.5") sets title=Taxi
     * and amount=12.5. An odd count throws when it reads the last pairs[i + 1].
     */
    private static void insert(Uri uri, int tripId, String uid, String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        // These four columns are written after the pairs, so they override any same key given
        // there; every row gets timestamp "2".
        values.put("uid", uid);
        values.put("timestamp", "2");
        values.put("trip_id", tripId);
        values.put("deleted", 0);
        TestSupport.context().getContentResolver().insert(uri, values);
    }
}
