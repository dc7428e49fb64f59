/*
 * Gives static access to one shared helper and database handle for raw SQL. Constructing any
 * instance replaces the helper, so one must be built before the static methods are used; otherwise
 * they fail inside the catch, execSql does nothing and query returns null.
 */
package cn.lanmezo.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {
	private static DBHelper dbHelper;

	private static SQLiteDatabase db;

	public DBManager(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * 执行sql
	 * */
	public static void execSql(String sql) {
		execSql(sql, null);
	}

	/**
	 * 执行sql
	 * */
	public static void execSql(String sql, Object[] params) {
		try {
			if (db == null || !db.isOpen()) {
				db = dbHelper.getWritableDatabase();
			}
			if (params == null) {
				db.execSQL(sql);
			} else {
				db.execSQL(sql, params);

			}
			// Each write closes the handle it used.
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询
	 * */
	public static Cursor query(String sql, String[] values) {
		Cursor cur = null;
		try{
			// Closes the previous handle first. The new handle stays open because the returned
			// cursor reads through it.
			if (db != null && db.isOpen()) {
				db.close();
			}
			db = dbHelper.getWritableDatabase();
			cur = db.rawQuery(sql, values);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return cur;
	}
	
	/**
	 * 查询
	 * */
	public static Cursor query(String sql) {
		return query(sql, null);
	}

}
