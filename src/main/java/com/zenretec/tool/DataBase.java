/*
 * Keeps one SQLite database with news list and news content tables, a "shopping" table, a
 * "shopping_shoucang" table, a "qrcode" path table and a "newshistory" copy of the news list
 * layout. Each table's rows are read back as lists of string-keyed HashMaps. A caller builds the
 * object with a Context and must call open() before any other data method, since they all use the
 * db field that open() sets and close() clears. open() creates any missing table on every call, so
 * the helper's onCreate and open() together yield all six tables. Every converter returns null
 * rather than an empty list when nothing matches, and the two news converters keep at most the
 * last 20 rows of a cursor.
 */
package com.zenretec.tool;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.zenretec.newwys.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DataBase {

	/**
	 * Columns of shopping_shoucang: SS_ID is the autoincrement row id, while SS_SID holds the id
	 * the caller passes, which is the value the converter reports under "id".
	 */
	public static final String SS_ID = "id";
	public static final String SS_SID = "sid";
	public static final String SS_NAME = "name";
	public static final String SS_PRICE = "price";
	public static final String SS_SHOPPRICE = "shopprice";
	public static final String SS_IMAGE = "image";
	public static final String SS_TYPE = "typeid";
	public static final String SS_GOODSTYPE = "goodstype";

	/**
	 * Columns of the shopping table; S_ID is written explicitly by insertS, so the caller's id
	 * becomes the primary key there.
	 */
	public static final String S_ID = "id";
	public static final String S_NAME = "name";
	public static final String S_PRICE = "price";
	public static final String S_SHOPPRICE = "shopprice";
	public static final String S_IMAGE = "image";
	public static final String S_TYPE = "stype";
	public static final String S_DESCRIPTION = "description";
	public static final String S_COUNT = "scount";

	/**
	 * Columns shared by newslist and newshistory, which are created with the same layout.
	 */
	public static final String NL_ID = "id";
	public static final String NL_NID = "newsid";
	public static final String NL_TITLE = "title";
	public static final String NL_SHAREURL = "shareurl";
	public static final String NL_ADDTIME = "adddate";
	public static final String NL_DESCRIPTION = "description";
	public static final String NL_APPID = "appid";

	/**
	 * NC_NID stores a composite "id&appid" key; it has the same column name as NL_NID, which is
	 * why deleteNL can filter newslist with it.
	 */
	public static final String NC_ID = "id";
	public static final String NC_NID = "newsid";
	public static final String NC_CONTENT = "content";

	public static final String QR_ID = "id";
	public static final String QR_TIME = "time";
	public static final String QR_PATH = "path";

	/**
	 * The helper resolves this name to the app's default database directory, while openDatabase
	 * joins it to another directory, so the two reach different files.
	 */
	private static final String DB_NAME = "ksb.db";
	private static final String DB_TABLE2 = "newslist";
	private static final String DB_TABLE3 = "newscontent";
	private static final String DB_TABLE4 = "shopping";
	private static final String DB_TABLE5 = "shopping_shoucang";
	private static final String DB_TABLE6 = "qrcode";
	private static final String DB_TABLE7 = "newshistory";// 历史消息
	/**
	 * Raising this number makes the helper run onUpgrade on an existing file.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Null until open() and again after close(); every query, insert and delete dereferences it.
	 */
	private SQLiteDatabase db;
	private Context xContext;
	private DBOpenHelper dbOpenHelper;

	public DataBase(Context con) {
		xContext = con;
	}

	/**
	 * Builds the helper and opens the file; if getting a writable database throws, it falls back
	 * to a readable one.
	 */
	public void open() throws SQLiteException {
		dbOpenHelper = new DBOpenHelper(xContext, DB_NAME, null, DB_VERSION);
		try {
			db = dbOpenHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			db = dbOpenHelper.getReadableDatabase();
		}
		// Each table is checked on its own, so an existing file gains only the tables it lacks and
		// existing tables keep their layout. The checks also add newshistory, which the helper's
		// onCreate does not create.
		if (!tabbleIsExist(DB_TABLE2)) {
			String DB_CREATE2 = "CREATE TABLE newslist (id integer primary key autoincrement, newsid text, title text, shareurl text, adddate text, appid text, description text );";
			db.execSQL(DB_CREATE2);
		}
		if (!tabbleIsExist(DB_TABLE3)) {
			String DB_CREATE3 = "CREATE TABLE newscontent (id integer primary key autoincrement, newsid text, content text );";
			db.execSQL(DB_CREATE3);
		}
		if (!tabbleIsExist(DB_TABLE4)) {
			String DB_CREATE4 = "CREATE TABLE shopping (id integer primary key autoincrement, name text, price text, shopprice text, image text, description text, stype integer , scount intege );";
			db.execSQL(DB_CREATE4);
		}

		if (!tabbleIsExist(DB_TABLE5)) {
			String DB_CREATE5 = "CREATE TABLE shopping_shoucang (id integer primary key autoincrement, sid text, name text, price text, shopprice text, image text, goodstype text, typeid text );";
			db.execSQL(DB_CREATE5);
		}
		if (!tabbleIsExist(DB_TABLE6)) {
			String DB_CREATE6 = "CREATE TABLE qrcode (id integer primary key autoincrement, path text, time text );";
			db.execSQL(DB_CREATE6);
		}

		if (!tabbleIsExist(DB_TABLE7)) {
			String DB_CREATE7 = "CREATE TABLE newshistory (id integer primary key autoincrement, newsid text, title text, shareurl text, adddate text, appid text, description text );";
			db.execSQL(DB_CREATE7);
		}

	}
	
	/**
	 * Picks a folder, "KSBCahe" under the external storage root when the state is MEDIA_MOUNTED,
	 * else the app cache dir, and opens or creates ksb.db there. The returned handle is not stored
	 * in db, gets no tables from this class and must be closed by the caller.
	 */
	public SQLiteDatabase openDatabase(){
		File dir=null;
		String condition=Environment.getExternalStorageState();
		if (condition.equals(Environment.MEDIA_MOUNTED)) {
			dir = new File(Environment.getExternalStorageDirectory(), "KSBCahe");
			// The mkdirs result is not checked; if the folder cannot be made, the open call below
			// fails instead.
			dir.mkdirs();
		} else {
			dir = xContext.getCacheDir();
		}
		return SQLiteDatabase.openOrCreateDatabase(dir.getAbsolutePath()+"/"+DB_NAME, null);
	}

	/**
	 * Nulling db after closing makes a second call do nothing.
	 */
	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * Runs onCreate only when the database file does not yet exist, before open() performs its own
	 * table checks.
	 */
	private static class DBOpenHelper extends SQLiteOpenHelper {

		private static final String DB_CREATE2 = "CREATE TABLE newslist (id integer primary key autoincrement, newsid text, title text, shareurl text, adddate text, appid text, description text );";
		private static final String DB_CREATE3 = "CREATE TABLE newscontent (id integer primary key autoincrement, newsid text, content text );";
		private static final String DB_CREATE4 = "CREATE TABLE shopping (id integer primary key autoincrement, name text, price text, shopprice text, image text, description text, stype integer , scount intege );";
		private static final String DB_CREATE5 = "CREATE TABLE shopping_shoucang (id integer primary key autoincrement, sid text, name text, price text, shopprice text, image text, goodstype text, typeid text );";
		private static final String DB_CREATE6 = "CREATE TABLE qrcode (id integer primary key autoincrement, path text, time text );";
		private static final String DB_CREATE7 = "CREATE TABLE newshistory (id integer primary key autoincrement, newsid text, title text, shareurl text, adddate text, appid text, description text );";// 历史消息

		public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Creates five tables; newshistory is left to the checks in open().
			db.execSQL(DB_CREATE2);
			db.execSQL(DB_CREATE3);
			db.execSQL(DB_CREATE4);
			db.execSQL(DB_CREATE5);
			db.execSQL(DB_CREATE6);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops the five listed tables and rebuilds them, so every row in them is lost on a
			// version change.
			db.execSQL("DROP TABLE IF EXISTS newslist");
			db.execSQL("DROP TABLE IF EXISTS newscontent");
			db.execSQL("DROP TABLE IF EXISTS shopping");
			db.execSQL("DROP TABLE IF EXISTS shopping_shoucang");
			db.execSQL("DROP TABLE IF EXISTS qrcode");

			onCreate(db);
		}
	}

	/**
	 * Closes the cursor on both paths, so callers only get the yes/no answer and must not touch
	 * the cursor again; true means at least one row matched.
	 */
	private Boolean checkHasData(Cursor cursor) {
		int resultCounts = cursor.getCount();
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			cursor.close();
			return false;
		}
		cursor.close();
		return true;
	}

	/**
	 * Every key read here ("id", "shareurl", "title", "createdon", "description", "appid") must be
	 * present and non-null, because toString is called on each value. "createdon" is stored in
	 * adddate. Returns the new row id, or -1 if the insert fails.
	 */
	public long insertNL(HashMap<String, Object> data) {
		ContentValues valuse = new ContentValues();
		valuse.put(NL_NID, data.get("id").toString());
		valuse.put(NL_SHAREURL, data.get("shareurl").toString());
		valuse.put(NL_TITLE, data.get("title").toString());
		valuse.put(NL_ADDTIME, data.get("createdon").toString());
		valuse.put(NL_DESCRIPTION, data.get("description").toString());
		valuse.put(NL_APPID, data.get("appid").toString());
		return db.insert(DB_TABLE2, null, valuse);
	}

	/**
	 * Joins the two ids into one key, e.g. id "15" with appid "3" gives "15&3". Nothing stops a
	 * second row with the same key.
	 */
	public long insertNC(String id, String content, String appid) {
		ContentValues valuse = new ContentValues();
		valuse.put(NC_NID, id + "&" + appid);
		valuse.put(NC_CONTENT, content);
		return db.insert(DB_TABLE3, null, valuse);
	}
	/**
	 * Matches only on the composite key built the same way as in insertNC.
	 */
	public boolean queryHasNC(String id, String content, String appid) {
		Cursor result = db.query(DB_TABLE3, new String[] { NC_NID }, NC_NID + "=?", new String[] { id + "&" + appid }, null, null,
				null);
		return checkHasData(result);
	}

	/**
	 * Filters on newsid alone, so rows with that news id go under every appid; returns the number
	 * deleted.
	 */
	public long deleteNL(String id) {
		return db.delete(DB_TABLE2, NC_NID + "=?", new String[] { String.valueOf(id) });
	}

	/**
	 * Content rows are keyed "id&appid" (see insertNC), so this removes the news id's content
	 * under every appid, as deleteNL does for the list rows.
	 */
	public long deleteNC(String id) {
		// For id "15" the pattern is "15&%", which matches "15&3" but not "150&3".
		return db.delete(DB_TABLE3, NC_NID + " like ?", new String[] { String.valueOf(id) + "&%" });
	}
	
	public long deleteNLAll() {
		return db.delete(DB_TABLE2, null, null);
	}
	public long deleteNCAll() {
		return db.delete(DB_TABLE3, null, null);
	}

	/**
	 * Empties only newslist and newscontent; the other four tables keep their rows.
	 */
	public void clearAll() {
		db.delete(DB_TABLE2, null, null);
		db.delete(DB_TABLE3, null, null);
	}

	/**
	 * No ORDER BY is given, so the converter's "last 20" are the last 20 in whatever order SQLite
	 * returns.
	 */
	public ArrayList<HashMap<String, Object>> queryNLALLData() {
		Cursor result = db.query(DB_TABLE2, new String[] { NL_NID, NL_SHAREURL, NL_TITLE, NL_ADDTIME, NL_DESCRIPTION, NL_APPID }, null, null,
				null, null, null);
		return ConvertToHashMap_NL(result);
	}

	/**
	 * indexpage starts at 1. The limit string is "offset,count", so limit 10 on page 3 gives
	 * "20,10", skipping 20 rows and taking 10. newsid is a text column, so the descending sort
	 * compares text and "9" comes before "10".
	 */
	public ArrayList<HashMap<String, Object>> queryNLLimitData(int limit, int indexpage) {
		Cursor result = null;
		try {
			result = db.query(DB_TABLE2, new String[] { NL_NID, NL_SHAREURL, NL_TITLE, NL_ADDTIME, NL_DESCRIPTION, NL_APPID }, null, null,
					null, null, NL_NID + " desc", (indexpage - 1) * limit + "," + limit);

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		if (result == null) {
			return null;
		}
		return ConvertToHashMap_NL(result);
	}

	/**
	 * Returns null for a null or empty cursor. Each record carries the same keys insertNL reads,
	 * plus "isselected" set to 0, so a record can be passed straight back to insertNL or
	 * insertNL_history.
	 */
	public ArrayList<HashMap<String, Object>> ConvertToHashMap_NL(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		int resultCounts = cursor.getCount();
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		ArrayList<HashMap<String, Object>> history;
		history = new ArrayList<HashMap<String, Object>>();
		int index = 0;
		// Only the last 20 rows survive. With 25 rows the index is 5, and the loop reads positions
		// 5 through 24.
		if (resultCounts > 20) {
			index = resultCounts - 20;
		}

		// move is relative, and moveToFirst has just put the cursor at 0, so this lands exactly on
		// position index.
		cursor.move(index);
		for (int i = index; i < resultCounts; i++) {
			HashMap<String, Object> record = new HashMap<String, Object>();
			record.put("id", cursor.getString(cursor.getColumnIndex(NL_NID)));
			record.put("title", cursor.getString(cursor.getColumnIndex(NL_TITLE)));
			record.put("shareurl", cursor.getString(cursor.getColumnIndex(NL_SHAREURL)));
			record.put("createdon", cursor.getString(cursor.getColumnIndex(NL_ADDTIME)));
			record.put("isselected", 0);
			record.put("description", cursor.getString(cursor.getColumnIndex(NL_DESCRIPTION)));
			record.put("appid", cursor.getString(cursor.getColumnIndex(NL_APPID)));
			history.add(record);
			cursor.moveToNext();
		}
		cursor.close();
		return history;
	}

	/**
	 * Returns the content of the first row whose key equals "nid&appid", or null when there is
	 * none.
	 */
	public String queryNCContent(String nid, String appid) {
		String s=nid+"&"+appid;
		Cursor result = db.query(DB_TABLE3, new String[] { NC_CONTENT }, NC_NID + "=?", new String[] { s }, null, null, null);
		int resultCounts = result.getCount();
		if (resultCounts == 0 || !result.moveToFirst()) {
			result.close();
			return null;
		}
		String h = result.getString(result.getColumnIndex(NC_CONTENT));
		result.close();
		return h;
	}

	/**
	 * Requires both newsid and appid to match, unlike deleteNL, which ignores appid.
	 */
	public boolean queryHasNL(String nid, String appid) {
		Cursor result = db.query(DB_TABLE2, new String[] { NL_TITLE }, NL_NID + "=? and "+NL_APPID+"=?",
				new String[] { String.valueOf(nid), String.valueOf(appid) }, null, null,
				null);
		return checkHasData(result);
	}

	/**
	 * Because the caller's id becomes the primary key, inserting an id that already exists fails
	 * and returns -1. A new row starts with scount 1.
	 */
	public long insertS(int id, String name, String price, String shopprice, String img, String des, int stype) {
		ContentValues values = new ContentValues();
		values.put(S_ID, id);
		values.put(S_NAME, name);
		values.put(S_PRICE, price);
		values.put(S_SHOPPRICE, shopprice);
		values.put(S_IMAGE, img);
		values.put(S_DESCRIPTION, des);
		values.put(S_TYPE, stype);
		values.put(S_COUNT, 1);
		return db.insert(DB_TABLE4, null, values);
	}

	public ArrayList<HashMap<String, Object>> queryAlldataS() {
		Cursor cursor = db.query(DB_TABLE4, new String[] { S_ID, S_NAME, S_PRICE, S_SHOPPRICE, S_IMAGE, S_DESCRIPTION, S_TYPE, S_COUNT }, null,
				null, null, null, null);
		return convertToS(cursor);
	}

	/**
	 * The id is concatenated into the WHERE text; it is an int, so only digits and a sign can
	 * appear.
	 */
	public ArrayList<HashMap<String, Object>> queryOnedataS(int id) {
		Cursor cursor = db.query(DB_TABLE4, new String[] { S_ID, S_NAME, S_PRICE, S_SHOPPRICE, S_IMAGE, S_DESCRIPTION, S_TYPE, S_COUNT },
				S_ID + "=" + id, null, null, null, null);
		return convertToS(cursor);
	}

	public long deleteS(int id) {
		return db.delete(DB_TABLE4, S_ID + "=" + id, null);
	}

	public long deleteAllS() {
		return db.delete(DB_TABLE4, null, null);
	}

	/**
	 * Replaces the count rather than adding to it; returns the rows changed, 0 when the id is
	 * absent.
	 */
	public long updateOneDataS(int id, int count) {
		ContentValues newValues = new ContentValues();
		newValues.put(S_COUNT, count);
		return db.update(DB_TABLE4, newValues, S_ID + "=" + id, null);
	}

	/**
	 * Every column is read with getString, so numeric values come back as strings, e.g. scount 1
	 * becomes "1". These records get "isselected" 1, where the other converters use 0, and there
	 * is no 20-row cap here.
	 */
	public ArrayList<HashMap<String, Object>> convertToS(Cursor cursor) {
		int resultCounts = cursor.getCount();
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		ArrayList<HashMap<String, Object>> shopping;
		shopping = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < resultCounts; i++) {
			HashMap<String, Object> shop = new HashMap<String, Object>();
			shop.put("id", cursor.getString(cursor.getColumnIndex(S_ID)));
			shop.put("name", cursor.getString(cursor.getColumnIndex(S_NAME)));
			shop.put("price", cursor.getString(cursor.getColumnIndex(S_PRICE)));
			shop.put("shopprice", cursor.getString(cursor.getColumnIndex(S_SHOPPRICE)));
			shop.put("image", cursor.getString(cursor.getColumnIndex(S_IMAGE)));
			shop.put("description", cursor.getString(cursor.getColumnIndex(S_DESCRIPTION)));
			shop.put("stype", cursor.getString(cursor.getColumnIndex(S_TYPE)));
			shop.put("scount", cursor.getString(cursor.getColumnIndex(S_COUNT)));
			shop.put("isselected", 1);
			shopping.add(shop);
			cursor.moveToNext();
		}
		cursor.close();
		return shopping;
	}

	/**
	 * The caller's id goes into sid, not the primary key, so repeating the call stores duplicate
	 * rows; queryHasSS can be checked first.
	 */
	public long insertSS(String id, String name, String price, String shopprice, String img, String goodstype, String stype) {
		ContentValues values = new ContentValues();
		values.put(SS_SID, id);
		values.put(SS_NAME, name);
		values.put(SS_PRICE, price);
		values.put(SS_SHOPPRICE, shopprice);
		values.put(SS_IMAGE, img);
		values.put(SS_GOODSTYPE, goodstype);
		values.put(SS_TYPE, stype);
		return db.insert(DB_TABLE5, null, values);
	}
	
	public ArrayList<HashMap<String, Object>> queryAlldataSS() {
		Cursor cursor = db.query(DB_TABLE5, new String[] { SS_ID, SS_SID, SS_NAME, SS_PRICE, SS_SHOPPRICE, SS_IMAGE, SS_GOODSTYPE, SS_TYPE }, null,
				null, null, null, null);
		return convertToSS(cursor);
	}

	/**
	 * Filters on the autoincrement row id, while queryHasSS and deleteSS filter on sid.
	 */
	public ArrayList<HashMap<String, Object>> queryOnedataSS(int id) {
		Cursor cursor = db.query(DB_TABLE5,
				new String[] { SS_ID, SS_SID, SS_NAME, SS_PRICE, SS_SHOPPRICE, SS_IMAGE, SS_GOODSTYPE, SS_TYPE }, SS_ID + "=" + id, null,
				null, null, null);
		return convertToSS(cursor);
	}
	
	public boolean queryHasSS(String id) {
		Cursor result = db.query(DB_TABLE5, new String[] { SS_ID }, SS_SID + "=?", new String[] { String.valueOf(id) }, null, null,
				null);
		return checkHasData(result);
	}

	public long deleteSS(String id) {
		return db.delete(DB_TABLE5, SS_SID + "=?", new String[] { String.valueOf(id) });
	}

	public long deleteAllSS() {
		return db.delete(DB_TABLE5, null, null);
	}
	/**
	 * Paging works as in queryNLLimitData, but it sorts by the integer row id, so the most
	 * recently inserted rows come first.
	 */
	public ArrayList<HashMap<String, Object>> querySSLimitData(int limit, int indexpage) {
		Cursor result = null;
		try {
			result = db.query(DB_TABLE5, new String[] { SS_ID, SS_SID, SS_NAME, SS_PRICE, SS_SHOPPRICE, SS_IMAGE, SS_GOODSTYPE, SS_TYPE }, null, null,
					null, null, SS_ID + " desc", (indexpage - 1) * limit + "," + limit);

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		if (result == null) {
			return null;
		}
		return convertToSS(result);
	}

	/**
	 * Reports sid under "id"; the row id is selected by the queries but not copied into the
	 * records.
	 */
	public ArrayList<HashMap<String, Object>> convertToSS(Cursor cursor) {
		int resultCounts = cursor.getCount();
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		ArrayList<HashMap<String, Object>> shopping;
		shopping = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < resultCounts; i++) {
			HashMap<String, Object> shop = new HashMap<String, Object>();
			shop.put("id", cursor.getString(cursor.getColumnIndex(SS_SID)));
			shop.put("name", cursor.getString(cursor.getColumnIndex(SS_NAME)));
			shop.put("price", cursor.getString(cursor.getColumnIndex(SS_PRICE)));
			shop.put("shopprice", cursor.getString(cursor.getColumnIndex(SS_SHOPPRICE)));
			shop.put("image", cursor.getString(cursor.getColumnIndex(SS_IMAGE)));
			shop.put("goodstype", cursor.getString(cursor.getColumnIndex(SS_GOODSTYPE)));
			shop.put("typeid", cursor.getString(cursor.getColumnIndex(SS_TYPE)));
			shop.put("isselected", 0);
			shopping.add(shop);
			cursor.moveToNext();
		}
		cursor.close();
		return shopping;
	}
	
	
	/**
	 * Both values are stored as text exactly as given; no duplicate check is made on path.
	 */
	public long insertQR(String time, String path) {
		ContentValues values = new ContentValues();
		values.put(QR_PATH, path);
		values.put(QR_TIME, time);
		return db.insert(DB_TABLE6, null, values);
	}
	
	public ArrayList<HashMap<String, Object>> queryAlldataQR() {
		Cursor cursor = db.query(DB_TABLE6, new String[] { QR_TIME, QR_ID,QR_PATH}, null,
				null, null, null, null);
		return convertToQR(cursor);
	}

	/**
	 * This overload reads the qrcode table by exact path and converts the rows with convertToQR.
	 */
	public ArrayList<HashMap<String, Object>> queryOnedataSS(String path) {
		Cursor cursor = db.query(DB_TABLE6,
				new String[] { QR_TIME, QR_ID, QR_PATH }, QR_PATH+ "=?", new String[] { String.valueOf(path) },
				null, null, null);
		return convertToQR(cursor);
	}
	
	public boolean queryHasQR(String path) {
		Cursor result = db.query(DB_TABLE6,  new String[] { QR_ID}, QR_PATH + "=?", new String[] { String.valueOf(path) }, null, null,
				null);
		return checkHasData(result);
	}
	
	public long deleteQR(String path) {
		return db.delete(DB_TABLE6, QR_PATH + "=?", new String[] { String.valueOf(path) });
	}

	public long deleteAllQR() {
		return db.delete(DB_TABLE6, null, null);
	}
	
	/**
	 * Here "id" is the autoincrement row id, read as a string.
	 */
	public ArrayList<HashMap<String, Object>> convertToQR(Cursor cursor) {
		int resultCounts = cursor.getCount();
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		ArrayList<HashMap<String, Object>> shopping;
		shopping = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < resultCounts; i++) {
			HashMap<String, Object> shop = new HashMap<String, Object>();
			shop.put("id", cursor.getString(cursor.getColumnIndex(QR_ID)));
			shop.put("time", cursor.getString(cursor.getColumnIndex(QR_TIME)));
			shop.put("path", cursor.getString(cursor.getColumnIndex(QR_PATH)));
			shop.put("isselected", 0);
			shopping.add(shop);
			cursor.moveToNext();
		}
		cursor.close();
		return shopping;
	}
	
	
	
	
	/*** 历史消息操作************/

	public long insertNL_history(HashMap<String, Object> data) {
		// Takes the same map shape as insertNL but writes to newshistory; use queryHasNL_history
		// to avoid duplicates.
		ContentValues valuse = new ContentValues();
		valuse.put(NL_NID, data.get("id").toString());
		valuse.put(NL_SHAREURL, data.get("shareurl").toString());
		valuse.put(NL_TITLE, data.get("title").toString());
		valuse.put(NL_ADDTIME, data.get("createdon").toString());
		valuse.put(NL_DESCRIPTION, data.get("description").toString());
		valuse.put(NL_APPID, data.get("appid").toString());
		return db.insert(DB_TABLE7, null, valuse);
	}
	/**
	 * Deletes by newsid under every appid; deleteNC_history below runs the same statement.
	 */
	public long deleteNL_history(String id) {
		return db.delete(DB_TABLE7, NC_NID + "=?", new String[] { String.valueOf(id) });
	}
	public long deleteNC_history(String id) {
		return db.delete(DB_TABLE7, NC_NID + "=?", new String[] { String.valueOf(id) });
	}

	public long deleteNLAll_history() {
		return db.delete(DB_TABLE7, null, null);
	}

	public ArrayList<HashMap<String, Object>> queryNLALLData_history() {
		Cursor result = db.query(DB_TABLE7, new String[] { NL_NID, NL_SHAREURL, NL_TITLE, NL_ADDTIME, NL_DESCRIPTION, NL_APPID }, null, null,
				null, null, null);
		return ConvertToHashMap_NL_history(result);
	}

	/**
	 * Logs the limit and page through LogUtils.e on every call, then pages exactly like
	 * queryNLLimitData but over newshistory.
	 */
	public ArrayList<HashMap<String, Object>> queryNLLimitData_history(int limit, int indexpage) {
		LogUtils.e("我是查询历史消息,我走了:新闻ID："+limit+":ID:"+indexpage);
		Cursor result = null;
		try {
			result = db.query(DB_TABLE7, new String[] { NL_NID, NL_SHAREURL, NL_TITLE, NL_ADDTIME, NL_DESCRIPTION, NL_APPID }, null, null,
					null, null, NL_NID + " desc", (indexpage - 1) * limit + "," + limit);

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		if (result == null) {
			return null;
		}
		return ConvertToHashMap_NL_history(result);
	}

	/**
	 * Same conversion and 20-row cap as ConvertToHashMap_NL, applied to newshistory cursors.
	 */
	public ArrayList<HashMap<String, Object>> ConvertToHashMap_NL_history(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		int resultCounts = cursor.getCount();
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		ArrayList<HashMap<String, Object>> history;
		history = new ArrayList<HashMap<String, Object>>();
		int index = 0;
		if (resultCounts > 20) {
			index = resultCounts - 20;
		}
		cursor.move(index);
		for (int i = index; i < resultCounts; i++) {
			HashMap<String, Object> record = new HashMap<String, Object>();
			record.put("id", cursor.getString(cursor.getColumnIndex(NL_NID)));
			record.put("title", cursor.getString(cursor.getColumnIndex(NL_TITLE)));
			record.put("shareurl", cursor.getString(cursor.getColumnIndex(NL_SHAREURL)));
			record.put("createdon", cursor.getString(cursor.getColumnIndex(NL_ADDTIME)));
			record.put("isselected", 0);
			record.put("description", cursor.getString(cursor.getColumnIndex(NL_DESCRIPTION)));
			record.put("appid", cursor.getString(cursor.getColumnIndex(NL_APPID)));
			history.add(record);
			cursor.moveToNext();
		}
		cursor.close();
		return history;
	}
	public boolean queryHasNL_history(String nid, String appid) {
		// Logs both ids, then requires newsid and appid to match together.
		LogUtils.e("我是保存历史消息,我走了:新闻ID："+appid+":ID:"+nid);
		Cursor result = db.query(DB_TABLE7, new String[] { NL_TITLE }, NL_NID + "=? and "+NL_APPID+"=?",
				new String[] { String.valueOf(nid), String.valueOf(appid) }, null, null,
				null);
		return checkHasData(result);
	}
	
	/**
	 * Counts sqlite_master entries of type 'table' with the trimmed name. Any exception, including
	 * one from db still being null, makes the answer false, so in that case open() would attempt
	 * the CREATE anyway.
	 */
	public boolean tabbleIsExist(String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		try {
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
			Cursor cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();

		} catch (Exception e) {
		}
		return result;
	}

}
