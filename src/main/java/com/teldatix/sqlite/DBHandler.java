/*
 * Wraps one writable SQLite connection for the note and folder tables defined in DBHelper. The
 * constructor opens the database at once, and every method reuses that connection until close(),
 * so no call may follow close(). The id-based overloads build an "=?" where clause with the id
 * bound as a string argument. The get methods copy each row into FolderBean or NoteBean objects
 * and close their cursor before returning.
 */
package com.teldatix.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teldatix.zionnote.FolderBean;
import com.teldatix.zionnote.NoteBean;

import java.util.ArrayList;

public class DBHandler {
	private DBHelper dbHelper;
	private SQLiteDatabase database;
	private Context mContext;

	/**
	 * getWritableDatabase runs DBHelper.onCreate on first use, so both tables exist before any
	 * other call.
	 */
	public DBHandler(Context context) {
		mContext = context;
		dbHelper = new DBHelper(mContext);
		database = dbHelper.getWritableDatabase();
	}
		
	/**
	 * Returns the new row id narrowed to int. It returns 0 without touching the database when the
	 * table name is null or empty or values is null; SQLiteDatabase.insert reports a failed insert
	 * as -1.
	 */
	public int insert(String tableName,ContentValues values){
		int returnId = 0;
		if((tableName != null && !tableName.equals("")) && values != null){
			returnId = (int) database.insert(tableName, null, values);
		}
		return returnId;
	}
	
	/**
	 * A null whereClause deletes every row of the table; a null or empty table name makes the call
	 * do nothing.
	 */
	public void delete(String tableName,String whereClause,String[] whereArgs){
		if(tableName != null && !tableName.equals("")){
			database.delete(tableName, whereClause, whereArgs);
		}
	}
	
	/**
	 * Deletes at most one row, matched on the _id primary key; for example id 7 binds "7" to
	 * "_id=?".
	 */
	public void delete(String tableName,int id){
		String whereClause = DBHelper.ID + "=?";
		String[] whereArgs = new String[]{""+id};
		delete(tableName, whereClause, whereArgs);
	}

	/**
	 * Removes every note whose folderId equals the argument; the folder row itself stays in
	 * note_folder.
	 */
	public void delete(int folderId){
		String whereClause = DBHelper.NOTE_FOLDERID + "=?";
		String[] whereArgs = new String[]{""+folderId};
		delete(DBHelper.NOTE, whereClause, whereArgs);
	}
	
	/**
	 * Runs one separate delete per widget id with no enclosing transaction, so rows matched by
	 * earlier ids are already gone if a later call throws. An empty array deletes nothing.
	 */
	public void delete(int[] widgetIds){
		for(int i=0;i<widgetIds.length;i++){
			database.delete(DBHelper.NOTE, DBHelper.NOTE_WIDGETID +"=?", new String[]{""+widgetIds[i]});
		}
	}
	
	/**
	 * Skips the update silently when the table name is null or empty or values is null; with a
	 * null whereClause every row is updated.
	 */
	public void update(String tableName,ContentValues values,String whereClause,String[] whereArgs){
		if((tableName != null && !tableName.equals("")) && values != null){
			database.update(tableName, values, whereClause, whereArgs);
		}
	}
	
	public void update(String tableName,ContentValues values,int id){
		String whereClause = DBHelper.ID + "=?";
		String[] whereArgs = new String[]{""+id};
		update(tableName, values, whereClause, whereArgs);
	}
	
	/**
	 * Returns all columns and rows with no ordering; the caller owns the cursor and must close it.
	 */
	public Cursor query(String tableName){
		return database.query(tableName, null, null, null, null, null, null);
	}
	
	/**
	 * Selects all notes of one folder; the returned cursor is the caller's to close.
	 */
	public Cursor query(int folderId){
		return database.query(DBHelper.NOTE, null, DBHelper.NOTE_FOLDERID+"=?", new String[]{""+folderId}, null, null, null);
	}

	/**
	 * The database is closed before its helper; after this, methods that use the connection fail.
	 */
	public void close(){
		if(database != null && database.isOpen()){
			database.close();
		}
		if(dbHelper != null){
			dbHelper.close();
		}
	}
	
