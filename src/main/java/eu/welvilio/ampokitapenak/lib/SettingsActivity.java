/*
 * Builds the app's settings screen, either as one list of the general and AMPO preferences or, on
 * extra-large screens from Honeycomb on, as a two-pane header layout with one fragment per group.
 * Both layouts attach the same listener classes. A language change is stored and the screen
 * restarted. A pin change is copied into the current user's row of the Users content provider. A
 * visa toggle either opens a dialog asking for the NAN or clears it; the change is then stored in
 * preferences, sent to the remote auth service, and written to the Users row, in that order.
 */
package eu.welvilio.ampokitapenak.lib;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.content.MagicApp;
import eu.welvilio.ampokitapenak.lib.content.UpdateDniResult;
import eu.welvilio.ampokitapenak.lib.preferences.Language;
import eu.welvilio.ampokitapenak.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ampokitapenak.lib.service.AuthService;
import eu.welvilio.ampokitapenak.lib.service.ServiceFactory;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A {@link android.preference.PreferenceActivity} that presents a set of application settings. On
 * handset devices, settings are presented as a single list. On tablets, settings are split by
 * category, with category headers shown to the left of the list of settings.
 */
public class SettingsActivity extends PreferenceActivity {

    private static final String TAG = "SettingsActivity";
    /**
     * Determines whether to always show the simplified settings UI, where
     * settings are presented in a single list. When false, settings are shown
     * as a master/detail two-pane view on tablets. When true, a single pane is
     * shown on tablets.
     */
    private static final boolean ALWAYS_SIMPLE_PREFS = false;
    private CheckBoxPreference mVisaEnabled;

