/*
 * Binds the reset-PIN screen's views by resource id and makes the login button call
 * target.login(), while reset(ResetPinActivity) clears the same references.
 */
package eu.welvilio.ampokitapenak.lib;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import eu.welvilio.ampokitapenak.R;

public class ResetPinActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ResetPinActivity target, Object source) {
    // The parent's views are bound first so that the AuthActivity fields are ready.
    // findRequiredView fails when an id is missing from the layout, and the description string
    // names the field in that failure.
    AuthActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.usernameLDAP, "field 'mUsernameLDAP'");
    target.mUsernameLDAP = (EditText) view;
    view = finder.findRequiredView(source, R.id.passwordLDAP, "field 'mPasswordLDAP'");
    target.mPasswordLDAP = (EditText) view;
    view = finder.findRequiredView(source, R.id.ampoHelpText, "field 'mAmpoHelpText'");
    target.mAmpoHelpText = (TextView) view;
    view = finder.findRequiredView(source, R.id.login, "field 'mLogin' and method 'login'");
    target.mLogin = (Button) view;
    // The listener keeps the final target and ignores the clicked view, so every click runs
    // login() on the bound activity.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.login();
        }
      });
  }

  public static void reset(ResetPinActivity target) {
    AuthActivity$$ViewInjector.reset(target);
    target.mUsernameLDAP = null;
    target.mPasswordLDAP = null;
    target.mAmpoHelpText = null;
    target.mLogin = null;
  }
}
