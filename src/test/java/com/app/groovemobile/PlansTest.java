/*
 * Opens the plans screen from its settings row using RequestsTest's helpers, and checks the list
 * the server sends. A second test stops the server before the row is tapped and checks the empty
 * state.
 */
package com.app.groovemobile;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J50: the developer's plans, reached from the settings. */
@RunWith(RobolectricTestRunner.class)
public class PlansTest {
	private AppHost host;

	@Before
	public void start() throws Exception {
		host = AppHost.start();
	}

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void showsThePlans() throws Exception {
		PreferencesActivity prefs = RequestsTest.openSettings(host);
		RequestsTest.click(prefs, R.string.pref_dev_info_key);
		PlansActivity plans = RequestsTest.next(host, prefs, PlansActivity.class);
		ListView list = (ListView) plans.findViewById(R.id.lvPlans);
		// The adapter is set only when loading ends, so its presence marks the load as done.
		AppHost.waitFor(() -> list.getAdapter() != null);
		// The test server offers three plans, and the first is titled Sleep timer.
		assertEquals(3, list.getAdapter().getCount());
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
		assertEquals("Sleep timer", title.getText().toString());
	}

	/** With the server gone, the screen says there are none. */
	@Test
	public void saysSoWhenTheServerIsGone() throws Exception {
		PreferencesActivity prefs = RequestsTest.openSettings(host);
		// Stopped only after the settings are open, so the main screen's start still reached the
		// server.
		host.maker.stop();
		RequestsTest.click(prefs, R.string.pref_dev_info_key);
		PlansActivity plans = RequestsTest.next(host, prefs, PlansActivity.class);
		ListView list = (ListView) plans.findViewById(R.id.lvPlans);
		AppHost.waitFor(() -> list.getAdapter() != null);
		// An unreachable server still leaves an adapter, just an empty one.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(plans.getString(R.string.plansNone),
				((TextView) plans.findViewById(R.id.tvPlansStatus)).getText().toString());
	}
}
