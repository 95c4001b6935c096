/*
 * Walks the add-money path: the trip menu's addFunds button, then the cash-or-VISA screen, then
 * the form. Each started Intent is checked by class name before the next activity is built from
 * it. Saving goes through the add_money menu item. The results are read back from the Transfers
 * table and from the trip's bankroll for each currency, using ExpenseTest's helpers.
 */
package eu.welvilio.ampokitapenak.lib;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.content.MagicApp;
import eu.welvilio.ampokitapenak.lib.content.TripData;
import eu.welvilio.ampokitapenak.lib.view.CurrencySelector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddMoneyTest {

    private TripData trip;

    private AddMoneyFormActivity formFromTripMenu(int sourceButton) {
        // Each test starts from a logged-in user and a trip holding a 120.0 EUR bankroll.
        long user = TestSupport.loginUser("ane@ampo.example", "101", "1234", "");
        trip = TestSupport.addTrip(user, "Paris", "100");
        TestSupport.addBankroll(trip.id, "EUR", 120.0);
        TripDetailMenuActivity menu = Robolectric.buildActivity(TripDetailMenuActivity.class,
                new Intent(TestSupport.context(), TripDetailMenuActivity.class).putExtra("trip", trip)).setup().get();
        menu.findViewById(R.id.addFunds).performClick();
        // Robolectric records started activities instead of running them, so each next screen is
        // built by hand from the recorded Intent.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(AddMoneyMenuActivity.class.getName(), next.getComponent().getClassName());

        AddMoneyMenuActivity choice = Robolectric.buildActivity(AddMoneyMenuActivity.class, next).setup().get();
        choice.findViewById(sourceButton).performClick();
        // The choice screen finishes itself once a source is picked.
        assertTrue(choice.isFinishing());
        next = shadowOf(choice).getNextStartedActivity();
        assertEquals(AddMoneyFormActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(trip.id, ((TripData) next.getParcelableExtra("trip")).id);
        return Robolectric.buildActivity(AddMoneyFormActivity.class, next).setup().get();
    }

    private static void save(AddMoneyFormActivity form, String amount, String currency) {
        ((EditText) form.findViewById(R.id.diruKopurua)).setText(amount);
        ((CurrencySelector) form.findViewById(R.id.currencySelector)).setText(currency);
        shadowOf(form).clickMenuItem(R.id.add_money);
    }

    @Test
    public void visaFundsFromTheTripMenuCreateTheMissingBankroll() {
        AddMoneyFormActivity form = formFromTripMenu(R.id.addMoneyVisa);
        assertEquals(TestSupport.context().getString(R.string.addMoneyFormTitleVisa), form.getTitle().toString());
        // No USD bankroll exists yet, so saving 30.5 USD creates one at 30.5 and leaves EUR at
        // 120.0.
        save(form, "30.5", "US Dollar (USD)");

        assertTrue(form.isFinishing());
        Cursor t = ExpenseTest.row(MagicApp.Transfers.CONTENT_URI, "trip_id = ? AND deleted = 0", trip.id);
        assertEquals("visa USD 30.5", ExpenseTest.text(t, "source") + " " + ExpenseTest.text(t, "currency") + " "
                + ExpenseTest.text(t, "amount"));
        assertEquals(30.5, ExpenseTest.bankroll(trip, "USD"), 0);
        assertEquals(120.0, ExpenseTest.bankroll(trip, "EUR"), 0);
    }

    @Test
    public void cashFundsRaiseTheExistingBankrollAndAnEmptyAmountIsRefused() {
        AddMoneyFormActivity form = formFromTripMenu(R.id.addMoneyCash);
        // An empty amount and a lone "." both get decimal_error. "1,5" with a comma is refused
        // too, and the row count of zero shows that none of the three was saved.
        save(form, "", "Euro (EUR)");
        assertFalse(form.isFinishing());
        assertEquals(TestSupport.context().getString(R.string.decimal_error),
                ((EditText) form.findViewById(R.id.diruKopurua)).getError().toString());
        save(form, ".", "Euro (EUR)");
        assertEquals(TestSupport.context().getString(R.string.decimal_error),
                ((EditText) form.findViewById(R.id.diruKopurua)).getError().toString());
        save(form, "1,5", "Euro (EUR)");
        assertFalse(form.isFinishing());
        assertEquals(0, TestSupport.context().getContentResolver().query(MagicApp.Transfers.CONTENT_URI, null, null, null, null).getCount());

        // 120.0 + 30.5 = 150.5: cash in an existing currency raises that bankroll instead of
        // creating a new one.
        save(form, "30.5", "Euro (EUR)");
        assertTrue(form.isFinishing());
        assertEquals("cash", ExpenseTest.text(ExpenseTest.row(MagicApp.Transfers.CONTENT_URI, "currency = ?", "EUR"), "source"));
        assertEquals(150.5, ExpenseTest.bankroll(trip, "EUR"), 0);
    }

    @Test
    public void typedAmountSurvivesARotation() {
        trip = TestSupport.addTrip(TestSupport.loginUser("ane@ampo.example", "101", "1234", ""), "Paris", "100");
        // Builds the form directly, with the same "source" and "trip" extras the choice screen
        // passes, and skips both menus.
        ActivityController<AddMoneyFormActivity> c = Robolectric.buildActivity(AddMoneyFormActivity.class,
                new Intent(TestSupport.context(), AddMoneyFormActivity.class).putExtra("source", "cash").putExtra("trip", trip)).setup();
        ((EditText) c.get().findViewById(R.id.diruKopurua)).setText("30.5");
        // recreate() destroys the activity and rebuilds it from its saved state, so the typed
        // amount has to survive that round trip.
        AddMoneyFormActivity form = c.recreate().get();
        assertEquals("30.5", ((EditText) form.findViewById(R.id.diruKopurua)).getText().toString());
    }
}
