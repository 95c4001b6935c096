/*
 * Binds the four exchange-form views found in source to the fragment's fields by resource id, and
 * nulls them all again in reset.
 */
package eu.welvilio.ampokitapenak.lib;

import android.view.View;

import butterknife.ButterKnife;

import eu.welvilio.ampokitapenak.R;

public class AddExchangeActivity$AddExchangeFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final eu.welvilio.ampokitapenak.lib.AddExchangeActivity.AddExchangeFragment target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is missing, so a bad
    // layout fails at binding rather than leaving a null field.
    view = finder.findRequiredView(source, R.id.addExchangeSrcCurrency, "field 'mSrcCurrency'");
    target.mSrcCurrency = (eu.welvilio.ampokitapenak.lib.view.CurrencySelector) view;
    view = finder.findRequiredView(source, R.id.addExchangeSrcAmount, "field 'mSrcAmount'");
    target.mSrcAmount = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.addExchangeDstCurrency, "field 'mDstCurrency'");
    target.mDstCurrency = (eu.welvilio.ampokitapenak.lib.view.CurrencySelector) view;
    view = finder.findRequiredView(source, R.id.addExchangeDstAmount, "field 'mDstAmount'");
    target.mDstAmount = (android.widget.EditText) view;
  }

  /**
   * Drops every reference to the destroyed view tree; inject must run again before the fields are
   * read.
   */
  public static void reset(eu.welvilio.ampokitapenak.lib.AddExchangeActivity.AddExchangeFragment target) {
    target.mSrcCurrency = null;
    target.mSrcAmount = null;
    target.mDstCurrency = null;
    target.mDstAmount = null;
  }
}
