/*
 * Looks up the amount field and currency selector by id in source, casts them and stores them on
 * the fragment; reset nulls both again.
 */
package eu.welvilio.ampokitapenak.lib;

import android.view.View;

import butterknife.ButterKnife;

import eu.welvilio.ampokitapenak.R;

public class AddMoneyFormActivity$AddMoneyFormFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final eu.welvilio.ampokitapenak.lib.AddMoneyFormActivity.AddMoneyFormFragment target, Object source) {
    View view;
    // Throws with "field 'mKopurua'" in its message if the layout lacks diruKopurua, so a missing
    // view fails here, not at first use.
    view = finder.findRequiredView(source, R.id.diruKopurua, "field 'mKopurua'");
    target.mKopurua = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.currencySelector, "field 'mCurrencySelector'");
    target.mCurrencySelector = (eu.welvilio.ampokitapenak.lib.view.CurrencySelector) view;
  }

  public static void reset(eu.welvilio.ampokitapenak.lib.AddMoneyFormActivity.AddMoneyFormFragment target) {
    target.mKopurua = null;
    target.mCurrencySelector = null;
  }
}
