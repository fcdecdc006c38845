/*
 * Shared string constants naming keys for a folder id, a folder and a note.
 */
package com.teldatix.app;

public class NoteInfo {
	public static final String FOLDER_ID = "folderId";
	public static final String FOLDER_BEAN = "folderBean";
	public static final String NOTE_BEAN = "noteBean";
}
