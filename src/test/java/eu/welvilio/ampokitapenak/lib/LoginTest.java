/*
 * Tests LoginActivity end to end against the backend object inherited from WithBackend: the
 * first-start language choice and sync setup, a new user's online login, a refused password, an
 * unreachable server, and offline PIN logins for known and unknown users. The static helpers are
 * shared with PinTest and MainScreenTest: openLogin builds the screen with a language stored, type
 * appends to a field, next waits for the activity that background work starts, and userColumn
 * reads a Users column back. goOffline and queriesReturnNull change what the screen sees, and
 * local users are seeded through TestSupport.loginUser before the screen is built.
 */
package eu.welvilio.ampokitapenak.lib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ServerSocket;
import java.util.Arrays;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.content.MagicApp;
import eu.welvilio.ampokitapenak.lib.content.TripProvider;
import eu.welvilio.ampokitapenak.lib.preferences.Language;
import eu.welvilio.ampokitapenak.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ampokitapenak.lib.sync.GenericAmpoAccountService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends WithBackend {

    private static final String AUTHORITY = "eu.welvilio.ampokitapenak.MagicApp";

    /**
     * English is stored only when no language is saved, so the first-start dialog is skipped and a
     * language set earlier in the test is kept.
     */
    static LoginActivity openLogin() {
        if (!MagicAppPreferenceManager.hasLanguage(TestSupport.context())) {
            MagicAppPreferenceManager.setLanguage(TestSupport.context(), Language.ENGLISH);
        }
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Appends instead of replacing, so prefilled text stays in front: typing ane in the username
     * field yields the user AMPO\ane seen in extras and Users rows.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).append(text);
    }

    static Intent next(final Activity a) throws Exception {
        // Login work runs after the click, so this idles until an activity start is recorded; peek
        // leaves it in place and the following get removes and returns it.
        TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The login name is stored in the email column; the result is null when no row matches, as the
     * refused-login test expects.
     */
    static String userColumn(String email, String column) {
        return TestSupport.value(MagicApp.Users.CONTENT_URI, column, "email = ?", email);
    }

    static void goOffline(Activity a) {
        // Sets a disconnected Wi-Fi network as the active one on the shadow ConnectivityManager,
        // so later connectivity checks see no network.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** Puts a provider whose queries return null in the place of the app's own. */
    static void queriesReturnNull() {
        // The anonymous subclass overrides only query, so other TripProvider operations behave as
        // before under the same authority.
        ShadowContentResolver.registerProviderInternal(AUTHORITY, new TripProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                return null;
            }
        });
    }

    /** Logs a new user in against the stand-in and returns the SetPinActivity intent it starts. */
    static Intent loginNewUser(String name, String password) throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.usernameLDAP, name);
        type(login, R.id.passwordLDAP, password);
        login.findViewById(R.id.login).performClick();
        return next(login);
    }

    @Test
    public void firstStartAsksLanguageRestartsInItAndRegistersSync() {
        // Built without openLogin, so no language is stored and the language dialog opens on
        // start.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Euskara", "Castellano", "English"), Arrays.asList(shadowOf(dialog).getItems()));
        // Item 1 is Castellano; choosing it saves the language and finishes with a restart intent,
        // and the rebuilt screen's Entrar button shows the language took effect.
        shadowOf(dialog).clickOnItem(1);

        assertEquals(Language.CASTELLANO, MagicAppPreferenceManager.getLanguage(TestSupport.context()));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        LoginActivity restarted = Robolectric.buildActivity(LoginActivity.class, restart).setup().get();
        assertEquals("Entrar", ((Button) restarted.findViewById(R.id.login)).getText().toString());

        // Start-up also registers the app's account, with an hourly periodic sync of 3600 s and
        // automatic sync on for the authority.
        Account account = GenericAmpoAccountService.GetAccount();
        assertTrue(Arrays.asList(AccountManager.get(TestSupport.context()).getAccountsByType("ampo.welvilio.eu")).contains(account));
        assertEquals(3600L, ContentResolver.getPeriodicSyncs(account, AUTHORITY).get(0).period);
        assertTrue(ContentResolver.getSyncAutomatically(account, AUTHORITY));
    }

    @Test
    public void newUserLogsInOnlineAndGoesToSetPin() throws Exception {
        Intent pin = loginNewUser("ane", "ane123");

        assertEquals(SetPinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("login", pin.getStringExtra("origin"));
        // The username extra carries the prefix, the Users row gets ws_id 101 from the backend,
        // and GCM registration reaches the backend later, hence the wait.
        assertEquals("AMPO\\ane", pin.getStringExtra("username"));
        assertEquals("101", userColumn("AMPO\\ane", "ws_id"));
        assertTrue(MagicAppPreferenceManager.isLogged(TestSupport.context()));
        TestSupport.idleUntil(() -> !backend.getGcmRegistrations().isEmpty());
    }

    @Test
    public void refusedLoginShowsDialogAndUnreachableServerShowsHelpText() throws Exception {
        LoginActivity activity = openLogin();
        type(activity, R.id.usernameLDAP, "ane");
        type(activity, R.id.passwordLDAP, "wrong");
        activity.findViewById(R.id.login).performClick();
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A refused password opens a dialog titled recoverPasswordTitle and stores no Users row;
        // its positive button leads to ResetPinActivity.
        assertEquals(activity.getString(R.string.recoverPasswordTitle), shadowOf(dialog).getTitle().toString());
        assertNull(userColumn("AMPO\\ane", "ws_id"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ResetPinActivity.class.getName(), next(activity).getComponent().getClassName());

        // Binding port 0 yields a free port, and closing the socket leaves nothing listening
        // there, so a backend URL on it refuses connections.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("ampo.backend", "http://127.0.0.1:" + closed.getLocalPort());
        final LoginActivity offline = openLogin();
        type(offline, R.id.usernameLDAP, "ane");
        type(offline, R.id.passwordLDAP, "ane123");
        offline.findViewById(R.id.login).performClick();
        final TextView help = (TextView) offline.findViewById(R.id.ampoHelpText);
        TestSupport.idleUntil(() -> help.getVisibility() == View.VISIBLE);
        // The unreachable server is reported through ampoLoginHelpText in the help view, not a
        // dialog, and no activity starts.
        assertEquals(offline.getString(R.string.ampoLoginHelpText), help.getText().toString());
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void knownUserLogsInWithPinOffline() throws Exception {
        long id = TestSupport.loginUser("AMPO\\ane", "101", "1234", "");
        // The user is stored with PIN 1234 and marked logged out before the screen is built;
        // offline, typing the known name makes passwordPin visible.
        MagicAppPreferenceManager.setLogged(TestSupport.context(), false);
        LoginActivity activity = openLogin();
        goOffline(activity);
        type(activity, R.id.usernameLDAP, "ane");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.passwordPin).getVisibility());

        type(activity, R.id.passwordPin, "9999");
        activity.findViewById(R.id.login).performClick();
        // A wrong PIN offline puts recoverPasswordTitle in the help text, keeps the user logged
        // out and starts nothing.
        assertEquals(activity.getString(R.string.recoverPasswordTitle),
                ((TextView) activity.findViewById(R.id.ampoHelpText)).getText().toString());
        assertFalse(MagicAppPreferenceManager.isLogged(TestSupport.context()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.passwordPin)).setText("1234");
        activity.findViewById(R.id.login).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MagicAppPreferenceManager.isLogged(TestSupport.context()));
        // A correct PIN opens MainActivity and stores the user's local row id, as a string, as the
        // current user.
        assertEquals(String.valueOf(id), MagicAppPreferenceManager.getCurrentUserLocalId(TestSupport.context()));
    }

    @Test
    public void shortPinOnlineAndUnknownUserOfflineDoNotLogIn() {
        TestSupport.loginUser("AMPO\\ane", "101", "1234", "");
        MagicAppPreferenceManager.setLogged(TestSupport.context(), false);
        LoginActivity activity = openLogin();
        type(activity, R.id.usernameLDAP, "ane");
        type(activity, R.id.passwordPin, "12");
        activity.findViewById(R.id.login).performClick();
        // Online, a two-digit PIN gets an error on the field and nothing starts.
        assertNotNull(((EditText) activity.findViewById(R.id.passwordPin)).getError());
        assertNull(shadowOf(activity).getNextStartedActivity());

        goOffline(activity);
        ((EditText) activity.findViewById(R.id.usernameLDAP)).setText("AMPO\\mikel");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ampoHelpText).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.login).getVisibility());

        // a failed user query counts as an unknown user
        queriesReturnNull();
        ((EditText) activity.findViewById(R.id.usernameLDAP)).setText("AMPO\\ane");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ampoHelpText).getVisibility());
    }
}
