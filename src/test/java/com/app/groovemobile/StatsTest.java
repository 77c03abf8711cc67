/*
 * Opens the usage statistics screen from the settings, using helpers in RequestsTest, and checks
 * what its list and pie chart show against the stub maker server's board of installations. The
 * rows helper builds each adapter row view and reads its title, so the assertions compare whole
 * rendered lists. The second test calls the spinner's listener directly to check that loading
 * popups close, both when a new pick replaces a pending one and after the stub server has been
 * stopped.
 */
package com.app.groovemobile;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.groovemobile.views.PieChart;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J49: the usage statistics, reached from the settings. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {
	private AppHost host;

	@Before
	public void start() throws Exception {
		host = AppHost.start();
	}

	@After
	public void stop() {
		host.stop();
	}

	/**
	 * The screen draws the stub's installations (its 210 and this app's start-up) per Android
	 * version, small groups as "Others"; the spinner switches to users per device.
	 */
	@Test
	public void drawsTheStatsAndSwitches() throws Exception {
		PreferencesActivity prefs = RequestsTest.openSettings(host);
		// 211 is the stub's 210 installations plus the one this start adds; opening the screen
		// before that would count one fewer.
		AppHost.waitFor(() -> host.maker.board.installs.size() == 211);
		RequestsTest.click(prefs, R.string.pref_stats_key);
		StatsActivity stats = RequestsTest.next(host, prefs, StatsActivity.class);
		ListView list = (ListView) stats.findViewById(R.id.lvStats);
		PieChart pie = (PieChart) stats.findViewById(R.id.pieStats);
		AppHost.waitFor(() -> list.getAdapter() != null);
		// The rows add up to 211: 60 + 20 + 85 + 40 = 205 listed by version, with the smaller
		// versions folded into Others at 6.
		assertEquals("[4.1.2 - 60, 4.3 - 20, 4.4.2 - 85, 4.4.4 - 40, Others - 6]", rows(list).toString());
		assertEquals(5, pie.pieces.size());

		((Spinner) stats.findViewById(R.id.spStatsOptions)).setSelection(2);
		AppHost.waitFor(() -> rows(list).size() == 3);
		// Position 2 groups by device, and the rows again add up to 211: 80 + 70 + 61.
		assertEquals("[samsung GT-I9300 - 80, LGE Nexus 5 - 70, Others - 61]", rows(list).toString());
	}

	/**
	 * A statistic picked while another loads closes the earlier loading popup; with the server
	 * gone, each statistic only closes its popup.
	 */
	@Test
	public void loadingPopupsCloseWhenPickedAgainOrTheServerIsGone() throws Exception {
		PreferencesActivity prefs = RequestsTest.openSettings(host);
		RequestsTest.click(prefs, R.string.pref_stats_key);
		StatsActivity stats = RequestsTest.next(host, prefs, StatsActivity.class);
		ListView list = (ListView) stats.findViewById(R.id.lvStats);
		AppHost.waitFor(() -> list.getAdapter() != null);
		Spinner spinner = (Spinner) stats.findViewById(R.id.spStatsOptions);
		// Calling the selection handler directly runs it at once for each pick, so the second pick
		// starts while the first may still be loading.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 2, 2);
		Dialog first = ShadowDialog.getLatestDialog();
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 3, 3);
		AppHost.waitFor(() -> !first.isShowing() && !ShadowDialog.getLatestDialog().isShowing());
		// With the stub stopped, every pick's request fails, and the loop checks that each of
		// positions 1 to 3 still closes the popup it opened.
		host.maker.stop();
		for (int pick = 1; pick < 4; pick++) {
			spinner.getOnItemSelectedListener().onItemSelected(spinner, null, pick, pick);
			Dialog loading = ShadowDialog.getLatestDialog();
			AppHost.waitFor(() -> !loading.isShowing());
		}
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvTitle)).getText().toString());
		return rows;
	}
}
