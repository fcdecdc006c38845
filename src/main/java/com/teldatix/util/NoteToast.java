/*
 * show accepts a string and has an empty body, so calls to it have no effect.
 */
package com.teldatix.util;

public class NoteToast 
{
	public void show(String toast)
	{
	}
}
