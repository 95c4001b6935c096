/*
 * Checks that the entered username is a user stored in the local Users provider, verifies the
 * credentials against the auth service when online, and then opens SetPinActivity with origin
 * "reset". onCreate binds the views, builds the layout params, records connectivity once and shows
 * the form. onResume clears the fields and switches to full screen. onActivityResult hands
 * whatever code SetPinActivity returns back to this activity's caller and then closes.
 */
package eu.welvilio.ampokitapenak.lib;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.content.LoginResult;
import eu.welvilio.ampokitapenak.lib.content.MagicApp;
import eu.welvilio.ampokitapenak.lib.service.AuthService;
import eu.welvilio.ampokitapenak.lib.service.ServiceFactory;
import eu.welvilio.ampokitapenak.lib.utils.ErrorBoxHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ResetPinActivity extends AuthActivity {

    private static final String TAG = "ResetPinActivity";
    private static final int BACK_FROM_MENU = 1;
    private AuthService authService;
    /**
     * Set only in onCreate from the network active at that moment. Every later click uses this
     * snapshot, so a connection gained or lost after creation is not noticed.
     */
    private boolean weAreOnline;
    /**
     * Pixel margins computed in setLayoutParams. unhidden carries them and hidden has zero height.
     * Each object is shared by every view it is set on, so changing one changes all of those
     * views.
     */
    private int leftMargin, rightMargin, bottomMargin;
    private LinearLayout.LayoutParams hidden;
    private LinearLayout.LayoutParams unhidden;
    /**
     * Written by login() from the provider query and then read by validate() in the same click, so
     * login must set it before it calls validate.
     */
    private boolean userExists = false;

    @InjectView(R.id.usernameLDAP)
    EditText mUsernameLDAP;
    @InjectView(R.id.passwordLDAP)
    EditText mPasswordLDAP;
    @InjectView(R.id.ampoHelpText)
    TextView mAmpoHelpText;
    @InjectView(R.id.login)
    Button mLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pin);

        ButterKnife.inject(this);

        // Aldagaien hasieraketa
        setLayoutParams();
        // A null NetworkInfo means there is no active network, which counts as offline.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected())
            weAreOnline = true;
        else
            weAreOnline = false;

        // Login formularioa ikusgai jarri, mezua ezkutatu
        mPasswordLDAP.setVisibility(View.VISIBLE);
        // INVISIBLE alone keeps the view's space, so the zero-height hidden params collapse the
        // help text and unhidden gives the password field its width and margins.
        mPasswordLDAP.setLayoutParams(unhidden);
        mAmpoHelpText.setVisibility(View.INVISIBLE);
        mAmpoHelpText.setLayoutParams(hidden);
        mLogin.setVisibility(View.VISIBLE);

        authService = ServiceFactory.getAuthService();
    }

    @Override
    protected void onResume() {
        super.onResume();

        showProgress(false);
        // Prefills the username with a fixed prefix and puts the cursor at its end so typing
        // continues after it. The password is cleared on every resume.
        mUsernameLDAP.setText("AMPO\\");
        mUsernameLDAP.setSelection(mUsernameLDAP.getText().length());
        mPasswordLDAP.setText("");

        // Full-screen moduan jarri
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setTitle("");
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            final View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            final ActionBar actionBar = getSupportActionBar();
            actionBar.hide();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes on whatever SetPinActivity returned, for example 503 from its reset path or its
        // back press, and closes. The caller therefore receives that code from this screen.
        setResult(resultCode);
        finish();
    }


    private void setLayoutParams() {
        // applyDimension scales dp by display density and the cast truncates. At density 1.5, 10dp
        // gives 15px and 5dp gives 7px (7.5 truncated).
        leftMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        rightMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        bottomMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));

        // MATCH_PARENT width with zero height. A view given these params takes no vertical space.
        this.hidden = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);

        this.unhidden = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        unhidden.setMargins(leftMargin, 0, rightMargin, bottomMargin);
    }

    @OnClick(R.id.login)
    public void login() {

        // Erabiltzailea datu-basean dagoen ala ez begiratu
        String[] mProjection;
        mProjection = new String[]{"email"};
        String mSelectionClause = "email = ?";
        // The whole field text, prefix included, is bound as the parameter and compared exactly
        // with the stored email.
        String[] mSelectionArgs = {mUsernameLDAP.getText().toString()};
        Cursor mCursor;
        mCursor = getContentResolver().query(
                MagicApp.Users.CONTENT_URI,
                mProjection,
                mSelectionClause,
                mSelectionArgs,
                "_id DESC");

        // Only the row count matters, so the projection and sort order do not change the outcome.
        // A null cursor is treated the same as zero rows.
        if ((mCursor != null) && (mCursor.getCount() > 0)) {
            // Erabiltzailea datu-basean dago
            userExists = true;
        } else if ((mCursor == null) || (mCursor.getCount() == 0)) {
            // Erabiltzailea ez dago datu-basean
            userExists = false;
        }
        if (mCursor != null) {
            mCursor.close();
        }

        // validate checks the fields only for an existing user while online. In the other two
        // branches it returns true and only the message is shown.
        if (validate()) {

            // The progress indicator is turned on here, and each branch below, including both
            // callbacks, turns it off again.
            showProgress(true);
            if (userExists && weAreOnline) {
                // Login, berreskurapenerako. Erabiltzailea datu-basean dago eta online gaude
                authService.login(
                        mUsernameLDAP.getText().toString(),
                        mPasswordLDAP.getText().toString(),
                        new Callback<LoginResult>() {

                            @Override
                            public void success(final LoginResult loginResult,
                                                final Response response) {
                                // Any other result value falls through to the same help message as
                                // a network failure.
                                if (loginResult.result.equals("success")) {
                                    // Logeatu da, PIN ezarpenera joan
                                    final String username = mUsernameLDAP.getText().toString();
                                    Intent intent = new Intent(getApplicationContext(), SetPinActivity.class);
                                    intent.putExtra("origin", "reset");
                                    intent.putExtra("username", username);
                                    // The result of SetPinActivity comes back through
                                    // onActivityResult, which forwards it and finishes this
                                    // screen.
                                    startActivityForResult(intent, BACK_FROM_MENU);
                                    Log.d(TAG, "Go to VISA setup");
                                    showProgress(false);
                                    return;
                                }
                                // Errore orokorra
                                showProgress(false);
                                Log.d(TAG, "Login error - Mezua erakutsi EXAMPLEORG kontaktatu");
                                mAmpoHelpText.setText(getString(R.string.ampoLoginHelpText));
                                mAmpoHelpText.setVisibility(View.VISIBLE);
                                mAmpoHelpText.setLayoutParams(unhidden);
                            }

                            @Override
                            public void failure(final RetrofitError retrofitError) {
                                // Errore orokorra
                                showProgress(false);
                                Log.d(TAG, "Network error - Mezua erakutsi EXAMPLEORG kontaktatu");
                                mAmpoHelpText.setText(getString(R.string.ampoLoginHelpText));
                                mAmpoHelpText.setVisibility(View.VISIBLE);
                                mAmpoHelpText.setLayoutParams(unhidden);
                            }
                        });
            } else if (userExists && !weAreOnline) {
                // Erabiltzailea datu-basean dago eta ez daukagu konexio egokia
                Log.d(TAG, "Mezua erakutsi EXAMPLEORG kontaktatu");
                mAmpoHelpText.setText(getString(R.string.ampoLoginHelpText));
                mAmpoHelpText.setVisibility(View.VISIBLE);
                mAmpoHelpText.setLayoutParams(unhidden);
                showProgress(false);
            } else {
                // Erabiltzailea ez dago datu-basean, ez dauka balio
                Log.d(TAG, "Mezua erakutsi erabiltzaileak ez du balio");
                mAmpoHelpText.setText(getString(R.string.recoverPasswordTitle));
                mAmpoHelpText.setVisibility(View.VISIBLE);
                mAmpoHelpText.setLayoutParams(unhidden);
                showProgress(false);
            }
        }
    }

    /**
     * Returns true unless a known user is online and either field is empty. Both errors are
     * cleared first so that earlier messages do not remain.
     */
    private boolean validate() {
        boolean correct = true;
        if (userExists && weAreOnline) {
            ErrorBoxHelper.clearError(mUsernameLDAP);
            ErrorBoxHelper.clearError(mPasswordLDAP);

            if (mUsernameLDAP.getText().length() == 0) {
                correct = false;
                ErrorBoxHelper.displayError(ResetPinActivity.this, mUsernameLDAP, getString(R.string.login_ldap_username_length));
            }

            if (mPasswordLDAP.getText().length() == 0) {
                correct = false;
                ErrorBoxHelper.displayError(ResetPinActivity.this, mPasswordLDAP, getString(R.string.login_ldap_password_length));
            }
        }

        return correct;
    }

}
