/*
 * Declares one nested class per table, each adding its column names to the _id column from
 * BaseColumns. Each class pairs those names with a content URI under the shared authority,
 * directory and single-row MIME types, a default ORDER BY clause and CREATE TABLE text. Expenses,
 * exchanges, transfers and bankrolls each carry a trip_id, and their triggers refresh the matching
 * trip's timestamp whenever one of their rows is inserted or updated. Items and Users also hold
 * INSERT statements with fixed sample rows.
 */
package eu.welvilio.ampokitapenak.lib.content;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the content provider: the authority, per-table URIs, MIME types, column names and
 * SQL. The SQL strings here are built from these constants but are not run; TripProvider's
 * DatabaseHelper creates the schema from its own SQL, so the two are kept in step by hand.
 */
public class MagicApp {
	public static final String AUTHORITY = "eu.welvilio.ampokitapenak.MagicApp";
       
    public static final class Items implements BaseColumns {
    	public static final String DESCRIPTION = "description";
    	public static final String IMAGE = "image";
    	public static final String TITLE = "title";
    	
    	public static final String TABLE_NAME = "items";
    	
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/items");
        /**
         * The dir type describes a cursor of many rows and the item type a single row, following
         * Android's vnd.android.cursor convention; the same pattern repeats in every table class.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welvilio.item";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welvilio.item";
        /**
         * _ID is inherited from BaseColumns as _id, so this reads _id DESC, which puts the highest
         * id first.
         */
        public static final String DEFAULT_SORT_ORDER = _ID + " DESC";
        
    	/**
    	 * INTEGER PRIMARY KEY makes _id the SQLite rowid alias, so an insert that leaves _id out
    	 * gets the next id automatically.
    	 */
    	public static final String CREATE_TABLE = "CREATE TABLE " + 
    			TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY,"
    			+ TITLE + " TEXT,"
    			+ DESCRIPTION + " TEXT,"
    			+ IMAGE + " TEXT);";
    	
		/**
		 * UNION drops exact duplicate rows, and the first two SELECTs are identical, so ids 1 to 7
		 * are each inserted once. Aliases in the first SELECT only name result columns, because
		 * INSERT fills table columns by position. Running this on a table that already holds any
		 * of these ids fails on the primary key.
		 */
		public static final String CREATE_MOCK_DATA = 
				"INSERT INTO " + TABLE_NAME + " " +
					"SELECT " +
							"1 AS _id, " +
							"'List item title' AS title, " +
							"'List item description' AS description, " +
							"'http://i.imgur.com/CqmBjo5.jpg' AS image " +
					"UNION SELECT " +
							"1," +
							"'List item title'," +
							"'List item description'," +
							"'http://i.imgur.com/CqmBjo5.jpg' " +
					"UNION SELECT " +
							"2," +
							"'List item title'," +
							"'List item description'," +
							"'http://i.imgur.com/zkaAooq.jpg' " +
					"UNION SELECT " +
							"3," +
							"'List item title'," +
							"'List item description'," +
							"'http://i.imgur.com/0gqnEaY.jpg' " +
					"UNION SELECT " +
							"4," +
							"'List item title'," +
							"'List item description'," +
							"'http://i.imgur.com/9gbQ7YR.jpg' " +
					"UNION SELECT " +
							"5," +
							"'List item title'," +
							"'List item description'," +
							"'http://i.imgur.com/aFhEEby.jpg' " +
					"UNION SELECT " +
							"6," +
							"'List item title'," +
							"'List item description'," +
							"'http://i.imgur.com/0E2tgV7.jpg' " +
					"UNION SELECT " +
							"7," +
							"'List item title'," +
							"'List item description'," +
							"'http://i.imgur.com/P5JLfjk.jpg'" +
					";";
    }
    
    /**
     * Columns for the users table; apart from _id, every column is TEXT.
     */
    public static final class Users implements BaseColumns {
    	public static final String EMAIL = "email";
    	public static final String WS_ID = "ws_id";
    	public static final String PIN = "pin";
    	public static final String NAN = "nan";
    	public static final String UID = "uid";
    	public static final String TIMESTAMP = "timestamp";
    	
    	public static final String TABLE_NAME = "users";
    	
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/users");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welvilio.user";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welvilio.user";
        public static final String DEFAULT_SORT_ORDER = _ID + " DESC";
        
