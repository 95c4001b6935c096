/*
 * Binds the six input views of the trip edit fragment from an inflated layout, and releases them
 * again. inject looks up each view by its resource id through the finder, casts it to the field's
 * widget type and stores it on the fragment. The quoted field name labels the lookup, so a missing
 * view is reported by name. reset sets the same fields back to null, so the fragment keeps no
 * views once its view is gone.
 */
package eu.welvilio.ampokitapenak.lib;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;

import eu.welvilio.ampokitapenak.R;

public class EditTripActivity$EditTripFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EditTripActivity.EditTripFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.editTripName, "field 'mName'");
    target.mName = (EditText) view;
    view = finder.findRequiredView(source, R.id.editTripStartDate, "field 'mStartDate'");
    target.mStartDate = (EditText) view;
    view = finder.findRequiredView(source, R.id.editTripEndDate, "field 'mEndDate'");
    target.mEndDate = (EditText) view;
    // The trip type is found under the addTripType id and is cast to Spinner, not EditText.
    view = finder.findRequiredView(source, R.id.addTripType, "field 'mTripType'");
    target.mTripType = (Spinner) view;
    view = finder.findRequiredView(source, R.id.editTripCountry, "field 'mCountry'");
    target.mCountry = (EditText) view;
    view = finder.findRequiredView(source, R.id.editTripProject, "field 'mProject'");
    target.mProject = (EditText) view;
  }

  public static void reset(EditTripActivity.EditTripFragment target) {
    target.mName = null;
    target.mStartDate = null;
    target.mEndDate = null;
    target.mTripType = null;
    target.mCountry = null;
    target.mProject = null;
  }
}
