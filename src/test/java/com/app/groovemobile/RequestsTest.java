/*
 * Walks the feature-request board: settings row, then the login, register or guest popup, then the
 * browser list, the request viewer and the create screen. openSettings, click and next are
 * package-wide steps that other tests reuse. Robolectric does not hand a finished screen's result
 * back to the screen that started it, so create and back forward it with receiveResult. Only then
 * does the browser list show the new state. Each check waits with AppHost.waitFor, because the
 * board answers from the network.
 */
package com.app.groovemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.MakerBoard;

/** J47: the feature-request board, reached from the settings. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
	private AppHost host;

	@Before
	public void start() throws Exception {
		host = AppHost.start();
	}

	@After
	public void stop() {
		host.stop();
	}

	/** The settings as the app opens them: the main screen's drawer, row "Settings". */
	static PreferencesActivity openSettings(AppHost host) throws Exception {
		// The main screen is opened first, and the drawer's Settings row starts the settings, as
		// on a device.
		MainActivity main = host.open(MainActivity.class, null).get();
		AppHost.waitFor(() -> host.media().client.connected);
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 3, 0);
		// The settings screen is opened from the intent MainActivity recorded, so it gets the same
		// extras the app gives it.
		return host.open(PreferencesActivity.class, shadowOf(main).getNextStartedActivity()).get();
	}

	/** Taps the settings row of the key. */
	static void click(PreferencesActivity prefs, int key) throws Exception {
		// Rows are matched by identity with the Preference object the key finds. A key without a
		// row clicks nothing, and the call still returns normally.
		Preference p = prefs.findPreference(prefs.getString(key));
		ListView list = prefs.getListView();
		// The settings list fills its adapter later, so rows are only searched once it exists.
		AppHost.waitFor(() -> list.getAdapter() != null);
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItem(i) == p)
				list.performItemClick(null, i, 0);
	}

	/** Opens the screen the activity started last, as Android would. */
	static <T extends Activity> T next(AppHost host, Activity from, Class<T> type) {
		// Fails unless the last started intent names the expected class, then opens that screen
		// through the host.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return host.open(type, i).get();
	}

	private static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	private static void waitForToast(String text) throws Exception {
		AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row view from the adapter with no view to reuse, so it shows the current
		// data even if the list was never laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A new user registers on the login popup (a taken address first), is refused a wrong password, then logs in. */
	@Test
	public void registersAndLogsIn() throws Exception {
		PreferencesActivity prefs = openSettings(host);
		click(prefs, R.string.pref_request_key);
		// tvReg switches the login popup to registering.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvReg).performClick();
		Dialog first = ShadowDialog.getLatestDialog();
		// A taken address is refused as the field is left; the next one is checked with the
		// refusal's icon showing, and the popup is opened again for the register button.
		EditText mail = (EditText) first.findViewById(R.id.txbLoginName);
		type(first, R.id.txbLoginName, "anna@example.org");
		// Leaving the field with Next is what triggers the address check.
		mail.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		AppHost.waitFor(() -> mail.getError() != null);
		assertEquals(prefs.getString(R.string.registerEmailNotAvailable), mail.getError().toString());
		type(first, R.id.txbLoginName, "new@example.org");
		mail.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		// Index 2 of the compound drawables is the right-hand one; once it is cleared, the second
		// address has passed the check.
		AppHost.waitFor(() -> mail.getCompoundDrawables()[2] == null);
		first.findViewById(R.id.btnClose).performClick();
		// The popup is closed and opened again, so the register button is pressed on a fresh one.
		click(prefs, R.string.pref_request_key);
		ShadowDialog.getLatestDialog().findViewById(R.id.tvReg).performClick();
		Dialog register = ShadowDialog.getLatestDialog();
		type(register, R.id.txbLoginName, "new@example.org");
		type(register, R.id.txbLoginPass, "secret");
		type(register, R.id.txbFirstName, "Nils");
		type(register, R.id.txbLastName, "Holm");
		register.findViewById(R.id.btnRegister).performClick();
		AppHost.waitFor(() -> !register.isShowing());
		// The newest user on the board is the one just registered, tied to the install id the
		// settings were started with.
		MakerBoard.User u = host.maker.board.users.get(host.maker.board.users.size() - 1);
		assertEquals("new@example.org", u.email);
		assertEquals(prefs.getIntent().getStringExtra("id"), u.install);

		click(prefs, R.string.pref_request_key);
		Dialog login = ShadowDialog.getLatestDialog();
		type(login, R.id.txbLoginName, "new@example.org");
		type(login, R.id.txbLoginPass, "wrong");
		login.findViewById(R.id.btnLogin).performClick();
		EditText name = (EditText) login.findViewById(R.id.txbLoginName);
		// A wrong password puts the error on the name field, and the popup stays open for another
		// try.
		AppHost.waitFor(() -> name.getError() != null);
		assertEquals(prefs.getString(R.string.loginUnsuccessful), name.getError().toString());

		type(login, R.id.txbLoginPass, "secret");
		login.findViewById(R.id.btnLogin).performClick();
		// A successful login closes the popup and starts the browser, which is then opened from
		// the settings.
		AppHost.waitFor(() -> !login.isShowing());
		RequestBrowserActivity browser = next(host, prefs, RequestBrowserActivity.class);
		ListView list = (ListView) browser.findViewById(R.id.lvRequests);
		AppHost.waitFor(() -> list.getAdapter() != null);
		// The board starts with two requests.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Bigger widget buttons", text(row(list, 0), R.id.tvTitle));
	}

	/** Unreachable, the board's login says the server could not log the user in. */
	@Test
	public void loginSaysSoWhenTheServerIsGone() throws Exception {
		PreferencesActivity prefs = openSettings(host);
		host.maker.stop();
		click(prefs, R.string.pref_request_key);
		Dialog login = ShadowDialog.getLatestDialog();
		type(login, R.id.txbLoginName, "anna@example.org");
		type(login, R.id.txbLoginPass, "groove");
		login.findViewById(R.id.btnLogin).performClick();
		EditText name = (EditText) login.findViewById(R.id.txbLoginName);
		AppHost.waitFor(() -> name.getError() != null);
		assertEquals(prefs.getString(R.string.loginError), name.getError().toString());
		assertTrue(login.isShowing());
	}

	/**
	 * A guest reads the board but may not comment. Logged in: an empty title is refused, two
	 * requests are created, one gets a comment; the other, being the user's own, takes no vote,
	 * while another user's takes one (once); the list shows each new state.
	 */
	@Test
	public void createsCommentsAndVotes() throws Exception {
		PreferencesActivity prefs = openSettings(host);
		click(prefs, R.string.pref_request_key);
		// Guest access skips the login and opens the browser straight away.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnGuest).performClick();
		RequestBrowserActivity guest = next(host, prefs, RequestBrowserActivity.class);
		ListView guestList = (ListView) guest.findViewById(R.id.lvRequests);
		AppHost.waitFor(() -> guestList.getAdapter() != null);
		RequestViwerActivity viewer = view(guest, guestList, 0);
		((EditText) viewer.findViewById(R.id.etComment)).setText("Me too");
		viewer.findViewById(R.id.btnPostComment).performClick();
		waitForToast("Error: Unknown user");
		// The guest's comment was refused, so the board still holds only its single starting
		// comment.
		assertEquals(1, host.maker.board.comments.size());

		click(prefs, R.string.pref_request_key);
		Dialog login = ShadowDialog.getLatestDialog();
		type(login, R.id.txbLoginName, "anna@example.org");
		type(login, R.id.txbLoginPass, "groove");
		login.findViewById(R.id.btnLogin).performClick();
		AppHost.waitFor(() -> !login.isShowing());
		RequestBrowserActivity browser = next(host, prefs, RequestBrowserActivity.class);
		ListView list = (ListView) browser.findViewById(R.id.lvRequests);
		AppHost.waitFor(() -> list.getAdapter() != null);

		create(browser, "", "No title");
		// An empty title is refused with a toast, and the board still holds its two starting
		// requests.
		waitForToast(browser.getString(R.string.requestEmptyField));
		assertEquals(2, host.maker.board.requests.size());
		create(browser, "Sleep timer", "Stop after an hour");
		create(browser, "Equalizer presets", "Save my settings");
		// Two new requests make four rows, newest first, so Equalizer presets heads the list with
		// type A.
		AppHost.waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("Equalizer presets", text(row(list, 0), R.id.tvTitle));
		assertEquals("A", text(row(list, 0), R.id.tvType));

		// Row 1 is the Sleep timer request created just before, and it gets the board's second
		// comment.
		viewer = view(browser, list, 1);
		((EditText) viewer.findViewById(R.id.etComment)).setText("An hour or two");
		viewer.findViewById(R.id.btnPostComment).performClick();
		ListView comments = (ListView) viewer.findViewById(R.id.lvComments);
		AppHost.waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
		back(browser, viewer);
		// The count in the browser row changes only after the viewer's result is handed back.
		AppHost.waitFor(() -> text(row(list, 1), R.id.tvCommentCount).equals("1"));
		assertEquals("An hour or two", host.maker.board.comments.get(1).Comment);

		viewer = view(browser, list, 0);
		viewer.findViewById(R.id.btnLike).performClick();
		// Row 0 is the user's own request, so the like is refused.
		waitForToast(browser.getString(R.string.reqeustVoteDeniedYourReq));
		back(browser, viewer);

		viewer = view(browser, list, 2);
		ImageView dislike = (ImageView) viewer.findViewById(R.id.btnDislike);
		dislike.performClick();
		// The first dislike on another user's request succeeds and switches the icon to its active
		// drawable.
		AppHost.waitFor(() -> shadowOf(dislike.getDrawable()).getCreatedFromResId() == R.drawable.ic_action_bad_active);
		dislike.performClick();
		// A second vote on the same request is refused.
		waitForToast(browser.getString(R.string.requestVoteDenied));
		back(browser, viewer);
		AppHost.waitFor(() -> text(row(list, 2), R.id.tvDislikes).equals("1"));
		assertEquals("Bigger widget buttons", text(row(list, 2), R.id.tvTitle));
		// The board's fourth request holds no votes.
		assertEquals(0, host.maker.board.requests.get(3).Votes.size());
	}

	/**
	 * With the board gone, a refresh fails and its rows still open their requests; a request that
	 * cannot load takes no vote or comment once its loading popup is closed.
	 */
	@Test
	public void aBoardThatIsGoneKeepsItsRowsAndTakesNoTaps() throws Exception {
		PreferencesActivity prefs = openSettings(host);
		click(prefs, R.string.pref_request_key);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnGuest).performClick();
		RequestBrowserActivity browser = next(host, prefs, RequestBrowserActivity.class);
		ListView list = (ListView) browser.findViewById(R.id.lvRequests);
		AppHost.waitFor(() -> list.getAdapter() != null);
		host.maker.stop();
		// Menu item 0 creates a request and item 1 refreshes the list; the menu is built by hand
		// because no action bar is driven here.
		RoboMenu menu = new RoboMenu(browser);
		browser.onCreateOptionsMenu(menu);
		browser.onOptionsItemSelected(menu.getItem(1));
		waitForToast(browser.getString(R.string.requestErrorNonFound));
		// After the failed refresh, the rows loaded earlier still open their requests.
		list.performItemClick(null, 1, 0);
		RequestViwerActivity viewer = next(host, browser, RequestViwerActivity.class);
		// Cancelling the loading popup leaves a viewer with no request loaded.
		ShadowDialog.getLatestDialog().cancel();
		viewer.findViewById(R.id.btnLike).performClick();
		viewer.findViewById(R.id.btnDislike).performClick();
		viewer.findViewById(R.id.btnPostComment).performClick();
		// Taps on a viewer with no request loaded show no new dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private void create(RequestBrowserActivity browser, String title, String description) throws Exception {
		RoboMenu menu = new RoboMenu(browser);
		browser.onCreateOptionsMenu(menu);
		// Menu item 0 starts the create screen.
		browser.onOptionsItemSelected(menu.getItem(0));
		RequestCreateActivity create = next(host, browser, RequestCreateActivity.class);
		((EditText) create.findViewById(R.id.etTitle)).setText(title);
		((EditText) create.findViewById(R.id.etDescript)).setText(description);
		create.findViewById(R.id.btnCreate).performClick();
		// With an empty title the screen refuses and stays open, so there is no result to wait
		// for.
		if (title.isEmpty())
			return;
		AppHost.waitFor(create::isFinishing);
		// The create screen's result is passed back to the browser by hand, which is what adds the
		// request to its list.
		shadowOf(browser).receiveResult(create.getIntent(), shadowOf(create).getResultCode(),
				shadowOf(create).getResultIntent());
	}

	private RequestViwerActivity view(RequestBrowserActivity browser, ListView list, int position) throws Exception {
		list.performItemClick(null, position, 0);
		RequestViwerActivity viewer = next(host, browser, RequestViwerActivity.class);
		// A non-empty title shows that the request has loaded, so taps on the viewer now act on
		// it.
		AppHost.waitFor(() -> ((TextView) viewer.findViewById(R.id.tvTitle)).getText().length() > 0);
		return viewer;
	}

	private void back(RequestBrowserActivity browser, RequestViwerActivity viewer) {
		// Back makes the viewer finish with its result, which is then forwarded so the browser can
		// update the row.
		viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(browser).receiveResult(viewer.getIntent(), shadowOf(viewer).getResultCode(),
				shadowOf(viewer).getResultIntent());
	}
}
