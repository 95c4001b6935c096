/*
 * Runs the login screen, choosing between a network password login and a local four-digit PIN
 * login. The choice depends on whether the typed username already has a row in the local Users
 * table and whether a network connection is active. Each username edit calls usernameLDAPChanged,
 * which sets the userExists and weAreOnline flags and shows the matching fields; validate and
 * login then branch on those same two flags. A successful network login stores the user and opens
 * PIN setup, a matching PIN opens the main menu, and every child activity uses request code 666 so
 * onActivityResult decides whether this screen closes. onCreate also registers the sync account
 * and asks for a language on first run.
 */
package eu.welvilio.ampokitapenak.lib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.crashlytics.android.Crashlytics;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.content.LoginResult;
import eu.welvilio.ampokitapenak.lib.content.MagicApp;
import eu.welvilio.ampokitapenak.lib.gcm.GcmManager;
import eu.welvilio.ampokitapenak.lib.preferences.Language;
import eu.welvilio.ampokitapenak.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ampokitapenak.lib.service.AuthService;
import eu.welvilio.ampokitapenak.lib.service.ServiceFactory;
import eu.welvilio.ampokitapenak.lib.sync.GenericAmpoAccountService;
import eu.welvilio.ampokitapenak.lib.utils.ErrorBoxHelper;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * showProgress and showAlert, used below, come from the AuthActivity hierarchy.
 */
public class LoginActivity extends AuthActivity {
    private static final String TAG = "LoginActivity";
    private AuthService authService;
    /**
     * userExists and weAreOnline are set only in usernameLDAPChanged, so validate and login see
     * the state from the last username edit, not connectivity at the moment of the tap.
     */
    private boolean userExists = false;
    private boolean weAreOnline;
    /**
     * Language read in onCreate, or null if none is stored; onResume compares it with the stored
     * preference to detect a change made elsewhere.
     */
    private Language mCurrentLanguage = null;
    /**
     * hidden has height 0, so an invisible view takes no space, while unhidden wraps content with
     * side and bottom margins. Both are built by setLayoutParams, which must run before any view
     * is given them.
     */
    private LinearLayout.LayoutParams hidden, unhidden;
    private int leftMargin, rightMargin, bottomMargin;
    @InjectView(R.id.usernameLDAP) EditText mUsernameLDAP;
    @InjectView(R.id.passwordLDAP) EditText mPasswordLDAP;
    @InjectView(R.id.passwordPin) EditText mPasswordPin;
    @InjectView(R.id.ampoHelpText) TextView mAmpoHelpText;
    @InjectView(R.id.login) Button mLogin;
    @InjectView(R.id.recoverPass) Button mRecover;
    /**
     * Sync account set by setupSync and passed to the ContentResolver sync calls.
     */
    private Account mAccount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting starts before the rest of setup, so failures further down are captured.
        Fabric.with(this, new Crashlytics());
        // The stored locale is applied before setContentView so the layout inflates with strings
        // in the saved language.
        MagicAppPreferenceManager.initLocale(getApplicationContext());
        setContentView(R.layout.activity_login);
        // Must follow setContentView, because the bound views are looked up in the inflated
        // layout.
        ButterKnife.inject(this);

        /* SYNCING SETUP */
        setupSync();

        // Shows a dialog only when no language is stored; picking one restarts this activity.
        showLanguageDialogIfNeeded();

        if(MagicAppPreferenceManager.hasLanguage(getApplicationContext())){
            mCurrentLanguage = MagicAppPreferenceManager.getLanguage(getApplicationContext());
        }

