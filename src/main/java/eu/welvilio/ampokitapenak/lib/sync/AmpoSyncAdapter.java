/*
 * Runs a two-way sync between local content-provider tables and a remote API reached through
 * Retrofit. onPerformSync sends each local user's trip uids and timestamps to checkTripsStatus,
 * then starts uploads of expense images not yet marked as uploaded. Each user's reply goes to a
 * NereCallback, which calls downloadTrips for the server's down list and uploadTrips for its up
 * list. downloadTrips merges trips and their bankrolls, transfers, exchanges and expenses into
 * local rows by uid and integer timestamp; uploadTrips gathers the same kinds of local rows and
 * posts them. Every remote call is asynchronous, so database writes made in callbacks can happen
 * after onPerformSync has returned; all of them share mContentResolver and apiSyncService.
 */
package eu.welvilio.ampokitapenak.lib.sync;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import eu.welvilio.ampokitapenak.lib.content.MagicApp;
import eu.welvilio.ampokitapenak.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ampokitapenak.lib.service.ApiSyncService;
import eu.welvilio.ampokitapenak.lib.service.ServiceFactory;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * The framework calls onPerformSync on the worker thread that AbstractThreadedSyncAdapter creates.
 * The network replies are handled in Retrofit callbacks, not on that thread, so the instance
 * fields below must stay usable after a sync pass has returned.
 */
