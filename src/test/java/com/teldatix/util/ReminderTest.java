/*
 * Robolectric tests for the Reminder activity that a note's alarm starts. Each test stores a note
 * through the Notes helpers and schedules its alarm. It then builds Reminder from the intent that
 * the alarm's PendingIntent holds and drives the dialog that Reminder shows. The @Before step
 * gives the emulated device an alarm ringtone with registered media info and lets the ringer mode
 * affect the ring and alarm streams, so the player can start.
 */
package com.teldatix.util;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.EditText;

import com.teldatix.zionnote.NoteBean;
import com.teldatix.zionnote.NoteEditor;
import com.teldatix.zionnote.Notes;
import com.teldatix.zionnote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	private ActivityController<Reminder> controller;
	private Reminder reminder;

	@Before
	public void alarmSound() {
		Context context = RuntimeEnvironment.getApplication();
		Uri sound = Uri.parse("content://media/internal/audio/media/1");
		RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, sound);
		// ShadowMediaPlayer can only prepare a data source that has media info registered; this
		// one lasts 1000 ms with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The setting is a bit mask with one bit per stream index, here the ring and alarm
		// streams.
		Settings.System.putInt(context.getContentResolver(), Settings.System.MODE_RINGER_STREAMS_AFFECTED,
				1 << AudioManager.STREAM_RING | 1 << AudioManager.STREAM_ALARM);
	}

	/** Sets the note's alarm as the editor does and starts what the alarm holds. */
	private void fire(int id) {
		Context context = RuntimeEnvironment.getApplication();
		Notes.remind(id);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Unwraps the Intent inside the next scheduled alarm's PendingIntent, so Reminder starts
		// exactly as the alarm would launch it.
		Intent intent = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
		controller = Robolectric.buildActivity(Reminder.class, intent).setup();
		reminder = controller.get();
	}

	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void reminderPlaysAndShowsTheTitleUntilKnown() {
		int id = Notes.note("text", -1, "noteTitle", "Dentist");
		fire(id);
		// Sending the activity to the background and back must neither stop the sound nor lose the
		// dialog.
		controller.pause().stop().restart().resume();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(reminder.mPlayer).getState());
		// The sound plays on the alarm stream, so it follows the alarm volume rather than the
		// media volume.
		assertEquals(AudioManager.STREAM_ALARM, shadowOf(reminder.mPlayer).getTheAudioStreamType());
		assertEquals("Dentist", shadowOf(dialog()).getMessage().toString());
		assertTrue(dialog().isShowing());
		// The positive button acknowledges the reminder: the activity finishes and the player is
		// released and set to null.
		Notes.press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(reminder.isFinishing());
		assertNull(reminder.mPlayer);
	}

	@Test
	public void viewOpensTheNote() {
		int id = Notes.note("text", -1, "noteTitle", "Dentist");
		fire(id);
		// The negative button opens the note in reminder-view mode, with the whole note passed as
		// the extra, and also stops the sound.
		Notes.press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		Intent intent = shadowOf(reminder).getNextStartedActivity();
		assertEquals(NoteEditor.MODE_VIEW_NOTE_REM, intent.getAction());
		assertEquals(id, ((NoteBean) intent.getSerializableExtra("noteBean")).getId());
		assertNull(reminder.mPlayer);
	}

	@Test
	public void viewAsksTheLockedNotesPassword() throws Exception {
		String key = "ENC_KEY_PLACEHOLDER";
		// The content is encrypted with the note's own password "pw", and the stored password is
		// that password encrypted under key.
		int id = Notes.note(AESHelper.encrypt("pw", "secret text"), -1, "noteTitle", "Locked",
				"noteLockStatus", 1, "notePassword", AESHelper.encrypt(key, "pw"));
		fire(id);
		Notes.press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		// For a locked note the negative button does not finish the activity; a password prompt
		// replaces the reminder and the sound stops.
		assertFalse(reminder.isFinishing());
		controller.pause().stop().restart().resume();
		assertNull(reminder.mPlayer);
		assertTrue(dialog().isShowing());
		Notes.field(dialog()).setText("nope");
		Notes.press(dialog(), DialogInterface.BUTTON_POSITIVE);
		// A wrong password brings up an "Invalid password" message, and confirming that message
		// starts nothing.
		assertEquals("Invalid password", shadowOf(dialog()).getMessage().toString());
		Notes.press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(reminder).getNextStartedActivity());

		Notes.field(dialog()).setText("pw");
		Notes.press(dialog(), DialogInterface.BUTTON_POSITIVE);
		// The right password starts the editor in reminder-view mode, and the editor shows the
		// decrypted text.
		Intent intent = shadowOf(reminder).getNextStartedActivity();
		assertEquals(NoteEditor.MODE_VIEW_NOTE_REM, intent.getAction());
		NoteEditor editor = Robolectric.buildActivity(NoteEditor.class, intent).setup().get();
		assertEquals("secret text", ((EditText) editor.findViewById(R.id.editor_edit)).getText().toString());
	}
}
