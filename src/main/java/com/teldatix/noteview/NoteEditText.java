package com.teldatix.noteview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Adds no behaviour yet; the three constructors keep it usable both from code and from XML
 * layouts.
 */
public class NoteEditText extends EditText {

	public NoteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoteEditText(Context context) {
		super(context);
	}


}
