/*
 * Collects email, password, name and phone, checks them on the device and only then sends them to
 * AuthService asynchronously. The register button's click runs register, and the callback hides
 * the progress shown before the request and either finishes the activity or keeps the form open
 * for another try. Views must be bound in onCreate after setContentView so validate can read them.
 */
package eu.welvilio.ampokitapenak.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.content.RegisterResult;
import eu.welvilio.ampokitapenak.lib.service.AuthService;
import eu.welvilio.ampokitapenak.lib.service.ServiceFactory;
import eu.welvilio.ampokitapenak.lib.utils.ErrorBoxHelper;

import java.util.regex.Matcher;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The registration form. It sends the entries through AuthService and finishes with RESULT_OK when
 * the server answers "success".
 */
public class RegisterActivity extends AuthActivity {

    private static final String TAG = "RegisterActivity";

    private static final int REGISTERED = 23;

    @InjectView(R.id.email)
    EditText mEmail;

    @InjectView(R.id.password)
    EditText mPassword;

    @InjectView(R.id.name)
    EditText mName;

    @InjectView(R.id.phone)
    EditText mPhone;

    private AuthService authService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Binding needs the content view set first, since the views are looked up in it.
        ButterKnife.inject(this);
        authService = ServiceFactory.getAuthService();
    }

    @OnClick(R.id.register)
    public void register() {
        // Failed validation sends nothing; the error messages are already shown on the fields.
        if (validate()) {
            // Shown before the request; both callback paths hide it again.
            showProgress(true);
            authService.register(
                    mEmail.getText().toString(),
                    mPassword.getText().toString(),
                    mName.getText().toString(),
                    mPhone.getText().toString(),
                    new Callback<RegisterResult>() {
                        @Override
                        public void success(RegisterResult registerResult, Response response) {
                            // Only a "success" result finishes with RESULT_OK. Any other answer
                            // leaves the form open with the entries intact.
                            showProgress(false);
                            // The comparison is exact, so "Success" or any other text counts as
                            // not registered.
                            if (registerResult.result.equals("success")) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            // On failure the progress is hidden and a toast tells the user. The
                            // activity stays open with the entries intact.
                            showProgress(false);
                            Toast.makeText(getApplicationContext(), getString(R.string.requestFailedToast), Toast.LENGTH_LONG).show();
                        }
                    }
            );
        }
    }

    /**
     * Clears all four errors first, then runs every check so all invalid fields are marked
     * together. Email and phone must match the whole string against the platform patterns, while
     * password and name only need to be non-empty, so a one-character password passes.
     */
    private boolean validate() {
        boolean correct = true;
        Matcher m;

        ErrorBoxHelper.clearError(mEmail);
        ErrorBoxHelper.clearError(mPassword);
        ErrorBoxHelper.clearError(mName);
        ErrorBoxHelper.clearError(mPhone);

        m = Patterns.EMAIL_ADDRESS.matcher(mEmail.getText().toString());
        if (!m.matches()) {
            correct = false;
            ErrorBoxHelper.displayError(this, mEmail, getString(R.string.email_error));
        }

        if (mPassword.getText().length() == 0) {
            correct = false;
            ErrorBoxHelper.displayError(this, mPassword, getString(R.string.password_error));
        }

        if (mName.getText().length() == 0) {
            correct = false;
            ErrorBoxHelper.displayError(this, mName, getString(R.string.name_error));
        }

        m = Patterns.PHONE.matcher(mPhone.getText().toString());
        if (!m.matches()) {
            correct = false;
            ErrorBoxHelper.displayError(this, mPhone, getString(R.string.phone_error));
        }

        return correct;
    }
}
