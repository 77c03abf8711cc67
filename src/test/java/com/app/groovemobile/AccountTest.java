/*
 * Drives MainActivity's account features through clicks against the account data behind AppHost:
 * login, logout, remembered login across a restart, registration and password reset. Each test
 * starts a fresh AppHost and opens the activity, waiting for the API client to connect. The static
 * helpers are also used by AccountPlaylistsTest, so a change to them reaches both classes. Users
 * appear by number in the checks: ann is 1, bo 2, and a newly registered account 4.
 */
package com.app.groovemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The account on the main screen: log in and out, auto-login, register, forgotten password, the panel. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private AppHost host;
	private ActivityController<MainActivity> app;
	private View root;

	@Before
	public void start() throws Exception {
		host = AppHost.start();
		open();
	}

	@After
	public void stop() {
		host.stop();
	}

	private void open() throws Exception {
		app = host.open(MainActivity.class, null);
		root = app.get().getWindow().getDecorView();
		// open returns only once the client reports connected, so tests may log in right away.
		AppHost.waitFor(() -> host.media().client.connected);
	}

	/** The restart of the app: a new process with the same files and preferences. */
	private void restart() throws Exception {
		// The activity goes through pause, stop and destroy before the host stops, then a new host
		// and activity start.
		app.pause().stop().destroy();
		host.stop();
		host = AppHost.start();
		open();
	}

	static PopupWindow latestPopup() {
		// Robolectric's record of the last PopupWindow shown in the application; menus and the
		// reset form are read from it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	static void waitForToast(String text) throws Exception {
		AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The overflow's "Log in": the login dialog. */
	static Dialog loginDialog(MainActivity activity) throws Exception {
		// Assumes the first fragment is PlayListFragment and reads its private menu field by
		// reflection; renaming that field makes getDeclaredField throw NoSuchFieldException.
		PlayListFragment f = (PlayListFragment) activity.getSupportFragmentManager().getFragments().get(0);
		Field menu = PlayListFragment.class.getDeclaredField("menu");
		menu.setAccessible(true);
		// The settings item's action view acts as the overflow button; its popup holds Log in.
		MenuItemCompat.getActionView(((Menu) menu.get(f)).findItem(R.id.action_settings)).performClick();
		latestPopup().getContentView().findViewById(R.id.mnuLogIn).performClick();
		// The dialog shown by Log in is the latest one.
		return ShadowDialog.getLatestDialog();
	}

	static void logIn(MainActivity activity, String user, String password) throws Exception {
		Dialog d = loginDialog(activity);
		type(d, R.id.txbLoginName, user);
		type(d, R.id.txbLoginPass, password);
		// Only clicks; callers wait for the outcome themselves.
		d.findViewById(R.id.btnLogin).performClick();
	}

	private String text(int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private String counters() {
		// Five counters in this order: songs, favourites, playlists, following, followers; each
		// reads "?" while logged out.
		return text(R.id.tvSongCount) + " " + text(R.id.tvFavoritesCount) + " " + text(R.id.tvPlaylistCount) + " "
				+ text(R.id.tvFollowingCount) + " " + text(R.id.tvFollowersCount);
	}

	@Test
	public void logInWithTheRightPasswordOnly() throws Exception {
		logIn(app.get(), "ann@example.org", "wrong");
		// A wrong password leaves the user ID at 0 and the account panel gone.
		waitForToast("Wrong e-mail or password");
		assertEquals(0, host.media().getUserID());
		assertEquals(View.GONE, root.findViewById(R.id.llAccountInfoHolderCompact).getVisibility());

		logIn(app.get(), "ann@example.org", "annpass1");
		// Followers leaving "?" shows the panel was filled after the name appeared.
		AppHost.waitFor(() -> text(R.id.tvAccountNameCompact).length() > 0 && !text(R.id.tvFollowersCount).equals("?"));
		assertEquals(1, host.media().getUserID());
		assertEquals(View.VISIBLE, root.findViewById(R.id.llAccountInfoHolderCompact).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.imgAccountMenu).getVisibility());
		// the full panel: ann's two lists hold 5 songs, she has 3 favourites, follows bo and bo follows her
		root.findViewById(R.id.imgProfilePictureCompact).performClick();
		assertEquals(View.VISIBLE, root.findViewById(R.id.llAccountInfoHolder).getVisibility());
		assertEquals("5 3 2 1 1", counters());
		// the picture comes from the image host (200 px there; the placeholder has 64)
		ImageView picture = (ImageView) root.findViewById(R.id.imgProfilePicture);
		assertEquals(200, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void logOutResetsThePanelAndKeepsThePlaylists() throws Exception {
		logIn(app.get(), "ann", "annpass1");
		ListView lists = (ListView) root.findViewById(R.id.lvLocalPlaylists);
		AppHost.waitFor(() -> lists.getAdapter() != null && lists.getAdapter().getCount() == 2
				&& root.findViewById(R.id.imgAccountMenu).getVisibility() == View.VISIBLE);
		root.findViewById(R.id.imgAccountMenu).performClick();
		latestPopup().getContentView().findViewById(R.id.mnuLogOut).performClick();
		AppHost.waitFor(() -> host.media().getUserID() == 0);
		assertEquals("? ? ? ? ?", counters());
		assertEquals(View.GONE, root.findViewById(R.id.llAccountInfoHolderCompact).getVisibility());
		assertEquals(View.INVISIBLE, root.findViewById(R.id.imgAccountMenu).getVisibility());
		// Logging out keeps ann's two lists on the device.
		assertEquals(2, host.media().getPlaylists().size());
	}

	@Test
	public void rememberedAccountLogsInOnTheNextStart() throws Exception {
		Dialog d = loginDialog(app.get());
		type(d, R.id.txbLoginName, "bo");
		type(d, R.id.txbLoginPass, "bopass22");
		d.findViewById(R.id.CBRememberMe).performClick();
		d.findViewById(R.id.btnLogin).performClick();
		AppHost.waitFor(() -> text(R.id.tvAccountNameCompact).equals("bo"));
		// Auto-login is set in the default preferences directly; commit writes it synchronously,
		// before the restart reads it.
		PreferenceManager.getDefaultSharedPreferences(app.get()).edit()
				.putBoolean(app.get().getString(R.string.pref_auto_login_key), true).commit();

		restart();
		// After the restart bo, user 2, is logged in without the dialog, and the account's
		// counters are then filled.
		AppHost.waitFor(() -> host.media().getUserID() == 2 && text(R.id.tvAccountNameCompact).equals("bo"));
		AppHost.waitFor(() -> text(R.id.tvPlaylistCount).equals("1"));
		assertEquals("2 1 1 2 1", counters());
		// the login dialog offers the remembered account
		d = loginDialog(app.get());
		assertEquals("bo", ((EditText) d.findViewById(R.id.txbLoginName)).getText().toString());
	}

	@Test
	public void registerRefusesATakenEmailThenCreatesTheAccount() throws Exception {
		loginDialog(app.get()).findViewById(R.id.btnReg).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		EditText mail = (EditText) d.findViewById(R.id.txbLoginName);
		View register = d.findViewById(R.id.btnRegister);
		// The password field takes focus first, so that only "next" checks the address (a focus
		// move to or from the password field with an address checks it too, and a late answer
		// would clear the next address).
		d.findViewById(R.id.txbLoginPass).requestFocus();
		mail.setText("ann@example.org");
		// The IME next action starts the address check; a taken address sets an error, keeps
		// Register disabled and empties the field.
		mail.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		AppHost.waitFor(() -> mail.getError() != null);
		assertFalse(register.isEnabled());
		assertEquals("", mail.getText().toString());

		mail.setText("dee@example.org");
		mail.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		// A free address enables Register.
		AppHost.waitFor(() -> register.isEnabled());
		type(d, R.id.txbLoginPass, "deepass4");
		register.performClick();
		// The dialog closes once the account is made.
		AppHost.waitFor(() -> !d.isShowing());

		logIn(app.get(), "dee@example.org", "deepass4");
		AppHost.waitFor(() -> text(R.id.tvAccountNameCompact).equals("dee@example.org") && text(R.id.tvSongCount).equals("0"));
		// The new account is user 4, with every counter at 0.
		assertEquals(4, host.media().getUserID());
		assertEquals("0 0 0 0 0", counters());
	}

	@Test
	public void forgottenPasswordIsAnsweredForAnyAddress() throws Exception {
		// Each pair is an address typed into the login dialog and the status the reset popup must
		// show; a known address gets the sent message, an unknown or empty one the failure.
		String[][] tries = { { "cy@example.org", "A mail to reset your password was sent" },
				{ "nobody@example.org", "The password could not be reset" }, { "", "The password could not be reset" } };
		for (String[] t : tries) {
			Dialog d = loginDialog(app.get());
			type(d, R.id.txbLoginName, t[0]);
			d.findViewById(R.id.tvForgotPassword).performClick();
			PopupWindow reset = latestPopup();
			// The reset popup starts with the name typed in the login dialog.
			assertEquals(t[0], ((EditText) reset.getContentView().findViewById(R.id.txbResetName)).getText().toString());
			reset.getContentView().findViewById(R.id.btnReset).performClick();
			TextView status = (TextView) reset.getContentView().findViewById(R.id.tvResetStatus);
			AppHost.waitFor(() -> status.getText().toString().equals(t[1]));
		}
	}
}
