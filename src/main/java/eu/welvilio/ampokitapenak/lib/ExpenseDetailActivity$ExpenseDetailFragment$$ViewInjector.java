/*
 * Binds the expense detail fragment's title and body text views and its image view from an
 * inflated layout, casting each view found by its resource id to the field's type. A missing view
 * makes the lookup fail with the quoted field name. reset clears all three fields, so no view is
 * held after the fragment's view is destroyed.
 */
package eu.welvilio.ampokitapenak.lib;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import eu.welvilio.ampokitapenak.R;

public class ExpenseDetailActivity$ExpenseDetailFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ExpenseDetailActivity.ExpenseDetailFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.expenseDetailTitle, "field 'mTitle'");
    target.mTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.expenseDetailBody, "field 'mBody'");
    target.mBody = (TextView) view;
    view = finder.findRequiredView(source, R.id.expenseDetailImage, "field 'mImage'");
    target.mImage = (ImageView) view;
  }

  public static void reset(ExpenseDetailActivity.ExpenseDetailFragment target) {
    target.mTitle = null;
    target.mBody = null;
    target.mImage = null;
  }
}
