package eu.welvilio.ampokitapenak.lib;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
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

/**
 * Activity very similar to AddMoneyFormActivity, but much more simple.
 * It offers just two input fields and a simple button that subtracts some money from one currency
 * and adds a certain amount of a different currency.
 *
 */
public class AddExchangeActivity extends ContentActionBarActivity {

	/**
	 * Puts a fresh AddExchangeFragment into R.id.container, unless a recreated activity has
	 * restored one. The fragment reads the trip from this activity's intent, so the intent must
	 * carry a "trip" extra.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fragmentManager = this.getSupportFragmentManager();
		if (savedInstanceState == null)
			fragmentManager.beginTransaction()
					.replace(R.id.container, new AddExchangeFragment()).commit();
	}


	/**
	 * Form that moves money between two bankrolls of one trip. It records an exchange row, debits
	 * the source currency and credits the destination currency, creating the destination bankroll
	 * if there is none.
	 */
	public static class AddExchangeFragment extends Fragment {

		private static final String TAG = "AddExchangeFragment";
		@InjectView(R.id.addExchangeSrcCurrency) CurrencySelector mSrcCurrency;
		@InjectView(R.id.addExchangeSrcAmount) EditText mSrcAmount;
		@InjectView(R.id.addExchangeDstCurrency) CurrencySelector mDstCurrency;
		@InjectView(R.id.addExchangeDstAmount) EditText mDstAmount;

		private TripData mTrip;

		/**
		 * An empty public constructor lets the framework re-create the fragment after the activity
		 * is rebuilt.
		 */
		public AddExchangeFragment() { }

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			this.setHasOptionsMenu(true);

			// The "trip" extra must be present; mTrip.id is used just below and in every query of
			// this form.
			mTrip = getActivity().getIntent().getParcelableExtra("trip");

			getActivity().setTitle(getString(R.string.addExchangeTitle));