    	public static final String CREATE_TABLE = "CREATE TABLE " + 
    			TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY,"
    			+ EMAIL + " TEXT,"
    			+ WS_ID + " TEXT,"
    			+ PIN + " TEXT,"
    			+ NAN + " TEXT,"
    			+ UID + " TEXT,"
    			+ TIMESTAMP + " TEXT);";
    	
		/**
		 * INSERT ... SELECT matches columns by position, not by alias, so the seven values of each
		 * row land in _id, email, ws_id, pin, nan, uid and timestamp order whatever the aliases
		 * say. The two rows differ, so UNION keeps both.
		 */
		public static final String CREATE_MOCK_DATA = "INSERT INTO " + TABLE_NAME + " " +
				"SELECT " +
						"1 AS _id, " +
						"'alpha@sample.example' AS email, " +
						"'124' AS email, " +
						"'4321' AS pin, " +
						"'' AS nan, " +
						"'2679edef-0614-4a9f-afa2-973cd5313823' AS uid, " +
						"'1427873638' AS timestamp " +
				"UNION SELECT " +
						"2," +
						"'beta@sample.example'," +
						"'65245'," +
						"'1234'," +
						"''," +
						"'0ce94333-d597-4b8f-8931-cc88b6943a75'," +
						"'1405409635'" +
				";";
    }
    
    /**
     * Parent table for the trip_id columns below; its timestamp column is the one the child-table
     * triggers overwrite.
     */
    public static final class Trips implements BaseColumns {
    	public static final String TITLE = "title";
    	public static final String COUNTRY = "country";
    	public static final String PROJECT = "project";
    	public static final String START_DATE = "start_date";
    	public static final String END_DATE = "end_date";
    	public static final String USER_ID = "user_id";
    	public static final String TYPE = "type";
    	public static final String UID = "uid";
    	public static final String TIMESTAMP = "timestamp";
    	public static final String DELETED = "deleted";
    	
    	public static final String TABLE_NAME = "trips";
    	
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/trips");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welvilio.trip";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welvilio.trip";
        /**
         * start_date is TEXT, so DESC compares strings; this orders by time only if every date
         * uses a fixed-width format with the largest unit first.
         */
        public static final String DEFAULT_SORT_ORDER = START_DATE + " DESC";
        
    	/**
    	 * user_id is a plain INTEGER with no declared foreign key, and deleted has no default, so
    	 * rows inserted without deleted hold NULL.
    	 */
    	public static final String CREATE_TABLE = "CREATE TABLE " + 
    			TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY,"
    			+ TITLE + " TEXT,"
    			+ COUNTRY + " TEXT,"
    			+ PROJECT + " TEXT,"
    			+ START_DATE + " TEXT,"
    			+ END_DATE + " TEXT,"
    			+ USER_ID + " INTEGER,"
    			+ TYPE + " TEXT,"
    			+ UID + " TEXT,"
    			+ TIMESTAMP + " TEXT,"
    			+ DELETED + " INTEGER);";
    }
    
    /**
     * Expense rows are linked to their trip by trip_id, which the triggers below compare with
     * trips._id.
     */
    public static final class Expenses implements BaseColumns {
    	public static final String TITLE = "title";
    	public static final String TYPE = "type";
    	public static final String OTHER_TYPE = "other_type";
    	public static final String SOURCE = "source";
    	public static final String DATE = "date";
    	public static final String AMOUNT = "amount";
    	public static final String KM_AMOUNT = "km_amount";
    	public static final String CURRENCY = "currency";
    	public static final String IMAGE_LOCAL_URL = "image_local_url";
    	public static final String IMAGE_REMOTE_URL = "image_remote_url";
    	public static final String IMAGE_UPLOADED = "image_uploaded";
    	public static final String UID = "uid";
    	public static final String TIMESTAMP = "timestamp";
    	public static final String TRIP_ID = "trip_id";
    	public static final String DELETED = "deleted";
    	
    	public static final String TABLE_NAME = "expenses";
    	
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/expenses");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welvilio.expense";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welvilio.expense";
        /**
         * timestamp is TEXT, so DESC compares strings: '1500000000' sorts before '1400000000' as
         * it would numerically, but values of different lengths would not sort numerically.
         */
        public static final String DEFAULT_SORT_ORDER = TIMESTAMP + " DESC";
        
