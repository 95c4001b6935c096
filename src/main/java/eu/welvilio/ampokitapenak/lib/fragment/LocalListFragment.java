/*
 * Lists the current user's non-deleted trips, latest start date first. A tap opens the trip's
 * detail menu and a long press opens its editor. onActivityCreated installs the adapter and, two
 * seconds later, starts a CursorLoader on the trips provider. Load results are held back while the
 * row count is below the synced count stored in preferences. Once enough rows arrive, that counter
 * is reset to 0 and the cursor is shown. Each bound row view is mapped to a TripData built from
 * its cursor row, and the click listeners look the trip up in that map.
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
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.EditTripActivity;
import eu.welvilio.ampokitapenak.lib.TripDetailMenuActivity;
import eu.welvilio.ampokitapenak.lib.content.MagicApp;
import eu.welvilio.ampokitapenak.lib.content.TripData;
import eu.welvilio.ampokitapenak.lib.preferences.MagicAppPreferenceManager;

import java.util.HashMap;

public class LocalListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private final static String TAG = "LocalListFragment";

    /**
     * Maps each row view to the trip last bound to it. ListView recycles row views, so put
     * replaces the entry, and the map holds one trip per row view ever created.
     */
    private HashMap<View, TripData> tripForView;

    private Handler mHandler;

    CursorAdapter mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setEmptyText(getString(R.string.adapterNoResults));
        setHasOptionsMenu(true);

        tripForView = new HashMap<>();

        mAdapter = new LocalListAdapter(getActivity(), null);

        setListAdapter(mAdapter);

        // Shows the progress indicator until a load result passes the synced-count check.
        setListShown(false);

        mHandler = new Handler();
        // The loader starts two seconds later, and the getActivity check skips it if the fragment
        // was detached in the meantime. Id 0 is registered on the activity's LoaderManager.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    LoaderManager lm = getActivity().getSupportLoaderManager();
                    lm.initLoader(0, null, LocalListFragment.this);
                }
            }
        }, 2000);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The user id comes from preferences as a string and fills the single ? placeholder.
        return new CursorLoader(getActivity(), MagicApp.Trips.CONTENT_URI,
                new String[]{"_id", "title", "country", "project", "start_date", "end_date", "type", "uid", "timestamp", "deleted"},
                "user_id = ? AND deleted = 0",
                new String[]{MagicAppPreferenceManager.getCurrentUserLocalId(getActivity())},
                "start_date DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if (isAdded()) {
            // With a synced count of 5 and a 3-row result, the result is only logged and the
            // progress indicator stays. A later delivery with 5 or more rows is shown.
            if (cursor.getCount() < MagicAppPreferenceManager.getSyncedCount(getActivity())) {
                Log.i(TAG, "More data awaiting, wait a little...");
            } else {
                // Once the count is reset to 0, any later result passes the check, even an empty
                // one.
                MagicAppPreferenceManager.setSyncedCount(getActivity(), 0);
                // swapCursor leaves the previous cursor open; the loader manages the cursors it
                // delivers.
                mAdapter.swapCursor(cursor);
                if (isResumed()) {
                    setListShown(true);
                } else {
                    setListShownNoAnimation(true);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        mAdapter.swapCursor(null);
    }

    class LocalListAdapter extends SimpleCursorAdapter {

        private GestureDetectorCompat mDetector;
        private final LayoutInflater mInflater;

        public LocalListAdapter(Context context, Cursor c) {
            // The empty from/to arrays leave all binding to bindView.
            super(context, R.layout.trip_list_item, c, new String[]{}, new int[]{}, 0);

            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v = mInflater.inflate(R.layout.trip_list_item, parent, false);
            ViewHolder holder = new ViewHolder(v);
            v.setTag(holder);

            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();

            // The title is upper-cased using the default locale's rules.
            holder.destination.setText(cursor.getString(cursor.getColumnIndex("title")).toUpperCase());

            holder.date.setText(cursor.getString(cursor.getColumnIndex("start_date")));

            // Built on every bind, so the map entry matches the row this view currently shows.
            final TripData trip = new TripData(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("title")),
                    cursor.getString(cursor.getColumnIndex("country")),
                    cursor.getString(cursor.getColumnIndex("project")),
                    cursor.getString(cursor.getColumnIndex("start_date")),
                    cursor.getString(cursor.getColumnIndex("end_date")),
                    cursor.getString(cursor.getColumnIndex("type")),
                    cursor.getString(cursor.getColumnIndex("uid")),
                    cursor.getString(cursor.getColumnIndex("timestamp"))
            );
            tripForView.put(view, trip);

            // Listeners are reattached on every bind and look the trip up in tripForView at click
            // time, so a recycled view opens the trip it currently shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TripData tripInner = tripForView.get(v);
                    if (tripInner != null) {
                        Log.i(TAG, "Clicked element! " + tripInner.id);

                        Intent it = new Intent(getActivity(), TripDetailMenuActivity.class);
                        it.putExtra("trip", tripInner);

                        startActivityForResult(it, 666);
                    }

                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    TripData tripInner = tripForView.get(v);
                    if (tripInner != null) {
                        Intent it = new Intent(getActivity(), EditTripActivity.class);
                        it.putExtra("trip", tripInner);

                        startActivityForResult(it, 666);
                    }
                    // Returning true consumes the long press, so the plain click does not also
                    // fire.
                    return true;
                }
            });


            // With no mapped columns, the superclass binding adds nothing to the row.
            super.bindView(view, context, cursor);
        }


        /**
         * Caches a trip row's two text views. ButterKnife.inject fills them in the constructor.
         */
        class ViewHolder {
            @InjectView(R.id.destination)
            TextView destination;
            @InjectView(R.id.date)
            TextView date;

            public ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }

}