    /**
     * onPostCreate runs after onCreate has finished. In the two-pane layout the call below returns
     * at once, and the fragments named by the headers from onBuildHeaders supply the content
     * instead.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupSimplePreferencesScreen();
    }

    /**
     * Shows the simplified settings UI if the device configuration dictates
     * that a simplified, single-pane UI should be shown.
     */
    @SuppressWarnings("deprecation")
    private void setupSimplePreferencesScreen() {
        // Only the single-list layout is built here; on two-pane devices the same preference
        // resources are loaded by the header fragments.
        if (!isSimplePreferences(this)) {
            return;
        }

        // In the simplified UI, fragments are not used at all and we instead
        // use the older PreferenceActivity APIs.

        // Add 'general' preferences.
        addPreferencesFromResource(R.xml.pref_general);

        // Add 'ampo' preferences.
        addPreferencesFromResource(R.xml.pref_ampo);

        // Keep the stored user row in sync when the pin or visa settings change.
        EditTextPreference pinField = (EditTextPreference) findPreference("pin1");

        // The pin listener always returns true, so the new pin is saved to preferences even when
        // no Users row matches the current user.
        pinField.setOnPreferenceChangeListener(new PinChangeListener(SettingsActivity.this));

        // The visa listener receives this activity as its context because it may build an
        // AlertDialog from it.
        CheckBoxPreference visaCheckbox = (CheckBoxPreference) findPreference("visa");

        visaCheckbox.setOnPreferenceChangeListener(new VisaChangeListener(this));

        // Language switch listener

        ListPreference language = (ListPreference) findPreference("language");

        // Entries and values both come from Language, so the stored value is an ISO key that
        // Language.makeFromIsoKey can turn back into a Language; the summary starts as the name of
        // the stored language.
        language.setEntries(Language.getEntries());
        language.setEntryValues(Language.getEntriesValues());
        language.setSummary(MagicAppPreferenceManager.getLanguage(getApplicationContext()).getName());

        language.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The summary is built from newValue because the preference has not yet stored the
                // new value when this listener runs.
                preference.setSummary(Language.makeFromIsoKey(newValue.toString()).getName());
                MagicAppPreferenceManager.setLanguage(SettingsActivity.this.getApplicationContext(), 
                        Language.makeFromIsoKey(newValue.toString()));
                // Finishing and then starting the same intent rebuilds the screen after the new
                // language is stored; returning true lets the ListPreference persist the value
                // too.
                SettingsActivity.this.finish();
                SettingsActivity.this.startActivity(SettingsActivity.this.getIntent());
                return true;
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public boolean onIsMultiPane() {
        // For example, an extra-large tablet on Honeycomb or later gives true here, while a phone,
        // or any device below Honeycomb, gives false and gets the single list.
        return isXLargeTablet(this) && !isSimplePreferences(this);
    }

    /**
     * Helper method to determine if the device has an extra-large screen. For
     * example, 10" tablets are extra-large.
     */
    private static boolean isXLargeTablet(Context context) {
        // SCREENLAYOUT_SIZE_MASK keeps only the size bits of screenLayout; the size constants rise
        // from small to xlarge, so >= XLARGE holds only for extra-large screens.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Determines whether the simplified settings UI should be shown. This is
     * true if we cannot show the multi-pane UI on tablets or if the app is 
     * running on a
     * handset device.
     */
    private static boolean isSimplePreferences(Context context) {
        // With ALWAYS_SIMPLE_PREFS false, this is true on any device below Honeycomb or without an
        // extra-large screen, which makes it the exact opposite of onIsMultiPane.
        return ALWAYS_SIMPLE_PREFS
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                || !isXLargeTablet(context);
    }

    /** {@inheritDoc} */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
        // Headers are loaded only for the two-pane layout; in the single-list case target stays
        // empty and setupSimplePreferencesScreen supplies the preferences.
        if (!isSimplePreferences(this)) {
            loadHeadersFromResource(R.xml.pref_headers, target);
        }
    }

    /**
     * This fragment shows general preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        /**
         * Repeats the single-list language wiring for the two-pane layout, using the hosting
         * activity both as the preferences context and as the screen to restart.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);

            //  Language select listener

            ListPreference language = (ListPreference) findPreference("language");

            language.setEntries(Language.getEntries());
            language.setEntryValues(Language.getEntriesValues());

            language.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    preference.setSummary(Language.makeFromIsoKey(newValue.toString()).getName());
                    MagicAppPreferenceManager.setLanguage(getActivity(), Language.makeFromIsoKey(newValue.toString()));
                    // Restarting the hosting activity with its own intent recreates this fragment,
                    // along with the header list, after the language is stored.
                    getActivity().finish();
                    getActivity().startActivity(getActivity().getIntent());
                    return true;
                }
            });
        }
    }

    /**
     * This fragment shows AMPO preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class AMPOPreferenceFragment extends PreferenceFragment {
        /**
         * Attaches the same pin and visa listeners as the single-list layout, with the hosting
         * activity as context, so both layouts update the same preferences and Users row.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_ampo);

            EditTextPreference pinField = (EditTextPreference) findPreference("pin1");

            pinField.setOnPreferenceChangeListener(new PinChangeListener(this.getActivity()));

            CheckBoxPreference visaCheckbox = (CheckBoxPreference) findPreference("visa");

            visaCheckbox.setOnPreferenceChangeListener(new VisaChangeListener(this.getActivity()));
        }
    }

    /**
     * Copies the new pin it is handed into the MagicApp.Users row whose email matches the current
     * user. If no such row exists, nothing is written.
     */
    static class PinChangeListener implements Preference.OnPreferenceChangeListener {

        /**
         * Used both to reach the content resolver and to read the current user's email from the
         * preferences.
         */
        private Context context;

        public PinChangeListener(Context context) {
            this.context = context;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Only the email column is fetched, since the query only checks that a row exists for
            // the current user.
            String[] mProjection = {"email"};

            String mSelectionClause = "email = ?";

            String[] mSelectionArgs = {MagicAppPreferenceManager.getCurrentUser(context)};

            Cursor mCursor = context.getContentResolver()
                    .query(MagicApp.Users.CONTENT_URI, 
                            mProjection, 
                            mSelectionClause, 
                            mSelectionArgs, 
                            "_id DESC");

            // Only the row count is used, so the cursor is closed before the update. With no
            // matching row (count 0), nothing is written and the listener still returns true.
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.close();
                ContentValues mUpdateValues = new ContentValues();

                mUpdateValues.put("pin", newValue.toString());

                int mRowsUpdated = context.getContentResolver()
                        .update(MagicApp.Users.CONTENT_URI, 
                                mUpdateValues, 
                                mSelectionClause, 
                                mSelectionArgs);

                // The update uses the same email filter. If two rows share the email, the count is
                // 2 and this throws; it also throws with 0 if the row disappeared after the query.
                if (mRowsUpdated != 1) {
                    throw new RuntimeException("Error updating pin value for user");
                }
            } else if (mCursor != null) {
                mCursor.close();
            }
            return true;
        }
    }

    /**
     * Decides what to do from the stored visa flag, not from newValue. When the flag is off, a
     * dialog asks for the NAN, and Save turns visa on. When it is on, the NAN is cleared and visa
     * turned off. Both paths update preferences, send the old and new NAN to
     * AuthService.updateDni, and write the NAN to the current user's Users row.
     */
    static class VisaChangeListener implements Preference.OnPreferenceChangeListener {

        /**
         * Must be an activity context, since it is passed to AlertDialog.Builder; both callers
         * pass the hosting activity.
         */
        private Context context;

