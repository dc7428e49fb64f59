/*
 * Opens the local SGAPP.db at schema version 3 and creates the Diary table both on first use and
 * on upgrade.
 */
package cn.lanmezo.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/** 数据库名 */
	private static final String DB_NAME = "SGAPP.db";
	
	/** 版本号 */
	private static final int VERSION = 3;

	/**
	 * 构造函数
	 * @param context ：上下文
	 */
	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	/**
	 * 创建：记录表
	 * @param db ：数据库对象
	 */
	public void createRecorder(SQLiteDatabase db) {
		// SQLite assigns id. Because of "if not exists", this call does nothing when onUpgrade
		// keeps an existing version-3 table.
		String sql = "create table if not exists Diary(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "did INTEGER,weather TEXT,mood TEXT,images TEXT,date TEXT,texts TEXT,numbers TEXT,"
		        + "addtime TEXT,lastupdatetime TEXT,lastupdateimei TEXT,isupload INTEGER)";
		db.execSQL(sql);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createRecorder(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 版本3起日记表就是现在的结构，升级时保留用户的日记；更早版本的表结构不明，重建
		if (oldVersion < 3)
			db.execSQL("drop table if exists " +"Diary");
		createRecorder(db);
	}

}
