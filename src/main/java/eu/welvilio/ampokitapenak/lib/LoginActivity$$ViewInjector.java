/*
 * Binds LoginActivity's widget fields and click and text listeners to views found through
 * ButterKnife's Finder, after the parent AuthActivity binding has run. reset undoes this by
 * nulling the same fields. inject can only succeed once the layout holding every id is in place.
 */
package eu.welvilio.ampokitapenak.lib;

import android.view.View;

import butterknife.ButterKnife;

import eu.welvilio.ampokitapenak.R;

public class LoginActivity$$ViewInjector {
  /**
   * Each findRequiredView call fails if its id is absent, and its description string names the
   * field and method for that error. The listeners capture the final target so callbacks reach
   * this activity instance.
   */
  public static void inject(ButterKnife.Finder finder, final eu.welvilio.ampokitapenak.lib.LoginActivity target, Object source) {
    // The parent binding runs first, so AuthActivity's fields are bound before this subclass's
    // fields.
    AuthActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.usernameLDAP, "field 'mUsernameLDAP' and method 'usernameLDAPChanged'");
    target.mUsernameLDAP = (android.widget.EditText) view;
    ((android.widget.TextView) view).addTextChangedListener(new android.text.TextWatcher() {
      @Override public void onTextChanged(
            java.lang.CharSequence p0,
            int p1,
            int p2,
            int p3) {
        target.usernameLDAPChanged();
      }
      @Override public void beforeTextChanged(
            java.lang.CharSequence p0,
            int p1,
            int p2,
            int p3) { }
      @Override public void afterTextChanged(
            android.text.Editable p0) { }
    });
    view = finder.findRequiredView(source, R.id.passwordLDAP, "field 'mPasswordLDAP'");
    target.mPasswordLDAP = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.passwordPin, "field 'mPasswordPin'");
    target.mPasswordPin = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.ampoHelpText, "field 'mAmpoHelpText'");
    target.mAmpoHelpText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.login, "field 'mLogin' and method 'login'");
    target.mLogin = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View view) {
          target.login();
        }
      });
    view = finder.findRequiredView(source, R.id.recoverPass, "field 'mRecover' and method 'recoverPass'");
    target.mRecover = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View view) {
          target.recoverPass();
        }
      });
  }

  /**
   * Clears the parent's bindings first, then each field that inject set, so the activity stops
   * holding references to the views.
   */
  public static void reset(eu.welvilio.ampokitapenak.lib.LoginActivity target) {
    AuthActivity$$ViewInjector.reset(target);
    target.mUsernameLDAP = null;
    target.mPasswordLDAP = null;
    target.mPasswordPin = null;
    target.mAmpoHelpText = null;
    target.mLogin = null;
    target.mRecover = null;
  }
}
