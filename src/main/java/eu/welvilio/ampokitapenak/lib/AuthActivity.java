package eu.welvilio.ampokitapenak.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import butterknife.InjectView;

import eu.welvilio.ampokitapenak.R;

/**
 * Base of the login, PIN, register and password screens. Their layouts hold the form in auth_form
 * and a progress view in auth_progress, which takes the form's place while a call runs.
 */
public class AuthActivity extends ActionBarActivity {

    @InjectView(R.id.auth_form)
    View mFormView;

    @InjectView(R.id.auth_progress)
    View mProgressView;

    protected void showProgress(boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    protected void showAlert(String title, int positiveText, DialogInterface.OnClickListener positiveListener,
                             int negativeText, DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }
}
