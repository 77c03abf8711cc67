package com.app.groovemobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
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
	public void opensTheMainScreen() throws Exception {
		final MainActivity activity = host.open(MainActivity.class, null).get();
		AppHost.waitFor(() -> host.media().client.connected);
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		assertNotNull(drawer);
		assertTrue(drawer.getAdapter().getCount() == 5);
	}
}
