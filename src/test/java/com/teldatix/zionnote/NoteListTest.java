/*
 * Drives the NoteList activity under Robolectric against its real database, which the Notes
 * helpers seed before each test, and checks both what the list shows and what each menu action
 * writes back. Every test seeds folders and notes first and only then calls start(), so the
 * activity reads them when it is created. The list and listView fields hold that activity for the
 * helpers, which stand in for taps, ticks and the back key. Rows come fresh from the adapter via
 * Notes.row, and stored state is checked through Notes.byId, alarms, widget views or files.
 */
package com.teldatix.zionnote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import com.teldatix.sqlite.DBHandler;
import com.teldatix.widget.NoteWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteListTest {
	/**
	 * Set by start() or rebuilt inside a test; every helper below reads these two fields, so they
	 * stay null until then.
	 */
	private NoteList list;
	private ListView listView;

	/**
	 * Mounts external storage before each test so the export test can list files in the external
	 * storage directory.
	 */
	@Before
	public void mount() {
		Notes.mountStorage();
	}

	/**
	 * Must run after seeding, because setupActivity creates, starts and resumes the activity, and
	 * its list reflects the database at that moment.
	 */
	private void start() {
		list = Robolectric.setupActivity(NoteList.class);
		listView = (ListView) list.findViewById(R.id.noteslist_foldersList);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Folder rows and note rows use different layouts, so a row with no folder-name view is read
	 * as a note and its content text is returned.
	 */
	private String rowTitle(int position) {
		View row = Notes.row(listView, position);
		TextView folder = (TextView) row.findViewById(R.id.folderItem_folderName);
		return folder != null ? folder.getText().toString() : text(row, R.id.noteItem_content);
	}

	/**
	 * Uses the note checkbox if the row has one and the folder checkbox otherwise; performClick
	 * fires the box's listener as a tap would, and because the row is a fresh adapter view the
	 * tick counts only through what that listener does.
	 */
	private void tick(int position) {
		View row = Notes.row(listView, position);
		CheckBox box = (CheckBox) row.findViewById(R.id.noteItem_checked);
		(box != null ? box : (CheckBox) row.findViewById(R.id.folderItem_checked)).performClick();
	}

	private void click(int id) {
		list.findViewById(id).performClick();
	}

	/**
	 * Sends the back key straight to onKeyDown, which the folder tests use to leave a folder and
	 * return to the top level.
	 */
	private void back() {
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Inflates the options menu into a PopupMenu's Menu because there is no action bar, then
	 * returns the search item's action view; each call builds a new menu and SearchView.
	 */
	private SearchView search() {
		PopupMenu popup = new PopupMenu(list, listView);
		list.onCreateOptionsMenu(popup.getMenu());
		return (SearchView) popup.getMenu().findItem(R.id.action_search).getActionView();
	}

	/**
	 * Checks the count as well as each title in order, so an extra trailing row fails even when
	 * every listed title matches.
	 */
	private void assertRows(String... titles) {
		assertEquals(titles.length, listView.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], rowTitle(i));
		}
	}

	private String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void startsWithItsList() {
		start();
		assertNotNull(listView);
		assertEquals("My Notes", list.getTitle());
	}

	/**
	 * Folders are expected first in insertion order, then loose notes with folderId -1; "filed"
	 * sits inside Work and must not appear at the top level.
	 */
	@Test
	public void browseShowsFoldersThenLooseNotesWithMarks() {
		int work = Notes.folder("Work");
		Notes.folder("Home");
		long now = System.currentTimeMillis();
		// The extra pairs override Notes.note defaults; the asserts below expect color 3 to give
		// the blue background, a nonzero alertTime the alarm icon and noteLockStatus 1 the lock
		// icon.
		Notes.note("today", -1, "createTime", now, "color", 3, "alertTime", 99, "noteLockStatus", 1);
		// Three days back is 3 × 86400000 ms, so this note is expected to show a weekday name
		// rather than a clock time.
		long old = System.currentTimeMillis() - 3 * 86400000L;
		Notes.note("older", -1, "createTime", old);
		Notes.note("filed", work);
		start();
		assertRows("Work", "Home", "today", "older");
		View today = Notes.row(listView, 2);
		// The kk pattern counts hours 1 to 24, so a note made at 00:30 would print as 24:30.
		assertEquals(new SimpleDateFormat("kk:mm").format(new Date(now)), text(today, R.id.noteItem_createTime));
		assertEquals(View.VISIBLE, today.findViewById(R.id.noteItem_lock).getVisibility());
		assertEquals(View.VISIBLE, today.findViewById(R.id.noteItem_alarm).getVisibility());
		// getCreatedFromResId reports which drawable resource the background was loaded from, so
		// the colour is checked by resource rather than by pixels.
		assertEquals(R.drawable.item_bg_blue, shadowOf(today.findViewById(R.id.noteItem_bg_linearLayout)
				.getBackground()).getCreatedFromResId());
		View older = Notes.row(listView, 3);
		assertEquals(new SimpleDateFormat("EEEE").format(new Date(old)), text(older, R.id.noteItem_createTime));
		assertEquals(View.GONE, older.findViewById(R.id.noteItem_lock).getVisibility());
		assertEquals(View.GONE, older.findViewById(R.id.noteItem_alarm).getVisibility());
	}

	@Test
	public void folderOpensWithItsNotesAndBackReturns() {
		int work = Notes.folder("Work");
		Notes.note("one", work);
		Notes.note("two", work);
		Notes.note("loose", -1);
		start();
		// Tapping the folder row reuses the same list for that folder's notes and sets the title
		// to its name; back restores the folder plus the loose note.
		Notes.row(listView, 0).performClick();
		assertEquals("Work", list.getTitle());
		assertRows("one", "two");
		back();
		assertEquals("My Notes", list.getTitle());
		assertRows("Work", "loose");
	}

	@Test
	public void newNoteOpensEditorInTheCurrentFolder() {
		int work = Notes.folder("Work");
		start();
		// Top level and folder view use different new-note menu items; each passes a NoteBean
		// whose folderId is -1 at the top level and the open folder's id inside it.
		shadowOf(list).clickMenuItem(R.id.notesList_menu_newNote);
		// getNextStartedActivity removes the intent it returns, so the later call sees only the
		// second start.
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(NoteEditor.MODE_CREATE_NOTE, intent.getAction());
		assertEquals(-1, ((NoteBean) intent.getSerializableExtra("noteBean")).getFolderId());
		Notes.row(listView, 0).performClick();
		shadowOf(list).clickMenuItem(R.id.folder_menu_newNote);
		intent = shadowOf(list).getNextStartedActivity();
		assertEquals(NoteEditor.class.getName(), intent.getComponent().getClassName());
		assertEquals(work, ((NoteBean) intent.getSerializableExtra("noteBean")).getFolderId());
	}

	@Test
	public void newFolderNeedsAName() {
		start();
		shadowOf(list).clickMenuItem(R.id.notesList_menu_newFolder);
		// An OK with an empty name must keep the panel shown and add no row.
		click(R.id.noteList_newFOlder_ok);
		assertTrue(list.findViewById(R.id.notelist_newFolder).isShown());
		assertEquals(0, listView.getAdapter().getCount());
		((EditText) list.findViewById(R.id.noteList_newFolder_edit)).setText("Trips");
		click(R.id.noteList_newFOlder_ok);
		assertFalse(list.findViewById(R.id.notelist_newFolder).isShown());
		// The menu item is chosen again because a successful OK hides the new-folder panel.
		shadowOf(list).clickMenuItem(R.id.notesList_menu_newFolder);
		((EditText) list.findViewById(R.id.noteList_newFolder_edit)).setText("Recipes");
		click(R.id.noteList_newFOlder_ok);
		assertRows("Trips", "Recipes");
	}

	@Test
	public void renameFolder() {
		int work = Notes.folder("Work");
		start();
		Notes.row(listView, 0).performClick();
		// Renaming reuses the new-folder panel and its edit field; the title changes at once, and
		// the stored name is read back through a fresh DBHandler that is closed afterwards.
		shadowOf(list).clickMenuItem(R.id.folder_menu_modify);
		((EditText) list.findViewById(R.id.noteList_newFolder_edit)).setText("Office");
		click(R.id.noteList_newFOlder_ok);
		assertEquals("Office", list.getTitle());
		back();
		assertRows("Office");
		DBHandler db = new DBHandler(list);
		assertEquals("Office", db.getFolderName(work));
		db.close();
	}

	@Test
	public void moveNeedsAFolder() {
		Notes.note("alone", -1);
		start();
		// With no folders, move-in shows an alert instead of opening the move panel.
		shadowOf(list).clickMenuItem(R.id.notesList_menu_moveIn);
		assertEquals("No folders found!", latestMessage());
		assertFalse(list.findViewById(R.id.notelist_move).isShown());
	}

	@Test
	public void moveNotesIntoAFolderAndOut() {
		Notes.folder("Work");
		int home = Notes.folder("Home");
		int a = Notes.note("a", -1);
		Notes.note("b", -1);
		int c = Notes.note("c", -1);
		start();
		shadowOf(list).clickMenuItem(R.id.notesList_menu_moveIn);
		// Rows 0 and 1 are the two folders, so ticking 2 and 4 picks notes a and c; item 1 in the
		// folder dialog is the second folder, Home.
		tick(2);
		tick(4);
		click(R.id.notelist_move_Ok);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertRows("Work", "Home", "b");
		assertEquals(home, Notes.byId(a).getFolderId());
		assertEquals(home, Notes.byId(c).getFolderId());

		Notes.row(listView, 1).performClick();
		// Inside Home the rows are a then c, so ticking row 1 moves c back to the top level;
		// moving out needs no folder choice.
		shadowOf(list).clickMenuItem(R.id.folder_menu_moveOut);
		tick(1);
		click(R.id.notelist_move_Ok);
		assertRows("a");
		assertEquals(-1, Notes.byId(c).getFolderId());
	}

	@Test
	public void deleteTickedFoldersAndNotes() {
		AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		// A real widget from the shadow AppWidgetManager lets the test see the widget's view
		// change when its note is deleted.
		int widgetId = shadowOf(widgets).createWidget(NoteWidget.class, R.layout.widget);
		int work = Notes.folder("Work");
		Notes.folder("Home");
		int inWork = Notes.note("in work", work);
		int onWidget = Notes.note("on widget", -1, "widgetId", widgetId);
		int kept = Notes.note("kept", -1);
		int other = Notes.note("other", -1);
		// Alarms are set for three notes so the test can show that deleting drops the alarms of
		// deleted notes, including one inside a deleted folder.
		for (int id : new int[] { inWork, kept, other }) {
			Notes.remind(id);
		}
		start();
		shadowOf(list).clickMenuItem(R.id.notesList_menu_delete);
		// The rows are Work, Home, on widget, kept, other, so ticking 0, 2 and 4 deletes the Work
		// folder with its note, plus two loose notes.
		tick(0);
		tick(2);
		tick(4);
		click(R.id.notelist_delete_Ok);
		assertRows("Home", "kept");
		assertNull(Notes.byId(inWork));
		assertNull(Notes.byId(onWidget));
		assertNull(Notes.byId(other));
		// Notes.alarms returns each alarm intent's action, which holds the note id as a string, so
		// only kept's id may remain.
		assertEquals(Arrays.asList("" + kept), Notes.alarms());
		assertEquals(list.getString(R.string.widget_contentHasBeenDeleted),
				((TextView) shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.widget_text)).getText());
	}

	@Test
	public void searchFiltersByTitleAsYouType() {
		Notes.folder("Shopping");
		Notes.folder("Work");
		Notes.note("shop list", -1);
		Notes.note("Diary", -1);
		start();
		SearchView search = search();
		// Matching ignores case and covers folder rows and note rows alike; an empty query brings
		// every row back.
		search.setQuery("SHOP", false);
		assertRows("Shopping", "shop list");
		search.setQuery("", false);
		assertRows("Shopping", "Work", "shop list", "Diary");
	}

	@Test
	public void deleteAndMoveActOnTheTickedRowsOfASearch() {
		int work = Notes.folder("Work");
		int budget = Notes.note("budget", work);
		int meeting = Notes.note("meeting", work);
		int diary = Notes.note("Diary", -1);
		Notes.note("Dinner", -1);
		start();
		search().setQuery("dia", false);
		// While the query "dia" filters the list, row 0 is Diary, so delete acts on filtered
		// positions; afterwards the list shows every remaining top-level row.
		shadowOf(list).clickMenuItem(R.id.notesList_menu_delete);
		tick(0);
		click(R.id.notelist_delete_Ok);
		assertNull(Notes.byId(diary));
		assertRows("Work", "Dinner");

		Notes.row(listView, 0).performClick();
		// Inside Work the query "meet" leaves meeting at row 0, so only it moves out and budget
		// stays in the folder.
		search().setQuery("meet", false);
		shadowOf(list).clickMenuItem(R.id.folder_menu_moveOut);
		tick(0);
		click(R.id.notelist_move_Ok);
		assertEquals(-1, Notes.byId(meeting).getFolderId());
		assertEquals(work, Notes.byId(budget).getFolderId());
	}

	@Test
	public void exportWritesEveryNoteByFolder() throws Exception {
		int work = Notes.folder("Work");
		Notes.note("loose text", -1);
		Notes.note("work text", work);
		start();
		shadowOf(list).clickMenuItem(R.id.notesList_menu_output);
		// Exactly one file named note_, four digits, an underscore, four digits and .txt must
		// appear in the external storage root.
		File[] files = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.matches("note_\\d{4}_\\d{4}\\.txt"));
		assertEquals(1, files.length);
		String text = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
		// Loose notes must be written before the folder's name, and the folder's notes after it.
		assertTrue(text.indexOf("loose text") < text.indexOf("Work"));
		assertTrue(text.indexOf("Work") < text.indexOf("work text"));
	}

	@Test
	public void backupAndRestoreBringBackFoldersAndNotes() {
		int work = Notes.folder("Work");
		// The content holds a newline, an ampersand and a less-than sign, so the backup has to
		// carry them intact through restore.
		String content = "line1\nline2 & x < y";
		int a = Notes.note(content, work, "noteTitle", "first", "color", 2, "noteCheckListMode", 1);
		int b = Notes.note("sealed", -1, "notePassword", "secret", "noteLockStatus", 1);
		start();
		shadowOf(list).clickMenuItem(R.id.notesList_menu_more_backup);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Removes the folder and note b after the backup so restore has to recreate them; the
		// later checks also expect the original ids back.
		DBHandler db = new DBHandler(list);
		db.delete("note_folder", work);
		db.delete(work);
		db.delete("note", b);
		db.close();

		shadowOf(list).clickMenuItem(R.id.notesList_menu_more_restore);
		// Notes.press also idles the main looper so work the button posted runs before the
		// asserts.
		Notes.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertRows("Work", "sealed");
		NoteBean first = Notes.byId(a);
		assertEquals(content, first.getContent());
		assertEquals("first", first.getTitle());
		assertEquals(work, first.getFolderId());
		assertEquals(2, first.getColor());
		assertEquals(1, first.getCheckListMode());
		NoteBean sealed = Notes.byId(b);
		assertEquals("secret", sealed.getPassword());
		assertEquals(1, sealed.getLockStatus());

		db = new DBHandler(list);
		db.delete("note", b);
		db.close();
		// Deletes b again and only creates a new NoteList; finding b back shows that creating the
		// activity restores from the backup with no menu choice.
		ActivityController<NoteList> again = Robolectric.buildActivity(NoteList.class).create();
		assertNotNull(Notes.byId(b));
		again.destroy();
	}

	@Test
	public void aboutShowsTheAppsName() {
		start();
		shadowOf(list).clickMenuItem(R.id.notesList_menu_more_about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof AboutDialog);
		assertEquals(list.getString(R.string.app_name), shadowOf(about).getTitle());
		assertTrue(about.isShowing());
	}

	@Test
	public void lockedNoteAsksForItsPassword() {
		start();
		shadowOf(list).clickMenuItem(R.id.notesList_menu_newNote);
		// The locked note is made through the editor itself, and its full pause, stop and destroy
		// run before the list is rebuilt; the rows below expect the note to be stored by then.
		ActivityController<NoteEditor> editor = Robolectric.buildActivity(NoteEditor.class,
				shadowOf(list).getNextStartedActivity()).setup();
		((EditText) editor.get().findViewById(R.id.editor_edit)).setText("my secret");
		Notes.setPassword(editor.get(), "pw", "pw");
		editor.pause().stop().destroy();
		// A new NoteList is built so its list reads the note the editor just stored.
		list = Robolectric.buildActivity(NoteList.class).setup().get();
		listView = (ListView) list.findViewById(R.id.noteslist_foldersList);

		// The tap goes to the row's background layout rather than the row view.
		Notes.row(listView, 0).findViewById(R.id.noteItem_bg_linearLayout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Notes.field(dialog).setText("wrong");
		Notes.press(dialog, DialogInterface.BUTTON_POSITIVE);
		// A wrong password shows an alert and starts no activity.
		assertEquals("Invalid password", latestMessage());
		assertNull(shadowOf(list).getNextStartedActivity());

		Notes.row(listView, 0).findViewById(R.id.noteItem_bg_linearLayout).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		Notes.field(dialog).setText("pw");
		Notes.press(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// The right password opens the editor in view mode, and the editor is expected to show the
		// saved content.
		assertEquals(NoteEditor.MODE_VIEW_NOTE, intent.getAction());
		NoteEditor opened = Robolectric.buildActivity(NoteEditor.class, intent).setup().get();
		assertEquals("my secret", ((EditText) opened.findViewById(R.id.editor_edit)).getText().toString());
	}
}
