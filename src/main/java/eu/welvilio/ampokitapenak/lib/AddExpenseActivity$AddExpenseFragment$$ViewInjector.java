/*
 * Binds every view of the expense form to its field on AddExpenseActivity.AddExpenseFragment, and
 * connects the fragment's handlers to the two type spinners and the two image views. The fragment
 * reaches this class through ButterKnife.inject in onCreateView, once its layout has been inflated
 * into source, and through ButterKnife.reset in onDestroyView. reset sets the same sixteen fields
 * to null. It does not remove the listeners attached by inject.
 */
package eu.welvilio.ampokitapenak.lib;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;

import butterknife.ButterKnife;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.view.CurrencySelector;

public class AddExpenseActivity$AddExpenseFragment$$ViewInjector {
  /**
   * Each lookup asks finder for the view with that id inside source. The quoted string names the
   * field and method, for the message used when the id is missing. Each cast throws
   * ClassCastException if the layout puts a view of another type under that id.
   */
  public static void inject(final ButterKnife.Finder finder, final AddExpenseActivity.AddExpenseFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabHost, "field 'mTabHost'");
    target.mTabHost = (TabHost) view;
    view = finder.findRequiredView(source, R.id.newExpenseCashMota, "field 'mCashMotaSpinner' and method 'pickedCashExpenseType'");
    target.mCashMotaSpinner = (Spinner) view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(
        AdapterView<?> p0,
        View p1,
        int p2,
        long p3
      ) {
        target.pickedCashExpenseType(p2);
      }
      @Override
      public void onNothingSelected(
        AdapterView<?> p0
      ) { }
    });
    // Holds the free-text type that validate requires when the cash spinner is at position 8.
    view = finder.findRequiredView(source, R.id.newExpenseCashBestelakoMota, "field 'mBestelakoMotaCash'");
    target.mBestelakoMotaCash = (EditText) view;
    view = finder.findRequiredView(source, R.id.currencySelectorCash, "field 'mCashCurrency'");
    target.mCashCurrency = (CurrencySelector) view;
    view = finder.findRequiredView(source, R.id.newExpenseCashKopurua, "field 'mCashKopurua'");
    target.mCashKopurua = (EditText) view;
    // Holds the km figure, the only amount field the layout leaves visible at cash position 7.
    view = finder.findRequiredView(source, R.id.newExpenseCashKmKopurua, "field 'mCashKmKopurua'");
    target.mCashKmKopurua = (EditText) view;
    view = finder.findRequiredView(source, R.id.newExpenseCashKontzeptua, "field 'mCashKontzeptua'");
    target.mCashKontzeptua = (EditText) view;
    // The date fields get their click listeners later, in the fragment's onActivityCreated, not
    // here.
    view = finder.findRequiredView(source, R.id.newExpenseCashDatePicker, "field 'mCashDatePicker'");
    target.mCashDatePicker = (EditText) view;
    view = finder.findRequiredView(source, R.id.newExpenseCashImage, "field 'mCashImage' and method 'addPhotoCash'");
    target.mCashImage = (ImageView) view;
    // A tap on the cash image opens the photo options dialog through addPhotoCash.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(
        android.view.View p0
      ) {
        target.addPhotoCash();
      }
    });
    view = finder.findRequiredView(source, R.id.newExpenseVisaMota, "field 'mVisaMotaSpinner' and method 'pickedVisaExpenseType'");
    target.mVisaMotaSpinner = (Spinner) view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(
        AdapterView<?> p0,
        View p1,
        int p2,
        long p3
      ) {
        target.pickedVisaExpenseType(p2);
      }
      @Override
      public void onNothingSelected(
        AdapterView<?> p0
      ) { }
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
    // A tap on the VISA image goes to addPhotoVisa. That sends mode "VISA" to the photo dialog, so
    // the photo result comes back under the VISA request codes.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(
        android.view.View p0
      ) {
        target.addPhotoVisa();
      }
    });
  }
  /**
   * After this runs, every injected view field is null until the next inject, so the fragment must
   * not touch them in between.
   */
  public static void reset(AddExpenseActivity.AddExpenseFragment target) {
    target.mTabHost = null;
    target.mCashMotaSpinner = null;
    target.mBestelakoMotaCash = null;
    target.mCashCurrency = null;
    target.mCashKopurua = null;
    target.mCashKmKopurua = null;
    target.mCashKontzeptua = null;
    target.mCashDatePicker = null;
    target.mCashImage = null;
    target.mVisaMotaSpinner = null;
    target.mBestelakoMotaVisa = null;
    target.mVisaCurrency = null;
    target.mVisaKopurua = null;
    target.mVisaKontzeptua = null;
    target.mVisaDatePicker = null;
    target.mVisaImage = null;
  }
}
