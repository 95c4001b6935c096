/*
 * Binds the views of the trip menu layout to the fields of TripDetailMenuFragment and wires its
 * four clickable rows to the fragment's click methods; reset clears the same seven fields. The
 * fragment triggers inject from onCreateView through ButterKnife.inject and reset from
 * onDestroyView through ButterKnife.reset, so the fields are set only while its view exists.
 */
package eu.welvilio.ampokitapenak.lib;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import eu.welvilio.ampokitapenak.R;

public class TripDetailMenuActivity$TripDetailMenuFragment$$ViewInjector {

    public static void inject(ButterKnife.Finder finder, final TripDetailMenuActivity.TripDetailMenuFragment target, Object source) {
        View view;

        // findRequiredView throws if the layout has no view with this id; the description string
        // names the field in that error.
        view = finder.findRequiredView(source, R.id.tripTitle, "field 'tripTitle'");

        target.tripTitle = (TextView) view;

        // The R.id.itemList view is stored as itemsListHeader and also gets the click listener, so
        // one lookup serves both the field and the method.
        view = finder.findRequiredView(source, R.id.itemList, "field 'itemsListHeader' and method 'itemsListHeaderClick'");

        target.itemsListHeader = (LinearLayout) view;
        // Each listener calls the target's method directly, so those methods must stay non-private
        // and take no arguments.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                target.itemsListHeaderClick();
            }
        });

        view = finder.findRequiredView(source, R.id.addFunds, "field 'addFunds' and method 'itemsListAddFundsClick'");

        target.addFunds = (LinearLayout) view;
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                target.itemsListAddFundsClick();
            }
        });

        view = finder.findRequiredView(source, R.id.addExpense, "field 'addExpense' and method 'itemsListAddExpenseClick'");

        target.addExpense = (LinearLayout) view;
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                target.itemsListAddExpenseClick();
            }
        });

        view = finder.findRequiredView(source, R.id.addExchange, "field 'addExchange' and method 'itemsListAddExchangeClick'");

        target.addExchange = (LinearLayout) view;
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                target.itemsListAddExchangeClick();
            }
        });

        // horizontalContainer has no click method, so it is cast and assigned without a listener.
        target.horizontalContainer = (LinearLayout) finder.findRequiredView(source, R.id.horizontalContainer, "field 'horizontalContainer'");

        view = finder.findRequiredView(source, R.id.bidai_data, "field 'bidaiData'");

        target.bidaiData = (TextView) view;
    }

    /**
     * Nulling the fields drops the fragment's references to views that have been destroyed.
     */
    public static void reset(TripDetailMenuActivity.TripDetailMenuFragment target) {
        target.tripTitle = null;
        target.itemsListHeader = null;
        target.addFunds = null;
        target.addExpense = null;
        target.addExchange = null;
        target.horizontalContainer = null;
        target.bidaiData = null;
    }
}
