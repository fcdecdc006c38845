/*
 * Screen that opens a note in NoteEditor, asking for its password first when the note is locked.
 * onCreate loads the note whose id is the launching Intent's action. onResume then either forwards
 * at once (lock status 0) or shows a prompt. The typed text is encrypted with AESHelper and
 * compared with the stored password string, so stored passwords must be in that same encrypted
 * form. A wrong entry shows an error whose OK reopens the prompt, and Cancel closes the screen.
 */
package com.teldatix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Window;
import android.widget.EditText;

import com.teldatix.sqlite.DBHandler;
import com.teldatix.zionnote.NoteBean;
import com.teldatix.zionnote.NoteEditor;
import com.teldatix.zionnote.R;

public class PasswordCheck extends Activity {
	private static final int DIALOG_REMINDER = 0;
	String action;
	private String mes;
	NoteBean noteBean;
	/**
	 * Key passed to AESHelper.encrypt. It must match the key used when the note's password was
	 * stored, or no entry will compare equal.
	 */
	private String encKey = "ENC_KEY_PLACEHOLDER";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		action = intent.getAction();
		DBHandler dbHandler = new DBHandler(PasswordCheck.this);
		// The action must be a decimal note id; anything else makes parseInt throw and the screen
		// fails to start.
		noteBean = dbHandler.getNoteBeanByid(Integer.parseInt(action));
		dbHandler.close();
		super.onCreate(savedInstanceState);
		// No content view is set, because this screen only hosts dialogs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(noteBean.getLockStatus()==0)
		{
			Intent i=new Intent(PasswordCheck.this,NoteEditor.class);
			// The editor receives the bean in the extras and an action made of the widget id
			// followed by "modeViewWidget"; for example, widget id 7 gives "7modeViewWidget".
			i.setAction(noteBean.getWidgetId()+"modeViewWidget");
			i.putExtra("noteBean", noteBean);
			startActivity(i);
			// finish removes this screen, so Back from the editor does not return here.
			finish();
			return;
		}
		showConfirmPasswordDialog();
	}
	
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
		        	// An encryption error leaves password null, which the check below treats as a
		        	// wrong entry.
		        	password=AESHelper.encrypt(encKey, password);
		        }catch(Exception e)
		        {
		        	password = null;
		        }
		        if(password != null && password.equals(noteBean.getPassword()))
		        {
					Intent i=new Intent(PasswordCheck.this,NoteEditor.class);
					i.setAction(noteBean.getWidgetId()+"modeViewWidget");
					i.putExtra("noteBean", noteBean);
					startActivity(i);
					finish();
		        }
		        else
		        {
		        	final AlertDialog alertDialog = new AlertDialog.Builder(PasswordCheck.this).create();
		                alertDialog.setTitle("Zion Note");
		                alertDialog.setMessage("Invalid password");
		                alertDialog.setIcon(R.drawable.error);
		                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int which) {
		                                alertDialog.dismiss();
		                                // Each OK on the error dialog builds a fresh, empty
		                                // prompt.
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
		        // Cancel closes the screen without opening the note.
		        dialog.cancel();
		        finish();
		    }
		});
		builder.show();
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Every id goes to the default handling; this screen shows its dialogs directly through
		// builders.
		switch(id)
		{
			default:
				return super.onCreateDialog(id, args);
		}
	}

	
}
