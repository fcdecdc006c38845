package com.teldatix.zionnote;

import java.io.Serializable;

/**
 * Common type of the rows NoteList shows: a FolderBean or a NoteBean.
 */
public abstract class Bean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
