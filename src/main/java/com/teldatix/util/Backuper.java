/*
 * Copies the note and folder tables to and from files on external storage. backup writes every
 * folder row and then every note row into one XML file. restore reads that file back through
 * NoteParse and inserts the rows. export writes a readable text listing grouped by folder. Tag
 * names and column names are the same constants, and NoteParse matches these tag strings
 * literally, so renaming one breaks the round trip. Caught failures are only printed, and each
 * method then returns normally.
 */
package com.teldatix.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Xml;

import com.teldatix.sqlite.DBHandler;
import com.teldatix.sqlite.DBHelper;
import com.teldatix.zionnote.FolderBean;
import com.teldatix.zionnote.NoteBean;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public class Backuper
{
	private Context mContext;
	/**
	 * Root of external storage; stays null if storage was not mounted when this object was built.
	 */
	private File sd;
	/**
	 * Each name is both the XML element name and the database column that is read from or written
	 * to.
	 */
	private final static String NOTES = "notes",NOTE = "note",FOLDER = "folder",
					_ID = "_id",FOLDER_ID = "folderId",CONTENT = "content",
					CREATETIME = "createTime",ALERTTIME = "alertTime",
					COLOR = "color",WIDGETID = "widgetId",FOLDER_NAME = "name",
					TITLE = "noteTitle",PASSWORD = "notePassword",
					LOCK_STATUS = "noteLockStatus",CHECK_LIST_MODE = "noteCheckListMode";
	
	/**
	 * The one backup file name: every backup overwrites the previous file, and restore reads only
	 * this one.
	 */
	private static final String XIAOMI_NOTE = "pXiaomi_note.xml";
	
	public Backuper(Context context)
	{
		this.mContext = context;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			sd = Environment.getExternalStorageDirectory();
		}
	}
	/**
	 * 备份数据，使用xml序列化
	 */
	public void backup()
	{
		DBHandler dbHandler = new DBHandler(mContext);
		//获得分组的列表
		Cursor folder_cursor = dbHandler.query("note_folder");
		//获得便签的列表
		Cursor note_cursor = dbHandler.query("note");
		
		
		// This serializer adds no indentation, so no whitespace text appears between the elements
		// it writes.
		XmlSerializer serializer = Xml.newSerializer();
		
		File folderFile = new File(sd,XIAOMI_NOTE);
		FileOutputStream fileOutput;
		try
		{
			// false truncates any earlier backup instead of appending to it.
			fileOutput = new FileOutputStream(folderFile, false);
			serializer.setOutput(fileOutput, "UTF-8");
			//开始文档
			serializer.startDocument("UTF-8", true);
			//文档的根标签
			serializer.startTag("", NOTES);
			
			//便签分组标签
			while(folder_cursor.moveToNext())
			{
				serializer.startTag("", FOLDER);
					
				serializer.startTag("",_ID);
				serializer.text("" + folder_cursor.
							getInt(folder_cursor.getColumnIndexOrThrow(_ID)));
				serializer.endTag("",_ID);
				
				serializer.startTag("",FOLDER_NAME);
				serializer.text(folder_cursor.
							getString(folder_cursor.getColumnIndexOrThrow(FOLDER_NAME)));
				serializer.endTag("",FOLDER_NAME);
				
				serializer.endTag("", FOLDER);
			}
			
			
			//便签父标签
			while(note_cursor.moveToNext())
			{
				// Each note becomes one element with eleven children in this fixed order.
				// NoteParse finds them by name, so it does not depend on the order.
				serializer.startTag("", NOTE);
				
				serializer.startTag("", _ID);
				serializer.text(note_cursor.getInt
							(note_cursor.getColumnIndexOrThrow(_ID)) + "");
				serializer.endTag("", _ID);
				
				serializer.startTag("", FOLDER_ID);
				serializer.text("" + note_cursor.getInt
							(note_cursor.getColumnIndexOrThrow(FOLDER_ID)));
				serializer.endTag("", FOLDER_ID);
				
				serializer.startTag("", CONTENT);
				serializer.text(note_cursor.getString
								(note_cursor.getColumnIndexOrThrow(CONTENT)));
				serializer.endTag("", CONTENT);
				
				serializer.startTag("", CREATETIME);
				serializer.text(note_cursor.getLong
								(note_cursor.getColumnIndexOrThrow(CREATETIME)) + "");
				serializer.endTag("", CREATETIME);
				
				serializer.startTag("",ALERTTIME);
				serializer.text( note_cursor.getLong
						(note_cursor.getColumnIndexOrThrow(ALERTTIME)) + "");
				serializer.endTag("",ALERTTIME);
				
				serializer.startTag("", COLOR);
				serializer.text( note_cursor.getInt
						(note_cursor.getColumnIndexOrThrow(COLOR)) + "");
				serializer.endTag("", COLOR);
				
				serializer.startTag("",WIDGETID);
				serializer.text( note_cursor.getInt
						(note_cursor.getColumnIndexOrThrow(WIDGETID)) + "");
				serializer.endTag("",WIDGETID);
				
				serializer.startTag("", TITLE);
				serializer.text(note_cursor.getString
						(note_cursor.getColumnIndexOrThrow(TITLE)));
				serializer.endTag("", TITLE);
				
				// A note without a password has a null column, which is written as an empty
				// element. restore reads that back as an empty string, not as null.
				String password = note_cursor.getString
						(note_cursor.getColumnIndexOrThrow(PASSWORD));
				serializer.startTag("", PASSWORD);
				serializer.text(password == null ? "" : password);
				serializer.endTag("", PASSWORD);
				
				serializer.startTag("", LOCK_STATUS);
				serializer.text( note_cursor.getInt
						(note_cursor.getColumnIndexOrThrow(LOCK_STATUS)) + "");
				serializer.endTag("", LOCK_STATUS);
				
				serializer.startTag("", CHECK_LIST_MODE);
				serializer.text( note_cursor.getInt
						(note_cursor.getColumnIndexOrThrow(CHECK_LIST_MODE)) + "");
				serializer.endTag("", CHECK_LIST_MODE);
				
				serializer.endTag("", NOTE);
			}
			// Ending the document closes any open tags and flushes the serializer before the
			// stream is closed.
			serializer.endTag("", NOTES);
			serializer.endDocument();
			fileOutput.close();
		} catch (FileNotFoundException e)
		{
			// After any of these failures the method still reaches the close calls below, and the
			// file may hold a partial document.
			e.printStackTrace();
			Log(e.toString());
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			Log(e.toString());
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
			Log(e.toString());
		} catch (IOException e)
		{
			e.printStackTrace();
			Log(e.toString());
		}
		
		dbHandler.close();
		folder_cursor.close();
		note_cursor.close();
	}
	/**
	 * 导出数据，导为txt
	 */
	public void export()
	{
		DBHandler dbHandler = new DBHandler(mContext);
		Cursor note_cursor = dbHandler.query("note");
		// Month, day, hour and minute take two digits each. Exports made within the same minute
		// get the same name, and the later one replaces the earlier.
		SimpleDateFormat formatForFilename = new SimpleDateFormat("MMdd_HHmm");
		String timeString = formatForFilename.format(Calendar.getInstance().getTime());
		String fileName = "note_" + timeString + ".txt";
		SimpleDateFormat formatForWithin = new SimpleDateFormat("MM-dd hh:mm");
		
		File file = new File(sd,fileName);
		try
		{
			FileWriter fileWriter = new FileWriter(file);
			BufferedWriter bufWriter = new BufferedWriter(fileWriter);
			// The notes for folder id -1 are written first, under their own heading, before the
			// per-folder sections.
			ArrayList<FolderBean> folders = dbHandler.getFolderList();
			ArrayList<NoteBean> notes = dbHandler.getNoteInFolder(-1);
			// Header line: the folder count, the total note count taken from the cursor, and the
			// current time.
			bufWriter.append("\u00e5\u00b0\ufffd\u00e7\u00b1\u00b3\u00e4\u00be\u00bf\u00e7\u00ad\u00be---\u00e6\u0153\u00ac\u00e6\u00ac\u00a1\u00e5\u2026\u00b1\u00e8\u00be\u201c\u00e5\u2021\u00ba\u00ef\u00bc\u0161" + folders.size() + "\u00e6\ufffd\u00a1\u00e7\u203a\u00ae\u00e5\u00bd\u2022 " +
									     note_cursor.getCount() + "\u00e6\ufffd\u00a1\u00e4\u00be\u00bf\u00e7\u00ad\u00be---" + 
									     formatForWithin.format(new Date()));
			bufWriter.append("\n\n\n");
			// The heading for the id -1 group is written only when that group has notes. Folder
			// headings below are written even for empty folders.
			if(notes.size() != 0)
			{
				bufWriter.append("\n------------\n");
				bufWriter.append("\u00e6\u02c6\u2018\u00e7\u0161\u201e\u00e4\u00be\u00bf\u00e7\u00ad\u00be");
				bufWriter.append("\n------------\n");
			}
			
			for(int j = 0; j < notes.size(); j++)
			{
				NoteBean noteBean = notes.get(j);
				// Each note is written as its creation time, then its content, then two blank
				// lines.
				bufWriter.append(formatForWithin.format(new Date(noteBean.getCreateTime())));
				bufWriter.append("\n");
				bufWriter.append(noteBean.getContent());
				bufWriter.append("\n\n\n");
			}
			
			for(int i = 0; i < folders.size(); i++)
			{
				// One query per folder, in the order getFolderList returned them.
				ArrayList<NoteBean> noteList = dbHandler.
												getNoteInFolder(folders.get(i).getId());
				
				bufWriter.append("\n------------\n");
				bufWriter.append(folders.get(i).getFolderName());
				bufWriter.append("\n------------\n");
				
				for(int j = 0; j < noteList.size(); j++)
				{
					NoteBean noteBean = noteList.get(j);
					bufWriter.append(formatForWithin.format(new Date(noteBean.getCreateTime())));
					bufWriter.append("\n");
					bufWriter.append(noteBean.getContent());
					bufWriter.append("\n\n\n");
				}
			}
			bufWriter.flush();
			fileWriter.flush();
			bufWriter.close();
			fileWriter.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			Log(e.toString());
		} catch (IOException e)
		{
			e.printStackTrace();
			Log(e.toString());
		}
		note_cursor.close();
		dbHandler.close();
	}
	/* 
	 * 从备份的xml文件中读取便签和分组
	 */
	public void restore()
	{
		DBHandler dbHandler = new DBHandler(mContext);
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		try
		{
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			//不加载外部实体
			xmlReader.setEntityResolver(new EntityResolver()
			{
				public InputSource resolveEntity(String publicId, String systemId)
				{
					return new InputSource(new StringReader(""));
				}
			});
			// The handler creates its lists in startDocument, so getNotes and getFolders are read
			// only after parse returns.
			NoteParse noteParse = new NoteParse();
			xmlReader.setContentHandler(noteParse);
			File xml = new File(sd,XIAOMI_NOTE);
			FileInputStream inputStream = new FileInputStream(xml);
			InputSource inputSource = new InputSource(inputStream);
			// The whole file is parsed before any row is inserted. A malformed file throws
			// SAXException here, and then nothing is restored.
			xmlReader.parse(inputSource);
			inputStream.close();
			ArrayList<NoteBean> notes = noteParse.getNotes();
			ArrayList<FolderBean> folders = noteParse.getFolders();
			int i = 0;
			// Rows keep their backed-up _id values, so each note's folderId still matches its
			// folder's restored _id.
			for(i = 0; i < notes.size(); i++)
			{
				NoteBean bean = notes.get(i);
				ContentValues values = new ContentValues();
				values.put(_ID, bean.getId());
				values.put(FOLDER_ID, bean.getFolderId());
				values.put(CONTENT, bean.getContent());
				values.put(CREATETIME,bean.getCreateTime());
				values.put(ALERTTIME, bean.getAlertTime());
				values.put(COLOR, bean.getColor());
				values.put(WIDGETID, bean.getWidgetId());
				values.put(TITLE, bean.getTitle());
				values.put(PASSWORD, bean.getPassword());
				values.put(LOCK_STATUS, bean.getLockStatus());
				values.put(CHECK_LIST_MODE, bean.getCheckListMode());
				// A note whose _id is still present stays as it is: the insert fails.
				dbHandler.insert(DBHelper.NOTE, values);
			}
			// Folders are inserted after all the notes.
			for(i = 0; i < folders.size(); i++)
			{
				FolderBean folderBean = folders.get(i);
				ContentValues values = new ContentValues();
				values.put(_ID,folderBean.getId());
				values.put(FOLDER_NAME, folderBean.getFolderName());
				dbHandler.insert(DBHelper.FOLDER, values);
			}
		} catch (ParserConfigurationException e)
		{
			e.printStackTrace();
			// Each clause prints the error and falls through to dbHandler.close, so restore
			// returns normally after a failure.
			System.out.println(e.toString());
		} catch (SAXException e)
		{
			e.printStackTrace();
			System.out.println(e.toString());
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			System.out.println(e.toString());
		} catch (IOException e)
		{
			System.out.println(e.toString());
			e.printStackTrace();
		}
		dbHandler.close();
		
	}
	
	/**
	 * Prints to standard output, not to the Android log.
	 */
	public static void Log(String infor)
	{
		System.out.println(infor);
	}
	
}
