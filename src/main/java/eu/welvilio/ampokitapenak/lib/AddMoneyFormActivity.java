/*
 * Records money added to a trip and credits the matching bankroll. The activity places one
 * AddMoneyFormFragment in R.id.container. The fragment reads the "source" string and the "trip"
 * parcelable from the activity's intent in onActivityCreated and keeps them for the save. Views
 * are bound in onCreateView, which runs before onActivityCreated passes the trip id to the
 * currency selector. Pressing the add_money item validates the amount, inserts a Transfer row,
 * then raises the trip's bankroll for that currency or creates one, and finishes the activity.
 */
package eu.welvilio.ampokitapenak.lib;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.content.MagicApp;
import eu.welvilio.ampokitapenak.lib.content.TripData;
import eu.welvilio.ampokitapenak.lib.utils.ErrorBoxHelper;
import eu.welvilio.ampokitapenak.lib.view.CurrencySelector;

import java.util.UUID;

public class AddMoneyFormActivity extends ContentActionBarActivity {

	/**
	 * Adds the fragment only on a fresh start; after recreation the FragmentManager restores the
	 * old one, and adding another would stack two forms in the container.
	 */
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		if (savedInstanceState == null)
			fragmentManager.beginTransaction()
					.replace(R.id.container, new AddMoneyFormFragment()).commit();
	}

	
	public static class AddMoneyFormFragment extends Fragment {

        private static final String TAG = "AddMoneyFormFragment";
        @InjectView (R.id.diruKopurua) EditText mKopurua;
		@InjectView (R.id.currencySelector) CurrencySelector mCurrencySelector;

        /**
         * Funding kind from the intent, stored as-is in each transfer row; "visa" and "cash", in
         * any case, also pick the title.
         */
        private String source;

		private TripData mTrip;
		
		public AddMoneyFormFragment() { }
		
		@Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without this the fragment's onCreateOptionsMenu is never called and the save item
            // never appears.
            setHasOptionsMenu(true);
        } 
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			source = getActivity().getIntent().getStringExtra("source");

            mTrip = getActivity().getIntent().getParcelableExtra("trip");
			
			// Any other source value leaves the activity title unchanged.
			if (source.equalsIgnoreCase("visa")) {
				getActivity().setTitle(getString(R.string.addMoneyFormTitleVisa));
			} else if (source.equalsIgnoreCase("cash")) {
				getActivity().setTitle(getString(R.string.addMoneyFormTitleCash));
			}

			// mCurrencySelector is already bound here because onCreateView runs before
			// onActivityCreated.
			mCurrencySelector.setTripId(String.valueOf(mTrip.id));

		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.add_money_form, container, false);
			ButterKnife.inject(this, view);
			return view;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// Nulls the bound fields so the fragment keeps no references to the destroyed views.
			ButterKnife.reset(this);
		}
		
		@Override
	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
	        inflater.inflate(R.menu.dirua_gehitu, menu);
	    }
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean result = false;
			int id = item.getItemId();
			// Any other item, or a failed validation, goes to the superclass, whose answer is
			// returned.
			if (id == R.id.add_money) {
				if(validate()) {

					// Save the Transfer entry
					//Gehitu transferentzia:
					String currency_code = mCurrencySelector.getCurrencyCode();
					// validate() has already checked that the amount parses.
					double amount = Double.parseDouble(mKopurua.getText().toString());

					ContentValues values = new ContentValues();
					values.put("source", source);
					values.put("currency", currency_code);
					values.put("amount", amount);
					values.put("uid", UUID.randomUUID().toString());
					// Unix time in whole seconds, as a string: 123456 ms becomes "123" by integer
					// division.
					values.put("timestamp", String.valueOf(System.currentTimeMillis()/1000L));
					values.put("trip_id", mTrip.id);
					values.put("deleted", 0); // Not deleted yet!

					Uri transfersUri = getActivity().getContentResolver().insert(
							MagicApp.Transfers.CONTENT_URI,
							values
					);

					// parseId reads the trailing numeric id of the returned content URI; it is
					// used only for the log.
					long transferLocalId = ContentUris.parseId(transfersUri);
                    Log.i(TAG, "Saved Transfer item with ID " + transferLocalId);

					//Gehitu dirua aurrekontuari:

					// Query the Content Provider in order to know if this Trip already has some money
					// in that currency bankroll
					String mProjection[] = { "amount" };
					// The update below reuses this clause and these arguments, so it writes
					// exactly the rows this query read.
					String mSelectionClause = "trip_id = ? AND currency = ?";
					String mSelectionArgs[] = new String[2];
					mSelectionArgs[0] = String.valueOf(mTrip.id);
					mSelectionArgs[1] = currency_code;
					Cursor mCursor = getActivity().getContentResolver().query(
							MagicApp.Bankrolls.CONTENT_URI,
							mProjection,
							mSelectionClause,
							mSelectionArgs,
							"currency DESC"
					);

					// A non-empty cursor means a bankroll exists for this trip and currency. The
					// cursor starts before its first row, so moveToNext lands on row one, and only
					// that row is read.
					if(mCursor != null && mCursor.getCount() > 0) {
						try {
							// If we already have some money in such bankroll, then increment it by such amount
							mCursor.moveToNext();

							double currentBalanceForCurrency = mCursor.getDouble(mCursor.getColumnIndex("amount"));
							mCursor.close();
							// Read, add, write back: a balance of 50.0 plus an amount of 20.5
							// writes 70.5.
							currentBalanceForCurrency += amount;

							ContentValues mUpdateValues = new ContentValues();
							mUpdateValues.put("amount", currentBalanceForCurrency);
							int mRowsUpdated = getActivity().getContentResolver().update(
									MagicApp.Bankrolls.CONTENT_URI,
									mUpdateValues,
									mSelectionClause,
									mSelectionArgs
							);

							// A count other than one is only logged; the transfer row is already
							// stored and the activity still finishes.
							if (mRowsUpdated != 1) { // We are only expecting one row to be affected!
                                Log.e(TAG, "Error updating bankroll value for currency");
                            }
						} catch (Exception e) {
							throw e;
						}
					} else if (mCursor != null && mCursor.getCount() == 0) {
						// This bankroll does not yet exist, we must create one!
						mCursor.close();
						// The new bankroll starts at the entered amount, for example 20.5, for
						// this trip and currency.
						try {
							ContentValues newValues = new ContentValues();
							newValues.put("currency", currency_code);
							newValues.put("amount", amount);
							newValues.put("trip_id", mTrip.id);

							Uri bankrollsUri = getActivity().getContentResolver().insert(
									MagicApp.Bankrolls.CONTENT_URI,
									newValues
							);

							long bankrollsLocalId = ContentUris.parseId(bankrollsUri);
                            Log.i(TAG, "Saved Bankroll item with ID " + bankrollsLocalId);
						} catch (Exception e) {
							throw e;
						}
					}

					// Ends the form once both writes are done; true marks the item as handled.
					getActivity().finish();
					result = true;
				} else {
					result = super.onOptionsItemSelected(item);
				}
			} else {
				result = super.onOptionsItemSelected(item);
			}
			return result;
		}
		
		/**
		 * Only checks that the amount field holds a number, clearing any earlier error first. Empty
		 * text or text such as a lone "." is flagged.
		 */
		private boolean validate() {
			boolean result = true;

            ErrorBoxHelper.clearError(mKopurua);

			if (!ErrorBoxHelper.isDecimal(mKopurua)) {
				result = false;
                ErrorBoxHelper.displayError(getActivity(), mKopurua,getString(R.string.decimal_error));
			}

			return result;
		}

	}
	
}
