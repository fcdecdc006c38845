/*
 * Screen that Alert's alarm opens when a note's reminder fires. It loads the note named by the
 * Intent's action, plays the alarm tone in a loop, and shows a dialog with the note's title that
 * Back cannot close. The first button only silences the alarm and closes the screen. The second
 * silences it and opens the note in NoteEditor, going through a password prompt when the note is
 * locked. mPlayer also serves as a flag: it is null once the sound has been stopped.
 */
package com.teldatix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Window;
import android.widget.EditText;

import com.teldatix.sqlite.DBHandler;
import com.teldatix.zionnote.NoteBean;
import com.teldatix.zionnote.NoteEditor;
import com.teldatix.zionnote.R;

import java.io.IOException;

public class Reminder extends Activity implements SearchManager.OnDismissListener
{
	private static final int DIALOG_REMINDER = 0;
	String action;
	/**
	 * Created in onCreate and set to null when released; onResume reads null as "sound already
	 * stopped".
	 */
	MediaPlayer mPlayer;
	NoteBean noteBean;
	private String mes;
	/**
	 * Key for AESHelper.encrypt. It must match the key the stored password was made with.
	 */
	private String encKey = "ENC_KEY_PLACEHOLDER";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Intent intent = getIntent();
		action = intent.getAction();
		mPlayer = new MediaPlayer();
		DBHandler dbHandler = new DBHandler(Reminder.this);
		// parseInt needs the action to be a plain decimal note id.
		noteBean = dbHandler.getNoteBeanByid(Integer.parseInt(action));
		dbHandler.close();
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	private void stopAlarmSound()
	{
		// The null check lets this run more than once. The first button's listener and the dismiss
		// listener both call it when the dialog closes.
		if (mPlayer != null)
		{
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void playAlarmSound()
	{
		// The user's current alarm tone, looked up on each play.
		Uri url = RingtoneManager
				.getActualDefaultRingtoneUri(this,
						RingtoneManager.TYPE_ALARM);

		// The stream type must be set before prepare to take effect, so it comes ahead of
		// setDataSource.
		mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

		try
		{
			mPlayer.setDataSource(this, url);
			mPlayer.prepare();
			// Looping keeps it ringing until a button is pressed.
			mPlayer.setLooping(true);
			mPlayer.start();
		} catch (IllegalArgumentException e)
		{
			// Any of these failures is printed and the method returns. The dialog is still shown,
			// just without sound.
			e.printStackTrace();
		} catch (SecurityException e)
		{
			e.printStackTrace();
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// after View on a locked note the sound is stopped and the password prompt stays up
		if (mPlayer == null)
		{
			return;
		}
		playAlarmSound();
		// showDialog builds the dialog through onCreateDialog on first use and reuses it after
		// that.
		showDialog(DIALOG_REMINDER);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args)
	{
		Dialog dialog;
		switch (id)
		{
			case DIALOG_REMINDER:
				AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
				// setCancelable(false) keeps Back from closing the dialog, so one of the two
				// buttons must be pressed.
				dialog = adBuilder.setTitle("Zion Note Reminder")
						.setCancelable(false).setMessage(noteBean.getTitle())
						.setPositiveButton(R.string.known, pListener)
						.setNegativeButton(R.string.view,
								nListener).create();

				// Any dismissal silences the alarm and closes the screen, unless nListener has
				// removed this listener first.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{

					@Override
					public void onDismiss(DialogInterface dialogInterface)
					{
						stopAlarmSound();
						finish();
					}

				});
				break;
			default:
				dialog = super.onCreateDialog(id, args);
				break;
		}
		return dialog;
	}

	DialogInterface.OnClickListener pListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			// dismissDialog triggers the dismiss listener, which stops the sound and finishes
			// first. The next two calls then repeat that work with no further effect.
			dismissDialog(DIALOG_REMINDER);
			stopAlarmSound();
			finish();
		}
	};
	DialogInterface.OnClickListener nListener = new DialogInterface.OnClickListener()
	{

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			stopAlarmSound();
			// Lock status 1 means a password is needed; any other value opens the note directly.
			if(noteBean.getLockStatus()== 1)
			{
				// the screen stays open for the password when this dialog closes
				((Dialog) dialog).setOnDismissListener(null);
				showConfirmPasswordDialog();
			}
			else
			{
				Intent i = new Intent(Reminder.this, NoteEditor.class);
				// Unlike PasswordCheck, the action here is the fixed string "modeViewNoteRem",
				// with no widget id.
				i.setAction("modeViewNoteRem");
				i.putExtra("noteBean", noteBean);
				startActivity(i);
				finish();
			}
			
		}

	};

	/**
	 * Stops the sound and closes the screen, the same two steps as the dialog's dismiss listener.
	 */
	public void onDismiss()
	{
		stopAlarmSound();
		finish();
	}
	
	/**
	 * Same prompt as PasswordCheck's, but a correct entry opens the editor with the reminder
	 * action.
	 */
	private void showConfirmPasswordDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Enter Password");
		// Set up the input
		final EditText input = new EditText(this);
		// Specify the type of input expected;
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		builder.setView(input);
		// Set up the buttons 
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        String password = input.getText().toString().trim();
		        try{
		        	// An encryption failure sets password to null and counts as a wrong entry.
		        	password=AESHelper.encrypt(encKey, password);
		        }catch(Exception e)
		        {
		        	password = null;
		        }
		        if(password != null && password.equals(noteBean.getPassword()))
		        {
		        	Intent i=new Intent(Reminder.this,NoteEditor.class);
					i.setAction("modeViewNoteRem");
					i.putExtra("noteBean", noteBean);
					startActivity(i);
					finish();
		        }
		        else
		        {
		        	final AlertDialog alertDialog = new AlertDialog.Builder(Reminder.this).create();
		                alertDialog.setTitle("Zion Note");
		                alertDialog.setMessage("Invalid password");
		                alertDialog.setIcon(R.drawable.error);
		                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int which) {
		                                alertDialog.dismiss();
		                                // Each OK on the error dialog opens a fresh prompt.
		                                showConfirmPasswordDialog();                          
		                        }
		                });
		                
		                
		                alertDialog.show();
		        }
		    }
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.cancel();
		        // Cancel closes the screen. The alarm sound was already stopped before the prompt
		        // appeared.
		        finish();
		    }
		});
		builder.show();
	}
}
