/*
 * Edits an existing expense record in a form. onActivityCreated reads the expense and trip from
 * the fragment arguments and fills the fields, and the type spinner shows or collapses an extra
 * free-text type field. The confirm menu item validates the input, writes it back through the
 * content resolver and returns the updated expense to the calling activity. Views are bound in
 * onCreateView and released in onDestroyView, so onActivityCreated depends on that binding already
 * being done. A date picker dialog and a photo options dialog report back through onDateSet and
 * treatPhoto.
 */
package eu.welvilio.ampokitapenak.lib.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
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

public class VisaExpenseFragment extends ExpenseFragment implements DatePickerDialogFragment.DatePickerListener {
    private static final String TAG = "VisaExpenseFragment";

    @InjectView(R.id.newExpenseVisaMota) Spinner mVisaMotaSpinner;
    @InjectView(R.id.newExpenseVisaBestelakoMota) EditText mBestelakoMotaVisa;
    @InjectView(R.id.currencySelectorVisa) CurrencySelector mVisaCurrency;
    @InjectView(R.id.newExpenseVisaKopurua) EditText mVisaKopurua;
    @InjectView(R.id.newExpenseVisaKontzeptua) EditText mVisaKontzeptua;
    @InjectView(R.id.newExpenseVisaDatePicker) EditText mVisaDatePicker;
    @InjectView(R.id.newExpenseVisaImage) ImageView mVisaImage;

    /**
     * The expense being edited; it is read from the arguments and updated in place on confirm
     * before being sent back.
     */
    private ExpenseData expenseData;
    private TripData mTrip;
    private ExpenseTypeAdapter expenseTypeAdapter;

    /**
     * Margins in pixels, computed by setLayoutParams from dp values.
     */
    private int leftMargin;
    private int rightMargin;
    private int bottomMargin;

    /**
     * Built on the first spinner selection. hidden has zero height, so a collapsed field takes no
     * space, while unhidden wraps its content and carries side and bottom margins.
     */
    private LinearLayout.LayoutParams hidden;
    private LinearLayout.LayoutParams unhidden;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both arguments must be present: a missing "expense" or "trip" causes a
        // NullPointerException at the next use of expenseData or mTrip.
        expenseData = getArguments().getParcelable("expense");
        mTrip = getArguments().getParcelable("trip");

        mVisaDatePicker.setText(expenseData.date);

        setHasOptionsMenu(true);

        // The adapter must be set before preloadData runs, because preloadData looks up positions
        // in it.
        expenseTypeAdapter = new ExpenseTypeAdapter(getActivity(), true);
        mVisaMotaSpinner.setAdapter(expenseTypeAdapter);

        mVisaDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
                dialogFragment.setListener(VisaExpenseFragment.this);
                dialogFragment.show(getFragmentManager(), "datePicker");
            }
        });

        // The selector receives the trip id as text, so id 42 is passed as "42".
        mVisaCurrency.setTripId(String.valueOf(mTrip.id));

        preloadData();
    }

    /**
     * Preloads all given data into their boxes
     */
    private void preloadData() {
        mVisaDatePicker.setText(expenseData.date);
        // Selecting the stored type's position lets the spinner listener show or collapse the
        // other-type field to match.
        mVisaMotaSpinner.setSelection(expenseTypeAdapter.getPosition(ExpenseType.get(expenseData.type)));
        // CurrencyHelper turns the stored currency code into the text shown in the selector.
        mVisaCurrency.setText(CurrencyHelper.getCurrency(getActivity(), expenseData.currency));
        mBestelakoMotaVisa.setText(expenseData.other_type);
        mVisaKopurua.setText(expenseData.amount);
        mVisaKontzeptua.setText(expenseData.title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container; the fragment framework
        // attaches the returned view.
        View view = inflater.inflate(R.layout.add_expense_tab_visa, container, false);
        ButterKnife.inject(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the bound views so the fragment does not keep a destroyed view hierarchy alive.
        ButterKnife.reset(this);
    }

    @OnClick(R.id.newExpenseVisaImage)
    public void addPhotoVisa() {
        PhotoOptionsDialogFragment dialog = new PhotoOptionsDialogFragment();
        Bundle bundle = new Bundle();
        // "mode" tells the dialog which expense source asked for the photo, and this fragment is
        // registered as the dialog's listener.
        bundle.putString("mode", "VISA");
        dialog.setArguments(bundle);
        dialog.setListener(this);
        dialog.show(getActivity().getSupportFragmentManager(), "PhotoOptionsDialogFragment");
    }

    @Override
    public void onDateSet(int year, int month, int day) {
        // Each part is zero-padded so the text fits the pattern checked in validate, for example
        // month 3 and day 7 become 03 and 07; the numbers are used exactly as received.
        mVisaDatePicker.setText(String.format("%04d-%02d-%02d",
                year, month, day));
    }

    private void setLayoutParams() {
        // applyDimension scales dp by the screen density and the cast truncates. At density 1.5
        // the 10 dp side margins become 15 px and the 5 dp bottom margin becomes 7 px.
        leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

        hidden = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        unhidden = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        unhidden.setMargins(leftMargin, 0, rightMargin, bottomMargin);
    }

    @OnItemSelected(R.id.newExpenseVisaMota)
    public void pickedVisaExpenseType(int position) {
        // The params are built on the first call and reused afterwards.
        if(hidden == null || unhidden == null) {
            setLayoutParams();
        }

        // Only position 8 shows the free-text type field. Every other position makes it invisible
        // with zero height, and amount and currency are shown in both cases.
        switch(position) {
            case 8:
                mBestelakoMotaVisa.setVisibility(View.VISIBLE);
                mBestelakoMotaVisa.setLayoutParams(unhidden);
                mVisaKopurua.setVisibility(View.VISIBLE);
                mVisaKopurua.setLayoutParams(unhidden);
                mVisaCurrency.setVisibility(View.VISIBLE);
                mVisaCurrency.setLayoutParams(unhidden);
                break;
            default:
                mBestelakoMotaVisa.setVisibility(View.INVISIBLE);
                mBestelakoMotaVisa.setLayoutParams(hidden);
                mVisaKopurua.setVisibility(View.VISIBLE);
                mVisaKopurua.setLayoutParams(unhidden);
                mVisaCurrency.setVisibility(View.VISIBLE);
                mVisaCurrency.setLayoutParams(unhidden);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.edit_expense, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other menu item, or a confirm that fails validation, goes to the superclass; after a
        // failure validate has already marked the bad fields.
        if(item.getItemId() == R.id.confirm_expense && validate()) {
            ExpenseType expenseType = (ExpenseType)mVisaMotaSpinner.getSelectedItem();

            // An empty amount is stored as 0. A non-empty amount is parsed only after validate has
            // checked it with isDecimal.
            double amount = 0;
            if(!mVisaKopurua.getText().toString().equalsIgnoreCase("")) {
                amount = Double.parseDouble(mVisaKopurua.getText().toString());
            }

            ContentValues values = new ContentValues();
            values.put("title", mVisaKontzeptua.getText().toString());
            values.put("type", expenseType.getDbName());
            values.put("other_type", mBestelakoMotaVisa.getText().toString());
            // The source is fixed, and km_amount is always 0.0 for this form.
            values.put("source", "VISA");
            values.put("date", mVisaDatePicker.getText().toString());
            values.put("amount", amount);
            values.put("km_amount", 0.0);
            values.put("currency", mVisaCurrency.getCurrencyCode());

            // Image columns change only when a photo was taken or picked; otherwise the row keeps
            // its earlier image data. A new photo is written with an empty remote URL and
            // image_uploaded 0.
            if(mPhotoUri != null) {
                values.put("image_local_url", mPhotoUri.toString());
                values.put("image_remote_url", "");
                values.put("image_uploaded", 0);
            }

            // The timestamp is stored as text in whole seconds, so 1,500,000 ms gives "1500".
            values.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));

            // The row is matched by the expense's uid, and the number of updated rows is only
            // logged.
            int result = getActivity().getContentResolver().update(MagicApp.Expenses.CONTENT_URI, values, "uid = ?", new String[] { expenseData.uid});

            // The in-memory copy mirrors what was written, except that amount keeps the raw text,
            // so an empty field stays empty rather than 0, and the image fields are not copied.
            expenseData.title = mVisaKontzeptua.getText().toString();
            expenseData.type = expenseType.getDbName();
            expenseData.other_type = mBestelakoMotaVisa.getText().toString();
            expenseData.date = mVisaDatePicker.getText().toString();
            expenseData.amount = mVisaKopurua.getText().toString();
            expenseData.currency = mVisaCurrency.getCurrencyCode();

            Log.i(TAG, "Updated VISA expense item with result " + result);

            // The caller receives the updated expense under "expense" with RESULT_OK, and then the
            // activity closes.
            Intent intent = new Intent();
            intent.putExtra("expense", expenseData);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Return true if all fields were validated.
     * In any other case, return false.
     *
     * @return True if everything is okay, false otherwise
     */

    private boolean validate() {
        // Only the date field and, when one is typed, the amount are checked.
        boolean correct = true;

        // Only the YYYY-MM-DD shape is checked, with month 01–12 and day 01–31 for any month, so
        // every part must be zero-padded.
        String dateRegExp = "^[0-9]{4}-(01|02|03|04|05|06|07|08|09|10|11|12)-(01|02|03|04|05|06|07|08|09|10|11|12|13|14|15|16|17|18|19|20|21|22|23|24|25|26|27|28|29|30|31)$";
        Pattern datePattern = Pattern.compile(dateRegExp);

        // Validate expense date
        ErrorBoxHelper.clearError(mVisaDatePicker);
        // Errors are cleared before each test so a field fixed since the last attempt loses its
        // old marker. The amount check still runs after a bad date, so both fields can be flagged
        // in one attempt.
        Matcher dateMatch = datePattern.matcher(mVisaDatePicker.getText().toString());
        if (!dateMatch.matches()) {
            correct = false;
            ErrorBoxHelper.displayError(getActivity(), mVisaDatePicker, getString(R.string.date_error));
        }
        ErrorBoxHelper.clearError(mVisaKopurua);
        // The amount is optional: an empty field passes, and only text that was typed must be
        // decimal.
        if (mVisaKopurua.getText().length() > 0 && !ErrorBoxHelper.isDecimal(mVisaKopurua)) {
            correct = false;
            ErrorBoxHelper.displayError(getActivity(), mVisaKopurua, getString(R.string.newExpenseCashKopuruaError));
        }

        return correct;
    }

    @Override
    public void treatPhoto(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result leaves the current photo and icon unchanged, and any
        // request code other than 60 or 61 is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request 60 takes the file the camera has written.
                case 60:
                    // The camera's target URI becomes the photo that is saved on confirm.
                    mPhotoUri = mCameraUri;
                    // The icon change shows that a photo is now attached.
                    mVisaImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_ampo_ok));
                    break;
                case 61:
                    // Picked image: take its path from the returned URI
                    mPhotoUri = getRealPathFromURI(data.getData());
                    mVisaImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_ampo_ok));
                    break;
            }
        }
    }
}
