/*
 * Drives the trip screens through their views and menu items and checks the Trips rows they leave
 * in the content provider. It covers creating a trip, keeping typed text across recreation, field
 * validation, the date picker, editing from the main list, deleting after confirmation, and the
 * trip menu's balances and buttons. setUp logs in one user, and each activity is built with
 * Robolectric, so menu clicks and dialog presses run on the test thread. trips() fixes the column
 * order that the cursor assertions read by index, and count() gives the number of rows a selection
 * matches.
 */
package eu.welvilio.ampokitapenak.lib;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.content.MagicApp;
import eu.welvilio.ampokitapenak.lib.content.TripData;
import eu.welvilio.ampokitapenak.lib.utils.TripType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TripFormsTest {

    private long userId;

    @Before
    public void setUp() {
        // The returned local row id is the value new trips must carry in user_id.
        userId = TestSupport.loginUser("ane@ampo.example", "101", "1234", "");
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Columns come back in this order: index 0 is title, 3 and 4 are the dates, 5 is the type, 6
     * is user_id and 7 is deleted.
     */
    private static Cursor trips(String selection, String... args) {
        return TestSupport.context().getContentResolver().query(MagicApp.Trips.CONTENT_URI,
                new String[]{"title", "country", "project", "start_date", "end_date", "type", "user_id", "deleted"},
                selection, args, null);
    }

    /**
     * No selection args are passed, so the selection must carry its values inline, as the quoted
     * titles below do.
     */
    private static int count(String selection) {
        Cursor c = trips(selection);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static Intent withTrip(Class<?> screen, TripData trip) {
        return new Intent(TestSupport.context(), screen).putExtra("trip", trip);
    }

    @Test
    public void newTripFormStoresTripOfCurrentUser() {
        NewTripActivity activity = Robolectric.buildActivity(NewTripActivity.class).setup().get();
        type(activity, R.id.addTripName, "Paris");
        type(activity, R.id.addTripStartDate, "2015-03-01");
        type(activity, R.id.addTripEndDate, "2015-03-10");
        ((Spinner) activity.findViewById(R.id.addTripType)).setSelection(TripType.TECH_SUPPORT.getIndex());
        type(activity, R.id.addTripCountry, "France");
        type(activity, R.id.addTripProject, "P1");

        // Confirming saves the row for the logged-in user and finishes the activity.
        shadowOf(activity).clickMenuItem(R.id.confirm_trip);

        Cursor c = trips("user_id = ?", String.valueOf(userId));
        assertTrue(c.moveToFirst());
        assertEquals("Paris", c.getString(0));
        assertEquals("France", c.getString(1));
        assertEquals("P1", c.getString(2));
        assertEquals("2015-03-01", c.getString(3));
        assertEquals("2015-03-10", c.getString(4));
        assertEquals("tech_support", c.getString(5));
        assertEquals(0, c.getInt(7));
        c.close();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newTripFormKeepsTypedTextWhenRotated() {
        ActivityController<NewTripActivity> controller = Robolectric.buildActivity(NewTripActivity.class).setup();
        type(controller.get(), R.id.addTripName, "Paris");
        // recreate() destroys the activity and rebuilds it with its saved state, so the typed name
        // must appear in the new instance.
        NewTripActivity activity = controller.recreate().get();
        assertEquals("Paris", ((EditText) activity.findViewById(R.id.addTripName)).getText().toString());
    }

    @Test
    public void newTripFormRejectsEmptyNameBadDatesAndMissingCountry() {
        NewTripActivity activity = Robolectric.buildActivity(NewTripActivity.class).setup().get();
        // Month 13 and April 31 are both invalid dates, name and country stay empty, and only the
        // project is filled. All four of the other fields must show errors, the project must not,
        // and nothing may be saved.
        type(activity, R.id.addTripStartDate, "2015-13-01");
        type(activity, R.id.addTripEndDate, "2015-04-31");
        type(activity, R.id.addTripProject, "P1");

        shadowOf(activity).clickMenuItem(R.id.confirm_trip);

        for (int id : new int[]{R.id.addTripName, R.id.addTripStartDate, R.id.addTripEndDate, R.id.addTripCountry}) {
            assertNotNull(((EditText) activity.findViewById(id)).getError());
        }
        assertNull(((EditText) activity.findViewById(R.id.addTripProject)).getError());
        assertEquals(0, count(null));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void datePickerWritesChosenDateWithOneBasedMonth() {
        NewTripActivity activity = Robolectric.buildActivity(NewTripActivity.class).setup().get();
        // Clicking the end date opens a DialogFragment tagged datePicker once the main looper
        // idles.
        activity.findViewById(R.id.addTripEndDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        ((DatePickerDialog) dialog).updateDate(2015, 2, 7);
        TestSupport.press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals("2015-03-07", ((EditText) activity.findViewById(R.id.addTripEndDate)).getText().toString());
    }

    @Test
    public void longPressOnTripOpensEditorThatSavesChanges() throws Exception {
        TestSupport.addTrip(userId, "Paris", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The adapter builds the first row's view, which is then long-pressed.
        ListView list = MainScreenTest.loadedTrips(main);
        list.getAdapter().getView(0, null, list).performLongClick();

        // The long press must start EditTripActivity, and that same intent, with its trip extra,
        // builds the editor.
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditTripActivity.class.getName(), edit.getComponent().getClassName());
        EditTripActivity activity = Robolectric.buildActivity(EditTripActivity.class, edit).setup().get();
        assertEquals("Paris", ((EditText) activity.findViewById(R.id.editTripName)).getText().toString());
        Spinner type = (Spinner) activity.findViewById(R.id.addTripType);
        // addTrip stored the type business_trip, and the editor's spinner must show the matching
        // enum.
        assertEquals(TripType.BUSINESS_TRIP, type.getSelectedItem());

        type(activity, R.id.editTripName, "Lyon");
        type(activity, R.id.editTripEndDate, "2015-03-12");
        type.setSelection(TripType.QUALITY_ISSUES.getIndex());
        shadowOf(activity).clickMenuItem(R.id.confirm_trip);

        Cursor c = trips("user_id = ?", String.valueOf(userId));
        assertTrue(c.moveToFirst());
        assertEquals("Lyon", c.getString(0));
        assertEquals("2015-03-12", c.getString(4));
        assertEquals("quality_issues", c.getString(5));
        c.close();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editorKeepsTripOnEmptyFieldsAndDeletesOnlyAfterOk() {
        TripData trip = TestSupport.addTrip(userId, "Paris", "1");
        EditTripActivity activity = Robolectric.buildActivity(EditTripActivity.class,
                withTrip(EditTripActivity.class, trip)).setup().get();
        type(activity, R.id.editTripName, "");
        type(activity, R.id.editTripCountry, "");
        type(activity, R.id.editTripProject, "");
        // With all three fields empty, each one shows an error and the row keeps its title and
        // stays undeleted.
        shadowOf(activity).clickMenuItem(R.id.confirm_trip);
        for (int id : new int[]{R.id.editTripName, R.id.editTripCountry, R.id.editTripProject}) {
            assertNotNull(((EditText) activity.findViewById(id)).getError());
        }
        assertEquals(1, count("title = 'Paris' AND deleted = 0"));
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.delete);
        // Cancelling the delete dialog leaves deleted at 0.
        TestSupport.press(ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, count("deleted = 0"));

        shadowOf(activity).clickMenuItem(R.id.delete);
        TestSupport.press(ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming sets deleted to 1 on the same row instead of removing it, and finishes the
        // editor.
        assertEquals(1, count("title = 'Paris' AND deleted = 1"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tripMenuShowsBalancesAndOpensTripScreens() {
        TripData trip = TestSupport.addTrip(userId, "Paris", "1");
        TestSupport.addBankroll(trip.id, "USD", 30);
        TestSupport.addBankroll(trip.id, "EUR", 12.5);
        TripDetailMenuActivity activity = Robolectric.buildActivity(TripDetailMenuActivity.class,
                withTrip(TripDetailMenuActivity.class, trip)).setup().get();

        // The title is shown upper-cased, and bidai_data shows the start date.
        assertEquals("PARIS", ((TextView) activity.findViewById(R.id.tripTitle)).getText().toString());
        assertEquals("2015-03-01", ((TextView) activity.findViewById(R.id.bidai_data)).getText().toString());
        ViewGroup balances = (ViewGroup) activity.findViewById(R.id.horizontalContainer);
        // There is one balance view per bankroll. EUR comes first although USD was added first,
        // and amounts show two decimals followed by the currency code, so 12.5 reads 12.50EUR.
        assertEquals(2, balances.getChildCount());
        assertEquals("12.50EUR", ((TextView) balances.getChildAt(0).findViewById(R.id.currencyItem)).getText().toString());
        assertEquals("30.00USD", ((TextView) balances.getChildAt(1).findViewById(R.id.currencyItem)).getText().toString());

        int[] buttons = {R.id.itemList, R.id.addFunds, R.id.addExpense, R.id.addExchange};
        Class<?>[] screens = {TripDetailElementsActivity.class, AddMoneyMenuActivity.class,
                AddExpenseActivity.class, AddExchangeActivity.class};
        // getNextStartedActivity removes each intent it returns, so every pass sees only the
        // screen its button opened, and that screen must receive the same trip.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(trip.id, ((TripData) next.getParcelableExtra("trip")).id);
        }
    }
}
