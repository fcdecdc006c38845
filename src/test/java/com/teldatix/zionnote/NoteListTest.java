package com.teldatix.zionnote;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class NoteListTest {

	@Test
	public void startsWithItsList() {
		NoteList list = Robolectric.setupActivity(NoteList.class);
		assertNotNull(list.findViewById(R.id.noteslist_foldersList));
	}
}
