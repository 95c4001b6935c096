/*
 * Binds the views of a VisaExpenseFragment layout to the fragment's fields and wires two
 * listeners. Selecting an item in the type spinner calls pickedVisaExpenseType with its position,
 * and tapping the image calls addPhotoVisa. inject must run on an inflated view before the
 * fragment touches those fields, and reset clears them again once the views go away.
 */
package eu.welvilio.ampokitapenak.lib.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.ButterKnife;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.view.CurrencySelector;

public class VisaExpenseFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final VisaExpenseFragment target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is absent, so every one of these
    // views must exist in the layout being bound.
    view = finder.findRequiredView(source, R.id.newExpenseVisaMota, "field 'mVisaMotaSpinner' and method 'pickedVisaExpenseType'");
    target.mVisaMotaSpinner = (Spinner) view;
    ((AdapterView<?>) view).setOnItemSelectedListener(
      new AdapterView.OnItemSelectedListener() {
        @Override public void onItemSelected(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the position is passed on, and the fragment turns it into layout changes.
          target.pickedVisaExpenseType(p2);
        }
        // Clearing the selection does nothing, so the fields keep the visibility they were last
        // given.
        @Override public void onNothingSelected(
          AdapterView<?> p0
        ) {
        }
      });
    view = finder.findRequiredView(source, R.id.newExpenseVisaBestelakoMota, "field 'mBestelakoMotaVisa'");
    target.mBestelakoMotaVisa = (EditText) view;
    view = finder.findRequiredView(source, R.id.currencySelectorVisa, "field 'mVisaCurrency'");
    target.mVisaCurrency = (CurrencySelector) view;
    view = finder.findRequiredView(source, R.id.newExpenseVisaKopurua, "field 'mVisaKopurua'");
    target.mVisaKopurua = (EditText) view;
    view = finder.findRequiredView(source, R.id.newExpenseVisaKontzeptua, "field 'mVisaKontzeptua'");
    target.mVisaKontzeptua = (EditText) view;
    view = finder.findRequiredView(source, R.id.newExpenseVisaDatePicker, "field 'mVisaDatePicker'");
    target.mVisaDatePicker = (EditText) view;
    view = finder.findRequiredView(source, R.id.newExpenseVisaImage, "field 'mVisaImage' and method 'addPhotoVisa'");
    target.mVisaImage = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.addPhotoVisa();
        }
      });
  }

  /**
   * Nulls each bound field so the fragment holds no reference to views after they are destroyed;
   * listeners already set on those views are left in place.
   */
  public static void reset(VisaExpenseFragment target) {
    target.mVisaMotaSpinner = null;
    target.mBestelakoMotaVisa = null;
    target.mVisaCurrency = null;
    target.mVisaKopurua = null;
    target.mVisaKontzeptua = null;
    target.mVisaDatePicker = null;
    target.mVisaImage = null;
  }
}
