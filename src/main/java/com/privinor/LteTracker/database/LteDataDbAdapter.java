package com.privinor.LteTracker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/** 
* 
* SQLite Data 관리 
*/ 
public class LteDataDbAdapter { 
	
	/**
	 * CursorAdapter and related list adapters need a column named "_id", so the row key keeps that
	 * name.
	 */
	public static final String KEY_ROWID = "_id";
	private static final String TAG = "[LteDataDbAdapter]";
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private static final String DATABASE_NAME = "data.db";
	private static final String DATABASE_TABLE = "ltedata_table";
	/**
	 * Raising this number makes onUpgrade drop the table on existing installs, losing every stored
	 * row.
	 */
	private static final int DATABASE_VERSION = 2; 
	
	// 네트워크타입
	public final static String KEY_NETWORKTYPE = "lte_networktype_00"; 
	// 단말기 타입
	public final static String KEY_DEVTYPE= "lte_devtype_01";
	// 단말기모델명 
	public final static String KEY_DEVMODEL= "lte_devmodel_02";
	// 단말기통신사
	public final static String KEY_DEVTELECOM= "lte_devtelecom_03";
	// 위도
	public final static String KEY_LATITUDE= "lte_latitude_04";
	// 경도
	public final static String KEY_LONGITUDE= "lte_longitude_05";
	// 다운로드
	public final static String KEY_DOWN = "lte_down_06";
	// 업로드
	public final static String KEY_UP = "lte_up_07";
	// Latency 
	public final static String KEY_LATENCY = "lte_latency_08";
	// 패킷로스
	public final static String KEY_LOSS = "lte_loss_09";
	// 주소
	public final static String KEY_ADDRESS = "lte_address_10";
	// 측정시간 
	public final static String KEY_DATE = "lte_date_11";
	
	
	/**
	 * Every column is text and NOT NULL, so numbers and dates are compared as strings, and
	 * inserting or updating with any null argument fails the constraint.
	 */
	private static final String DATABASE_CREATE = "create table " 
		+ DATABASE_TABLE 
		+ "(" 
		+ KEY_ROWID + " integer primary key autoincrement, " 
		+ KEY_NETWORKTYPE + " text not null, " 
		+ KEY_DEVTYPE + " text not null, " 
		+ KEY_DEVMODEL + " text not null, " 
		+ KEY_DEVTELECOM + " text not null, " 
		+ KEY_LATITUDE + " text not null, " 
		+ KEY_LONGITUDE + " text not null, " 
		+ KEY_DOWN + " text not null, " 
		+ KEY_UP + " text not null, " 
		+ KEY_LATENCY + " text not null, " 
		+ KEY_LOSS + " text not null, " 
		+ KEY_ADDRESS + " text not null, " 
		+ KEY_DATE + " text not null"
		+ ");";

	private final Context mCtx;
	
	public LteDataDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Must be called before any other method, because mDb and mDbHelper stay null until then;
	 * returns this so it can be chained after the constructor.
	 */
	public LteDataDbAdapter open() throws SQLException 
	{ 
		mDbHelper = new DatabaseHelper(mCtx); 
		mDb = mDbHelper.getWritableDatabase(); 
		return this; 
	} 

	public void close() { 
		mDbHelper.close(); 
	} 
	
	/** 
	 * Create a new record using the values provided. If the record is 
	 * successfully created return the new rowId for that record, otherwise return 
	 * a -1 to indicate failure. 
	 */ 
	public long createLteData(String networktype, String devtype, String devmodel, 
			 String devtelecom, String latitude, String longitude,  
			 String down, String up, String latency,  
			 String loss, String address, String date) { 
		ContentValues initialValues = new ContentValues(); 
		initialValues.put(KEY_NETWORKTYPE, networktype); 
		initialValues.put(KEY_DEVTYPE, devtype);
		initialValues.put(KEY_DEVMODEL, devmodel);
		initialValues.put(KEY_DEVTELECOM, devtelecom);
		initialValues.put(KEY_LATITUDE, latitude);
		initialValues.put(KEY_LONGITUDE, longitude);
		initialValues.put(KEY_DOWN, down);
		initialValues.put(KEY_UP, up);
		initialValues.put(KEY_LATENCY, latency);
		initialValues.put(KEY_LOSS, loss);
		initialValues.put(KEY_ADDRESS, address);
		initialValues.put(KEY_DATE, date);
		// Returns -1 when the insert fails, including when any argument is null.
		return mDb.insert(DATABASE_TABLE, null, initialValues); 
	} 


	/** 
	 * Delete the record with the given rowId 
	 *  
	 * @param rowId id of record to delete 
	 * @return true if deleted, false otherwise 
	 */ 
	public boolean deleteLteData(long rowId) { 
		// The id is a long, so only digits enter the where clause; true only if at least one row
		// was removed.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0; 
	} 
	
	/** 
	 * Delete the record with the given rowId 
	 *  
	 * @param rowId id of record to delete 
	 * @return true if deleted, false otherwise 
	 */ 
	public boolean deleteLteData(String rowId) { 
		// The id is bound as a parameter rather than spliced into the SQL text.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=?", new String[] {String.valueOf(rowId)}) > 0; 
	} 
	
	/** 
	 * Delete all records 
	 */ 
	public void deleteLteDataAll() { 
		// Removes rows but keeps the table; the AUTOINCREMENT counter is not reset, so new ids
		// continue past the old maximum.
		mDb.execSQL("delete from "+DATABASE_TABLE); 
	} 

