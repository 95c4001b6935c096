/*
 * Checks the currency helpers and the input rules of the expense forms, with data seeded through
 * TestSupport and no backend. trip() creates a user, a trip and a GBP bankroll that both the
 * currency selector and the expense forms read back. The form tests fill fields, press the menu
 * action and compare each field's error with a string resource. A refused save leaves the activity
 * running and the Expenses table empty; an accepted one finishes the activity.
 */
package eu.welvilio.ampokitapenak.lib;

import android.content.Context;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.content.ExpenseData;
import eu.welvilio.ampokitapenak.lib.content.MagicApp;
import eu.welvilio.ampokitapenak.lib.content.TripData;
import eu.welvilio.ampokitapenak.lib.utils.CurrencyHelper;
import eu.welvilio.ampokitapenak.lib.view.CurrencySelector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoneyRulesTest {

    private static String error(EditText field) {
        // getError returns a CharSequence or null; converting it here lets assertEquals and
        // assertNull compare plain strings.
        return field.getError() == null ? null : field.getError().toString();
    }

    private static String string(int id) {
        return TestSupport.context().getString(id);
    }

    private TripData trip() {
        long user = TestSupport.loginUser("jon@ampo.example", "102", "1234", "12345678Z");
        TripData trip = TestSupport.addTrip(user, "Paris", "100");
        // The GBP bankroll is what puts Pound Sterling first in the currency selector.
        TestSupport.addBankroll(trip.id, "GBP", 50.0);
        return trip;
    }

    @Test
    public void currencyHelperMapsOptionsAndCodes() {
        Context c = TestSupport.context();
        // shorthandFromOption takes the code inside the parentheses and gives an empty string for
        // text without them, such as EU.
        assertEquals("EUR", CurrencyHelper.shorthandFromOption("Euro (EUR)"));
        assertEquals("", CurrencyHelper.shorthandFromOption("EU"));
        assertEquals("US Dollar (USD)", CurrencyHelper.getCurrency(c, "USD"));
        // Unknown codes give null from getCurrency and position 0 from getCurrencyPosition; GBP
        // sits at position 2 of the option list.
        assertNull(CurrencyHelper.getCurrency(c, "XXX"));
        assertEquals(2, CurrencyHelper.getCurrencyPosition(c, "GBP"));
        assertEquals(0, CurrencyHelper.getCurrencyPosition(c, "XXX"));
    }

    @Test
    public void currencySelectorListsTheTripCurrenciesFirst() {
        CurrencySelector selector = new CurrencySelector(TestSupport.context());
        selector.setTripId(String.valueOf(trip().id));
        ListAdapter items = ((AutoCompleteTextView) selector.findViewById(R.id.currency)).getAdapter();
        // The trip's bankroll currency comes first, then Euro; setting an option's text makes
        // getCurrencyCode return its code.
        assertEquals("Pound Sterling (GBP)", items.getItem(0));
        assertEquals("Euro (EUR)", items.getItem(1));
        selector.setText((String) items.getItem(1));
        assertEquals("EUR", selector.getCurrencyCode());
    }

    @Test
    public void expenseFormsCheckDatesAndAmounts() {
        TripData trip = trip();
        AddExpenseActivity add = Robolectric.buildActivity(AddExpenseActivity.class,
                new Intent(TestSupport.context(), AddExpenseActivity.class).putExtra("trip", trip)).setup().get();
        ((TabHost) add.findViewById(R.id.tabHost)).setCurrentTab(0);
        EditText date = (EditText) add.findViewById(R.id.newExpenseCashDatePicker);
        EditText amount = (EditText) add.findViewById(R.id.newExpenseCashKopurua);
        ((EditText) add.findViewById(R.id.newExpenseCashKontzeptua)).setText("Taxi");
        ((CurrencySelector) add.findViewById(R.id.currencySelectorCash)).setText("Pound Sterling (GBP)");
        // Month 13 is refused as an invalid date, and the empty amount is flagged in the same
        // pass, so both errors appear after one click.
        date.setText("2015-13-01");
        shadowOf(add).clickMenuItem(R.id.add_money);
        assertEquals(string(R.string.invalid_date_error), error(date));
        assertEquals(string(R.string.newExpenseCashKopuruaError), error(amount));
        // A day that does not exist in the month, February 30, gets the same invalid-date message.
        date.setText("2015-02-30");
        amount.setText("3");
        shadowOf(add).clickMenuItem(R.id.add_money);
        assertEquals(string(R.string.invalid_date_error), error(date));
        // A single-digit month is refused with date_error, a different message from the calendar
        // check.
        date.setText("2015-2-03");
        shadowOf(add).clickMenuItem(R.id.add_money);
        assertEquals(string(R.string.date_error), error(date));
        ((Spinner) add.findViewById(R.id.newExpenseCashMota)).setSelection(7);
        // With spinner position 7 and a valid date, the date error clears but
        // newExpenseCashKmKopurua becomes required, and its absence still blocks the save.
        date.setText("2015-02-03");
        shadowOf(add).clickMenuItem(R.id.add_money);
        assertNull(error(date));
        assertEquals(string(R.string.newExpenseCashKmKopuruaError), error((EditText) add.findViewById(R.id.newExpenseCashKmKopurua)));
        assertFalse(add.isFinishing());
        // Counting every row of the Expenses table confirms nothing was inserted.
        assertEquals(0, TestSupport.context().getContentResolver().query(MagicApp.Expenses.CONTENT_URI, null, null, null, null).getCount());

        ExpenseData taxi = new ExpenseData("Taxi", "taxi", "", "Cash", "2015-03-07", "3.0", "0.0", "GBP", "u1", "1");
        EditExpenseActivity edit = Robolectric.buildActivity(EditExpenseActivity.class, new Intent(TestSupport.context(),
                EditExpenseActivity.class).putExtra("expense", taxi).putExtra("trip", trip)).setup().get();
        date = (EditText) edit.findViewById(R.id.newExpenseCashDatePicker);
        // The edit form is filled from the expense extra; month 00 gets date_error here, and
        // emptying the amount still gets the amount error.
        date.setText("2015-00-07");
        ((EditText) edit.findViewById(R.id.newExpenseCashKopurua)).setText("");
        shadowOf(edit).clickMenuItem(R.id.confirm_expense);
        assertEquals(string(R.string.date_error), error(date));
        assertEquals(string(R.string.newExpenseCashKopuruaError), error((EditText) edit.findViewById(R.id.newExpenseCashKopurua)));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void addExpenseRefusesAmountsThatAreNotNumbers() {
        AddExpenseActivity add = Robolectric.buildActivity(AddExpenseActivity.class,
                new Intent(TestSupport.context(), AddExpenseActivity.class).putExtra("trip", trip())).setup().get();
        TabHost tabs = (TabHost) add.findViewById(R.id.tabHost);
        tabs.setCurrentTab(0);
        EditText amount = (EditText) add.findViewById(R.id.newExpenseCashKopurua);
        ((EditText) add.findViewById(R.id.newExpenseCashKontzeptua)).setText("Taxi");
        ((CurrencySelector) add.findViewById(R.id.currencySelectorCash)).setText("Pound Sterling (GBP)");
        ((EditText) add.findViewById(R.id.newExpenseCashDatePicker)).setText("2015-03-07");
        // A lone dot is not accepted as a number, neither as the amount nor in the km field.
        amount.setText(".");
        shadowOf(add).clickMenuItem(R.id.add_money);
        assertEquals(string(R.string.newExpenseCashKopuruaError), error(amount));
        ((Spinner) add.findViewById(R.id.newExpenseCashMota)).setSelection(7);
        ((EditText) add.findViewById(R.id.newExpenseCashKmKopurua)).setText(".");
        shadowOf(add).clickMenuItem(R.id.add_money);
        assertEquals(string(R.string.newExpenseCashKmKopuruaError), error((EditText) add.findViewById(R.id.newExpenseCashKmKopurua)));

        tabs.setCurrentTab(1);
        ((EditText) add.findViewById(R.id.newExpenseVisaKopurua)).setText("1,5");
        ((EditText) add.findViewById(R.id.newExpenseVisaDatePicker)).setText("2015-03-07");
        // On the Visa tab, 1,5 with a comma is refused, and the error shown is the Cash amount
        // string.
        shadowOf(add).clickMenuItem(R.id.add_money);
        assertEquals(string(R.string.newExpenseCashKopuruaError), error((EditText) add.findViewById(R.id.newExpenseVisaKopurua)));
        assertFalse(add.isFinishing());
        assertEquals(0, TestSupport.context().getContentResolver().query(MagicApp.Expenses.CONTENT_URI, null, null, null, null).getCount());

        tabs.setCurrentTab(0);
        ((EditText) add.findViewById(R.id.newExpenseCashKmKopurua)).setText("42");
        // Back on the Cash tab the amount still holds the dot, yet with position 7 selected and 42
        // in the km field the save goes through and the activity finishes.
        shadowOf(add).clickMenuItem(R.id.add_money);
        assertTrue(add.isFinishing());
    }
}