    	/**
    	 * amount and km_amount are REAL, so SQLite type affinity stores numeric text, such as the
    	 * strings ExpenseData carries, as floating-point numbers.
    	 */
    	public static final String CREATE_TABLE = "CREATE TABLE " + 
    			TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY,"
    			+ TITLE + " TEXT,"
    			+ TYPE + " TEXT,"
    			+ OTHER_TYPE + " TEXT,"
    			+ SOURCE + " TEXT,"
    			+ DATE + " TEXT,"
    			+ AMOUNT + " REAL,"
    			+ KM_AMOUNT + " REAL,"
    			+ CURRENCY + " TEXT,"
    			+ IMAGE_LOCAL_URL + " TEXT,"
    			+ IMAGE_REMOTE_URL + " TEXT,"
    			+ IMAGE_UPLOADED + " INTEGER,"
    			+ UID + " TEXT,"
    			+ TIMESTAMP + " TEXT,"
    			+ TRIP_ID + " INTEGER,"
    			+ DELETED + " INTEGER);";
    	
    	/**
    	 * After each inserted expense, this sets the parent trip's timestamp to the current Unix
    	 * time in seconds from strftime('%s', CURRENT_TIMESTAMP), matching trips._id to the new
    	 * row's trip_id. A trip_id with no matching trip updates nothing.
    	 */
    	public static final String CREATE_TIMESTAMP_TRIGGER_INSERT = "CREATE TRIGGER " + TABLE_NAME + "_timestamp_trigger_insert AFTER INSERT ON " + TABLE_NAME + " FOR EACH ROW BEGIN UPDATE trips SET timestamp=strftime('%s', CURRENT_TIMESTAMP) WHERE trips._id=NEW.trip_id; END;";
    	/**
    	 * Fires for every updated row, including updates that change only deleted. It uses
    	 * NEW.trip_id, so moving an expense to another trip refreshes only the new trip.
    	 */
    	public static final String CREATE_TIMESTAMP_TRIGGER_UPDATE = "CREATE TRIGGER " + TABLE_NAME + "_timestamp_trigger_update AFTER UPDATE ON " + TABLE_NAME + " FOR EACH ROW BEGIN UPDATE trips SET timestamp=strftime('%s', CURRENT_TIMESTAMP) WHERE trips._id=NEW.trip_id; END;";
    }
    
    /**
     * Exchange rows pair an input currency and amount with an output currency and amount within
     * one trip.
     */
    public static final class Exchanges implements BaseColumns {
    	public static final String INPUT_CURRENCY = "input_currency";
    	public static final String INPUT_AMOUNT = "input_amount";
    	public static final String OUTPUT_CURRENCY = "output_currency";
    	public static final String OUTPUT_AMOUNT = "output_amount";
    	public static final String UID = "uid";
    	public static final String TIMESTAMP = "timestamp";
    	public static final String TRIP_ID = "trip_id";
    	public static final String DELETED = "deleted";
    	
    	public static final String TABLE_NAME = "exchanges";
    	
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/exchanges");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welvilio.exchange";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welvilio.exchange";
        /**
         * Ordered by the TEXT timestamp, with the same string comparison as Expenses.
         */
        public static final String DEFAULT_SORT_ORDER = TIMESTAMP + " DESC";
        
    	public static final String CREATE_TABLE = "CREATE TABLE " + 
    			TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY,"
    			+ INPUT_CURRENCY + " TEXT,"
    			+ INPUT_AMOUNT + " REAL,"
    			+ OUTPUT_CURRENCY + " TEXT,"
    			+ OUTPUT_AMOUNT + " REAL,"
    			+ UID + " TEXT,"
    			+ TIMESTAMP + " TEXT,"
    			+ TRIP_ID + " INTEGER,"
    			+ DELETED + " INTEGER);";
    	
    	/**
    	 * Applies the same trip-timestamp refresh as the expense triggers, fired by exchange
    	 * inserts and updates.
    	 */
    	public static final String CREATE_TIMESTAMP_TRIGGER_INSERT = "CREATE TRIGGER " + TABLE_NAME + "_timestamp_trigger_insert AFTER INSERT ON " + TABLE_NAME + " FOR EACH ROW BEGIN UPDATE trips SET timestamp=strftime('%s', CURRENT_TIMESTAMP) WHERE trips._id=NEW.trip_id; END;";
    	public static final String CREATE_TIMESTAMP_TRIGGER_UPDATE = "CREATE TRIGGER " + TABLE_NAME + "_timestamp_trigger_update AFTER UPDATE ON " + TABLE_NAME + " FOR EACH ROW BEGIN UPDATE trips SET timestamp=strftime('%s', CURRENT_TIMESTAMP) WHERE trips._id=NEW.trip_id; END;";
    }
    
