/*
 * Binds the cash expense form's views to the fragment's fields and wires its two listeners. inject
 * looks up each required view in source by resource ID, casts it to the field's type and stores it
 * on target. Spinner selections are forwarded to pickedExpenseType and image clicks to
 * addPhotoCash. reset nulls the same eight fields, so inject must run on an inflated layout before
 * any field is read, and reset ends that window.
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

public class CashExpenseFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CashExpenseFragment target, Object source) {
    View view;
    // The description string names the field and method and is used in the error findRequiredView
    // raises when the ID is absent from source.
    view = finder.findRequiredView(source, R.id.newExpenseCashMota, "field 'mCashMotaSpinner' and method 'pickedExpenseType'");
    target.mCashMotaSpinner = (Spinner) view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(
        AdapterView<?> p0,
        View p1,
        int p2,
        long p3
      ) {
        // Only the position p2 is forwarded, so the fragment chooses its layout by index alone,
        // not by the row view or row id.
        target.pickedExpenseType(p2);
      }
      // Losing the selection does nothing, so the fields keep whatever visibility the last
      // selection gave them.
      @Override public void onNothingSelected(
        AdapterView<?> p0
      ) {
      }
    });
    view = finder.findRequiredView(source, R.id.newExpenseCashBestelakoMota, "field 'mBestelakoMota'");
    target.mBestelakoMota = (EditText) view;
    view = finder.findRequiredView(source, R.id.currencySelectorCash, "field 'mCurrencySelector'");
    target.mCurrencySelector = (CurrencySelector) view;
    view = finder.findRequiredView(source, R.id.newExpenseCashKopurua, "field 'mCashKopurua'");
    target.mCashKopurua = (EditText) view;
    view = finder.findRequiredView(source, R.id.newExpenseCashKmKopurua, "field 'mCashKmKopurua'");
    target.mCashKmKopurua = (EditText) view;
    view = finder.findRequiredView(source, R.id.newExpenseCashKontzeptua, "field 'mCashKontzeptua'");
    target.mCashKontzeptua = (EditText) view;
    view = finder.findRequiredView(source, R.id.newExpenseCashDatePicker, "field 'mCashDatePicker'");
    target.mCashDatePicker = (EditText) view;
    view = finder.findRequiredView(source, R.id.newExpenseCashImage, "field 'mCashImage' and method 'addPhotoCash'");
    target.mCashImage = (ImageView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        View p0
      ) {
        target.addPhotoCash();
      }
    });
  }

  /**
   * Clears exactly the eight fields inject set, so the fragment keeps no reference to a destroyed
   * view hierarchy.
   */
  public static void reset(CashExpenseFragment target) {
    target.mCashMotaSpinner = null;
    target.mBestelakoMota = null;
    target.mCurrencySelector = null;
    target.mCashKopurua = null;
    target.mCashKmKopurua = null;
    target.mCashKontzeptua = null;
    target.mCashDatePicker = null;
    target.mCashImage = null;
  }
}
