/*
 * Drives SettingsActivity's preferences as a user would and checks where each change lands. The
 * pin goes to both the user's database row and the stored preferences, and the notification
 * switches and language go to the preferences. The visa switch and its NAN go to the preferences,
 * the user row and the backend. setUp logs in a user with ws id 101, pin 1234 and an empty NAN, so
 * visa starts off, and then builds and resumes the activity.
 */
package eu.welvilio.ampokitapenak.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import eu.welvilio.ampokitapenak.lib.preferences.Language;
import eu.welvilio.ampokitapenak.lib.preferences.MagicAppPreferenceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends WithBackend {

    private SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.loginUser("ane@ampo.example", "101", "1234", "");
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Reads one column of the logged-in user's row, found by the email used in setUp, through
     * LoginTest.userColumn.
     */
    private static String userColumn(String column) {
        return LoginTest.userColumn("ane@ampo.example", column);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void pinChangeWritesTheNewPinToTheUserRow() {
        EditTextPreference pin = (EditTextPreference) activity.findPreference("pin1");
        // performClick on a dialog preference opens its dialog. The text is set straight into its
        // EditText, and TestSupport.press clicks the positive button and runs what that click
        // posts.
        pin.performClick(activity.getPreferenceScreen());
        pin.getEditText().setText("4321");
        TestSupport.press((AlertDialog) pin.getDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals("4321", userColumn("pin"));
        assertEquals("4321", MagicAppPreferenceManager.getPin(activity));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void languageChangeRestartsAndNotificationSwitchesAreRead() {
        // A single click must turn the news switch off, so it starts on; the untouched other
        // switch stays on.
        activity.findPreference("notify_news").performClick(activity.getPreferenceScreen());
        assertFalse(MagicAppPreferenceManager.isNewsNotificationEnabled(activity));
        assertTrue(MagicAppPreferenceManager.isOtherNotificationEnabled(activity));

        ListPreference language = (ListPreference) activity.findPreference("language");
        language.performClick(activity.getPreferenceScreen());
        AlertDialog list = (AlertDialog) language.getDialog();
        // The item is picked by the index of the value "es", so the test does not depend on the
        // order of the entries.
        shadowOf(list).clickOnItem(language.findIndexOfValue("es"));
        // ListPreference dismisses through a post on the dialog's decor view; do it here.
        list.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Language.CASTELLANO, MagicAppPreferenceManager.getLanguage(activity));
        // After the language change the activity finishes itself and starts a new
        // SettingsActivity.
        assertTrue(activity.isFinishing());
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void visaOnAsksNanAndSendsItVisaOffClearsIt() throws Exception {
        CheckBoxPreference visa = (CheckBoxPreference) activity.findPreference("visa");
        visa.performClick(activity.getPreferenceScreen());
        // Turning visa on opens a dialog asking for the NAN. Cancelling it leaves the box
        // unchecked and the visa preference false.
        TestSupport.press(ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(visa.isChecked());
        assertFalse(MagicAppPreferenceManager.getVisa(activity));

        visa.performClick(activity.getPreferenceScreen());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("87654321X");
        TestSupport.press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The NAN reaches the backend for ws id 101 asynchronously, so the test waits for it there
        // before checking the local copies.
        TestSupport.idleUntil(() -> "87654321X".equals(backend.getNan("101")));
        assertTrue(MagicAppPreferenceManager.getVisa(activity));
        assertEquals("87654321X", MagicAppPreferenceManager.getNan(activity));
        assertEquals("87654321X", userColumn("nan"));

        // Turning visa off opens no dialog. The empty NAN is sent to the backend and stored in the
        // preferences and in the user row.
        visa.performClick(activity.getPreferenceScreen());
        TestSupport.idleUntil(() -> "".equals(backend.getNan("101")));
        assertFalse(MagicAppPreferenceManager.getVisa(activity));
        assertEquals("", MagicAppPreferenceManager.getNan(activity));
        assertEquals("", userColumn("nan"));
    }
}
