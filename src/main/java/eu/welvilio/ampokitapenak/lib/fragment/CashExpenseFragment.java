/*
 * Edits an existing cash expense and writes it back through the content provider while keeping the
 * trip's per-currency bankroll balances in step. onActivityCreated reads the "expense" and "trip"
 * arguments, sets up the spinner, date picker and currency selector, and fills the form. The
 * spinner position decides which inputs are shown and validated. On confirm, a valid form first
 * refunds the old amount to its old currency unless the stored type is mileage. For a non-mileage
 * new type, a bankroll row is created for the new currency if missing and the new amount is
 * subtracted. The expense row is then updated by uid and the activity finishes with the updated
 * ExpenseData. Photo results come back through treatPhoto and are saved with the next confirm.
 */
package eu.welvilio.ampokitapenak.lib.fragment;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.content.ExpenseData;
import eu.welvilio.ampokitapenak.lib.content.MagicApp;
import eu.welvilio.ampokitapenak.lib.content.TripData;
import eu.welvilio.ampokitapenak.lib.utils.CurrencyHelper;
import eu.welvilio.ampokitapenak.lib.utils.ErrorBoxHelper;
import eu.welvilio.ampokitapenak.lib.utils.ExpenseType;
import eu.welvilio.ampokitapenak.lib.utils.ExpenseTypeAdapter;
import eu.welvilio.ampokitapenak.lib.view.CurrencySelector;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment that shows an input form for editing a CASH expense. Notice that if the selected expense type is
 * MileageAllowance, then nothing is substracted from any bankroll.
 */
public class CashExpenseFragment extends ExpenseFragment implements DatePickerDialogFragment.DatePickerListener {

    private static final String TAG = "CashExpenseFragment";

    /**
     * Injected fields are bound in onCreateView and nulled in onDestroyView, so they are only
     * usable while the view exists.
     */
    @InjectView(R.id.newExpenseCashMota) Spinner mCashMotaSpinner;
    @InjectView(R.id.newExpenseCashBestelakoMota) EditText mBestelakoMota;
    @InjectView(R.id.currencySelectorCash) CurrencySelector mCurrencySelector;
    @InjectView(R.id.newExpenseCashKopurua) EditText mCashKopurua;
    @InjectView(R.id.newExpenseCashKmKopurua) EditText mCashKmKopurua;
    @InjectView(R.id.newExpenseCashKontzeptua) EditText mCashKontzeptua;
    @InjectView(R.id.newExpenseCashDatePicker) EditText mCashDatePicker;
    @InjectView(R.id.newExpenseCashImage) ImageView mCashImage;

    /**
     * Supplies the trip id used for the currency selector and for every bankroll query and update.
     */
    private TripData mTrip;

    private ExpenseTypeAdapter expenseTypeAdapter;

    /**
     * Shared layout params built lazily by setLayoutParams. hidden collapses a field to zero
     * height, and unhidden restores wrap-content height with margins.
     */
    private LinearLayout.LayoutParams hidden;
    private LinearLayout.LayoutParams unhidden;
    /**
     * Pixel margins derived from dp values, used only to build unhidden.
     */
    private int leftMargin;
    private int rightMargin;
    private int bottomMargin;

    /**
     * The record being edited. Its uid selects the row to update, and its stored amount and
     * currency are what giveBackOldAmount refunds. It is overwritten with the new values and
     * returned to the caller on success.
     */
    private ExpenseData expenseData;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments must carry Parcelables under "expense" and "trip"; preloadData and the
        // trip id lookup dereference both without checks.
        expenseData = getArguments().getParcelable("expense");

        mTrip = getArguments().getParcelable("trip");

        // Needed for onCreateOptionsMenu to run and add the confirm item.
        setHasOptionsMenu(true);

        // Inject adapter to our expense type spinner
        expenseTypeAdapter = new ExpenseTypeAdapter(getActivity(), false);
        // The adapter must be set before preloadData so getPosition can locate the stored type.
        mCashMotaSpinner.setAdapter(expenseTypeAdapter);

        /// DATE PICKER  -- BEGIN
        mCashDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
                // The chosen date comes back through onDateSet on this fragment.
                dialogFragment.setListener(CashExpenseFragment.this);