	/** 
	 * Return a Cursor over the list of all records in the database  
	 * @return Cursor over all records 
	 */ 
	public Cursor fetchAllLteData() {       
		// Rows come back in no guaranteed order; the caller owns the cursor and must close it.
		return mDb.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_NETWORKTYPE, 
				KEY_DEVTYPE, KEY_DEVMODEL, KEY_DEVTELECOM,
				KEY_LATITUDE, KEY_LONGITUDE,  
				KEY_DOWN, KEY_UP, KEY_LATENCY, 
				KEY_LOSS,  KEY_ADDRESS, KEY_DATE}, null, null, null, null, null); 
	} 
	
	/** 
	 * Return a Cursor over the list of all records in the database, newest first  
	 * @return Cursor over all records 
	 */ 
	public Cursor fetchAllLteDataByOrder() {   
		// Needs open() to have run first, since it goes through mDbHelper.
		SQLiteDatabase db = mDbHelper.getWritableDatabase(); 
		String sql = "SELECT " + KEY_ROWID+ ", "
				+ KEY_NETWORKTYPE + ", " + KEY_DEVTYPE + ", "+ KEY_DEVMODEL+ ", " + KEY_DEVTELECOM + ", "
				+ KEY_LATITUDE+ ", " + KEY_LONGITUDE + ", " + KEY_DOWN + ", " + KEY_UP + ", " + KEY_LATENCY + ", " + KEY_LOSS
				+ ", " + KEY_ADDRESS + ", " + KEY_DATE + " "
				+ "FROM "+ DATABASE_TABLE + " "
				+ "ORDER BY " + KEY_DATE + " " + "DESC";
		return db.rawQuery(sql, null); 
	} 
	
	/** 
	 * Return a Cursor positioned at the record that matches the given rowId 
	 *  
	 * @param rowId id of record to retrieve 
	 * @return Cursor positioned to matching record, if found 
	 * @throws SQLException if record could not be found/retrieved 
	 */ 
	public Cursor fetchLteData(long rowId) throws SQLException { 
		// When no row matches, the cursor is returned empty, not an exception; check the result of
		// moveToFirst or getCount.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_NETWORKTYPE, 
				KEY_DEVTYPE, KEY_DEVMODEL, KEY_DEVTELECOM, 
				KEY_LATITUDE, KEY_LONGITUDE, KEY_DOWN, 
				KEY_UP, KEY_LATENCY, KEY_LOSS, 
				KEY_ADDRESS, KEY_DATE}, 
		        KEY_ROWID + "=" + rowId, null, null, null, null, null); 
		if (mCursor != null) { 
			mCursor.moveToFirst(); 
		} 
		return mCursor; 
	} 
	
	 /** 
     * Update the record using the details provided. The record to be updated is 
     * specified using the rowId, and it is altered to use the values passed in 
     *  
     * @param rowId id of record to update 
     * @return true if the record was successfully updated, false otherwise 
     */ 
	public boolean updateLteData(long rowId, String networktype, String devtype, String devmodel, 
			String devtelecom, String latitude, String longitude, 
			String down, String up, String latency, 
			String loss, String address, String date) {

		ContentValues args = new ContentValues(); 

		args.put(KEY_NETWORKTYPE, networktype); 
		args.put(KEY_DEVTYPE, devtype); 
		args.put(KEY_DEVMODEL, devmodel); 
		args.put(KEY_DEVTELECOM, devtelecom); 
		args.put(KEY_LATITUDE, latitude); 
		args.put(KEY_LONGITUDE, longitude); 
		args.put(KEY_DOWN, down); 
		args.put(KEY_UP, up); 
		args.put(KEY_LATENCY, latency); 
		args.put(KEY_LOSS, loss); 
		args.put(KEY_ADDRESS, address); 
		args.put(KEY_DATE, date); 

		// Overwrites every column, so all values must be non-null; false when no row has that id.
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0; 
	}
	/** 
	 * 테이블 삭제 
	 */ 
	public void dropTable() { 
		// The helper only recreates the table in onCreate or onUpgrade, so after this every query
		// fails until the database version changes or the file is removed. Failures are only
		// logged.
		try {
			mDb.execSQL("drop table "+ DATABASE_TABLE); 
			Log.e(TAG, "********* dropTable 삭제 완료***********\n");
		} catch (Exception e) {
			Log.e(TAG, "********* dropTable 삭제 못함***********" + e.getMessage() + "\n"); 
		}
		
	} 
	/** 
	 * 저장관리자(SQLiteOpenHelper) 
	 */ 
	private static class DatabaseHelper extends SQLiteOpenHelper {
	
		DatabaseHelper(Context context) { 
			super(context, DATABASE_NAME, null, DATABASE_VERSION); 
		} 

		/**
		 * Runs once, when data.db does not exist yet.
		 */
		@Override 
		public void onCreate(SQLiteDatabase db) { 
			Log.e(TAG, "********* DATABASE_CREATE 생성 ***********\n");
			db.execSQL(DATABASE_CREATE); 
		} 

		@Override 
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " 
					+ newVersion + ", which will destroy all old data"); 
			// The table name is written out here and must stay equal to DATABASE_TABLE.
			db.execSQL("DROP TABLE IF EXISTS ltedata_table"); 
			onCreate(db); 
		} 

	}
}
