package eu.welvilio.ampokitapenak.lib;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import eu.welvilio.ampokitapenak.R;

/**
 * Base of the trip, money, expense and exchange screens: its layout holds only the container into
 * which the subclass puts its fragment, and the action bar's up button goes back.
 */
public class ContentActionBarActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