	/**
	 * Returns one FolderBean per folder row, holding id and name in cursor order, or an empty list
	 * when there are no folders.
	 */
	public ArrayList<FolderBean> getFolderList(){
		ArrayList<FolderBean> fList = new ArrayList<FolderBean>();
		Cursor folderCursor = query(DBHelper.FOLDER);
		while(folderCursor.moveToNext()){
			FolderBean folderBean = new FolderBean();
			int id = folderCursor.getInt(folderCursor.getColumnIndexOrThrow(DBHelper.ID));
			String folderName = folderCursor.getString(folderCursor.getColumnIndexOrThrow(DBHelper.FOLDER_NAME));
			folderBean.setId(id);
			folderBean.setFolderName(folderName);
			fList.add(folderBean);
		}
		if(folderCursor != null){
			folderCursor.close();
		}
		return fList;
	}
	
	/**
	 * Builds one NoteBean per note in the folder. folderId is taken from the argument rather than
	 * read from the row, because the where clause already fixes it.
	 */
	public ArrayList<NoteBean> getNoteInFolder(int folderId){
		ArrayList<NoteBean> nList = new ArrayList<NoteBean>();
		Cursor notesCursor = query(folderId);
		while(notesCursor.moveToNext()){
			NoteBean noteBean = new NoteBean();
			int id = notesCursor.getInt(notesCursor.getColumnIndexOrThrow(DBHelper.ID));
			String content = notesCursor.getString(notesCursor.getColumnIndexOrThrow(DBHelper.NOTE_CONTENT));
			long createTime = notesCursor.getLong(notesCursor.getColumnIndexOrThrow(DBHelper.NOTE_CREATETIME));
			long alertTime = notesCursor.getLong(notesCursor.getColumnIndexOrThrow(DBHelper.NOTE_ALERTTIME));
			int color = notesCursor.getInt(notesCursor.getColumnIndexOrThrow(DBHelper.NOTE_COLOR));
			int widgetId = notesCursor.getInt(notesCursor.getColumnIndexOrThrow(DBHelper.NOTE_WIDGETID));
			String title = notesCursor.getString(notesCursor.getColumnIndexOrThrow(DBHelper.NOTE_TITLE));
			String password = notesCursor.getString(notesCursor.getColumnIndexOrThrow(DBHelper.NOTE_PASSWORD));
			int lockStatus = notesCursor.getInt(notesCursor.getColumnIndexOrThrow(DBHelper.NOTE_LOCK_STATUS));
			int checkListMode = notesCursor.getInt(notesCursor.getColumnIndexOrThrow(DBHelper.NOTE_CHECK_LIST_MODE));
			noteBean.setId(id);
			noteBean.setFolderId(folderId);
			noteBean.setContent(content);
			noteBean.setCreateTime(createTime);
			noteBean.setAlertTime(alertTime);
			noteBean.setColor(color);
			noteBean.setWidgetId(widgetId);
			noteBean.setLockStatus(lockStatus);
			noteBean.setTitle(title);
			noteBean.setPassword(password);
			noteBean.setCheckListMode(checkListMode);
			nList.add(noteBean);
		}
		if(notesCursor != null){
			notesCursor.close();
		}
		return nList;
	}
	
	/**
	 * Returns the name of the folder with that _id, or an empty string when no row matches.
	 */
	public String getFolderName(int folderId){
		String folderName = "";
		Cursor c = database.query(DBHelper.FOLDER, new String[]{DBHelper.FOLDER_NAME},DBHelper.ID +"=?", new String[]{""+folderId}, null, null, null);
		if(c.moveToFirst()){
			folderName = c.getString(c.getColumnIndexOrThrow(DBHelper.FOLDER_NAME));
		}
		if(c != null){
			c.close();
		}
		return folderName;
	}

	/**
	 * Returns the content of the first note whose widgetId matches, or null when none does. With
	 * no ordering, which of several notes sharing a widget id is returned is not fixed.
	 */
	public String getNoteContent(int widgetId){
		Cursor c = database.query(DBHelper.NOTE, new String[]{DBHelper.NOTE_CONTENT}, DBHelper.NOTE_WIDGETID +"=?", new String[]{""+widgetId}, null, null, null);
		String content = null;
		if(c.moveToFirst()){
			content = c.getString(c.getColumnIndexOrThrow(DBHelper.NOTE_CONTENT));
		}
		if(c != null){
			c.close();
		}
		return content;
	}
	
