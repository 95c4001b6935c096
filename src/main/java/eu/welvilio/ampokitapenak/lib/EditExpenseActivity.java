package eu.welvilio.ampokitapenak.lib;

import android.content.Intent;
import android.os.Bundle;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.content.ExpenseData;
import eu.welvilio.ampokitapenak.lib.fragment.CashExpenseFragment;
import eu.welvilio.ampokitapenak.lib.fragment.ExpenseFragment;
import eu.welvilio.ampokitapenak.lib.fragment.VisaExpenseFragment;

/**
 * Edits one expense with the cash or the VISA form, after the expense's source. The "expense" and
 * "trip" extras become the form's arguments; camera and gallery results go on to the form.
 */
public class EditExpenseActivity extends ContentActionBarActivity {

    private ExpenseFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExpenseData expense = getIntent().getParcelableExtra("expense");
        mFragment = "VISA".equalsIgnoreCase(expense.source) ? new VisaExpenseFragment() : new CashExpenseFragment();
        mFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mFragment.treatPhoto(requestCode, resultCode, data);
    }
}
