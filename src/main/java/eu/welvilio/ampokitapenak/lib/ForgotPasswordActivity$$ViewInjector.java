/*
 * Binds the email field of the password reset screen and routes clicks on the send view to its
 * send method. The parent AuthActivity binding runs first, so inherited fields are set as well.
 * reset undoes the parent binding and clears the email field; the click listener stays on the
 * view.
 */
package eu.welvilio.ampokitapenak.lib;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import eu.welvilio.ampokitapenak.R;

public class ForgotPasswordActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ForgotPasswordActivity target, Object source) {
    AuthActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.email, "field 'mEmail'");
    target.mEmail = (EditText) view;
    view = finder.findRequiredView(source, R.id.send, "method 'send'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.send();
        }
      });
  }

  public static void reset(ForgotPasswordActivity target) {
    AuthActivity$$ViewInjector.reset(target);
    target.mEmail = null;
  }
}
