/*
 * Robolectric tests for NoteEditor. They open the editor the way NoteList does, with a mode as the
 * action and a NoteBean as the "noteBean" extra, and drive it through its menu, views and dialogs.
 * They then leave it through the lifecycle and read the stored note back through DBHandler or the
 * Notes helpers. Most changes are stored only on leaving, so checks of stored data generally come
 * after leave(). The tests cover saving, titles, colours, font size, checklists, reminders,
 * deletion, sharing and password locking.
 */
package com.teldatix.zionnote;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.teldatix.noteview.NoteEditText;
import com.teldatix.sqlite.DBHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {
	private ActivityController<NoteEditor> controller;
	private NoteEditor editor;

	/** Opens the editor as NoteList does: the mode as action, the note as the "noteBean" extra. */
	private void open(String mode, NoteBean bean) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteEditor.class);
		intent.setAction(mode);
		intent.putExtra("noteBean", bean);
		controller = Robolectric.buildActivity(NoteEditor.class, intent).setup();
		editor = controller.get();
	}

	/**
	 * The bean has no id, an empty title and password and a creation time of now; nothing is
	 * stored until the editor is left.
	 */
	private void openNew(int folderId) {
		NoteBean bean = new NoteBean();
		bean.setFolderId(folderId);
		bean.setCreateTime(System.currentTimeMillis());
		bean.setTitle("");
		bean.setPassword("");
		open(NoteEditor.MODE_CREATE_NOTE, bean);
	}

	private void openSaved(int id) {
		open(NoteEditor.MODE_VIEW_NOTE, Notes.byId(id));
	}

	private void leave() {
		// Destroying after pause and stop runs the editor's save-on-leave before this returns.
		controller.pause().stop().destroy();
	}

	private EditText page() {
		return (EditText) editor.findViewById(R.id.editor_edit);
	}

	private void menu(int id) {
		shadowOf(editor).clickMenuItem(id);
	}

	private ArrayList<NoteBean> loose() {
		DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
		// Folder id -1 selects the loose notes; tests count them to see whether a note was kept or
		// deleted.
		ArrayList<NoteBean> notes = db.getNoteInFolder(-1);
		db.close();
		return notes;
	}

	@Test
	public void writingSavesOnLeaving() {
		openNew(-1);
		page().setText("Shopping list for Saturday");
		// Pausing and resuming before leaving must not store two copies; the count below stays 1.
		controller.pause().resume();
		leave();
		assertEquals(1, loose().size());
		NoteBean saved = loose().get(0);
		// An untitled note takes its first ten characters plus "..": "Shopping list for Saturday"
		// becomes "Shopping l..".
		assertEquals("Shopping l..", saved.getTitle());

		openSaved(saved.getId());
		assertEquals("Shopping list for Saturday", page().getText().toString());
		page().setText("short");
		leave();
		assertEquals("short", Notes.byId(saved.getId()).getContent());

		Notes.remind(saved.getId());
		openSaved(saved.getId());
		// Emptying a saved note's text deletes the note and cancels its alarm when the editor is
		// left.
		page().setText("");
		leave();
		assertEquals(0, loose().size());
		assertTrue(Notes.alarms().isEmpty());
	}

	@Test
	public void titleComesFromItsDialog() {
		openNew(-1);
		page().setText("text");
		menu(R.id.editor_menu_title);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Notes.field(dialog).setText("Groceries");
		// The title dialog's positive button sets the activity title; the title is stored when the
		// editor is left.
		Notes.press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Groceries", editor.getTitle());
		leave();
		assertEquals("Groceries", loose().get(0).getTitle());
	}

	@Test
	public void chosenColourPaintsTheNoteAndBecomesTheDefault() {
		openNew(-1);
		page().setText("blue note");
		// The title's colour button shows the palette, and a swatch repaints both the title bar
		// and the page.
		editor.findViewById(R.id.editor_title_color).performClick();
		assertTrue(editor.findViewById(R.id.editor_color).isShown());
		editor.findViewById(R.id.editor_color_blue).performClick();
		assertEquals(R.drawable.notepad_title_blue,
				shadowOf(editor.findViewById(R.id.editor_title).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.notepad_bg_blue,
				shadowOf(editor.findViewById(R.id.editor_bg).getBackground()).getCreatedFromResId());
		leave();
		assertEquals(3, loose().get(0).getColor());

		Notes.mountStorage();
		NoteList list = Robolectric.setupActivity(NoteList.class);
		// A new note started from the list takes the last chosen colour, 3, as its default.
		shadowOf(list).clickMenuItem(R.id.notesList_menu_newNote);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(3, ((NoteBean) intent.getSerializableExtra("noteBean")).getColor());
		controller = Robolectric.buildActivity(NoteEditor.class, intent).setup();
		editor = controller.get();
		editor.findViewById(R.id.editor_title_color).performClick();
		editor.findViewById(R.id.editor_color_green).performClick();
		page().setText("green note");
		leave();
		// A note made green is stored with colour 2.
		assertEquals(2, loose().get(1).getColor());
	}

	@Test
	public void fontSizeIsKeptForNextTime() {
		openNew(-1);
		menu(R.id.editor_menu_size);
		assertTrue(editor.findViewById(R.id.editor_textSize).isShown());
		SeekBar bar = (SeekBar) editor.findViewById(R.id.editor_textsize_seekBar);
		// setProgress does not call onStopTrackingTouch, so the listener is called by hand.
		// Progress maps to size as progress plus 10: 14 gives 24sp here and 4 gives 14sp below.
		bar.setProgress(14);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		float size = page().getTextSize();
		// getTextSize is in pixels, so the expected sp value is multiplied by scaledDensity.
		assertEquals(24 * editor.getResources().getDisplayMetrics().scaledDensity, size, 0.01);
		leave();
		openNew(-1);
		// The chosen size is kept and applied to the next new note.
		assertEquals(size, page().getTextSize(), 0.01);
		leave();

		int id = Notes.note("apples\npears", -1);
		openSaved(id);
		menu(R.id.editor_menu_checklist);
		((CheckBox) items().getChildAt(0).findViewById(R.id.cb_edit_item)).performClick();
		// Typing into the empty trailing row turns it into a third item.
		item(2).setText("plums");
		menu(R.id.editor_menu_size);
		bar = (SeekBar) editor.findViewById(R.id.editor_textsize_seekBar);
		bar.setProgress(4);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// The size also applies to the checklist rows.
		assertEquals(14 * editor.getResources().getDisplayMetrics().scaledDensity, item(0).getTextSize(), 0.01);
		leave();
		// In checklist mode each item is stored as a tag, a space and its text, ending with a
		// newline; the trailing empty row adds nothing.
		assertEquals(NoteEditor.TAG_CHECKED + " apples\n" + NoteEditor.TAG_UNCHECKED + " pears\n"
				+ NoteEditor.TAG_UNCHECKED + " plums\n", Notes.byId(id).getContent());
	}

	/** Picks tomorrow (or yesterday) in the reminder dialog and presses OK. */
	private void remind(int days) {
		menu(R.id.editor_menu_remind);
		AlertDialog remind = ShadowAlertDialog.getLatestAlertDialog();
		// The button in the reminder dialog opens a date picker, and the day is moved from today
		// by days.
		remind.findViewById(R.id.editor_remind_bt).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		Notes.press(date, DialogInterface.BUTTON_POSITIVE);
		Notes.press(remind, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void reminderSetsAnAlarmForTheNote() {
		int id = Notes.note("call the bank", -1);
		openSaved(id);
		remind(1);
		// Alarms are listed by the note id as a string.
		assertEquals(Arrays.asList("" + id), Notes.alarms());
		assertTrue(editor.findViewById(R.id.editor_title_alertTime).isShown());
		menu(R.id.editor_menu_remind);
		// Cancelling from the reminder dialog stores an alert time of 0 at once, before leaving,
		// removes the alarm and hides the time label.
		Notes.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(Notes.alarms().isEmpty());
		assertEquals(0, Notes.byId(id).getAlertTime());
		assertFalse(editor.findViewById(R.id.editor_title_alertTime).isShown());
		leave();

		openNew(-1);
		page().setText("new with reminder");
		remind(1);
		leave();
		// Index 1, because the note made at the start of the test is also loose. The new note's
		// reminder is stored on leaving, with a future time and an alarm under its new id.
		NoteBean saved = loose().get(1);
		assertTrue(saved.getAlertTime() > System.currentTimeMillis());
		assertEquals(Arrays.asList("" + saved.getId()), Notes.alarms());
	}

	@Test
	public void reminderInThePastIsRefused() {
		int id = Notes.note("too late", -1);
		openSaved(id);
		// Yesterday is refused with a toast, and no alarm or time label appears.
		remind(-1);
		assertEquals(editor.getString(R.string.canNotSetTheCurrectTime), ShadowToast.getTextOfLatestToast());
		assertTrue(Notes.alarms().isEmpty());
		assertFalse(editor.findViewById(R.id.editor_title_alertTime).isShown());
	}

	@Test
	public void deleteRemovesTheNoteAndItsReminder() {
		int id = Notes.note("old note", -1);
		openSaved(id);
		remind(1);
		menu(R.id.editor_menu_delete);
		// Confirming deletion finishes the editor and removes both the row and the alarm.
		Notes.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
		leave();
		assertNull(Notes.byId(id));
		assertTrue(Notes.alarms().isEmpty());

		// Deleting a new note that was never stored leaves nothing behind, even though text was
		// typed.
		openNew(-1);
		page().setText("never kept");
		menu(R.id.editor_menu_delete);
		Notes.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		leave();
		assertEquals(0, loose().size());
	}

	private LinearLayout items() {
		return (LinearLayout) editor.findViewById(R.id.note_edit_list);
	}

	private NoteEditText item(int index) {
		return (NoteEditText) items().getChildAt(index).findViewById(R.id.et_edit_text);
	}

	private void key(View view, int keyCode) {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	@Test
	public void checkListItemsFollowTheKeys() {
		int id = Notes.note("milk\neggs", -1);
		openSaved(id);
		menu(R.id.editor_menu_checklist);
		assertTrue(items().isShown());
		assertFalse(page().isShown());
		// "milk\neggs" gives three rows: one per line plus an empty trailing row for new input.
		assertEquals(3, items().getChildCount());
		View emptyBox = items().getChildAt(2).findViewById(R.id.cb_edit_item);
		item(2).setText("bread");
		// The empty row's checkbox stays hidden until the row has text.
		assertEquals(View.VISIBLE, emptyBox.getVisibility());
		item(2).setText("");
		assertEquals(View.GONE, emptyBox.getVisibility());

		item(2).setText("bread");
		// Enter on a filled row adds a new empty row after it and leaves the text in place.
		key(item(2), KeyEvent.KEYCODE_ENTER);
		assertEquals(4, items().getChildCount());
		assertEquals("bread", item(2).getText().toString());
		assertEquals("", item(3).getText().toString());

		item(1).setSelection(0);
		// Del with the cursor at the start of a row joins it onto the row above, so "milk" and
		// "eggs" become "milkeggs" and four rows become three.
		key(item(1), KeyEvent.KEYCODE_DEL);
		assertEquals(3, items().getChildCount());
		assertEquals("milkeggs", item(0).getText().toString());

		CheckBox box = (CheckBox) items().getChildAt(0).findViewById(R.id.cb_edit_item);
		box.performClick();
		// Ticking strikes the text through; it is unticked again before switching back.
		assertTrue((item(0).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		box.performClick();
		menu(R.id.editor_menu_checklist);
		// Switching back writes one plain line per item; nothing is ticked, so no tag appears and
		// checklist mode 0 is stored.
		assertEquals("milkeggs\nbread\n", page().getText().toString());
		leave();
		assertEquals(0, Notes.byId(id).getCheckListMode());
	}

	@Test
	public void tickedItemsKeepTheirMarks() {
		int id = Notes.note("tea\ncake", -1);
		openSaved(id);
		menu(R.id.editor_menu_checklist);
		((CheckBox) items().getChildAt(1).findViewById(R.id.cb_edit_item)).performClick();
		leave();
		NoteBean saved = Notes.byId(id);
		// A note left in checklist view is stored with mode 1, and every line is tagged as ticked
		// or not.
		assertEquals(1, saved.getCheckListMode());
		assertEquals(NoteEditor.TAG_UNCHECKED + " tea\n" + NoteEditor.TAG_CHECKED + " cake\n", saved.getContent());
		openSaved(id);
		assertTrue(((CheckBox) items().getChildAt(1).findViewById(R.id.cb_edit_item)).isChecked());
		menu(R.id.editor_menu_checklist);
		// Back in plain text, only ticked lines keep their tag; unticked lines lose it.
		assertEquals("tea\n" + NoteEditor.TAG_CHECKED + " cake\n", page().getText().toString());
	}

	@Test
	public void shareSendsTheText() {
		openNew(-1);
		page().setText("hello there");
		menu(R.id.editor_menu_share);
		// Share starts ACTION_SEND with the page text in EXTRA_TEXT.
		Intent sent = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("hello there", sent.getStringExtra(Intent.EXTRA_TEXT));
		// Coming back from the share and then leaving still stores exactly one note.
		controller.pause().stop().restart().resume();
		leave();
		assertEquals(1, loose().size());
	}

	@Test
	public void passwordMustBeGivenTwiceTheSame() {
		openNew(-1);
		AlertDialog warning = Notes.setPassword(editor, "", "");
		assertEquals("Password cannot be empty", shadowOf(warning).getMessage().toString());
		warning = Notes.setPassword(editor, "abc", "abd");
		assertEquals("Password mismatch", shadowOf(warning).getMessage().toString());
		Notes.press(warning, DialogInterface.BUTTON_POSITIVE);
		// Confirming the warning brings the password dialog back, since its first field is found
		// again.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.setPassword_p1) != null);
	}

	@Test
	public void passwordLocksTheNoteUntilCleared() {
		int id = Notes.note("my secret", -1, "noteTitle", "");
		openSaved(id);
		// The lock is stored on leaving: status 1, the empty title kept, and content and password
		// both stored differently from what was typed.
		Notes.setPassword(editor, "pw", "pw");
		leave();
		NoteBean locked = Notes.byId(id);
		assertEquals(1, locked.getLockStatus());
		assertEquals("", locked.getTitle());
		assertNotEquals("my secret", locked.getContent());
		assertNotEquals("pw", locked.getPassword());

		openSaved(id);
		// Opened directly in view mode, the editor shows the plain text with no prompt.
		assertEquals("my secret", page().getText().toString());
		leave();
		// Leaving again stores the same password value, so it is not transformed a second time.
		assertEquals(locked.getPassword(), Notes.byId(id).getPassword());
		openSaved(id);
		assertEquals("my secret", page().getText().toString());

		menu(R.id.notesList_menu_clearpassword);
		// Clearing the password and confirming unlocks the note, which is then stored with status
		// 0 and plain content.
		Notes.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		leave();
		assertEquals(0, Notes.byId(id).getLockStatus());
		assertEquals("my secret", Notes.byId(id).getContent());
	}

	@Test
	public void newNoteFromTheEditor() {
		int work = Notes.folder("Work");
		openNew(work);
		// New note from the editor starts create mode in the same folder and finishes the current
		// editor.
		menu(R.id.editor_menu_newNote);
		Intent intent = shadowOf(editor).getNextStartedActivity();
		assertEquals(NoteEditor.MODE_CREATE_NOTE, intent.getAction());
		assertEquals(work, ((NoteBean) intent.getSerializableExtra("noteBean")).getFolderId());
		assertTrue(editor.isFinishing());
		leave();
		open(intent.getAction(), (NoteBean) intent.getSerializableExtra("noteBean"));
		// A new note with an empty title shows "New Note" as the activity title.
		assertEquals("New Note", editor.getTitle());
	}
}
