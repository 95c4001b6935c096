/*
 * Tests SetPinActivity and ResetPinActivity, starting from intents made by real login flows
 * through the LoginTest helpers and the inherited backend. A new user's login leads to
 * SetPinActivity, where the PIN and NAN are stored locally, the NAN is sent to the backend, and
 * mismatched or short PINs are refused. Recovery runs from the login screen through
 * ResetPinActivity, whose online login reopens SetPinActivity with origin reset and ends with
 * result 503. ResetPinActivity is also checked for help text on a wrong password, an unknown user,
 * no network and a failing user query.
 */
package eu.welvilio.ampokitapenak.lib;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.preferences.MagicAppPreferenceManager;

import static eu.welvilio.ampokitapenak.lib.LoginTest.goOffline;
import static eu.welvilio.ampokitapenak.lib.LoginTest.loginNewUser;
import static eu.welvilio.ampokitapenak.lib.LoginTest.next;
import static eu.welvilio.ampokitapenak.lib.LoginTest.openLogin;
import static eu.welvilio.ampokitapenak.lib.LoginTest.type;
import static eu.welvilio.ampokitapenak.lib.LoginTest.userColumn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinTest extends WithBackend {


    /**
     * setText replaces both PIN fields, so the helper can be called again on the same screen; the
     * click runs the PIN checks.
     */
    private static void setPins(SetPinActivity activity, String pin1, String pin2) {
        ((EditText) activity.findViewById(R.id.pin1)).setText(pin1);
        ((EditText) activity.findViewById(R.id.pin2)).setText(pin2);
        activity.findViewById(R.id.confirmPin).performClick();
    }

    @Test
    public void setPinWithVisaSendsNanAndOpensMain() throws Exception {
        // The intent comes from a real online login, so it carries origin login and the prefixed
        // username.
        SetPinActivity activity = Robolectric.buildActivity(SetPinActivity.class, loginNewUser("ane", "ane123")).setup().get();
        activity.findViewById(R.id.visaEnabledOK).performClick();
        // Confirming visa reveals the NAN field.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nan).getVisibility());
        type(activity, R.id.nan, "87654321X");
        setPins(activity, "1234", "1234");

        Intent main = next(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // the main screen's result (502 at logout) is handed on to the login screen
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(main, 502, null);
        assertEquals(502, shadowOf(activity).getResultCode());
        // PIN and NAN land in the Users row, the NAN reaches the backend under ws id 101, and the
        // visa preference is on.
        assertEquals("1234", userColumn("AMPO\\ane", "pin"));
        assertEquals("87654321X", userColumn("AMPO\\ane", "nan"));
        assertEquals("87654321X", backend.getNan("101"));
        assertTrue(MagicAppPreferenceManager.getVisa(TestSupport.context()));
    }

    @Test
    public void differentOrShortPinsAreRefused() throws Exception {
        SetPinActivity activity = Robolectric.buildActivity(SetPinActivity.class, loginNewUser("ane", "ane123")).setup().get();
        setPins(activity, "1234", "1235");
        // Mismatched PINs put pin_must_equal on pin2; equal but two-digit PINs put the length
        // error on pin1.
        assertEquals(activity.getString(R.string.pin_must_equal),
                ((EditText) activity.findViewById(R.id.pin2)).getError().toString());
        setPins(activity, "12", "12");
        assertEquals(activity.getString(R.string.pin1_min_length_error),
                ((EditText) activity.findViewById(R.id.pin1)).getError().toString());
        // Neither attempt stores a PIN or starts an activity.
        assertNull(userColumn("AMPO\\ane", "pin"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void recoverOpensResetWhichLogsInAndSetsNewPin() throws Exception {
        TestSupport.loginUser("AMPO\\ane", "101", "1234", "");
        MagicAppPreferenceManager.setLogged(TestSupport.context(), false);
        LoginActivity login = openLogin();
        type(login, R.id.usernameLDAP, "ane");
        // Recovery starts ResetPinActivity straight from the click, without waiting for background
        // work.
        login.findViewById(R.id.recoverPass).performClick();
        Intent reset = shadowOf(login).getNextStartedActivity();
        assertEquals(ResetPinActivity.class.getName(), reset.getComponent().getClassName());

        // the name is typed after the prefilled prefix, as on the login screen
        ResetPinActivity activity = Robolectric.buildActivity(ResetPinActivity.class, reset).setup().get();
        type(activity, R.id.usernameLDAP, "ane");
        type(activity, R.id.passwordLDAP, "ane123");
        // The reset login goes online and leads to SetPinActivity with origin reset, where the
        // visa option is INVISIBLE.
        activity.findViewById(R.id.login).performClick();
        Intent pin = next(activity);
        assertEquals(SetPinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("reset", pin.getStringExtra("origin"));

        SetPinActivity setPin = Robolectric.buildActivity(SetPinActivity.class, pin).setup().get();
        assertEquals(View.INVISIBLE, setPin.findViewById(R.id.visaEnabledOK).getVisibility());
        setPins(setPin, "4321", "4321");
        // Saving the new PIN ends SetPinActivity with result 503 and replaces PIN 1234 with 4321
        // in the Users row.
        assertEquals(503, shadowOf(setPin).getResultCode());
        assertTrue(setPin.isFinishing());
        assertEquals("4321", userColumn("AMPO\\ane", "pin"));
    }

    @Test
    public void resetShowsHelpForWrongPasswordOfflineOrUnknownUser() throws Exception {
        TestSupport.loginUser("AMPO\\ane", "101", "1234", "");
        // Built without extras; unlike LoginActivity, a refused password here shows
        // ampoLoginHelpText instead of a dialog.
        ResetPinActivity activity = Robolectric.buildActivity(ResetPinActivity.class).setup().get();
        final TextView help = (TextView) activity.findViewById(R.id.ampoHelpText);
        type(activity, R.id.usernameLDAP, "ane");
        type(activity, R.id.passwordLDAP, "wrong");
        activity.findViewById(R.id.login).performClick();
        TestSupport.idleUntil(() -> help.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.ampoLoginHelpText), help.getText().toString());

        ((EditText) activity.findViewById(R.id.usernameLDAP)).setText("AMPO\\mikel");
        activity.findViewById(R.id.login).performClick();
        // An unknown full name gets recoverPasswordTitle right after the click, with no idling.
        assertEquals(activity.getString(R.string.recoverPasswordTitle), help.getText().toString());

        goOffline(activity);
        // The disconnected network set through the first activity still applies to this new one,
        // so a correct password offline also gets ampoLoginHelpText and starts nothing.
        ResetPinActivity offline = Robolectric.buildActivity(ResetPinActivity.class).setup().get();
        type(offline, R.id.usernameLDAP, "ane");
        type(offline, R.id.passwordLDAP, "ane123");
        offline.findViewById(R.id.login).performClick();
        assertEquals(offline.getString(R.string.ampoLoginHelpText),
                ((TextView) offline.findViewById(R.id.ampoHelpText)).getText().toString());
        assertNull(shadowOf(offline).getNextStartedActivity());

        // a failed user query counts as an unknown user
        LoginTest.queriesReturnNull();
        offline.findViewById(R.id.login).performClick();
        assertEquals(offline.getString(R.string.recoverPasswordTitle),
                ((TextView) offline.findViewById(R.id.ampoHelpText)).getText().toString());
    }
}
