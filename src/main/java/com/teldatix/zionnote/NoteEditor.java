/*
 * Edits one note in an Activity, either as free text in the main NoteEditText or as a checklist of
 * inflated rows, and writes it to the "note" table on every pause. onCreate picks or builds the
 * NoteBean from the intent action and decrypts locked content. onResume shows the note, and
 * onPause folds the rows back into text, re-encrypts locked notes and hands everything to
 * saveNote, which inserts, updates or deletes by mode and content and refreshes any home-screen
 * widget. Menu items open dialogs for reminders, deletion, title and password, and the field
 * mNoteBean carries every edit between these steps.
 */
package com.teldatix.zionnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.teldatix.app.Background;
import com.teldatix.noteview.NoteEditText;
import com.teldatix.sqlite.DBHandler;
import com.teldatix.sqlite.DBHelper;
import com.teldatix.util.AESHelper;
import com.teldatix.util.Alert;
import com.teldatix.util.Configuration;
import com.teldatix.util.PasswordCheck;
import com.teldatix.widget.NoteWidget;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements the row listener so each checklist row can report Enter, deletion and text changes
 * back to this Activity together with its position in mEditTextList.
 */
public class NoteEditor extends Activity implements
		NoteEditText.OnTextViewChangeListener {

	/**
	 * In checklist content each line starts with one of these two marks followed by a space;
	 * getWorkingText writes them and getListItem reads them back to set each row's checkbox.
	 */
	public final static String TAG_CHECKED = String.valueOf('\u221A');
	public final static String TAG_UNCHECKED = String.valueOf('\u25A1');
	
	/**
	 * Intent actions that choose the editor's behaviour. MODE_CREATE_WIDGET equals the platform's
	 * widget configure action, so a launcher configuring a new widget lands in that branch.
	 */
	public final static String	MODE_CREATE_NOTE	= "modeCreateNote";
	public final static String	MODE_VIEW_NOTE		= "modeViewNote";
	public final static String	MODE_VIEW_NOTE_REM	= "modeViewNoteRem";
	public final static String	MODE_VIEW_WIDGET	= "modeViewWidget";
	public final static String	MODE_CREATE_WIDGET	= "android.appwidget.action.APPWIDGET_CONFIGURE";

	/**
	 * Indices into Background.editor_title_bg and editor_edit_bg, so each value must match its
	 * position in those arrays; GREEN is 2 and BLUE is 3.
	 */
	private final static int YELLOW	= 0;
	private final static int PINK	= 1;
	private final static int BLUE	= 3;
	private final static int GREEN	= 2;
	private final static int GRAY	= 4;
	
	private LinearLayout	title;
	private LinearLayout	mEditTextList; 

	private NoteEditText	edit;
	private ImageView		bg;
	
	private ImageView		title_alertClock;
	private TextView		title_createTime;
	private TextView		title_alertTime;
	
	private ImageView		title_color;
	private LinearLayout	color;
	private ImageView		color_yellow;
	private ImageView		color_pink;
	private ImageView		color_blue;
	private ImageView		color_green;
	private ImageView		color_gray;

	/**
	 * The note being edited; while the editor is open its content and password are kept in plain
	 * text, and onPause encrypts copies for storage.
	 */
	private NoteBean		mNoteBean;
	/**
	 * The intent action; saveNote switches it from MODE_CREATE_NOTE to MODE_VIEW_NOTE after the
	 * first insert so later pauses update that row instead of inserting again.
	 */
	private String			mode;
	/**
	 * Text size shared by the main edit and every checklist row; it is stored under "fontSize"
	 * (default 16) and the seek bar shows it as progress fontSize − 10.
	 */
	private int				fontSize;


	private LinearLayout	textSize;
	private SeekBar			sizeBar;

	private boolean			mIsBusy;

	// time set
	private TimePicker		mTimePicker;
	private Button			remind_dateButton;
	/**
	 * Date and time picked for the reminder, seeded with the current time in onCreate, changed by
	 * the time picker and date picker and read by timeOKListener.
	 */
	private int				alertYear;
	private int				alertMonth;
	private int				alertDay;
	private int				alertHour;
	private int				alertMinute;
	private int				mYear;
	private int				mMonth;
	private int				mDay;
	private int				mDayOfWeek;

	/**
	 * Key used to encrypt a locked note's password for storage; the note's content itself is
	 * encrypted with that plain password.
	 */
	private String			encKey	= "ENC_KEY_PLACEHOLDER";
	/**
	 * Ids for showDialog, resolved in onCreateDialog and onPrepareDialog.
	 */
	private final static int DIALOG_ALERT			= 0;
	private final static int DIALOG_DELETE			= 1;
	private final static int DIALOG_CHANGEDATE		= 2;
	private final static int DIALOG_TITLE			= 3;
	private final static int DIALOG_PASSWORD		= 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ---get Current time---
		Calendar now = Calendar.getInstance();
		// The reminder fields are seeded before anything else so the reminder dialog starts at the
		// current time.
		alertYear = now.get(Calendar.YEAR);
		alertMonth = now.get(Calendar.MONTH);
		alertDay = now.get(Calendar.DAY_OF_MONTH);
		alertHour = now.get(Calendar.HOUR_OF_DAY);
		alertMinute = now.get(Calendar.MINUTE);

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.note_editor);

		Configuration config = new Configuration(NoteEditor.this);
		fontSize = config.getInt("fontSize", 16);

		// Every launch must carry an action, since mode is compared with equals throughout without
		// a null check.
		mode = getIntent().getAction();

		// change acording to the parameter;
		if (mode.equals(MODE_CREATE_NOTE) || mode.equals(MODE_VIEW_NOTE) || mode.equals(MODE_VIEW_NOTE_REM)) {
			// data from intent
			mNoteBean = (NoteBean) this.getIntent().getSerializableExtra(
					"noteBean");
			// A bean without a title is treated as new: empty title, plain text mode and unlocked.
			if (mNoteBean.getTitle() == null) {
				mNoteBean.setTitle("");
				mNoteBean.setCheckListMode(0);
				mNoteBean.setLockStatus(0);
			}
			this.setTitleName(mNoteBean.getTitle().trim().equals("") ? "New Note" : mNoteBean.getTitle());
		}

		if (mode.equals(MODE_VIEW_NOTE) || mode.equals(MODE_VIEW_NOTE_REM)) {
			// The stored password is itself encrypted with encKey, so it is decrypted first and
			// then used to decrypt the content; the bean then keeps the plain password. If a
			// decrypt throws, the exception is swallowed and the bean keeps the values it had
			// before that call.
			if (mNoteBean.getLockStatus() == 1)
				try {
					mNoteBean
							.setContent(AESHelper.decrypt(
									AESHelper.decrypt(this.encKey,
											mNoteBean.getPassword()), mNoteBean
											.getContent()));
					// keep the plain password, which onPause encrypts again
					mNoteBean.setPassword(AESHelper.decrypt(this.encKey,
							mNoteBean.getPassword()));
				} catch (Exception e) {
				}
		}

		// A widget launch takes the bean from the extras and keeps its title as it is, with no
		// "New Note" default.
		if (mode.endsWith(MODE_VIEW_WIDGET)) {
			Bundle extras = getIntent().getExtras();
			if (extras != null)
				mNoteBean = (NoteBean) extras.getSerializable("noteBean");
			if (mNoteBean.getLockStatus() == 1)
				try {
					mNoteBean
							.setContent(AESHelper.decrypt(
									AESHelper.decrypt(this.encKey,
											mNoteBean.getPassword()), mNoteBean
											.getContent()));
					// keep the plain password, which onPause encrypts again
					mNoteBean.setPassword(AESHelper.decrypt(this.encKey,
							mNoteBean.getPassword()));
				} catch (Exception e) {
				}
			this.setTitleName(mNoteBean.getTitle());
		}

		// Configuring a new widget builds a fresh unlocked bean in folder -1, using the last saved
		// colour and the widget id from the launcher; a missing id leaves INVALID_APPWIDGET_ID.
		if (mode.equals(MODE_CREATE_WIDGET)) {
			mNoteBean = new NoteBean();
			mNoteBean.setFolderId(-1);
			mNoteBean.setContent("");
			mNoteBean.setTitle("");
			mNoteBean.setLockStatus(0);
			mNoteBean.setPassword("");
			Calendar cal = Calendar.getInstance();
			mNoteBean.setCreateTime(cal.getTimeInMillis());
			mNoteBean.setAlertTime(0);
			mNoteBean.setCheckListMode(0);
			mNoteBean.setColor(config.getInt("color", 0));
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				int mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);
				mNoteBean.setWidgetId(mAppWidgetId);
			}
		}

		// Fallback for any other action or a missing bean extra, so the rest of the Activity can
		// rely on mNoteBean being set.
		if (mNoteBean == null) {
			mNoteBean = new NoteBean();
			mNoteBean.setFolderId(-1);
			mNoteBean.setContent("");
			mNoteBean.setTitle("");
			mNoteBean.setLockStatus(0);
			mNoteBean.setPassword("");
			Calendar cal = Calendar.getInstance();
			mNoteBean.setCreateTime(cal.getTimeInMillis());
			mNoteBean.setAlertTime(0);
			mNoteBean.setColor(0);
			mNoteBean.setWidgetId(0);
			mNoteBean.setCheckListMode(0);
			this.setTitleName(mNoteBean.getTitle());
			System.out.println("bean null");
		}

		// init ui component;
		bg = (ImageView) findViewById(R.id.editor_bg);

		title = (LinearLayout) findViewById(R.id.editor_title);
		title_createTime = (TextView) findViewById(R.id.editor_title_time);
		
		title_alertClock = (ImageView) findViewById(R.id.editor_title_alertClock);
		title_alertTime = (TextView) findViewById(R.id.editor_title_alertTime);
		
		title_color = (ImageView) findViewById(R.id.editor_title_color);
		// The colour swatch in the title bar toggles the palette through the shared colorListener.
		title_color.setOnClickListener(colorListener);
		
		title_createTime.setText(getDateStr(mNoteBean.getCreateTime()));
		// An alert time of 0 hides the reminder clock and text.
		refreshTitleAlert(mNoteBean.getAlertTime());
		
		edit = (NoteEditText) findViewById(R.id.editor_edit);
		mEditTextList = (LinearLayout) findViewById(R.id.note_edit_list);
		edit.setOnClickListener(editListener);
		
		// text size setter
		textSize = (LinearLayout) findViewById(R.id.editor_textSize);
		// The size panel stays hidden until the size menu item opens it.
		sizeBar = (SeekBar) textSize.findViewById(R.id.editor_textsize_seekBar);
		sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int value = seekBar.getProgress();
				// Progress is offset by 10, so progress 0 gives size 10 and progress 8 gives 18.
				fontSize = value + 10;
				saveFontSize(fontSize);
				// Checklist rows get their size only when inflated, so the rows are collected into
				// content and rebuilt at the new size by calling onCheckListModeChanged with an
				// unchanged mode.
				if (mNoteBean.getCheckListMode() == DBHelper.MODE_CHECK_LIST) {
					getWorkingText();
					onCheckListModeChanged(mNoteBean.getCheckListMode(), mNoteBean.getCheckListMode());
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Live preview while dragging; only the main edit follows, and rows change when
				// tracking stops.
				edit.setTextSize(progress + 10);
			}
		});
	}
	
	/**
	 * Enter in a row collects all rows into content and rebuilds the list, which always ends with
	 * an empty row that receives focus.
	 */
	@Override
	public void onEditTextEnter(int index, String text) {
		if (mNoteBean.getCheckListMode() == DBHelper.MODE_CHECK_LIST) {
			getWorkingText();
			switchToListMode(mNoteBean.getContent());
		}
	}
	
	/**
	 * Also called with oldMode equal to newMode to redraw the current mode, as onResume and the
	 * size bar do.
	 */
	public void onCheckListModeChanged (int oldMode, int newMode) {
		mNoteBean.setCheckListMode(newMode);
		if (newMode == DBHelper.MODE_CHECK_LIST) {
			switchToListMode(mNoteBean.getContent());
		} else {
			//if newMode is normal mode
			if (!getWorkingText()) {
				mNoteBean.setContent(mNoteBean.getContent().replace(TAG_UNCHECKED + " ", ""));
			}

			edit.setText(mNoteBean.getContent());
			mEditTextList.setVisibility(View.GONE);
			edit.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Copies the active view's text into both the bean and the main edit: in checklist mode it
	 * joins the rows, otherwise it takes the main edit's text.
	 */
	private boolean getWorkingText() {
		//flag if the view list has any checked text
		boolean hasChecked = false;
		String newText;
		if (mNoteBean.getCheckListMode() == DBHelper.MODE_CHECK_LIST) {
			StringBuilder sb = new StringBuilder();
			// Every kept row becomes one line of mark, space, text and "\n"; an unchecked "a" and
			// a checked "b" give two lines, each ending in "\n".
			for (int i = 0; i < mEditTextList.getChildCount(); i++) {
				View child = mEditTextList.getChildAt(i);
				EditText et = (EditText) child.findViewById(R.id.et_edit_text);
				// Blank rows, such as the trailing empty row, are dropped so they don't become
				// bare marks.
				if (!TextUtils.isEmpty(et.getText())) {
					CheckBox cb = (CheckBox) child.findViewById(R.id.cb_edit_item);
					if (cb.isChecked()) {
						sb.append(TAG_CHECKED).append(" ").append(et.getText())
								.append("\n");
						hasChecked = true;
					} else {
						sb.append(TAG_UNCHECKED).append(" ").append(et.getText())
								.append("\n");
					}
				}
			}
			newText = sb.toString();
		} else {
			newText = edit.getText().toString();
		}
		mNoteBean.setContent(newText);
		// Keeping the main edit in step matters because onPause and the widget code read it as the
		// note's text.
		edit.setText(newText);
		// return whether any item is checked
		return hasChecked;
	}

	/**
	 * Rebuilds every row from scratch out of marked text; blank lines are skipped, and index
	 * counts only added rows so each row's index equals its child position, which onTextChange and
	 * onEditTextDelete rely on.
	 */
	private void switchToListMode(String textWithCheckMarks) {
		mEditTextList.removeAllViews();
		String[] lines = textWithCheckMarks.split("\n");
		int index = 0;
		for (String line : lines) {
			if (!TextUtils.isEmpty(line)) {
				mEditTextList.addView(getListItem(line, index));
				index++;
			}
		}
		// An empty row is always appended at position index and focused; for "a\n\nb" the rows are
		// a at 0, b at 1 and the empty row at 2.
		mEditTextList.addView(getListItem("", index));
		mEditTextList.getChildAt(index).findViewById(R.id.et_edit_text).requestFocus();
		edit.setVisibility(View.GONE);
		mEditTextList.setVisibility(View.VISIBLE);
	}

	/**
	 * Inflates one checklist row; a leading mark sets the checkbox and is removed with the
	 * surrounding spaces, and a line without a mark starts unchecked.
	 */
	private View getListItem(String item, int index) {
		View item_layout = LayoutInflater.from(this).inflate(R.layout.note_edit_list_item, null);
		final NoteEditText edit = (NoteEditText) item_layout.findViewById(R.id.et_edit_text);
		edit.setTextSize(fontSize);
		final CheckBox cb = (CheckBox) item_layout.findViewById(R.id.cb_edit_item);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking adds strike-through to the existing paint flags, while unchecking
				// resets them to anti-alias and kerning only, dropping any other flags.
				if (isChecked) {
					edit.setPaintFlags(edit.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					edit.setPaintFlags(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
				}
			}
		});

		if (item.startsWith(TAG_CHECKED)) {
			cb.setChecked(true);
			edit.setPaintFlags(edit.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			item = item.substring(TAG_CHECKED.length(), item.length()).trim();
		} else if (item.startsWith(TAG_UNCHECKED)) {
			cb.setChecked(false);
			edit.setPaintFlags(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
			item = item.substring(TAG_UNCHECKED.length(), item.length()).trim();
		}
		// The index and listener let the row report Enter, delete and text changes with its
		// position.
		edit.setOnTextViewChangeListener(this);
		edit.setIndex(index);
		edit.setText(item);
		return item_layout;
	}

	/**
	 * The note is redrawn on every resume, including the colour, size and content, and the
	 * checklist rows are rebuilt when that mode is on.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		this.setColor(mNoteBean.getColor());
		edit.setTextSize(fontSize);
		edit.setText(mNoteBean.getContent());
		onCheckListModeChanged(mNoteBean.getCheckListMode(), mNoteBean.getCheckListMode());
	}

	/**
	 * Saves on every pause, so leaving the screen, finishing or opening a new note all persist the
	 * current text.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		int folderId = mNoteBean.getFolderId();
		String content = edit.getText().toString();
		String title = mNoteBean.getTitle();
		// a locked note's text stays out of its title, which is stored in plain
		if (title.trim().equals("") && mNoteBean.getLockStatus() != 1) {
			if (content.length() > 10)
				title = content.substring(0, 10) + "..";
			else
				title = content;
		}
		// The main edit's text is stored first, then getWorkingText replaces it with the joined
		// rows in checklist mode, so content holds the final text either way.
		mNoteBean.setContent(content);
		getWorkingText();
		content = mNoteBean.getContent();
		String password = mNoteBean.getPassword();
		int lockstatus = mNoteBean.getLockStatus();
		long createTime = mNoteBean.getCreateTime();
		long alertTime = mNoteBean.getAlertTime();
		int color = mNoteBean.getColor();
		int widgetId = mNoteBean.getWidgetId();

		// The size and colour are saved as defaults for the next new note.
		this.saveFontSize(fontSize);
		this.saveBg(color);
		// Mirror of onCreate: content is encrypted with the plain password and the password with
		// encKey; if either fails nothing is saved. The bean itself keeps the plain values, so
		// each later pause encrypts again.
		if (lockstatus == 1)
			// encrypt
			try {
				content = AESHelper.encrypt(mNoteBean.getPassword(),
						mNoteBean.getContent());
				password = AESHelper.encrypt(this.encKey, password);
			} catch (Exception e) {
				return;
			}
		this.saveNote(mode, folderId, content, createTime, alertTime, color,
				widgetId, title, password, lockstatus);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void refreshTitleAlert(long millis_alert) {
		// 0 means no reminder is set.
		if (millis_alert == 0) {
			title_alertClock.setVisibility(View.GONE);
			title_alertTime.setVisibility(View.GONE);
		} else {
			title_alertClock.setVisibility(View.VISIBLE);
			title_alertTime.setVisibility(View.VISIBLE);
			title_alertTime.setText(getAlertTimeStr(millis_alert));
		}
	}
	
	private String getDateStr(long millis) {
		Calendar c = Calendar.getInstance();  
		c.setTimeInMillis(millis);
		return getDateStrFromCalendar(c);
	}
	
	private String getDateStrFromCalendar(Calendar c) {
		// Uses the device's locale date and time formats, joined by a space.
		DateFormat dateForm = android.text.format.DateFormat
				.getDateFormat(getApplicationContext());
		DateFormat timeForm = android.text.format.DateFormat
				.getTimeFormat(getApplicationContext());
		Date date = c.getTime();
		return dateForm.format(date) + " " + timeForm.format(date);
	}
	
	/**
	 * Shows the time left until the reminder as a rough count in one unit, using integer division
	 * on seconds. For example, 90 minutes ahead is 5400 s, which is under a day, so 5400 / 3600
	 * gives 1 hour; 2 days and 5 hours gives 2 days; a time now or past gives the overdue text.
	 */
	private String getAlertTimeStr(long millis_alert) {
		StringBuffer message = new StringBuffer();
		Calendar c = Calendar.getInstance();
		long millis_delta, millis_cur;
		millis_cur = c.getTimeInMillis();
		// remaining time in seconds
		millis_delta = (millis_alert - millis_cur) / 1000;
		if (millis_delta <= 0) {
			message.append(getString(R.string.alterOver));
		} else if (millis_delta < 60) {
			message.append(getString(R.string.lessThanOneMinute));
		} else if (millis_delta < 60 * 60) {
			long minute = millis_delta / 60;
			message.append(minute + getString(R.string.alertAfterMinutes));
		} else if (millis_delta < 60 * 60 * 24) {
			long hour = millis_delta / 60 / 60;
			message.append(hour + getString(R.string.alertAfterHours));
		} else {
			long day = millis_delta / 60 / 60 / 24;
			message.append(day + getString(R.string.alertAfterDays));
		}
		return message.toString();
	}
	
	/**
	 * Chooses what to write by mode, and more than one branch can run in one call: configuring a
	 * widget runs the create branch and then the widget-configure branch. The mode parameter stays
	 * as passed even when this.mode is switched to view, so a note just inserted is not also
	 * updated in the same call.
	 */
	private void saveNote(String mode, int folderId, String content,
			long createTime, long alertTime, int color, int widgetId,
			String title, String password, int lockstatus) {

		ContentValues cv;
		DBHandler dbh = new DBHandler(NoteEditor.this);
		// create note
		if (mode.equals(MODE_CREATE_NOTE) || mode.equals(MODE_CREATE_WIDGET)) {
			// A new note with empty content is never inserted.
			if (!content.equals("") && content != null) {
				cv = new ContentValues();
				cv.put("folderId", folderId);
				cv.put("content", content);
				cv.put("createTime", createTime);
				cv.put("alertTime", alertTime);
				cv.put("color", color);
				cv.put("widgetId", widgetId);
				cv.put("noteLockStatus", lockstatus);
				cv.put("notePassword", password);
				cv.put("noteTitle", title);

				cv.put("noteCheckListMode", mNoteBean.getCheckListMode());

				// The new row id is kept in the bean so later updates, deletes and alarms target
				// this row.
				mNoteBean.setId(dbh.insert("note", cv));
				dbh.close();
				// A reminder chosen before the first save is scheduled here, since timeOKListener
				// skips notes without an id.
				if (alertTime > 0)
					new Alert(this).alertAtTime(alertTime, mNoteBean.getId());
				if (mode.equals(MODE_CREATE_NOTE))
					this.mode = MODE_VIEW_NOTE;
			} else {
				dbh.close();
				return;
			}
		}

		// view note
		if (mode.equals(MODE_VIEW_NOTE) || mode.equals(MODE_VIEW_NOTE_REM)) {
			if (!content.equals("") && content != null) {
				cv = new ContentValues();
				cv.put("content", content);
				cv.put("createTime", createTime);
				cv.put("alertTime", alertTime);
				cv.put("color", color);
				cv.put("noteLockStatus", lockstatus);
				cv.put("notePassword", password);
				cv.put("noteTitle", title);
				cv.put("noteCheckListMode", mNoteBean.getCheckListMode());

				dbh.update("note", cv, mNoteBean.getId());
				// A non-zero widget id means the note is also on a widget, which is refreshed from
				// the database with PasswordCheck for locked notes and NoteEditor otherwise.
				if (widgetId != 0) {
					NoteBean bean = dbh.getNoteBean(widgetId);
					NoteWidget.WidgetUtil.updateWidget(this, AppWidgetManager.getInstance(this), bean,
							bean.getLockStatus() == 1 ? PasswordCheck.class : NoteEditor.class);
				}
				dbh.close();
			} else {
				dbh.delete("note", mNoteBean.getId());
				dbh.close();
				new Alert(this).cancelAlert(mNoteBean.getId());
				if (widgetId != 0)
					NoteWidget.WidgetUtil.showDeleted(this, AppWidgetManager.getInstance(this), widgetId);
			}
		}

		// Notes opened from a widget are matched by their widgetId column rather than by note id.
		if (mode.endsWith(MODE_VIEW_WIDGET)) {
			if (!content.equals("") && content != null) {
				cv = new ContentValues();
				cv.put("content", content);
				cv.put("createTime", createTime);
				cv.put("alertTime", alertTime);
				cv.put("color", color);
				cv.put("widgetId", widgetId);
				cv.put("noteLockStatus", lockstatus);
				cv.put("notePassword", password);
				cv.put("noteTitle", title);
				
				cv.put("noteCheckListMode", mNoteBean.getCheckListMode());

				dbh.update("note", cv, "widgetId=?", new String[] { mNoteBean
						.getWidgetId() + "" });
				dbh.close();
			} else {
				dbh.delete("note", "widgetId=?",
						new String[] { mNoteBean.getWidgetId() + "" });
				dbh.close();
				new Alert(this).cancelAlert(mNoteBean.getId());
			}
		}
		
		// create widget
		if (mode.equals(MODE_CREATE_WIDGET)) {
			// Reads the bean's content, which is plain text, and only checks whether it is empty.
			if (!(content = mNoteBean.getContent()).equals("") && content != null) {
				dbh = new DBHandler(this);
				NoteBean bean = dbh.getNoteBean(mNoteBean.getWidgetId());
				dbh.close();
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
				if (bean.getLockStatus() == 1) {
					NoteWidget.WidgetUtil.updateWidget(this, appWidgetManager, bean, PasswordCheck.class);
				} else {
					NoteWidget.WidgetUtil.updateWidget(this, appWidgetManager, bean, NoteEditor.class);
				}

				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mNoteBean.getWidgetId());
				setResult(RESULT_OK, resultValue);
				finish();
			}
		}
		
		// view widget
		if (mode.endsWith(MODE_VIEW_WIDGET)) {
			dbh = new DBHandler(this);
			NoteBean bean = dbh.getNoteBean(mNoteBean.getWidgetId());
			dbh.close();
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
			if (bean == null) {
				NoteWidget.WidgetUtil.showDeleted(this, appWidgetManager, mNoteBean.getWidgetId());
			} else if (bean.getLockStatus() == 1) {
				NoteWidget.WidgetUtil.updateWidget(this, appWidgetManager, bean, PasswordCheck.class);
			} else {
				NoteWidget.WidgetUtil.updateWidget(this, appWidgetManager, bean, NoteEditor.class);
			}

			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mNoteBean.getWidgetId());
			setResult(RESULT_OK, resultValue);
			finish();
		}
	}

	// save customed color
	private void saveBg(int color) {
		Configuration config = new Configuration(NoteEditor.this);
		config.saveInt("color", color);
	}

	private void saveFontSize(int fontSize) {
		Configuration config = new Configuration(NoteEditor.this);
		config.saveInt("fontSize", fontSize);
	}
	
	/**
	 * The menu is rebuilt each time it opens, so clear password shows only for locked notes, new
	 * note is hidden in widget and reminder modes, and the checklist item names the mode it
	 * switches to.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		this.getMenuInflater().inflate(R.menu.noteeditor_menu, menu);
		if (mNoteBean.getLockStatus() == 0)
			menu.findItem(R.id.notesList_menu_clearpassword).setVisible(false);
		else
			menu.findItem(R.id.notesList_menu_clearpassword).setVisible(true);

		if (mode.equals(MODE_CREATE_WIDGET) || mode.endsWith(MODE_VIEW_WIDGET) || mode.equals(MODE_VIEW_NOTE_REM)) {
			menu.findItem(R.id.editor_menu_newNote).setVisible(false);
		} else {
			menu.findItem(R.id.editor_menu_newNote).setVisible(true);
		}
		
		if (mNoteBean.getCheckListMode() == DBHelper.MODE_CHECK_LIST) {
			menu.findItem(R.id.editor_menu_checklist).setTitle(R.string.editor_menu_normal);
		} else {
			menu.findItem(R.id.editor_menu_checklist).setTitle(R.string.editor_menu_checklist);
		}
		
		return super.onCreateOptionsMenu(menu);
	}


	/**
	 * The first build follows the same rules as onPrepareOptionsMenu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.noteeditor_menu, menu);
		if (mNoteBean.getLockStatus() == 0)
			menu.findItem(R.id.notesList_menu_clearpassword).setVisible(false);
		else
			menu.findItem(R.id.notesList_menu_clearpassword).setVisible(true);
		
		if (mode.equals(MODE_CREATE_WIDGET) || mode.endsWith(MODE_VIEW_WIDGET) || mode.equals(MODE_VIEW_NOTE_REM)) {
			menu.findItem(R.id.editor_menu_newNote).setVisible(false);
		} else {
			menu.findItem(R.id.editor_menu_newNote).setVisible(true);
		}
		
		if (mNoteBean.getCheckListMode() == DBHelper.MODE_CHECK_LIST) {
			menu.findItem(R.id.editor_menu_checklist).setTitle(R.string.editor_menu_normal);
		} else {
			menu.findItem(R.id.editor_menu_checklist).setTitle(R.string.editor_menu_checklist);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.editor_menu_newNote:
			newEditor();
			break;
		case R.id.editor_menu_remind:
			showDialog(DIALOG_ALERT);
			break;
		case R.id.editor_menu_size:
			showFontSizeSeter();
			break;
		case R.id.editor_menu_delete:
			showDialog(DIALOG_DELETE);
			break;
		// Mode 0 switches to MODE_CHECK_LIST, and any other value switches to 0; getWorkingText
		// runs first under the old mode so the rows' text isn't lost.
		case R.id.editor_menu_checklist:
			getWorkingText(); // update mNoteBean.getContent first
			onCheckListModeChanged(mNoteBean.getCheckListMode(), mNoteBean.getCheckListMode() == 0 ? DBHelper.MODE_CHECK_LIST : 0);
			break;
		// The shared text is the stored form, so in checklist mode it includes the check marks.
		case R.id.editor_menu_share:
			getWorkingText(); // update mNoteBean.getContent first
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, mNoteBean.getContent());
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
			break;
		case R.id.editor_menu_title:
			showDialog(DIALOG_TITLE);
			break;
			case R.id.notesList_menu_setpassword:
			showDialog(DIALOG_PASSWORD);
			break;
		// Clearing only changes the bean; the note is stored unencrypted at the next pause.
		case R.id.notesList_menu_clearpassword:

			new AlertDialog.Builder(NoteEditor.this)
					.setTitle("Zion Note")
					.setMessage("Do you really want to clear password?")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									mNoteBean.setLockStatus(0);
									mNoteBean.setPassword("");
								}
							}).setNegativeButton(android.R.string.no, null)
					.show();
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Opens a blank note in the same folder with the saved default colour; its null title makes
	 * onCreate fill in the new-note defaults. Finishing this editor triggers onPause, which saves
	 * the current note first.
	 */
	private void newEditor() {
		Intent intent = new Intent(NoteEditor.this, NoteEditor.class);
		NoteBean nb = new NoteBean();
		Configuration config = new Configuration(NoteEditor.this);
		nb.setFolderId(mNoteBean.getFolderId());
		nb.setCreateTime(Calendar.getInstance().getTimeInMillis());
		nb.setColor(config.getInt("color", 0));
		nb.setWidgetId(0);

		intent.setAction(NoteEditor.MODE_CREATE_NOTE);
		intent.putExtra("noteBean", nb);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Deletes the note's row and alarm at once, then empties the views so the pause that follows
	 * finish sees empty content and doesn't recreate the note.
	 */
	DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			DBHandler dbh = new DBHandler(NoteEditor.this);
			dbh.delete("note", mNoteBean.getId());
			dbh.close();
			Alert alert = new Alert(NoteEditor.this);
			alert.cancelAlert(mNoteBean.getId());

			// an emptied, unlocked note is not saved back when the editor closes
			mNoteBean.setLockStatus(0);
			mEditTextList.removeAllViews();
			edit.setText("");
			finish();
		}
	};

	// time select listener
	DialogInterface.OnClickListener timeOKListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, alertYear);
			c.set(Calendar.MONTH, alertMonth);
			c.set(Calendar.DATE, alertDay);

			c.set(Calendar.HOUR_OF_DAY, alertHour);
			c.set(Calendar.MINUTE, alertMinute);

			long millis_alert = c.getTimeInMillis();
			
			Calendar calendar = Calendar.getInstance();
			long millis_cur = calendar.getTimeInMillis();

			if (millis_alert < millis_cur) {
				Toast.makeText(NoteEditor.this,
						R.string.canNotSetTheCurrectTime, 1000).show();
				return;
			}
			// A new note gets its alarm when it is first saved and has an id.
			if (mNoteBean.getId() != 0) {
				Alert alert = new Alert(NoteEditor.this);
				alert.alertAtTime(millis_alert, mNoteBean.getId());
			}

			mNoteBean.setAlertTime(millis_alert);
			refreshTitleAlert(millis_alert);
		}
	};
	
	/**
	 * Clears the reminder in the bean and writes 0 to the stored row right away, without waiting
	 * for onPause, then cancels the alarm.
	 */
	DialogInterface.OnClickListener timeCancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			mNoteBean.setAlertTime(0);
			
			// save note
			ContentValues cv = new ContentValues();
			cv.put("alertTime", 0);
			DBHandler dbh = new DBHandler(NoteEditor.this);
			dbh.update("note", cv, mNoteBean.getId());
			refreshTitleAlert(0);
			dbh.close();
			
			// cancel the alarm alert
			Alert alert = new Alert(NoteEditor.this);
			alert.cancelAlert(mNoteBean.getId());
		}
	};

	/**
	 * The Activity creates each managed dialog only once and reuses it, so the time picker, the
	 * title field and the password fields keep their earlier values when shown again; per-show
	 * updates belong in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ALERT:
			View view = getLayoutInflater().inflate(R.layout.remind, null);

			// change date setting
			remind_dateButton = (Button) view
					.findViewById(R.id.editor_remind_bt);
			remind_dateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(DIALOG_CHANGEDATE);
				}
			});

			// time setting
			mTimePicker = (TimePicker) view
					.findViewById(R.id.editor_remind_timePicker);
			mTimePicker.setIs24HourView(true);
			mTimePicker.setCurrentHour(alertHour);
			mTimePicker.setCurrentMinute(alertMinute);
			// Picker changes are copied into the alert fields at once, so timeOKListener reads
			// them when OK is pressed.
			mTimePicker
					.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
						@Override
						public void onTimeChanged(TimePicker view,
								int hourOfDay, int minute) {
							alertHour = hourOfDay;
							alertMinute = minute;
						}
					});

			dialog = new AlertDialog.Builder(this).setTitle(R.string.remind)
					.setView(view)
					.setPositiveButton(R.string.OK, timeOKListener)
					.setNegativeButton(R.string.CancelAlert, timeCancelListener)
					.create();
			break;
		case DIALOG_DELETE:
			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.delete_warn)
					.setPositiveButton(R.string.OK, deleteListener)
					.setNegativeButton(R.string.Cancel, null).create();
			break;
		case DIALOG_CHANGEDATE:
			// Created once, so it starts at the alert date that held when it was first opened.
			dialog = new DatePickerDialog(this, dateListener, alertYear,
					alertMonth, alertDay);
			break;
		case DIALOG_TITLE:
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("Enter Title");

	        final EditText input = new EditText(this);
	        input.setInputType(InputType.TYPE_CLASS_TEXT);
	        builder.setView(input);

	        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                mNoteBean.setTitle(input.getText().toString());
	                setTitleName(mNoteBean.getTitle());
	            }
	        });
	        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.cancel();
	            }
	        });
	        dialog = builder.create();
	        break;

		// An empty password or two entries that differ show a warning whose OK reopens this
		// dialog. A matching pair stores the plain password and locks the note in the bean, and
		// onPause does the encryption.
		case DIALOG_PASSWORD:
			final View password_view = getLayoutInflater().inflate(
					R.layout.set_password, null);
			dialog = new AlertDialog.Builder(NoteEditor.this)
					.setTitle(R.string.setPassword)
					.setView(password_view)
					.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									EditText setPassword_p1 = (EditText) password_view
											.findViewById(R.id.setPassword_p1);
									EditText setPassword_p2 = (EditText) password_view
											.findViewById(R.id.setPassword_p2);

									String pass = setPassword_p1.getText()
											.toString();
									String pass2 = setPassword_p2.getText()
											.toString();
									if (pass.equals("")) {
										final AlertDialog alertDialog = new AlertDialog.Builder(
												NoteEditor.this).create();
										alertDialog.setTitle("Zion Note");
										alertDialog
												.setMessage("Password cannot be empty");
										alertDialog.setIcon(R.drawable.warning);
										alertDialog.setButton("OK",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														alertDialog.dismiss();
														showDialog(DIALOG_PASSWORD);
													}
												});
										alertDialog.show();
									} else if (!pass.equals(pass2)) {
										final AlertDialog alertDialog = new AlertDialog.Builder(
												NoteEditor.this).create();
										alertDialog.setTitle("Zion Note");
										alertDialog
												.setMessage("Password mismatch");
										alertDialog.setIcon(R.drawable.warning);
										alertDialog.setButton("OK",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														alertDialog.dismiss();
														showDialog(DIALOG_PASSWORD);
													}
												});
										alertDialog.show();
									} else {
										mNoteBean.setPassword(pass);
										mNoteBean.setLockStatus(1);
									}
								}
							}).setNegativeButton(R.string.Cancel, null)
					.create();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case DIALOG_ALERT:
			// ---update the date view with current date---
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			remind_dateButton.setText(getDateStrFromCalendar(c));
			break;
		}
		super.onPrepareDialog(id, dialog, args);
	}

	/**
	 * Stores the picked date, with a zero-based month as Calendar uses, and shows it on the
	 * reminder dialog's button.
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			alertYear = year;
			alertMonth = monthOfYear;
			alertDay = dayOfMonth;

			Calendar c = Calendar.getInstance();
			c.set(year, monthOfYear, dayOfMonth);
			remind_dateButton.setText(getDateStrFromCalendar(c));
		}
	};

	/**
	 * Back first closes the size panel, then the palette. Otherwise in widget modes it pushes the
	 * current text to the widget and finishes with RESULT_OK, except that configuring with empty
	 * text sets no result, and then the default Back handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (textSize != null && textSize.isShown()) {
				textSize.setVisibility(View.GONE);
			} else if (color != null && color.isShown()) {
				color.setVisibility(View.GONE);
			} else {
				if (mode.equals(MODE_CREATE_WIDGET)) {
					String content = edit.getText().toString();
					if (!content.equals("") && content != null) {
						mNoteBean.setContent(content);
						AppWidgetManager appWidgetManager = AppWidgetManager
								.getInstance(this);
						NoteWidget.WidgetUtil.updateWidget(this, appWidgetManager, mNoteBean,
								NoteEditor.class);

						Intent resultValue = new Intent();
						resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
								mNoteBean.getWidgetId());
						setResult(RESULT_OK, resultValue);
						finish();
					}
				} else if (mode.endsWith(MODE_VIEW_WIDGET)) {
					String content = edit.getText().toString();
					mNoteBean.setContent(content);
					AppWidgetManager appWidgetManager = AppWidgetManager
							.getInstance(this);
					NoteWidget.WidgetUtil.updateWidget(this, appWidgetManager, mNoteBean,
							NoteEditor.class);

					Intent resultValue = new Intent();
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
							mNoteBean.getWidgetId());
					setResult(RESULT_OK, resultValue);
					finish();
				}
				result = super.onKeyDown(keyCode, event);
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			// Menu is consumed while a panel is open; otherwise it falls through to the default
			// handling.
			if (textSize != null && textSize.isShown()) {
				result = true;
				break;
			}
			if (color != null && color.isShown()) {
				result = true;
				break;
			}
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	/**
	 * Shared by the title swatch, which toggles the palette, and the five palette swatches, which
	 * set the colour.
	 */
	View.OnClickListener colorListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.editor_title_color:
				if (color == null || !color.isShown())
					showColorSelector();
				else
					color.setVisibility(View.GONE);
				break;
			case R.id.editor_color_yellow:
				setColor(YELLOW);
				break;
			case R.id.editor_color_pink:
				setColor(PINK);
				break;
			case R.id.editor_color_blue:
				setColor(BLUE);
				break;
			case R.id.editor_color_green:
				setColor(GREEN);
				break;
			case R.id.editor_color_gray:
				setColor(GRAY);
				break;
			}
		}
	};

	/**
	 * Tapping the main edit hides whichever panel is open.
	 */
	View.OnClickListener editListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (color != null && color.isShown())
				color.setVisibility(View.GONE);
			if (textSize != null && textSize.isShown())
				textSize.setVisibility(View.GONE);
		}
	};

	/**
	 * The palette views are looked up and wired on the first open only, so color stays null until
	 * then, which the null checks elsewhere allow for.
	 */
	private void showColorSelector() {
		if (color == null) {
			color = (LinearLayout) findViewById(R.id.editor_color);

			color_yellow = (ImageView) findViewById(R.id.editor_color_yellow);
			color_pink = (ImageView) findViewById(R.id.editor_color_pink);
			color_blue = (ImageView) findViewById(R.id.editor_color_blue);
			color_green = (ImageView) findViewById(R.id.editor_color_green);
			color_gray = (ImageView) findViewById(R.id.editor_color_gray);

			color_yellow.setOnClickListener(colorListener);
			color_pink.setOnClickListener(colorListener);
			color_blue.setOnClickListener(colorListener);
			color_green.setOnClickListener(colorListener);
			color_gray.setOnClickListener(colorListener);
		}
		color.setVisibility(View.VISIBLE);
	}

	/**
	 * Ids past the background arrays are ignored; a valid id updates the bean, both backgrounds
	 * and closes the palette.
	 */
	private void setColor(int id) {
		if (id >= Background.editor_title_bg.length)
			return;

		mNoteBean.setColor(id);
		title.setBackgroundResource(Background.editor_title_bg[id]);
		bg.setBackgroundResource(Background.editor_edit_bg[id]);

		if (color != null && color.isShown())
			color.setVisibility(View.GONE);
	}

	// font size
	private void showFontSizeSeter() {
		textSize.setVisibility(View.VISIBLE);
		// Inverse of the seek bar mapping: size 16 shows as progress 6.
		sizeBar.setProgress(fontSize - 10);
	}

	private void setTitleName(String name) {
		setTitle(name);
	}

	@Override
	public void onTextChange(int index, boolean hasText) {
		if (index < mEditTextList.getChildCount()) {
			if (hasText) {
				mEditTextList.getChildAt(index).findViewById(R.id.cb_edit_item).setVisibility(View.VISIBLE);
			} else {
				mEditTextList.getChildAt(index).findViewById(R.id.cb_edit_item).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onEditTextDelete (int index, String text) {
		int count = mEditTextList.getChildCount();
		if (count == 1) {
			// the only item, keep the box, do nothing
		} else {
			for (int i = index + 1; i < count; i++) {
				NoteEditText et = (NoteEditText) mEditTextList.getChildAt(i).findViewById(R.id.et_edit_text);
				et.setIndex(i - 1);
			}
			mEditTextList.removeViewAt(index);
			NoteEditText et;
			if (index == 0) {
				et = (NoteEditText) mEditTextList.getChildAt(0).findViewById(R.id.et_edit_text);
			} else {
				et = (NoteEditText) mEditTextList.getChildAt(index - 1).findViewById(R.id.et_edit_text);
			}
			// The cursor is placed where the two texts join.
			int Editposition = et.length();
			et.append(text);
			et.requestFocus();
			et.setSelection(Editposition);
		}
	}

}
