/*
 * A folder row for NoteList: the inherited Bean id plus the folder's display name, with no further
 * logic.
 */
package com.teldatix.zionnote;

public class FolderBean extends Bean {
	private static final long serialVersionUID = 1L;

	private String folderName;

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
}
