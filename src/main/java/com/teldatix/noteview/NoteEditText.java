package com.teldatix.noteview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An item of the editor's check-list: Enter and Backspace at the item's start, and each change of
 * text, go to the OnTextViewChangeListener with the item's index. With no listener set it is a
 * plain EditText; the three constructors keep it usable both from code and from XML layouts.
 */
public class NoteEditText extends EditText {

	public interface OnTextViewChangeListener {
		void onEditTextEnter(int index, String text);

		void onEditTextDelete(int index, String text);

		void onTextChange(int index, boolean hasText);
	}

	private OnTextViewChangeListener mListener;
	private int mIndex;

	public NoteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoteEditText(Context context) {
		super(context);
	}

	public void setOnTextViewChangeListener(OnTextViewChangeListener listener) {
		mListener = listener;
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mListener != null) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				mListener.onEditTextEnter(mIndex, getText().toString());
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_DEL && getSelectionStart() == 0 && getSelectionEnd() == 0) {
				mListener.onEditTextDelete(mIndex, getText().toString());
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (mListener != null) {
			mListener.onTextChange(mIndex, text.length() > 0);
		}
	}
}