	/**
	 * Looks a note up by widgetId instead of _id and fills every field from the first matching
	 * row. widgetId itself is copied from the argument. Returns null when no note matches.
	 */
	public NoteBean getNoteBean(int widgetId){
		NoteBean noteBean = null;
		Cursor c = database.query(DBHelper.NOTE, null, DBHelper.NOTE_WIDGETID +"=?", new String[]{""+widgetId}, null, null, null);
		if(c.moveToNext()){
			noteBean = new NoteBean();
			noteBean.setId(c.getInt(c.getColumnIndexOrThrow(DBHelper.ID)));
			noteBean.setFolderId(c.getInt(c.getColumnIndexOrThrow(DBHelper.NOTE_FOLDERID)));
			noteBean.setContent(c.getString(c.getColumnIndexOrThrow(DBHelper.NOTE_CONTENT)));
			noteBean.setCreateTime(c.getLong(c.getColumnIndexOrThrow(DBHelper.NOTE_CREATETIME)));
			noteBean.setAlertTime(c.getLong(c.getColumnIndexOrThrow(DBHelper.NOTE_ALERTTIME)));
			noteBean.setColor(c.getInt(c.getColumnIndexOrThrow(DBHelper.NOTE_COLOR)));
			noteBean.setWidgetId(widgetId);
			noteBean.setLockStatus(c.getInt(c.getColumnIndexOrThrow(DBHelper.NOTE_LOCK_STATUS)));
			noteBean.setTitle(c.getString(c.getColumnIndexOrThrow(DBHelper.NOTE_TITLE)));
			noteBean.setPassword(c.getString(c.getColumnIndexOrThrow(DBHelper.NOTE_PASSWORD)));
			noteBean.setCheckListMode(c.getInt(c.getColumnIndexOrThrow(DBHelper.NOTE_CHECK_LIST_MODE)));
		}
		if(c != null){
			c.close();
		}
		return noteBean;
	}
	
	/**
	 * Uses the same field mapping as getNoteBean but matches on the primary key, so at most one
	 * row matches; returns null for an unknown id.
	 */
	public NoteBean getNoteBeanByid(int id){
		NoteBean noteBean = null;
		Cursor c = database.query(DBHelper.NOTE, null, DBHelper.ID +"=?", new String[]{""+id}, null, null, null);
		if(c.moveToNext()){
			noteBean = new NoteBean();
			noteBean.setId(c.getInt(c.getColumnIndexOrThrow(DBHelper.ID)));
			noteBean.setFolderId(c.getInt(c.getColumnIndexOrThrow(DBHelper.NOTE_FOLDERID)));
			noteBean.setContent(c.getString(c.getColumnIndexOrThrow(DBHelper.NOTE_CONTENT)));
			noteBean.setCreateTime(c.getLong(c.getColumnIndexOrThrow(DBHelper.NOTE_CREATETIME)));
			noteBean.setAlertTime(c.getLong(c.getColumnIndexOrThrow(DBHelper.NOTE_ALERTTIME)));
			noteBean.setColor(c.getInt(c.getColumnIndexOrThrow(DBHelper.NOTE_COLOR)));
			noteBean.setWidgetId(c.getInt(c.getColumnIndexOrThrow(DBHelper.NOTE_WIDGETID)));
			noteBean.setLockStatus(c.getInt(c.getColumnIndexOrThrow(DBHelper.NOTE_LOCK_STATUS)));
			noteBean.setTitle(c.getString(c.getColumnIndexOrThrow(DBHelper.NOTE_TITLE)));
			noteBean.setPassword(c.getString(c.getColumnIndexOrThrow(DBHelper.NOTE_PASSWORD)));
			noteBean.setCheckListMode(c.getInt(c.getColumnIndexOrThrow(DBHelper.NOTE_CHECK_LIST_MODE)));
		}
		
		if(c != null){
			c.close();
		}
		return noteBean;
	}
	
}
