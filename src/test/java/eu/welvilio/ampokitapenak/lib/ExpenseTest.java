/*
 * Exercises the expense screens of a trip holding 100 EUR: adding cash, mileage and VISA expenses,
 * listing them, opening a detail, deleting, editing and picking photos. Rows are seeded straight
 * through the content resolver and read back with row, text and bankroll, so each assertion checks
 * stored data as well as the views. Tests press menu items and dialog buttons through Robolectric
 * shadows and run the main looper so posted work finishes. Photo loads in the detail are waited
 * for inside the test that starts them.
 */
package eu.welvilio.ampokitapenak.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.UUID;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.content.ExpenseData;
import eu.welvilio.ampokitapenak.lib.content.MagicApp;
import eu.welvilio.ampokitapenak.lib.content.TripData;
import eu.welvilio.ampokitapenak.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ampokitapenak.lib.view.CurrencySelector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExpenseTest {

    private TripData trip;

    @Before
    public void tripWithEuros() {
        // A fresh user and trip for each test; the 100 EUR bankroll is the baseline that each
        // balance check counts from.
        long user = TestSupport.loginUser("jon@ampo.example", "102", "1234", "12345678Z");
        trip = TestSupport.addTrip(user, "Paris", "100");
        TestSupport.addBankroll(trip.id, "EUR", 100.0);
    }

    /**
     * Returns a cursor already on the first row matching the selection and fails the test when
     * nothing matches. The args are turned into strings because selection arguments are passed as
     * a String array, so a long trip id works as well as text.
     */
    static Cursor row(Uri uri, String selection, Object... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) values[i] = String.valueOf(args[i]);
        Cursor c = TestSupport.context().getContentResolver().query(uri, null, selection, values, null);
        assertTrue(c.moveToFirst());
        return c;
    }

    /**
     * Reads a column by name from the cursor's current row as a string, so assertions compare
     * stored values as text.
     */
    static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndex(column));
    }

    /**
     * Runs the main looper after the click, so any dialog, fragment or other posted work the click
     * started exists before the next line looks for it.
     */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the amount of the trip's bankroll in the given currency; it fails through row when
     * the trip has no bankroll in that currency.
     */
    static double bankroll(TripData trip, String currency) {
        Cursor c = row(MagicApp.Bankrolls.CONTENT_URI, "trip_id = ? AND currency = ?", trip.id, currency);
        return c.getDouble(c.getColumnIndex("amount"));
    }

    /**
     * Opens the add form for the trip and switches to a tab: in these tests tab 0 holds the cash
     * fields and tab 1 the VISA fields.
     */
    private AddExpenseActivity form(int tab) {
        AddExpenseActivity a = Robolectric.buildActivity(AddExpenseActivity.class,
                new Intent(TestSupport.context(), AddExpenseActivity.class).putExtra("trip", trip)).setup().get();
        ((TabHost) a.findViewById(R.id.tabHost)).setCurrentTab(tab);
        return a;
    }

    private static void fill(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /**
     * Inserts a 12.50 EUR lunch dated 2015-03-07 straight into the expenses table, with a random
     * uid and a photo URL pointing at a drawable in the source tree. The 100 EUR bankroll is not
     * lowered by this insert, which is why a later refund reaches 112.5. The returned ExpenseData
     * carries the same values as strings, so screens opened with it match the stored row.
     */
    private ExpenseData storedFood(String source) {
        ContentValues v = new ContentValues();
        v.put("title", "Lunch");
        v.put("type", "food");
        v.put("other_type", "");
        v.put("source", source);
        v.put("date", "2015-03-07");
        v.put("amount", 12.5);
        v.put("km_amount", 0.0);
        v.put("currency", "EUR");
        v.put("image_local_url", Uri.fromFile(new File("src/main/res/drawable/ic_ampo_ok.png").getAbsoluteFile()).toString());
        v.put("image_remote_url", "");
        v.put("uid", UUID.randomUUID().toString());
        v.put("timestamp", "200");
        v.put("trip_id", trip.id);
        // 0 marks the row as live; deleting through the detail sets it to 1 instead of removing
        // the row.
        v.put("deleted", 0);
        TestSupport.context().getContentResolver().insert(MagicApp.Expenses.CONTENT_URI, v);
        return new ExpenseData("Lunch", "food", "", source, "2015-03-07", "12.5", "0.0", "EUR", v.getAsString("uid"), "200");
    }

    /**
     * Opens the detail and waits for its photo. Picasso's dispatcher thread must finish within the
     * test that started the load: Robolectric empties that thread's queue between tests, and a
     * load cut off there keeps its key busy, so a later load of the same photo never arrives.
     */
    private ExpenseDetailActivity detail(ExpenseData expense) throws Exception {
        // The expense and trip go in as extras, and setup takes the activity through create, start
        // and resume before the wait for the photo.
        ExpenseDetailActivity a = Robolectric.buildActivity(ExpenseDetailActivity.class, new Intent(TestSupport.context(),
                ExpenseDetailActivity.class).putExtra("expense", expense).putExtra("trip", trip)).setup().get();
        awaitPhoto(a);
        return a;
    }

    /** Waits until Picasso has shown the detail's photo; it clears the view while a load runs. */
    private static void awaitPhoto(ExpenseDetailActivity a) throws Exception {
        final ImageView image = (ImageView) a.findViewById(R.id.expenseDetailImage);
        // Picasso batches its results 200 ms later on the fake clock
        TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return image.getDrawable() != null;
        });
    }

    @Test
    public void cashExpenseWithDateAndPhotoLowersTheBankroll() {
        MagicAppPreferenceManager.setVisa(TestSupport.context(), false);
        AddExpenseActivity a = form(0);
        // With the VISA setting off, the second tab's button is hidden.
        assertEquals(View.GONE, ((TabHost) a.findViewById(R.id.tabHost)).getTabWidget().getChildTabViewAt(1).getVisibility());
        ((Spinner) a.findViewById(R.id.newExpenseCashMota)).setSelection(2);
        fill(a, R.id.newExpenseCashKontzeptua, "Lunch");
        fill(a, R.id.newExpenseCashKopurua, "12.5");
        ((CurrencySelector) a.findViewById(R.id.currencySelectorCash)).setText("Euro (EUR)");

        click(a.findViewById(R.id.newExpenseCashDatePicker));
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // DatePickerDialog months count from 0, so month 2 is March and the field shows
        // 2015-03-07.
        picker.updateDate(2015, 2, 7);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("2015-03-07", ((EditText) a.findViewById(R.id.newExpenseCashDatePicker)).getText().toString());

        click(a.findViewById(R.id.newExpenseCashImage));
        // Item 0 of the chooser dialog starts the camera under request code 50; the EXTRA_OUTPUT
        // URI it was handed is what the row must store.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(50, camera.requestCode);
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Returning RESULT_OK with no data is enough for the form to show the photo, which the
        // next check finds as the ic_ampo_ok drawable.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ImageView image = (ImageView) a.findViewById(R.id.newExpenseCashImage);
        assertEquals(R.drawable.ic_ampo_ok, shadowOf(image.getDrawable()).getCreatedFromResId());

        shadowOf(a).clickMenuItem(R.id.add_money);
        assertTrue(a.isFinishing());
        Cursor e = row(MagicApp.Expenses.CONTENT_URI, "trip_id = ? AND currency = ?", trip.id, "EUR");
        assertEquals("food Cash 2015-03-07 12.5 " + photo, text(e, "type") + " " + text(e, "source") + " "
                + text(e, "date") + " " + text(e, "amount") + " " + text(e, "image_local_url"));
        // 100 - 12.5 = 87.5, so a cash expense lowers the bankroll of its currency.
        assertEquals(87.5, bankroll(trip, "EUR"), 0);
    }

    @Test
    public void mileageOtherAndVisaLeaveTheBankrollAlone() {
        AddExpenseActivity a = form(0);
        ((Spinner) a.findViewById(R.id.newExpenseCashMota)).setSelection(8);
        fill(a, R.id.newExpenseCashKontzeptua, "Gift");
        fill(a, R.id.newExpenseCashKopurua, "5");
        fill(a, R.id.newExpenseCashDatePicker, "2015-03-08");
        shadowOf(a).clickMenuItem(R.id.add_money);
        assertFalse(a.isFinishing());
        assertNotNull(((EditText) a.findViewById(R.id.newExpenseCashBestelakoMota)).getError());
        assertEquals(0, TestSupport.context().getContentResolver().query(MagicApp.Expenses.CONTENT_URI, null, null, null, null).getCount());

        ((Spinner) a.findViewById(R.id.newExpenseCashMota)).setSelection(7);
        fill(a, R.id.newExpenseCashKmKopurua, "42");
        shadowOf(a).clickMenuItem(R.id.add_money);
        assertTrue(a.isFinishing());
        Cursor e = row(MagicApp.Expenses.CONTENT_URI, "type = ? AND currency = ''", "mileage");
        assertEquals("42 0", text(e, "km_amount") + " " + text(e, "amount"));

        // A VISA expense in EUR is stored with source VISA, yet the EUR bankroll stays at 100.
        a = form(1);
        fill(a, R.id.newExpenseVisaKontzeptua, "Hotel");
        fill(a, R.id.newExpenseVisaKopurua, "80");
        ((CurrencySelector) a.findViewById(R.id.currencySelectorVisa)).setText("Euro (EUR)");
        fill(a, R.id.newExpenseVisaDatePicker, "2015-03-09");
        shadowOf(a).clickMenuItem(R.id.add_money);
        e = row(MagicApp.Expenses.CONTENT_URI, "source = ? AND currency = ?", "VISA", "EUR");
        assertEquals("Hotel 80", text(e, "title") + " " + text(e, "amount"));
        assertEquals(100.0, bankroll(trip, "EUR"), 0);
    }

    @Test
    public void expenseListShowsBalancesAndOpensTheDetail() throws Exception {
        ExpenseData lunch = storedFood("Cash");
        TripDetailElementsActivity a = Robolectric.buildActivity(TripDetailElementsActivity.class,
                new Intent(TestSupport.context(), TripDetailElementsActivity.class).putExtra("trip", trip)).setup().get();
        // Three seconds of fake time pass before polling for the list, which then holds a header
        // row and the one lunch row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);

        assertEquals("PARIS", ((TextView) list.findViewById(R.id.tripTitle)).getText().toString());
        // The header row shows the trip title in capitals and each bankroll with two decimals
        // followed by its code.
        assertEquals("100.00EUR", ((TextView) list.findViewById(R.id.currencyItem)).getText().toString());
        TextView body = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.itemBody);
        assertEquals("Food  |  12.50EUR  |  2015-03-07", body.getText().toString());

        // The header row is not clickable. Clicking row 1 opens the detail with the clicked
        // expense, whose amount stays the stored text 12.5.
        assertFalse(list.getAdapter().isEnabled(0));
        list.performItemClick(body, 1, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ExpenseDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(lunch.uid, ((ExpenseData) next.getParcelableExtra("expense")).uid);
        assertEquals("12.5", ((ExpenseData) next.getParcelableExtra("expense")).amount);
    }

    @Test
    public void detailShowsTheExpenseAndDeleteRefundsIt() throws Exception {
        ExpenseData lunch = storedFood("Cash");
        ExpenseDetailActivity a = detail(lunch);
        assertEquals("Lunch", ((TextView) a.findViewById(R.id.expenseDetailTitle)).getText().toString());
        assertEquals("Food  |  12.50EUR  |  2015-03-07", ((TextView) a.findViewById(R.id.expenseDetailBody)).getText().toString());

        shadowOf(a).clickMenuItem(R.id.delete);
        // The positive button of the confirmation dialog performs the delete.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(a.isFinishing());
        // The row stays with deleted set to 1, and the 12.5 is refunded; the seeded row never
        // lowered the balance, so 100 + 12.5 = 112.5.
        assertEquals("1", text(row(MagicApp.Expenses.CONTENT_URI, "uid = ?", lunch.uid), "deleted"));
        assertEquals(112.5, bankroll(trip, "EUR"), 0);
    }

    @Test
    public void editCashExpenseIntoANewCurrencyUpdatesRowAndDetail() throws Exception {
        ExpenseData lunch = storedFood("Cash");
        ExpenseDetailActivity a = detail(lunch);
        shadowOf(a).clickMenuItem(R.id.edit);
        // The edit menu item starts the edit screen, and that same intent builds the edit
        // activity, so it carries what the edit form needs.
        Intent editIntent = shadowOf(a).getNextStartedActivity();
        assertEquals(EditExpenseActivity.class.getName(), editIntent.getComponent().getClassName());

        EditExpenseActivity edit = Robolectric.buildActivity(EditExpenseActivity.class, editIntent).setup().get();
        assertEquals("12.5", ((EditText) edit.findViewById(R.id.newExpenseCashKopurua)).getText().toString());
        fill(edit, R.id.newExpenseCashKopurua, "20");
        ((CurrencySelector) edit.findViewById(R.id.currencySelectorCash)).setText("US Dollar (USD)");
        shadowOf(edit).clickMenuItem(R.id.confirm_expense);

        assertTrue(edit.isFinishing());
        // The same uid now holds 20 USD. USD had no bankroll, so it starts at 0 and ends at -20,
        // while EUR gets the old 12.5 back: 100 + 12.5 = 112.5.
        assertEquals("20", text(row(MagicApp.Expenses.CONTENT_URI, "uid = ? AND currency = ?", lunch.uid, "USD"), "amount"));
        assertEquals(-20.0, bankroll(trip, "USD"), 0);
        assertEquals(112.5, bankroll(trip, "EUR"), 0);

        // Hands the edit screen's result to the detail as the system would, so the detail redraws
        // from the returned expense.
        shadowOf(a).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Food  |  20.00USD  |  2015-03-07", ((TextView) a.findViewById(R.id.expenseDetailBody)).getText().toString());
        awaitPhoto(a); // the refreshed detail loads the photo again
    }

    @Test
    public void editVisaExpenseUsesTheVisaFormAndKeepsBankrolls() {
        // A VISA source makes the edit screen fill and read the VISA fields instead of the cash
        // ones.
        ExpenseData hotel = storedFood("VISA");
        EditExpenseActivity edit = Robolectric.buildActivity(EditExpenseActivity.class, new Intent(TestSupport.context(),
                EditExpenseActivity.class).putExtra("expense", hotel).putExtra("trip", trip)).setup().get();
        // A comma decimal is refused and the screen stays open; 30 is then accepted, returned in
        // the result intent and written to the row.
        fill(edit, R.id.newExpenseVisaKopurua, "1,5");
        shadowOf(edit).clickMenuItem(R.id.confirm_expense);
        assertFalse(edit.isFinishing());
        fill(edit, R.id.newExpenseVisaKopurua, "30");
        shadowOf(edit).clickMenuItem(R.id.confirm_expense);
        assertEquals("30", ((ExpenseData) shadowOf(edit).getResultIntent().getParcelableExtra("expense")).amount);
        assertEquals("30", text(row(MagicApp.Expenses.CONTENT_URI, "uid = ?", hotel.uid), "amount"));
        // Editing a VISA expense leaves the EUR bankroll at 100.
        assertEquals(100.0, bankroll(trip, "EUR"), 0);
    }

    @Test
    public void galleryPickerBrowsesTheUsersPhotos() {
        EditExpenseActivity edit = Robolectric.buildActivity(EditExpenseActivity.class, new Intent(TestSupport.context(),
                EditExpenseActivity.class).putExtra("expense", storedFood("Cash")).putExtra("trip", trip)).setup().get();
        click(edit.findViewById(R.id.newExpenseCashImage));
        // Item 1 of the chooser opens the gallery under request code 51, browsing the shared
        // external images.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(51, gallery.requestCode);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
    }

    @Test
    public void editCashFormRefusesANonNumberAndKeepsThePhotoWhenTheCameraIsCancelled() {
        ExpenseData lunch = storedFood("Cash");
        // The stored photo URL, read before editing, must still be there after a cancelled camera
        // run and a save.
        String photo = text(row(MagicApp.Expenses.CONTENT_URI, "uid = ?", lunch.uid), "image_local_url");
        EditExpenseActivity edit = Robolectric.buildActivity(EditExpenseActivity.class, new Intent(TestSupport.context(),
                EditExpenseActivity.class).putExtra("expense", lunch).putExtra("trip", trip)).setup().get();
        click(edit.findViewById(R.id.newExpenseCashImage));
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        // A cancelled camera result must not replace the photo the expense already has.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A lone dot is not a number, so confirming keeps the form open; 20 then saves.
        fill(edit, R.id.newExpenseCashKopurua, ".");
        shadowOf(edit).clickMenuItem(R.id.confirm_expense);
        assertFalse(edit.isFinishing());
        fill(edit, R.id.newExpenseCashKopurua, "20");
        shadowOf(edit).clickMenuItem(R.id.confirm_expense);
        assertTrue(edit.isFinishing());
        assertEquals(photo, text(row(MagicApp.Expenses.CONTENT_URI, "uid = ?", lunch.uid), "image_local_url"));
    }

    @Test
    public void cancelledCameraStoresNoPhotoAndGalleryOffersSharedPhotos() {
        AddExpenseActivity a = form(0);
        click(a.findViewById(R.id.newExpenseCashImage));
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(a).getNextStartedActivityForResult().intent.getData());

        click(a.findViewById(R.id.newExpenseCashImage));
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        // Cancelling the camera on a new expense leaves no photo, so the saved row has a null
        // image_local_url.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        fill(a, R.id.newExpenseCashKontzeptua, "Lunch");
        fill(a, R.id.newExpenseCashKopurua, "12.5");
        ((CurrencySelector) a.findViewById(R.id.currencySelectorCash)).setText("Euro (EUR)");
        fill(a, R.id.newExpenseCashDatePicker, "2015-03-07");
        shadowOf(a).clickMenuItem(R.id.add_money);
        assertTrue(a.isFinishing());
        assertNull(text(row(MagicApp.Expenses.CONTENT_URI, "trip_id = ?", trip.id), "image_local_url"));
    }

    @Test
    public void addExpenseFormKeepsTypedTextAndTakesPhotosAfterARotation() {
        ActivityController<AddExpenseActivity> c = Robolectric.buildActivity(AddExpenseActivity.class,
                new Intent(TestSupport.context(), AddExpenseActivity.class).putExtra("trip", trip)).setup();
        fill(c.get(), R.id.newExpenseCashKontzeptua, "Lunch");
        // recreate rebuilds the activity as a rotation would. The typed title must come back, and
        // a camera result delivered to the new instance must still show the photo.
        AddExpenseActivity a = c.recreate().get();
        assertEquals("Lunch", ((EditText) a.findViewById(R.id.newExpenseCashKontzeptua)).getText().toString());

        click(a.findViewById(R.id.newExpenseCashImage));
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        ImageView image = (ImageView) a.findViewById(R.id.newExpenseCashImage);
        assertEquals(R.drawable.ic_ampo_ok, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void detailKeepsTheEditedExpenseAfterARotation() {
        ExpenseData lunch = storedFood("Cash");
        ContentValues noPhoto = new ContentValues(); // no photo, so Picasso loads nothing
        noPhoto.putNull("image_local_url");
        TestSupport.context().getContentResolver().update(MagicApp.Expenses.CONTENT_URI, noPhoto, "uid = ?", new String[]{lunch.uid});
        ActivityController<ExpenseDetailActivity> c = Robolectric.buildActivity(ExpenseDetailActivity.class, new Intent(
                TestSupport.context(), ExpenseDetailActivity.class).putExtra("expense", lunch).putExtra("trip", trip)).setup();
        // A newer version of the lunch, 20 USD with timestamp 300, handed back as if the edit
        // screen had returned it.
        ExpenseData edited = new ExpenseData("Lunch", "food", "", "Cash", "2015-03-07", "20", "0.0", "USD", lunch.uid, "300");
        shadowOf(c.get()).clickMenuItem(R.id.edit);
        shadowOf(c.get()).receiveResult(shadowOf(c.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("expense", edited));
        // After recreation the body must show the edited values, not the ones the detail was first
        // opened with.
        ExpenseDetailActivity a = c.recreate().get();
        assertEquals("Food  |  20.00USD  |  2015-03-07", ((TextView) a.findViewById(R.id.expenseDetailBody)).getText().toString());
    }
}