			// Both selectors are scoped to this trip's id.
			mSrcCurrency.setTripId(String.valueOf(mTrip.id));
			mDstCurrency.setTripId(String.valueOf(mTrip.id));

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Injection has to happen here, because onActivityCreated runs after onCreateView and
			// already uses the selectors.
			View view = inflater.inflate(R.layout.add_exchange_form, container, false);
			ButterKnife.inject(this, view);
			return view;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// Drops the injected views so the fragment keeps no references to a destroyed view
			// tree.
			ButterKnife.reset(this);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.dirua_gehitu, menu);
		}

		/**
		 * Handles only R.id.add_money. It returns true whenever the action is consumed, including
		 * when a dialog is shown. Other items and a failed validation go to super.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean result = false;
			int id = item.getItemId();
			if (id == R.id.add_money) {
				if(validate()) {

					String src_currency_code = mSrcCurrency.getCurrencyCode();
					// validate() has already checked that both amounts parse.
					double src_amount = Double.parseDouble(mSrcAmount.getText().toString());
					String dst_currency_code = mDstCurrency.getCurrencyCode();
					double dst_amount = Double.parseDouble(mDstAmount.getText().toString());

					// Check that the user has enough money in such source bankroll
					String mProjection[] = { "currency", "amount" };
					String mSelectionClause = "trip_id = ? AND currency = ?";
					String[] mSelectionArgs = new String[2];
					mSelectionArgs[0] = String.valueOf(mTrip.id);
					mSelectionArgs[1] = src_currency_code;
					Cursor mCursor = getActivity().getContentResolver().query(
							MagicApp.Bankrolls.CONTENT_URI,
							mProjection,
							mSelectionClause,
							mSelectionArgs,
							"currency DESC"
					);
					// Only the first matching row is read. A null cursor or no row means the
					// source currency has no bankroll for this trip.
					if (mCursor != null && mCursor.getCount() > 0) {
						mCursor.moveToNext();
						double currentBalanceForCurrency = mCursor.getDouble(mCursor.getColumnIndex("amount"));
						mCursor.close();
						// An amount equal to the balance is accepted and leaves it at zero, e.g.
						// 100.0 - 100.0 = 0.0.
						if( src_amount > currentBalanceForCurrency ) {
							Log.e(TAG, "Trying to exchange more money than what's currently available");
							this.displayMessageBox(getString(R.string.notEnoughBalanceTitle), getString(R.string.notEnoughBalanceMsg), R.string.ok);
							result = true;
						} else {

							// Store this Exchange in the Content Provider
							ContentValues newValuesExchange = new ContentValues();
							// The exchange row is written before either bankroll changes, so it is
							// already stored if a later update throws.
							newValuesExchange.put("input_currency", src_currency_code);
							newValuesExchange.put("input_amount", src_amount);
							newValuesExchange.put("output_currency", dst_currency_code);
							newValuesExchange.put("output_amount", dst_amount);
							newValuesExchange.put("uid", UUID.randomUUID().toString());
							// Seconds, not milliseconds, stored as a string, e.g. 12345 ms gives
							// "12".
							newValuesExchange.put("timestamp", String.valueOf(System.currentTimeMillis()/1000L));
							newValuesExchange.put("trip_id", mTrip.id);
							newValuesExchange.put("deleted", 0); // Not deleted yet!

							Uri exchangesUri = getActivity().getContentResolver().insert(
									MagicApp.Exchanges.CONTENT_URI,
									newValuesExchange
							);

							long exchangeLocalId = ContentUris.parseId(exchangesUri);
							Log.i(TAG, "Saved Exchange item with ID " + exchangeLocalId);


							// Update the source bankroll with the corresponding amount
							currentBalanceForCurrency -= src_amount;

							ContentValues mUpdateValues = new ContentValues();
							mUpdateValues.put("amount", currentBalanceForCurrency);
							// This reuses the source selection, so only this trip's
							// source-currency row is written.
							int mRowsUpdated = getActivity().getContentResolver().update(
									MagicApp.Bankrolls.CONTENT_URI,
									mUpdateValues,
									mSelectionClause,
									mSelectionArgs
							);

							if (mRowsUpdated != 1) // Only one row should be affected!
								throw new RuntimeException("Error updating bankroll value for source currency");

							//Add the destination amount to the corresponding Bankroll
							mProjection = new String[]{"currency", "amount"};
							mSelectionClause = "trip_id = ? AND currency = ?";
							mSelectionArgs = new String[2];
							mSelectionArgs[0] = String.valueOf(mTrip.id);
							mSelectionArgs[1] = dst_currency_code;
							// When both currencies are the same, this reads the row just debited.
							// The net change is then dst_amount - src_amount, e.g. 100.0 - 30.0 +
							// 30.0 = 100.0.
							mCursor = getActivity().getContentResolver().query(
									MagicApp.Bankrolls.CONTENT_URI,
									mProjection,
									mSelectionClause,
									mSelectionArgs,
									"currency DESC"
							);
							if (mCursor != null && mCursor.getCount() > 0) {
								// If we already have some money in such bankroll, then increment it by such amount
								mCursor.moveToNext();

								// e.g. an existing 40.0 plus dst_amount 60.0 is stored as 100.0.
								double destBalanceForCurrency = mCursor.getDouble(mCursor.getColumnIndex("amount"));
								mCursor.close();
								destBalanceForCurrency += dst_amount;

								mUpdateValues = new ContentValues();
								mUpdateValues.put("amount", destBalanceForCurrency);
								mRowsUpdated = getActivity().getContentResolver().update(
										MagicApp.Bankrolls.CONTENT_URI,
										mUpdateValues,
										mSelectionClause,
										mSelectionArgs
								);

								if(mRowsUpdated != 1) // Only one row should be affected!
									throw new RuntimeException("Error updating bankroll value for destination currency");

							} else {
								if (mCursor != null) mCursor.close();

								// This not yet exists in such Bankroll, so initialize a new one!
								try {
									// A new destination bankroll starts at exactly dst_amount.
									ContentValues newValues = new ContentValues();
									newValues.put("currency", dst_currency_code);
									newValues.put("amount", dst_amount);
									newValues.put("trip_id", mTrip.id);

									Uri bankrollsUri = getActivity().getContentResolver().insert(
											MagicApp.Bankrolls.CONTENT_URI,
											newValues
									);

									long bankrollsLocalId = ContentUris.parseId(bankrollsUri);
									Log.i(TAG, "Saved Exchanged Bankroll item with ID " + bankrollsLocalId);
								} catch (Exception e) {
									throw e;
								}
							}

							// The activity closes only after every write has returned without
							// throwing.
							getActivity().finish();
							result = true;
						}
					} else {
						if (mCursor != null) mCursor.close();
						// There is no bankroll for the source currency
						Log.e(TAG, "Can't add exchange for non-existing currency");
						this.displayMessageBox(getString(R.string.nonExistingCurrencyTitle), getString(R.string.nonExistingCurrencyMsg), R.string.ok);
						result = true;
					}

				} else {
					result = super.onOptionsItemSelected(item);
				}
			} else {
				result = super.onOptionsItemSelected(item);
			}
			return result;

		}

		/**
		 * Clears both errors first so a corrected field loses its old message. Each field that is
		 * empty or not a number, such as a lone ".", is flagged separately, so both can show an
		 * error at once.
		 */
		private boolean validate() {
			boolean result = true;

			ErrorBoxHelper.clearError(mSrcAmount);
			ErrorBoxHelper.clearError(mDstAmount);

			if (!ErrorBoxHelper.isDecimal(mSrcAmount)) {
				result = false;
				ErrorBoxHelper.displayError(getActivity(), mSrcAmount, getString(R.string.decimal_error));
			}
			if (!ErrorBoxHelper.isDecimal(mDstAmount)) {
				result = false;
				ErrorBoxHelper.displayError(getActivity(), mDstAmount, getString(R.string.decimal_error));
			}

			return result;
		}

		/**
		 * Shows an alert whose single button just dismisses it. Title and text are resolved
		 * strings, while the button takes a string resource id.
		 */
		public void displayMessageBox(String title, String text, int OkStringResource) {

			new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(text)
					.setPositiveButton(OkStringResource, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
                            // Nothing to do, the dialog just closes
						}
					})
					.setIcon(android.R.drawable.ic_dialog_alert).show();

		}

	}

}
