/*
 * Runs the add-exchange screen against a trip holding 100 EUR and 10 USD and checks the bankrolls
 * and exchange rows it leaves. Each case fills both currency selectors by their display text and
 * both amounts, then presses the add menu item. A good exchange closes the screen and moves money.
 * A refused one keeps the screen open with a dialog or field errors and writes nothing.
 */
package eu.welvilio.ampokitapenak.lib;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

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
import eu.welvilio.ampokitapenak.lib.view.CurrencySelector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {

    private TripData trip;

    @Before
    public void tripWithEurosAndDollars() {
        // Each test starts from this fresh user and trip, and the bankrolls are set directly so
        // the screen starts from known balances.
        long user = TestSupport.loginUser("ane@ampo.example", "101", "1234", "");
        trip = TestSupport.addTrip(user, "Paris", "100");
        TestSupport.addBankroll(trip.id, "EUR", 100.0);
        TestSupport.addBankroll(trip.id, "USD", 10.0);
    }

    /**
     * Opens the screen for the trip, enters the given selector texts and amounts and submits them
     * through the add menu item; the returned activity is then inspected for finishing, dialogs
     * and field errors.
     */
    private AddExchangeActivity exchange(String src, String srcAmount, String dst, String dstAmount) {
        AddExchangeActivity a = Robolectric.buildActivity(AddExchangeActivity.class,
                new Intent(TestSupport.context(), AddExchangeActivity.class).putExtra("trip", trip)).setup().get();
        ((CurrencySelector) a.findViewById(R.id.addExchangeSrcCurrency)).setText(src);
        ((EditText) a.findViewById(R.id.addExchangeSrcAmount)).setText(srcAmount);
        ((CurrencySelector) a.findViewById(R.id.addExchangeDstCurrency)).setText(dst);
        ((EditText) a.findViewById(R.id.addExchangeDstAmount)).setText(dstAmount);
        shadowOf(a).clickMenuItem(R.id.add_money);
        return a;
    }

    private void assertNothingChanged(AddExchangeActivity a, int title) {
        assertFalse(a.isFinishing());
        // A refusal is recognised by the title of the latest alert dialog, so the string resource
        // passed in decides which refusal the check expects.
        assertEquals(TestSupport.context().getString(title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(100.0, ExpenseTest.bankroll(trip, "EUR"), 0);
        assertEquals(10.0, ExpenseTest.bankroll(trip, "USD"), 0);
        // No exchange row may exist at all, for any trip, after a refused exchange.
        assertEquals(0, TestSupport.context().getContentResolver().query(MagicApp.Exchanges.CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void exchangeLowersTheSourceAndRaisesTheDestination() {
        AddExchangeActivity a = exchange("Euro (EUR)", "40", "US Dollar (USD)", "44.5");
        assertTrue(a.isFinishing());
        // 100 - 40 = 60 EUR and 10 + 44.5 = 54.5 USD; the stored row holds the codes taken from
        // the selector text, not the display names.
        assertEquals(60.0, ExpenseTest.bankroll(trip, "EUR"), 0);
        assertEquals(54.5, ExpenseTest.bankroll(trip, "USD"), 0);
        Cursor e = ExpenseTest.row(MagicApp.Exchanges.CONTENT_URI, "trip_id = ?", trip.id);
        assertEquals("EUR 40 USD 44.5", ExpenseTest.text(e, "input_currency") + " " + ExpenseTest.text(e, "input_amount") + " "
                + ExpenseTest.text(e, "output_currency") + " " + ExpenseTest.text(e, "output_amount"));
    }

    @Test
    public void missingDestinationBankrollIsCreatedForTheTrip() {
        assertTrue(exchange("Euro (EUR)", "100", "Pound Sterling (GBP)", "85.25").isFinishing());
        // Spending the whole 100 EUR is allowed and leaves 0; GBP had no bankroll, so one is made
        // holding exactly the 85.25 received.
        assertEquals(0.0, ExpenseTest.bankroll(trip, "EUR"), 0);
        assertEquals(85.25, ExpenseTest.bankroll(trip, "GBP"), 0);
    }

    @Test
    public void tooLittleMoneyOrAMissingSourceCurrencyChangesNothing() {
        // 100.01 EUR is one cent over the balance, and CHF has no bankroll on this trip; each case
        // must show its own dialog title.
        assertNothingChanged(exchange("Euro (EUR)", "100.01", "US Dollar (USD)", "110"), R.string.notEnoughBalanceTitle);
        assertNothingChanged(exchange("Swiss Franc (CHF)", "5", "Euro (EUR)", "5"), R.string.nonExistingCurrencyTitle);

        AddExchangeActivity a = exchange("Euro (EUR)", "", "US Dollar (USD)", "");
        assertNotNull(((EditText) a.findViewById(R.id.addExchangeSrcAmount)).getError());
        assertNotNull(((EditText) a.findViewById(R.id.addExchangeDstAmount)).getError());
        assertFalse(a.isFinishing());

        // A lone dot and a comma decimal both fail the number check, and the source field carries
        // the decimal_error text.
        a = exchange("Euro (EUR)", ".", "US Dollar (USD)", "1,5");
        assertEquals(TestSupport.context().getString(R.string.decimal_error),
                ((EditText) a.findViewById(R.id.addExchangeSrcAmount)).getError().toString());
        assertNotNull(((EditText) a.findViewById(R.id.addExchangeDstAmount)).getError());
        assertFalse(a.isFinishing());
        assertEquals(100.0, ExpenseTest.bankroll(trip, "EUR"), 0);
    }

    @Test
    public void typedAmountsSurviveARotation() {
        ActivityController<AddExchangeActivity> c = Robolectric.buildActivity(AddExchangeActivity.class,
                new Intent(TestSupport.context(), AddExchangeActivity.class).putExtra("trip", trip)).setup();
        ((EditText) c.get().findViewById(R.id.addExchangeSrcAmount)).setText("40");
        // recreate destroys and rebuilds the activity as a rotation would; the typed 40 must come
        // back in the new instance.
        AddExchangeActivity a = c.recreate().get();
        assertEquals("40", ((EditText) a.findViewById(R.id.addExchangeSrcAmount)).getText().toString());
    }
}
