package com.teldatix.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.teldatix.app.Background;
import com.teldatix.sqlite.DBHandler;
import com.teldatix.util.Alert;
import com.teldatix.util.PasswordCheck;
import com.teldatix.zionnote.NoteBean;
import com.teldatix.zionnote.NoteEditor;
import com.teldatix.zionnote.NoteList;
import com.teldatix.zionnote.R;

/**
 * Home-screen widget: each widget shows the note stored with its widget id.
 */
public class NoteWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		DBHandler dbHandler = new DBHandler(context);
		for (int widgetId : appWidgetIds) {
			NoteBean bean = dbHandler.getNoteBean(widgetId);
			if (bean != null) {
				WidgetUtil.updateWidget(context, appWidgetManager, bean,
						bean.getLockStatus() == 1 ? PasswordCheck.class : NoteEditor.class);
			}
		}
		dbHandler.close();
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		DBHandler dbHandler = new DBHandler(context);
		for (int widgetId : appWidgetIds) {
			NoteBean bean = dbHandler.getNoteBean(widgetId);
			if (bean != null) {
				new Alert(context).cancelAlert(bean.getId());
			}
		}
		dbHandler.delete(appWidgetIds);
		dbHandler.close();
	}

	public static class WidgetUtil {

		/**
		 * Shows the note on its widget; a tap opens cls, PasswordCheck with the note's id as action,
		 * NoteEditor in widget mode with the note as the "noteBean" extra.
		 */
		public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
				NoteBean noteBean, Class<?> cls) {
			Intent intent = new Intent(context, cls);
			if (cls == PasswordCheck.class) {
				intent.setAction("" + noteBean.getId());
			} else {
				intent.setAction(noteBean.getWidgetId() + NoteEditor.MODE_VIEW_WIDGET);
				intent.putExtra("noteBean", noteBean);
			}
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
			// A locked note's text is stored encrypted, so its title stands in for it.
			views.setTextViewText(R.id.widget_text,
					noteBean.getLockStatus() == 1 ? noteBean.getTitle() : noteBean.getContent());
			views.setInt(R.id.widget_layout, "setBackgroundResource",
					Background.widget_bg_small[noteBean.getColor()]);
			views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
			appWidgetManager.updateAppWidget(noteBean.getWidgetId(), views);
		}

		/**
		 * Turns the widget into the deleted-content text, whose tap opens the note list.
		 */
		public static void showDeleted(Context context, AppWidgetManager appWidgetManager,
				int widgetId) {
			Intent intent = new Intent(context, NoteList.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
			views.setTextViewText(R.id.widget_text,
					context.getString(R.string.widget_contentHasBeenDeleted));
			views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
			appWidgetManager.updateAppWidget(widgetId, views);
		}
	}
}
