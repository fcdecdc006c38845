/*
 * SAX handler that turns the XML written by Backuper.backup back into lists of FolderBean and
 * NoteBean. startElement begins a new bean at each folder or note element and clears the text
 * buffer. characters gathers the text. endElement passes that text to setField and, at a folder or
 * note end tag, appends the finished bean to its list. The lists are created in startDocument, so
 * the getters must be called only after a parse.
 */
package com.teldatix.util;

import android.util.Log;

import com.teldatix.zionnote.FolderBean;
import com.teldatix.zionnote.NoteBean;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NoteParse extends DefaultHandler
{
	private ArrayList<NoteBean> notes;
	private NoteBean noteBean;
	
	private ArrayList<FolderBean> folders;
	private FolderBean folderBean;
	
	/**
	 * Name of the element most recently started or ended; setField uses it to choose the field.
	 */
	private String tag;
	/**
	 * The last record element opened, "folder" or "note". Child elements are assigned to that
	 * record's bean. It stays empty until the first record.
	 */
	private String flag = "";
	
	/**
	 * Text of the current element. It is reset at every start tag, so text lying between elements
	 * is dropped.
	 */
	private StringBuilder sb = new StringBuilder();
	public NoteParse()
	{
	}

	@Override
	public void characters(char[] ch, int start, int length)
													throws SAXException
	{
		super.characters(ch, start, length);
		//the parser may hand an element's text over in several pieces
		sb.append(ch, start, length);
	}

	/**
	 * Sets the field named by the element that has just ended from the text gathered for it.
	 */
	private void setField(String text)
	{
		//如果是文件夹
		if(flag.equals("folder"))
		{
			// A folder child other than _id or name is ignored.
			if(tag.equals("_id"))
			{
				// Numeric fields go through parseInt or parseLong. Empty or non-numeric text
				// throws NumberFormatException out of the parse.
				folderBean.setId(Integer.parseInt(text));
			}
			else if(tag.equals("name"))
			{
				folderBean.setFolderName(text);
			}
		}
		//如果是便签
		else if(flag.equals("note"))
		{
			if(tag.equals("_id"))
			{
				noteBean.setId(Integer.parseInt(text));
			}
			
			else if(tag.equals("folderId"))
			{
				noteBean.setFolderId(Integer.parseInt(text));
			}
			else if(tag.equals("content"))
			{
				noteBean.setContent(text);
			}
			else if(tag.equals("createTime"))
			{
				noteBean.setCreateTime(Long.parseLong(text));
			}
			else if(tag.equals("alertTime"))
			{
				noteBean.setAlertTime(Long.parseLong(text));
			}
			else if(tag.equals("color"))
			{
				noteBean.setColor(Integer.parseInt(text));
			}
			else if(tag.equals("widgetId"))
			{
				noteBean.setWidgetId(Integer.parseInt(text));
			}
			else if(tag.equals("noteTitle"))
			{
				noteBean.setTitle(text);
			}
			else if(tag.equals("notePassword"))
			{
				noteBean.setPassword(text);
			}
			else if(tag.equals("noteLockStatus"))
			{
				noteBean.setLockStatus(Integer.parseInt(text));
			}
			else if(tag.equals("noteCheckListMode"))
			{
				noteBean.setCheckListMode(Integer.parseInt(text));
			}
		}
	}

	@Override
	public void endDocument() throws SAXException
	{
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
												throws SAXException
	{
		super.endElement(uri, localName, qName);
		// At </note>, tag is "note" and sb still holds the last child's text. No branch in
		// setField matches "note", so the bean is unchanged before it is added.
		tag = qName;
		setField(sb.toString());
		
		// Elements outside a folder or note, such as the root, add nothing.
		if(qName.equals("folder"))
		{
			folders.add(folderBean);
		}
		
		else if(qName.equals("note"))
		{
			notes.add(noteBean);
		}

	}

	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();
		notes = new ArrayList<NoteBean>();
		folders = new ArrayList<FolderBean>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
								Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		//the default parser is not namespace-aware and leaves localName empty
		tag = qName;
		sb = new StringBuilder();
		// Only record elements change flag. Child elements leave it alone, so their end tags
		// update the bean opened last.
		if(tag.equals("folder"))
		{
			flag = qName;
			folderBean = new FolderBean();
		}
		
		else if(tag.equals("note"))
		{
			flag = qName;
			noteBean = new NoteBean();
		}
	}
	/**
	 * Logs each note's id, folder, content, times, colour and widget id, then returns the field's
	 * list itself.
	 */
	public ArrayList<NoteBean> getNotes()
	{
		for(int i = 0; i < notes.size(); i++)
		{
			Log("_id--" + notes.get(i).getId());
			Log("\n folderId--" + notes.get(i).getFolderId());
			Log("\n content--" + notes.get(i).getContent());
			Log("\n createTime--" + notes.get(i).getCreateTime());
			Log("\n alertTime--" + notes.get(i).getAlertTime());
			Log("\n color--" + notes.get(i).getColor());
			Log("\n widgetId--" + notes.get(i).getWidgetId());
		}
		return notes;
	}
	public ArrayList<FolderBean> getFolders()
	{
		for(int i = 0; i < folders.size(); i++)
		{
			Log(folders.get(i).getId() + "");
			Log("\n" + folders.get(i).getFolderName());
		}
		return folders;
	}
	
	/**
	 * Writes to the Android log at info level under the tag "pa".
	 */
	public void Log(String msg)
	{
		Log.i("pa", msg);
	}

}
