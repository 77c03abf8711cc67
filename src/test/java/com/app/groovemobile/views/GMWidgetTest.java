/*
 * Checks that GMWidget hands its enabled, options-changed and disabled broadcasts to MediaService
 * as service starts with the same action, and that an update broadcast starts nothing.
 */
package com.app.groovemobile.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class GMWidgetTest {

	/** The widget's enabled, options and disabled broadcasts reach MediaService, which fills it. */
	@Test
	public void handsTheWidgetBroadcastsOnToTheMediaService() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadow = Shadows.shadowOf(app);
		for (String action : new String[] { AppWidgetManager.ACTION_APPWIDGET_ENABLED,
				AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED, AppWidgetManager.ACTION_APPWIDGET_DISABLED }) {
			// A new GMWidget is used for each action, and getNextStartedService removes each start
			// from the queue, so each loop pass sees only its own start.
			new GMWidget().onReceive(app, new Intent(action));
			Intent started = shadow.getNextStartedService();
			assertEquals(action, started.getAction());
			assertEquals("com.app.groovemobile.services.MediaService", started.getComponent().getClassName());
		}
		// An UPDATE broadcast queues no service start, so the queue is empty afterwards.
		new GMWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		assertNull(shadow.getNextStartedService());
	}
}
