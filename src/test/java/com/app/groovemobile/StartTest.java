/*
 * Checks two things the main screen does with the stub maker server at start: a server message
 * shown in a dialog once and then remembered across starts, and a start-up ping whose fields the
 * stub records and whose returned user index is carried into screens opened from the drawer. Each
 * test gets a fresh AppHost before it runs and stops it afterwards. The message test also stops
 * and restarts the host itself, so the second start reads what the first one saved. The find and
 * dialog helpers walk the view tree or Robolectric's shown dialogs and return the first match.
 */
package com.app.groovemobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Build;
import android.support.v7.widget.ActionMenuView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.app.groovemobile.utils.Installation;

import java.io.ObjectInputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the start brings from the maker's server: the one-time message (J55) and the usage ping (J56). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private AppHost host;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		host = AppHost.start();
	}

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void serverMessageShowsOnce() throws Exception {
		host.maker.settings.put("Message", "Maintenance tonight");
		host.maker.settings.put("MessageID", "7");
		host.open(MainActivity.class, null);
		AlertDialog message = dialogSaying("Maintenance tonight");
		// Clicking the positive button posts work to the main looper, and idling it runs that work
		// before the wait for the saved file begins.
		message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		AppHost.waitFor(() -> {
			// The file may not exist yet or may still be half-written, so any failure to read it
			// counts as not yet and the wait tries again.
			try (ObjectInputStream saved = new ObjectInputStream(app.openFileInput("ShownMessages.cache"))) {
				return ((List<?>) saved.readObject()).contains(7);
			} catch (Exception notYet) {
				return false;
			}
		});

		// The next start of the app has it noted.
		host.stop();
		host = AppHost.start();
		host.maker.settings.put("Message", "Maintenance tonight");
		host.maker.settings.put("MessageID", "7");
		host.open(MainActivity.class, null);
		// Waiting until the update check has reached the new stub gives this start time to show
		// the message if it were going to, before the test asserts that none is shown.
		AppHost.waitFor(() -> host.maker.updateChecks == 1);
		assertEquals(null, dialogSayingOrNull("Maintenance tonight"));
	}

	@Test
	public void usagePingOnStartGivesTheUserIndex() throws Exception {
		// With one earlier install on the stub's list, the index the test expects back at the end
		// is 1.
		host.maker.users.add("an-earlier-install");
		MainActivity main = host.open(MainActivity.class, null).get();
		AppHost.waitFor(() -> host.maker.startups.size() == 1);
		Map<String, String> ping = host.maker.startups.get(0);
		assertEquals(Installation.id(main), ping.get("id"));
		assertEquals("6.0.0", ping.get("gm_version"));
		assertEquals(Build.VERSION.RELEASE, ping.get("a_version"));
		assertEquals(Build.MANUFACTURER + " " + Build.MODEL, ping.get("device"));
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, hence the plus one, and the fields are joined without
		// zero padding, so the third month is written 3, not 03.
		assertEquals(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH), ping.get("date"));
		// The index the server gave travels with the screens the app opens.
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		AppHost.waitFor(() -> {
			// The click on drawer position 3 is repeated inside the wait because the index may
			// arrive after an earlier click, and each try takes the next started activity off the
			// queue.
			drawer.performItemClick(null, 3, 3);
			return shadowOf(app).getNextStartedActivity().getIntExtra("UIndex", -1) == 1;
		});
	}

	/** The overflow button the main screen puts in the action bar. */
	static View overflow(Activity a) {
		View v = find(a.getWindow().getDecorView());
		if (v == null)
			throw new AssertionError("no overflow button");
		return v;
	}

	private static View find(View v) {
		// The overflow button is recognised as a clickable ImageView whose parent is an
		// ActionMenuView, and the depth-first search returns the first one it meets.
		if (v instanceof ImageView && v.getParent() instanceof ActionMenuView && v.hasOnClickListeners())
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	private static AlertDialog dialogSaying(String text) throws Exception {
		AppHost.waitFor(() -> dialogSayingOrNull(text) != null);
		return dialogSayingOrNull(text);
	}

	/**
	 * Matches only AlertDialogs that are still showing and whose message equals the given text
	 * exactly, and returns null when none does.
	 */
	private static AlertDialog dialogSayingOrNull(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				return (AlertDialog) d;
		return null;
	}
}