        // A user who is already logged in is sent straight to MainActivity. This activity still
        // completes its setup below, so it can be shown again if MainActivity returns 502 or 503.
        if(MagicAppPreferenceManager.isLogged(getApplicationContext())) {
            // We are already logged in, go to menu

            String username=MagicAppPreferenceManager.getCurrentUser(getApplicationContext());
            Log.d(TAG,"Going to main menu");

            Intent menu = new Intent(getApplicationContext(), MainActivity.class);
            menu.putExtra("username", username);
            startActivityForResult(menu,666);
        }
        // Must come before the setLayoutParams calls below, which would otherwise receive null
        // params.
        setLayoutParams();
        mPasswordLDAP.setVisibility(View.INVISIBLE);
        mPasswordLDAP.setLayoutParams(hidden);
        mPasswordPin.setVisibility(View.INVISIBLE);
        mPasswordPin.setLayoutParams(hidden);
        mAmpoHelpText.setVisibility(View.INVISIBLE);
        mAmpoHelpText.setLayoutParams(hidden);
        mLogin.setVisibility(View.INVISIBLE);
        mRecover.setVisibility(View.INVISIBLE);
        // Used only for the network login branch in login.
        authService = ServiceFactory.getAuthService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showProgress(false);
        // setText fires the text watcher, so usernameLDAPChanged runs here with just the prefix
        // and sets both flags. The lines below then hide every field again until the next real
        // edit. The cursor is moved to the end, index 5 for this five-character prefix.
        mUsernameLDAP.setText("AMPO\\");
        mUsernameLDAP.setSelection(mUsernameLDAP.getText().length());
        mPasswordLDAP.setText("");
        mPasswordPin.setText("");
        mAmpoHelpText.setText("");
        mPasswordLDAP.setVisibility(View.INVISIBLE);
        mPasswordLDAP.setLayoutParams(hidden);
        mPasswordPin.setVisibility(View.INVISIBLE);
        mPasswordPin.setLayoutParams(hidden);
        mAmpoHelpText.setVisibility(View.INVISIBLE);
        mAmpoHelpText.setLayoutParams(hidden);
        mLogin.setVisibility(View.INVISIBLE);
        mRecover.setVisibility(View.INVISIBLE);

