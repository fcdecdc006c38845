/*
 * Schedules and cancels a device-waking alarm that opens the Reminder screen for one note. Both
 * methods build the same Intent, with the note id in its action, so cancelAlert can rebuild a
 * PendingIntent that matches the one alertAtTime registered.
 */
package com.teldatix.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class Alert 
{
	private Context mContext;
	private static final String ALERT_STR = "";
	
	public Alert(Context context)
	{
		this.mContext = context;
	}
	
	public void alertAtTime(long time,int noteID)
	{	
		Intent alertIntent = new Intent(mContext,Reminder.class);
		// The action is the only thing that tells notes apart here, because the request code and
		// the flags are both 0. A new alarm for the same note replaces the earlier one.
		alertIntent.setAction(ALERT_STR + noteID);
		PendingIntent alertPIntent = PendingIntent.
									getActivity(mContext, 0, alertIntent, 0);
		AlarmManager alerter = (AlarmManager) mContext.
											getSystemService(Context.ALARM_SERVICE);
		alerter.setRepeating(AlarmManager.RTC_WAKEUP, time, 0 , alertPIntent);
	}
	
	public void cancelAlert(int noteID)
	{
		AlarmManager alerter = (AlarmManager) mContext.
		getSystemService(Context.ALARM_SERVICE);
		
		Intent alertIntent = new Intent(mContext,Reminder.class);
		alertIntent.setAction(ALERT_STR + noteID);
		PendingIntent alertPIntent = PendingIntent.
									getActivity(mContext, 0, alertIntent, 0);
		
		alerter.cancel(alertPIntent);
	}
}
