/*
 * Robolectric tests for the note widget from end to end. A ShadowAppWidgetManager acts as the
 * home-screen host, each widget is configured by running NoteEditor with the configure action, and
 * the widget's text, background and tap intent are read back from the views the host inflated.
 * Edits made on the widget or from NoteList must reach both the widget and the database row found
 * by widget id. The host's update and delete broadcasts, emptied notes and locked notes are
 * covered as well.
 */
package com.teldatix.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teldatix.sqlite.DBHandler;
import com.teldatix.util.PasswordCheck;
import com.teldatix.zionnote.NoteBean;
import com.teldatix.zionnote.NoteEditor;
import com.teldatix.zionnote.NoteList;
import com.teldatix.zionnote.Notes;
import com.teldatix.zionnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteWidgetTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new test instance for each test, so widgets created in one test never reach
	 * another.
	 */
	private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(context));

	/** Types the text in the editor the intent opens and leaves it with Back. */
	private NoteEditor write(Intent intent, String text) {
		// setup runs the editor up to resume; Back followed by pause, stop and destroy is the
		// leaving path on which the editor saves.
		ActivityController<NoteEditor> controller = Robolectric.buildActivity(NoteEditor.class, intent).setup();
		NoteEditor editor = controller.get();
		((EditText) editor.findViewById(R.id.editor_edit)).setText(text);
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		controller.pause().stop().destroy();
		return editor;
	}

	private int addWidget(String text) {
		// Each call makes a new widget id bound to NoteWidget and the widget layout.
		int widgetId = host.createWidget(NoteWidget.class, R.layout.widget);
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		configure.setComponent(new ComponentName(context, NoteEditor.class));
		configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		NoteEditor editor = write(configure, text);
		// RESULT_OK is what tells the host that configuration succeeded and the widget should
		// stay.
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		return widgetId;
	}

	private String shown(int widgetId) {
		// getViewFor gives the view inflated from the last RemoteViews the provider pushed for
		// that id.
		return ((TextView) host.getViewFor(widgetId).findViewById(R.id.widget_text)).getText().toString();
	}

	private Intent tap(int widgetId) {
		host.getViewFor(widgetId).findViewById(R.id.widget_layout).performClick();
		// The click fires the widget's PendingIntent, which starts the activity through the
		// application, so the intent is taken from there.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the list's first row as a user would; returns the editor's intent. */
	private Intent openFromList() {
		Notes.mountStorage();
		NoteList list = Robolectric.setupActivity(NoteList.class);
		Notes.row((ListView) list.findViewById(R.id.noteslist_foldersList), 0)
				.findViewById(R.id.noteItem_bg_linearLayout).performClick();
		return shadowOf(list).getNextStartedActivity();
	}

	private NoteBean note(int widgetId) {
		DBHandler db = new DBHandler(context);
		// This lookup is by widget id, as in NoteWidget.onUpdate, and gives null once the row is
		// gone.
		NoteBean bean = db.getNoteBean(widgetId);
		db.close();
		return bean;
	}

	private Intent hostIntent(String action) {
		// An explicit component makes the broadcast reach NoteWidget only.
		return new Intent(action).setComponent(new ComponentName(context, NoteWidget.class));
	}

	@Test
	public void widgetShowsItsNoteAndOpensIt() {
		int first = addWidget("first widget note");
		int second = addWidget("second note");
		assertEquals("first widget note", shown(first));
		assertEquals("second note", shown(second));
		// A note made without choosing a colour gets the yellow small background.
		assertEquals(R.drawable.widget_bg_small_yellow,
				shadowOf(host.getViewFor(first).findViewById(R.id.widget_layout).getBackground()).getCreatedFromResId());

		Intent open = tap(first);
		// The action joins the widget id with the mode, so two widgets' PendingIntents differ;
		// with request code 0 and FLAG_UPDATE_CURRENT, equal actions would share one
		// PendingIntent.
		assertEquals(first + NoteEditor.MODE_VIEW_WIDGET, open.getAction());
		write(open, "edited on the widget");
		assertEquals("edited on the widget", shown(first));
		assertEquals("edited on the widget", note(first).getContent());

		// An edit made from the list, not from the widget, must also refresh the widget.
		write(openFromList(), "edited in the app");
		assertEquals("edited in the app", shown(first));
		// FLAG_UPDATE_CURRENT replaced the extras, so the next tap carries the new content.
		assertEquals("edited in the app", ((NoteBean) tap(first).getSerializableExtra("noteBean")).getContent());
	}

	@Test
	public void updateAndRemovalFollowTheHost() {
		int widgetId = addWidget("note");
		DBHandler db = new DBHandler(context);
		ContentValues values = new ContentValues();
		values.put("content", "changed elsewhere");
		// Colour 3 must give the blue background, as checked below.
		values.put("color", 3);
		// The row is changed directly in the database, so only the host's update broadcast can
		// refresh the widget.
		db.update("note", values, "widgetId=?", new String[] { "" + widgetId });
		db.close();
		context.sendBroadcast(hostIntent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId }));
		// sendBroadcast only queues the delivery on the main looper; idling it runs onUpdate.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("changed elsewhere", shown(widgetId));
		assertEquals(R.drawable.widget_bg_small_blue,
				shadowOf(host.getViewFor(widgetId).findViewById(R.id.widget_layout).getBackground()).getCreatedFromResId());

		// An alarm is set so that the deletion can be seen cancelling it.
		Notes.remind(note(widgetId).getId());
		// the host sends the deletion to the widget's own provider
		host.getAppWidgetProviderFor(widgetId).onReceive(context,
				hostIntent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
						.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		// onDeleted cancels the note's alarm and removes the row for the widget id.
		assertNull(note(widgetId));
		assertTrue(Notes.alarms().isEmpty());
	}

	@Test
	public void emptiedWidgetNoteShowsTheDeletedText() {
		int widgetId = addWidget("soon gone");
		Notes.remind(note(widgetId).getId());
		// Clearing the text in the editor the widget opened deletes the note and its alarm, and
		// the widget switches to the deleted-content text.
		write(tap(widgetId), "");
		assertNull(note(widgetId));
		assertTrue(Notes.alarms().isEmpty());
		assertEquals(context.getString(R.string.widget_contentHasBeenDeleted), shown(widgetId));

		int other = addWidget("gone from the app");
		// Emptying the note from the list has the same effect on a second widget.
		write(openFromList(), "");
		assertNull(note(other));
		assertEquals(context.getString(R.string.widget_contentHasBeenDeleted), shown(other));
	}

	@Test
	public void lockedWidgetNoteAsksForItsPassword() {
		int widgetId = addWidget("private");
		ActivityController<NoteEditor> controller = Robolectric.buildActivity(NoteEditor.class, tap(widgetId)).setup();
		// Setting a password in the editor opened from the widget locks the note on leaving, after
		// which the widget shows the title instead of the content.
		Notes.setPassword(controller.get(), "pw", "pw");
		controller.pause().stop().destroy();
		assertEquals(note(widgetId).getTitle(), shown(widgetId));

		Intent check = tap(widgetId);
		// The tap now opens PasswordCheck instead of the editor.
		assertEquals(PasswordCheck.class.getName(), check.getComponent().getClassName());
		PasswordCheck activity = Robolectric.buildActivity(PasswordCheck.class, check).setup().get();
		Notes.field(ShadowAlertDialog.getLatestAlertDialog()).setText("wrong");
		Notes.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// A wrong password shows the message; confirming it returns to the prompt for a second
		// try.
		assertEquals("Invalid password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Notes.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Notes.field(ShadowAlertDialog.getLatestAlertDialog()).setText("pw");
		Notes.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent open = shadowOf(activity).getNextStartedActivity();
		// After the right password, PasswordCheck opens the editor in this widget's mode, the
		// editor shows the plain text, and PasswordCheck finishes.
		assertEquals(widgetId + NoteEditor.MODE_VIEW_WIDGET, open.getAction());
		NoteEditor editor = Robolectric.buildActivity(NoteEditor.class, open).setup().get();
		assertEquals("private", ((EditText) editor.findViewById(R.id.editor_edit)).getText().toString());
		assertTrue(activity.isFinishing());
	}
}
