/*
 * Shows the menu for one trip. The activity hosts a single fragment, which reads the trip from the
 * activity's "trip" extra, shows its title and start date, and lists the trip's balance per
 * currency from the Bankrolls content provider. Four rows open the expense list and the add-funds,
 * add-expense and add-exchange screens, each given the same trip. Balances load in
 * onActivityCreated and again in onStart, so they are redrawn when the user returns from those
 * screens.
 */
package eu.welvilio.ampokitapenak.lib;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.content.MagicApp;
import eu.welvilio.ampokitapenak.lib.content.TripData;
import eu.welvilio.ampokitapenak.lib.utils.CurrencyHelper;

public class TripDetailMenuActivity extends ContentActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // replace on each onCreate keeps a single menu fragment in the container, including after
        // recreation.
        fragmentManager.beginTransaction()
                .replace(R.id.container, new TripDetailMenuFragment())
                .commit();
    }

    public static class TripDetailMenuFragment extends Fragment {

        private static final String TAG = "TripDetailMenuFragment";

        private TripData mTrip;

        @InjectView(R.id.tripTitle) TextView tripTitle;

        @InjectView(R.id.itemList) LinearLayout itemsListHeader;

        @InjectView(R.id.addFunds) LinearLayout addFunds;

        @InjectView(R.id.addExpense) LinearLayout addExpense;

        @InjectView(R.id.addExchange) LinearLayout addExchange;

        @InjectView(R.id.horizontalContainer) LinearLayout horizontalContainer;

        @InjectView(R.id.bidai_data) TextView bidaiData;

        /**
         * Only used inside loadTripBankRolls, which closes it before returning.
         */
        private Cursor mCursor;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // onCreateView has already run, so the injected tripTitle exists here. The title is
            // upper-cased with the default locale.
            mTrip = getActivity().getIntent().getParcelableExtra("trip");
            tripTitle.setText(mTrip.title.toUpperCase());
            getActivity().setTitle(getString(R.string.tripDetailMenuTitle));

            // On the first display both this call and the one in onStart run; the container is
            // cleared on each load, so the balances are not listed twice.
            loadTripBankRolls();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.trip_detail_menu_grid, container, false);

            ButterKnife.inject(this, view);

            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();

            // Runs after super.onDestroyView so the bound fields stop pointing at the destroyed
            // views.
            ButterKnife.reset(this);
        }

        @Override
        public void onStart() {
            super.onStart();

            // Also runs when the user comes back from any of the four screens, picking up balances
            // changed there.
            loadTripBankRolls();
        }

        @OnClick(R.id.itemList)
        public void itemsListHeaderClick() {
            // All four screens get the same trip extra and the same request code; the balances are
            // refreshed by onStart rather than by any result.
            Intent it = new Intent(getActivity(), TripDetailElementsActivity.class);

            it.putExtra("trip", mTrip);

            startActivityForResult(it, 666);
        }

        @OnClick(R.id.addFunds)
        public void itemsListAddFundsClick() {
            Intent it = new Intent(getActivity(), AddMoneyMenuActivity.class);

            it.putExtra("trip", mTrip);

            startActivityForResult(it, 666);
        }

        @OnClick(R.id.addExpense)
        public void itemsListAddExpenseClick() {
            Intent it = new Intent(getActivity(), AddExpenseActivity.class);

            it.putExtra("trip", mTrip);

            startActivityForResult(it, 666);
        }

        @OnClick(R.id.addExchange)
        public void itemsListAddExchangeClick() {
            Intent it = new Intent(getActivity(), AddExchangeActivity.class);

            it.putExtra("trip", mTrip);

            startActivityForResult(it, 666);
        }

        private void loadTripBankRolls() {
            // start_date is shown as stored, with no formatting.
            bidaiData.setText(mTrip.start_date);

            String[] mProjection = {
                    "currency",
                    "amount"
            };

            String mSelectionClause = "trip_id = ?";

            String[] mSelectionArgs = {""};

            // The trip id fills the single placeholder in trip_id = ?.
            mSelectionArgs[0] = String.valueOf(mTrip.id);

            mCursor = getActivity().getContentResolver()
                    .query(MagicApp.Bankrolls.CONTENT_URI, 
                            mProjection, 
                            mSelectionClause, 
                            mSelectionArgs, 
                            "currency DESC");

            if (mCursor != null && mCursor.getCount() > 0) {
                // Looked up by id through the activity; this is the same view that is bound to
                // horizontalContainer.
                final ViewGroup ll = (ViewGroup) getActivity().findViewById(R.id.horizontalContainer);

                // Removing the old rows first is what keeps repeated loads from duplicating them.
                ll.removeAllViews();

                while (mCursor.moveToNext()) {
                    String currency = mCursor.getString(mCursor.getColumnIndex("currency"));
                    // Turns the stored currency code into the symbol shown after the amount.
                    String symbol = CurrencyHelper.symbolFromShorthand(currency);
                    double amount = mCursor.getDouble(mCursor.getColumnIndex("amount"));

                    LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View v = inflater.inflate(R.layout.trip_detail_menu_currency_item, null);
                    TextView t = (TextView) v.findViewById(R.id.currencyItem);

                    // String.format uses the default locale, so 12.5 becomes "12.50" followed by
                    // the symbol, or "12,50" where the comma is the decimal separator.
                    t.setText(String.format("%.2f", amount) + symbol);
                    // Each row goes in at index 0, which reverses the cursor's currency DESC
                    // order: rows USD then EUR end up displayed as EUR, USD.
                    ll.addView(v, 0, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            } else {
                // With no bankroll rows, the container keeps whatever it showed before and only an
                // info log is written.
                Log.i(TAG, "Ez dago Bankroll-ik!");
            }
            // The cursor is closed whether or not it had rows.
            if (mCursor != null) mCursor.close();
        }
    }
}
