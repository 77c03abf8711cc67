package com.app.groovemobile.views;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.app.groovemobile.services.MediaService;

/**
 * The home-screen widget (layout/widget). MediaService fills it and sets its buttons, so the
 * provider hands the widget's enabled, options-changed and disabled broadcasts on to MediaService
 * as actions.
 */
public class GMWidget extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String action = intent.getAction();
		if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)
				|| AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action)
				|| AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
			context.startService(new Intent(context, MediaService.class).setAction(action));
		}
	}
}
