package eu.welvilio.ampokitapenak.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import eu.welvilio.ampokitapenak.R;

/**
 * Asks whether the money added to the trip is cash or VISA, then opens the add-money form with that
 * source and the trip, in its own place.
 */
public class AddMoneyMenuActivity extends ContentActionBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_money_menu);
        setTitle(R.string.addMoneyMenuTitle);
        findViewById(R.id.addMoneyCash).setOnClickListener(this);
        findViewById(R.id.addMoneyVisa).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent form = new Intent(this, AddMoneyFormActivity.class).putExtras(getIntent());
        form.putExtra("source", v.getId() == R.id.addMoneyVisa ? "visa" : "cash");
        startActivity(form);
        finish();
    }
}
