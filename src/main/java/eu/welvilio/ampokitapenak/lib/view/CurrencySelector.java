/*
 * A compound view for picking a currency, either by typing into an autocomplete field or by
 * choosing from a full list in a dialog. Both lists are backed by the inner adapter. Once a trip
 * id is given, the adapter holds the options from a resource array, with the trip's own currencies
 * first and in bold. The chosen value is read back from the field's text and turned into a code by
 * CurrencyHelper. Both adapters stay empty until setTripId is called.
 */
package eu.welvilio.ampokitapenak.lib.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.content.TripProviderUtils;
import eu.welvilio.ampokitapenak.lib.utils.CurrencyHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrencySelector extends RelativeLayout {
    AutoCompleteTextView currency;
    Button showAllButton;
    CurrencyAdapter allCurrencyAdapter;
    CurrencyAdapter autocompleteAdapter;

    public CurrencySelector(Context context) {
        super(context);
        init();
    }

    public CurrencySelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CurrencySelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflates the layout into this view first so that findViewById can find the child ids. The
     * field and the dialog use separate adapters, so narrowing the field's suggestions by typing
     * does not narrow the dialog list.
     */
    private void init() {
        inflate(getContext(), R.layout.currency_selector, this);

        currency = (AutoCompleteTextView) findViewById(R.id.currency);
        showAllButton = (Button) findViewById(R.id.showAllButton);

        autocompleteAdapter = new CurrencyAdapter(getContext(), android.R.layout.simple_list_item_1);
        allCurrencyAdapter  = new CurrencyAdapter(getContext(), android.R.layout.simple_list_item_1);

        currency.setAdapter(autocompleteAdapter);

        showAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(getContext());
                builderSingle.setTitle("Select currency");
                builderSingle.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // Picking a row copies its full option text into the field, then closes any
                // suggestion dropdown that the new text may have opened.
                builderSingle.setAdapter(allCurrencyAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currency.setText(allCurrencyAdapter.getItem(which));
                        currency.dismissDropDown();
                    }
                });
                builderSingle.show();
            }
        });
    }

    /**
     * Rebuilds both adapters from the provider, so call it again whenever the trip changes.
     */
    public void setTripId(String tripId){
        autocompleteAdapter.setTripId(tripId);
        allCurrencyAdapter.setTripId(tripId);
    }

    /**
     * Works on whatever text is in the field, so typed text that is not one of the options goes to
     * shorthandFromOption unchanged.
     */
    public String getCurrencyCode(){
        return CurrencyHelper.shorthandFromOption(currency.getText().toString());
    }
    public Editable getText(){
        return currency.getText();
    }
    public void setText(String s){ currency.setText(s);}

    class CurrencyAdapter extends ArrayAdapter<String> {
        /**
         * Maps each option string to whether its code is used in the trip; getView reads it to
         * choose bold.
         */
        private Map<String,Boolean> inTrip;
        public CurrencyAdapter(Context context, int resource) {
            super(context, resource);
        }

        // Currencies already used in the trip are listed first, the rest after them
        public void setTripId(String tripId){
            List<String> tripCurrencies = TripProviderUtils.getTripCurrencies(getContext(), tripId);


            String[] currenciesArray = getContext().getResources().getStringArray(R.array.currencies_array);
            // Two passes over the same array keep resource order within each group. For example,
            // with options A, B, C where only C's code is in the trip, the adapter ends up as C,
            // A, B. clear() drops the previous trip's list so that repeated calls do not duplicate
            // entries.
            inTrip  = new HashMap<String,Boolean>();
            clear();
            for(String currency : currenciesArray){
                String currencyCode = CurrencyHelper.shorthandFromOption(currency);
                if(tripCurrencies.contains(currencyCode)){
                    inTrip.put(currency, true);
                    add(currency);
                }
            }
            for(String currency : currenciesArray){
                String currencyCode = CurrencyHelper.shorthandFromOption(currency);
                if(!tripCurrencies.contains(currencyCode)){
                    inTrip.put(currency, false);
                    add(currency);
                }
            }
        }

        @Override
        public Filter getFilter() {
            // Filtering is ArrayAdapter's default, matching against the option strings.
            return super.getFilter();
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // Reuses a recycled row when one is passed in and inflates a new one only otherwise.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                textView = (TextView) inflater.inflate(android.R.layout.simple_list_item_1,
                        parent, false);
            }else{
                textView = (TextView) convertView;
            }
            String item = getItem(position);
            textView.setText(item);
            // Each item shown was added by setTripId, which also records it in inTrip, so this
            // lookup finds a value.
            textView.setTypeface(null, inTrip.get(item) ? Typeface.BOLD : Typeface.NORMAL);
            return textView;
        }
    }
}
