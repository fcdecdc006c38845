/*
 * Main notes screen: it lists folders and loose notes, opens a folder, and runs delete, move and
 * folder create/rename actions against a DBHandler database. A mode field (default or folder) and
 * the current folderId decide what is loaded. changeToDefault, changeToFolder and refresh rebuild
 * folderList and noteList, merge them into mList, and notify the single adapter. Action bars
 * inflated from the layout set the checkbox and lock flags and reset the check-state lists; their
 * OK handlers read those lists by index and then reload. Notes open in NoteEditor through
 * goToEditor, which first asks for a password on locked notes.
 */
package com.teldatix.zionnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.teldatix.app.Background;
import com.teldatix.sqlite.DBHandler;
import com.teldatix.util.AESHelper;
import com.teldatix.util.Alert;
import com.teldatix.util.Backuper;
import com.teldatix.util.Configuration;
import com.teldatix.widget.NoteWidget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NoteList extends Activity implements SearchView.OnQueryTextListener {

	/**
	 * Folder id for notes that belong to no folder; the default mode lists them next to the
	 * folders, and moving a note out of a folder sets its folderId back to this.
	 */
	public static final int DEFAULTFOLDER_ID = -1;
	/**
	 * Key passed to AESHelper.encrypt to turn a typed password into the form compared against
	 * NoteBean.getPassword.
	 */
	private String encKey="ENC_KEY_PLACEHOLDER";
	/**
	 * Read by getView at bind time to show row checkboxes while the delete or move bar is open.
	 */
	private boolean isCheckedShow;
	/**
	 * While true, rows bound by getView get no click listener, so tapping cannot open a folder or
	 * note during a bar action.
	 */
	private boolean isListLock;
	private ListView mListView;
	private BaseAdapter mAdapter;
	/**
	 * Rows the adapter shows: folders first, then notes; a search shows only some of them.
	 */
	private ArrayList<Bean> mList;

	private LinearLayout menu_newFolder;
	private TextView menu_modifyFolder_tv;
	private EditText menu_newFolder_edit;
	private Button menu_newFolder_ok;
	private Button menu_newFolder_cancel;

	private LinearLayout menu_delete;
	private Button menu_delete_ok;
	private Button menu_delete_cancel;

	private LinearLayout menu_move;
	private Button menu_move_ok;
	private Button menu_move_cancel;

	private TextView top_name;
	private ImageView top_add;
	/**
	 * True in default mode (checked notes go into a chosen folder), false in folder mode (checked
	 * notes go back to the top level); set by changeToDefault and changeToFolder.
	 */
	private boolean isMoveIn;
	private String[] folderNames;

	private ArrayList<FolderBean> folderList;
	private ArrayList<NoteBean> noteList;
	/**
	 * One flag per row, kept parallel to folderList and noteList; resized to all false by the
	 * show-menu methods and read by the OK handlers.
	 */
	private ArrayList<Boolean> folderCheckStateList;
	private ArrayList<Boolean> noteCheckStateList;

	private DBHandler dbHandler;
	private ListView folderChooserList;
	private static final int DIALOG_PASSWORD = 0;
	private static final int DIALOG_RESTORE = 1;
	private static final int DIALOG_FOLDER_CHOOSER = 2;
	private static final int DIALOG_BACKUP = 3;

	private static final int MODE_DEFAULT = 0;
	private static final int MODE_FOLDER = 1;

	/**
	 * Kept as a field so onResume can restore the same view, with folderId, after returning from
	 * the editor.
	 */
	private int mode = MODE_DEFAULT;
	private int folderId = DEFAULTFOLDER_ID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noteslist);

		mListView = (ListView) findViewById(R.id.noteslist_foldersList);
		mList = new ArrayList<Bean>();
		folderList = new ArrayList<FolderBean>();
		noteList = new ArrayList<NoteBean>();
		folderCheckStateList = new ArrayList<Boolean>();
		noteCheckStateList = new ArrayList<Boolean>();
		dbHandler = new DBHandler(this);
		mAdapter = new FolderListAdapter();

		// Runs Backuper's restore on every creation, before any list is loaded; loading waits for
		// onResume.
		Backuper restorer = new Backuper(this);
		restorer.restore();


	}

	@Override
	protected void onResume() {
		super.onResume();
		// Load by mode, so coming back from NoteEditor shows the same folder with fresh data.
		mListView.setAdapter(mAdapter);

		if (getMode() == MODE_DEFAULT) {
			changeToDefault();
		} else {
			changeToFolder(folderId);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The activity owns this handler and closes it only here.
		dbHandler.close();
	}

	/**
	 * Null for either argument is skipped, which folder mode uses to get a notes-only list; the
	 * result is a new list, so callers must assign it to mList.
	 */
	private ArrayList<Bean> mergeList(ArrayList<FolderBean> folderList,
			ArrayList<NoteBean> noteList) {
		ArrayList<Bean> mList = new ArrayList<Bean>();
		if (folderList != null) {
			mList.addAll(folderList);
		}
		if (noteList != null) {
			mList.addAll(noteList);

		}
		return mList;
	}

	/**
	 * Reloads the current mode's lists from the database without changing mode, title or folderId;
	 * the adapter reads the mList field, so the new list must be assigned before notifying.
	 */
	private void refresh() {
		switch (getMode()) {
		case MODE_DEFAULT:
			folderList.clear();
			noteList.clear();
			mList.clear();
			folderList = dbHandler.getFolderList();
			noteList = dbHandler.getNoteInFolder(DEFAULTFOLDER_ID);
			mList = mergeList(folderList, noteList);
			mAdapter.notifyDataSetChanged();
			break;
		case MODE_FOLDER:
			noteList.clear();
			mList.clear();
			noteList = dbHandler.getNoteInFolder(folderId);
			mList = mergeList(null, noteList);
			mAdapter.notifyDataSetChanged();
			break;
		}
	}

	private View.OnClickListener deleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.notelist_delete_Ok:
				// Folder checks line up with folderList by index because both were sized from it
				// in showMenu_delete.
				for (int i = 0; i < folderCheckStateList.size(); i++) {
					if (folderCheckStateList.get(i)) {
						deleteFolder(folderList.get(i).getId());
					}
				}
				for (int i = 0; i < noteCheckStateList.size(); i++) {
					if (noteCheckStateList.get(i)) {
						deleteNote(noteList.get(i).getId());
						// A note placed on a home-screen widget has a non-zero widget id; its
						// widget is rewritten to a deleted message whose tap opens this list.
						if (noteList.get(i).getWidgetId() != 0) {
							NoteWidget.WidgetUtil.showDeleted(NoteList.this,
									AppWidgetManager.getInstance(NoteList.this),
									noteList.get(i).getWidgetId());
						}

					}
				}
				// Hide the bar first so the lists reload with checkboxes hidden and the list
				// unlocked.
				dimissMenu_delete();
				refresh();
				break;
			case R.id.notelist_delete_cancel:
				dimissMenu_delete();
				break;
			}
		}
	};
	private View.OnClickListener modifyFolderListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.noteList_newFOlder_ok:

				String newFolderName = menu_newFolder_edit.getText().toString();
				// Empty text does nothing and keeps the bar open.
				if (!newFolderName.equals("") && newFolderName != null) {
					ContentValues contentValues = new ContentValues();
					contentValues.put("name", newFolderName);
					// The bar doubles as create (default mode inserts a folder) and rename (folder
					// mode updates the open folder by folderId).
					if (getMode()==MODE_DEFAULT) {
						dbHandler.insert("note_folder", contentValues);
					}else {
						dbHandler.update("note_folder", contentValues, folderId);
						setTitleName(newFolderName);
					}
					dimissMenu_newFolder();
					refresh();
				}
				break;
			case R.id.noteList_newFOlder_cancel:
				dimissMenu_newFolder();
				break;
			}
		}
	};
	private View.OnClickListener moveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.notelist_move_Ok:
				// Folder mode moves checked notes straight back to DEFAULTFOLDER_ID.
				if (isMoveIn == false) {
					for (int i = 0; i < noteCheckStateList.size(); i++) {
						if (noteCheckStateList.get(i)) {
							moveOut(noteList.get(i).getId());
						}
					}
					refresh();
				} else {
					// Default mode asks which folder to use; names are rebuilt from folderList in
					// the same order, so the chosen index maps back to a folder.
					refreshFolderNames();
					new AlertDialog.Builder(NoteList.this).setItems(
							folderNames, chooserListener).show();
				}
				// Dismissing only hides the bar and does not clear noteCheckStateList, so
				// chooserListener can still read the selections after this.
				dimissMenu_Move();
				break;
			case R.id.notelist_move_cancel:
				dimissMenu_Move();
				break;
			}
		}
	};
	private DialogInterface.OnClickListener chooserListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which indexes folderNames, built from folderList in order, so the same index gives
			// the folder id.
			int fId = folderList.get(which).getId();
			for (int i = 0; i < noteCheckStateList.size(); i++) {
				if (noteCheckStateList.get(i)) {
					moveInto(noteList.get(i).getId(), fId);
				}
			}
			refresh();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.notelist_menu, menu);
		
		// Both search views, one per menu group, send their text to onQueryTextChange.
		MenuItem item = menu.findItem(R.id.action_search);
	    SearchView searchView = (SearchView) item.getActionView();    
	    searchView.setSubmitButtonEnabled(false);
	    searchView.setOnQueryTextListener(this); 
	    
	    MenuItem item1 = menu.findItem(R.id.action_search_folder);
	    SearchView searchView1 = (SearchView) item1.getActionView();    
	    searchView1.setSubmitButtonEnabled(false);
	    searchView1.setOnQueryTextListener(this); 
	    
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Only one menu group is visible at a time: note-list actions in default mode, folder
		// actions in folder mode.
		switch (getMode()) {
		case MODE_DEFAULT:
			menu.setGroupVisible(R.id.menu_notes, true);
			menu.setGroupVisible(R.id.menu_folder, false);
			break;
		case MODE_FOLDER:
			menu.setGroupVisible(R.id.menu_notes, false);
			menu.setGroupVisible(R.id.menu_folder, true);
			break;
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.notesList_menu_newNote:
			// The new note takes the current folderId (-1 in default mode) and an unlocked state,
			// so goToEditor opens it without a password.
			NoteBean newNote = new NoteBean();
			Configuration configuration = new Configuration(this);
			newNote.setCreateTime(Calendar.getInstance().getTimeInMillis());
			newNote.setFolderId(folderId);
			// The default color comes from the stored "color" setting, or 0 when unset; it later
			// indexes Background.item_bg.
			newNote.setColor(configuration.getInt("color", 0));
			newNote.setWidgetId(0);
			newNote.setTitle("");
			newNote.setPassword("");
			newNote.setLockStatus(0);
			goToEditor("modeCreateNote", newNote);
			break;
		case R.id.notesList_menu_newFolder:
			showMenu_modifyFolder();
			break;
		case R.id.notesList_menu_moveIn:
			showMenu_move();
			break;
		case R.id.notesList_menu_delete:
			showMenu_delete();
			break;
		case R.id.notesList_menu_output:
			Backuper backuper = new Backuper(this);
			backuper.export();
			break;

		case R.id.notesList_menu_more_backup:
			// Managed dialogs are built once in onCreateDialog by their ids.
			showDialog(DIALOG_BACKUP);
			break;
		case R.id.notesList_menu_more_restore:
			showDialog(DIALOG_RESTORE);
			break;
		case R.id.notesList_menu_more_about:
			AboutDialog about = new AboutDialog(this);
			about.setTitle("Zion Note");
			about.show();
			break;
		case R.id.notesList_menu_more_setpassword:
			showDialog(DIALOG_PASSWORD);
			break;
		case R.id.folder_menu_newNote:
			NoteBean newNote1 = new NoteBean();
			Configuration configuration1 = new Configuration(this);
			newNote1.setCreateTime(Calendar.getInstance().getTimeInMillis());
			newNote1.setFolderId(folderId);
			newNote1.setColor(configuration1.getInt("color", 0));
			newNote1.setWidgetId(0);
			newNote1.setTitle("");
			newNote1.setPassword("");
			newNote1.setLockStatus(0);
			goToEditor("modeCreateNote", newNote1);
			break;
			
		case R.id.folder_menu_modify:
			showMenu_modifyFolder();
			break;
		case R.id.folder_menu_moveOut:
			showMenu_move();
			break;
		case R.id.folder_menu_delete:
			showMenu_delete();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	private void showMenu_delete() {
		// The bar's views and listeners are looked up once on first use and reused after.
		if (menu_delete == null) {
			menu_delete = (LinearLayout) findViewById(R.id.notelist_delete);
			menu_delete_ok = (Button) menu_delete
					.findViewById(R.id.notelist_delete_Ok);
			menu_delete_cancel = (Button) menu_delete
					.findViewById(R.id.notelist_delete_cancel);
			menu_delete_ok.setOnClickListener(deleteListener);
			menu_delete_cancel.setOnClickListener(deleteListener);
		}
		// Selections are cleared and resized to the current lists each time the bar opens, which
		// keeps the indexes in step after reloads.
		resetFolderCheckedState(folderList.size(), false);
		resetNoteCheckState(noteList.size(), false);
		setCheckBoxVisible(true);
		menu_delete.setVisibility(View.VISIBLE);
		lockList();

	}

	private void showMenu_modifyFolder() {
		if (menu_newFolder == null) {
			menu_newFolder = (LinearLayout) findViewById(R.id.notelist_newFolder);
			menu_modifyFolder_tv = (TextView) menu_newFolder
					.findViewById(R.id.noteList_modifyFolder_tv);
			menu_newFolder_edit = (EditText) menu_newFolder
					.findViewById(R.id.noteList_newFolder_edit);
			menu_newFolder_ok = (Button) menu_newFolder
					.findViewById(R.id.noteList_newFOlder_ok);
			menu_newFolder_cancel = (Button) menu_newFolder
					.findViewById(R.id.noteList_newFOlder_cancel);
			menu_newFolder_ok.setOnClickListener(modifyFolderListener);
			menu_newFolder_cancel.setOnClickListener(modifyFolderListener);
		}
		if (getMode()==MODE_DEFAULT) {
			menu_modifyFolder_tv.setText(R.string.newFolder);
		}else {
			menu_modifyFolder_tv.setText(R.string.modifyTheFolder);
		}
		menu_newFolder.setVisibility(View.VISIBLE);
		lockList();
	}

	private void showMenu_move() {
		// Moving into a folder with no folders would give an empty chooser, so a warning is shown
		// and no bar opens.
		if (folderList.size() == 0 && isMoveIn) {
			final AlertDialog alertDialog = new AlertDialog.Builder(this)
					.create();
			alertDialog.setTitle("Zion Note");
			alertDialog.setMessage("No folders found!");
			alertDialog.setIcon(R.drawable.warning);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
				}
			});
			alertDialog.show();
		} else {

			if (menu_move == null) {
				menu_move = (LinearLayout) findViewById(R.id.notelist_move);
				menu_move_ok = (Button) menu_move
						.findViewById(R.id.notelist_move_Ok);
				menu_move_cancel = (Button) menu_move
						.findViewById(R.id.notelist_move_cancel);
				menu_move_ok.setOnClickListener(moveListener);
				menu_move_cancel.setOnClickListener(moveListener);
			}
			// The OK label follows the direction set by the current mode.
			if (isMoveIn) {
				menu_move_ok.setText(getString(R.string.moveIn));
			} else {
				menu_move_ok.setText(getString(R.string.moveOut));
			}
			resetFolderCheckedState(folderList.size(), false);
			resetNoteCheckState(noteList.size(), false);
			setCheckBoxVisible(true);
			menu_move.setVisibility(View.VISIBLE);
			lockList();
		}
	}

	private void dimissMenu_delete() {
		if (menu_delete != null) {
			setCheckBoxVisible(false);
			menu_delete.setVisibility(View.GONE);
			unlockList();
		}
	}

	private void dimissMenu_newFolder() {
		if (menu_newFolder != null) {
			// The text box is cleared so the next open starts empty for both create and rename.
			menu_newFolder_edit.setText("");
			menu_newFolder.setVisibility(View.GONE);
			unlockList();
		}
	}

	private void dimissMenu_Move() {
		if (menu_move != null) {
			setCheckBoxVisible(false);
			menu_move.setVisibility(View.GONE);
			unlockList();
		}
	}

	private void refreshFolderNames() {
		folderNames = new String[folderList.size()];
		for (int i = 0; i < folderList.size(); i++) {
			folderNames[i] = folderList.get(i).getFolderName();
		}
	}

	/**
	 * Builds listSize copies of b; for example 3 and false gives [false, false, false].
	 */
	private void resetFolderCheckedState(int listSize, boolean b) {
		folderCheckStateList.clear();
		for (int i = 0; i < listSize; i++) {
			folderCheckStateList.add(i, b);
		}
	}

	private void resetNoteCheckState(int listSize, boolean b) {
		noteCheckStateList.clear();
		for (int i = 0; i < listSize; i++) {
			noteCheckStateList.add(i, b);
		}
	}

	private void deleteFolder(int folderId) {
		for (NoteBean noteBean : dbHandler.getNoteInFolder(folderId)) {
			new Alert(this).cancelAlert(noteBean.getId());
		}
		// Two deletes run for a folder: the folder row by table name, then the one-argument delete
		// with the same id.
		dbHandler.delete("note_folder", folderId);
		dbHandler.delete(folderId);
	}

	private void deleteNote(int noteId) {
		dbHandler.delete("note", noteId);
		new Alert(this).cancelAlert(noteId);
	}

	private void moveOut(int noteId) {
		ContentValues values = new ContentValues();
		// Moving out is moveInto with DEFAULTFOLDER_ID.
		values.put("folderId", DEFAULTFOLDER_ID);
		dbHandler.update("note", values, noteId);
	}

	private void moveInto(int noteId, int folderId) {
		ContentValues values = new ContentValues();
		values.put("folderId", folderId);
		dbHandler.update("note", values, noteId);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case DIALOG_FOLDER_CHOOSER:
			// Called by the Activity once per id; the created dialog is cached and shown again by
			// later showDialog calls.
			dialog = new AlertDialog.Builder(this).setView(folderChooserList)
					.create();
			break;
		case DIALOG_RESTORE:
			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.restore_warn)
					.setPositiveButton(R.string.OK, restoreListener)
					.setNegativeButton(R.string.Cancel, null).create();
			break;
		case DIALOG_BACKUP:
			// Item list comes from the backup array resource; backupListener reacts to its first
			// entry.
			dialog = new AlertDialog.Builder(this).setItems(R.array.backup,
					backupListener).create();
			break;
		case DIALOG_PASSWORD:
			View password_view = getLayoutInflater().inflate(
					R.layout.set_password, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.setPassword).setView(password_view)
					.setPositiveButton(R.string.OK, null)
					.setNegativeButton(R.string.Cancel, null).create();

			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes the open bar first (delete, then folder, then move), then leaves folder
			// mode, and only then falls back to the default handling.
			if (menu_delete != null && menu_delete.isShown()) {
				dimissMenu_delete();
			} else if (menu_newFolder != null && menu_newFolder.isShown()) {
				dimissMenu_newFolder();
			} else if (menu_move != null && menu_move.isShown()) {
				dimissMenu_Move();
			} else if (getMode()==MODE_FOLDER) {
				changeToDefault();
			}else{
				handled=super.onKeyDown(keyCode, event);
			}
			break;
			
		case KeyEvent.KEYCODE_MENU:
			// While any bar is open the menu key is consumed (handled stays true) and no menu
			// opens.
			if (menu_newFolder == null || !menu_newFolder.isShown()) {
				if (menu_delete == null || !menu_delete.isShown()) {
					if (menu_move == null || !menu_move.isShown()) {
						handled = super.onKeyDown(keyCode, event);
					}
				}
			}
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private DialogInterface.OnClickListener backupListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Only the first item starts a backup; other items close the dialog with no action.
			if (which == 0) {
				Backuper backuper = new Backuper(NoteList.this);
				backuper.backup();
			}
		}
	};

	private DialogInterface.OnClickListener restoreListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Backuper restorer = new Backuper(NoteList.this);
			restorer.restore();
			refresh();
		}
	};

	private void goToEditor(final String action, final NoteBean noteBean) {
		// Lock status 1 means password-protected; any other value opens the editor at once.
		if (noteBean.getLockStatus() == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Enter Password");
			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			builder.setView(input);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The trimmed input is encrypted with encKey and compared with the
							// stored password; if encrypt throws, password keeps the plain trimmed
							// text and that is what gets compared.
							String password = input.getText().toString().trim();
							try {
								password = AESHelper.encrypt(encKey, password);
							} catch (Exception e) {	
							}
							if (password.equals(noteBean.getPassword())) {
								Intent i = new Intent(NoteList.this,NoteEditor.class);
								// The action string tells NoteEditor whether to create or view;
								// the NoteBean goes along as the "noteBean" extra.
								i.setAction(action);
								i.putExtra("noteBean", noteBean);
								startActivity(i);

							} else {
								final AlertDialog alertDialog = new AlertDialog.Builder(
										NoteList.this).create();
								alertDialog.setTitle("Zion Note");
								alertDialog.setMessage("Invalid password");
								alertDialog.setIcon(R.drawable.error);
								alertDialog.setButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												alertDialog.dismiss();
											}
										});
								alertDialog.show();

							}
						}
					});

			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

			builder.show();

		}else{
			Intent i = new Intent(NoteList.this,NoteEditor.class);
			i.setAction(action);
			i.putExtra("noteBean", noteBean);
			startActivity(i);
		}

	}

	private void changeToDefault() {
		folderList.clear();
		noteList.clear();
		// Folders and top-level notes are both loaded for the default view.
		folderList = dbHandler.getFolderList();
		noteList = dbHandler.getNoteInFolder(DEFAULTFOLDER_ID);
		mList.clear();
		mList = mergeList(folderList, noteList);
		mAdapter.notifyDataSetChanged();
		setMode(MODE_DEFAULT);
		// Default mode always moves notes into folders and resets folderId to the top level.
		setIsMoveIn(true);
		setFolderId(DEFAULTFOLDER_ID);
		setTitleName(getString(R.string.MyNote));
	}

	private void changeToFolder(int folderId) {
		// Folder mode empties folderList, so getView's note index equals the position.
		folderList.clear();
		noteList.clear();
		noteList = dbHandler.getNoteInFolder(folderId);
		mList.clear();
		mList = mergeList(null, noteList);
		mAdapter.notifyDataSetChanged();
		setMode(MODE_FOLDER);
		setIsMoveIn(false);
		setFolderId(folderId);
		// A separate handler, opened and closed here, fetches only the folder name for the title;
		// the field of the same name is shadowed.
		DBHandler dbHandler = new DBHandler(this);
		setTitleName(dbHandler.getFolderName(folderId));
		dbHandler.close();
	}

	private String getDateStr(long timeInMills) {
		Date date = new Date(timeInMills);
		Date curDate = new Date();
		// Anything under 24 hours old (86400000 ms) shows the hour and minute, for example 3 hours
		// ago gives a "kk:mm" time; older notes show the weekday name, for example 2 days ago
		// gives its full day name.
		if (curDate.getTime() - timeInMills < 86400000) {
			SimpleDateFormat sdf = new SimpleDateFormat("kk:mm");
			return sdf.format(date);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
			return sdf.format(date);
		}
	}

	/**
	 * Sets the flag and binds the shown rows again, so their checkboxes follow it.
	 */
	private void setCheckBoxVisible(boolean b) {
		isCheckedShow = b;
		mAdapter.notifyDataSetChanged();
	}

	private void lockList() {
		isListLock = true;
	}

	private void unlockList() {
		isListLock = false;
	}

	private void setIsMoveIn(boolean b) {
		isMoveIn = b;
	}

	private void setMode(int i) {
		mode = i;
	}

	private int getMode() {
		return mode;
	}

	private void setFolderId(int folerId) {
		folderId = folerId;
	}

	@SuppressWarnings("unused")
	private int getFolderId() {
		return folderId;
	}

	private void setTitleName(String name) {
		setTitle(name);
	}
	
	@Override
    public boolean onQueryTextChange(String newText) {
		// Filters the lists last loaded from the database, not mList, by case-insensitive
		// substring of the title; an empty query matches every title, so clearing the search
		// restores the full list.
		ArrayList<NoteBean> listArrayNew = new ArrayList<NoteBean>(); 
		ArrayList<FolderBean> listArrayFolders=null; 
		for (NoteBean noteBean:noteList) {
			String title = noteBean.getTitle();
			if (title.toLowerCase().contains(newText.toLowerCase())) { 
				listArrayNew.add(noteBean);
			}
		}
		// In folder mode the folders argument stays null, so only matching notes show.
		if (mode!=MODE_FOLDER) {
			listArrayFolders = new ArrayList<FolderBean>();
			for (FolderBean folderBean:folderList) {
				String title = folderBean.getFolderName();
				if (title.toLowerCase().contains(newText.toLowerCase())) { 
					listArrayFolders.add(folderBean);
				}
			}
		}
		
		mList = mergeList(listArrayFolders, listArrayNew);
		mAdapter.notifyDataSetChanged();
        // Returning false leaves the SearchView's own handling in place.
        return false;
    }

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Nothing happens on submit; filtering already happens as the text changes.
		return false;
	}


	/**
	 * Builds one row type per bean class from mList; it inflates a new view for every call and
	 * ignores convertView.
	 */
	private class FolderListAdapter extends BaseAdapter {

		public FolderListAdapter() {

		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the id; rows have no stable ids.
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (mList.get(position) instanceof FolderBean) {
				FolderHolder folderHolder = new FolderHolder();
				final FolderBean folderBean = (FolderBean) mList.get(position);

				convertView = getLayoutInflater().inflate(R.layout.folderitem,
						null);
				// Listeners are attached only when the list is unlocked at bind time, so rows
				// bound during an action stay inert.
				if (!isListLock) {
					convertView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							changeToFolder(folderBean.getId());
						}
					});
				}

				folderHolder.folderName = (TextView) convertView
						.findViewById(R.id.folderItem_folderName);
				folderHolder.modifyTime = (TextView) convertView
						.findViewById(R.id.folderItem_modifyTime);
				folderHolder.checked = (CheckBox) convertView
						.findViewById(R.id.folderItem_checked);
				folderHolder.folderName.setText(folderBean.getFolderName());

				if (isCheckedShow) {
					folderHolder.checked.setVisibility(View.VISIBLE);
					// A folder's check flag sits at its index in folderList, also while a search
					// shows fewer rows.
					folderHolder.checked
							.setChecked(folderCheckStateList.get(folderList.indexOf(folderBean)));
				} else {
					folderHolder.checked.setVisibility(View.GONE);
				}
				// A final copy of the index lets the checkbox listener write back to the right
				// flag.
				final int i = folderList.indexOf(folderBean);
				folderHolder.checked.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (((CheckBox) v).isChecked()) {
							folderCheckStateList.set(i, true);
						} else {
							folderCheckStateList.set(i, false);
						}
					}
				});
			}

			if (mList.get(position) instanceof NoteBean) {
				// A note's check flag sits at its index in noteList, also while a search shows
				// fewer rows.
				NoteHolder noteHolder = new NoteHolder();
				final NoteBean noteBean = (NoteBean) mList.get(position);
				final int i = noteList.indexOf(noteBean);
				convertView = getLayoutInflater().inflate(R.layout.noteitem,
						null);

				noteHolder.bg = (LinearLayout) convertView
						.findViewById(R.id.noteItem_bg_linearLayout);
				if (!isListLock) {
					noteHolder.bg
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									goToEditor("modeViewNote", noteBean);
								}
							});
				}

				noteHolder.lock = (ImageView) convertView
						.findViewById(R.id.noteItem_lock);
				noteHolder.alert = (ImageView) convertView
						.findViewById(R.id.noteItem_alarm);
				noteHolder.content = (TextView) convertView
						.findViewById(R.id.noteItem_content);
				noteHolder.createTime = (TextView) convertView
						.findViewById(R.id.noteItem_createTime);
				noteHolder.checked = (CheckBox) convertView
						.findViewById(R.id.noteItem_checked);
				noteHolder.touying = (ImageView) convertView
						.findViewById(R.id.noteItem_touying);
				if (noteBean.getAlertTime() > 0) {
					noteHolder.alert.setVisibility(View.VISIBLE);
				} else {
					noteHolder.alert.setVisibility(View.GONE);
				}
				if (noteBean.getLockStatus() == 1) {
					noteHolder.lock.setVisibility(View.VISIBLE);
				} else {
					noteHolder.lock.setVisibility(View.GONE);
				}
				// The note's color is used as an index into Background.item_bg, so it must be
				// within that array.
				noteHolder.bg.setBackgroundResource(Background.item_bg[noteBean
						.getColor()]);
				noteHolder.content.setText(noteBean.getTitle());
				noteHolder.createTime.setText(getDateStr(noteBean
						.getCreateTime()));

				if (isCheckedShow) {
					noteHolder.checked.setVisibility(View.VISIBLE);
					noteHolder.checked
							.setChecked(noteCheckStateList.get(i));
				} else {
					noteHolder.checked.setVisibility(View.GONE);
				}
				noteHolder.checked.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (((CheckBox) v).isChecked()) {
							noteCheckStateList.set(i, true);
						} else {

							noteCheckStateList.set(i, false);
						}

					}
				});
				// The touying image shows only under the last row.
				if (position == mList.size() - 1) { // last view
					noteHolder.touying.setVisibility(View.VISIBLE);
				} else {
					noteHolder.touying.setVisibility(View.GONE);
				}
				convertView.setPadding(0, 0, 0, 1);

			}

			return convertView;
		}

	}

	/**
	 * Per-row view references; a new holder is made for every getView call and is not stored on
	 * the view.
	 */
	class FolderHolder {
		TextView folderName;
		TextView modifyTime;
		CheckBox checked;
		TextView amount;
	}

	/**
	 * Per-row view references for a note row, filled in getView from the noteitem layout.
	 */
	class NoteHolder {
		LinearLayout bg;
		CheckBox checked;
		ImageView lock;
		ImageView alert;
		TextView content;
		TextView createTime;
		ImageView touying;
	}


}
