/*
 * Shows one expense of a trip, with its title, a summary line and a receipt image, and lets the
 * user edit or soft-delete it. The activity passes its intent extras, which carry "expense" and
 * "trip" parcelables, to an ExpenseDetailFragment as arguments; the fragment reads them in
 * onActivityCreated and fills its views. Edit starts the edit screen from the activity, so the
 * result reaches the activity's onActivityResult, which hands it back through updateContent.
 * Deleting a non-mileage expense first adds its amount back to the trip's bankroll for that
 * currency, then marks the expense deleted.
 */
package eu.welvilio.ampokitapenak.lib;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.content.ExpenseData;
import eu.welvilio.ampokitapenak.lib.content.MagicApp;
import eu.welvilio.ampokitapenak.lib.content.TripData;
import eu.welvilio.ampokitapenak.lib.utils.CurrencyHelper;
import eu.welvilio.ampokitapenak.lib.utils.ExpenseType;

public class ExpenseDetailActivity extends ContentActionBarActivity
{

    /**
     * Tags the edit request so onActivityResult can tell its result apart from others.
     */
    private static final int REQUEST_CODE_EDIT = 5;

    /**
     * Kept so results from the edit screen can be forwarded; onCreate sets it on both the fresh
     * path and the restored path.
     */
    ExpenseDetailFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // A recreated activity keeps the restored fragment, whose arguments hold the last edit.
        if (savedInstanceState != null) {
            fragment = (ExpenseDetailFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            return;
        }

        fragment = new ExpenseDetailFragment();
        // The fragment takes the activity's extras as its arguments, so the expense and trip stay
        // with it across recreation.
        fragment.setArguments(getIntent().getExtras());

		FragmentManager       fragmentManager = getSupportFragmentManager();
		FragmentTransaction   transaction     = fragmentManager.beginTransaction();

        transaction.replace(R.id.container, fragment).commit();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_EDIT) {
            // The fragment starts the edit through getActivity().startActivityForResult, so the
            // result comes here and not to the fragment. It is passed on only for a successful
            // edit; a cancelled edit leaves the view as it is.
            fragment.updateContent(data);
        }
    }

    public static class ExpenseDetailFragment extends Fragment
	{
		private static final String      TAG     = "ExpenseDetailFragment";

		/**
		 * Replaced by updateContent after an edit, while the trip is only ever read from the
		 * arguments.
		 */
		private ExpenseData  expense;

        private TripData trip;

		@InjectView(R.id.expenseDetailTitle) TextView   mTitle;
		@InjectView(R.id.expenseDetailBody) TextView   mBody;
		@InjectView(R.id.expenseDetailImage) ImageView   mImage;

		public ExpenseDetailFragment() { }

		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);

			// This runs on both a fresh start and a recreation; after updateContent the arguments
			// hold the edited expense.
			expense     = getArguments().getParcelable("expense");
            trip        = getArguments().getParcelable("trip");

			getActivity().setTitle( getString(R.string.expensesIndexTitle) );

			setHasOptionsMenu(true);

			// updateViews needs the views bound in onCreateView, which runs before this callback.
			updateViews();
		}

        /**
         * Replaces the shown expense with the edited one and keeps the trip. The data must carry
         * an "expense" extra. It is kept in the arguments too, so a recreated fragment shows it.
         */
        public void updateContent(Intent data) {
            expense = data.getParcelableExtra("expense");
            getArguments().putParcelable("expense", expense);
            updateViews();
        }

        /**
         * Rebuilds the title, the summary line and the image from the current expense. The type
         * decides the summary: a mileage expense shows its km value, and any other type shows its
         * amount followed by the symbol from CurrencyHelper. Both use two decimals in the default
         * locale; for example an amount of "12.5" shows as "12.50" before the symbol.
         */
        private void updateViews() {
            mTitle.setText(expense.title);

            final String currencyIcon = CurrencyHelper.symbolFromShorthand(expense.currency);
            final String localizedType = getString(ExpenseType.get(expense.type).getResId());
            // The amount is parsed for every type, so a mileage expense also needs a numeric
            // amount here.
            final double amount = Double.parseDouble(expense.amount);

            // Types are compared by their database names, ignoring case.
            if (ExpenseType.get(expense.type).getDbName().equalsIgnoreCase(ExpenseType.MILEAGE.getDbName())) {
                final double km_amount = Double.parseDouble(expense.km);

                mBody.setText(localizedType + "  |  " + String.format("%.2f", km_amount) + "KM  |  " + expense.date);
            } else {
                mBody.setText(localizedType + "  |  " + String.format("%.2f",
                        amount) + currencyIcon + "  |  " + expense.date);
            }

            // Loading image (if it exists)
            // Column projection
            String[]            mProjection     = { "image_local_url", "image_remote_url" };
            // The image columns are read again from the provider by the expense's uid rather than
            // taken from the parcel, so the URLs currently stored are used.
            String              mSelectionClause= "uid = ?";
            String[]            mSelectionArgs  = {""};
            mSelectionArgs[0]   = String.valueOf(expense.uid);

            Cursor mCursor = getActivity().getContentResolver().query(
                    MagicApp.Expenses.CONTENT_URI,
                    mProjection,                      // the columns to return for each row
                    mSelectionClause,                 // either null, or the the column filter statement
                    mSelectionArgs,                   // the actual filter (in case previous line is not null)
                    "timestamp DESC"
            );

            // If several rows share the uid, the newest by timestamp comes first and only that row
            // is used; with no row, no image is loaded.
            if (mCursor != null && mCursor.getCount() > 0) {
                // We are treating only ONE expense detail
                mCursor.moveToNext();

                String localImagePath = mCursor.getString(mCursor.getColumnIndex("image_local_url"));
                String remoteImageUrl = mCursor.getString(mCursor.getColumnIndex("image_remote_url"));
                // A non-empty remote URL takes precedence; otherwise the local path is loaded as a
                // Uri and resized to 960 by 960 pixels. A null remote URL makes the comparison
                // throw, the catch takes it, and the view shows no image while the message is
                // logged.
                try {
                    if (!remoteImageUrl.equalsIgnoreCase("")) {
                        Picasso.with(getActivity()).load(remoteImageUrl).into(mImage);
                    } else {

                        Picasso.with(getActivity()).
                                load(Uri.parse(localImagePath)).
                                resize(960, 960).
                                into(mImage);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Ezin izan da irudia kargatu: " + e.getMessage());
                }

            }
            // Closed on both paths, whether or not a row was found.
            if (mCursor != null) mCursor.close();




        }

        @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View v = inflater.inflate(R.layout.expense_detail, container, false);
			// Binds the @InjectView fields to the inflated view before it is returned.
			ButterKnife.inject(this, v);
			return v;
		}

		@Override
		public void onDestroyView()
		{
			super.onDestroyView();
			// Clears the bound views so none is used after the view is destroyed.
			ButterKnife.reset(this);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
		{
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.gastua, menu);
		}

        @Override
        public boolean onOptionsItemSelected(MenuItem item)
        {
            // Starts as true, so delete and edit count as handled; only other items are left to
            // the superclass.
            boolean handled = true;
            switch (item.getItemId())
            {
                case R.id.delete:
                    showDeleteDialog();
                    break;
                case R.id.edit:
                    // The edit screen gets both the expense and its trip, the same extras this
                    // screen receives.
                    Intent intent = new Intent(getActivity(), EditExpenseActivity.class);
                    intent.putExtra("expense", expense);
                    intent.putExtra("trip", trip);
                    getActivity().startActivityForResult(intent, REQUEST_CODE_EDIT);
                    break;
                default:
                    handled = super.onOptionsItemSelected(item);
                    break;
            }

            return handled;
        }

        /**
         * Confirming deletes the expense and closes the activity; cancelling only dismisses the
         * dialog.
         */
        private void showDeleteDialog() {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

            alertDialogBuilder.setTitle(R.string.delete_expense_title);

            alertDialogBuilder
                    .setMessage(R.string.delete_expense_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            deleteExpense();
                            getActivity().finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
        }

        /**
         * Order matters: the bankroll is restored before the expense row is marked deleted, so if
         * the bankroll update throws, the expense is not marked. Mileage expenses skip the
         * bankroll step. The row is found by uid and stays in place with deleted set to 1 and a
         * timestamp in seconds.
         */
        private void deleteExpense() {
            if (!ExpenseType.get(expense.type).getDbName().equalsIgnoreCase(ExpenseType.MILEAGE.getDbName())) {
                // If we are talking about a cash / credit balance type of expense
                updateBankroll();
            }
            ContentValues values = new ContentValues();
            values.put("deleted", 1);
            values.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            getActivity().getContentResolver().update(
                    MagicApp.Expenses.CONTENT_URI,
                    values,
                    "uid = ?", new String[]{expense.uid});
        } // deleteExpense

        /**
         * Adds the expense amount back to the trip's balance for the expense's currency, reading
         * and writing with the same trip and currency filter. For example a balance of 100.0 and
         * an expense amount of "25.50" store 125.5. When no balance row matches, nothing changes
         * and an error is logged, but the deletion still goes ahead.
         */
        private void updateBankroll() {
            // Updating bankroll to reflect the restoring of expense amount if applicable

            // 1.) Getting old bankroll amount from DB
            // Column projection
            String[]            mProjectionExpense     = { "currency", "amount" };
            String              mSelectionClauseExpense= "trip_id = ? AND currency = ?";
            String[]            mSelectionArgsExpense  = {String.valueOf(trip.id), expense.currency};

            Cursor mCursor2 = getActivity().getContentResolver().query(
                    MagicApp.Bankrolls.CONTENT_URI,
                    mProjectionExpense,                      // the columns to return for each row
                    mSelectionClauseExpense,                 // either null, or the the column filter statement
                    mSelectionArgsExpense,                   // the actual filter (in case previous line is not null)
                    "currency DESC"
            );

            if (mCursor2 != null && mCursor2.getCount() > 0) {
                // We are treating only ONE bankroll
                mCursor2.moveToNext();

                // Only the first matching row is read.
                double currentBalanceForCurrency = mCursor2.getDouble(mCursor2.getColumnIndex("amount"));
                // The cursor is closed before the update, and the else branch closes it too, so it
                // is released on every path.
                mCursor2.close();

                // 2.) Adding to old balance and updating bankroll
                currentBalanceForCurrency += Double.parseDouble(expense.amount);

                ContentValues mUpdateValues = new ContentValues();
                mUpdateValues.put("amount", currentBalanceForCurrency);

                int mRowsUpdated = getActivity().getContentResolver().update(
                        MagicApp.Bankrolls.CONTENT_URI,
                        mUpdateValues,                              // the columns to update
                        mSelectionClauseExpense,                    // the column to select on
                        mSelectionArgsExpense                       // the value to compare to
                );

                // Zero or several matching bankroll rows both throw, which also stops
                // deleteExpense before it marks the expense.
                if (mRowsUpdated != 1) {
                    throw new RuntimeException("Error updating bankroll value for currency");
                }
            } else {
                if (mCursor2 != null) mCursor2.close();
                Log.e(TAG, "No balance exists for given currency");
            }
        } // updateBankroll
	}
}
