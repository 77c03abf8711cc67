/*
 * Writes a report on the screen behind the settings' report row and checks what the test server
 * received. It also crashes a thread and waits until that crash's stack shows up in the server's
 * crash list.
 */
package com.app.groovemobile;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J48: the report screen reached from the settings, and the crash reports. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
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
	public void sendsTheReportWritten() throws Exception {
		PreferencesActivity prefs = RequestsTest.openSettings(host);
		RequestsTest.click(prefs, R.string.pref_report_key);
		WriteReport report = RequestsTest.next(host, prefs, WriteReport.class);
		((EditText) report.findViewById(R.id.tb_write_title)).setText("Skips");
		((EditText) report.findViewById(R.id.tb_wrtie_message)).setText("The third song skips.");
		report.findViewById(R.id.btn_write_submit).performClick();
		// Submitting closes the screen once the report is sent, so finishing marks the send as
		// done.
		AppHost.waitFor(report::isFinishing);
		// The first report the server got must carry the title, the message and the id extra the
		// settings were started with.
		Map<String, String> sent = host.maker.board.reports.get(0);
		assertEquals("Skips", sent.get("title"));
		assertEquals("The third song skips.", sent.get("message"));
		assertEquals(prefs.getIntent().getStringExtra("id"), sent.get("id"));
	}

	/** Once the settings have given the server, a thread's crash goes to it through ACRA and BugReportSender. */
	@Test
	public void sendsACrash() throws Exception {
		host.open(MainActivity.class, null);
		AppHost.waitFor(() -> host.media().client.connected);
		// An uncaught exception on a plain thread; nothing in the test catches it, so only the
		// crash path can deliver it.
		new Thread(() -> {
			throw new IllegalStateException("crashed on purpose");
		}).start();
		// Polls until some received crash has a stack holding the thrown message.
		AppHost.waitFor(() -> {
			for (Map<String, String> crash : host.maker.board.crashes)
				if (crash.get("stack").contains("crashed on purpose"))
					return true;
			return false;
		});
	}
}
