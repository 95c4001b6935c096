/*
 * Asks the auth service to send a password reset for an email address. onCreate sets the layout,
 * binds the views and gets the service. send validates the address, shows progress and makes an
 * asynchronous call whose callbacks hide the progress again. A result of "success" shows a
 * confirmation toast and closes the screen, and a request failure shows a failure toast and keeps
 * the screen open.
 */
package eu.welvilio.ampokitapenak.lib;

import android.os.Bundle;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.content.ForgotPasswordResult;
import eu.welvilio.ampokitapenak.lib.service.AuthService;
import eu.welvilio.ampokitapenak.lib.service.ServiceFactory;
import eu.welvilio.ampokitapenak.lib.utils.ErrorBoxHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForgotPasswordActivity extends AuthActivity
{

    private static final String TAG = "ForgotPasswordActivity";
	private AuthService authService;

	@InjectView(R.id.email)  EditText   mEmail;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		// Must follow setContentView, because binding looks up views in the layout just set.
		ButterKnife.inject(this);
		authService = ServiceFactory.getAuthService();
	}

	@OnClick(R.id.send)
	public void send()
	{
		if (validate()) {
			showProgress(true);
			authService.forgotPassword(mEmail.getText().toString(),  new Callback<ForgotPasswordResult>() {
				@Override
				public void success(ForgotPasswordResult forgotPasswordResult, Response response) {
					showProgress(false);
					// Any other result value hides the progress and leaves the screen open with no
					// message.
					if (forgotPasswordResult.result.equals("success")){
						Toast.makeText(getApplicationContext(), getString(R.string.forgotPasswordToast), Toast.LENGTH_LONG).show();
						finish();
					}
				}

				@Override
				public void failure(RetrofitError retrofitError) {
					showProgress(false);
					Toast.makeText(getApplicationContext(), getString(R.string.requestFailedToast), Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Errors are cleared first, so a corrected address loses its old mark; the address must match
	 * Android's standard email pattern.
	 */
	private boolean validate()
	{
        boolean               correct             = true;

		ErrorBoxHelper.clearError(mEmail);

        // Validate mail
        if (!Patterns.EMAIL_ADDRESS.matcher(mEmail.getText().toString()).matches())
        {
            correct = false;
            ErrorBoxHelper.displayError(this, mEmail, getString(R.string.email_error));
        }

        return correct;
    }

}
