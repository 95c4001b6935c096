/*
 * Shows a form for a new trip and saves it through the content resolver. The activity only hosts
 * NewTripFragment, which binds its views in onCreateView and wires the type adapter and date
 * listeners in onActivityCreated, once the views exist. Tapping either date field opens a date
 * picker whose result goes to whichever field was tapped last. The confirm menu item runs validate
 * and, only if every check passes, inserts a row into the trips table and finishes the activity.
 */
package eu.welvilio.ampokitapenak.lib;

import android.content.ContentUris;
import android.content.ContentValues;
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
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.InjectView;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.content.MagicApp;
import eu.welvilio.ampokitapenak.lib.fragment.DatePickerDialogFragment;
import eu.welvilio.ampokitapenak.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ampokitapenak.lib.utils.ErrorBoxHelper;
import eu.welvilio.ampokitapenak.lib.utils.TripType;
import eu.welvilio.ampokitapenak.lib.utils.TripTypeAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewTripActivity extends ContentActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // On recreation the restored form, with what the user typed, stays in place.
        if (savedInstanceState == null)
            fragmentManager.beginTransaction()
                    .replace(R.id.container, new NewTripFragment())
                    .commit();
    }

    // Form fragment for adding a new trip
    public static class NewTripFragment extends Fragment implements DatePickerDialogFragment.DatePickerListener {

        private static final String TAG = "NewTripFragment";

        /**
         * Date field the open picker writes to; the start and end listeners set it just before
         * showing the picker, and onDateSet reads it.
         */
        EditText editingDate;

        @InjectView(R.id.addTripName)
        EditText mName;

        @InjectView(R.id.addTripStartDate)
        EditText mStartDate;

        @InjectView(R.id.addTripEndDate)
        EditText mEndDate;

        @InjectView(R.id.addTripType)
        Spinner mTripType;

        @InjectView(R.id.addTripCountry)
        EditText mCountry;

        @InjectView(R.id.addTripProject)
        EditText mProject;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setHasOptionsMenu(true);
        }

        /**
         * Runs after onCreateView, so the injected views are already bound here.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            getActivity().setTitle(getString(R.string.newTripTitle));

            // The adapter supplies TripType items, which the confirm handler relies on when it
            // casts getSelectedItem.
            mTripType.setAdapter(new TripTypeAdapter(getActivity()));

            mStartDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This needs to stick around as a class member, so we can get the result later.
                    editingDate = mStartDate;

                    // A new picker is made for each tap; both fields use the same "datePicker" tag
                    // and this fragment as listener.
                    DatePickerDialogFragment datePicker = new DatePickerDialogFragment();
                    datePicker.setListener(NewTripFragment.this);
                    datePicker.show(getFragmentManager(), "datePicker");
                }
            });

            mEndDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This needs to stick around as a class member, so we can get the result later.
                    editingDate = mEndDate;

                    DatePickerDialogFragment datePicker = new DatePickerDialogFragment();
                    datePicker.setListener(NewTripFragment.this);
                    datePicker.show(getFragmentManager(), "datePicker");
                }
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.activity_add_trip, container, false);
            ButterKnife.inject(this, rootView);

            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            ButterKnife.reset(this);
        }

        @Override
        public void onDateSet(int year, int month, int day) {
            // Zero-pads the values as received, e.g. (2015, 3, 7) gives "2015-03-07", the shape
            // validate expects.
            editingDate.setText(String.format("%04d-%02d-%02d", year, month, day));
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            // setHasOptionsMenu in onCreate is what makes this method run, adding the form's menu
            // with confirm_trip.
            inflater.inflate(R.menu.bidaiak_form, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean handled = false;
            int id = item.getItemId();

            // Inserts a trip only when validate() passes, then closes the form. On failure it
            // returns false without calling super.
            if (id == R.id.confirm_trip) {
                if (validate()) {
                    Log.d(TAG, "Bidai bat gehitzea konfirmatu!");

                    // Column values come straight from the fields; project may be empty because
                    // validate does not check it.
                    ContentValues values = new ContentValues();
                    values.put("title", mName.getText().toString());
                    values.put("country", mCountry.getText().toString());
                    values.put("project", mProject.getText().toString());
                    values.put("start_date", mStartDate.getText().toString());
                    values.put("end_date", mEndDate.getText().toString());
                    // Links the trip to the locally stored current user.
                    values.put("user_id", MagicAppPreferenceManager.getCurrentUserLocalId(getActivity()));
                    // Stores the selected type's database name rather than its spinner position.
                    values.put("type", ((TripType)mTripType.getSelectedItem()).getDbName());
                    // A fresh random UUID identifies the row apart from its local row id.
                    values.put("uid", UUID.randomUUID().toString());
                    // Seconds since the epoch stored as a string, e.g. 1400000000123 ms becomes
                    // "1400000000".
                    values.put("timestamp", String.valueOf(System.currentTimeMillis()/1000));
                    values.put("deleted", 0);
                    Uri newUri = getActivity().getContentResolver().insert(
                            MagicApp.Trips.CONTENT_URI,
                            values
                    );
                    // parseId reads the numeric last path segment of the returned URI; the id is
                    // used here only for the log.
                    long newId = ContentUris.parseId(newUri);
                    Log.i(TAG, "Saved item with ID " + newId);
                    getActivity().finish();

                    handled = true;
                }
            }


            if (id != R.id.confirm_trip) {
                handled = super.onOptionsItemSelected(item);
            }
            return handled;
        }

        /**
         * Clears earlier errors first, then runs every check without stopping, so each bad field
         * shows its message at once. Returns true only if no check failed; the type and project
         * are not checked.
         */
        private boolean validate() {
            boolean correct = true;

            // The pattern checks shape only: a four-digit year, month 01 to 12 and day 01 to 31 in
            // any month, so "2015-02-30" matches and only isDateValid rejects it.
            Pattern p = Pattern.compile("^[0-9]{4}-(01|02|03|04|05|06|07|08|09|10|11|12)-(01|02|03|04|05|06|07|08|09|10|11|12|13|14|15|16|17|18|19|20|21|22|23|24|25|26|27|28|29|30|31)$");
            Matcher m;

            ErrorBoxHelper.clearError(mName);
            ErrorBoxHelper.clearError(mStartDate);
            ErrorBoxHelper.clearError(mEndDate);
            ErrorBoxHelper.clearError(mCountry);

            if (mName.getText().length() == 0) {
                correct = false;
                ErrorBoxHelper.displayError(getActivity(), mName, getString(R.string.name_error));
            }

            m = p.matcher(mStartDate.getText().toString());
            if (!m.matches()) {
                correct = false;
                ErrorBoxHelper.displayError(getActivity(), mStartDate, getString(R.string.date_error));
            }

            if(!isDateValid(mStartDate.getText().toString())) {
                correct = false;
                ErrorBoxHelper.displayError(getActivity(), mStartDate, getString(R.string.invalid_date_error));
            }

            m = p.matcher(mEndDate.getText().toString());
            if (!m.matches()) {
                correct = false;
                ErrorBoxHelper.displayError(getActivity(), mEndDate, getString(R.string.date_error));
            }

            if(!isDateValid(mEndDate.getText().toString())) {
                correct = false;
                ErrorBoxHelper.displayError(getActivity(), mEndDate, getString(R.string.invalid_date_error));
            }

            if (mCountry.getText().length() == 0) {
                correct = false;
                ErrorBoxHelper.displayError(getActivity(), mCountry, getString(R.string.country_error));
            }

            return correct;
        }

        /**
         * Non-lenient parsing rejects impossible dates instead of rolling them over: "2015-02-30"
         * throws ParseException and gives false, where lenient parsing would return March 2.
         */
        public boolean isDateValid(String date) {
            try {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                df.setLenient(false);
                df.parse(date);
                return true;
            } catch (ParseException e) {
                return false;
            }
        }
    }
}
