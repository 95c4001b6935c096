/*
 * Covers MainActivity for a local user that setUp logs in through TestSupport: the trip list, the
 * navigation drawer, the sync requested on opening, the add-trip menu, the settings entry and
 * logout. loadedTrips and drawer find the two fragments by container id, and the trip list is read
 * only after its delay and its loader have finished. The logout test also follows GCM registration
 * on the inherited backend, removed at logout and added again by the next PIN login.
 */
package eu.welvilio.ampokitapenak.lib;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.content.MagicApp;
import eu.welvilio.ampokitapenak.lib.content.TripData;
import eu.welvilio.ampokitapenak.lib.fragment.LocalListFragment;
import eu.welvilio.ampokitapenak.lib.gcm.GcmManager;
import eu.welvilio.ampokitapenak.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ampokitapenak.lib.sync.GenericAmpoAccountService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends WithBackend {

    /**
     * Local row id of the logged-in user; trips are added under it, and userId + 1 gives a trip to
     * a different user id.
     */
    private long userId;

    @Before
    public void setUp() {
        userId = TestSupport.loginUser("ane@ampo.example", "101", "1234", "");
    }

    /** Waits out the list's 2 s delay, then until the loader has handed it a cursor. */
    static ListView loadedTrips(MainActivity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        final LocalListFragment list = (LocalListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        // A null cursor means the loader has not delivered yet, so counts read before then would
        // not show the stored trips.
        TestSupport.idleUntil(() -> ((CursorAdapter) list.getListAdapter()).getCursor() != null);
        return list.getListView();
    }

    static ListView drawer(MainActivity activity) {
        // The drawer fragment's root view is itself the ListView.
        return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    @Test
    public void mainScreenListsUserTripsRequestsSyncAndOpensNewTrip() throws Exception {
        TestSupport.addTrip(userId, "Paris", "1");
        TestSupport.addTrip(userId + 1, "Oslo", "1");
        TripData gone = TestSupport.addTrip(userId, "Rome", "1");
        ContentValues deleted = new ContentValues();
        // Rome belongs to the user but is marked deleted through the provider, and Oslo belongs to
        // another id, so Paris is the only trip the list should show.
        deleted.put("deleted", 1);
        TestSupport.context().getContentResolver().update(MagicApp.Trips.CONTENT_URI, deleted,
                "_id = ?", new String[]{String.valueOf(gone.id)});

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView drawer = drawer(activity);
        // Three drawer entries with the first checked; the third, position 2 in the clicks below,
        // is the logout entry.
        assertEquals(3, drawer.getAdapter().getCount());
        assertEquals(0, drawer.getCheckedItemPosition());
        assertEquals(activity.getString(R.string.menu_logout),
                ((TextView) drawer.getAdapter().getView(2, null, drawer).findViewById(R.id.text)).getText().toString());

        ListView trips = loadedTrips(activity);
        ListAdapter adapter = trips.getAdapter();
        assertEquals(1, adapter.getCount());
        // Destinations are shown upper-case: Paris becomes PARIS.
        assertEquals("PARIS", ((TextView) adapter.getView(0, null, trips).findViewById(R.id.destination)).getText().toString());

        Account account = GenericAmpoAccountService.GetAccount();
        // Opening the screen starts an expedited sync for the app's account and authority.
        assertTrue(ContentResolver.isSyncActive(account, "eu.welvilio.ampokitapenak.MagicApp"));
        assertTrue(ShadowContentResolver.getStatus(account, "eu.welvilio.ampokitapenak.MagicApp")
                .syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED));

        shadowOf(activity).clickMenuItem(R.id.add_trip);
        assertEquals(NewTripActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerOpensSettingsAndLogoutClearsTheSession() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = drawer(activity);

        // performItemClick takes view, position and id; position 1 opens SettingsActivity and
        // leaves the main screen running.
        drawer.performItemClick(null, 1, 1);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // Registering first gives logout something to remove, so an empty registration list
        // afterwards shows logout unregistered the device.
        new GcmManager(activity).register();
        TestSupport.idleUntil(() -> !backend.getGcmRegistrations().isEmpty());
        drawer.performItemClick(null, 2, 2);
        TestSupport.idleUntil(() -> backend.getGcmRegistrations().isEmpty());
        assertFalse(MagicAppPreferenceManager.isLogged(activity));
        assertEquals("", MagicAppPreferenceManager.getCurrentUser(activity));
        assertEquals("", MagicAppPreferenceManager.getPin(activity));
        // Logout clears the login flag, current user and PIN, sets result code 502 and finishes.
        assertEquals(502, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // the next PIN login registers the device again
        LoginActivity login = LoginTest.openLogin();
        ((EditText) login.findViewById(R.id.usernameLDAP)).setText("ane@ampo.example");
        LoginTest.type(login, R.id.passwordPin, "1234");
        login.findViewById(R.id.login).performClick();
        TestSupport.idleUntil(() -> !backend.getGcmRegistrations().isEmpty());
    }
}
