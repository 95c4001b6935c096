/*
 * Binds the trip row ViewHolder's destination and date fields to the views with those ids, and
 * sets both back to null in reset. ButterKnife.inject on the ViewHolder reaches this class through
 * its Target$$ViewInjector name.
 */
package eu.welvilio.ampokitapenak.lib.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import eu.welvilio.ampokitapenak.R;

public class LocalListFragment$LocalListAdapter$ViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final LocalListFragment.LocalListAdapter.ViewHolder target, Object source) {
        target.destination = (TextView) finder.findRequiredView(source, R.id.destination, "field 'destination'");
        target.date = (TextView) finder.findRequiredView(source, R.id.date, "field 'date'");
    }

    public static void reset(LocalListFragment.LocalListAdapter.ViewHolder target) {
        target.destination = null;
        target.date = null;
    }
}