        public VisaChangeListener(Context context) {
            this.context = context;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (!MagicAppPreferenceManager.getVisa(context)) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

                alertDialog.setTitle(context.getString(R.string.nanHint));
                alertDialog.setMessage(context.getString(R.string.nanHintForVisa));

                // The input starts with the stored NAN, so a value entered before can be edited
                // rather than retyped.
                final EditText input = new EditText(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);

                input.setLayoutParams(lp);
                alertDialog.setView(input);
                input.setText(MagicAppPreferenceManager.getNan(context));
                alertDialog.setPositiveButton(context.getString(R.string.save), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The old NAN is read before setNan overwrites it, because updateDni needs
                        // both the previous and the new value.
                        String oldNan = MagicAppPreferenceManager.getNan(context);
                        MagicAppPreferenceManager.setVisa(context, true);
                        MagicAppPreferenceManager.setNan(context, input.getText().toString());

                        // The Retrofit call reports back through the callback without blocking;
                        // the row write below does not wait for it, so a remote failure only shows
                        // a toast and leaves the local values in place.
                        AuthService service = ServiceFactory.getAuthService();

                        service.updateDni(MagicAppPreferenceManager.getCurrentUserWsId(context), 
                                oldNan, 
                                input.getText().toString(), 
                                new Callback<UpdateDniResult>() {
                            @Override
                            public void success(UpdateDniResult updateDniResult, Response response) {
                                // Success is shown only when the result field equals "success";
                                // any other value shows the same error toast as a network failure.
                                Toast.makeText(context, updateDniResult.result.equals("success") ? R.string.dni_update_success
                                                : R.string.dni_update_error, Toast.LENGTH_LONG).show();
                                    }

                            @Override
                            public void failure(RetrofitError error) {
                                Toast.makeText(context, R.string.dni_update_error, Toast.LENGTH_LONG).show();
                            }
                        });

                        String[] mProjection = {"email"};

                        String mSelectionClause = "email = ?";

                        String[] mSelectionArgs = {MagicAppPreferenceManager
                                .getCurrentUser(context)};

                        Cursor mCursor = context.getContentResolver()
                                .query(MagicApp.Users.CONTENT_URI, 
                                        mProjection,
                                        mSelectionClause, 
                                        mSelectionArgs, 
                                        "_id DESC");

                        if (mCursor != null && mCursor.getCount() > 0) {
                            mCursor.close();
                            ContentValues mUpdateValues = new ContentValues();

                            // Writes the NAN read back from preferences, which is the text just
                            // saved from the input two steps earlier.
                            mUpdateValues.put("nan", MagicAppPreferenceManager
                                    .getNan(context));

                            int mRowsUpdated = context.getContentResolver()
                                    .update(MagicApp.Users.CONTENT_URI, 
                                            mUpdateValues, 
                                            mSelectionClause, 
                                            mSelectionArgs);

                            // Same rule as for the pin: any count other than 1, whether from
                            // duplicate email rows or from a row removed since the query, throws.
                            if (mRowsUpdated != 1) {
                                throw new RuntimeException("Error updating nan value for user");
                            }
                        } else if (mCursor != null) {
                            mCursor.close();
                        }
                    }
                });
                alertDialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling sets the checkbox, and with it the stored visa flag, back
                        // off. The NAN is left unchanged.
                        dialog.cancel();
                    }
                });
                // This listener covers both the Cancel button, which calls dialog.cancel(), and
                // dismissal with the back key; Save dismisses the dialog without cancelling it, so
                // the box stays checked.
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        ((CheckBoxPreference) preference).setChecked(false);
                    }
                });
                alertDialog.show();
            } else {
                // The old NAN is captured before it is emptied, so the service still receives the
                // value being removed.
                String oldNan = MagicAppPreferenceManager.getNan(context);
                MagicAppPreferenceManager.setNan(context, "");
                MagicAppPreferenceManager.setVisa(context, false);

                AuthService service = ServiceFactory.getAuthService();

                // The empty string sent as the new NAN matches the empty value just stored
                // locally.
                service.updateDni(MagicAppPreferenceManager.getCurrentUserWsId(context), 
                        oldNan, 
                        "", 
                        new Callback<UpdateDniResult>() {
                    @Override
                    public void success(UpdateDniResult updateDniResult, Response response) {
                        Toast.makeText(context, updateDniResult.result.equals("success") ? R.string.dni_update_success
                                        : R.string.dni_update_error, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(context, R.string.dni_update_error, Toast.LENGTH_LONG).show();
                    }
                });

                String[] mProjection = {"email"};

                String mSelectionClause = "email = ?";

                String[] mSelectionArgs = {MagicAppPreferenceManager.getCurrentUser(context)};

                Cursor mCursor = context.getContentResolver()
                        .query(MagicApp.Users.CONTENT_URI, 
                                mProjection, 
                                mSelectionClause, 
                                mSelectionArgs, 
                                "_id DESC");

                if (mCursor != null && mCursor.getCount() > 0) {
                    mCursor.close();
                    ContentValues mUpdateValues = new ContentValues();

                    // Clears the NAN column of the user's row so it agrees with the emptied
                    // preference.
                    mUpdateValues.put("nan", "");

                    int mRowsUpdated = context.getContentResolver().update(MagicApp.Users.CONTENT_URI, 
                            mUpdateValues, 
                            mSelectionClause, 
                            mSelectionArgs);

                    // Any count other than exactly one matching row throws, as in the other two
                    // row updates.
                    if (mRowsUpdated != 1) {
                        throw new RuntimeException("Error updating nan value for user");
                    }
                } else if (mCursor != null) {
                    mCursor.close();
                }
            }
            // Both branches return true, so the checkbox value is stored as soon as it is tapped,
            // before any dialog answer. A cancelled NAN dialog sets it back off.
            return true;
        }
    }
}
