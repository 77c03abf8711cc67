package com.app.groovemobile.views;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The home-screen widget (layout/widget). MediaService fills it and sets its buttons, so the
 * provider hands the widget's enabled, options-changed and disabled broadcasts on to MediaService
 * as actions. The service is named by class name, so this provider does not depend on its code.
 */
public class GMWidget extends AppWidgetProvider {

	static final String MEDIA_SERVICE = "com.app.groovemobile.services.MediaService";

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String action = intent.getAction();
		if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)
				|| AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action)
				|| AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
			context.startService(new Intent(action).setClassName(context, MEDIA_SERVICE));
		}
	}
}
