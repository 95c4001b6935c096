/*
 * Binds RegisterActivity's views: AuthActivity's bindings first, then the four text fields, then a
 * click listener on the register button that calls register(). reset undoes the superclass
 * bindings first and then nulls the four fields.
 */
package eu.welvilio.ampokitapenak.lib;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import eu.welvilio.ampokitapenak.R;

public class RegisterActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final eu.welvilio.ampokitapenak.lib.RegisterActivity target, Object source) {
    AuthActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.email, "field 'mEmail'");
    target.mEmail = (EditText) view;
    view = finder.findRequiredView(source, R.id.password, "field 'mPassword'");
    target.mPassword = (EditText) view;
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = (EditText) view;
    view = finder.findRequiredView(source, R.id.phone, "field 'mPhone'");
    target.mPhone = (EditText) view;
    view = finder.findRequiredView(source, R.id.register, "method 'register'");
    // The button itself is not stored; only its listener holds the target.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View clicked) {
        target.register();
      }
    });
  }

  public static void reset(eu.welvilio.ampokitapenak.lib.RegisterActivity target) {
    AuthActivity$$ViewInjector.reset(target);
    target.mEmail = null;
    target.mPassword = null;
    target.mName = null;
    target.mPhone = null;
  }
}