        /* FULL SCREEN ON THE LOGIN SCREEN */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setTitle("");
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            ActionBar actionBar = getSupportActionBar();
            actionBar.hide();
        }

        /*  CHECK IF LANGUAGE CHANGED     */
        Language currentLanguage = MagicAppPreferenceManager.getLanguage(getApplicationContext());


        // Restarts only when a language is stored and differs from the one captured in onCreate.
        // finish followed by startActivity with the same intent recreates the screen in the new
        // locale.
        if(MagicAppPreferenceManager.hasLanguage(getApplicationContext())){
            if(currentLanguage != mCurrentLanguage){
                finish();
                startActivity(LoginActivity.this.getIntent());
            }
        }
    }

    private void setLayoutParams(){
        // Converts dp to pixels for the current density: 10dp at density 2.0 gives 20px, and the
        // int cast truncates any fraction.
        leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10,getResources().getDisplayMetrics());
        rightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10,getResources().getDisplayMetrics());
        bottomMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5,getResources().getDisplayMetrics());
        hidden = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0);
        unhidden = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only unhidden gets margins, so hidden views leave no gap.
        unhidden.setMargins(leftMargin, 0, rightMargin, bottomMargin);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not checked. Any result other than 502 or 503, for example RESULT_OK (-1)
        // or RESULT_CANCELED (0), also closes the login screen. 502 and 503 keep it open, and
        // onResume then resets the form.
        if (resultCode != 502 && resultCode != 503) {
            finish();
        }
    }

    @OnTextChanged(R.id.usernameLDAP)
    public void usernameLDAPChanged(){
        Log.d(TAG, "usernameLDAPChanged");
        // Empty username: every field and both buttons are hidden, and the flags keep their
        // previous values.
        if(mUsernameLDAP.getText().length() == 0){
            mPasswordLDAP.setVisibility(View.INVISIBLE);
            mPasswordLDAP.setLayoutParams(hidden);
            mPasswordPin.setVisibility(View.INVISIBLE);
            mPasswordPin.setLayoutParams(hidden);
            mAmpoHelpText.setVisibility(View.INVISIBLE);
            mAmpoHelpText.setLayoutParams(hidden);
            mLogin.setVisibility(View.INVISIBLE);
            mRecover.setVisibility(View.INVISIBLE);
        } else {
            /* LOOK FOR USERNAME AND SWAP SCREENS IF APPROPRIATE */

            String[] mProjection = {
                    "email"
            };
            String mSelectionClause = "email = ?";
            // Matches the email column exactly against the whole typed text, prefix included.
            String[] mSelectionArgs = {mUsernameLDAP.getText().toString()};

            // A content provider query runs on every text change.
            Cursor mCursor = getContentResolver().query(
                    MagicApp.Users.CONTENT_URI,
                    mProjection,
                    mSelectionClause,
                    mSelectionArgs,
                    "_id DESC"
            );
            // A null cursor is treated the same as no matching user.
            if (mCursor != null && mCursor.getCount() > 0) {
                userExists = true;
            }
            else
                if(mCursor == null || mCursor.getCount()==0) {
                userExists = false;
            }
            // The cursor is closed whether or not it held rows.
            if (mCursor != null) {
                mCursor.close();
            }

            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            // getActiveNetworkInfo returns null when no network is active, which counts as
            // offline.
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                weAreOnline = true;
            }
            else {
                weAreOnline = false;
            }

            // Four cases: not stored and online shows the password field and login button; stored
            // and offline shows the PIN field with login and recover; neither shows only the help
            // text with no login button; stored and online falls to the last branch.
            if(!userExists && weAreOnline) {
                Log.d(TAG, "Going LDAP");
                mPasswordLDAP.setVisibility(View.VISIBLE);
                mPasswordLDAP.setLayoutParams(unhidden);
                mPasswordPin.setVisibility(View.INVISIBLE);
                mPasswordPin.setLayoutParams(hidden);
                mAmpoHelpText.setVisibility(View.INVISIBLE);
                mAmpoHelpText.setLayoutParams(hidden);
                mLogin.setVisibility(View.VISIBLE);
                mRecover.setVisibility(View.INVISIBLE);
            }
            else
            if(userExists && !weAreOnline){
                Log.d(TAG, "Going PIN");
                mPasswordLDAP.setVisibility(View.INVISIBLE);
                mPasswordLDAP.setLayoutParams(hidden);
                mPasswordPin.setVisibility(View.VISIBLE);
                mPasswordPin.setLayoutParams(unhidden);
                mAmpoHelpText.setVisibility(View.INVISIBLE);
                mAmpoHelpText.setLayoutParams(hidden);
                mLogin.setVisibility(View.VISIBLE);
                mRecover.setVisibility(View.VISIBLE);

            }
            else if(!userExists && !weAreOnline){
                Log.d(TAG, "Going Show AMPO NOTICE");
                mPasswordLDAP.setVisibility(View.INVISIBLE);
                mPasswordLDAP.setLayoutParams(hidden);
                mPasswordPin.setVisibility(View.INVISIBLE);
                mPasswordPin.setLayoutParams(hidden);
                mAmpoHelpText.setVisibility(View.VISIBLE);
                mAmpoHelpText.setLayoutParams(unhidden);
                mLogin.setVisibility(View.INVISIBLE);
                mRecover.setVisibility(View.INVISIBLE);
            }
            else{
                // A stored user who is online still gets the PIN form, so a locally known user
                // never reaches network login from this screen.
                Log.d(TAG, "Going PIN (else)");
                mPasswordLDAP.setVisibility(View.INVISIBLE);
                mPasswordLDAP.setLayoutParams(hidden);
                mPasswordPin.setVisibility(View.VISIBLE);
                mPasswordPin.setLayoutParams(unhidden);
                mAmpoHelpText.setVisibility(View.INVISIBLE);
                mAmpoHelpText.setLayoutParams(hidden);
                mLogin.setVisibility(View.VISIBLE);
                mRecover.setVisibility(View.VISIBLE);
            }
        }
    }

    @OnClick(R.id.login)
    public void login() {
        // validate checks fields for the same branch that is taken below; progress is shown only
        // after validation passes.
        if (validate()) {
            showProgress(true);
            if (!userExists && weAreOnline) {
                // The progress indicator stays up until success or failure calls
                // showProgress(false).
                authService.login(mUsernameLDAP.getText().toString(), mPasswordLDAP.getText().toString(), new Callback<LoginResult>() {
                    @Override
                    public void success(LoginResult result, Response response) {
                        // Only the exact string "success" stores the user; any other result opens
                        // a dialog that offers ResetPinActivity or simply dismisses.
                        if (result.result.equals("success")) {
                            // Store the new user locally, then go to PIN setup

                            ContentValues mNewValues = new ContentValues();
                            // The new row holds the typed username, the server's user id, a random
                            // UUID and a timestamp in seconds, for example 1234567890 ms / 1000 =
                            // 1234567.
                            mNewValues.put("email",mUsernameLDAP.getText().toString());
                            mNewValues.put("ws_id",result.userId);
                            mNewValues.put("uid", UUID.randomUUID().toString());
                            mNewValues.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
                            Uri mNewUri = getContentResolver().insert(MagicApp.Users.CONTENT_URI, mNewValues);
                            // parseId reads the trailing numeric segment of the returned URI, for
                            // example 7 from a URI ending in /7; it is then stored as a string
                            // preference.
                            long localId = ContentUris.parseId(mNewUri);
                            Log.d(TAG, "Saved User item with ID " + localId);

                            MagicAppPreferenceManager.setCurrentUser(getApplicationContext(),mUsernameLDAP.getText().toString());
                            MagicAppPreferenceManager.setCurrentUserWsId(getApplicationContext(), result.userId);
                            // The logged flag is set before PIN setup, so a later onCreate goes
                            // straight to the main menu.
                            MagicAppPreferenceManager.setLogged(getApplicationContext(),true);
                            MagicAppPreferenceManager.setCurrentUserLocalId(getApplicationContext(),Long.toString(localId));
                            // Registration runs after the user preferences are stored.
                            new GcmManager(getApplicationContext()).register();

                            String username=MagicAppPreferenceManager.getCurrentUser(getApplicationContext());
                            Intent pin = new Intent(getApplicationContext(), SetPinActivity.class);
                            pin.putExtra("username", username);
                            pin.putExtra("origin", "login");
                            // Uses request code 666 like every other child, so the
                            // onActivityResult rules apply when PIN setup returns.
                            startActivityForResult(pin,666);
                            Log.d(TAG,"Go to VISA setup");
                        } else {

                            showAlert(getString(R.string.recoverPasswordTitle),
                                    R.string.recoverPasswordChange,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent pin = new Intent(getApplicationContext(), ResetPinActivity.class);
                                            startActivityForResult(pin, 666);
                                            dialog.dismiss();
                                        }
                                    },
                                    R.string.recoverPasswordSendBack,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }
                            );
                        }
                        // Hides progress after both the success and the dialog branch.
                        showProgress(false);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A network failure only reveals the help text; the typed username and
                        // password stay as they are.
                        showProgress(false);
                        Log.d(TAG, "Network error - Mezua erakutsi AMPO kontaktatu");
                        mAmpoHelpText.setText(getString(R.string.ampoLoginHelpText));
                        mAmpoHelpText.setVisibility(View.VISIBLE);
                        mAmpoHelpText.setLayoutParams(unhidden);
                    }
                });
            }
            else if(userExists){
                //PIN

                String[] mProjection = {
                        "email",
                        "pin",
                        "ws_id",
                        "_id",
                        "nan"
                };
                // Both email and pin must match, so a wrong PIN yields zero rows rather than a row
                // to compare.
                String mSelectionClause = "email = ? AND pin = ?";
                String[] mSelectionArgs = {mUsernameLDAP.getText().toString(),mPasswordPin.getText().toString()};

                Cursor mCursor = getContentResolver().query(
                        MagicApp.Users.CONTENT_URI,
                        mProjection,
                        mSelectionClause,
                        mSelectionArgs,
                        "_id DESC"
                );
                if (mCursor != null && mCursor.getCount() > 0) {
                    // With _id DESC ordering, this lands on the newest matching row when
                    // duplicates exist.
                    mCursor.moveToNext();

                    MagicAppPreferenceManager.setCurrentUser(getApplicationContext(),mUsernameLDAP.getText().toString());

                    int idColumn = mCursor.getColumnIndex("_id");
                    String localId = mCursor.getString(idColumn);
                    int nanColumn = mCursor.getColumnIndex("nan");
                    String userNan = mCursor.getString(nanColumn);
                    // A non-empty nan sets visa to true and stores the nan; null or empty clears
                    // visa and stores an empty string.
                    if(userNan != null && !userNan.equalsIgnoreCase("")){
                        MagicAppPreferenceManager.setVisa(getApplicationContext(), true);
                        MagicAppPreferenceManager.setNan(getApplicationContext(), userNan);
                    } else {
                        MagicAppPreferenceManager.setVisa(getApplicationContext(), false);
                        MagicAppPreferenceManager.setNan(getApplicationContext(), "");
                    }
                    MagicAppPreferenceManager.setCurrentUserLocalId(getApplicationContext(),localId);

                    MagicAppPreferenceManager.setCurrentUserWsId(getApplicationContext(), mCursor.getString(mCursor.getColumnIndex("ws_id")));

                    MagicAppPreferenceManager.setLogged(getApplicationContext(),true);
                    MagicAppPreferenceManager.setPin(getApplicationContext(),mCursor.getString(mCursor.getColumnIndex("pin")));
                    mCursor.close();
                    // Registration happens only when the last username edit saw a connection.
                    if (weAreOnline) {
                        new GcmManager(getApplicationContext()).register();
                    }
                    Log.d(TAG,"Going to main menu");
                    showProgress(false);
                    String username=MagicAppPreferenceManager.getCurrentUser(getApplicationContext());
                    Intent menu = new Intent(getApplicationContext(), MainActivity.class);
                    menu.putExtra("username", username);
                    startActivityForResult(menu,666);
                }
                else {
                    // A non-null empty cursor means the PIN did not match; a null cursor shows the
                    // database-problem message instead.
                    if(mCursor!=null) {
                        mCursor.close();
                        showProgress(false);
                        Log.d(TAG, "PINa ez da zuzena");
                        mAmpoHelpText.setVisibility(View.VISIBLE);
                        mAmpoHelpText.setLayoutParams(unhidden);
                        mAmpoHelpText.setText(getString(R.string.recoverPasswordTitle));
                    }
                    else{
                        showProgress(false);
                        Log.d(TAG, "Cursor errorea");
                        mAmpoHelpText.setVisibility(View.VISIBLE);
                        mAmpoHelpText.setLayoutParams(unhidden);
                        mAmpoHelpText.setText(getString(R.string.dbProblem));
                    }
                }
            }
        }
    }

    @OnClick(R.id.recoverPass)
    public void recoverPass(){
        // Same request code as the other children, so onActivityResult closes this screen unless
        // 502 or 503 comes back.
        Intent pin = new Intent(getApplicationContext(), ResetPinActivity.class);
        startActivityForResult(pin,666);
    }

    /**
     * Returns false when any field check fails. The password path needs a non-empty username and
     * password. The PIN paths need a non-empty username and exactly four characters, so "123" and
     * "12345" fail and "1234" passes. An unknown user while offline matches no branch and returns
     * true.
     */
    private boolean validate() {
        boolean correct = true;

        if (!userExists && weAreOnline) {
            // Old errors are cleared first, and both checks always run, so two fields can show
            // errors at once.
            ErrorBoxHelper.clearError(mUsernameLDAP);
            ErrorBoxHelper.clearError(mPasswordLDAP);

            // if username length empty
            if (mUsernameLDAP.getText().length() == 0) {
                correct = false;
                ErrorBoxHelper.displayError(this, mUsernameLDAP, getString(R.string.login_ldap_username_length));
            }
            // if password length empty
            if (mPasswordLDAP.getText().length() == 0) {
                correct = false;
                ErrorBoxHelper.displayError(this, mPasswordLDAP, getString(R.string.login_ldap_password_length));
            }
        }
        else if(userExists && !weAreOnline){
            ErrorBoxHelper.clearError(mUsernameLDAP);
            ErrorBoxHelper.clearError(mPasswordPin);

            // if username length empty
            if (mUsernameLDAP.getText().length() == 0) {
                correct = false;
                ErrorBoxHelper.displayError(this, mUsernameLDAP, getString(R.string.login_ldap_username_length));
            }
            // if PIN is not 4 characters long
            if (mPasswordPin.getText().length() != 4) {
                correct = false;
                ErrorBoxHelper.displayError(this, mPasswordPin, getString(R.string.login_pin_minimum_length));
            }
        }
        else if(userExists || weAreOnline) {
            ErrorBoxHelper.clearError(mUsernameLDAP);
            ErrorBoxHelper.clearError(mPasswordPin);

            // if username length empty
            if (mUsernameLDAP.getText().length() == 0) {
                correct = false;
                ErrorBoxHelper.displayError(this, mUsernameLDAP, getString(R.string.login_ldap_username_length));
            }
            // if PIN is not 4 characters long
            if (mPasswordPin.getText().length() != 4) {
                correct = false;
                ErrorBoxHelper.displayError(this, mPasswordPin, getString(R.string.login_pin_minimum_length));
            }

        }

        return correct;
    }

    private void setupSync() {


        // The account is compared by equals against every account of the same type, so it is added
        // only once.
        mAccount = GenericAmpoAccountService.GetAccount();
        if (mAccount != null) {

            AccountManager accountManager = (AccountManager)this.getSystemService(Context.ACCOUNT_SERVICE);
            boolean accExists = false;
            Account[] accounts = accountManager.getAccountsByType("ampo.welvilio.eu");

            for (Account acc : accounts) {
                if (acc.equals(mAccount)) {
                    accExists = true;
                    break;
                }
            }

            if (!accExists) {
                // Added with no password and no extras; a false return shows the error dialog.
                if (accountManager.addAccountExplicitly(mAccount, null, null)) {
                    Log.i(TAG, "Got account, launching sync...");
                } else {
                    Log.e(TAG, "Ezin izan da sync kontua altan eman managerrean");
                    displayMessageBox(getString(R.string.accountErrorTitle),
                            getString(R.string.accountErrorMsg),
                            R.string.ok
                    );
                }

            } else {
                Log.i(TAG, "Kontua dagoeneko existitzen da");
            }
        } else {
            Log.e(TAG, "Ezin izan da sync kontua sortu");
            displayMessageBox(getString(R.string.accountErrorTitle),
                    getString(R.string.accountErrorMsg),
                    R.string.ok
            );
        }

        // A null account cancels pending syncs for this authority on all accounts. The account is
        // then made syncable, set to sync automatically, and given a periodic sync every 3600
        // seconds, one hour.
        ContentResolver.cancelSync(null,"eu.welvilio.ampokitapenak.MagicApp");

        ContentResolver.setIsSyncable(mAccount, "eu.welvilio.ampokitapenak.MagicApp", 1);

        ContentResolver.setSyncAutomatically(mAccount, "eu.welvilio.ampokitapenak.MagicApp", true);
        ContentResolver.addPeriodicSync(
                mAccount,
                "eu.welvilio.ampokitapenak.MagicApp",
                new Bundle(),
                3600L);

        Log.i(TAG, "Periodic syncing launched...");
    }

    /**
     * The button's listener is empty; the dialog still closes on click, as AlertDialog buttons do.
     */
    public void displayMessageBox(String title, String message, int okStringResource) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okStringResource, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void showLanguageDialogIfNeeded(){
        // The order of these items sets the indices 0, 1 and 2 handled by the switch below.
        final CharSequence[] items = {Language.EUSKARA.getName(),Language.CASTELLANO.getName(), Language.ENGLISH.getName()};
        if(!MagicAppPreferenceManager.hasLanguage(getApplicationContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, with -1 meaning no item is preselected, so the user must pick a
            // language before continuing.
            builder.setCancelable(false);
            builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // Euskara is the fallback locale if the index matches no case, though no
                    // language preference is saved then.
                    Locale locale = new Locale(Language.EUSKARA.getIsoKey());
                    switch (item) {
                        case 0:
                            MagicAppPreferenceManager.setLanguage(getApplicationContext(), Language.EUSKARA);
                            locale = new Locale(Language.EUSKARA.getIsoKey());
                            break;
                        case 1:
                            MagicAppPreferenceManager.setLanguage(getApplicationContext(), Language.CASTELLANO);
                            locale = new Locale(Language.CASTELLANO.getIsoKey());
                            break;
                        case 2:
                            MagicAppPreferenceManager.setLanguage(getApplicationContext(), Language.ENGLISH);
                            locale = new Locale(Language.ENGLISH.getIsoKey());
                            break;
                        default:
                            break;
                    }
                    dialog.dismiss();
                    // Sets the default locale and updates the resource configuration, then
                    // restarts this activity so onCreate runs again with the new language.
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getResources().updateConfiguration(config, getResources().getDisplayMetrics());

                    finish();
                    startActivity(LoginActivity.this.getIntent());
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
