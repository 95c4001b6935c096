/*
 * Shows the expense list for one trip: the trip parcel from the "trip" intent extra is passed,
 * under the same key, to an ExpensesListFragment that fills R.id.container.
 */
package eu.welvilio.ampokitapenak.lib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.content.TripData;
import eu.welvilio.ampokitapenak.lib.fragment.ExpensesListFragment;

public class TripDetailElementsActivity extends ContentActionBarActivity {

    private static final String TAG = "TripDetailElementsActivity";
    private TripData mTrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the extra is absent, mTrip is null and the fragment receives a null "trip" argument.
        mTrip = getIntent().getParcelableExtra("trip");

        Bundle bundle = new Bundle();

        bundle.putParcelable("trip", mTrip);

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction t = fragmentManager.beginTransaction();

        Fragment expenseFragment = new ExpensesListFragment();

        expenseFragment.setArguments(bundle);

        // replace runs on every onCreate, so a recreated activity puts a new fragment in the
        // container instead of stacking another one.
        t.replace(R.id.container, expenseFragment);
        t.commit();
    }
}
