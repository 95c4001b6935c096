/*
 * Binds the expense row ViewHolder's four view fields to the views with matching ids in a row, and
 * sets them back to null in reset. ButterKnife.inject on a ViewHolder reaches this class through
 * its Target$$ViewInjector name, so these ids and field names must match the @InjectView
 * annotations.
 */
package eu.welvilio.ampokitapenak.lib.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import eu.welvilio.ampokitapenak.R;

public class ExpensesListFragment$LocalListAdapter$ViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ExpensesListFragment.LocalListAdapter.ViewHolder target, Object source) {
        // paymentType stays a plain View because only its background is set. The other three are
        // cast, so a layout whose view has another type fails here with ClassCastException.
        target.paymentType = finder.findRequiredView(source, R.id.payment_type, "field 'paymentType'");
        target.title = (TextView) finder.findRequiredView(source, R.id.itemTitle, "field 'title'");
        target.body = (TextView) finder.findRequiredView(source, R.id.itemBody, "field 'body'");
        target.line = (LinearLayout) finder.findRequiredView(source, R.id.itemLine, "field 'line'");
    }

    public static void reset(ExpensesListFragment.LocalListAdapter.ViewHolder target) {
        target.paymentType = null;
        target.title = null;
        target.body = null;
        target.line = null;
    }
}
