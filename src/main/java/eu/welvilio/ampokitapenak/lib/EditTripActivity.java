/*
 * Lets the user change or soft-delete one trip, which arrives as a parcelable "trip" extra on the
 * activity's intent. The activity only places an EditTripFragment in its container. The fragment
 * reads the trip in onCreate and binds its views in onCreateView; in onActivityCreated it fills
 * them from the trip and hooks the two date fields to a date picker. The confirm item validates
 * the text fields and writes every field back through the content resolver, keyed on the trip's
 * _id, while the delete item asks first and then marks the row deleted. Both paths close the
 * activity when they succeed.
 */
package eu.welvilio.ampokitapenak.lib;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.InjectView;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.content.MagicApp;
import eu.welvilio.ampokitapenak.lib.content.TripData;
import eu.welvilio.ampokitapenak.lib.fragment.DatePickerDialogFragment;
import eu.welvilio.ampokitapenak.lib.utils.ErrorBoxHelper;
import eu.welvilio.ampokitapenak.lib.utils.TripType;
import eu.welvilio.ampokitapenak.lib.utils.TripTypeAdapter;

public class EditTripActivity extends ContentActionBarActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FragmentManager       fragmentManager = getSupportFragmentManager();
        FragmentTransaction   transaction     = fragmentManager.beginTransaction();
        // Each call puts a fresh fragment in the container and replaces any fragment already
        // there.
        transaction.replace(R.id.container, new EditTripFragment()).commit();
    }

    public static class EditTripFragment extends Fragment implements DatePickerDialogFragment.DatePickerListener {

        private static final String      TAG     = "EditTripFragment";

        private TripData  mTrip;
        /**
         * Remembers which date field opened the picker, so onDateSet knows where to write; it is
         * set just before each picker is shown.
         */
        EditText editingDate;

        @InjectView(R.id.editTripName) EditText   mName;
        @InjectView(R.id.editTripStartDate) EditText   mStartDate;
        @InjectView(R.id.editTripEndDate) EditText   mEndDate;
        @InjectView(R.id.addTripType) Spinner        mTripType;
        @InjectView(R.id.editTripCountry) EditText   mCountry;
        @InjectView(R.id.editTripProject) EditText   mProject;

        public EditTripFragment() { }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            // The trip comes from the hosting activity's intent, not from fragment arguments;
            // every later step reads its fields and its id from here.
            mTrip     = getActivity().getIntent().getParcelableExtra("trip");

            // Without this, onCreateOptionsMenu is not called and the confirm and delete items do
            // not appear.
            setHasOptionsMenu(true);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);
            getActivity().setTitle( getString(R.string.editTripTitle) );

            mStartDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both date fields share one picker path, so the target must be recorded
                    // before the dialog opens.
                    editingDate = mStartDate;
                    DatePickerDialogFragment newFragment = new DatePickerDialogFragment();
                    // The fragment is its own listener, so a picked date comes back through
                    // onDateSet.
                    newFragment.setListener(EditTripFragment.this);
                    newFragment.show(getFragmentManager(), "datePicker");
                }
            });

            mEndDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editingDate = mEndDate;
                    DatePickerDialogFragment newFragment = new DatePickerDialogFragment();
                    newFragment.setListener(EditTripFragment.this);
                    newFragment.show(getFragmentManager(), "datePicker");
                }
            });
            
            // All fields pre-populated
            mName.setText(mTrip.title);
            // Dates are shown exactly as the trip stores them; no parsing or reformatting happens
            // here.
            mStartDate.setText(mTrip.start_date);
            mEndDate.setText(mTrip.end_date);
            mCountry.setText(mTrip.country);
            mProject.setText(mTrip.project);
            // The adapter must be set before the selection, because the trip type's index is used
            // directly as the spinner position; TripType indexes and the adapter's item order have
            // to line up.
            mTripType.setAdapter(new TripTypeAdapter(getActivity()));
            mTripType.setSelection(TripType.get(mTrip.type).getIndex());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.activity_edit_trip, container, false);
            // Fills the @InjectView fields from the new view; onActivityCreated relies on them,
            // and this holds because onCreateView runs before it.
            ButterKnife.inject(this, v);
            return v;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Clears the bound views so none is used after the view is destroyed.
            ButterKnife.reset(this);
        }


        /**
         * Writes the picked values into whichever field was recorded last, zero padded as
         * year-month-day; for example 987, 4 and 9 give "0987-04-09".
         */
        public void onDateSet(int year, int month, int day) {
            editingDate.setText(String.format("%04d-%02d-%02d", year, month, day));
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.edit_trip, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {

            // Stays false when validation fails, so a rejected confirm reports the item as not
            // handled and the screen stays open.
            boolean handled = false;
            switch (item.getItemId()) {

                case R.id.confirm_trip:
                    if (validate()) {

                        // Selects the single row whose _id equals the trip's id.
                        String              mSelectionClause    = "_id = ? ";
                        String[]            mSelectionArgs      = {String.valueOf(mTrip.id)};
                        ContentValues       mUpdateValues       = new ContentValues();

                        mUpdateValues.put("title", mName.getText().toString());
                        mUpdateValues.put("start_date", mStartDate.getText().toString());
                        mUpdateValues.put("end_date", mEndDate.getText().toString());
                        // The spinner holds TripType items; the stored value is the type's
                        // database name, not its label or position.
                        mUpdateValues.put("type", ((TripType)mTripType.getSelectedItem()).getDbName());
                        mUpdateValues.put("country", mCountry.getText().toString());
                        mUpdateValues.put("project", mProject.getText().toString());
                        // The timestamp is whole seconds since the epoch, stored as a string; for
                        // example 1,234,567 ms becomes "1234".
                        mUpdateValues.put("timestamp", String.valueOf(System.currentTimeMillis()/1000));

                        int mRowsUpdated = getActivity().getContentResolver().update(
                            MagicApp.Trips.CONTENT_URI,
                            mUpdateValues,                          // the columns to update
                            mSelectionClause,                    // the column to select on
                            mSelectionArgs                      // the value to compare to
                        );

                        // Any count but exactly one row, zero or several, throws, and the activity
                        // is not finished.
                        if (mRowsUpdated != 1) {
                            throw new RuntimeException("Error updating Trip details");
                        }

                        getActivity().finish();
                        handled = true;
                    }
                    break;

                case R.id.delete:
                    // Deletion waits for the dialog; the item counts as handled even if the user
                    // then cancels.
                    showDeleteDialog();
                    handled = true;
                    break;

                default:
                    handled = super.onOptionsItemSelected(item);
                    break;
            }

            return handled;
        }



        /**
         * Confirming deletes the trip and closes the activity; cancelling only dismisses the
         * dialog and leaves the screen as it was.
         */
        private void showDeleteDialog() {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

            alertDialogBuilder.setTitle(R.string.delete_trip_title);

            alertDialogBuilder
                    .setMessage(R.string.delete_trip_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            deleteTrip();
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
         * Soft delete: the row stays in place with deleted set to 1 and a fresh timestamp in
         * seconds, selected by the trip's _id as in the confirm path.
         */
        private void deleteTrip() {
            ContentValues values = new ContentValues();
            values.put("deleted", 1);
            values.put("timestamp", String.valueOf(System.currentTimeMillis()/1000));
            getActivity().getContentResolver().update(
                    MagicApp.Trips.CONTENT_URI,
                    values,
                    "_id = ?", new String[]{String.valueOf(mTrip.id)});
        }

        /**
         * Clears earlier errors first, then checks name, country and project without stopping at
         * the first failure, so every empty field is marked at once. The dates and the type are
         * not checked, and text of only spaces counts as filled.
         */
        private boolean validate()
        {
            boolean               correct             = true;

            ErrorBoxHelper.clearError(mName);
            ErrorBoxHelper.clearError(mStartDate);
            ErrorBoxHelper.clearError(mEndDate);
            ErrorBoxHelper.clearError(mCountry);
            ErrorBoxHelper.clearError(mProject);

            // Validate tripname
            if (mName.getText().length() == 0)
            {
                correct = false;
                ErrorBoxHelper.displayError(getActivity(), mName, getString(R.string.name_error));
            }

            // Validate country
            if (mCountry.getText().length() == 0)
            {
                correct = false;
                ErrorBoxHelper.displayError(getActivity(), mCountry, getString(R.string.country_error));
            }

            // Validate project
            if (mProject.getText().length() == 0)
            {
                correct = false;
                ErrorBoxHelper.displayError(getActivity(), mProject, getString(R.string.project_error));
            }

            return correct;
        } // end of validate()
    } // EditTripFragment

}
