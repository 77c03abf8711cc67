/*
 * Drives the update flow on start against the stub maker server. A release newer than the
 * installed 6.0.0 is offered in a popup with its note, downloaded and reported to the stub, and
 * then installed only when the archive's signature matches the app's. Signature outcomes are
 * observed through Robolectric's package manager and the log tag Updater, where refusals counts
 * the refusal message. The last test follows the what's-new dialog through a saved preference and
 * a PACKAGE_REPLACED broadcast.
 */
package com.app.groovemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.groovemobile.utils.Installation;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Update check on start, download and the signature check (J53), and what's new after an update (J54). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Must match the logged message word for word, since refusals compares messages with equals.
	 */
	private static final String REFUSED = "Downloaded update does not match the installed app signature";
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
	public void newerVersionOnTheServerIsOfferedAndDownloaded() throws Exception {
		host.maker.release.version = "6.1.0";
		host.maker.release.note = "Faster search";
		MainActivity main = host.open(MainActivity.class, null).get();
		// The first popup asks whether to update, and its yes button leads to a second popup that
		// holds the release note and the install button.
		click(popupWith(R.id.btnYesPlease), R.id.btnYesPlease);
		PopupWindow note = popupWith(R.id.btnInstall);
		assertEquals("Faster search", ((TextView) note.getContentView().findViewById(R.id.tvReleaseNote)).getText().toString());
		click(note, R.id.btnInstall);

		AppHost.waitFor(() -> host.maker.updateStats.size() == 1);
		Map<String, String> stat = host.maker.updateStats.get(0);
		assertEquals(Installation.id(main), stat.get("id"));
		assertEquals("6.1.0", stat.get("gm_version"));
		assertEquals("6.0.0", stat.get("old_version"));
		// The stub's file is no package signed like the app: it is kept but not installed.
		AppHost.waitFor(() -> refusals() == 1);
		// A non-empty update.apk in the app's files folder shows that the download finished, even
		// though it was refused.
		assertTrue(main.getFileStreamPath("update.apk").length() > 0);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void noPopupWithoutANewerVersion() throws Exception {
		host.maker.release.version = "6.0.0";
		host.open(MainActivity.class, null);
		AppHost.waitFor(() -> host.maker.updateChecks == 1);
		// Nothing signals that no popup will come, so after the update check the test waits a
		// further 300 ms before it looks.
		long until = System.currentTimeMillis() + 300;
		AppHost.waitFor(() -> System.currentTimeMillis() > until);
		PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Some other popup may be the latest; only one holding btnYesPlease would be the update
		// offer.
		assertTrue(latest == null || latest.getContentView().findViewById(R.id.btnYesPlease) == null);
	}

	@Test
	public void installsOnlyAnUpdateSignedLikeTheApp() throws Exception {
		// The installed app is given one signature, and the archive first gets a different one and
		// later the same one, so only the second try may start the installer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature("0a0b0c") };
		String apk = app.getFileStreamPath("update.apk").getAbsolutePath();
		host.maker.release.version = "6.1.0";
		host.open(MainActivity.class, null);
		// Archive info is registered for the path where the download lands, update.apk in the
		// app's files folder.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk, archive(new Signature("0d0e0f")));
		install();
		AppHost.waitFor(() -> refusals() == 1);
		assertNull(shadowOf(app).getNextStartedActivity());

		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk, archive(new Signature("0a0b0c")));
		// The next start checks again.
		host.open(MainActivity.class, null);
		install();
		// Peeking leaves the intent in the queue, so the following get can still read it and check
		// it.
		AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(new File(apk)), installer.getData());
		// Still one refusal, which means the matching archive was not refused.
		assertEquals(1, refusals());
	}

	@Test
	public void whatsNewShowsOnceAndAgainAfterThisAppIsReplaced() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// A first install counts as an update.
		host.open(MainActivity.class, null);
		AlertDialog whatsNew = whatsNewDialog();
		WebView page = (WebView) shadowOf(whatsNew).getView();
		assertEquals(app.getString(R.string.pref_whats_new_url), shadowOf(page).getLastLoadedUrl());
		whatsNew.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The default here is true, so reading false shows that the dialog's button stored the
		// flag.
		assertFalse(prefs.getBoolean("pref_updated", true));

		// Replacing another package must not bring the dialog back; waiting for the second update
		// check gives that start time to show it if it would.
		packageReplaced("com.other.app");
		host.open(MainActivity.class, null);
		AppHost.waitFor(() -> host.maker.updateChecks == 2);
		assertNull(whatsNewDialogOrNull());

		packageReplaced(app.getPackageName());
		host.open(MainActivity.class, null);
		whatsNewDialog();
	}

	/** Delivers PACKAGE_REPLACED to the receivers the manifest registers for it, as Android does. */
	private void packageReplaced(String pkg) {
		// The replaced package's name travels in the intent's data as a package: URI.
		Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + pkg));
		// onReceive is called directly on each registered receiver that handles this action, so it
		// runs at once on the test thread rather than through a sent broadcast.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			if (w.getIntentFilter().hasAction(Intent.ACTION_PACKAGE_REPLACED))
				w.getBroadcastReceiver().onReceive(app, replaced);
	}

	private static PackageInfo archive(Signature signature) {
		PackageInfo info = new PackageInfo();
		// Same package name as the app, so the signature is the only field that differs from the
		// installed package.
		info.packageName = "com.app.groovemobile";
		info.signatures = new Signature[] { signature };
		return info;
	}

	private void install() throws Exception {
		click(popupWith(R.id.btnYesPlease), R.id.btnYesPlease);
		click(popupWith(R.id.btnInstall), R.id.btnInstall);
	}

	private static long refusals() {
		// Counts matching log lines, so every refusal logged under that tag during the test is
		// included.
		return ShadowLog.getLogsForTag("Updater").stream().filter(l -> REFUSED.equals(l.msg)).count();
	}

	static PopupWindow popupWith(int id) throws Exception {
		// Waits until the latest popup is showing and holds the view, since an earlier popup may
		// stay the latest for a while.
		AppHost.waitFor(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing() && p.getContentView().findViewById(id) != null;
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void click(PopupWindow p, int id) {
		View v = p.getContentView().findViewById(id);
		// performClick runs the view's own click listener, as a tap on it would.
		v.performClick();
	}

	private static AlertDialog whatsNewDialog() throws Exception {
		AppHost.waitFor(() -> whatsNewDialogOrNull() != null);
		return whatsNewDialogOrNull();
	}

	/**
	 * The what's-new dialog is told apart by its custom view being a WebView, not by any text.
	 */
	private static AlertDialog whatsNewDialogOrNull() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && shadowOf((AlertDialog) d).getView() instanceof WebView)
				return (AlertDialog) d;
		return null;
	}
}
