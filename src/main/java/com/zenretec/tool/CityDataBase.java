/*
 * Gives read access to a SQLite database of provinces, cities and exam websites. It is copied from
 * a raw resource to city.db in a "ksb" folder on external storage. open must be called before any
 * query, because the queries use db without a null check; close releases it. openDataBase returns
 * null on failure. String queries return arrays whose first entry is a fixed placeholder,
 * queryWebsite returns a list of maps, and all of them return null when no rows match.
 */
package com.zenretec.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.zenretec.ksb.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 外部数据库操作帮助类
 */
public class CityDataBase {
	/**
	 * Table names in the database; website rows have name, province and website columns.
	 */
	private static final String DB_TABLE_PROVINCE = "province";
	private static final String DB_TABLE_CITY = "city";
	private static final String DB_TABLE_WEBSITE = "website";
	private Context mcontext;
	/**
	 * Null until open succeeds, and set back to null by close.
	 */
	private SQLiteDatabase db;

	public CityDataBase(Context context) {
		mcontext = context;
	}

	/**
	 * 打开数据库，失败时为null
	 */
	public void open() {
		db = openDataBase();
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * 打开一个外置数据库返回SQLiteDatabase实例，出错返回null
	 */
	public SQLiteDatabase openDataBase() {
		SQLiteDatabase db = null;
		try {
			String filename = Environment.getExternalStorageDirectory()
					+ "/ksb/";
			File dir = new File(filename);
			if (!dir.exists()) {
				// mkdir creates only the last directory level, so the external storage root must
				// already exist.
				dir.mkdir();
			}
			String dbfilename = filename + "city.db";
			File dbfile = new File(dbfilename);

			// 强制刷新数据库
			SharedPreferences sp = mcontext.getSharedPreferences(
					"userinfomation", Context.MODE_PRIVATE);
			// The "isreload" flag in the "userinfomation" preferences forces one fresh copy: the
			// file is deleted and the flag is reset to false, so the next open keeps the copy.
			boolean isreload = sp.getBoolean("isreload", false);
			if (isreload) {
				if (dbfile.exists()) {
					dbfile.delete();
				}
				SharedPreferences.Editor ed = sp.edit();
				ed.putBoolean("isreload", false);
				ed.commit();
			}

			// The copy happens only when the file is absent. If any step fails, the partial file
			// is deleted in finally, so the next open copies again instead of opening a truncated
			// database; the exception then reaches the outer catch and null is returned.
			if (!dbfile.exists()) {

				InputStream is = mcontext.getResources().openRawResource(
						R.raw.cityity);
				FileOutputStream fos = null;
				boolean copied = false;
				try {
					fos = new FileOutputStream(dbfilename);
					byte[] buffer = new byte[8192];
					int count = 0;
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
					fos.close();
					copied = true;
				} finally {
					if (!copied) {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
							}
						}
						dbfile.delete();
					}
					is.close();
				}
			}
			db = SQLiteDatabase.openOrCreateDatabase(dbfilename, null);
			return db;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获得所有省名
	 */
	public String[] queryProvince() {
		String[] province = null;
		Cursor result = db.query(DB_TABLE_PROVINCE,
				new String[] { "ProvinceName" }, null, null, null, null, null);
		try {
			province = ConvertToList(result, "ProvinceName");
		} finally {
			result.close();
		}
		return province;
	}

	/**
	 * 获得指定省的所有市名 参数ProvinceID
	 * 
	 * @param id
	 * @return
	 */
	public String[] queryCity(int id) {
		String[] str = null;
		// The int id is concatenated into the selection, matching rows whose ProvinceID equals it.
		Cursor result = db
				.query(DB_TABLE_CITY, new String[] { "CityName" },
						"ProvinceID = " + id, null, null, null, null);
		try {
			str = ConvertToList(result, "CityName");
		} finally {
			result.close();
		}
		return str;
	}

	/**
	 * 查询所有考试网站
	 * 
	 */
	public ArrayList<HashMap<String, Object>> queryWebsite() {
		final Cursor result = db.query(DB_TABLE_WEBSITE, new String[] { "name",
				"province", "website" }, null, null, null, null, null);
		try {
			return ConvertToArray(result);
		} finally {
			result.close();
		}
	}

	/**
	 * 查询所有考试网站的省份
	 * 
	 */
	public String[] queryWebsiteProvince() {
		// The first argument true makes the query distinct, so each province appears once.
		final Cursor result = db.query(true, DB_TABLE_WEBSITE, new String[] { "province" }, null,
				null, null, null, null, null);
		try {
			return ConvertToList(result, "province");
		} finally {
			result.close();
		}
	}
	/**
	 * 查询指定省份的考试网站
	 * 
	 * @param province
	 * @return
	 */
	public String[] queryWebsite2(String province) {
		final Cursor result = db.query(DB_TABLE_WEBSITE, new String[] { "name",
				"province", "website" }, "province=?", new String[] { String.valueOf(province) }, null, null, null);
		try {
			return ConvertToList(result, "name");
		} finally {
			result.close();
		}
	}

	/**
	 * 查询结果表转换为列表，无数据返回null
	 * 
	 * @param result
	 * @param what
	 * @return
	 */
	public String[] ConvertToList(final Cursor result, String what) {
		// Returns an array one longer than the row count, with the placeholder at index 0 and the
		// rows after it in cursor order; 3 rows give length 4. The caller closes the cursor.
		String[] province = null;
		if (result == null || result.getCount() == 0) {
			return null;
		} else {
			if (result.moveToFirst()) {
				int count = result.getCount();
				province = new String[count + 1];
				province[0] = "=请选择=";
				for (int i = 1; i < count+1; i++) {
					province[i] = result.getString(result.getColumnIndex(what));
					result.moveToNext();
				}
			}
		}
		return province;
	}

	/**
	 * 查询结果表转换为列表，无数据返回null
	 * 
	 * @param result
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> ConvertToArray(
			final Cursor result) {
		// Builds one map per row; the cursor must include the name, province and website columns,
		// as queryWebsite's projection does.
		ArrayList<HashMap<String, Object>> list = null;
		if (result == null || result.getCount() == 0) {
			return null;
		} else {
			if (result.moveToFirst()) {
				int count = result.getCount();
				list = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < count; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("name",
							result.getString((result.getColumnIndex("name"))));
					map.put("province",
							result.getString((result.getColumnIndex("province"))));
					map.put("website",
							result.getString((result.getColumnIndex("website"))));

					list.add(map);
					result.moveToNext();
				}
			}
		}
		return list;
	}
}
