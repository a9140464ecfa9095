package com.welmeto.unopointcustsupport;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of the masters the server sends (request titles, serial numbers, asset IDs) and
 * of the stored resolutions, which ship with the app. Every table holds typeid (column 0) and
 * typevalue (column 1).
 */
public class SQLConCMDBMasters {
	private static final String DATABASE_NAME = "CMDBMasters.db";
	private static final int DATABASE_VERSION = 1;
	private static final String[] TABLES = { "resolutiontitlemaster_rtm", "serialmaster_sm",
			"assetidmaster_am", "resolutiondescmaster_rdm" };

	private final DBHelper dbHelper;
	private SQLiteDatabase database;

	public SQLConCMDBMasters(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * Must be called before readEntry, deleteAllRecords or addRecord, because they use the
	 * database opened here.
	 */
	public SQLConCMDBMasters open() {
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	// Rows in the order they were added; the cursor is already on the first row.
	public Cursor readEntry(String strTableName) {
		// The table name is joined into the SQL, so pass only names from TABLES. The caller owns
		// the returned cursor and closes it.
		Cursor cursor = database.query(strTableName, new String[] { "typeid", "typevalue" },
				null, null, null, null, "rowid");
		// On an empty table moveToFirst returns false and there is no current row, so check
		// getCount before reading.
		cursor.moveToFirst();
		return cursor;
	}

	public void deleteAllRecords(String strTableName) {
		database.delete(strTableName, null, null);
	}

	public long addRecord(SQLDataMasters data, String strTableName) {
		return insert(database, data, strTableName);
	}

	private static long insert(SQLiteDatabase db, SQLDataMasters data, String strTableName) {
		ContentValues values = new ContentValues();
		values.put("typeid", data.typeid);
		values.put("typevalue", data.typevalue);
		// insert returns the new rowid, or -1 when the row could not be added.
		return db.insert(strTableName, null, values);
	}

	private static class DBHelper extends SQLiteOpenHelper {
		private final Context context;

		DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs once, when the database file does not yet exist. It inserts through the db it
			// is given, because the database field is not set yet.
			for (String table : TABLES) {
				db.execSQL("CREATE TABLE " + table + " (typeid TEXT, typevalue TEXT)");
			}
			// The stored resolutions ship with the app.
			String[] resolutions = context.getResources().getStringArray(R.array.stored_resolutions);
			for (int i = 0; i < resolutions.length; i++) {
				// typeid is the array index, so the first resolution gets "0".
				insert(db, new SQLDataMasters(String.valueOf(i), resolutions[i]), "resolutiondescmaster_rdm");
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