    public static final class Transfers implements BaseColumns {
    	public static final String SOURCE = "source";
    	public static final String CURRENCY = "currency";
    	public static final String AMOUNT = "amount";
    	public static final String UID = "uid";
    	public static final String TIMESTAMP = "timestamp";
    	public static final String TRIP_ID = "trip_id";
    	public static final String DELETED = "deleted";
    	
    	public static final String TABLE_NAME = "transfers";
    	
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/transfers");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welvilio.transfer";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welvilio.transfer";
        public static final String DEFAULT_SORT_ORDER = TIMESTAMP + " DESC";
        
    	/**
    	 * Transfers store a source, a currency and a REAL amount per trip, with the same uid,
    	 * timestamp and deleted columns as expenses and exchanges.
    	 */
    	public static final String CREATE_TABLE = "CREATE TABLE " + 
    			TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY,"
    			+ SOURCE + " TEXT,"
    			+ CURRENCY + " TEXT,"
    			+ AMOUNT + " REAL,"
    			+ UID + " TEXT,"
    			+ TIMESTAMP + " TEXT,"
    			+ TRIP_ID + " INTEGER,"
    			+ DELETED + " INTEGER);";
    	
    	/**
    	 * Refreshes the parent trip's timestamp on transfer inserts and updates, like the expense
    	 * triggers.
    	 */
    	public static final String CREATE_TIMESTAMP_TRIGGER_INSERT = "CREATE TRIGGER " + TABLE_NAME + "_timestamp_trigger_insert AFTER INSERT ON " + TABLE_NAME + " FOR EACH ROW BEGIN UPDATE trips SET timestamp=strftime('%s', CURRENT_TIMESTAMP) WHERE trips._id=NEW.trip_id; END;";
    	public static final String CREATE_TIMESTAMP_TRIGGER_UPDATE = "CREATE TRIGGER " + TABLE_NAME + "_timestamp_trigger_update AFTER UPDATE ON " + TABLE_NAME + " FOR EACH ROW BEGIN UPDATE trips SET timestamp=strftime('%s', CURRENT_TIMESTAMP) WHERE trips._id=NEW.trip_id; END;";
    }
    
    /**
     * Bankrolls hold only currency, amount and trip_id, with no uid, timestamp or deleted column,
     * unlike expenses, exchanges and transfers.
     */
    public static final class Bankrolls implements BaseColumns {
    	public static final String CURRENCY = "currency";
    	public static final String AMOUNT = "amount";
    	public static final String TRIP_ID = "trip_id";
    	
    	public static final String TABLE_NAME = "bankrolls";
    	
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/bankrolls");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welvilio.bankroll";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welvilio.bankroll";
        /**
         * Orders by currency text descending, so for example USD comes before EUR.
         */
        public static final String DEFAULT_SORT_ORDER = CURRENCY + " DESC";
        
    	public static final String CREATE_TABLE = "CREATE TABLE " + 
    			TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY,"
    			+ CURRENCY + " TEXT,"
    			+ AMOUNT + " REAL,"
    			+ TRIP_ID + " INTEGER);";
    	
    	/**
    	 * These triggers still update trips.timestamp, so inserting or updating a bankroll row
    	 * also refreshes its trip's timestamp.
    	 */
    	public static final String CREATE_TIMESTAMP_TRIGGER_INSERT = "CREATE TRIGGER " + TABLE_NAME + "_timestamp_trigger_insert AFTER INSERT ON " + TABLE_NAME + " FOR EACH ROW BEGIN UPDATE trips SET timestamp=strftime('%s', CURRENT_TIMESTAMP) WHERE trips._id=NEW.trip_id; END;";
    	public static final String CREATE_TIMESTAMP_TRIGGER_UPDATE = "CREATE TRIGGER " + TABLE_NAME + "_timestamp_trigger_update AFTER UPDATE ON " + TABLE_NAME + " FOR EACH ROW BEGIN UPDATE trips SET timestamp=strftime('%s', CURRENT_TIMESTAMP) WHERE trips._id=NEW.trip_id; END;";
    }
}
