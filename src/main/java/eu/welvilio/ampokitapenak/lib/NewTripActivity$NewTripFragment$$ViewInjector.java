/*
 * Binds and releases the six form views of NewTripFragment. inject finds each required view by id
 * in the source, which is the fragment's inflated root, and casts it to the field's type. reset
 * sets all six fields to null, and the fragment calls it from onDestroyView.
 */
package eu.welvilio.ampokitapenak.lib;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;

import eu.welvilio.ampokitapenak.R;

public class NewTripActivity$NewTripFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final eu.welvilio.ampokitapenak.lib.NewTripActivity.NewTripFragment target, Object source) {
    View view;
    // The last argument names the target field so a failed lookup can report which binding is
    // missing.
    view = finder.findRequiredView(source, R.id.addTripName, "field 'mName'");
    target.mName = (EditText) view;
    view = finder.findRequiredView(source, R.id.addTripStartDate, "field 'mStartDate'");
    target.mStartDate = (EditText) view;
    view = finder.findRequiredView(source, R.id.addTripEndDate, "field 'mEndDate'");
    target.mEndDate = (EditText) view;
    view = finder.findRequiredView(source, R.id.addTripType, "field 'mTripType'");
    target.mTripType = (Spinner) view;
    view = finder.findRequiredView(source, R.id.addTripCountry, "field 'mCountry'");
    target.mCountry = (EditText) view;
    view = finder.findRequiredView(source, R.id.addTripProject, "field 'mProject'");
    target.mProject = (EditText) view;
  }

  public static void reset(eu.welvilio.ampokitapenak.lib.NewTripActivity.NewTripFragment target) {
    target.mName = null;
    target.mStartDate = null;
    target.mEndDate = null;
    target.mTripType = null;
    target.mCountry = null;
    target.mProject = null;
  }
}
