/*
 * Collects a four-digit PIN for the user named in the starting intent and stores it in that user's
 * Users provider row, together with a NAN code when the card option is allowed and chosen. The
 * intent's origin extra drives the flow. "reset" hides the card options. "login" sends the user on
 * to MainActivity after saving and makes the back button log out and delete the local row.
 * confirm() validates, updates the row, optionally sends the new NAN through the auth service,
 * then calls redirect(). redirect() either opens the menu or finishes with result 503, and
 * onActivityResult forwards the menu's result and closes.
 */
package eu.welvilio.ampokitapenak.lib;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.content.MagicApp;
import eu.welvilio.ampokitapenak.lib.content.UpdateDniResult;
import eu.welvilio.ampokitapenak.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ampokitapenak.lib.service.AuthService;
import eu.welvilio.ampokitapenak.lib.service.ServiceFactory;
import eu.welvilio.ampokitapenak.lib.utils.ErrorBoxHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SetPinActivity extends AuthActivity{

    private static final String TAG = "SetPinActivity";
    private int leftMargin, rightMargin, bottomMargin;
    private LinearLayout.LayoutParams hidden;
    private LinearLayout.LayoutParams unhidden;
    private static final int BACK_FROM_MENU = 1;

    /**
     * True only when origin is "reset" (case-insensitive). Then the card options stay hidden, and
     * confirm never stores or sends a NAN.
     */
    private boolean mVisaOff = false;
    /**
     * Must be supplied by the starting intent: onCreate, onBackPressed and redirect all call
     * equalsIgnoreCase on it.
     */
    private String mOrigin;
    /**
     * Email value used to find the user's row for the update in confirm and the delete on back
     * press. It is also passed to MainActivity.
     */
    private String mUsername;

    @InjectView(R.id.pin1) EditText mPin1;
    @InjectView(R.id.pin2) EditText mPin2;
    @InjectView(R.id.visaEnabledTitle) TextView mVisaTitle;
    @InjectView(R.id.visaEnabledOK) RadioButton mVisaOK;
    @InjectView(R.id.visaEnabledNO) RadioButton mVisaNO;
    @InjectView(R.id.nan) EditText mNan;
    @InjectView(R.id.confirmPin) Button mConfirmPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mUsername = intent.getStringExtra("username");
        mOrigin = intent.getStringExtra("origin");

        if(mOrigin.equalsIgnoreCase("reset")){
            // VISA aukerak desgaituta
            mVisaOff = true;
        }

        // The layout must be set before ButterKnife.inject so the required views can be found.
        setContentView(R.layout.activity_set_pin);
        ButterKnife.inject(this);

        // Aldagaien hasieraketa
        setLayoutParams();
        // Starts on the NO option, matching the NAN field that is hidden just below.
        mVisaOK.setChecked(false);
        mVisaNO.setChecked(true);

        // Ordainketa txartel aukerak ezkutatu
        if(mVisaOff){
            // Visibility and the zero-height params together remove the card title and both
            // options from the layout.
            mVisaTitle.setVisibility(View.INVISIBLE);
            mVisaTitle.setLayoutParams(hidden);
            mVisaOK.setVisibility(View.INVISIBLE);
            mVisaOK.setLayoutParams(hidden);
            mVisaNO.setVisibility(View.INVISIBLE);
            mVisaNO.setLayoutParams(hidden);
        }

        // NAN gakoa ezkutatu
        mNan.setVisibility(View.INVISIBLE);
        mNan.setLayoutParams(hidden);

    }

    @Override
    protected void onResume() {
        super.onResume();
        showProgress(false);
        // Both PIN fields are emptied on every resume.
        mPin1.setText("");
        mPin2.setText("");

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
    public void onBackPressed() {

        // Only a logged-in user who came from login is logged out. The current user, ids, NAN, PIN
        // and card flag are cleared before the row is deleted. A reset-origin back press leaves
        // the preferences and the row untouched. Every back press still returns result 503.
        if(MagicAppPreferenceManager.isLogged(getApplicationContext()) && mOrigin.equalsIgnoreCase("login")) {
            // Back botoia sakatu da logeatuta gaudela: saioa itxi eta erabiltzailea ezabatu
            MagicAppPreferenceManager.setCurrentUser(this.getApplicationContext(), null);
            MagicAppPreferenceManager.setCurrentUserLocalId(this.getApplicationContext(), null);
            MagicAppPreferenceManager.setCurrentUserWsId(this.getApplicationContext(), null);
            MagicAppPreferenceManager.setLogged(getApplicationContext(), false);
            MagicAppPreferenceManager.setNan(this.getApplicationContext(), null);
            MagicAppPreferenceManager.setPin(this.getApplicationContext(), null);
            MagicAppPreferenceManager.setVisa(this.getApplicationContext(), false);

            String mSelectionClause = "email = ?";
            String[] mSelectionArgs  = { mUsername };
            int mRowsDeleted = 0;
            // Erabiltzailea ezabatu DBtik
            mRowsDeleted = getContentResolver().delete(
                    MagicApp.Users.CONTENT_URI, // the user content URI
                    mSelectionClause,           // the column to select on
                    mSelectionArgs              // the value to compare to
            );
            // A count other than one, meaning no row or several rows with this email, is only
            // logged, and the screen still finishes.
            if(mRowsDeleted != 1){
                Log.e(TAG, "Errorea erabiltzailea ezabatzean");
                // Erabiltzailea ezabatzean errorea egon bada, isiltasunez jarraitzen dugu.
            }

        }
        // Erantzuna jarri
        setResult(503);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes MainActivity's result code up to this screen's caller and closes, so the user
        // does not return to the PIN form.
        setResult(resultCode);
        finish();
    }

    private void setLayoutParams(){
        // Same dp-to-pixel conversion as the reset screen: at density 2.0 the margins are 20px,
        // 20px and 10px.
        leftMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        rightMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        bottomMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));

        this.hidden = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        this.unhidden = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        unhidden.setMargins(leftMargin, 0, rightMargin, bottomMargin);
    }

    /**
     * Runs on both checking and unchecking of OK. The NAN text is cleared each time, so
     * re-enabling the option always starts empty.
     */
    @OnCheckedChanged(R.id.visaEnabledOK)
    public void visaOptionChanged(){
        Log.d(TAG, "visaEnabledOKChanged");
        // Egoera alda daiteke, beraz testua birjartzen dugu
        mNan.setText("");
        if(mVisaOK.isChecked()) {
            mNan.setVisibility(View.VISIBLE);
            mNan.setLayoutParams(unhidden);
        }
        else {
            mNan.setVisibility(View.INVISIBLE);
            mNan.setLayoutParams(hidden);
        }
    }

    @OnClick(R.id.confirmPin)
    public void confirm(){

        // Nothing is written unless both PINs pass validate.
        if(validate()){
            showProgress(true);

            String[] mProjection;
            mProjection = new String[]{
                    "email"
            };
            String mSelectionClause = "email = ?";
            String[] mSelectionArgs  = { mUsername };
            Cursor mCursor;
            // Only the row count is used, so the projection and sort order do not affect the
            // result.
            mCursor = getContentResolver().query(
                    MagicApp.Users.CONTENT_URI, // the user content URI
                    mProjection,                // the columns to return for each row
                    mSelectionClause,           // the selection criteria
                    mSelectionArgs,             // the selection args
                    "_id DESC"                  // the sort order
            );

            // Erabiltzailea existitzen dela bermatu
            if ( (mCursor != null) && (mCursor.getCount() > 0)) {
                // The cursor is closed before the update because only its count was needed.
                mCursor.close();
                ContentValues mUpdateValues = new ContentValues();
                // The NAN is saved only when card options are allowed and OK is checked. Otherwise
                // the update changes only the PIN.
                if((!mVisaOff) && (mVisaOK.isChecked())) {
                    // NAN-a ezarri bakarrik Visa onartuta badago
                    mUpdateValues.put("nan", mNan.getText().toString());
                }
                // After validate, mPin2 holds the same text as mPin1.
                mUpdateValues.put("pin", mPin2.getText().toString());
                int mRowsUpdated = 0;
                // Exactly one row must change. Zero or several rows throw, which ends confirm
                // before showProgress(false) and redirect run.
                mRowsUpdated = getContentResolver().update(MagicApp.Users.CONTENT_URI, mUpdateValues, mSelectionClause, mSelectionArgs);
                if (mRowsUpdated != 1) {
                    throw new RuntimeException("Error updating pin value for user");
                }
            } else if ( (mCursor != null) && (mCursor.getCount() == 0)) {
                mCursor.close();
                // A missing user row ends confirm with an exception naming the username.
                throw new RuntimeException("Unknown user: " + mUsername);
            } else {
                // Reached only when the query returned a null cursor.
                throw new RuntimeException("SQLite connection problem");
            }
            showProgress(false);

            if((!mVisaOff) && (mVisaOK.isChecked())){
                // The previous NAN is read before it is overwritten so the service receives both
                // the old and the new value.
                String oldNan = MagicAppPreferenceManager.getNan(this);
                String newNan = mNan.getText().toString();
                MagicAppPreferenceManager.setNan(this, newNan);
                MagicAppPreferenceManager.setVisa(this, true);

                AuthService authService = ServiceFactory.getAuthService();
                // The stored web-service user id identifies the user. Both callbacks show a toast
                // and then redirect, so a failed sync does not keep the user on this screen, and
                // the local row and preferences keep the new NAN either way.
                authService.updateDni(MagicAppPreferenceManager.getCurrentUserWsId(this), oldNan, newNan, new Callback<UpdateDniResult>() {
                    @Override
                    public void success(final UpdateDniResult updateDniResult, final Response response) {
                        // Any result value other than "success" gives the error toast.
                        boolean result = updateDniResult.result.equals("success");
                        final String message = result ? getString(R.string.dni_update_success) : getString(R.string.dni_update_error);
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                        redirect();
                    }

                    @Override
                    public void failure(final RetrofitError retrofitError) {
                        Toast.makeText(getApplicationContext(), getString(R.string.dni_update_error), Toast.LENGTH_LONG).show();
                        redirect();
                    }
                });
            }else{
                // Without a NAN there is nothing to send, so the screen moves on straight away.
                redirect();
            }
        }
    }

    private void redirect(){
        // Compared case-insensitively. Only "login" opens the menu.
        if(mOrigin.equalsIgnoreCase("login")){
            Intent menu = new Intent(getApplicationContext(), MainActivity.class);
            menu.putExtra("username", mUsername);
            // MainActivity's result returns through onActivityResult, which forwards it and closes
            // this screen.
            startActivityForResult(menu, BACK_FROM_MENU);
        }else{
            // mOrigin "reset" edo beste bat izango da
            Toast.makeText(getApplicationContext(), getString(R.string.resetPinToast), Toast.LENGTH_LONG).show();
            // Any other origin, "reset" included, finishes with 503, which ResetPinActivity's
            // onActivityResult passes on to its own caller.
            setResult(503);
            finish();
        }
    }


    /**
     * Clears both error boxes, then requires each PIN to be exactly four characters and both to
     * match. Every check runs even after one fails, so all errors show at once.
     */
    private boolean validate(){
        boolean correct = true;
        ErrorBoxHelper.clearError(mPin1);
        ErrorBoxHelper.clearError(mPin2);

        if (mPin1.getText().length() == 0) {
            correct = false;
            ErrorBoxHelper.displayError(this, mPin1, getString(R.string.pin1_min_length_error));
        }
        // An empty field fails both this check and the one above it, so displayError is called
        // twice with the same message. A three-character entry such as "123" fails only this
        // check.
        if(mPin1.getText().length() != 4){
            correct = false;
            ErrorBoxHelper.displayError(this, mPin1, getString(R.string.pin1_min_length_error));
        }

        if (mPin2.getText().length() == 0) {
            correct = false;
            ErrorBoxHelper.displayError(this, mPin2, getString(R.string.pin2_min_length_error));
        }
        if(mPin2.getText().length() != 4){
            correct = false;
            ErrorBoxHelper.displayError(this, mPin2, getString(R.string.pin2_min_length_error));
        }

        // Checked independently of the length tests. For example, "1234" and "1243" pass both
        // lengths but get the mismatch message on both fields.
        if(!mPin2.getText().toString().equalsIgnoreCase(mPin1.getText().toString())){
            correct = false;
            ErrorBoxHelper.displayError(this, mPin1, getString(R.string.pin_must_equal));
            ErrorBoxHelper.displayError(this, mPin2, getString(R.string.pin_must_equal));
        }

        return correct;
    }

}
