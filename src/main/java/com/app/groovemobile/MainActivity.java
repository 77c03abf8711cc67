package com.app.groovemobile;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The launcher: hosts PlayListFragment, the main screen with the drawers and the mini player.
 */
public class MainActivity extends ActionBarActivity {
	public static int THEME = R.style.AppBaseTheme;
	private static final int CONTENT_VIEW_ID = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String mTheme = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.pref_theme_key), "Light");
		THEME = (mTheme.length() == 5) ? R.style.AppBaseTheme : R.style.DarkTheme;
		setTheme(THEME);

		super.onCreate(savedInstanceState);
		FrameLayout frame = new FrameLayout(this);
		frame.setId(CONTENT_VIEW_ID);
		setContentView(frame, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (savedInstanceState == null) {
			final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(CONTENT_VIEW_ID, PlayListFragment.newInstance()).commit();
		}
	}

	/**
	 * "Playlists" picked in the drawer while this screen is open: the fragment shows the playlists
	 * afresh from the service, as it does on resume. It stays, so the account panel, the drawers
	 * and the start-up work (update check, usage ping) are not lost or done again.
	 */
	public void ChangeFragment() {
		getSupportFragmentManager().findFragmentById(CONTENT_VIEW_ID).onResume();
	}
}
