/*
 * Binds SetPinActivity's views by resource id after the parent's views. It makes the OK card
 * option's checked-state change call visaOptionChanged() and the confirm button's click call
 * confirm(). reset(SetPinActivity) clears each of these references after the parent's reset.
 */
package eu.welvilio.ampokitapenak.lib;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import eu.welvilio.ampokitapenak.R;

public class SetPinActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SetPinActivity target, Object source) {
    // The parent views are bound first. Each findRequiredView fails for an id missing from the
    // layout, and its description names the field.
    AuthActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.pin1, "field 'mPin1'");
    target.mPin1 = (EditText) view;
    view = finder.findRequiredView(source, R.id.pin2, "field 'mPin2'");
    target.mPin2 = (EditText) view;
    view = finder.findRequiredView(source, R.id.visaEnabledTitle, "field 'mVisaTitle'");
    target.mVisaTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.visaEnabledOK, "field 'mVisaOK' and method 'visaOptionChanged'");
    target.mVisaOK = (RadioButton) view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        // Runs on every change of the OK option, checked or unchecked. Both arguments are dropped,
        // so visaOptionChanged reads the button state itself.
        @Override
        public void onCheckedChanged(
          CompoundButton p0, 
          boolean p1
        ) {
          target.visaOptionChanged();
        }
      });
    view = finder.findRequiredView(source, R.id.visaEnabledNO, "field 'mVisaNO'");
    target.mVisaNO = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.nan, "field 'mNan'");
    target.mNan = (EditText) view;
    // The same view is used as the Button field and as the click source for confirm().
    view = finder.findRequiredView(source, R.id.confirmPin, "field 'mConfirmPin' and method 'confirm'");
    target.mConfirmPin = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.confirm();
        }
      });
  }

  public static void reset(SetPinActivity target) {
    // Parent references are cleared first, then each field bound in inject.
    AuthActivity$$ViewInjector.reset(target);
    target.mPin1 = null;
    target.mPin2 = null;
    target.mVisaTitle = null;
    target.mVisaOK = null;
    target.mVisaNO = null;
    target.mNan = null;
    target.mConfirmPin = null;
  }
}
