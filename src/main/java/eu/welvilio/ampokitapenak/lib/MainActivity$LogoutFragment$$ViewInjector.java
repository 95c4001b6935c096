/*
 * Binds the LogoutFragment's single view: inject finds the required section_label view in the
 * source and stores it in label, and reset sets label back to null.
 */
package eu.welvilio.ampokitapenak.lib;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import eu.welvilio.ampokitapenak.R;

public class MainActivity$LogoutFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final eu.welvilio.ampokitapenak.lib.MainActivity.LogoutFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.section_label, "field 'label'");
    target.label = (TextView) view;
  }

  public static void reset(eu.welvilio.ampokitapenak.lib.MainActivity.LogoutFragment target) {
    target.label = null;
  }
}
