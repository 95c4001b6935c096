/*
 * Collects one expense for a trip on a two-tab form (cash and VISA) and writes it through the
 * app's content provider. The activity only hosts AddExpenseFragment and forwards photo results to
 * it. The fragment builds the tabs in onActivityCreated, shows or hides fields as the expense type
 * changes, and fills date fields from a picker dialog. It also attaches a photo taken with the
 * camera or picked from the gallery. Saving starts from the add_money menu item: validate checks
 * the current tab, then a cash expense other than mileage creates or lowers the trip's bankroll
 * for its currency before the expense row is inserted. VISA and mileage expenses only insert the
 * row. The activity finishes after each successful save.
 */
package eu.welvilio.ampokitapenak.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.content.MagicApp;
import eu.welvilio.ampokitapenak.lib.content.TripData;
import eu.welvilio.ampokitapenak.lib.fragment.DatePickerDialogFragment;
import eu.welvilio.ampokitapenak.lib.fragment.PhotoOptionsDialogFragment;
import eu.welvilio.ampokitapenak.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ampokitapenak.lib.utils.ErrorBoxHelper;
import eu.welvilio.ampokitapenak.lib.utils.ExpenseType;
import eu.welvilio.ampokitapenak.lib.utils.ExpenseTypeAdapter;
import eu.welvilio.ampokitapenak.lib.view.CurrencySelector;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddExpenseActivity extends ContentActionBarActivity{
	
    /**
     * Can be null if findFragmentById finds no fragment in the container, which is why
     * onActivityResult checks it before forwarding.
     */
    private AddExpenseFragment mAddExpenseFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new fragment is created on first creation only. A recreated activity keeps the
		// restored one, with what the user typed.
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (savedInstanceState == null) {
			mAddExpenseFragment = new AddExpenseFragment();
			fragmentManager.beginTransaction()
					.replace(R.id.container, mAddExpenseFragment).commit();
		} else {
			mAddExpenseFragment = (AddExpenseFragment) fragmentManager.findFragmentById(R.id.container);
		}

    }
	
    /**
     * The fragment starts the camera and gallery with getActivity().startActivityForResult, so
     * their results arrive here and not in the fragment. This forward is the only path to
     * treatPhoto.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (mAddExpenseFragment != null){
    		mAddExpenseFragment.treatPhoto(requestCode, resultCode, data);
    	}
    }
    
	/**
	 * Formularioaren fragmentua
	 * Required trip
	 */
	public static class AddExpenseFragment extends Fragment 
	implements PhotoOptionsDialogFragment.PhotoOptionsListener, DatePickerDialogFragment.DatePickerListener
	{
		
		private static final String TAG = "AddExpenseFragment";
        /**
         * Tab 0 holds the cash fields and tab 1 the VISA fields. validate and
         * onOptionsItemSelected rely on these indexes.
         */
        @InjectView(R.id.tabHost)       TabHost                           mTabHost;
        
        // Kontua kendu
        
        @InjectView(R.id.newExpenseCashMota)
        Spinner 			mCashMotaSpinner;
        
        @InjectView(R.id.newExpenseCashBestelakoMota)
        EditText            mBestelakoMotaCash;
        
        @InjectView(R.id.currencySelectorCash)
        CurrencySelector    mCashCurrency;
        
        @InjectView(R.id.newExpenseCashKopurua)
        EditText            mCashKopurua;
        
        @InjectView(R.id.newExpenseCashKmKopurua)
        EditText            mCashKmKopurua;
        
        @InjectView(R.id.newExpenseCashKontzeptua)
        EditText            mCashKontzeptua;
        
        @InjectView(R.id.newExpenseCashDatePicker)
        EditText			mCashDatePicker;
        
        /**
         * The date field that the open picker will fill. Each date field's click listener sets it
         * just before showing the dialog, and onDateSet writes into it.
         */
        EditText editingDate;
        
        @InjectView(R.id.newExpenseCashImage)
        ImageView           mCashImage;
        
        // Visa gehitu
        
        @InjectView(R.id.newExpenseVisaMota)
        Spinner 			mVisaMotaSpinner;
        
        @InjectView(R.id.newExpenseVisaBestelakoMota)
        EditText            mBestelakoMotaVisa;
        
        @InjectView(R.id.currencySelectorVisa)
        CurrencySelector    mVisaCurrency;
        
        @InjectView(R.id.newExpenseVisaKopurua)
        EditText            mVisaKopurua;
        
        @InjectView(R.id.newExpenseVisaKontzeptua)
        EditText            mVisaKontzeptua;
        
        @InjectView(R.id.newExpenseVisaDatePicker)
        EditText			mVisaDatePicker;
        
        @InjectView(R.id.newExpenseVisaImage)
        ImageView           mVisaImage;
        
        /**
         * One Uri shared by both tabs: the last photo accepted on either tab goes into whichever
         * expense is saved. While it is null, image_local_url is left out of the inserted values.
         */
        private Uri mPhotoUri;
        /** The file the camera was asked to write; it becomes mPhotoUri only once the camera returns OK. */
        private Uri mCameraUri;
        /**
         * Read from the activity's "trip" extra. Its id scopes the bankroll lookups and is stored
         * as trip_id on every row written.
         */
        private TripData mTrip;
	    /**
	     * hidden has zero height, so an INVISIBLE field also gives up its space. unhidden wraps
	     * its content and carries the margins. Each toggled view shares these same two objects.
	     */
	    private LinearLayout.LayoutParams hidden, unhidden;
	    /**
	     * Pixel values for 10, 10 and 5 dp, set by setLayoutParams.
	     */
	    private int leftMargin, rightMargin, bottomMargin;
        
	    /**
	     * Ekitaldia sortzen denean
	     */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without this call onCreateOptionsMenu is never called, and the save item never
			// appears.
			setHasOptionsMenu(true);
		}
		
		@Override
		public void onResume(){
			super.onResume();
		}
		@Override
        public void onActivityCreated (Bundle savedInstanceState){
			super.onActivityCreated(savedInstanceState);
			// Builds the layout params before the spinner handlers need them.
			setLayoutParams();
			getActivity().setTitle(getString(R.string.addExpenseTitle));
	        // The extra must be present: mTrip.id is read further down without a null check.
	        mTrip = getActivity().getIntent().getParcelableExtra("trip");
			// A TabHost taken from a layout needs setup() before tabs can be added.
			mTabHost.setup();
			TabHost.TabSpec spec1=mTabHost.newTabSpec("tab1");
			spec1.setIndicator(getString(R.string.tabTitleCash));
			spec1.setContent(R.id.onglet1);
			mTabHost.addTab(spec1);
			TabHost.TabSpec spec2=mTabHost.newTabSpec("tab2");
			spec2.setIndicator(getString(R.string.tabTitleVISA));
			spec2.setContent(R.id.onglet2);
			mTabHost.addTab(spec2);
			// The form opens on the VISA tab. When the visa preference is off, that tab is
			// disabled and hidden and the cash tab is selected, so only cash expenses can be
			// saved.
			mTabHost.setCurrentTab(1);
			boolean visa = MagicAppPreferenceManager.getVisa(getActivity());
			if (!visa){
	            mTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
	            mTabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.GONE);
	            mTabHost.setCurrentTab(0);
			}			
            mCashCurrency.setTripId(String.valueOf(mTrip.id));
            mVisaCurrency.setTripId(String.valueOf(mTrip.id));
            // Each spinner gets its own adapter: false for cash, true for VISA. Setting the
            // adapter lets the spinner report its first selection, which runs the
            // picked...ExpenseType handler and sets up the initial field layout.
            mCashMotaSpinner.setAdapter(new ExpenseTypeAdapter(getActivity(), false));
            mVisaMotaSpinner.setAdapter(new ExpenseTypeAdapter(getActivity(), true));
            // Both date fields open the same kind of dialog with this fragment as listener. Only
            // editingDate tells onDateSet which field to fill.
            mCashDatePicker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editingDate = mCashDatePicker;
                    DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
                    dialogFragment.setListener(AddExpenseFragment.this);
                    dialogFragment.show(getFragmentManager(), "datePicker");
                }
            });
            mVisaDatePicker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editingDate = mVisaDatePicker;
                    DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
                    dialogFragment.setListener(AddExpenseFragment.this);
                    dialogFragment.show(getFragmentManager(), "datePicker");
                }
            });
            
		}

		
		/**
		 * Momentu hontan ikuspena sortzen denean
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			// attachToRoot is false because the fragment manager adds the view. Every view field
			// is null until inject has run.
			View view = inflater.inflate(R.layout.add_expense_form,container, false);
			ButterKnife.inject(this, view);
			
			return view;

		}
		
		/**
		 * Momentu hontan ikuspena ezabatzen denean
		 */
		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// Releases the view fields along with the view, so they cannot be used until the next
			// onCreateView.
			ButterKnife.reset(this);
		}
		
		@Override
		public void onDateSet(int year, int month, int day) {
	        // Pads the year to four digits and the month and day to two, for example month 3
	        // becomes "03". That is the shape validate's pattern requires.
	        editingDate.setText(String.format("%04d-%02d-%02d", year, month, day));
		}

		
		/**
		 * Layouten  hainbat osagarriren argzabalera eta luzera kalkulatuko ditu.
		 * Horrela, elementuaren tamaina pantaila ezberdinetarako mantenduko da.
		 */
		private void setLayoutParams(){
	        // applyDimension with DIP multiplies by the display density, and the int cast
	        // truncates. At density 1.5, 10 dp gives 15 px and 5 dp gives 7 px, since 7.5 is cut
	        // to 7.
	        float leftmargindp, rightmargindp, bottommargindp;
	        leftmargindp = 10;
	        rightmargindp = 10;
	        bottommargindp = 5;
	        leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftmargindp, getResources().getDisplayMetrics());
	        rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightmargindp, getResources().getDisplayMetrics());
	        bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottommargindp, getResources().getDisplayMetrics());        
	        hidden = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
	        unhidden = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        // Left and right margins, no top margin, and a bottom margin between fields.
	        unhidden.setMargins(leftMargin, 0, rightMargin, bottomMargin);
		}
		
		@OnItemSelected(R.id.newExpenseCashMota)
		public void pickedCashExpenseType (int position){
			// Selection can be reported before onActivityCreated has built the params, so they are
			// built here on demand.
			if (hidden == null || unhidden == null) setLayoutParams();
			// Position 8 shows the free-text type with amount and currency. Position 7 shows only
			// the km field. Any other position shows amount and currency. Visibility and params
			// change together so a hidden field leaves no gap.
			switch(position){
				case 8:
					mBestelakoMotaCash.setVisibility(View.VISIBLE);
					mBestelakoMotaCash.setLayoutParams(unhidden);
					mCashKopurua.setVisibility(View.VISIBLE);
					mCashKopurua.setLayoutParams(unhidden);
					mCashCurrency.setVisibility(View.VISIBLE);
					mCashCurrency.setLayoutParams(unhidden);
					mCashKmKopurua.setVisibility(View.INVISIBLE);
					mCashKmKopurua.setLayoutParams(hidden);
					break;
				case 7:
					mBestelakoMotaCash.setVisibility(View.INVISIBLE);
					mBestelakoMotaCash.setLayoutParams(hidden);
					mCashKopurua.setVisibility(View.INVISIBLE);
					mCashKopurua.setLayoutParams(hidden);
					mCashCurrency.setVisibility(View.INVISIBLE);
					mCashCurrency.setLayoutParams(hidden);
					mCashKmKopurua.setVisibility(View.VISIBLE);
					mCashKmKopurua.setLayoutParams(unhidden);
					break;
				default:
					mBestelakoMotaCash.setVisibility(View.INVISIBLE);
					mBestelakoMotaCash.setLayoutParams(hidden);
					mCashKopurua.setVisibility(View.VISIBLE);
					mCashKopurua.setLayoutParams(unhidden);
					mCashCurrency.setVisibility(View.VISIBLE);
					mCashCurrency.setLayoutParams(unhidden);	
					mCashKmKopurua.setVisibility(View.INVISIBLE);
					mCashKmKopurua.setLayoutParams(hidden);
					break;

			}
		}
		
		@OnItemSelected(R.id.newExpenseVisaMota)
		public void pickedVisaExpenseType (int position){
			// The VISA form has no km field. Only position 8 adds the free-text type, and amount
			// and currency stay visible at every position.
			if (hidden == null || unhidden == null) setLayoutParams();
			switch(position){
				case 8:
					mBestelakoMotaVisa.setVisibility(View.VISIBLE);
					mBestelakoMotaVisa.setLayoutParams(unhidden);
					mVisaKopurua.setVisibility(View.VISIBLE);
					mVisaKopurua.setLayoutParams(unhidden);
					mVisaCurrency.setVisibility(View.VISIBLE);
					mVisaCurrency.setLayoutParams(unhidden);	
					break;
				default:
					mBestelakoMotaVisa.setVisibility(View.INVISIBLE);
					mBestelakoMotaVisa.setLayoutParams(hidden);
					mVisaKopurua.setVisibility(View.VISIBLE);
					mVisaKopurua.setLayoutParams(unhidden);
					mVisaCurrency.setVisibility(View.VISIBLE);
					mVisaCurrency.setLayoutParams(unhidden);	
					break;

			}
		}		
		
		@OnClick(R.id.newExpenseCashImage)
		public void addPhotoCash(){
			// The "mode" argument tells the dialog which tab asked. The camera and gallery
			// callbacks pick the request code from the mode they receive.
			PhotoOptionsDialogFragment dialog = new PhotoOptionsDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putString("mode", "CASH");
			dialog.setArguments(bundle);
			dialog.setListener(this);
            dialog.show(getActivity().getSupportFragmentManager(), "PhotoOptionsDialogFragment");
		}
		
		@OnClick(R.id.newExpenseVisaImage)
		public void addPhotoVisa(){
			PhotoOptionsDialogFragment dialog = new PhotoOptionsDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putString("mode", "VISA");
			dialog.setArguments(bundle);
			dialog.setListener(this);
            dialog.show(getActivity().getSupportFragmentManager(), "PhotoOptionsDialogFragment");
		}
		
		
		/**
		 * Initialize the contents of the Activity's standard options menu.
		 */
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.dirua_gehitu, menu);
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			// When validation fails, neither branch returns, and control falls through to
			// super.onOptionsItemSelected.
			if (id == R.id.add_money) {
				
				int tab = mTabHost.getCurrentTab();
				Log.d(TAG, "Current Tab: " + tab);
				if (tab == 0){
					
					if (validate(tab)){
						String title = mCashKontzeptua.getText().toString();
						// The adapter's items are cast to ExpenseType. Its db name, not the
						// spinner position, picks the save branch below.
						ExpenseType expenseType = (ExpenseType)mCashMotaSpinner.getSelectedItem();
						String other_type = mBestelakoMotaCash.getText().toString();
						// An empty field leaves 0, and so does a hidden field whose text is not a
						// number. validate has checked the field that the chosen type shows.
						double amount = 0;
						if (ErrorBoxHelper.isDecimal(mCashKopurua))
							amount = Double.parseDouble(mCashKopurua.getText().toString());
						double km_amount = 0;
						if (ErrorBoxHelper.isDecimal(mCashKmKopurua))
							km_amount = Double.parseDouble(mCashKmKopurua.getText().toString());
						String currency = mCashCurrency.getCurrencyCode();
						//Kasuistika bat hartu km kopurua den ala eta berezia den
						if ("mileage".equals(expenseType.getDbName())){
							ContentValues values = new ContentValues();
							values.put("title", title);
							values.put("type", expenseType.getDbName());
							values.put("other_type", "");
							values.put("source", "Cash");
							values.put("date", mCashDatePicker.getText().toString());
							values.put("amount", 0.0);
							values.put("km_amount", km_amount);
							values.put("currency", "");
							if (mPhotoUri != null)
								values.put("image_local_url", mPhotoUri.toString());
							values.put("image_remote_url", "");
							values.put("image_uploaded", 0);
							// Each row gets a fresh random uid. The timestamp is whole seconds as
							// text, for example 12345678 ms becomes "12345".
							values.put("uid", UUID.randomUUID().toString());
					    	values.put("timestamp", String.valueOf(System.currentTimeMillis()/1000));

							values.put("trip_id", mTrip.id);
							values.put("deleted", 0);
							Uri expensesUri;
							try {
							    expensesUri = getActivity().getContentResolver().insert(MagicApp.Expenses.CONTENT_URI, values);
							} catch (IllegalArgumentException iae) {
							    throw iae;
							}
							// parseId reads the numeric last segment of the returned Uri. The id
							// is used only for the log line.
							long expensesLocalId = ContentUris.parseId(expensesUri);
							Log.i(TAG, "Saved mileage expense item with ID " + expensesLocalId);							
							Toast.makeText(getActivity(), R.string.expenseSaved, Toast.LENGTH_LONG).show();
							// Closes the form after saving. Returning true consumes the menu
							// event.
							getActivity().finish();
							return true;
						} else { //hona sartuko da expense type mileage ez bada
							// This first query only tests whether the trip already has a bankroll
							// row for this currency.
							String [] mProjection = {"currency", "amount"};
				            String mSelectionClause = "trip_id = ? AND currency = ?";
				            String[] mSelectionArgs = {String.valueOf(mTrip.id), currency};
				            
							Cursor mCursor = getActivity().getContentResolver().query(
								MagicApp.Bankrolls.CONTENT_URI,
					    		mProjection,
				                mSelectionClause,
				                mSelectionArgs,
				                "currency DESC");
							//Gehitzeko aukera
							if (mCursor != null && mCursor.getCount() == 0){
								ContentValues values = new ContentValues();
								values.put("currency", currency);
								values.put("amount", 0.0);
								values.put("trip_id", mTrip.id);
								Uri bankrollsUri;
								bankrollsUri = getActivity().getContentResolver().insert(MagicApp.Bankrolls.CONTENT_URI, values);
								long bankrollId = ContentUris.parseId(bankrollsUri);
								Log.i(TAG, "Saved currency in balance with ID " + bankrollId);
							} else if (mCursor == null){ //Errore edo bestelako arazorik bada
					                throw new RuntimeException("Errorea kurtsorea lortzean");
							}
							// Only reached with a non-null cursor, because a null one has already
							// thrown.
							mCursor.close();
							//Gastua kalkulatu eta gorde
							String [] mProjectionExpense = {"currency", "amount"};
					        String mSelectionClauseExpense = "trip_id = ? AND currency = ?";
					        String[] mSelectionArgsExpense = {String.valueOf(mTrip.id), currency};
							
							// Queried again, so the row just inserted, if any, is read too.
							Cursor mExpenseCursor = getActivity().getContentResolver().query(
									MagicApp.Bankrolls.CONTENT_URI,
									mProjectionExpense,
					                mSelectionClauseExpense,
					                mSelectionArgsExpense,
					                "currency DESC");
							
							if (mExpenseCursor != null && mExpenseCursor.getCount() > 0){
								mExpenseCursor.moveToNext();
								double currentBalanceForCurrency = mExpenseCursor.getDouble(mExpenseCursor.
										getColumnIndex("amount"));
								mExpenseCursor.close();
								// Example: a balance of 100.0 and an amount of 12.5 writes back
								// 87.5.
								currentBalanceForCurrency -= amount;
									
								ContentValues mUpdateValues = new ContentValues();
							    mUpdateValues.put("amount", currentBalanceForCurrency);
							    int mRowsUpdated = getActivity().getContentResolver().update(
							    		MagicApp.Bankrolls.CONTENT_URI,
							    		mUpdateValues,
							    		mSelectionClauseExpense,
							    		mSelectionArgsExpense);								
							    // The update hits every row matching trip and currency. Any count
							    // other than one throws before the expense row is inserted, which
							    // includes duplicate rows.
							    if (mRowsUpdated != 1) throw new RuntimeException("Error updating bankroll value for currency");
								ContentValues values = new ContentValues();
								values.put("title", title);
								values.put("type", expenseType.getDbName());
								values.put("other_type", other_type);
								values.put("source", "Cash");
								values.put("date", mCashDatePicker.getText().toString());
								values.put("amount", amount);
								values.put("km_amount", 0.0);
								values.put("currency", currency);
								if (mPhotoUri != null)
									values.put("image_local_url", mPhotoUri.toString());
								values.put("image_remote_url", "");
								values.put("image_uploaded", 0);
								values.put("uid", UUID.randomUUID().toString());
						    	values.put("timestamp", String.valueOf(System.currentTimeMillis()/1000));

								values.put("trip_id", mTrip.id);
								values.put("deleted", 0);
								Uri expensesUri;
								try {
								    expensesUri = getActivity().getContentResolver().insert(MagicApp.Expenses.CONTENT_URI, values);
								} catch (IllegalArgumentException iae) {
								    throw iae;
								}
								long expensesLocalId = ContentUris.parseId(expensesUri);
								Log.i(TAG, "Saved ordinary expense item with ID " + expensesLocalId);							
								Toast.makeText(getActivity(), R.string.expenseSaved, Toast.LENGTH_LONG).show();
								getActivity().finish();
								return true;
							} else{
								if (mExpenseCursor != null) mExpenseCursor.close();
								Log.e(TAG, "No balance exists for given currency");
								displayMessageBox(getString(R.string.nonExistingCurrencyTitle), getString(R.string.nonExistingCurrencyMsg), R.string.ok);
								return true;
							}
							
						}
					}

				} else if (tab == 1){
					// On the VISA tab only the date and a typed amount are validated, and saving
					// never changes a bankroll. An empty amount is saved as 0.
					if (validate(tab)){
						// other_type is saved as typed even when its field is hidden, and the
						// currency comes from the VISA selector.
						ExpenseType expenseType = (ExpenseType)mVisaMotaSpinner.getSelectedItem();
						double amount = 0;
						// validate has already rejected typed text that is not decimal, so only an
						// empty field skips the parse.
						if (!mVisaKopurua.getText().toString().equalsIgnoreCase(""))
							amount = Double.parseDouble(mVisaKopurua.getText().toString());
						ContentValues values = new ContentValues();
						values.put("title", mVisaKontzeptua.getText().toString());
						values.put("type", expenseType.getDbName());
						values.put("other_type", mBestelakoMotaVisa.getText().toString());
						values.put("source", "VISA");
						values.put("date", mVisaDatePicker.getText().toString());
						values.put("amount", amount);
						values.put("km_amount", 0.0);
						values.put("currency", mVisaCurrency.getCurrencyCode());
						if (mPhotoUri != null)
							values.put("image_local_url", mPhotoUri.toString());
						values.put("image_remote_url", "");
						values.put("image_uploaded", 0);
						values.put("uid", UUID.randomUUID().toString());
				    	values.put("timestamp", String.valueOf(System.currentTimeMillis()/1000));

						values.put("trip_id", mTrip.id);
						values.put("deleted", 0);
						Uri expensesUri;
						try {
						    expensesUri = getActivity().getContentResolver().insert(MagicApp.Expenses.CONTENT_URI, values);
						} catch (IllegalArgumentException iae) {
						    // TODO: Kudeatu errorea
						    throw iae;
						}
						
						// The id is not used after parsing.
						ContentUris.parseId(expensesUri);
						Toast.makeText(getActivity(), R.string.expenseSaved, Toast.LENGTH_LONG).show();
						getActivity().finish();
						return true;						
					}
				
					
				} else {
					// The two tabs added in onActivityCreated are 0 and 1, so any other index
					// throws.
					throw new RuntimeException("We're in an unknown tab");
				}
		    }
			return super.onOptionsItemSelected(item);
		}
		
		/**
		 * Errors from the last attempt are cleared first. Every rule is then checked without
		 * stopping early, so all failing fields show their errors at once. A single failure
		 * returns false.
		 */
		private boolean validate(int tab){
			boolean correct = true;
			// The whole text must be a four-digit year, a month 01–12 and a day 01–31, with zero
			// padding. A month written as a single digit without a zero fails. Calendar checks are
			// left to isDateValid.
			Pattern pattern = Pattern.compile("^[0-9]{4}-(01|02|03|04|05|06|07|08|09|10|11|12)-(01|02|03|04|05|06|07|08|09|10|11|12|13|14|15|16|17|18|19|20|21|22|23|24|25|26|27|28|29|30|31)$");
			
			if (tab == 0){
				ErrorBoxHelper.clearError(mBestelakoMotaCash);
				ErrorBoxHelper.clearError(mCashKontzeptua);
				ErrorBoxHelper.clearError(mCashKopurua);
				ErrorBoxHelper.clearError(mCashKmKopurua);
				ErrorBoxHelper.clearError(mCashDatePicker);
				
				//title
				if (mCashKontzeptua.getText().length() == 0){
					correct = false;
					ErrorBoxHelper.displayError(getActivity(), mCashKontzeptua, getString(R.string.newExpenseCashKontzeptuaError));
				}			
				
				//date
				Matcher dateMatch = pattern.matcher(mCashDatePicker.getText().toString());
				if (!dateMatch.matches()){
					correct = false;
					ErrorBoxHelper.displayError(getActivity(), mCashDatePicker, getString(R.string.date_error));
				} 
				
				// Runs even when the pattern has failed. A day 31 in a 30-day month passes the
				// pattern but fails here.
				if (!isDateValid(mCashDatePicker.getText().toString())){
					correct = false;
					ErrorBoxHelper.displayError(getActivity(), mCashDatePicker, getString(R.string.invalid_date_error));
				}
				
				// Mirrors pickedCashExpenseType. Position 8 needs the free-text type and a decimal
				// amount, position 7 a decimal km figure, and any other position a decimal amount.
				int position = mCashMotaSpinner.getSelectedItemPosition();
				switch(position){
					case 8:
						if (mBestelakoMotaCash.getText().length() == 0){
							correct = false;
							ErrorBoxHelper.displayError(getActivity(), mBestelakoMotaCash, getString(R.string.newExpenseCashBestelakoMotaError));			
						}	
						if (!ErrorBoxHelper.isDecimal(mCashKopurua)){
							correct = false;
							ErrorBoxHelper.displayError(getActivity(), mCashKopurua, getString(R.string.newExpenseCashKopuruaError));
						}	
						break;
					case 7:
						if (!ErrorBoxHelper.isDecimal(mCashKmKopurua)){
							correct = false;
							ErrorBoxHelper.displayError(getActivity(), mCashKmKopurua, getString(R.string.newExpenseCashKmKopuruaError));
						}	
						break;
					default:
						if (!ErrorBoxHelper.isDecimal(mCashKopurua)){
							correct = false;
							ErrorBoxHelper.displayError(getActivity(), mCashKopurua, getString(R.string.newExpenseCashKopuruaError));
						}	
						break;
				}

			} else if (tab == 1) {
				// Only the date and, when one is typed, the amount are checked on this tab.
				ErrorBoxHelper.clearError(mVisaDatePicker);
				ErrorBoxHelper.clearError(mVisaKopurua);
				// The VISA amount may be left empty. Only text that has been typed must be
				// decimal.
				if (mVisaKopurua.getText().length() > 0 && !ErrorBoxHelper.isDecimal(mVisaKopurua)){
					correct = false;
					ErrorBoxHelper.displayError(getActivity(), mVisaKopurua, getString(R.string.newExpenseCashKopuruaError));
				}
				
				//date
				Matcher dateMatch = pattern.matcher(mVisaDatePicker.getText().toString());
				if (!dateMatch.matches()){
					correct = false;
					ErrorBoxHelper.displayError(getActivity(), mVisaDatePicker, getString(R.string.date_error));			
				} 
				
				if (!isDateValid(mVisaDatePicker.getText().toString())){
					correct = false;
					ErrorBoxHelper.displayError(getActivity(), mVisaDatePicker, getString(R.string.invalid_date_error));
				}
			}
			return correct;
		}
		
		/**
		 * A non-lenient parse rejects dates that do not exist, such as February 29 in a non-leap
		 * year. parse reads from the start and can ignore trailing text, so validate also runs the
		 * pattern.
		 */
		public boolean isDateValid(String date) 
		 {
			boolean valid=false;
			try {
		        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		        df.setLenient(false);
		        df.parse(date);
		        valid =true;
		    } catch (ParseException e) {
		    }
		    return valid;
		 }
		

		
		/** Create a file Uri for saving an image */
		private Uri getOutputMediaFileUri(){
	      // Wraps the file chosen by getOutputMediaFile as a file Uri. The camera gets this as
	      // EXTRA_OUTPUT.
	      return Uri.fromFile(getOutputMediaFile());
		}

		/** Create a File for saving an image */
		private File getOutputMediaFile(){
	        // To be safe, you should check that the SDCard is mounted
	        // using Environment.getExternalStorageState() before doing this.

	        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
	                  Environment.DIRECTORY_PICTURES), "AMPO");

	        // Create the storage directory if it does not exist
	        if (! mediaStorageDir.exists()){
	            // If the directory cannot be created, a message is shown and a RuntimeException is
	            // thrown. onDialogCameraClick catches it and does not start the camera.
	            if (! mediaStorageDir.mkdirs()){
	                Log.e(TAG, "failed to create directory");
	                displayMessageBox(getString(R.string.externalStorageNecessaryTitle),
	        	              getString(R.string.externalStorageNecessaryMsg), R.string.ok);
	                throw new RuntimeException("Ezin izan da argazkiarentzako direktorioa aurkitu");
	            }
	        }

	        // Create a media file name
	        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	        // The name has one-second resolution, so two photos taken in the same second get the
	        // same path.
	        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");

	        return mediaFile;
		}
		
		/**
		 * Results that are not RESULT_OK change nothing. For camera codes, the target file was
		 * chosen as mCameraUri before the camera was started.
		 */
		public void treatPhoto(int requestCode, int resultCode, Intent data){

			// Each request code fixes both the source (camera or gallery) and the tab whose image
			// turns into the ok icon.
			if (resultCode == Activity.RESULT_OK) {
				switch(requestCode){
					case 50 : // camera, cash
						// The camera wrote to the EXTRA_OUTPUT file, so the Uri prepared before
						// the launch is taken, not anything in data.
						mPhotoUri = mCameraUri;
						mCashImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_ampo_ok));
						break;
					case 60 : // camera, visa
						mPhotoUri = mCameraUri;
						mVisaImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_ampo_ok));
						break;
					case 51 : // gallery, cash
						// The gallery returns a content Uri, which is turned into a file Uri to
						// the image's path.
						mPhotoUri = getRealPathFromURI(data.getData());
						mCashImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_ampo_ok));
						break;
					case 61 : // gallery, visa
						mPhotoUri = getRealPathFromURI(data.getData());
						mVisaImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_ampo_ok));
						break;
				}
			}
		}
		
		private Uri getRealPathFromURI(Uri contentUri) {
			Cursor cursor = null;
			try { 
				String[] proj = { MediaStore.Images.Media.DATA };
				cursor = getActivity().getContentResolver().query(contentUri,  proj, null, null, null);
				// Throws IllegalArgumentException if the provider has no DATA column.
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				return Uri.parse("file://" + Uri.encode(cursor.getString(column_index),"/"));
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		/** 
		 * PhotoOptionsDialogFragment-etik datorren deia, kamarak aukeratzen badu
		 */
		@Override
		public void onDialogCameraClick(String mode){
			try {
				Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				
				try{
				  // The target must exist before the intent is sent, because treatPhoto later
				  // reads mCameraUri. On failure the method returns without launching the camera.
				  mCameraUri = getOutputMediaFileUri();
				} catch (Exception e){
					Log.e(TAG, "onDialogCameraClick Exception: " + e.getMessage());
					return;
				}
				
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,mCameraUri);				
				// A mode other than CASH or VISA, ignoring case, starts nothing.
				if (mode.equalsIgnoreCase("CASH")){
					getActivity().startActivityForResult(cameraIntent, 50);	
				} else if (mode.equalsIgnoreCase("VISA")){
					getActivity().startActivityForResult(cameraIntent, 60);					
				}
			} catch (Exception e){
				Log.e(TAG, "onDialogCameraClick Exception: " + e.getMessage());

			}
			
		}
		/**
		 * PhotoOptionsDialogFragment-etik datorren deia, galeria aukeratzen badu
		 */
		@Override
		public void onDialogGalleryClick(String mode){
			try {
				// Picks from the shared-storage image collection. The result arrives as 51
				// (cash) or 61 (VISA).
				Intent getImageFromGalleryIntent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Uses the same mode check as the camera. Any exception while launching is caught
				// and ignored.
				if (mode.equalsIgnoreCase("CASH")){
					getActivity().startActivityForResult(getImageFromGalleryIntent, 51);						
				} else if (mode.equalsIgnoreCase("VISA")){
					getActivity().startActivityForResult(getImageFromGalleryIntent, 61);				
				}

			} catch (Exception e){

			}
		}
		/**
		 * MessageBox-a pantailaratzeko
		 * 
		 * @param title MessageBox-aren izena
		 * @param text  MessageBox-aren barruan agertarazi nahi den mezua
		 * @param OkStringResource MessageBox-aren ok botoiaren testua
		 */
		public void displayMessageBox(String title, String text, int OkStringResource){
	        // The OK button's listener does nothing, so pressing it only dismisses the dialog and
	        // the caller carries on.
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        builder.setTitle(title)
	          .setMessage(text)
	          .setPositiveButton(OkStringResource, new DialogInterface.OnClickListener(){
	              @Override
	              public void onClick(DialogInterface dialog, int which) {}
	          })
	          .setIcon(android.R.drawable.ic_dialog_alert)
	          .show();
		}
	}
	
}