public class AmpoSyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = "AmpoSyncAdapter";

    private Context mContext;
    /**
     * Every query, insert and update in this class uses this resolver, including those made by
     * callbacks that run after onPerformSync has returned.
     */
    private ContentResolver mContentResolver;

    /**
     * Fetched once per adapter instance from ServiceFactory. Each call made through it takes a
     * Retrofit Callback and returns at once, so no method here waits for a reply.
     */
    private ApiSyncService apiSyncService;

    /**
     * Two-argument base constructor. The body matches the three-argument constructor, so a field
     * added to one must be set in both, or callbacks will meet a null field depending on which
     * constructor built the adapter.
     */
    public AmpoSyncAdapter(Context ctx, boolean autoInitialize){
        super(ctx, autoInitialize);
        mContext = ctx;
        mContentResolver = ctx.getContentResolver();

        apiSyncService = ServiceFactory.getApiSyncService();
    }

    /**
     * The three-argument base constructor is only present from HONEYCOMB on. The annotation only
     * silences the lint check, so whoever builds the adapter must choose this constructor
     * according to the running version.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AmpoSyncAdapter(Context ctx, boolean autoInitialize, boolean allowParallelSyncs){
        super(ctx, autoInitialize, allowParallelSyncs);
        mContext = ctx;
        mContentResolver = ctx.getContentResolver();

        apiSyncService = ServiceFactory.getApiSyncService();
    }

    /**
     * Runs in two phases, each inside its own try. The first reads users and their trips and sends
     * one status request per user. The second starts image uploads. An exception in the first
     * phase sets databaseError and returns before any image upload starts. An exception in the
     * second phase is only logged, so the pass still counts as clean. All reads go through
     * mContentResolver, and the reported result never reflects how the remote calls ended.
     */
    @Override
    public void onPerformSync(Account account, Bundle bundle, String authority, ContentProviderClient contentProviderClient, SyncResult syncResult) {
        Log.i(TAG, "Kitapenak sinkronizatzen hasten");
        try{
            // First, let's retrieve users from local database
            // All users
            String[] mProjection = {
                    "_id",
                    "ws_id"
            };

            // No filtering condition is written, so users are read in descending _id order. Only
            // _id is kept, to find the user's trips, and ws_id, which identifies the user to the
            // server.
            String mSelectionClause = "";
            String[] mSelectionArgs = {};

            Cursor mCursor = mContentResolver.query(
                    MagicApp.Users.CONTENT_URI,
                    mProjection,
                    mSelectionClause,
                    mSelectionArgs,
                    "_id DESC"
            );

            // A null cursor or an empty table sends no requests. The close after the block still
            // runs whenever the cursor is non-null.
            if (
                    (mCursor != null) &&
                            (mCursor.getCount() > 0)
                    ) {
                while (mCursor.moveToNext()){
                    // _id comes back in text form, for example 7 becomes "7". In that form it fits
                    // the String selection args of the trip query and is later passed to
                    // NereCallback for a second lookup.
                    String localUserId = mCursor.getString(mCursor.getColumnIndex("_id"));
                    String wsUserId = mCursor.getString(mCursor.getColumnIndex("ws_id"));

                    // The request holds the server-side user id and a list of trips. Each trip
                    // carries only its uid and timestamp, copied as strings exactly as stored.
                    CheckStatusRequest chkData = new CheckStatusRequest();
                    chkData.userId = wsUserId;

                    List<CheckStatusRequestTrip> trips = new ArrayList<CheckStatusRequestTrip>();

                    // now, let's retrieve the trips of each user
                    String[] mProjectionTrips = {
                            "uid",
                            "timestamp",
                            "deleted"
                    };

                    // Trips belong to a user through user_id, which holds the user's local _id,
                    // not ws_id.
                    String mSelectionClauseTrips = "user_id= ?";
                    String[] mSelectionArgsTrips = { localUserId };

                    Cursor mCursorTrips = mContentResolver.query(
                            MagicApp.Trips.CONTENT_URI,
                            mProjectionTrips,
                            mSelectionClauseTrips,
                            mSelectionArgsTrips,
                            "start_date DESC"
                    );

                    // When the user has no trips, the list stays empty and the request below is
                    // still sent with an empty trips list.
                    if (
                            (mCursorTrips != null) &&
                                    (mCursorTrips.getCount() > 0)
                            ) {
                        while (mCursorTrips.moveToNext()){
                            CheckStatusRequestTrip trip = new CheckStatusRequestTrip();
                            trip.uid = mCursorTrips.getString(mCursorTrips.getColumnIndex("uid"));
                            trip.timestamp = mCursorTrips.getString(mCursorTrips.getColumnIndex("timestamp"));

                            trips.add(trip);
                        }
                    }
                    else if (
                            (mCursorTrips != null) &&
                                    (mCursorTrips.getCount() == 0)
                            ){

                    }
                    if (mCursorTrips != null) mCursorTrips.close();

                    // One request goes out per user. Each gets its own NereCallback that carries
                    // both ids, so the reply handler knows its user without reading any shared
                    // state.
                    chkData.trips = trips;

                    // The call is asynchronous, so the loop goes on to the next user without
                    // waiting for the reply.
                    apiSyncService.checkTripsStatus(chkData, new NereCallback(localUserId, wsUserId));
                }
            }
            // This cursor closes once every request has been queued, not once replies arrive. The
            // callbacks never read this cursor.
            if (mCursor != null) mCursor.close();

            // Has a catch of its own, so a failure while building an image upload is logged
            // without setting databaseError. The user phase above has already run by the time this
            // starts.
            try {
                String[] mProjectionIrudiak = {
                        "uid",
                        "image_local_url",
                        "image_uploaded",
                        "deleted"
                };

                // Picks expenses that have a local image path, have not been marked uploaded and
                // are not deleted. For example, a row with a path, image_uploaded 0 and deleted 0
                // is picked. After a successful upload sets image_uploaded to 1, the same row is
                // no longer picked on the next sync.
                String mSelectionClauseIrudiak = "image_local_url != '' " +
                        "AND image_uploaded = 0 " +
                        "AND deleted = 0";
                String[] mSelectionArgsIrudiak = {};
                Cursor mCursorIrudiak = mContentResolver.query(
                        MagicApp.Expenses.CONTENT_URI,
                        mProjectionIrudiak,
                        mSelectionClauseIrudiak,
                        mSelectionArgsIrudiak,
                        "timestamp DESC"
                );

                if (
                        (mCursorIrudiak != null) &&
                                (mCursorIrudiak.getCount() > 0)
                        ) {
                    // Each row starts its own upload call, and the loop moves on without waiting.
                    // Several images can therefore be in flight at once.
                    while (mCursorIrudiak.moveToNext()) {
                        // Retrieve info
                        // 1.- UID
                        final TypedString uid = new TypedString(mCursorIrudiak.getString(mCursorIrudiak.getColumnIndex("uid")));

                        // 2.- Local path
                        String filePath = mCursorIrudiak.getString(mCursorIrudiak.getColumnIndex("image_local_url"));

                        // Create TypedFile
                        File f = new File(new URI(filePath));
                        TypedFile image = new TypedFile("image/jpeg", f);

                        // The callback captures only the final uid, because the cursor is closed
                        // after the loop, most likely before any reply arrives.
                        apiSyncService.updateExpenseImage(uid, image, new Callback<BasicResult>() {
                            @Override
                            public void success(BasicResult result, Response response) {
                                if (result.result.equalsIgnoreCase("success")){
                                    // getBytes returns the UTF-8 bytes of the TypedString, and new
                                    // String decodes them with Android's default UTF-8 charset.
                                    // This turns the uid back into a plain String for the
                                    // selection args.
                                    String javaUid = new String(uid.getBytes());
                                    // Image uploaded. Modify the database
                                    String mSelectionForUpdate = "uid = ?";
                                    String[] mSelectionArgsForUpdate = {
                                            javaUid
                                    };

                                    ContentValues mUpdateValuesForUpdate = new ContentValues();
                                    // Setting the flag takes the row out of the image query on
                                    // later syncs. Only this column changes, so the row's
                                    // timestamp stays the same.
                                    mUpdateValuesForUpdate.put("image_uploaded", 1);

                                    int mRowsUpdated = mContentResolver.update(
                                            MagicApp.Expenses.CONTENT_URI,
                                            mUpdateValuesForUpdate,
                                            mSelectionForUpdate,
                                            mSelectionArgsForUpdate
                                    );

                                    // A removed row, or a uid on several rows, is only logged: this
                                    // callback runs outside the try blocks of onPerformSync.
                                    if (mRowsUpdated != 1){
                                        Log.e(TAG, "Error updating expense");
                                    }
                                    Log.i(TAG, "Argazkia ongi igo da");
                                }
                                else {
                                    Log.i(TAG, "Ezin izan da argazkia igo");
                                }
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                // Nothing is written on failure, so image_uploaded stays 0 and the
                                // same row is picked again on the next sync.
                                Log.e(TAG, "updateExpenseImage - Failure: " + retrofitError.getMessage());
                            }
                        });
                    }
                }
                if (mCursorIrudiak != null) mCursorIrudiak.close();
            }
            catch(Exception e){
                Log.e(TAG, "Errorea argazkiak igotzean: " + e.getMessage());
            }
        }
        catch (Exception e){
            // Only exceptions from the user phase reach here, since the image phase catches its
            // own. databaseError counts as a hard error in SyncResult.
            Log.e(TAG, "ERROREA: " + e.getMessage());
            syncResult.databaseError = true;
            return;
        }

        // Logged once requests are queued. Replies, local merges and image flags may still be
        // pending at this point.
        Log.i(TAG, "Kitapenak sinkronizatuta");
    }

    /**
     * Handles the checkTripsStatus reply for one user. It holds the local _id and the ws_id
     * captured when that user's request was built. It is an inner class, so it uses the adapter's
     * resolver, service and context directly.
     */
    class NereCallback implements Callback<CheckStatusResult> {
        private String localUserId;
        private String wsUserId;

        public NereCallback(String localUserId, String wsUserId){
            this.localUserId = localUserId;
            this.wsUserId = wsUserId;
        }

        @Override
        public void success(CheckStatusResult checkStatusResult, Response response) {
            // The count is the number of trips to download plus the number to upload. For example,
            // 2 in down and 3 in up passes 5 to setSyncedCount. Each user's reply makes its own
            // call, with its own count.
            int updateCount = 0;

            // Start updating local versions
            // First, check incoming trips

            // UPDATED DOWNSTREAM
            updateCount += checkStatusResult.down.size();

            // Downloads are requested before uploads. Both methods only queue remote calls, so the
            // local merge of the downloaded trips happens later, in downloadTrips' own callback.
            downloadTrips(checkStatusResult.down);
            // Now - upload newer local versions
            // UPLOADS
            updateCount += checkStatusResult.up.size();
            uploadTrips(checkStatusResult.up);

            // getContext is the adapter's context, reached through the outer instance.
            MagicAppPreferenceManager.setSyncedCount(
                AmpoSyncAdapter.this.getContext(),
                updateCount
            );
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            // A failed reply writes nothing and does not call setSyncedCount.
            Log.e(TAG, "Failure processing checkTripsStatus: " + retrofitError.getMessage());
        }

        /**
         * Reads ws_id again for localUserId and stops with a log if that user row no longer
         * exists. It then sends the server the uids to fetch. The merge happens in the success
         * callback. For each trip it finds the local user by the trip's user_id, then finds or
         * inserts the trip by uid. Next it merges bankrolls by currency, and transfers, exchanges
         * and expenses by uid, keeping the newer integer timestamp. Last it writes the server's
         * trip timestamp.
         */
        public void downloadTrips(List<CheckStatusRequestTrip> tripsToDownload){
            final UpdateTripRequest req = new UpdateTripRequest();
            String[] mProjection = {
                "ws_id"
            };

            String mSelectionClause = "_id = ?";
            String[] mSelectionArgs = {
                    localUserId
            };

            Cursor mCursor = mContentResolver.query(
                    MagicApp.Users.CONTENT_URI,
                    mProjection,
                    mSelectionClause,
                    mSelectionArgs,
                    "_id DESC"
            );

            if (
                    (mCursor != null) &&
                            (mCursor.getCount() > 0)
                    )
            {
                // moveToNext goes from before the first row to the first row. If several rows
                // matched, the first in _id DESC order is used.
                mCursor.moveToNext();

                req.userId = mCursor.getString(mCursor.getColumnIndex("ws_id"));
                mCursor.close();
            }
            else {
                Log.e(TAG, "downloadTrips - Ezin izan da erabiltzailearen daturik lortu");
                if (mCursor != null) mCursor.close();
                return;
            }

            // Add the uids of the trips to be synchronized
            List<String> trips = new ArrayList<String>();

            // Only uids are sent. An empty down list still produces a request with no uids,
            // whereas uploadTrips skips an empty list.
            for (CheckStatusRequestTrip chk : tripsToDownload){
                trips.add(chk.uid);
            }

            req.trips = trips;

            // The anonymous callback closes over req and the outer NereCallback, and reaches the
            // resolver through the adapter instance.
            apiSyncService.updateTripFromCloud(req, new Callback<UpdateTripResponse>() {
                @Override
                public void success(UpdateTripResponse updateTripResponse, Response response) {
                    if (updateTripResponse.result.equalsIgnoreCase("success")){
                        List<DownloadSyncTrip> trips = updateTripResponse.trips;

                        // Each trip has its own try, so a thrown exception is logged and the next
                        // trip proceeds. A return inside the loop leaves success entirely, so
                        // every later trip in the same reply is dropped until the next sync.
                        for (DownloadSyncTrip trip : trips){
                            try {
                                // Search the user
                                String[] mProjectionUserData = {
                                        "_id",
                                        "ws_id"
                                };

                                // The owner is found by the ws_id sent with the trip, not by this
                                // callback's localUserId. The trip therefore attaches to whichever
                                // local user holds that ws_id.
                                String mSelectionClauseUserData = "ws_id = ?";
                                String[] mSelectionArgsUserData = {
                                    trip.trip.user_id
                                };

                                Cursor mCursorUserData = mContentResolver.query(
                                        MagicApp.Users.CONTENT_URI,
                                        mProjectionUserData,
                                        mSelectionClauseUserData,
                                        mSelectionArgsUserData,
                                        "_id DESC"
                                );

                                String userLocalId = null;

                                if (
                                        (mCursorUserData != null) &&
                                                (mCursorUserData.getCount() > 0)
                                        )
                                {
                                    mCursorUserData.moveToNext();

                                    userLocalId = mCursorUserData.getString(mCursorUserData.getColumnIndex("_id"));
                                    mCursorUserData.close();
                                }
                                else {
                                    // A trip whose user is not stored locally ends processing of
                                    // this whole reply, including the trips after it.
                                    Log.e(TAG, "Jasotako bidaia ez da eguneraketa eskatu duen pertsona batena");
                                    if (mCursorUserData != null) mCursorUserData.close();
                                    return;
                                }

                                String[] mProjectionTrip = {
                                        "_id",
                                        "uid",
                                        "timestamp"
                                };

                                // The trip is looked up by uid across every user, not only the
                                // owner found above.
                                String mSelectionClauseTrip = "uid = ?";
                                String[] mSelectionArgsTrip = {
                                    trip.trip.uid
                                };

                                Cursor mCursorTrip = mContentResolver.query(
                                        MagicApp.Trips.CONTENT_URI,
                                        mProjectionTrip,
                                        mSelectionClauseTrip,
                                        mSelectionArgsTrip,
                                        "start_date DESC"
                                );

                                // Set in both the update and insert branches. Every child row
                                // below uses it as trip_id.
                                String localTripId = null;
                                if (
                                        (mCursorTrip != null) &&
                                                (mCursorTrip.getCount() > 0)
                                        ) {
                                    // Ok, trip exists
                                    // Next, just check the timestamp
                                    mCursorTrip.moveToNext();

                                    // Next, I need the ID of the Trip
                                    localTripId = String.valueOf(mCursorTrip.getInt(mCursorTrip.getColumnIndex("_id")));

                                    // Next, check the timestamp
                                    int currentTimestamp = Integer.parseInt(mCursorTrip.getString(mCursorTrip.getColumnIndex("timestamp")));
                                    mCursorTrip.close();
                                    // Timestamps are compared as ints. Integer.parseInt throws on
                                    // non-numeric text or values above 2147483647, which the
                                    // per-trip catch turns into a skipped trip. For example, local
                                    // 1700 against remote 1800 updates the trip, while equal
                                    // values leave its fields alone.
                                    int suggestedTimestamp = Integer.parseInt(trip.trip.timestamp);

                                    // Strictly lower only. When the local trip is equal or newer,
                                    // its fields are kept, but the child rows below are still
                                    // merged.
                                    if(currentTimestamp < suggestedTimestamp){
                                        // update trip
                                        ContentValues mUpdateValuesTrip = new ContentValues();

                                        mUpdateValuesTrip.put("title", trip.trip.title);
                                        mUpdateValuesTrip.put("country", trip.trip.country);
                                        mUpdateValuesTrip.put("project", trip.trip.project);
                                        mUpdateValuesTrip.put("start_date", trip.trip.start_date);
                                        mUpdateValuesTrip.put("end_date", trip.trip.end_date);
                                        mUpdateValuesTrip.put("type", trip.trip.type);
                                        // user_id is not among the updated columns, so an existing
                                        // trip keeps its owner. Only the insert branch sets
                                        // user_id from userLocalId.
                                        mUpdateValuesTrip.put("uid", trip.trip.uid);
                                        mUpdateValuesTrip.put("timestamp", trip.trip.timestamp);
                                        mUpdateValuesTrip.put("deleted", trip.trip.deleted);

                                        String mSelectionClauseUpdateTrip = "uid = ?";
                                        String[] mSelectionArgsUpdateTrip = { trip.trip.uid };

                                        int mRowsUpdatedTrip = mContentResolver.update(
                                                MagicApp.Trips.CONTENT_URI,
                                                mUpdateValuesTrip,
                                                mSelectionClauseUpdateTrip,
                                                mSelectionArgsUpdateTrip
                                        );

                                        // Zero or several matching uids end this reply's
                                        // processing through return.
                                        if (mRowsUpdatedTrip != 1){
                                            Log.e(TAG, "Error updating Trip");
                                            return;
                                        }
                                    }
                                }
                                else if (
                                        (mCursorTrip != null) &&
                                                (mCursorTrip.getCount() == 0)
                                        ){
                                    // No local trip has this uid, so it is created under the owner
                                    // found above.
                                    mCursorTrip.close();
                                    // create trip
                                    ContentValues newValuesTrip = new ContentValues();

                                    newValuesTrip.put("title", trip.trip.title);
                                    newValuesTrip.put("country", trip.trip.country);
                                    newValuesTrip.put("project", trip.trip.project);
                                    newValuesTrip.put("start_date", trip.trip.start_date);
                                    newValuesTrip.put("end_date", trip.trip.end_date);
                                    newValuesTrip.put("type", trip.trip.type);
                                    newValuesTrip.put("user_id", userLocalId);
                                    newValuesTrip.put("uid", trip.trip.uid);
                                    newValuesTrip.put("timestamp", trip.trip.timestamp);
                                    newValuesTrip.put("deleted", trip.trip.deleted);

                                    Uri tripsUri = mContentResolver.insert(
                                            MagicApp.Trips.CONTENT_URI,
                                            newValuesTrip
                                    );

                                    // parseId reads the last path segment of the returned URI as
                                    // the new _id. If insert gives back null, parseId throws and
                                    // the per-trip catch skips the trip.
                                    localTripId = Long.toString(ContentUris.parseId(tripsUri));
                                }
                                else {
                                    // Reached only when the trip query returned a null cursor,
                                    // since count above zero and count of zero cover every
                                    // non-null case. It returns, so the rest of the reply is
                                    // dropped.
                                    Log.e(TAG, "Bidaia bat baino gehiago dago emandako UID-arekin");
                                    return;
                                }

                                // Now let's go with all items

                                // Bankrolls
                                for (DownloadSyncTripBankroll bankroll : trip.bankroll){
                                    // Check if bankroll exists
                                    String[] mProjectionBankroll = {
                                        "_id",
                                            "currency"
                                    };

                                    // A bankroll has no uid or timestamp. It is keyed by currency
                                    // within the local trip, and the server's amount overwrites
                                    // the local one without any comparison.
                                    String mSelectionClauseBankroll = "currency = ? AND trip_id = ?";
                                    String[] mSelectionArgsBankroll = {
                                        bankroll.currency,
                                        localTripId
                                    };

                                    Cursor mCursorBankroll = mContentResolver.query(
                                            MagicApp.Bankrolls.CONTENT_URI,
                                            mProjectionBankroll,
                                            mSelectionClauseBankroll,
                                            mSelectionArgsBankroll,
                                            "currency DESC"
                                    );

                                    Log.d(TAG, "Hello1: " + localTripId);

                                    // A null cursor matches neither branch, so that bankroll is
                                    // skipped without an error.
                                    if (
                                            (mCursorBankroll != null) &&
                                                    (mCursorBankroll.getCount() > 0)
                                            ){
                                        Log.d(TAG, "Hello2: " + localTripId);
                                        // Update bankroll
                                        ContentValues mUpdateValuesBankroll = new ContentValues();
                                        mUpdateValuesBankroll.put("amount", bankroll.amount);

                                        String mSelectionClauseUpdateBankroll = "currency = ? AND trip_id = ?";
                                        String[] mSelectionArgsUpdateBankroll = {
                                                bankroll.currency,
                                                localTripId
                                        };

                                        // The number of updated rows is not checked here, unlike
                                        // the other entities.
                                        mContentResolver.update(
                                                MagicApp.Bankrolls.CONTENT_URI,
                                                mUpdateValuesBankroll,
                                                mSelectionClauseUpdateBankroll,
                                                mSelectionArgsUpdateBankroll
                                        );
                                    }
                                    else if (
                                            (mCursorBankroll != null) &&
                                                    (mCursorBankroll.getCount() == 0)
                                            ) {
                                        Log.d(TAG, "Hello3: " + localTripId);
                                        // Create bankroll
                                        ContentValues newValuesBankroll = new ContentValues();
                                        newValuesBankroll.put("currency", bankroll.currency);
                                        newValuesBankroll.put("amount", bankroll.amount);
                                        newValuesBankroll.put("trip_id", localTripId);

                                        Uri bankrollsUri = mContentResolver.insert(
                                                MagicApp.Bankrolls.CONTENT_URI,
                                                newValuesBankroll
                                        );

                                        // The id is discarded. The call only has an effect when
                                        // the insert returned no URI, in which case it throws into
                                        // the per-trip catch.
                                        ContentUris.parseId(bankrollsUri);
                                    }
                                    if (mCursorBankroll != null) mCursorBankroll.close();
                                }

                                // Transfers
                                for (DownloadSyncTripTransfer transfer : trip.transfer){
                                    String[] mProjectionTransfer = {
                                            "_id",
                                            "uid",
                                            "timestamp"
                                    };

                                    // Matched by uid alone, regardless of trip. An existing
                                    // transfer keeps its trip_id, because the update values hold
                                    // no trip_id column.
                                    String mSelectionClauseTransfer = "uid = ?";
                                    String[] mSelectionArgsTransfer = {
                                        transfer.uid
                                    };

                                    Cursor mCursorTransfer = mContentResolver.query(
                                            MagicApp.Transfers.CONTENT_URI,
                                            mProjectionTransfer,
                                            mSelectionClauseTransfer,
                                            mSelectionArgsTransfer,
                                            "timestamp DESC"
                                    );

                                    // A null cursor matches neither branch, so the transfer is
                                    // skipped. Both branches close the cursor before writing.
                                    if (
                                            (mCursorTransfer != null) &&
                                                    (mCursorTransfer.getCount() > 0)
                                            ) {
                                        // Check the timestamp
                                        mCursorTransfer.moveToNext();

                                        int currentTimestamp = Integer.parseInt(mCursorTransfer.getString(mCursorTransfer.getColumnIndex("timestamp")));
                                        mCursorTransfer.close();
                                        int suggestedTimestamp = Integer.parseInt(transfer.timestamp);
                                        // Same strict rule as trips: the server version replaces
                                        // the local one only when its timestamp is larger.
                                        if (currentTimestamp < suggestedTimestamp){
                                            // update
                                            ContentValues mUpdateValuesTransfer = new ContentValues();
                                            mUpdateValuesTransfer.put("source", transfer.source);
                                            mUpdateValuesTransfer.put("currency", transfer.currency);
                                            mUpdateValuesTransfer.put("amount", transfer.amount);
                                            mUpdateValuesTransfer.put("timestamp", transfer.timestamp);
                                            mUpdateValuesTransfer.put("deleted", transfer.deleted);

                                            String mSelectionClauseUpdateTransfer = "uid = ?";
                                            String[] mSelectionArgsUpdateTransfer = {
                                                    transfer.uid
                                            };

                                            int mRowsUpdatedTransfer = mContentResolver.update(
                                                    MagicApp.Transfers.CONTENT_URI,
                                                    mUpdateValuesTransfer,
                                                    mSelectionClauseUpdateTransfer,
                                                    mSelectionArgsUpdateTransfer
                                            );

                                            if (mRowsUpdatedTransfer != 1){
                                                Log.e(TAG, "Error updating Transfer");
                                                // Returning here leaves success, so the remaining
                                                // transfers, exchanges, expenses and trips of this
                                                // reply are not merged.
                                                return;
                                            }
                                        }
                                    }
                                    else if (
                                            (mCursorTransfer != null) &&
                                                    (mCursorTransfer.getCount() == 0)
                                            ) {
                                        // New transfers are tied to the trip resolved above
                                        // through localTripId.
                                        mCursorTransfer.close();
                                        // create
                                        ContentValues newValuesTransfer = new ContentValues();
                                        newValuesTransfer.put("source", transfer.source);
                                        newValuesTransfer.put("currency", transfer.currency);
                                        newValuesTransfer.put("amount", transfer.amount);
                                        newValuesTransfer.put("uid", transfer.uid);
                                        newValuesTransfer.put("timestamp", transfer.timestamp);
                                        newValuesTransfer.put("trip_id", localTripId);
                                        newValuesTransfer.put("deleted", transfer.deleted);

                                        Uri transferUri = mContentResolver.insert(
                                                MagicApp.Transfers.CONTENT_URI,
                                                newValuesTransfer
                                        );

                                        ContentUris.parseId(transferUri);
                                    }
                                }

                                // Exchanges
                                for (DownloadSyncTripExchange exchange : trip.exchange){
                                    String[] mProjectionExchange = {
                                            "_id",
                                            "uid",
                                            "timestamp"
                                    };

                                    // Exchanges follow the transfer rules: matched by uid across
                                    // all trips, with trip_id written only on insert.
                                    String mSelectionClauseExchange = "uid = ?";
                                    String[] mSelectionArgsExchange = {
                                        exchange.uid
                                    };

                                    Cursor mCursorExchange = mContentResolver.query(
                                            MagicApp.Exchanges.CONTENT_URI,
                                            mProjectionExchange,
                                            mSelectionClauseExchange,
                                            mSelectionArgsExchange,
                                            "timestamp DESC"
                                    );

                                    if (
                                            (mCursorExchange != null) &&
                                                    (mCursorExchange.getCount() > 0)
                                            ){
                                        // Check the timestamp
                                        mCursorExchange.moveToNext();

                                        int currentTimestamp = Integer.parseInt(mCursorExchange.getString(mCursorExchange.getColumnIndex("timestamp")));
                                        mCursorExchange.close();
                                        int suggestedTimestamp = Integer.parseInt(exchange.timestamp);
                                        // A larger server timestamp replaces the four currency and
                                        // amount fields along with deleted.
                                        if (currentTimestamp < suggestedTimestamp){
                                            // update
                                            ContentValues mUpdateValuesExchange = new ContentValues();
                                            mUpdateValuesExchange.put("input_currency", exchange.input_currency);
                                            mUpdateValuesExchange.put("input_amount", exchange.input_amount);
                                            mUpdateValuesExchange.put("output_currency", exchange.output_currency);
                                            mUpdateValuesExchange.put("output_amount", exchange.output_amount);
                                            mUpdateValuesExchange.put("timestamp", exchange.timestamp);
                                            mUpdateValuesExchange.put("deleted", exchange.deleted);

                                            String mSelectionClauseUpdateExchange = "uid = ?";
                                            String[] mSelectionArgsUpdateExchange = {
                                                exchange.uid
                                            };

                                            int mRowsUpdatedExchange = mContentResolver.update(
                                                    MagicApp.Exchanges.CONTENT_URI,
                                                    mUpdateValuesExchange,
                                                    mSelectionClauseUpdateExchange,
                                                    mSelectionArgsUpdateExchange
                                            );

                                            if (mRowsUpdatedExchange != 1){
                                                Log.e(TAG, "Error updating Exchange");
                                                return;
                                            }
                                        }
                                    }
                                    else if (
                                            (mCursorExchange != null) &&
                                                    (mCursorExchange.getCount() == 0)
                                            ){
                                        // Closed before the insert, as the update branch does
                                        // before comparing.
                                        mCursorExchange.close();
                                        // Create exchange
                                        ContentValues newValuesExchange = new ContentValues();
                                        newValuesExchange.put("input_currency", exchange.input_currency);
                                        newValuesExchange.put("input_amount", exchange.input_amount);
                                        newValuesExchange.put("output_currency", exchange.output_currency);
                                        newValuesExchange.put("output_amount", exchange.output_amount);
                                        newValuesExchange.put("uid", exchange.uid);
                                        newValuesExchange.put("timestamp", exchange.timestamp);
                                        newValuesExchange.put("trip_id", localTripId);
                                        newValuesExchange.put("deleted", exchange.deleted);

                                        Uri exchangesUri = mContentResolver.insert(
                                                MagicApp.Exchanges.CONTENT_URI,
                                                newValuesExchange
                                        );

                                        ContentUris.parseId(exchangesUri);
                                    }
                                }

                                // Expenses
                                for (DownloadSyncTripExpense expense : trip.expense){
                                    // Each expense has its own try, but its catch returns. One
                                    // malformed expense therefore ends the whole reply, unlike an
                                    // error in a trip or its other children, which only skips that
                                    // trip.
                                    try {
                                        String[] mProjectionExpense = {
                                          "_id",
                                                "uid",
                                                "timestamp"
                                        };

                                        String mSelectionClauseExpense = "uid = ?";
                                        String[] mSelectionArgsExpense = {
                                            expense.uid
                                        };

                                        Cursor mCursorExpense = mContentResolver.query(
                                                MagicApp.Expenses.CONTENT_URI,
                                                mProjectionExpense,
                                                mSelectionClauseExpense,
                                                mSelectionArgsExpense,
                                                "timestamp DESC"
                                        );

                                        if (
                                                (mCursorExpense != null) &&
                                                        (mCursorExpense.getCount() > 0)
                                                )
                                        {
                                            mCursorExpense.moveToNext();
                                            // Check timestamp
                                            int currentTimestamp = Integer.parseInt(mCursorExpense.getString(mCursorExpense.getColumnIndex("timestamp")));
                                            mCursorExpense.close();
                                            int suggestedTimestamp = Integer.parseInt(expense.timestamp);
                                            // Local timestamp strictly lower is the only case that
                                            // overwrites the expense.
                                            if (currentTimestamp < suggestedTimestamp){
                                                // Local expense is older than remote. Update data
                                                ContentValues mUpdateValuesExpense = new ContentValues();
                                                mUpdateValuesExpense.put("title", expense.title);
                                                mUpdateValuesExpense.put("type", expense.type);
                                                mUpdateValuesExpense.put("other_type", expense.other_type);
                                                mUpdateValuesExpense.put("source", expense.source);
                                                mUpdateValuesExpense.put("date", expense.date);
                                                mUpdateValuesExpense.put("image_remote_url", expense.image_remote_url);
                                                // Marking the image uploaded keeps this row out of
                                                // the image-upload query in onPerformSync.
                                                // image_local_url is left as it was on update.
                                                mUpdateValuesExpense.put("image_uploaded", 1); // Mark the image as uploaded

                                                mUpdateValuesExpense.put("amount", expense.amount);
                                                // The download payload calls the value km, and the
                                                // local column is km_amount. uploadTrips maps it
                                                // back the other way.
                                                mUpdateValuesExpense.put("km_amount", expense.km);
                                                mUpdateValuesExpense.put("currency", expense.currency);

                                                mUpdateValuesExpense.put("timestamp", expense.timestamp);
                                                mUpdateValuesExpense.put("deleted", expense.deleted);

                                                String mSelectionClauseUpdateExpense = "uid = ?";
                                                String[] mSelectionArgsUpdateExpense = {
                                                        expense.uid
                                                };

                                                // Zero or several rows with this uid lead to a log
                                                // and return, ending the reply.
                                                int mRowsUpdatedExpense = mContentResolver.update(
                                                        MagicApp.Expenses.CONTENT_URI,
                                                        mUpdateValuesExpense,
                                                        mSelectionClauseUpdateExpense,
                                                        mSelectionArgsUpdateExpense
                                                );

                                                if (mRowsUpdatedExpense != 1){
                                                    Log.e(TAG, "Error updating Exchange");
                                                    return;
                                                }
                                            }
                                        }
                                        else if (
                                                (mCursorExpense != null) &&
                                                        (mCursorExpense.getCount() == 0)
                                                ){
                                            mCursorExpense.close();
                                            ContentValues newValuesExpense = new ContentValues();
                                            newValuesExpense.put("title", expense.title);
                                            newValuesExpense.put("type", expense.type);
                                            newValuesExpense.put("other_type", expense.other_type);
                                            newValuesExpense.put("source", expense.source);
                                            newValuesExpense.put("date", expense.date);
                                            // An empty local path together with image_uploaded 1
                                            // keeps a downloaded expense out of the image query,
                                            // which needs both a non-empty path and image_uploaded
                                            // 0.
                                            newValuesExpense.put("image_local_url", "");
                                            newValuesExpense.put("image_remote_url", expense.image_remote_url);
                                            newValuesExpense.put("image_uploaded", 1); // Mark the image as uploaded

                                            newValuesExpense.put("amount", expense.amount);
                                            newValuesExpense.put("km_amount", expense.km);
                                            newValuesExpense.put("currency", expense.currency);

                                            newValuesExpense.put("uid", expense.uid);
                                            newValuesExpense.put("timestamp", expense.timestamp);
                                            newValuesExpense.put("trip_id", localTripId);
                                            newValuesExpense.put("deleted", expense.deleted);

                                            Uri expensesUri = mContentResolver.insert(
                                                    MagicApp.Expenses.CONTENT_URI,
                                                    newValuesExpense
                                            );

                                            ContentUris.parseId(expensesUri);
                                        }
                                    }
                                    catch (Exception e){
                                        Log.e(TAG, "Error downloading Expense");
                                        return;
                                    }
                                }

                                // Update the timestamp
                                ContentValues mUpdateValuesTrip = new ContentValues();
                                // Runs whichever trip branch ran, so the trip ends up with the
                                // server's timestamp. For example, with local 1900 and remote
                                // 1800, the local trip fields stay, the children are merged, and
                                // the timestamp becomes 1800.
                                mUpdateValuesTrip.put("timestamp", trip.trip.timestamp);

                                String mSelectionClauseUpdateTrip = "uid = ?";
                                String[] mSelectionArgsUpdateTrip = { trip.trip.uid };

                                int mRowsUpdatedTrip = mContentResolver.update(
                                        MagicApp.Trips.CONTENT_URI,
                                        mUpdateValuesTrip,
                                        mSelectionClauseUpdateTrip,
                                        mSelectionArgsUpdateTrip
                                );

                                // A count other than one logs the count and leaves success,
                                // dropping later trips.
                                if (mRowsUpdatedTrip != 1){
                                    Log.e(TAG, "Error updating UID on Trip (New UID was " + trip.trip.uid + "): " + mRowsUpdatedTrip);
                                    return;
                                }
                            }
                            catch (Exception e){
                                // Exceptions from queries, parsing or a null insert URI land here.
                                // Only the current trip is abandoned, and the loop moves to the
                                // next one.
                                Log.e(TAG, "ERROR inside download iteration: " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                    else {
                        // The server answered but did not report success. Nothing is written and
                        // the message from the response is logged.
                        Log.e(TAG, "updateTripFromCloud - Failure: " + updateTripResponse.message);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // A transport or conversion failure writes nothing locally.
                    Log.e(TAG, "updateTripFromCloud - Failure: " + retrofitError.getMessage());
                }
            });
        }

        /**
         * Builds one request for this user from the uids the server asked for. Each trip row found
         * by uid is sent with its bankrolls, exchanges, expenses and transfers, all selected by
         * the trip's local _id. Uids with no local row are left out. Local rows are not changed
         * after the upload.
         */
        public void uploadTrips(List<CheckStatusRequestTrip> tripsToUpload){
            if (tripsToUpload.size() != 0) {
                UploadTripRequest req = new UploadTripRequest();
                req.userId = wsUserId;

                // List of trips to be uploaded
                List<UploadSyncTrip> trips = new ArrayList<UploadSyncTrip>();
                for (CheckStatusRequestTrip chk : tripsToUpload) {
                    // Each item is a trip that needs to be uploaded.
                    // It needs: a Trip item, a Bankroll list, an Exchange list, an Expense list and a Transfer list
                    UploadSyncTrip fullTrip = new UploadSyncTrip();
                    UploadSyncTripTrip tripItem = new UploadSyncTripTrip();

                    String[] mProjection =
                            {
                                    "_id",
                                    "user_id",
                                    "title",
                                    "country",
                                    "project",
                                    "start_date",
                                    "end_date",
                                    "type",
                                    "uid",
                                    "timestamp",
                                    "deleted"
                            };

                    // chk.uid comes from the server's up list and is looked up across every local
                    // trip.
                    String mSelectionClause = "uid = ?";
                    String[] mSelectionArgs = {
                            chk.uid
                    };

                    Cursor mCursorTrip = mContentResolver.query(
                            MagicApp.Trips.CONTENT_URI,
                            mProjection,
                            mSelectionClause,
                            mSelectionArgs,
                            "start_date DESC"
                    );

                    // A null cursor matches neither branch, so that uid is skipped without closing
                    // anything.
                    if (
                            (mCursorTrip != null) &&
                                    (mCursorTrip.getCount() > 0)
                            ) {
                        mCursorTrip.moveToNext();

                        tripItem.uid = mCursorTrip.getString(mCursorTrip.getColumnIndex("uid"));
                        tripItem.timestamp = mCursorTrip.getString(mCursorTrip.getColumnIndex("timestamp"));
                        tripItem.title = mCursorTrip.getString(mCursorTrip.getColumnIndex("title"));
                        tripItem.country = mCursorTrip.getString(mCursorTrip.getColumnIndex("country"));
                        tripItem.project = mCursorTrip.getString(mCursorTrip.getColumnIndex("project"));
                        tripItem.start_date = mCursorTrip.getString(mCursorTrip.getColumnIndex("start_date"));
                        tripItem.end_date = mCursorTrip.getString(mCursorTrip.getColumnIndex("end_date"));
                        tripItem.type = mCursorTrip.getString(mCursorTrip.getColumnIndex("type"));
                        tripItem.deleted = mCursorTrip.getString(mCursorTrip.getColumnIndex("deleted"));

                        // localTripId is the trip's local _id, the key for the four child queries below.
                        String localTripId = mCursorTrip.getString(mCursorTrip.getColumnIndex("_id"));
                        // The trip cursor closes here because only localTripId is needed from now
                        // on.
                        mCursorTrip.close();

                        fullTrip.trip = tripItem;

                        // Bank rolls
                        List<UploadSyncTripBankroll> bankrollItems = new ArrayList<UploadSyncTripBankroll>();

                        String[] mProjectionBank =
                                {
                                        "currency",
                                        "amount"
                                };

                        // Bankrolls are selected by trip_id and send only currency and amount.
                        // This matches the download side, which keys them by currency within a
                        // trip.
                        String mSelectionClauseBank = "trip_id = ?";
                        String[] mSelectionArgsBank = {
                                localTripId
                        };

                        Cursor mCursorBank = mContentResolver.query(
                                MagicApp.Bankrolls.CONTENT_URI,
                                mProjectionBank,
                                mSelectionClauseBank,
                                mSelectionArgsBank,
                                "currency DESC"
                        );

                        if (
                                (mCursorBank != null) &&
                                        (mCursorBank.getCount() > 0)
                                ) {
                            while (mCursorBank.moveToNext()) {
                                UploadSyncTripBankroll bankrollItem = new UploadSyncTripBankroll();
                                bankrollItem.currency = mCursorBank.getString(mCursorBank.getColumnIndex("currency"));
                                bankrollItem.amount = mCursorBank.getString(mCursorBank.getColumnIndex("amount"));

                                bankrollItems.add(bankrollItem);
                            }
                        }
                        else if (
                                (mCursorBank != null) &&
                                        (mCursorBank.getCount() == 0)
                                ) {
                        }
                        else {
                            // Reached only for a null cursor. continue drops this trip from the
                            // request, and the fields already filled for it are discarded.
                            continue;
                        }
                        mCursorBank.close();

                        fullTrip.bankroll = bankrollItems;


                        // Exchanges
                        List<UploadSyncTripExchange> exchangeItems = new ArrayList<UploadSyncTripExchange>();

                        String[] mProjectionExchange =
                                {
                                        "input_currency",
                                        "input_amount",
                                        "output_currency",
                                        "output_amount",
                                        "uid",
                                        "timestamp",
                                        "deleted"
                                };

                        String mSelectionClauseExchange = "trip_id = ?";
                        String[] mSelectionArgsExchange = {
                                localTripId
                        };

                        Cursor mCursorExchange = mContentResolver.query(
                                MagicApp.Exchanges.CONTENT_URI,
                                mProjectionExchange,
                                mSelectionClauseExchange,
                                mSelectionArgsExchange,
                                "timestamp DESC"
                        );

                        if (
                                (mCursorExchange != null) &&
                                        (mCursorExchange.getCount() > 0)
                                ) {
                            while (mCursorExchange.moveToNext()) {
                                UploadSyncTripExchange exchangeItem = new UploadSyncTripExchange();
                                exchangeItem.input_currency = mCursorExchange.getString(mCursorExchange.getColumnIndex("input_currency"));
                                exchangeItem.input_amount = mCursorExchange.getString(mCursorExchange.getColumnIndex("input_amount"));
                                exchangeItem.output_currency = mCursorExchange.getString(mCursorExchange.getColumnIndex("output_currency"));
                                exchangeItem.output_amount = mCursorExchange.getString(mCursorExchange.getColumnIndex("output_amount"));

                                exchangeItem.uid = mCursorExchange.getString(mCursorExchange.getColumnIndex("uid"));
                                exchangeItem.timestamp = mCursorExchange.getString(mCursorExchange.getColumnIndex("timestamp"));
                                exchangeItem.deleted = mCursorExchange.getString(mCursorExchange.getColumnIndex("deleted"));

                                exchangeItems.add(exchangeItem);
                            }
                        }
                        else if (
                                (mCursorExchange != null) &&
                                        (mCursorExchange.getCount() == 0)
                                ) {
                        }
                        else {
                            continue;
                        }
                        mCursorExchange.close();

                        fullTrip.exchange = exchangeItems;

                        // Expenses
                        List<UploadSyncTripExpense> expenseItems = new ArrayList<UploadSyncTripExpense>();

                        // The alias keeps the result column named currency, which is the name read
                        // later. Image columns are not sent here; images travel only through
                        // updateExpenseImage.
                        String[] mProjectionExpense =
                                {
                                        "title",
                                        "type",
                                        "other_type",
                                        "source",
                                        "date",
                                        "amount",
                                        "km_amount",
                                        "currency as currency",
                                        "uid",
                                        "timestamp",
                                        "deleted"

                                };

                        String mSelectionClauseExpense = "trip_id = ?";
                        String[] mSelectionArgsExpense = {
                                localTripId
                        };

                        Cursor mCursorExpense = mContentResolver.query(
                                MagicApp.Expenses.CONTENT_URI,
                                mProjectionExpense,
                                mSelectionClauseExpense,
                                mSelectionArgsExpense,
                                "timestamp DESC"
                        );

                        if (
                                (mCursorExpense != null) &&
                                        (mCursorExpense.getCount() > 0)
                                ) {
                            while (mCursorExpense.moveToNext()) {
                                UploadSyncTripExpense expenseItem = new UploadSyncTripExpense();
                                expenseItem.title = mCursorExpense.getString(mCursorExpense.getColumnIndex("title"));
                                expenseItem.type = mCursorExpense.getString(mCursorExpense.getColumnIndex("type"));
                                expenseItem.other_type = mCursorExpense.getString(mCursorExpense.getColumnIndex("other_type"));
                                expenseItem.source = mCursorExpense.getString(mCursorExpense.getColumnIndex("source"));
                                expenseItem.date = mCursorExpense.getString(mCursorExpense.getColumnIndex("date"));
                                expenseItem.amount = mCursorExpense.getString(mCursorExpense.getColumnIndex("amount"));
                                // Reverse of the download mapping: the local km_amount column goes
                                // out as km.
                                expenseItem.km = mCursorExpense.getString(mCursorExpense.getColumnIndex("km_amount"));
                                expenseItem.currency = mCursorExpense.getString(mCursorExpense.getColumnIndex("currency"));

                                expenseItem.uid = mCursorExpense.getString(mCursorExpense.getColumnIndex("uid"));
                                expenseItem.timestamp = mCursorExpense.getString(mCursorExpense.getColumnIndex("timestamp"));
                                expenseItem.deleted = mCursorExpense.getString(mCursorExpense.getColumnIndex("deleted"));

                                expenseItems.add(expenseItem);
                            }
                        }
                        else if (
                                (mCursorExpense != null) &&
                                        (mCursorExpense.getCount() == 0)
                                ) {
                        }
                        else {
                            // As with the other child queries, a null cursor drops the whole trip.
                            continue;
                        }
                        mCursorExpense.close();

                        fullTrip.expense = expenseItems;

                        // Transfers
                        List<UploadSyncTripTransfer> transferItems = new ArrayList<UploadSyncTripTransfer>();

                        String[] mProjectionTransfer =
                                {
                                        "source",
                                        "currency",
                                        "amount",
                                        "uid",
                                        "timestamp",
                                        "deleted"
                                };

                        // Transfers are gathered the same way, by the trip's local _id.
                        String mSelectionClauseTransfer = "trip_id = ?";
                        String[] mSelectionArgsTransfer = {
                                localTripId
                        };

                        Cursor mCursorTransfer = mContentResolver.query(
                                MagicApp.Transfers.CONTENT_URI,
                                mProjectionTransfer,
                                mSelectionClauseTransfer,
                                mSelectionArgsTransfer,
                                "timestamp DESC"
                        );

                        if (
                                (mCursorTransfer != null) &&
                                        (mCursorTransfer.getCount() > 0)
                                ) {
                            while (mCursorTransfer.moveToNext()) {
                                UploadSyncTripTransfer transferItem = new UploadSyncTripTransfer();
                                transferItem.source = mCursorTransfer.getString(mCursorTransfer.getColumnIndex("source"));
                                transferItem.currency = mCursorTransfer.getString(mCursorTransfer.getColumnIndex("currency"));
                                transferItem.amount = mCursorTransfer.getString(mCursorTransfer.getColumnIndex("amount"));
                                transferItem.uid = mCursorTransfer.getString(mCursorTransfer.getColumnIndex("uid"));
                                transferItem.timestamp = mCursorTransfer.getString(mCursorTransfer.getColumnIndex("timestamp"));
                                transferItem.deleted = mCursorTransfer.getString(mCursorTransfer.getColumnIndex("deleted"));

                                transferItems.add(transferItem);
                            }
                        }
                        else if (
                                (mCursorTransfer != null) &&
                                        (mCursorTransfer.getCount() == 0)
                                ) {
                        }
                        else {
                            continue;
                        }
                        mCursorTransfer.close();

                        fullTrip.transfer = transferItems;

                        // Full trip complete. Add to the list
                        trips.add(fullTrip);
                    }
                    else if (mCursorTrip != null) {
                        // The uid had no local row, so nothing is added for it.
                        mCursorTrip.close();
                    }
                }

                // The list can end up empty when every uid was skipped. The request is still sent.
                req.trips = trips;

                // The success reply is ignored, so no local flag or timestamp changes after an
                // upload. The server will report the same state again on the next
                // checkTripsStatus.
                apiSyncService.updateTripFromDevice(req, new Callback<UploadTripResponse>() {
                    @Override
                    public void success(UploadTripResponse uploadTripResponse, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // Only logged. The same trips are expected to appear in the up list again
                        // next time.
                        Log.e(TAG, "updateTripFromDevice - Failure: " + retrofitError.getMessage());
                    }
                });
            }
        }
    }
}
