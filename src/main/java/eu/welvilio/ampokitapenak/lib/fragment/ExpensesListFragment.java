/*
 * Lists one trip's non-deleted expenses, newest timestamp first, under a header showing the trip's
 * start date, its upper-cased title and one amount per currency taken from its bankrolls. The trip
 * arrives in the fragment arguments under "trip" and must be present, because the header, the
 * query and the detail intent all read it. onActivityCreated installs the adapter, whose
 * constructor builds the header. onResume starts a CursorLoader two seconds later, and its results
 * are swapped into the adapter. Tapping a row rebuilds an ExpenseData from the cursor and opens
 * ExpenseDetailActivity with the expense and the trip.
 */
package eu.welvilio.ampokitapenak.lib.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.ExpenseDetailActivity;
import eu.welvilio.ampokitapenak.lib.content.ExpenseData;
import eu.welvilio.ampokitapenak.lib.content.MagicApp;
import eu.welvilio.ampokitapenak.lib.content.TripData;
import eu.welvilio.ampokitapenak.lib.utils.CurrencyHelper;
import eu.welvilio.ampokitapenak.lib.utils.ExpenseType;

public class ExpensesListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private final static String TAG = "ExpensesListFragment";

    /**
     * Holds the LocalListAdapter. Its cursor is replaced on each load result and read directly in
     * onListItemClick.
     */
    private CursorAdapter mAdapter;

    private TextView bidaiData;
    private TextView tripTitle;

    private View mHeaderView;

    /**
     * Trip whose expenses are shown. The header, the query selection and the detail intent all
     * read it.
     */
    private TripData mTrip;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // mTrip must be non-null by the time the adapter is built below, because the adapter
            // constructor reads mTrip.start_date.
            mTrip = args.getParcelable("trip");
        }

        setEmptyText(getString(R.string.adapterNoResults));
        setHasOptionsMenu(true);

        getActivity().setTitle(getString(R.string.expensesIndexTitle));

        // The adapter is constructed before setListAdapter, so the header its constructor adds is
        // registered before the adapter is set, which is the order ListView needs on older
        // platform versions. It starts with a null cursor, and rows appear only after
        // onLoadFinished swaps one in.
        mAdapter = new LocalListAdapter(getActivity(), null);
        setListAdapter(mAdapter);

        // Shows the progress indicator until the first load result arrives.
        setListShown(false);
    }

    /*
     * Starts the loader after a short delay.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The loader starts from a Handler post two seconds after each resume. The getActivity
        // check skips the start if the fragment was detached in the meantime.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    LoaderManager lm = getActivity().getSupportLoaderManager();
                    // Calling initLoader with an id already in use keeps the existing loader and
                    // redelivers its last result, so repeated resumes do not re-run the query. Id
                    // 0 is registered on the activity's LoaderManager, not the fragment's.
                    lm.initLoader(0, null, ExpensesListFragment.this);
                }
            }
        }, 2000);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Selects only this trip's rows with deleted = 0, newest timestamp first. The trip id is
        // bound as a string, so id 7 becomes "7".
        return new CursorLoader(getActivity(), MagicApp.Expenses.CONTENT_URI,
                new String[]{ "_id", "title", "type", "other_type", "source", "date", "amount", "km_amount", "currency as currency", "image_local_url", "image_remote_url", "uid", "timestamp", "deleted" },
                "trip_id = ? AND deleted = 0",
                new String[]{Integer.toString(mTrip.id)},
                "timestamp DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if (isAdded()) {
            // swapCursor does not close the previous cursor; the loader manages the cursors it
            // delivers. The isAdded check drops results that arrive after the fragment has left
            // its activity.
            mAdapter.swapCursor(cursor);
            if (isResumed()) {
                // Animates the list in while the fragment is resumed, and otherwise shows it
                // without animation.
                setListShown(true);
            } else {
                setListShownNoAnimation(true);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's reference when the loader resets, so the list stops reading a cursor
        // the loader is releasing.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);


        Cursor c = mAdapter.getCursor();
        // The header occupies list position 0, so list positions run one ahead of cursor rows:
        // tapping position 3 reads cursor row 2.
        c.moveToPosition(position - 1);

        // amount and km_amount are read as doubles and passed on as strings, so 12.5 becomes
        // "12.5". The other columns are passed as stored.
        ExpenseData exp = new ExpenseData(
                c.getString(c.getColumnIndex("title")),
                c.getString(c.getColumnIndex("type")),
                c.getString(c.getColumnIndex("other_type")),
                c.getString(c.getColumnIndex("source")),
                c.getString(c.getColumnIndex("date")),
                String.valueOf(c.getDouble(c.getColumnIndex("amount"))),
                String.valueOf(c.getDouble(c.getColumnIndex("km_amount"))),
                c.getString(c.getColumnIndex("currency")),
                c.getString(c.getColumnIndex("uid")),
                c.getString(c.getColumnIndex("timestamp"))
        );

        Intent it = new Intent(this.getActivity(), ExpenseDetailActivity.class);

        it.putExtra("expense", exp);
        it.putExtra("trip", mTrip);

        startActivityForResult(it, 666);
    }

    /**
     * Renders expense rows through a ViewHolder. While the fragment has no header yet, its
     * constructor builds one from the trip and its bankroll totals.
     */
    class LocalListAdapter extends SimpleCursorAdapter {

        private final LayoutInflater mInflater;

        public LocalListAdapter(Context context, Cursor c) {
            // The empty from/to arrays leave all column binding to bindView.
            super(context, R.layout.trip_expenses_list_item, c, new String[]{}, new int[]{}, 0);

            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // mHeaderView is a fragment field, so the header is inflated, filled and added only
            // while that field is still null.
            if (mHeaderView == null) {
                mHeaderView = mInflater.inflate(R.layout.trip_expenses_list_header, null);

                bidaiData = (TextView) mHeaderView.findViewById(R.id.bidai_data);
                bidaiData.setText(mTrip.start_date);

                tripTitle = (TextView) mHeaderView.findViewById(R.id.tripTitle);
                tripTitle.setText(mTrip.title.toUpperCase());

                String[] mProjection = {
                        "currency",
                        "amount"
                };

                String mSelectionClause = "trip_id = ?";
                String[] mSelectionArgs = {""};
                mSelectionArgs[0] = String.valueOf(mTrip.id);

                // This bankroll query is held in the inherited mCursor field. It is closed further
                // down, and the first swapCursor later puts the expense cursor in that field.
                mCursor = context.getContentResolver().query(MagicApp.Bankrolls.CONTENT_URI, mProjection, mSelectionClause, mSelectionArgs,
                        "currency DESC");

                if (mCursor != null && mCursor.getCount() > 0) {

                    // Each bankroll row adds one currency label. moveToNext starts from before the
                    // first row, so every row is visited.
                    while (mCursor.moveToNext()) {
                        final String currency = mCursor.getString(mCursor.getColumnIndex("currency"));
                        String symbol = CurrencyHelper.symbolFromShorthand(currency);
                        final double amount = mCursor.getDouble(mCursor.getColumnIndex("amount"));

                        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View v = vi.inflate(R.layout.trip_detail_menu_currency_item, null);

                        TextView t = (TextView) v.findViewById(R.id.currencyItem);
                        // Two decimals followed by the currency symbol: an amount of 12.5 gives
                        // "12.50" plus the symbol for its shorthand. The decimal mark follows the
                        // default locale.
                        t.setText(String.format("%.2f", amount) + symbol);

                        ViewGroup insertPoint = (ViewGroup) mHeaderView.findViewById(R.id.horizontalContainer);
                        // Inserting at index 0 reverses the query order: rows read as USD then EUR
                        // end up displayed as EUR, USD.
                        insertPoint.addView(v, 0, new ViewGroup.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                    }

                } else {
                    Log.i(TAG, "Ez dago Bankroll-ik!");
                }
                if (mCursor != null) mCursor.close();

                // The header is added as not selectable, so taps on it do not reach
                // onListItemClick.
                getListView().addHeaderView(mHeaderView, null, false);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v = mInflater.inflate(R.layout.trip_expenses_list_item, parent, false);
            ViewHolder holder = new ViewHolder(v);
            v.setTag(holder);
            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();

            // Only a source of exactly "Cash" gets the cash colour. Every other value gets the
            // visa colour.
            if (cursor.getString(cursor.getColumnIndex("source")).equals("Cash")) {
                holder.paymentType.setBackgroundResource(R.color.bg_cash);
            } else {
                holder.paymentType.setBackgroundResource(R.color.bg_visa);
            }
            holder.title.setText(cursor.getString(cursor.getColumnIndex("title")));

            // mCursor is the adapter's current cursor set by swapCursor. During binding it is the
            // same object passed in as cursor, already moved to this row.
            String mCurrency = mCursor.getString(mCursor.getColumnIndex("currency"));
            String mSymbol = CurrencyHelper.symbolFromShorthand(mCurrency);

            double mAmount = mCursor.getDouble(mCursor.getColumnIndex("amount"));

            ExpenseType expenseType = ExpenseType.get(cursor.getString(cursor.getColumnIndex("type")));
            String localizedTypeName = getString(expenseType.getResId());

            // Mileage rows show kilometres instead of money, e.g. "<type>  |  12.00KM  |  <date>".
            // All other types show the amount with its currency symbol.
            if (expenseType == ExpenseType.MILEAGE) {

                double km_amount = mCursor.getDouble(mCursor.getColumnIndex("km_amount"));

                holder.body.setText(localizedTypeName
                        + "  |  " + String.format("%.2f", km_amount) + "KM"
                        + "  |  " + cursor.getString(cursor.getColumnIndex("date"))
                );
            } else {

                holder.body.setText(localizedTypeName
                        + "  |  " + String.format("%.2f", mAmount) + mSymbol
                        + "  |  " + cursor.getString(cursor.getColumnIndex("date"))
                );

            }


            // With no mapped columns, the superclass binding adds nothing to the row.
            super.bindView(view, context, cursor);
        }

        /**
         * Caches a row's views so that bindView avoids repeated lookups. ButterKnife.inject fills
         * the fields in the constructor.
         */
        class ViewHolder {
            @InjectView(R.id.itemTitle)
            TextView title;
            @InjectView(R.id.itemBody)
            TextView body;
            @InjectView(R.id.itemLine)
            LinearLayout line;
            @InjectView(R.id.payment_type)
            View paymentType;

            public ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }
}
