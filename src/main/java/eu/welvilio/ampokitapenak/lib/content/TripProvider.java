/*
 * Exposes the app's SQLite tables through a content provider: a static UriMatcher turns each
 * table's collection path, and that path followed by a numeric id, into an int code. query,
 * insert, update, delete and getType all branch on that code to pick the table and decide whether
 * an id from the path narrows the rows. Every database handle comes from one DatabaseHelper, which
 * is built in onCreate and which creates the tables plus triggers that stamp the parent trip
 * whenever an expense, exchange, transfer or bankroll row is inserted or updated. Queries pass
 * through per-table projection maps, so only the listed columns can be returned. Writes call
 * notifyChange on the request URI so that cursors registered by query can reload.
 */
package eu.welvilio.ampokitapenak.lib.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Serves six SQLite tables (trips, expenses, exchanges, transfers, bankrolls, users) under the
 * authority eu.welvilio.ampokitapenak.MagicApp. Each table has a collection URI and a single-row URI
 * that ends in a numeric id.
 */
public class TripProvider extends ContentProvider {

	private static final String TAG = "TripProvider";

	/**
	 * File name in the app's databases directory; SQLiteOpenHelper creates the file on the first
	 * open if it does not exist.
	 */
	private static final String DATABASE_NAME = "magicapp.db";
	/**
	 * When this is raised above the version stored in the file, SQLiteOpenHelper calls onUpgrade,
	 * which drops every table and recreates it, so all existing rows are lost.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * Match codes: each table takes its own base in steps of ten, with the collection code ending
	 * in 1 and the single-row code ending in 2. The values only need to differ from each other and
	 * from UriMatcher.NO_MATCH (-1).
	 */
	private static final int TRIPS_ITEMS = 1;
	private static final int TRIPS_ITEM_ID = 2;
	private static final int EXPENSES_ITEMS = 11;
	private static final int EXPENSES_ITEM_ID = 12;
	private static final int EXCHANGES_ITEMS = 21;
	private static final int EXCHANGES_ITEM_ID = 22;
	private static final int TRANSFERS_ITEMS = 31;
	private static final int TRANSFERS_ITEM_ID = 32;
	private static final int BANKROLLS_ITEMS = 41;
	private static final int BANKROLLS_ITEM_ID = 42;
	private static final int USERS_ITEMS = 51;
	private static final int USERS_ITEM_ID = 52;

	/**
	 * Maps from the column name a caller may request to the SQL used for it; every entry below is
	 * an identity mapping. They are filled once in the static block and shared by all provider
	 * instances.
	 */
	private static HashMap<String, String> sTripsProjectionMap;
	private static HashMap<String, String> sExpensesProjectionMap;
	private static HashMap<String, String> sExchangesProjectionMap;
	private static HashMap<String, String> sTransfersProjectionMap;
	private static HashMap<String, String> sBankrollsProjectionMap;
	private static HashMap<String, String> sUsersProjectionMap;

	/**
	 * Set in onCreate; every CRUD method reads its database from here, so none of them can run
	 * before onCreate.
	 */
	private DatabaseHelper mOpenHelper;

