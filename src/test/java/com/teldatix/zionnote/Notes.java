package com.teldatix.zionnote;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.teldatix.sqlite.DBHandler;
import com.teldatix.util.Alert;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test data written the way the app writes it, and the rows of a list as its adapter builds them.
 */
public class Notes {

	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	public static int folder(String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		return insert("note_folder", values);
	}

	/** A note as NoteEditor saves it; extra column/value pairs override the defaults. */
	public static int note(String content, int folderId, Object... columns) {
		ContentValues values = new ContentValues();
		values.put("folderId", folderId);
		values.put("content", content);
		values.put("createTime", System.currentTimeMillis());
		values.put("alertTime", 0);
		values.put("color", 0);
		values.put("widgetId", 0);
		values.put("noteTitle", content);
		values.put("notePassword", "");
		values.put("noteLockStatus", 0);
		values.put("noteCheckListMode", 0);
		for (int i = 0; i < columns.length; i += 2) {
			values.put((String) columns[i], String.valueOf(columns[i + 1]));
		}
		return insert("note", values);
	}

	private static int insert(String table, ContentValues values) {
		DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
		int id = db.insert(table, values);
		db.close();
		return id;
	}

	/** Sets the note's reminder a minute ahead, as the editor does. */
	public static void remind(int id) {
		new Alert(RuntimeEnvironment.getApplication()).alertAtTime(System.currentTimeMillis() + 60000, id);
	}

	/** The note ids that have an alarm set. */
	public static List<String> alarms() {
		List<String> ids = new ArrayList<String>();
		AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
			ids.add(shadowOf(alarm.operation).getSavedIntent().getAction());
		}
		return ids;
	}

	public static NoteBean byId(int id) {
		DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
		NoteBean bean = db.getNoteBeanByid(id);
		db.close();
		return bean;
	}

	/** Presses a dialog's button as a user would, and lets the main looper run what it posted. */
	public static void press(Dialog dialog, int which) {
		((AlertDialog) dialog).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets a note's password from the editor's menu, as a user would; returns the latest dialog. */
	public static AlertDialog setPassword(Activity editor, String first, String second) {
		shadowOf(editor).clickMenuItem(R.id.notesList_menu_setpassword);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.setPassword_p1)).setText(first);
		((EditText) dialog.findViewById(R.id.setPassword_p2)).setText(second);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The dialog's first EditText, where the user types. */
	public static EditText field(Dialog dialog) {
		return find(dialog.getWindow().getDecorView());
	}

	private static EditText find(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}
}
