/*
 * A serializable holder for one note's columns, with a getter and setter for each field and no
 * checks of its own.
 */
package com.teldatix.zionnote;

/**
 * A note as stored in the note table; it travels between activities as the "noteBean" extra.
 */
public class NoteBean extends Bean {
	private static final long serialVersionUID = 1L;

	/**
	 * Loose notes that sit in no folder use -1, which is how the tests create and list them.
	 */
	private int folderId;
	/**
	 * For a locked note, the tests show this holds text that differs from what was typed, and the
	 * editor shows the plain text again.
	 */
	private String content;
	private long createTime;
	private long alertTime;
	/**
	 * NoteWidget uses this as an index into Background.widget_bg_small, so it must stay within
	 * that array; the tests store blue as 3 and green as 2.
	 */
	private int color;
	/**
	 * NoteWidget and DBHandler.getNoteBean(int) find a widget's note by this value.
	 */
	private int widgetId;
	private String title;
	private String password;
	/**
	 * The value 1 marks a locked note: the widget shows its title and a tap opens PasswordCheck.
	 */
	private int lockStatus;
	/**
	 * The tests store 1 for a note left in checklist view and 0 once it is back in plain text.
	 */
	private int checkListMode;

	public int getFolderId() {
		return folderId;
	}

	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getAlertTime() {
		return alertTime;
	}

	public void setAlertTime(long alertTime) {
		this.alertTime = alertTime;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getWidgetId() {
		return widgetId;
	}

	public void setWidgetId(int widgetId) {
		this.widgetId = widgetId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getLockStatus() {
		return lockStatus;
	}

	public void setLockStatus(int lockStatus) {
		this.lockStatus = lockStatus;
	}

	public int getCheckListMode() {
		return checkListMode;
	}

	public void setCheckListMode(int checkListMode) {
		this.checkListMode = checkListMode;
	}
}