                dialogFragment.show(getFragmentManager(), "datePicker");
            }
        });
        /// DATE PICKER  -- END

        // Set currency selector trip ID
        mCurrencySelector.setTripId(String.valueOf(mTrip.id));

        // Runs last, after the adapter and selector are ready.
        preloadData();
    }

    private void preloadData(){
        mCashDatePicker.setText(expenseData.date);
        // Selecting the stored type lets the spinner's selection listener lay out the fields for
        // that type.
        mCashMotaSpinner.setSelection(expenseTypeAdapter.getPosition(ExpenseType.get(expenseData.type)));
        // The stored value is a currency code; CurrencyHelper turns it into the text the selector
        // shows.
        mCurrencySelector.setText(CurrencyHelper.getCurrency(getActivity(), expenseData.currency));
        mBestelakoMota.setText(expenseData.other_type);
        // Amount and km are stored as strings and shown as-is.
        mCashKopurua.setText(expenseData.amount);
        mCashKmKopurua.setText(expenseData.km);
        mCashKontzeptua.setText(expenseData.title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.add_expense_tab_cash, container, false);
        // Binds the annotated fields and the spinner and image listeners to views inside this
        // layout.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops view references after the base class tears the view down.
        ButterKnife.reset(this);
    }

    @Override
    public void onDateSet(int year, int month, int day) {
        // Zero-padding makes month 3 and day 7 come out as "03" and "07", the shape validate's
        // date pattern requires.
        mCashDatePicker.setText(String.format("%04d-%02d-%02d", year, month, day));
    }

    private void setLayoutParams(){
        // Converts dp to pixels for the current density. For example, 10dp at density 2.0 gives 20
        // px; the cast truncates fractions.
        leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        // Zero height is what frees the space, since INVISIBLE alone keeps it.
        hidden = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        unhidden = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        unhidden.setMargins(leftMargin, 0, rightMargin, bottomMargin);
    }

    /**
     * Shows only the inputs the selected type needs. INVISIBLE alone would still reserve the
     * field's space, so hidden fields also get zero height. Position 7 shows only the km field; 8
     * adds the extra type field to amount and currency; any other position shows amount and
     * currency only. Positions 7 and 8 must stay in step with validate(), which checks fields by
     * the same spinner positions.
     */
    @OnItemSelected(R.id.newExpenseCashMota)
    public void pickedExpenseType(int position){
        // The params are built once, on the first selection, and reused for every later one.
        if(hidden == null || unhidden == null) { setLayoutParams(); }

        switch(position){
            case 7:
                mBestelakoMota.setVisibility(View.INVISIBLE);
                mBestelakoMota.setLayoutParams(hidden);
                mCashKmKopurua.setVisibility(View.VISIBLE);
                mCashKmKopurua.setLayoutParams(unhidden);
                mCashKopurua.setVisibility(View.INVISIBLE);
                mCashKopurua.setLayoutParams(hidden);
                mCurrencySelector.setVisibility(View.INVISIBLE);
                mCurrencySelector.setLayoutParams(hidden);
                break;
            case 8:
                mBestelakoMota.setVisibility(View.VISIBLE);
                mBestelakoMota.setLayoutParams(unhidden);
                mCashKmKopurua.setVisibility(View.INVISIBLE);
                mCashKmKopurua.setLayoutParams(hidden);
                mCashKopurua.setVisibility(View.VISIBLE);
                mCashKopurua.setLayoutParams(unhidden);
                mCurrencySelector.setVisibility(View.VISIBLE);
                mCurrencySelector.setLayoutParams(unhidden);
                break;
            default:
                mBestelakoMota.setVisibility(View.INVISIBLE);
                mBestelakoMota.setLayoutParams(hidden);
                mCashKmKopurua.setVisibility(View.INVISIBLE);
                mCashKmKopurua.setLayoutParams(hidden);
                mCashKopurua.setVisibility(View.VISIBLE);
                mCashKopurua.setLayoutParams(unhidden);
                mCurrencySelector.setVisibility(View.VISIBLE);
                mCurrencySelector.setLayoutParams(unhidden);
                break;
        }
    }

    @OnClick(R.id.newExpenseCashImage)
    public void addPhotoCash(){
        // Mode "CASH" makes the base class launch the camera or gallery with request codes 50 or
        // 51, which treatPhoto matches.
        PhotoOptionsDialogFragment dialog = new PhotoOptionsDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("mode", "CASH");
        dialog.setArguments(bundle);
        // The dialog reports the camera or gallery choice to this fragment through
        // ExpenseFragment's callbacks.
        dialog.setListener(this);
        dialog.show(getActivity().getSupportFragmentManager(), "PhotoOptionsDialogFragment");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The edit_expense menu supplies the confirm_expense item handled below.
        inflater.inflate(R.menu.edit_expense, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean result = false;

        // validate only runs for the confirm item. A failed validation falls to the super call,
        // leaving the errors shown and nothing saved.
        if (id == R.id.confirm_expense && validate()) {

            // Get the information from the fields
            String title = mCashKontzeptua.getText().toString();
            // The adapter's items are ExpenseType values, so the selected item can be compared
            // with ExpenseType.MILEAGE directly.
            ExpenseType expenseType = (ExpenseType) mCashMotaSpinner.getSelectedItem();
            String other_type = mBestelakoMota.getText().toString();
            // Inputs that are not numbers become 0.0 instead of being parsed, since parseDouble("")
            // throws. The field hidden for the selected type may legitimately be empty.
            double amount = 0.0;
            if(ErrorBoxHelper.isDecimal(mCashKopurua))
                amount = Double.parseDouble(mCashKopurua.getText().toString());
            double km_amount = 0.0;
            if(ErrorBoxHelper.isDecimal(mCashKmKopurua))
                km_amount = Double.parseDouble(mCashKmKopurua.getText().toString());
            // This is the currency code that selects and, if needed, creates the bankroll row
            // below.
            String currency = mCurrencySelector.getCurrencyCode();

            // The old amount goes back to the old currency's bankroll before the new one is taken
            if (ExpenseType.get(expenseData.type) != ExpenseType.MILEAGE) {
                // Skipped when the stored type is mileage, because a mileage expense never took
                // money from a bankroll.
                giveBackOldAmount();
            }

            // A mileage expense takes nothing from any bankroll: amount and currency are stored
            // empty, and only the km value is kept.
            if(expenseType == ExpenseType.MILEAGE) {

                ContentValues values = new ContentValues();

                values.put("title", title);
                values.put("type", expenseType.getDbName());
                // Other type, amount and currency are blanked even if the form still holds values
                // from another type.
                values.put("other_type", "");
                values.put("date", mCashDatePicker.getText().toString());
                values.put("amount", 0.0);
                values.put("km_amount", km_amount);
                values.put("currency", "");

                // Photo columns are written only when a new photo was picked. The remote URL is
                // emptied and the uploaded flag set to 0 for the new local image; otherwise the
                // stored image columns are left untouched.
                if(mPhotoUri != null){
                    values.put("image_local_url", mPhotoUri.toString());
                    values.put("image_remote_url", "");
                    values.put("image_uploaded", 0);
                }

                // Timestamp received from UNIX Epoch Time in seconds
                values.put("timestamp", String.valueOf(System.currentTimeMillis()/1000L));

                // The row is selected by the expense's uid; the number of rows changed is only
                // logged.
                int result_save = getActivity().getContentResolver().update(
                        MagicApp.Expenses.CONTENT_URI,
                        values,
                        "uid = ?",
                        new String[]{expenseData.uid}
                );

                // Copy new expense data data into object
                expenseData.title           = title;
                expenseData.type            = expenseType.getDbName();
                expenseData.other_type      = "";
                expenseData.date            = mCashDatePicker.getText().toString();
                // "0.0" is the same text String.valueOf(0.0) yields, matching the non-mileage
                // branch's format.
                expenseData.amount          = "0.0";
                // String.valueOf always gives a decimal form; for example, an entry of 12 is
                // stored back as "12.0".
                expenseData.km              = String.valueOf(km_amount);
                expenseData.currency        = "";

                Log.i(TAG, "Updated CASH expense item with result "+result_save);

                result = true;
                Intent resultIntent = new Intent();

                resultIntent.putExtra("expense", expenseData);

                // The caller receives the updated expense with RESULT_OK, and finish closes the
                // edit screen.
                getActivity().setResult(Activity.RESULT_OK, resultIntent);
                getActivity().finish();

            } else {

                // Before accessing the database, check for currency existence in the trip bankrolls
                // Projection contains the columns we want
                String[] mProjection =
                        {
                                "currency",
                                "amount"
                        };

                // Search string
                String mSelectionClause = "trip_id = ? AND currency = ?";

                // Search parameters
                String[] mSelectionArgs = { String.valueOf(mTrip.id), currency };

                // The first query only tests whether a bankroll row exists for this trip and
                // currency.
                Cursor mCursor = getActivity().getContentResolver()
                        .query(
                                MagicApp.Bankrolls.CONTENT_URI,  // The content URI of the bankrolls table
                                mProjection,             // The columns to return for each row
                                mSelectionClause,        // Selection criteria
                                mSelectionArgs,          // Selection arguments
                                "currency DESC");  // The sort order for the returned rows

                // Create an empty bankroll for the currency if none exists yet
                if (mCursor != null && mCursor.getCount() == 0){

                    // Values to insert into the content provider
                    ContentValues values = new ContentValues();
                    // The new row starts at 0.0, so an expense in a currency never funded drives
                    // its balance negative.
                    values.put("currency", currency);
                    values.put("amount", 0.0);
                    values.put("trip_id", mTrip.id);

                    // Insert the data into content provider
                    Uri bankrollUri = getActivity().getContentResolver().insert(MagicApp.Bankrolls.CONTENT_URI, values);

                    // Extract ID of the inserted element
                    long newId = ContentUris.parseId(bankrollUri);

                    Log.i(TAG, "Saved currency in balance with ID "+newId );
                } else if (mCursor == null) {
                    // A null cursor stops the save with an exception instead of continuing without
                    // a bankroll.
                    throw new RuntimeException("Errorea kurtsorea lortzean");
                }
                // Reached only with a non-null cursor, so the first cursor is closed on both
                // paths.
                mCursor.close();

                String[] mProjectionExpense =
                        {
                                "currency",
                                "amount"
                        };

                // Search string
                String mSelectionClauseExpense = "trip_id = ? AND currency = ?";

                // Search parameters
                String[] mSelectionArgsExpense = { String.valueOf(mTrip.id), currency };

                // Queries again so a row inserted just above, with amount 0.0, is found and
                // updated.
                Cursor mCursor2 = getActivity().getContentResolver()
                        .query(
                                MagicApp.Bankrolls.CONTENT_URI,  // The content URI of the bankrolls table
                                mProjectionExpense,             // The columns to return for each row
                                mSelectionClauseExpense,        // Selection criteria
                                mSelectionArgsExpense,          // Selection arguments
                                "currency DESC");  // The sort order for the returned rows

                if (mCursor2 != null && mCursor2.getCount() > 0){
                    // Only the first row is read; the selection names one trip and one currency.
                    mCursor2.moveToNext();

                    double currentBalanceForCurrency = mCursor2.getDouble(mCursor2.getColumnIndex("amount"));
                    mCursor2.close();

                    // Calculate the pending money substracting some expense
                    currentBalanceForCurrency = currentBalanceForCurrency - amount;

                    ContentValues mUpdateValues = new ContentValues();
                    mUpdateValues.put("amount", currentBalanceForCurrency);

                    // The update reuses the same trip and currency selection. Anything other than
                    // exactly one updated row aborts with an exception.
                    int mRowsUpdated = getActivity().getContentResolver().update(
                            MagicApp.Bankrolls.CONTENT_URI,   // the bankrolls content URI
                            mUpdateValues,                          // the columns to update
                            mSelectionClauseExpense,   // the column to select on
                            mSelectionArgsExpense      // the value to compare to
                    );

                    // The expense row is only rewritten after its bankroll was charged.
                    if(mRowsUpdated == 1){

                        ContentValues values = new ContentValues();

                        values.put("title", title);
                        values.put("type", expenseType.getDbName());
                        values.put("other_type", other_type);
                        values.put("date", mCashDatePicker.getText().toString());
                        values.put("amount", amount);
                        // km is stored as 0.0 for non-mileage types.
                        values.put("km_amount", 0.0);
                        values.put("currency", currency);

                        if(mPhotoUri != null){
                            values.put("image_local_url", mPhotoUri.toString());
                            values.put("image_remote_url", "");
                            values.put("image_uploaded", 0);
                        }

                        // Timestamp received from UNIX Epoch Time in seconds
                        values.put("timestamp", String.valueOf(System.currentTimeMillis()/1000L));

                        int result_save = getActivity().getContentResolver().update(
                                MagicApp.Expenses.CONTENT_URI,
                                values,
                                "uid = ?",
                                new String[]{expenseData.uid}
                        );

                        // Copy new expense data data into object
                        expenseData.title           = title;
                        expenseData.type            = expenseType.getDbName();
                        expenseData.other_type      = other_type;
                        expenseData.date            = mCashDatePicker.getText().toString();
                        expenseData.amount          = String.valueOf(amount);
                        expenseData.km              = "0.0";
                        expenseData.currency        = currency;

                        Log.i(TAG, "Updated CASH expense item with result "+result_save);

                        result = true;
                        Intent resultIntent = new Intent();

                        resultIntent.putExtra("expense", expenseData);

                        getActivity().setResult(Activity.RESULT_OK, resultIntent);
                        getActivity().finish();

                    } else {
                        throw new RuntimeException("Error updating bankroll value for currency");
                    }

                } else {
                    // Reached when the second query returns no row or a null cursor. The box
                    // informs the user, the activity stays open, and true marks the menu event as
                    // handled.
                    Log.e(TAG, "No balance exists for given currency");
                    displayMessageBox(getString(R.string.nonExistingCurrencyTitle), getString(R.string.nonExistingCurrencyMsg), R.string.ok);
                    result = true;
                }
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Adds the expense's stored amount back to the trip's bankroll in its stored currency, as
     * deleting it would.
     */
    private void giveBackOldAmount() {
        // Uses the stored currency, not the form's, so the refund goes to the bankroll the old
        // amount came from.
        String[] mSelectionArgs = { String.valueOf(mTrip.id), expenseData.currency };
        Cursor mCursor = getActivity().getContentResolver().query(MagicApp.Bankrolls.CONTENT_URI,
                new String[]{ "amount" }, "trip_id = ? AND currency = ?", mSelectionArgs, null);
        // When no bankroll row exists for that currency, nothing is refunded.
        if (mCursor != null && mCursor.moveToFirst()) {
            ContentValues mUpdateValues = new ContentValues();
            // For example, a balance of 70.0 plus a stored "30.0" writes back 100.0.
            mUpdateValues.put("amount", mCursor.getDouble(0) + Double.parseDouble(expenseData.amount));
            getActivity().getContentResolver().update(MagicApp.Bankrolls.CONTENT_URI, mUpdateValues,
                    "trip_id = ? AND currency = ?", mSelectionArgs);
        }
        if (mCursor != null) mCursor.close();
    }

    private boolean validate(){
        boolean correct = true;

        // Checks shape only: a four-digit year, month 01 to 12 and day 01 to 31, so a day of 31
        // passes for any month.
        Pattern pattern = Pattern.compile("^[0-9]{4}-(01|02|03|04|05|06|07|08|09|10|11|12)-(01|02|03|04|05|06|07|08|09|10|11|12|13|14|15|16|17|18|19|20|21|22|23|24|25|26|27|28|29|30|31)$");

        // Errors from an earlier attempt are cleared first, so only current problems are shown.
        ErrorBoxHelper.clearError(mBestelakoMota);
        ErrorBoxHelper.clearError(mCashKontzeptua);
        ErrorBoxHelper.clearError(mCashKopurua);
        ErrorBoxHelper.clearError(mCashKmKopurua);
        ErrorBoxHelper.clearError(mCashDatePicker);

        // Every check runs without returning early, so all errors appear at once.
        if (mCashKontzeptua.getText().length() == 0){
            correct = false;
            ErrorBoxHelper.displayError(getActivity(), mCashKontzeptua, getString(R.string.newExpenseCashKontzeptuaError));
        }

        Matcher dateMatch = pattern.matcher(mCashDatePicker.getText().toString());
        if(!dateMatch.matches()) {
            correct = false;
            ErrorBoxHelper.displayError(getActivity(), mCashDatePicker, getString(R.string.date_error));
        }

        // Positions 7 and 8 mirror pickedExpenseType. Only the fields visible for the chosen type
        // are checked, so a hidden empty field does not block saving.
        int position = mCashMotaSpinner.getSelectedItemPosition();

        switch(position){
            case 7:
                if (!ErrorBoxHelper.isDecimal(mCashKmKopurua)){
                    correct = false;
                    ErrorBoxHelper.displayError(getActivity(), mCashKmKopurua, getString(R.string.newExpenseCashKmKopuruaError));
                }
                break;
            case 8:
                if (mBestelakoMota.getText().length() == 0){
                    correct = false;
                    ErrorBoxHelper.displayError(getActivity(), mBestelakoMota, getString(R.string.newExpenseCashBestelakoMotaError));
                }
                if (!ErrorBoxHelper.isDecimal(mCashKopurua)){
                    correct = false;
                    ErrorBoxHelper.displayError(getActivity(), mCashKopurua, getString(R.string.newExpenseCashKopuruaError));
                }
                break;
            default:
                if (!ErrorBoxHelper.isDecimal(mCashKopurua)){
                    correct = false;
                    ErrorBoxHelper.displayError(getActivity(), mCashKopurua, getString(R.string.newExpenseCashKopuruaError));
                }
                break;
        }

        return correct;
    }

    @Override
    public void treatPhoto(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving any earlier mPhotoUri in place.
        if( resultCode == Activity.RESULT_OK ){
            // Only the CASH codes 50 and 51 are handled here; any other code changes nothing.
            switch(requestCode) {
                // The camera has written to mCameraUri, set before it was launched.
                case 50:
                    // Camera picture
                    mPhotoUri = mCameraUri;
                    // The image button's icon changes to confirm that a photo is attached.
                    mCashImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_ampo_ok));
                    break;
                case 51:
                    // Gallery image
                    mPhotoUri = getRealPathFromURI(data.getData());

                    mCashImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_ampo_ok));
                    break;
            }
        }
    }
}