    /**
     * A URI that matches no pattern yields NO_MATCH, which getType, delete, insert, query and
     * update all reject with IllegalArgumentException.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sUriMatcher.addURI("eu.welvilio.ampokitapenak.MagicApp", "trips", TRIPS_ITEMS);
        // '#' matches exactly one all-digit segment, so trips/17 gives TRIPS_ITEM_ID while
        // trips/abc gives NO_MATCH.
        sUriMatcher.addURI("eu.welvilio.ampokitapenak.MagicApp", "trips/#", TRIPS_ITEM_ID);

		sUriMatcher.addURI("eu.welvilio.ampokitapenak.MagicApp", "expenses", EXPENSES_ITEMS);
		sUriMatcher.addURI("eu.welvilio.ampokitapenak.MagicApp", "expenses/#", EXPENSES_ITEM_ID);

		sUriMatcher.addURI("eu.welvilio.ampokitapenak.MagicApp", "exchanges", EXCHANGES_ITEMS);
		sUriMatcher.addURI("eu.welvilio.ampokitapenak.MagicApp", "exchanges/#", EXCHANGES_ITEM_ID);

		sUriMatcher.addURI("eu.welvilio.ampokitapenak.MagicApp", "transfers", TRANSFERS_ITEMS);
		sUriMatcher.addURI("eu.welvilio.ampokitapenak.MagicApp", "transfers/#", TRANSFERS_ITEM_ID);

		sUriMatcher.addURI("eu.welvilio.ampokitapenak.MagicApp", "bankrolls", BANKROLLS_ITEMS);
		sUriMatcher.addURI("eu.welvilio.ampokitapenak.MagicApp", "bankrolls/#", BANKROLLS_ITEM_ID);

		sUriMatcher.addURI("eu.welvilio.ampokitapenak.MagicApp", "users", USERS_ITEMS);
		sUriMatcher.addURI("eu.welvilio.ampokitapenak.MagicApp", "users/#", USERS_ITEM_ID);

        sTripsProjectionMap = new HashMap<String, String>();
        sTripsProjectionMap.put("_id", "_id");
        sTripsProjectionMap.put("title", "title");
        sTripsProjectionMap.put("country", "country");
		sTripsProjectionMap.put("project", "project");
        sTripsProjectionMap.put("start_date", "start_date");
        sTripsProjectionMap.put("end_date", "end_date");
        sTripsProjectionMap.put("type", "type");
		sTripsProjectionMap.put("user_id", "user_id");
		sTripsProjectionMap.put("uid", "uid");
		sTripsProjectionMap.put("timestamp", "timestamp");
		sTripsProjectionMap.put("deleted", "deleted");

		// The expenses table also has currency and trip_id columns, which are absent here, so
		// query never returns them, even when the projection is null.
		sExpensesProjectionMap = new HashMap<String, String>();
		sExpensesProjectionMap.put("_id", "_id");
		sExpensesProjectionMap.put("title", "title");
		sExpensesProjectionMap.put("type", "type");
		sExpensesProjectionMap.put("other_type", "other_type");
		sExpensesProjectionMap.put("source", "source");
		sExpensesProjectionMap.put("date", "date");
		sExpensesProjectionMap.put("amount", "amount");
		sExpensesProjectionMap.put("km_amount", "km_amount");
		sExpensesProjectionMap.put("image_local_url", "image_local_url");
		sExpensesProjectionMap.put("image_remote_url", "image_remote_url");
		sExpensesProjectionMap.put("image_uploaded", "image_uploaded");
		sExpensesProjectionMap.put("uid", "uid");
		sExpensesProjectionMap.put("timestamp", "timestamp");
		sExpensesProjectionMap.put("deleted", "deleted");

		sExchangesProjectionMap = new HashMap<String, String>();
		sExchangesProjectionMap.put("_id", "_id");
		sExchangesProjectionMap.put("input_currency", "input_currency");
		sExchangesProjectionMap.put("input_amount", "input_amount");
		sExchangesProjectionMap.put("output_currency", "output_currency");
		sExchangesProjectionMap.put("output_amount", "output_amount");
		sExchangesProjectionMap.put("uid", "uid");
		sExchangesProjectionMap.put("timestamp", "timestamp");
        sExchangesProjectionMap.put("deleted", "deleted");

		// Like exchanges, the transfers table has a trip_id column that this map leaves out; it
		// can still appear in a selection.
		sTransfersProjectionMap = new HashMap<String, String>();
		sTransfersProjectionMap.put("_id", "_id");
		sTransfersProjectionMap.put("source", "source");
		sTransfersProjectionMap.put("currency", "currency");
		sTransfersProjectionMap.put("amount", "amount");
        sTransfersProjectionMap.put("uid", "uid");
        sTransfersProjectionMap.put("timestamp", "timestamp");
        sTransfersProjectionMap.put("deleted", "deleted");

		// Only three entries: bankrolls has a trip_id column that is not listed, so callers can
		// filter on it but cannot read it back.
		sBankrollsProjectionMap = new HashMap<String, String>();
		sBankrollsProjectionMap.put("_id", "_id");
		sBankrollsProjectionMap.put("currency", "currency");
		sBankrollsProjectionMap.put("amount", "amount");

		// Lists all seven columns of the users table created in DatabaseHelper.onCreate.
		sUsersProjectionMap = new HashMap<String, String>();
		sUsersProjectionMap.put("_id", "_id");
		sUsersProjectionMap.put("email", "email");
		sUsersProjectionMap.put("ws_id", "ws_id");
		sUsersProjectionMap.put("pin", "pin");
		sUsersProjectionMap.put("nan", "nan");
		sUsersProjectionMap.put("uid", "uid");
		sUsersProjectionMap.put("timestamp", "timestamp");
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper. SQLiteOpenHelper opens the file, or creates it and runs
        // DatabaseHelper.onCreate, during the first getWritableDatabase or getReadableDatabase
        // call, so schema creation happens inside the first CRUD request. Returning true reports a
        // successful load.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Collection codes give a vnd.android.cursor.dir type and single-row codes give
        // vnd.android.cursor.item, with the table's singular name as the subtype.
        switch (sUriMatcher.match(uri)) {
            case TRIPS_ITEMS:
                return "vnd.android.cursor.dir/vnd.welvilio.trip";

            case TRIPS_ITEM_ID:
                return "vnd.android.cursor.item/vnd.welvilio.trip";

            case EXPENSES_ITEMS:
                return "vnd.android.cursor.dir/vnd.welvilio.expense";

            case EXPENSES_ITEM_ID:
                return "vnd.android.cursor.item/vnd.welvilio.expense";

            case EXCHANGES_ITEMS:
                return "vnd.android.cursor.dir/vnd.welvilio.exchange";

            case EXCHANGES_ITEM_ID:
                return "vnd.android.cursor.item/vnd.welvilio.exchange";

            case TRANSFERS_ITEMS:
                return "vnd.android.cursor.dir/vnd.welvilio.transfer";

            case TRANSFERS_ITEM_ID:
                return "vnd.android.cursor.item/vnd.welvilio.transfer";

            case BANKROLLS_ITEMS:
                return "vnd.android.cursor.dir/vnd.welvilio.bankroll";

            case BANKROLLS_ITEM_ID:
                return "vnd.android.cursor.item/vnd.welvilio.bankroll";

            case USERS_ITEMS:
                return "vnd.android.cursor.dir/vnd.welvilio.user";

            case USERS_ITEM_ID:
                return "vnd.android.cursor.item/vnd.welvilio.user";

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Accepts only collection URIs: trips/5 matches TRIPS_ITEM_ID, which no branch handles, so it
     * throws. A single row is removed by passing its id in the selection. A null selection removes
     * every row of the table, and the returned count is the number of rows deleted.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;

        if(sUriMatcher.match(uri) == TRIPS_ITEMS) {
            count = db.delete(
                "trips",
                selection,
                selectionArgs);
            // The third argument, true, also requests a network sync for the change; insert and
            // update leave out this flag. The notification is sent even when count is 0.
            getContext().getContentResolver().notifyChange(uri, null, true);
        }
        else if(sUriMatcher.match(uri) == EXPENSES_ITEMS){
            count = db.delete("expenses",
                selection,
                selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null, true);
        }
        else if(sUriMatcher.match(uri) == EXCHANGES_ITEMS){
            count = db.delete("exchanges",
                selection,
                selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null, true);
        }
        else if(sUriMatcher.match(uri) == TRANSFERS_ITEMS){
            count = db.delete("transfers",
                selection,
                selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null, true);
        }
        else if(sUriMatcher.match(uri) == BANKROLLS_ITEMS){
            count = db.delete("bankrolls",
                selection,
                selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null, true);
		} else if(sUriMatcher.match(uri) == USERS_ITEMS){
			count = db.delete("users",
				selection,
				selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null, true);
		} else
            throw new IllegalArgumentException("Unknown URL " + uri);

        return count;
    }

    /**
     * Accepts only the six collection URIs and returns the new row's URI. For example, an insert
     * into expenses that gets id 8 returns that URI with /8 appended. A constraint failure returns
     * null instead of throwing.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Validate the requested uri
        if (sUriMatcher.match(uri) != TRIPS_ITEMS
            && sUriMatcher.match(uri) != EXPENSES_ITEMS
            && sUriMatcher.match(uri) != EXCHANGES_ITEMS
            && sUriMatcher.match(uri) != TRANSFERS_ITEMS
            && sUriMatcher.match(uri) != BANKROLLS_ITEMS
			&& sUriMatcher.match(uri) != USERS_ITEMS) {
            throw new IllegalArgumentException("Invalid URI for insert");
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		long newID;

		// insertOrThrow raises an exception instead of returning -1. Only
		// SQLiteConstraintException, for example a duplicate _id, is caught below. Every other
		// SQLException, including the ones thrown in these branches, reaches the caller.
		try {
            if(sUriMatcher.match(uri) == TRIPS_ITEMS){
                newID = db.insertOrThrow(
                    "trips",
                    null,
                    initialValues);

                // SQLite assigns row ids starting at 1, so a positive id means the row was stored.
                if (newID > 0) {
                    Uri newUri = ContentUris.withAppendedId(uri, newID);
                    // The notification goes to the collection URI, not to newUri, so cursors on
                    // the whole table reload.
                    getContext().getContentResolver().notifyChange(uri, null);
                    return newUri;
                }

                throw new SQLException("Failed to insert row into " + uri);
            }
            else if (sUriMatcher.match(uri) == EXPENSES_ITEMS){
                newID = db.insertOrThrow(
                    "expenses",
                    null,
                    initialValues);

                if (newID > 0) {
					Uri newUri = ContentUris.withAppendedId(uri, newID);
					getContext().getContentResolver().notifyChange(uri, null);
					return newUri;
                }

                throw new SQLException("Failed to insert row into " + uri);
            }
            else if (sUriMatcher.match(uri) == EXCHANGES_ITEMS){
                newID = db.insertOrThrow(
                    "exchanges",
                    null,
                    initialValues);

                if (newID > 0) {
					Uri newUri = ContentUris.withAppendedId(uri, newID);
					getContext().getContentResolver().notifyChange(uri, null);
					return newUri;
                }

                throw new SQLException("Failed to insert row into " + uri);
            }
            else if (sUriMatcher.match(uri) == TRANSFERS_ITEMS){
                newID = db.insertOrThrow(
                    "transfers",
                    null,
                    initialValues);

                if (newID > 0) {
					Uri newUri = ContentUris.withAppendedId(uri, newID);
					getContext().getContentResolver().notifyChange(uri, null);
					return newUri;
                }

                throw new SQLException("Failed to insert row into " + uri);
            }
            else if (sUriMatcher.match(uri) == BANKROLLS_ITEMS){
                newID = db.insertOrThrow(
                    "bankrolls",
                    null,
                    initialValues);

                if (newID > 0) {
					Uri newUri = ContentUris.withAppendedId(uri, newID);
					getContext().getContentResolver().notifyChange(uri, null);
					return newUri;
                }

                throw new SQLException("Failed to insert row into " + uri);
            }
			else if (sUriMatcher.match(uri) == USERS_ITEMS){
				newID = db.insertOrThrow(
					"users",
					null,
					initialValues);

				if (newID > 0) {
					Uri newUri = ContentUris.withAppendedId(uri, newID);
					getContext().getContentResolver().notifyChange(uri, null);
					return newUri;
				}

				throw new SQLException("Failed to insert row into " + uri);
			}

        } catch (SQLiteConstraintException e) {
			// Callers must handle null here, because a rejected row is reported this way and not
			// as an exception.
			return null;
        }

		// This line is reached only if a code passes the guard but matches none of the six
		// branches, which the guard rules out.
		return null;
	}

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The table comes from the if chain, and the projection map and optional id filter come
        // from the switch below. An unmatched URI sets no table here and is then rejected by the
        // switch's default case.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        if(sUriMatcher.match(uri) == TRIPS_ITEMS || sUriMatcher.match(uri) == TRIPS_ITEM_ID){
            qb.setTables("trips");
        }
        else if(sUriMatcher.match(uri) == EXPENSES_ITEMS || sUriMatcher.match(uri) == EXPENSES_ITEM_ID){
            qb.setTables("expenses");
        }
        else if(sUriMatcher.match(uri) == EXCHANGES_ITEMS || sUriMatcher.match(uri) == EXCHANGES_ITEM_ID){
            qb.setTables("exchanges");
        }
        else if(sUriMatcher.match(uri) == TRANSFERS_ITEMS || sUriMatcher.match(uri) == TRANSFERS_ITEM_ID){
            qb.setTables("transfers");
        }
        else if(sUriMatcher.match(uri) == BANKROLLS_ITEMS || sUriMatcher.match(uri) == BANKROLLS_ITEM_ID){
            qb.setTables("bankrolls");
		} else if(sUriMatcher.match(uri) == USERS_ITEMS || sUriMatcher.match(uri) == USERS_ITEM_ID){
			qb.setTables("users");
		}

        switch (sUriMatcher.match(uri)) {
            case TRIPS_ITEMS:
                qb.setProjectionMap(sTripsProjectionMap);
                break;

            case TRIPS_ITEM_ID:
                qb.setProjectionMap(sTripsProjectionMap);
                // The id is path segment 1, the part after the table name, so trips/17 adds
                // _id=17. The builder combines this with any caller selection as (_id=17) AND
                // (selection). The '#' pattern guarantees the segment contains only digits.
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;

			case EXPENSES_ITEMS:
				qb.setProjectionMap(sExpensesProjectionMap);
				break;

			case EXPENSES_ITEM_ID:
				qb.setProjectionMap(sExpensesProjectionMap);
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				break;

			case EXCHANGES_ITEMS:
				qb.setProjectionMap(sExchangesProjectionMap);
				break;

			case EXCHANGES_ITEM_ID:
				qb.setProjectionMap(sExchangesProjectionMap);
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				break;

			case TRANSFERS_ITEMS:
				qb.setProjectionMap(sTransfersProjectionMap);
				break;

			case TRANSFERS_ITEM_ID:
				qb.setProjectionMap(sTransfersProjectionMap);
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				break;

			case BANKROLLS_ITEMS:
				qb.setProjectionMap(sBankrollsProjectionMap);
				break;

			case BANKROLLS_ITEM_ID:
				qb.setProjectionMap(sBankrollsProjectionMap);
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				break;

			case USERS_ITEMS:
				qb.setProjectionMap(sUsersProjectionMap);
				break;

			case USERS_ITEM_ID:
				qb.setProjectionMap(sUsersProjectionMap);
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				break;

			default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy;

        // With no sort order, the rows with the highest ids come first: rows with ids 1, 2 and 3
        // are returned as 3, 2, 1.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "_id DESC";
        }
        else {
            orderBy = sortOrder;
        }

        // getReadableDatabase normally returns the same writable handle; it opens the file
        // read-only only when it cannot be opened for writing.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = qb.query(
            db,            // The database to query
            projection,    // The columns to return from the query
            selection,     // The where clause
            selectionArgs, // The values for the where clause
            null,          // don't group the rows
            null,          // don't filter by row groups
            orderBy        // The sort order
        );

        // The cursor is registered for this URI and its descendants. A cursor on trips therefore
        // reloads after an insert into trips or an update to trips/5, and a cursor on trips/5
        // reloads after an update to trips/5.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Collection URIs pass the caller's selection through unchanged, and a null selection
        // updates every row. Single-row URIs put the id from the path in front of the selection.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {

            case TRIPS_ITEMS:
                count = db.update(
                    "trips",
                    values,
                    selection,
                    selectionArgs);
                break;

            case TRIPS_ITEM_ID:
                // For trips/5 with the selection "deleted = ?", the clause becomes "_id = 5 AND
                // (deleted = ?)". selectionArgs fill only the caller's placeholders, because the
                // id is written into the text.
                String tripId = uri.getPathSegments().get(1);
                count = db.update(
                    "trips",
                    values,
                    "_id = " + tripId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                    selectionArgs);
                break;

			case EXPENSES_ITEMS:
				count = db.update(
					"expenses",
					values,
					selection,
					selectionArgs);
				break;

			case EXPENSES_ITEM_ID:
				String expenseId = uri.getPathSegments().get(1);
				count = db.update(
					"expenses",
					values,
					"_id = " + expenseId
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
				break;

			case EXCHANGES_ITEMS:
				count = db.update(
					"exchanges",
					values,
					selection,
					selectionArgs);
				break;

			case EXCHANGES_ITEM_ID:
				String exchangeId = uri.getPathSegments().get(1);
				count = db.update(
					"exchanges",
					values,
					"_id = " + exchangeId
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
				break;

			case TRANSFERS_ITEMS:
				count = db.update(
					"transfers",
					values,
					selection,
					selectionArgs);
				break;

			case TRANSFERS_ITEM_ID:
				String transferId = uri.getPathSegments().get(1);
				count = db.update(
					"transfers",
					values,
					"_id = " + transferId
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
				break;

			case BANKROLLS_ITEMS:
				count = db.update(
					"bankrolls",
					values,
					selection,
					selectionArgs);
				break;

			case BANKROLLS_ITEM_ID:
				String bankrollId = uri.getPathSegments().get(1);
				count = db.update(
					"bankrolls",
					values,
					"_id = " + bankrollId
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
				break;

			case USERS_ITEMS:
				count = db.update(
					"users",
					values,
					selection,
					selectionArgs);
				break;

			case USERS_ITEM_ID:
				String userId = uri.getPathSegments().get(1);
				count = db.update(
					"users",
					values,
					"_id = " + userId
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
				break;
			default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Sent once for any matched URI, even when count is 0. Because the given URI is used, an
        // update to trips/5 reaches cursors registered on trips/5 and on trips.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Owns the schema. SQLiteOpenHelper calls onCreate when the file has no stored version and
     * onUpgrade when the stored version is lower than DATABASE_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id INTEGER PRIMARY KEY makes _id an alias of the rowid, so it is the value insert
            // returns and appends to the URI. Column names here must match the projection map
            // keys, or queries that select a mapped but missing column fail.
            db.execSQL("CREATE TABLE trips ("
                + "_id INTEGER PRIMARY KEY,"
                + "title TEXT,"
                + "country TEXT,"
                + "project TEXT,"
				+ "start_date TEXT,"
                + "end_date TEXT,"
				+ "user_id INTEGER,"
                + "type TEXT,"
                + "uid TEXT,"
                + "timestamp TEXT,"
                + "deleted INTEGER"
                + ");");

			db.execSQL("CREATE TABLE users ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "email TEXT,"
				+ "ws_id TEXT,"
				+ "pin TEXT,"
				+ "nan TEXT,"
				+ "uid TEXT,"
				+ "timestamp TEXT"
				+ ");");

			// trip_id links each expense to a trips row by value only. An expense whose trip_id
			// matches no trip just makes the triggers below update nothing.
			db.execSQL("CREATE TABLE expenses ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "title TEXT,"
				+ "type TEXT,"
				+ "other_type TEXT,"
				+ "source TEXT,"
				+ "date TEXT,"
				+ "amount REAL,"
				+ "km_amount REAL,"
				+ "currency TEXT,"
                + "image_local_url TEXT,"
                + "image_remote_url TEXT,"
                + "image_uploaded INTEGER,"
				+ "uid TEXT,"
				+ "timestamp TEXT,"
				+ "trip_id INTEGER,"
                + "deleted INTEGER"
				+ ");");

			// After each inserted expense, sets the parent trip's timestamp to the current Unix
			// time in seconds, as text. For example, a new row with trip_id 3 stamps trips._id 3.
			// The provider notifies only the expenses URI, so cursors on trips are not told about
			// this stamp.
			db.execSQL("CREATE TRIGGER expenses_timestamp_trigger_insert "
					+ "AFTER INSERT ON expenses FOR EACH ROW "
					+ "BEGIN UPDATE trips "
					+ "SET timestamp=strftime('%s', CURRENT_TIMESTAMP) "
					+ "WHERE trips._id=NEW.trip_id; "
					+ "END;"
			);

			// The trigger uses NEW.trip_id, so an update that moves an expense to another trip
			// stamps only the new trip.
			db.execSQL("CREATE TRIGGER expenses_timestamp_trigger_update "
					+ "AFTER UPDATE ON expenses FOR EACH ROW "
					+ "BEGIN UPDATE trips "
					+ "SET timestamp=strftime('%s', CURRENT_TIMESTAMP) "
					+ "WHERE trips._id=NEW.trip_id; "
					+ "END;"
			);

			db.execSQL("CREATE TABLE exchanges ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "input_currency TEXT,"
				+ "input_amount REAL,"
				+ "output_currency TEXT,"
				+ "output_amount REAL,"
				+ "uid TEXT,"
				+ "timestamp TEXT,"
				+ "trip_id INTEGER,"
                + "deleted INTEGER"
				+ ");");

			// Stamps the parent trip exactly as the expense triggers do, keyed by the exchange's
			// trip_id.
			db.execSQL("CREATE TRIGGER exchanges_timestamp_trigger_insert "
					+ "AFTER INSERT ON exchanges FOR EACH ROW "
					+ "BEGIN UPDATE trips "
					+ "SET timestamp=strftime('%s', CURRENT_TIMESTAMP) "
					+ "WHERE trips._id=NEW.trip_id; "
					+ "END;"
			);

			db.execSQL("CREATE TRIGGER exchanges_timestamp_trigger_update "
					+ "AFTER UPDATE ON exchanges FOR EACH ROW "
					+ "BEGIN UPDATE trips "
					+ "SET timestamp=strftime('%s', CURRENT_TIMESTAMP) "
					+ "WHERE trips._id=NEW.trip_id; "
					+ "END;"
			);

			// transfers also has a trip_id column, which the two triggers below use to stamp the
			// parent trip.
			db.execSQL("CREATE TABLE transfers ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "source TEXT,"
				+ "currency TEXT,"
				+ "amount REAL,"
				+ "uid TEXT,"
				+ "timestamp TEXT,"
				+ "trip_id INTEGER,"
                + "deleted INTEGER"
				+ ");");

			db.execSQL("CREATE TRIGGER transfers_timestamp_trigger_insert "
					+ "AFTER INSERT ON transfers FOR EACH ROW "
					+ "BEGIN UPDATE trips "
					+ "SET timestamp=strftime('%s', CURRENT_TIMESTAMP) "
					+ "WHERE trips._id=NEW.trip_id; "
					+ "END;"
			);

			db.execSQL("CREATE TRIGGER transfers_timestamp_trigger_update "
					+ "AFTER UPDATE ON transfers FOR EACH ROW "
					+ "BEGIN UPDATE trips "
					+ "SET timestamp=strftime('%s', CURRENT_TIMESTAMP) "
					+ "WHERE trips._id=NEW.trip_id; "
					+ "END;"
			);

			// Unlike the other child tables, bankrolls has no uid, timestamp or deleted column,
			// but its trip_id still drives the two triggers below.
			db.execSQL("CREATE TABLE bankrolls ("
                + "_id INTEGER PRIMARY KEY,"
                + "currency TEXT,"
                + "amount REAL,"
				+ "trip_id INTEGER"
				+ ");");

			db.execSQL("CREATE TRIGGER bankrolls_timestamp_trigger_insert "
					+ "AFTER INSERT ON bankrolls FOR EACH ROW "
					+ "BEGIN UPDATE trips "
					+ "SET timestamp=strftime('%s', CURRENT_TIMESTAMP) "
					+ "WHERE trips._id=NEW.trip_id; "
					+ "END;"
			);

			// Because of NEW.trip_id, editing a bankroll's amount or currency also refreshes its
			// trip's timestamp.
			db.execSQL("CREATE TRIGGER bankrolls_timestamp_trigger_update "
					+ "AFTER UPDATE ON bankrolls FOR EACH ROW "
					+ "BEGIN UPDATE trips "
					+ "SET timestamp=strftime('%s', CURRENT_TIMESTAMP) "
					+ "WHERE trips._id=NEW.trip_id; "
					+ "END;"
			);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops every table and rebuilds the schema through onCreate, so any version change,
            // for example from 1 to 2, discards all rows. IF EXISTS keeps this working when an
            // older schema lacked a table. Dropping a table also drops its triggers, so onCreate
            // can recreate them under the same names.
            db.execSQL("DROP TABLE IF EXISTS trips");
            db.execSQL("DROP TABLE IF EXISTS expenses");
            db.execSQL("DROP TABLE IF EXISTS exchanges");
            db.execSQL("DROP TABLE IF EXISTS transfers");
            db.execSQL("DROP TABLE IF EXISTS bankrolls");
			db.execSQL("DROP TABLE IF EXISTS users");

			onCreate(db);
        }
    }
}
