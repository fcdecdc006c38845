/*
 * Maps a color index to drawable resources for four surfaces. Every array lists yellow, pink,
 * green, blue and white in that order, so one index selects matching backgrounds across all four.
 * A new color must be appended to each array at the same position.
 */
package com.teldatix.app;

import com.teldatix.zionnote.R;

public class Background {
	/**
	 * Valid indexes are 0 to 4; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] widget_bg_small = new int[]{
		R.drawable.widget_bg_small_yellow,
		R.drawable.widget_bg_small_pink,
		R.drawable.widget_bg_small_green,
		R.drawable.widget_bg_small_blue,
		R.drawable.widget_bg_small_white,
	};
	
	public static final int[] item_bg = new int[]{
		R.drawable.item_bg_yellow,
		R.drawable.item_bg_pink,
		R.drawable.item_bg_green,
		R.drawable.item_bg_blue,
		R.drawable.item_bg_white,
	};
	
	public static final int[] editor_title_bg = new int[]{
		R.drawable.notepad_title_yellow,
		R.drawable.notepad_title_pink,
		R.drawable.notepad_title_green,
		R.drawable.notepad_title_blue,
		R.drawable.notepad_title_white,
	};
	
	public static final int[] editor_edit_bg = new int[]{
		R.drawable.notepad_bg_yellow,
		R.drawable.notepad_bg_pink,
		R.drawable.notepad_bg_green,
		R.drawable.notepad_bg_blue,
		R.drawable.notepad_bg_white,
	};
}
