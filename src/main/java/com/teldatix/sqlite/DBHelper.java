/*
 * Opens or creates the SQLite database and defines its two tables and their column names. onCreate
 * runs once, when the database file is first created, and builds the note table and then the
 * folder table. onUpgrade does nothing, so raising the version leaves existing tables unchanged.
 * DBHandler reads and writes through the column constants declared here.
 */
package com.teldatix.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	public static final int MODE_CHECK_LIST = 0x01;
	
	private static final String DB_NAME = "Notes";
	private static final int DEFAULT_VERSION = 1;
	
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	public DBHelper(Context context, String name, int version) {
		super(context, name,null, version);
	}

	public DBHelper(Context context, String name) {
		super(context, name,null, DEFAULT_VERSION);
	}

	/**
	 * Uses the fixed database name and version 1; this is the constructor DBHandler calls.
	 */
	public DBHelper(Context context) {
		super(context, DB_NAME,null, DEFAULT_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//初始化数据库
		db.execSQL(CREATE_NOTETABLE_SQL);
		//初始化文件夹
		db.execSQL(CREATE_FOLDER_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}	

	/**
	 * Builds a create statement with the note table's columns for any table name. The column names
	 * are literals, so renaming a constant below does not change this statement.
	 */
	public static String getSQL(String tableName){
		String createTableSql = 
			"create table "+ tableName + "(" +
					"_id integer primary key autoincrement," +
					"folderId" + " integer," +
					"content varchar," +
					"createTime long,"+
					"alertTime long,"+
					"color integer," +
					"widgetId integer," +
					"noteTitle varchar," +
					"notePassword varchar," +
					"noteLockStatus integer,"+
					"noteCheckListMode integer)";
		return createTableSql;
	}
	
	/**
	 * Primary key column shared by both tables; both declare it autoincrement, so SQLite does not
	 * hand out a deleted id again.
	 */
	public static final String ID = "_id";
	public static final String NOTE_FOLDERID = "folderId";
	public static final String NOTE_TITLE = "noteTitle";
	public static final String NOTE_CONTENT = "content";
	public static final String NOTE_CREATETIME = "createTime";
	public static final String NOTE_ALERTTIME = "alertTime";
	public static final String NOTE_COLOR = "color";
	public static final String NOTE_WIDGETID = "widgetId";
	public static final String NOTE_LOCK_STATUS = "noteLockStatus";
	public static final String NOTE_PASSWORD = "notePassword";
	public static final String NOTE_CHECK_LIST_MODE = "noteCheckListMode";
	
	public static final String NOTE = "note";
	public static final String FOLDER = "note_folder";
	
	public static final String FOLDER_NAME = "name";
	
	/**
	 * SQLite matches declared type names by substring, so columns declared "long" get NUMERIC
	 * affinity and "varchar" columns get TEXT.
	 */
	public static final String CREATE_NOTETABLE_SQL = 
		"create table " + NOTE + "(" + 
				ID + " integer primary key autoincrement," + 
				NOTE_FOLDERID + " integer," +
				NOTE_CONTENT + " varchar," +
				NOTE_CREATETIME + " long," +
				NOTE_ALERTTIME + " long," +
				NOTE_COLOR + " integer," +
				NOTE_WIDGETID + " integer," +
				NOTE_TITLE + " varchar," +
				NOTE_PASSWORD + " varchar," +
				NOTE_LOCK_STATUS + " integer," +
				NOTE_CHECK_LIST_MODE + " integer" +
				")";
	public static final String CREATE_FOLDER_SQL = 
		"create table " + FOLDER + "(" + 
				ID + " integer primary key autoincrement," +
				FOLDER_NAME + " varchar" + ")";
}
