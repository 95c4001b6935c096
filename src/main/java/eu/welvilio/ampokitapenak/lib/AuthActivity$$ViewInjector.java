/*
 * Sets AuthActivity's two view fields from source through ButterKnife's Finder, and reset sets
 * both back to null.
 */
package eu.welvilio.ampokitapenak.lib;

import android.view.View;

import butterknife.ButterKnife;

import eu.welvilio.ampokitapenak.R;

public class AuthActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final eu.welvilio.ampokitapenak.lib.AuthActivity target, Object source) {
    View view;
    // findRequiredView throws, with the quoted field name in its message, when source has no view
    // with this id.
    view = finder.findRequiredView(source, R.id.auth_form, "field 'mFormView'");
    target.mFormView = view;
    view = finder.findRequiredView(source, R.id.auth_progress, "field 'mProgressView'");
    target.mProgressView = view;
  }

  public static void reset(eu.welvilio.ampokitapenak.lib.AuthActivity target) {
    target.mFormView = null;
    target.mProgressView = null;
  }
}
